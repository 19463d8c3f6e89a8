/*
 * Shows one topping piece centred in the view through a ToppingPainter and redraws whenever
 * topping is set. With no topping it draws nothing.
 */
package com.torleria.nativeapp.ui.pizza

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.torleria.nativeapp.pizza.PizzaCatalog

/** One topping drawn as its piece, for the topping tray. */
class ToppingIconView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var topping: PizzaCatalog.Topping? = null
        set(value) { field = value; invalidate() }
    private val painter = ToppingPainter()

    override fun onDraw(canvas: Canvas) {
        val t = topping ?: return
        // The unit is a quarter of the shorter side and there is no rotation. The seed is the id's
        // hash, so a given topping always passes the same seed.
        painter.draw(canvas, t, width / 2f, height / 2f, minOf(width, height) / 4f, 0f, t.id.hashCode())
    }
}
