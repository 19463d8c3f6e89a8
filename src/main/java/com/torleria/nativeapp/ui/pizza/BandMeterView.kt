/*
 * Draws a three-layer bar for values on a 0..max scale: a full-width track, the band from
 * bandStart to bandEnd, and a thinner level bar across the middle 40% of the height, with every x
 * scaled by width / max.
 */
package com.torleria.nativeapp.ui.pizza

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A horizontal meter: a track, the target band in green and the current level over it. */
class BandMeterView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var value = 0f
        private set
    private var bandStart = 0f
    private var bandEnd = 0f
    private var max = 1f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * max must be positive, since every x position divides by it; e.g. set(0.95, 0.9, 1.0) draws
     * the band over 90–100% of the width and the level bar to 95%.
     */
    fun set(value: Double, bandStart: Double, bandEnd: Double, max: Double = 1.0) {
        this.value = value.toFloat(); this.bandStart = bandStart.toFloat(); this.bandEnd = bandEnd.toFloat()
        this.max = max.toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        paint.color = 0xFFE0DCD6.toInt()
        canvas.drawRect(0f, 0f, w, h, paint)
        paint.color = 0xFF8BC48A.toInt()
        canvas.drawRect(w * bandStart / max, 0f, w * bandEnd.coerceAtMost(max) / max, h, paint)
        // The colour test uses the raw value, while the bar's length is clamped to 0..max.
        paint.color = if (value in bandStart..bandEnd) 0xFF2E7D32.toInt() else 0xFFB5532C.toInt()
        canvas.drawRect(0f, h * 0.3f, w * value.coerceIn(0f, max) / max, h * 0.7f, paint)
    }
}
