/*
 * Draws count dots, each centred in its own cell of width / count. Every dot up to and including
 * step is filled and the rest are outlined. Setting step redraws the view.
 */
package com.torleria.nativeapp.ui.pizza

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** The maker's steps as a row of dots: done and current ones filled, the rest hollow. */
class StepTrackView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var count = 7
    var step = 0
        set(value) { field = value; invalidate() }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 3f }

    override fun onDraw(canvas: Canvas) {
        val gap = width / count.toFloat()
        // In a 700px-wide view with count 7, gap is 100 and r is 25. The radius only shrinks below
        // that when the height is under 62.5px.
        val r = minOf(gap / 4f, height / 2.5f)
        for (i in 0 until count) {
            // Because the test is i <= step, step 0 already fills the first dot.
            paint.color = if (i <= step) 0xFFC0392B.toInt() else 0xFF9E9E9E.toInt()
            paint.style = if (i <= step) Paint.Style.FILL else Paint.Style.STROKE
            canvas.drawCircle(gap * (i + 0.5f), height / 2f, r, paint)
        }
    }
}
