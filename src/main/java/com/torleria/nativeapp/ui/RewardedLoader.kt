package com.torleria.nativeapp.ui

import android.app.Activity

/**
 * No-op loader that always reports "load failed", so the rewarded-ad offer never surfaces.
 */
object RewardedLoader {
    fun load(
        activity: Activity,
        unitId: String,
        onLoaded: (ChefRewardedAd) -> Unit,
        onFailed: () -> Unit,
    ) {
        // onFailed runs synchronously before load returns; onLoaded is never called.
        onFailed()
    }
}
