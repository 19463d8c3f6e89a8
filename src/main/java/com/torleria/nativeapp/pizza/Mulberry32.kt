/*
 * Yields a repeatable double sequence from an Int seed; next() advances state.
 */
package com.torleria.nativeapp.pizza

/** Mulberry32: Seeded 32-bit PRNG */
class Mulberry32(seed: Int) {
    private var state: Int = seed

    fun next(): Double {
        state += 0x6D2B79F5
        var t = state
        t = (t xor (t ushr 15)) * (t or 1)
        t = t xor (t + (t xor (t ushr 7)) * (t or 61))
        // Unsigned masking keeps results in [0, 1).
        return (t xor (t ushr 14)).toLong().and(0xFFFFFFFFL).toDouble() / 4294967296.0
    }
}
