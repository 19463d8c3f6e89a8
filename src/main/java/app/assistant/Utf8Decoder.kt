/*
 * Decodes UTF-8 to a string with a state machine whose fields persist across decode calls. state
 * counts the continuation bytes still needed, seen counts those read, codePoint holds the bits so
 * far, and lowBound/highBound bound the next byte. Malformed input yields U+FFFD.
 */
package app.assistant

class Utf8Decoder {
    private var lowBound = 128

    private var highBound = 191

    private var state = 0

    private var seen = 0

    private var codePoint = 0

    // Each group of three bits in state selects the allowed results (greater, equal, less) of one comparison
    fun matches(): Boolean {
        // A zero group skips its check. Groups: bits 0–2 lowBound/seen, 4–6 lowBound/codePoint,
        // 8–10 highBound/seen, 12–14 highBound/codePoint; e.g. a low group of 2 requires lowBound
        // == seen.
        if ((state and 0x7) != 0 &&
            ((if (lowBound > seen) 1 else if (lowBound == seen) 2 else 4) and state) == 0
        ) {
            return false
        }
        if ((state and 0x70) != 0 &&
            (((if (lowBound > codePoint) 1 else if (lowBound == codePoint) 2 else 4) shl 4) and state) == 0
        ) {
            return false
        }
        if ((state and 0x700) != 0 &&
            (((if (highBound > seen) 1 else if (highBound == seen) 2 else 4) shl 8) and state) == 0
        ) {
            return false
        }
        if ((state and 0x7000) != 0 &&
            (((if (highBound > codePoint) 1 else if (highBound == codePoint) 2 else 4) shl 12) and state) == 0
        ) {
            return false
        }
        return true
    }

    fun decode(
        bytes: ByteArray,
        partial: Boolean,
    ): String {
        val sb = StringBuilder(bytes.size)
        var i = 0
        while (i < bytes.size) {
            val b: Byte = bytes[i]
            val value = b.toInt() and 255
            if (state != 0) {
                // A continuation byte out of range emits U+FFFD and resets without advancing i, so
                // that byte is read again as a lead byte.
                if (value < lowBound || value > highBound) {
                    state = 0
                    seen = 0
                    codePoint = 0
                    lowBound = 128
                    highBound = 191
                    sb.append(65533.toChar())
                } else {
                    lowBound = 128
                    highBound = 191
                    // Each continuation byte adds six bits: E2 82 AC gives 2, then 130, then 8364
                    // (U+20AC).
                    codePoint = (b.toInt() and 63) or (codePoint shl 6)
                    seen++
                    if (seen == state) {
                        sb.appendCodePoint(codePoint)
                        state = 0
                        seen = 0
                        codePoint = 0
                        lowBound = 128
                        highBound = 191
                    }
                    i++
                }
            } else if (value in 0..127) {
                sb.append(value.toChar())
                i++
            } else if (value in 194..223) {
                state = 1
                codePoint = b.toInt() and 31
                i++
            } else if (value in 224..239) {
                // The narrowed bounds after E0, ED, F0 and F4 reject overlong forms, surrogates
                // and code points above 0x10FFFF.
                if (value == 224) {
                    lowBound = 160
                }
                if (value == 237) {
                    highBound = 159
                }
                state = 2
                codePoint = b.toInt() and 15
                i++
            } else if (value in 240..244) {
                if (value == 240) {
                    lowBound = 144
                }
                if (value == 244) {
                    highBound = 143
                }
                state = 3
                codePoint = b.toInt() and 7
                i++
            } else {
                // Lead bytes 80–C1 and F5–FF land here.
                sb.append(65533.toChar())
                i++
            }
        }
        // With partial set, an unfinished sequence is kept for the next call; otherwise it becomes
        // a single U+FFFD.
        if (!partial && state != 0) {
            state = 0
            seen = 0
            codePoint = 0
            lowBound = 128
            highBound = 191
            sb.append(65533.toChar())
        }
        return sb.toString()
    }
}
