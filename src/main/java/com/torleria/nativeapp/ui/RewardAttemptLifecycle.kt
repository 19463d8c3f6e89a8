package com.torleria.nativeapp.ui

/**
 * Pure-JVM state machine for a single rewarded-ad attempt. The host drives the
 * transitions from the ad's full-screen callbacks; this class just enforces invariants.
 */
class RewardAttemptLifecycle {

    /** Whether an attempt is currently in progress. */
    var busy: Boolean = false
        private set

    private var earned: Boolean = false

    /** Returns `false` when an attempt is already in flight — caller must abort. */
    fun start(): Boolean {
        // Overlapping attempts are rejected while one is in flight.
        if (busy) return false
        busy = true
        // Clearing this stops a previous attempt's reward from affecting this one.
        earned = false
        return true
    }

    /** Marks that the reward was earned. */
    fun onRewardEarned() {
        earned = true
    }

    /**
     * Called when the ad is dismissed.
     * Returns `true` if the user dismissed without earning a reward (the attempt is over).
     * Returns `false` if the reward already fired and the attempt is still settling.
     */
    fun onDismissed(): Boolean {
        // After a reward, busy stays true until onAttemptFinished is called.
        if (earned) return false
        busy = false
        return true
    }

    /** Called when the ad failed to show — ad never opened, never earned. */
    fun onFailedToShow() {
        busy = false
        earned = false
    }

    /** Called from any settle path. */
    fun onAttemptFinished() {
        // earned is left as is; the next start() clears it.
        busy = false
    }
}
