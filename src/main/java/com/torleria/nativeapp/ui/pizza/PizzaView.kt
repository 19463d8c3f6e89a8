/*
 * Draws the pizza from a PizzaBuild and turns touches into edits of the build. The sauce, cheese
 * and topping images live in lazily created PizzaLayers bitmaps, which updateBitmaps and refresh
 * re-render from the build. onDraw scales them into a disc whose radius grows with progress.
 * Touches are mapped to the disc's unit radius before painting the grids, and after each stroke or
 * cut the view calls onChange.
 */
package com.torleria.nativeapp.ui.pizza

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.torleria.nativeapp.pizza.PizzaBuild
import com.torleria.nativeapp.pizza.PizzaModel
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

/**
 * The pizza on the board: the dough disc at its stretch, the sauce and cheese layers, the
 * toppings, the cut lines and the crust's bake colour. In the sauce and cheese steps a finger
 * paints the film; in the finish step a swipe across the pizza cuts a line.
 */
class PizzaView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var build: PizzaBuild? = null
        set(value) {
            field = value
            // Setting a build jumps straight to its stretch, cancels any settle animation and then
            // re-renders every layer.
            progress = value?.stretch ?: 0.0
            settling = false
            updateBitmaps()
            refresh()
        }
    /**
     * Browning sets the crust colour; the maker's refreshBake replaces this value.
     */
    var bake = PizzaModel.BakeState(0.0, 0.0, 0.0)
    var inOven = false

    /** The drawn stretch, moving from [settleFrom] to [settleTo] while [settling]. */
    var progress = 0.0
    var settleFrom = 0.0
    var settleTo = 0.0
    var settleStart = 0L
    var settling = false
    /**
     * For SETTLE_MS after a cut, the cut lines are drawn fainter, at alpha 120 instead of 200.
     */
    var lastSliceTime = 0L

    /** Called after a stroke of paint or a cut made on the view. */
    var onChange: (() -> Unit)? = null

    private var pizzaLayers: PizzaLayers? = null
    private val painter = ToppingPainter()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var lastX = 0.0
    private var lastY = 0.0
    private var downX = 0f
    private var downY = 0f

    /**
     * Created on first use with the first build's catalog grid size, then reused.
     */
    private fun layers(b: PizzaBuild): PizzaLayers =
        pizzaLayers ?: PizzaLayers(LAYER_PX, b.model.catalog.gridSize).also { pizzaLayers = it }

    /** Redraws the sauce and cheese layers from the build's grids. */
    fun updateBitmaps() {
        val b = build ?: return
        val l = layers(b)
        l.syncSauce(b.sauce, b.model.sauceOf(b.sauceId))
        l.syncCheese(b.cheese, b.model.cheeseOf(b.cheeseId))
        invalidate()
    }

    /** Redraws the topping layers from the build's pieces. */
    fun refresh() {
        val b = build ?: return
        layers(b).renderToppings(b.pieces, b.model, painter)
        invalidate()
    }

    fun queueToppings(count: Int, animate: Boolean) = refresh()

    /**
     * Scales from 55% of the fitted radius at stretch 0 to 100% at stretch 1; e.g. a 1000×800 view
     * gives 400 × 0.94 × 0.55 ≈ 207 px at 0 and 376 px at 1.
     */
    private fun radius(): Float = min(width, height) / 2f * 0.94f * (0.55f + 0.45f * progress.toFloat())

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val b = build ?: return
        if (settling) {
            // Interpolates linearly over SETTLE_MS against uptimeMillis; postInvalidateOnAnimation
            // keeps frames coming until t reaches 1.
            val t = ((SystemClock.uptimeMillis() - settleStart) / SETTLE_MS.toDouble()).coerceIn(0.0, 1.0)
            progress = settleFrom + (settleTo - settleFrom) * t
            if (t >= 1.0) settling = false else postInvalidateOnAnimation()
        }
        val cx = width / 2f
        val cy = height / 2f
        val r = radius()
        val crust = b.crust
        paint.color = PizzaArt.crustColor(crust.color, bake.browning, crust.burntAt)
        canvas.drawCircle(cx, cy, r, paint)
        val l = layers(b)
        rect.set(cx - r, cy - r, cx + r, cy + r)
        // Layers are drawn bottom to top: sauce, cheese, baked toppings, then fresh toppings.
        for (layer in listOf(l.sauce, l.cheese, l.toppingsBaked, l.toppingsFresh)) canvas.drawBitmap(layer, null, rect, null)
        paint.color = Color.argb(if (SystemClock.uptimeMillis() - lastSliceTime < SETTLE_MS) 120 else 200, 60, 40, 30)
        paint.strokeWidth = 3f * resources.displayMetrics.density
        // Each cut is an angle in radians drawn as a full diameter, so a and a + π give the same
        // line.
        for (a in b.cuts) {
            val dx = (cos(a) * r).toFloat()
            val dy = (sin(a) * r).toFloat()
            canvas.drawLine(cx - dx, cy - dy, cx + dx, cy + dy, paint)
        }
        if (inOven) {
            paint.color = Color.argb(50, 255, 120, 0)
            canvas.drawCircle(cx, cy, r, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val b = build ?: return false
        val r = radius()
        // Coordinates are normalised so the disc edge lies at distance 1 from the centre; BRUSH
        // uses the same units.
        val x = (event.x - width / 2f) / r.toDouble()
        val y = (event.y - height / 2f) / r.toDouble()
        when (b.step) {
            PizzaBuild.Step.SAUCE, PizzaBuild.Step.CHEESE -> {
                val grid = if (b.step == PizzaBuild.Step.SAUCE) b.sauce else b.cheese
                // Down paints a dab and move strokes from the previous point. Other actions paint
                // nothing but still re-render and notify.
                if (event.actionMasked == MotionEvent.ACTION_DOWN) grid.paint(x, y, BRUSH)
                else if (event.actionMasked == MotionEvent.ACTION_MOVE) grid.stroke(lastX, lastY, x, y, BRUSH)
                lastX = x; lastY = y
                updateBitmaps()
                onChange?.invoke()
            }
            PizzaBuild.Step.FINISH -> {
                if (event.actionMasked == MotionEvent.ACTION_DOWN) { downX = event.x; downY = event.y }
                // A cut needs a swipe longer than the radius, and its angle is the swipe's
                // direction; e.g. with r = 300, a swipe from (100, 500) to (500, 500) is 400 long
                // at angle 0. Only a cut that addCut accepts redraws and notifies.
                if (event.actionMasked == MotionEvent.ACTION_UP && hypot(event.x - downX, event.y - downY) > r &&
                    b.addCut(atan2((event.y - downY).toDouble(), (event.x - downX).toDouble()))) {
                    lastSliceTime = SystemClock.uptimeMillis()
                    invalidate()
                    onChange?.invoke()
                }
            }
            else -> return false
        }
        return true
    }

    companion object {
        private const val LAYER_PX = 512
        private const val SETTLE_MS = 300L
        private const val BRUSH = 0.12
    }
}
