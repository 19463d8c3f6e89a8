package com.torleria.nativeapp.data

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Decides which premium-day offer to show, plus formatting of its dates.
 */
object PremiumDayOffers {
  fun decide(
    enabled: Boolean,
    signedIn: Boolean,
    isPremiumLike: Boolean,
    pass: ChatApi.RewardedPass?,
  ): PremiumDayOffer = when {
    // The order matters. Disabled or premium-like users get Hidden before the sign-in check, so
    // they never see the sign-in nudge.
    !enabled || isPremiumLike -> PremiumDayOffer.Hidden
    !signedIn -> PremiumDayOffer.SignIn
    // Signed in with no pass data hides the offer instead of offering Watch.
    pass == null -> PremiumDayOffer.Hidden
    pass.nextAvailable != null -> PremiumDayOffer.Cooldown(pass.nextAvailable)
    else -> PremiumDayOffer.Watch
  }

  /** "yyyy-MM-dd" → long localized date; raw on any parse failure. */
  fun displayDay(raw: String): String = runCatching {
    // Parsing and formatting both use the default time zone, so the displayed day matches the
    // input day.
    val parsed = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(raw.trim())
    DateFormat.getDateInstance(DateFormat.LONG).format(parsed)
  }.getOrDefault(raw)

  /**
   * Parses "yyyy-MM-dd HH:mm:ss" as UTC and shows a long localized date;
   * otherwise the portion of [raw] before the first space is kept.
   */
  fun displayUntil(raw: String): String = runCatching {
    val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
      // The value is read as UTC but formatted in the device zone. For example, 23:30 UTC shows as
      // the next day in UTC+2.
      timeZone = TimeZone.getTimeZone("UTC")
    }
    val parsed = utc.parse(raw.trim())
    DateFormat.getDateInstance(DateFormat.LONG).format(parsed)
  }.getOrElse { raw.substringBefore(' ') }
}
