package com.torleria.nativeapp.data

/**
 * State of the rewarded “free premium day” offer.
 */
sealed class PremiumDayOffer {
  /** Offer not shown. */
  object Hidden : PremiumDayOffer()

  /** Signed out — the CTA becomes a sign-in nudge. */
  object SignIn : PremiumDayOffer()

  /** Eligible to watch a rewarded ad. */
  object Watch : PremiumDayOffer()

  /** On cooldown until [nextAvailable]. */
  data class Cooldown(val nextAvailable: String) : PremiumDayOffer()
}
