package com.torleria.nativeapp.ui.pizza

import android.graphics.Bitmap
import android.graphics.Color

import java.nio.ByteBuffer

import kotlin.math.sqrt

/**
 * Shared palette and procedural paint tools: two alpha-only stamp
 * Bitmaps (a soft dot and a hard plateau), created lazily on first use,
 * plus colour helpers and deterministic hash noise.
 */
object PizzaArt {

    // ─── palette ────────────────────────────────────────────────────
    private const val CHAR = -0xD1E4F0 // 0xFF2E1B10
    private const val DARK = -0x75B0DE // 0xFF8A4F22
    private const val GOLDEN = -0x2665B2 // 0xFFD99A4E

    // ─── shared paint stamps ────────────────────────────────────────
    val softDot: Bitmap by lazy { // smoothstep-eased falloff: soft-edged grain / marks
        radialAlpha(64) { d -> val t = 1f - d; t * t * (3 - 2 * t) }
    }
    val plateau: Bitmap by lazy { // hard peak, quick feather only at the rim
        radialAlpha(128) { d -> if (d < 0.82f) 1f else maxOf(0f, 1f - (d - 0.82f) / 0.18f) }
    }

    private fun radialAlpha(size: Int, profile: (Float) -> Float): Bitmap {
        val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8)
        val px = ByteArray(size * size)
        // Edge pixels land at exactly -1 and 1. For size 64, half is 31.5, so the centre falls
        // between pixels.
        val half = (size - 1) / 2f
        for (y in 0 until size) for (x in 0 until size) {
            val nx = (x - half) / half
            val ny = (y - half) / half
            val d = sqrt(nx * nx + ny * ny)
            val a = if (d >= 1f) 0f else profile(d).coerceIn(0f, 1f)
            // Rounds to the nearest level. toByte keeps the low 8 bits, which ALPHA_8 reads as 0
            // to 255.
            px[y * size + x] = (a * 255f + 0.5f).toInt().toByte()
        }
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(px))
        return bmp
    }

    // ─── colour helpers ─────────────────────────────────────────────
    fun mix(a: Int, b: Int, t: Float): Int {
        val k = t.coerceIn(0f, 1f)
        // Truncates toward zero, so mix(a, b, 1) still reaches b exactly.
        fun lerp(x: Int, y: Int) = (x + (y - x) * k).toInt()
        return Color.argb(
            lerp(Color.alpha(a), Color.alpha(b)),
            lerp(Color.red(a), Color.red(b)),
            lerp(Color.green(a), Color.green(b)),
            lerp(Color.blue(a), Color.blue(b)),
        )
    }

    fun darker(c: Int, f: Float) = mix(c, Color.argb(Color.alpha(c), 0, 0, 0), f)
    fun lighter(c: Int, f: Float) = mix(c, Color.argb(Color.alpha(c), 255, 255, 255), f)

    fun alpha(c: Int, a: Int): Int = (c and 0x00FFFFFF) or (a.coerceIn(0, 255) shl 24)

    /**
     * Crust colour for a browning level: raw dough towards golden up to 1,
     * golden to dark up to burntAt, then dark to char over a further 0.35.
     */
    fun crustColor(raw: Int, browning: Double, burntAt: Double): Int {
        val t = browning.toFloat()
        if (t <= 0f) return raw
        // The eased factor runs 0 to 1. For example, t = 0.5 gives 0.15 + 0.2 = 0.35.
        if (t < 1f) return mix(raw, GOLDEN, t * t * 0.6f + t * 0.4f)
        // Reached only when 1 <= t < burntAt, so the divisor is always positive. A burntAt of 1 or
        // less goes straight to the char ramp.
        if (t < burntAt) return mix(GOLDEN, DARK, (t - 1f) / (burntAt.toFloat() - 1f))
        // Past burntAt + 0.35, mix clamps and the colour stays CHAR.
        return mix(DARK, CHAR, (t - burntAt.toFloat()) / 0.35f)
    }

    // ─── deterministic hash noise — stable per (id, position)
    fun pieceSeed(id: String, x: Double, y: Double): Int =
        id.hashCode() * 31 + (x * 1e4).toInt() * 73856093 + (y * 1e4).toInt() * 19349663
    fun rnd(seed: Int, k: Int): Float {
        var h = seed * 0x165667B1 + k * 0x27D4EB2F
        h = h xor (h ushr 13); h *= 1274126177; h = h xor (h ushr 16)
        // Uses the low 24 bits, giving a value in [0, 1). Int overflow in the mixing wraps.
        return (h and 0x00FFFFFF) / 0x1000000.toFloat()
    }
}
