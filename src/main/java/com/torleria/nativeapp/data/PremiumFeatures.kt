package com.torleria.nativeapp.data


/**
 * Features a premium-day reward can unlock, plus helpers for the save cap and
 * the `mrc1.<public_id>.<token>` custom-data string.
 */
object PremiumFeatures {
  const val PLAN_WEEK = "plan_week"
  const val PLAN_PDF = "plan_pdf"
  const val RECIPE_PDF = "recipe_pdf"
  const val SHOPPING_PDF = "shopping_pdf"
  const val COOKBOOK_PDF = "cookbook_pdf"

  /**
   * Lookups are exact and case-sensitive.
   */
  private val KNOWN = setOf(PLAN_WEEK, PLAN_PDF, RECIPE_PDF, SHOPPING_PDF, COOKBOOK_PDF)

  /** A non-null [max] blocks once [saved] reaches it. A null [max] is uncapped. */
  fun blocksNewSave(saved: Int, max: Int?): Boolean =
    max != null && saved >= max

  fun isKnown(feature: String): Boolean = feature in KNOWN

  /**
   * The pattern is anchored: exactly 32 hex chars of id and 64 of token, in either case.
   */
  private val CUSTOM_DATA = Regex("^mrc1\\.([0-9a-fA-F]{32})\\.([0-9a-fA-F]{64})$")

  /**
   * Returns `<public_id>.<token>` from a `mrc1.<public_id>.<token>` custom-data
   * string, or null when it doesn't have that form or the public_id doesn't
   * match [challengeId].
   */
  fun unlockFor(challengeId: String, customData: String): String? {
    // Surrounding whitespace is trimmed before matching. Anything else extra fails the match.
    val match = CUSTOM_DATA.matchEntire(customData.trim()) ?: return null
    val (publicId, token) = match.destructured
    if (!publicId.equals(challengeId.trim(), ignoreCase = true)) return null
    // The result drops the "mrc1." prefix and keeps the id as it was written in customData.
    return "$publicId.$token"
  }
}
