package com.torleria.nativeapp

/**
 * Handle returned by [AdsManager.onAdsAvailable]. Call [dispose] to unregister.
 */
interface AdsListenerRegistration {
    /**
     * Repeat calls have no further effect in the implementations shown here.
     */
    fun dispose()
}
