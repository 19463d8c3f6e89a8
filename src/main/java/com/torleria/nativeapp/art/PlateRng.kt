package com.torleria.nativeapp.art

import java.util.zip.CRC32

/**
 * Deterministic Mulberry32-style PRNG seeded from a CRC32 of the input string.
 * The unsigned 32-bit output is scaled by 2^-32.
 */
class PlateRng(seed: String) {

    private var state: Int = run {
        val crc = CRC32()
        crc.update(seed.toByteArray(Charsets.UTF_8))
        // Only the low 32 bits of the CRC seed the state, so equal strings always give equal
        // sequences.
        crc.value.toInt()
    }

    /** Returns a double in the range [0.0, 1.0). */
    fun next(): Double {
        var step = state + 0x6D2B79F5
        state = step
        var t = (step xor (step ushr 15)) * (step or 1)
        t = ((t xor (t ushr 7)) * (t or 61) + t) xor t
        t = t xor (t ushr 14)
        // Masking reads the signed Int as unsigned, e.g. -1 becomes 4294967295, which maps to just
        // under 1.0.
        val nonNeg = t.toLong() and 0xFFFFFFFFL
        return nonNeg.toDouble() / 4294967296.0
    }
}
