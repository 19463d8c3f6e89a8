package com.torleria.nativeapp.ui

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.torleria.nativeapp.BuildConfig
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.ChatApi

/**
 * Shows the correct quota dialog for the user's current tier:
 *
 *  FREE + rewarded ad available + slots left  → "Watch ad" (primary) + "See premium" + "Not now"
 *  FREE + rewarded ad available + no slots     → "See premium" + "OK" (no ad)
 *  FREE + rewarded ad NOT available            → "See premium" + "OK"
 *  PREMIUM                                      → "OK" (+ "See premium" hidden — they already have it)
 */
/** Pure helper — true iff the quota dialog should render a "See premium"
 *  (neutral) button. */
fun quotaDialogOffersPremium(variant: QuotaDialogVariant, externalPurchases: Boolean): Boolean =
    externalPurchases && variant != QuotaDialogVariant.PREMIUM

/** Pure helper — chooses which dialog variant to show. */
fun quotaDialogVariant(quota: ChatApi.Quota?, rewardedAdAvailable: Boolean): QuotaDialogVariant = when {
    // A null quota falls through to FREE_NO_AD. Premium or unlimited takes priority even when an
    // ad is loaded.
    quota?.premium == true || quota?.unlimited == true -> QuotaDialogVariant.PREMIUM
    // Both a loaded ad and server permission are needed to offer the ad.
    rewardedAdAvailable && quota?.canWatchRewardedAd == true -> QuotaDialogVariant.FREE_WITH_AD
    else -> QuotaDialogVariant.FREE_NO_AD
}

fun showQuotaDialog(
    context: Context,
    quota: ChatApi.Quota?,
    rewardedAdAvailable: Boolean,
    onWatchAd: (() -> Unit)? = null,
) {
    val b = AlertDialog.Builder(context).setTitle(R.string.quota_dialog_title)
    val variant = quotaDialogVariant(quota, rewardedAdAvailable)

    // "See premium" CTA for every non-premium variant.
    if (quotaDialogOffersPremium(variant, BuildConfig.EXTERNAL_PURCHASES)) {
        b.setNeutralButton(R.string.quota_see_premium) { _, _ ->
            context.startActivity(Intent(context, PremiumActivity::class.java))
        }
    }

    when (variant) {
        QuotaDialogVariant.FREE_WITH_AD -> b
            .setMessage(R.string.quota_free_with_ad_message)
            .setPositiveButton(R.string.reward_watch_ad) { _, _ -> onWatchAd?.invoke() }
            .setNegativeButton(R.string.quota_not_now, null)
        QuotaDialogVariant.FREE_NO_AD -> b
            .setMessage(R.string.quota_free_no_ad_message)
            .setPositiveButton(R.string.quota_ok, null)
        QuotaDialogVariant.PREMIUM -> b
            .setMessage(R.string.quota_premium_message)
            .setPositiveButton(R.string.quota_ok, null)
    }

    b.show()
}
