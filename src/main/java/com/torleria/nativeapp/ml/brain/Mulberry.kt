package com.torleria.nativeapp.ml.brain

/** Seedable PRNG: the same seed gives the same sequence. */
class Mulberry(seed: Int) {
    private var state: Int = seed

    fun next(): Double {
        // Int addition wraps on overflow, keeping the state as 32-bit arithmetic.
        state += 0x6D2B79F5
        val s = state
        // (s ^ (s >>> 15)) * (s | 1)
        val a = (s xor (s ushr 15)) * (s or 1)
        // (((a ^ (a >>> 7)) * (a | 61)) + a) ^ a
        val b = (((a xor (a ushr 7)) * (a or 61)) + a) xor a
        // (b ^ (b >>> 14)) >>> 0  /  4294967296
        val mixed = b xor (b ushr 14)
        // Treats bits as unsigned, so results stay within [0, 1).
        return (mixed.toLong() and 0xFFFFFFFFL).toDouble() / 4294967296.0
    }
}
