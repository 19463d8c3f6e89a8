package com.torleria.nativeapp.ui.pizza

import android.graphics.Canvas
import android.graphics.Paint
import com.torleria.nativeapp.pizza.PizzaCatalog

/**
 * Draws one topping piece as a plain solid shape in the topping's colour: a line for a drizzle,
 * a long oval for a leaf or strip, a small dot for a kernel or crumble, else a disc.
 */
class ToppingPainter {
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)

    fun draw(canvas: Canvas, t: PizzaCatalog.Topping, x: Float, y: Float, unit: Float, rot: Float, seed: Int) {
        fill.color = t.color
        fill.strokeWidth = unit * 0.35f
        fill.strokeCap = Paint.Cap.ROUND
        val save = canvas.save()
        canvas.rotate(rot, x, y)
        when (t.shape) {
            "drizzle" -> canvas.drawLine(x - unit * 1.4f, y, x + unit * 1.4f, y, fill)
            "leaf", "strip" -> canvas.drawOval(x - unit, y - unit * 0.45f, x + unit, y + unit * 0.45f, fill)
            "kernel", "crumble" -> canvas.drawCircle(x, y, unit * 0.35f, fill)
            "blob" -> canvas.drawCircle(x, y, unit * 1.6f, fill)
            else -> canvas.drawCircle(x, y, unit * (0.8f + PizzaArt.rnd(seed, 1) * 0.2f), fill)
        }
        canvas.restoreToCount(save)
    }
}
