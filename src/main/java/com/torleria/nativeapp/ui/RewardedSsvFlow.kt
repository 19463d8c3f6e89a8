/*
 * Declares showRewardedWithSsv, which takes a rewarded ad plus callbacks for dismissal, show
 * failure, granted quota, not completed, pending and unavailable outcomes.
 */
package com.torleria.nativeapp.ui

import androidx.appcompat.app.AppCompatActivity
import com.torleria.nativeapp.data.ChatApi

class RewardedSsvFlow(activity: AppCompatActivity, chatApi: ChatApi) {
    fun showRewardedWithSsv(
        ad: ChefRewardedAd,
        onAdDismissed: () -> Unit,
        onAdFailedToShow: () -> Unit,
        onGranted: (ChatApi.Quota) -> Unit,
        onNotCompleted: () -> Unit,
        onPending: () -> Unit,
        onUnavailable: (reason: String?) -> Unit,
    ) {
    }
}
