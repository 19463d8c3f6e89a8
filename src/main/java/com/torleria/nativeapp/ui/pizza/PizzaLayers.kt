/*
 * Keeps offscreen bitmaps for the sauce, the cheese, a cheese coverage mask and two topping
 * layers, all drawn from a square PaintGrid. syncSauce and syncCheese compare the variant id and
 * the grid's painted count with what they last drew. A changed id or a lower count clears the
 * layer and redraws every painted cell; otherwise only newly painted cells are added. Every cell's
 * look comes from PizzaArt.rnd, seeded by the cell index and the variant id's hash, so a redraw
 * gives the same picture. Toppings are always cleared and redrawn in full, and nothing may be
 * drawn or read after recycle.
 */
package com.torleria.nativeapp.ui.pizza

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import com.torleria.nativeapp.pizza.PaintGrid
import com.torleria.nativeapp.pizza.PizzaCatalog
import com.torleria.nativeapp.pizza.PizzaModel
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * The base pizza composed as offscreen raster layers:
 *
 *  - sauce ([sauce] bitmap): one seeded blob per sauce [PaintGrid] cell + texture
 *    spots, drawn incrementally as cells get painted. A sauce change wipes the
 *    layer and paints only the placed cells.
 *  - cheese ([cheese] bitmap): seeded patches or strands with an offset shadow;
 *    [cheeseMask] (ALPHA_8) holds one opaque disc per covered cheese cell.
 *  - toppings: [toppingsBaked] and [toppingsFresh], chosen per piece by whether it
 *    was placed after baking.
 */
class PizzaLayers(val size: Int, private val gridSize: Int) {
    val sauce: Bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val cheese: Bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val cheeseMask: Bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8)
    val toppingsBaked: Bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val toppingsFresh: Bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    /**
     * Indices of drawn cheese cells picked by a seeded test. It is rebuilt whenever the cheese
     * layer changes and is empty when the cheese is "none".
     */
    var bubbleCells = IntArray(0)
        private set

    /**
     * Half the bitmap side times TOPPING_UNIT; e.g. size 1000 gives 500 * 0.085 = 42.5 px.
     */
    val toppingUnit get() = (size / 2f) * TOPPING_UNIT
    /**
     * Cell centres in row-major order; e.g. gridSize 20 and size 400 give cs 20, so i = 43 is
     * column 3, row 2, at x 70, y 50.
     */
    fun cellX(i: Int) = ((i % gridSize) + 0.5f) * cs
    fun cellY(i: Int) = ((i / gridSize) + 0.5f) * cs
    /**
     * Maps the model range -1..1 onto 0..size: -1 gives 0, 0 gives size/2 and 1 gives size.
     */
    fun unitToPx(v: Double) = (((v + 1) / 2) * size).toFloat()

    private val sauceCanvas = Canvas(sauce)
    private val cheeseCanvas = Canvas(cheese)
    private val maskCanvas = Canvas(cheeseMask)
    private val bakedCanvas = Canvas(toppingsBaked)
    private val freshCanvas = Canvas(toppingsFresh)
    /**
     * One byte per cell, set to 1 once its art is drawn, so each cell is drawn only once until the
     * next wipe.
     */
    private val sauceDrawn = ByteArray(gridSize * gridSize)
    private val cheeseDrawn = ByteArray(gridSize * gridSize)
    /**
     * Number of cells drawn since the last wipe; a painted total below it means cells were
     * removed.
     */
    private var sauceCount = 0
    private var cheeseCount = 0
    /**
     * Id of the variant now on the layer; null makes the first sync wipe.
     */
    private var sauceKey: String? = null
    private var cheeseKey: String? = null
    /**
     * Cell side in pixels, kept as a float so sizes that don't divide evenly still cover the
     * bitmap.
     */
    private val cs = size.toFloat() / gridSize
    /**
     * Shared paints and shapes reused for every draw; each draw sets the colour and geometry it
     * needs first.
     */
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val line = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND
    }
    private val path = Path()
    private val rect = RectF()

    /** Paint newly-covered sauce cells. Wipes + reflows when the variant changes. */
    fun syncSauce(g: PaintGrid, s: PizzaCatalog.Sauce): Boolean {
        val count = g.innerPainted + g.rimPainted
        // Drawn blobs can't be removed one at a time, so a new sauce or a lower count rebuilds
        // from scratch.
        val wiped = sauceKey != s.id || count < sauceCount
        if (wiped) {
            sauceCanvas.drawColor(0, PorterDuff.Mode.CLEAR)
            sauceDrawn.fill(0)
            sauceCount = 0
            sauceKey = s.id
        }
        // With "none", the layer stays cleared and the return value reports whether it was just
        // cleared.
        if (s.id == "none") return wiped
        var dirty = wiped
        for (i in sauceDrawn.indices) {
            if (sauceDrawn[i].toInt() != 0 || !g.isPainted(i)) continue
            sauceDrawn[i] = 1
            sauceCount++
            sauceCell(i, s)
            dirty = true
        }
        // True when the layer changed and callers need to composite it again.
        return dirty
    }

    private fun sauceCell(i: Int, s: PizzaCatalog.Sauce) {
        // Mixing the sauce id's hash into the seed gives each sauce its own stable pattern.
        val h = i * 7 + s.id.hashCode()
        // The blob centre moves at most 15% of a cell either way.
        val x = cellX(i) + (PizzaArt.rnd(h, 1) - 0.5f) * cs * 0.3f
        val y = cellY(i) + (PizzaArt.rnd(h, 2) - 0.5f) * cs * 0.3f
        val c = s.color
        val shade = PizzaArt.rnd(h, 3)
        // A shade below 0.5 darkens by up to 16%, and one above it lightens by up to 12%; e.g.
        // shade 0.25 darkens by 0.08.
        val base = if (shade < 0.5f) PizzaArt.darker(c, (0.5f - shade) * 0.16f * 2f)
        else PizzaArt.lighter(c, (shade - 0.5f) * 0.12f * 2f)
        fill.color = if (s.id == "garlic-oil") PizzaArt.alpha(base, 200) else base
        // The radius is 0.82 to 0.96 cells against a spacing of one cell, so neighbouring blobs
        // overlap into solid coverage.
        sauceCanvas.drawCircle(x, y, cs * (0.82f + PizzaArt.rnd(h, 4) * 0.14f), fill)
        val dx = cellX(i) + (PizzaArt.rnd(h, 5) - 0.5f) * cs * 0.35f
        val dy = cellY(i) + (PizzaArt.rnd(h, 6) - 0.5f) * cs * 0.35f
        // t picks at most one texture mark per cell; e.g. for tomato, 22% of cells get a large
        // dark dot, 8% a small one and 6% a light one.
        val t = PizzaArt.rnd(h, 7)
        when (s.id) {
            "garlic-oil" -> if (t < 0.16f) {
                rect.set(dx - cs * 0.2f, dy - cs * 0.12f, dx + cs * 0.2f, dy + cs * 0.12f)
                fill.color = 0xfff4ebcf.toInt(); sauceCanvas.drawOval(rect, fill)
            } else if (t < 0.24f) dot(dx, dy, cs * 0.08f, 0xff3f7a2e.toInt())
            "tomato" -> if (t < 0.22f) dot(dx, dy, cs * 0.16f, PizzaArt.darker(c, 0.38f))
            else if (t < 0.3f) dot(dx, dy, cs * 0.09f, 0xff4e5a26.toInt())
            else if (t < 0.36f) dot(dx, dy, cs * 0.12f, PizzaArt.lighter(c, 0.3f))
            "bbq" -> if (t < 0.3f) dot(dx, dy, cs * 0.18f, PizzaArt.darker(c, 0.35f))
            else if (t < 0.4f) dot(dx, dy, cs * 0.12f, PizzaArt.lighter(c, 0.25f))
            "pesto" -> if (t < 0.3f) dot(dx, dy, cs * 0.15f, PizzaArt.darker(c, 0.35f))
            else if (t < 0.38f) dot(dx, dy, cs * 0.13f, 0xffe8d9a0.toInt())
            else if (t < 0.5f) dot(dx, dy, cs * 0.14f, PizzaArt.lighter(c, 0.3f))
            "cream" -> if (t < 0.12f) dot(dx, dy, cs * 0.06f, 0xff3a3530.toInt())
            else if (t < 0.3f) dot(dx, dy, cs * 0.2f, 0xfff6e7bf.toInt())
        }
        // About 7% of cells of every sauce but cream get a faint white oval.
        if (PizzaArt.rnd(h, 8) < 0.07f && s.id != "cream") {
            rect.set(dx - cs * 0.22f, dy - cs * 0.1f, dx + cs * 0.22f, dy + cs * 0.1f)
            fill.color = PizzaArt.alpha(Color.WHITE, 70)
            sauceCanvas.drawOval(rect, fill)
        }
    }

    private fun dot(x: Float, y: Float, r: Float, c: Int) {
        fill.color = c; sauceCanvas.drawCircle(x, y, r, fill)
    }

    /** Pour newly-covered cheese cells (seeded — floods look identical). */
    fun syncCheese(g: PaintGrid, ch: PizzaCatalog.Cheese): Boolean {
        val count = g.innerPainted + g.rimPainted
        val wiped = cheeseKey != ch.id || count < cheeseCount
        if (wiped) {
            cheeseCanvas.drawColor(0, PorterDuff.Mode.CLEAR)
            maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR)
            cheeseDrawn.fill(0)
            cheeseCount = 0
            cheeseKey = ch.id
        }
        if (ch.id == "none") {
            bubbleCells = IntArray(0)
            return wiped
        }
        // Mask first (opaque disc per cell), same for every species.
        fill.color = Color.WHITE
        // Mask discs are 1.08 cells wide and go on every newly painted cell, even when cheeseCell
        // draws nothing there. This loop must run before the next one, which marks the cells as
        // drawn.
        for (i in cheeseDrawn.indices) {
            if (cheeseDrawn[i].toInt() != 0 || !g.isPainted(i)) continue
            maskCanvas.drawCircle(cellX(i), cellY(i), cs * 1.08f, fill)
        }
        var dirty = wiped
        for (i in cheeseDrawn.indices) {
            if (cheeseDrawn[i].toInt() != 0 || !g.isPainted(i)) continue
            cheeseDrawn[i] = 1
            cheeseCount++
            dirty = true
            cheeseCell(i, ch)
        }
        // The rescan covers all drawn cells with seed (index, 99), so about 7.5% of them become
        // bubbles whatever the cheese.
        if (dirty) { // recompute the whole bubble set
            bubbleCells = (0 until cheeseDrawn.size)
                .filter { cheeseDrawn[it].toInt() == 1 && PizzaArt.rnd(it, 99) < 0.075f }
                .toIntArray()
        }
        return dirty
    }

    private fun cheeseCell(i: Int, ch: PizzaCatalog.Cheese) {
        // The multiplier 13, unlike 7 for sauce, keeps cheese seeds apart from sauce seeds for the
        // same cell.
        val h = i * 13 + ch.id.hashCode()
        if (ch.id == "fior-di-latte") {
            // Only about a third of the cells get a patch; the rest stay empty.
            if (!(PizzaArt.rnd(h, 1) > 0.34f)) {
                // The patch centre moves up to half a cell either way.
                val x = cellX(i) + (PizzaArt.rnd(h, 2) - 0.5f) * cs
                val y = cellY(i) + (PizzaArt.rnd(h, 3) - 0.5f) * cs
                val R = cs * (1.25f + PizzaArt.rnd(h, 4) * 0.6f)
                path.reset()
                for (k in 0 until 9) { // irregular contour — fior di latte shape
                    val a = k * 2 * PI.toFloat() / 9
                    // The nine vertices sit at 0.78 to 1.08 of R, which gives a lumpy outline.
                    val rr = R * (0.78f + PizzaArt.rnd(h, 10 + k) * 0.3f)
                    if (k == 0) path.moveTo((x + cos(a) * rr), (y + sin(a) * rr))
                    else path.lineTo((x + cos(a) * rr), (y + sin(a) * rr))
                }
                path.close()
                // Offset shadow drawn under the patch.
                val save = cheeseCanvas.save()
                cheeseCanvas.translate(cs * 0.12f, cs * 0.18f)
                fill.color = 0x30000000.toInt()
                cheeseCanvas.drawPath(path, fill)
                cheeseCanvas.restoreToCount(save)
                fill.color = ch.color
                cheeseCanvas.drawPath(path, fill)
                // The highlight oval sits in the upper left of the patch.
                rect.set(
                    x - R * 0.45f, (y - R * 0.5f),
                    (x + R * 0.1f), (y - R * 0.15f),
                )
                fill.color = PizzaArt.alpha(Color.WHITE, 150)
                cheeseCanvas.drawOval(rect, fill)
                return
            }
        } else {
            // Each cell gets 0, 1 or 2 strands: one with 58% chance, plus another with 8% chance.
            val strands = (if (PizzaArt.rnd(h, 1) < 0.58f) 1 else 0) +
                (if (PizzaArt.rnd(h, 2) < 0.08f) 1 else 0)
            for (k in 0 until strands) {
                val x = cellX(i) + (PizzaArt.rnd(h, 3 + k) - 0.5f) * cs
                val y = cellY(i) + (PizzaArt.rnd(h, 5 + k) - 0.5f) * cs
                // An angle from 0 to π is enough, because each strand reaches equally both ways
                // from its centre.
                val a = PizzaArt.rnd(h, 7 + k) * PI.toFloat()
                val reach = cs * (1.4f + PizzaArt.rnd(h, 9 + k) * 0.75f)
                val w = cs * if (ch.id == "vegan") 0.82f else 0.68f
                val dx = cos(a) * reach
                val dy = sin(a) * reach
                val col = if (ch.id == "cheddar-blend") {
                    if (PizzaArt.rnd(h, 11 + k) < 0.45f) 0xffe9a13b.toInt() else 0xfff6ebcf.toInt()
                } else ch.color
                // Each strand is drawn three times: a shadow with the same offset as the patch
                // shadow, the body, then a thin light streak shifted up-left.
                line.strokeWidth = w
                line.color = 0x2e000000.toInt()
                cheeseCanvas.drawLine(
                    x - dx + cs * 0.12f, y - dy + cs * 0.18f,
                    x + dx + cs * 0.12f, y + dy + cs * 0.18f, line,
                )
                line.color = col
                cheeseCanvas.drawLine(x - dx, y - dy, x + dx, y + dy, line)
                line.strokeWidth = w * 0.28f
                line.color = PizzaArt.alpha(PizzaArt.lighter(col, 0.6f), 210)
                cheeseCanvas.drawLine(
                    x - dx * 0.7f - w * 0.18f, y - dy * 0.7f - w * 0.18f,
                    x + dx * 0.6f - w * 0.18f, y + dy * 0.6f - w * 0.18f, line,
                )
            }
        }
    }

    /**
     * Clear both topping layers and redraw the first [liveFrom] pieces of the list.
     */
    fun renderToppings(
        pieces: List<PizzaModel.Piece>, model: PizzaModel,
        painter: ToppingPainter, liveFrom: Int = pieces.size,
    ) {
        // Both layers are cleared every time, so moved or removed pieces disappear; a liveFrom
        // past the list end is clamped.
        bakedCanvas.drawColor(0, PorterDuff.Mode.CLEAR)
        freshCanvas.drawColor(0, PorterDuff.Mode.CLEAR)
        for (k in 0 until minOf(liveFrom, pieces.size)) {
            drawPiece(pieces[k], model, painter)
        }
    }

    /**
     * Draw one topping with a seeded rotation, into the fresh layer if it was
     * placed after baking, otherwise into the baked layer. Unknown toppings are skipped.
     */
    fun drawPiece(p: PizzaModel.Piece, model: PizzaModel, painter: ToppingPainter) {
        val t = model.toppingOf(p.id) ?: return
        // The seed depends on the id and position only, so a piece keeps its rotation across
        // redraws.
        val seed = PizzaArt.pieceSeed(p.id, p.x, p.y)
        val rot = PizzaArt.rnd(seed, 0) * 360f
        painter.draw(
            if (p.placedAfterBake) freshCanvas else bakedCanvas,
            t, unitToPx(p.x), unitToPx(p.y), toppingUnit, rot, seed,
        )
    }

    /**
     * Frees all five bitmaps; the layers and their canvases must not be used afterwards.
     */
    fun recycle() {
        sauce.recycle(); cheese.recycle(); cheeseMask.recycle()
        toppingsBaked.recycle(); toppingsFresh.recycle()
    }

    companion object {
        const val TOPPING_UNIT = 0.085f
    }
}
