package com.torleria.nativeapp

import android.app.Activity
import android.content.Context

/**
 * AdsManager (SCAFFOLD ONLY — ADS NOT YET LIVE).
 *
 * All SDK calls are stubbed out: no ads are ever requested or shown, and
 * listeners are never notified.
 */
class AdsManager(context: Context) {

    /** True only after the ads SDK + consent are both clear. Stays
     *  false in this scaffold — no SDK, no ads. */
    var canRequestAds: Boolean = false
        /**
         * The setter is private and never called in this class, so the value stays false.
         */
        private set

    /** True only when privacy options are required ("Change
     *  consent" button). Always false in this scaffold. */
    var privacyOptionsRequired: Boolean = false
        /**
         * The setter is private and never assigned here, so the flag is always false.
         */
        private set

    /** Always false in this scaffold. */
    val isAdsInitialized: Boolean
        get() = false

    /**
     * Consent flow entry point. In this scaffold it is a no-op and adds no SDK.
     */
    @Suppress("UNUSED_PARAMETER")
    fun startConsentFlow(activity: Activity) {
        // scaffold: no-op.
    }

    /**
     * Re-opens the privacy options form. No-op here.
     */
    @Suppress("UNUSED_PARAMETER")
    fun showPrivacyOptionsForm(activity: Activity) {
        // scaffold: no-op.
    }

    /**
     * Registers a UI listener to be informed when ads become available.
     *
     * IN THIS SCAFFOLD: returns a no-op handle and never fires the callback.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onAdsAvailable(listener: () -> Unit): AdsListenerRegistration {
        // scaffold: never wired. No notification.
        return object : AdsListenerRegistration {
            /**
             * Nothing was registered, so there is nothing to remove; callers can still dispose the
             * handle unconditionally.
             */
            override fun dispose() {
                // no-op
            }
        }
    }
}
