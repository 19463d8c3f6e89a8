package com.torleria.nativeapp.ui

/**
 * Central source of truth for the rewarded-ad bonus-question polling
 * strategy. The schedule samples the first seconds densely:
 *
 *   0 s, 1 s, 2 s, 4 s, 4 s, 4 s  →  total 15 s, 6 polls
 */
object RewardPollingPolicy {
    /** Delays before each poll, in seconds. Index = poll number. */
    val delaysSeconds: List<Long> = listOf(0L, 1L, 2L, 4L, 4L, 4L)

    /** Sum of [delaysSeconds] — the wall-clock window the polling covers. */
    fun totalDurationSeconds(): Long = delaysSeconds.sum()

    /** Returns the delay for poll [index], or null if the schedule is exhausted. */
    fun delayAt(index: Int): Long? = delaysSeconds.getOrNull(index)

    /**
     * Six polls. The first delay is 0, so the first poll runs immediately, and the total is
     * 0+1+2+4+4+4 = 15 s.
     */
    fun pollCount(): Int = delaysSeconds.size
}
