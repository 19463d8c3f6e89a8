package com.torleria.nativeapp.ui

/**
 * Which dialog variant [showQuotaDialog] should render based on the user's current state.
 * Chosen by [quotaDialogVariant].
 */
enum class QuotaDialogVariant {
    /** Free user with rewarded ad available → "Watch ad" + "See premium" + "Not now". */
    FREE_WITH_AD,
    /** Free user without rewarded ad available → "See premium" + "OK". */
    FREE_NO_AD,
    /** Premium / unlimited user → "OK" only (no "See premium", they're already on top). */
    PREMIUM,
}
