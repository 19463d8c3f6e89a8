package com.torleria.nativeapp.data

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import kotlin.math.roundToInt

/**
 * Renders a captcha SVG to a bitmap. The regexes that parse the SVG markup
 * live here; if the captcha markup changes, the three regexes below are the
 * single place to update.
 */
object CaptchaRenderer {

    /**
     * SVG coordinate space. The canvas is scaled so SVG numbers are drawn unchanged, and the
     * bitmap is this size times scale.
     */
    private const val WIDTH = 150
    private const val HEIGHT = 50

    // Attribute order varies and several attributes are optional, so each value is
    // captured by an independent lookahead. Groups are read by position below.
    // Color.parseColor throws on invalid input, so every call goes through parseColor().
    internal val LINE_RE = Regex(
        "<line" +
            "(?=[^>]*x1=['\"](-?\\d+)['\"])" +
            "(?=[^>]*y1=['\"](-?\\d+)['\"])" +
            "(?=[^>]*x2=['\"](-?\\d+)['\"])" +
            "(?=[^>]*y2=['\"](-?\\d+)['\"])" +
            "(?=(?:[^>]*stroke=['\"](#[0-9A-Fa-f]{6})['\"])?)" +
            "(?=(?:[^>]*stroke-width=['\"](\\d+)['\"])?)" +
            "(?=(?:[^>]*opacity=['\"]([0-9.]+)['\"])?)" +
            "[^>]*/>",
    )
    internal val TEXT_RE = Regex(
        "<text" +
            "(?=[^>]*x=['\"](\\d+)['\"])" +
            "(?=[^>]*y=['\"](-?\\d+)['\"])" +
            "(?=(?:[^>]*fill=['\"](#[0-9A-Fa-f]{6})['\"])?)" +
            "(?=(?:[^>]*transform=['\"]rotate\\((-?\\d+)[^)]*\\)['\"])?)" +
            "[^>]*>([^<]+)</text>",
    )
    /**
     * Only the first rect with a six-digit hex fill is used.
     */
    internal val BG_RE = Regex("<rect[^>]*fill=['\"](#[0-9A-Fa-f]{6})['\"][^>]*/>")

    /**
     * The fallback must itself be a valid color, since this second parse is not caught.
     */
    private fun parseColor(s: String, fallback: String): Int = try {
        Color.parseColor(s)
    } catch (_: Exception) {
        Color.parseColor(fallback)
    }

    /**
     * Replaces the alpha byte and keeps RGB. For example, opacity 0.5 gives round(127.5) = 128
     * (0x80), and values outside 0..1 are clamped.
     */
    private fun withAlpha(color: Int, alpha: Float): Int {
        val a = (alpha.coerceIn(0f, 1f) * 255).roundToInt()
        return (color and 0x00FFFFFF) or (a shl 24)
    }

    /**
     * Draw the captcha SVG onto a bitmap of (WIDTH*scale x HEIGHT*scale) px.
     * Returns null if the SVG is blank.
     */
    fun render(svg: String, scale: Float = 3f): Bitmap? {
        // A non-blank SVG with no matching elements still yields a bitmap with just the
        // background.
        if (svg.isBlank()) return null
        // With the default scale of 3 this gives 450x150 px.
        val w = (WIDTH * scale).roundToInt()
        val h = (HEIGHT * scale).roundToInt()
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.scale(scale, scale)

        // 1) Background rect: parse fill="#rrggbb", default #f0f0f0.
        val bgFill = BG_RE.find(svg)?.groupValues?.get(1) ?: "#f0f0f0"
        val bgPaint = Paint().apply {
            style = Paint.Style.FILL
        }
        bgPaint.color = parseColor(bgFill, "#f0f0f0")
        canvas.drawRect(0f, 0f, WIDTH.toFloat(), HEIGHT.toFloat(), bgPaint)

        // 2) Lines, drawn first so the glyphs sit on top. Each element carries its
        //    own stroke width and opacity, applied via a semi-transparent stroke color.
        val linePaint = Paint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
        }
        LINE_RE.findAll(svg).forEach { m ->
            val x1 = m.groupValues[1].toIntOrNull() ?: 0
            val y1 = m.groupValues[2].toIntOrNull() ?: 0
            val x2 = m.groupValues[3].toIntOrNull() ?: 0
            val y2 = m.groupValues[4].toIntOrNull() ?: 0
            // An optional group that did not match yields "" rather than null. parseColor's
            // fallback then supplies the default color, and toFloatOrNull supplies the default
            // width and opacity.
            val stroke = m.groupValues.getOrNull(5) ?: "#999999"
            val strokeWidth = m.groupValues.getOrNull(6)?.toFloatOrNull() ?: 1f
            val opacity = m.groupValues.getOrNull(7)?.toFloatOrNull() ?: 0.5f
            linePaint.color = withAlpha(parseColor(stroke, "#999999"), opacity)
            linePaint.strokeWidth = strokeWidth
            canvas.drawLine(x1.toFloat(), y1.toFloat(), x2.toFloat(), y2.toFloat(), linePaint)
        }

        // 3) Text glyphs: each <text> may be rotated via transform="rotate(deg ...)".
        val textPaint = Paint().apply {
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            textSize = 24f
            textScaleX = 0.88f
            isAntiAlias = true
        }
        TEXT_RE.findAll(svg).forEach { m ->
            val x = m.groupValues[1].toFloat()
            val y = m.groupValues[2].toFloat()
            val fill = m.groupValues.getOrNull(3) ?: "#333333"
            val rot = m.groupValues.getOrNull(4)?.toFloatOrNull() ?: 0f
            val word = m.groupValues[5]
            textPaint.color = parseColor(fill, "#333333")
            // Save and restore keep each rotation confined to one glyph.
            canvas.save()
            // Rotates about the glyph's own anchor, so it turns in place.
            canvas.rotate(rot, x, y)
            canvas.drawText(word, x, y, textPaint)
            canvas.restore()
        }

        return bmp
    }
}
