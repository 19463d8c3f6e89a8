package com.torleria.nativeapp.pizza

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The working build on the board: the live, mutable counterpart of
 * [PizzaModel.Input]. Every score is computed from an `Input` snapshot taken
 * with [input]; the build mechanics (placing a handful of toppings, lifting
 * out the last batch, proposing cuts…) live here as plain arithmetic with no
 * Android/UI types.
 */
class PizzaBuild(val model: PizzaModel) {

    enum class Step { DOUGH, SAUCE, CHEESE, TOPPINGS, BAKE, FINISH, SERVE }

    var step = Step.DOUGH

    /** The dough's crust id, always resolved through the catalog. */
    var crustId: String = model.catalog.crusts.first().id
        private set

    var stretch = 0.0
    var sauceId = "tomato"
    var cheeseId = "fior-di-latte"

    /** The sauce / cheese films. */
    val sauce: PaintGrid = model.newGrid()
    val cheese: PaintGrid = model.newGrid()

    /** Every laid piece, in placement order. */
    val pieces = ArrayList<PizzaModel.Piece>()

    /** Sizes of the placed batches, in order, each flagged with whether it was
     * placed after baking — so [undo] / [clearPieces] lift whole batches off
     * the matching side. */
    val actionSizes = ArrayList<Int>()
    private val actionAfter = ArrayList<Boolean>()

    /** The oven id and the bake time in seconds. */
    var ovenId: String = model.defaultOvenFor(crustId).id
    var bakeSeconds = 0.0

    /** Cut lines, radians normalised to [0,π) so a line and its flip compare
     * equal. */
    val cuts = ArrayList<Double>()

    var customName: String? = null

    val baked: Boolean get() = bakeSeconds > 0.0
    /**
     * Every cut passes through the centre, and addCut keeps lines apart, so each line adds two
     * slices: 4 lines give 8.
     */
    val slices: Int get() = cuts.size * 2
    val crust get() = model.crustOf(crustId)
    val oven get() = model.ovenOf(ovenId) ?: model.defaultOvenFor(crustId)

    /** The frozen scoring input for this build (cuts cross here as a count). */
    fun input() = PizzaModel.Input(
        crustId, stretch,
        sauceId, sauce.coverage(), sauce.rimSpill(),
        cheeseId, cheese.coverage(),
        ArrayList(pieces),
        oven.tempC, bakeSeconds, slices.toDouble()
    )

    /** Switch the crust. Before baking, the oven follows the crust's default;
     * once baked, the oven stays put. */
    fun setCrust(id: String) {
        crustId = model.crustOf(id).id
        // crustId is assigned first so the default oven is looked up for the new crust.
        if (!baked) ovenId = model.defaultOvenFor(crustId).id
    }

    /** Add one placed batch: append to the live set and record its size so
     * undo() knows how much a tap takes back. */
    fun addPieces(list: List<PizzaModel.Piece>) {
        // Skipping empty lists keeps zero-size batches out of the undo history.
        if (list.isEmpty()) return
        pieces.addAll(list)
        actionSizes.add(list.size)
        // The batch's side is read from its first piece, so all pieces in one batch must share
        // placedAfterBake, as scatter's output does.
        actionAfter.add(list.first().placedAfterBake)
    }

    /** Whether the last recorded batch can be taken back from this side. */
    fun canUndo(afterBake: Boolean): Boolean =
        actionAfter.isNotEmpty() && actionAfter.last() == afterBake

    /** Lift the last batch off this side and return its recorded size. Only
     * the last batch is liftable, and only if it belongs to the given side;
     * never more pieces are removed than are actually laid. */
    fun undo(afterBake: Boolean): Int {
        if (!canUndo(afterBake)) return 0
        val n = actionSizes.removeAt(actionSizes.size - 1)
        actionAfter.removeAt(actionAfter.size - 1)
        val take = minOf(n, pieces.size)
        repeat(take) { pieces.removeAt(pieces.size - 1) }
        return n
    }

    /** Clear a whole side, pieces and history both; returns the removed count. */
    fun clearPieces(afterBake: Boolean): Int {
        val n = pieces.size
        pieces.removeAll { it.placedAfterBake == afterBake }
        // Walks backwards so removeAt does not shift entries still to be visited.
        for (i in actionAfter.indices.reversed()) if (actionAfter[i] == afterBake) {
            // drop history from the swept side entirely — the hand history it
            // recorded is gone with the pieces it accounted for
            actionAfter.removeAt(i); actionSizes.removeAt(i)
        }
        return n - pieces.size
    }

    /** How many of one topping are laid (the per-topping count badge). */
    fun countOf(id: String): Int = pieces.count { it.id == id }

    /**
     * Sprinkle one small HANDFUL of a topping onto the pizza (see
     * [handfulSize]), not a whole bag's worth.
     *
     * Pieces land spread around the board — even angular spacing plus jitter,
     * with radii reassigned in a shuffled pairing so a piece's angle stays
     * uncorrelated with its distance from the centre.
     *
     * Seeded from the live-set size + batch history + id hash so placement is
     * deterministic per build state yet varied shot to shot.
     */
    fun scatter(topping: PizzaCatalog.Topping, afterBake: Boolean): List<PizzaModel.Piece> {
        val n = handfulSize(topping)
        // Int arithmetic wraps on overflow, so any build state yields a seed. With 10 pieces and 2
        // batches the seed is 10*7919 + 2*31 + the id hash.
        val rng = Mulberry32(pieces.size * 7919 + actionSizes.size * 31 + topping.id.hashCode())
        val start = rng.next() * 2 * PI // where this shot's arc begins
        val out = ArrayList<PizzaModel.Piece>(n)
        for (i in 0 until n) {
            // Even spread around the pizza + moderate jitter.
            val base = start + (i * 2 * PI) / n + (rng.next() - 0.5) * (PI * 1.6 / n)
            // A single piece stays near the centre; a handful spreads over the board.
            val r = if (n == 1) rng.next() * 0.12
                    else 0.12 + 0.62 * sqrt((i + rng.next()) / n)
            out.add(PizzaModel.Piece(topping.id, round4(r * cos(base)), round4(r * sin(base)), afterBake))
        }
        // Assign radii back along the angles in a shuffled pairing: keeps a
        // topping's angular order but un-sorts it from its distance from centre.
        for (i in out.indices.reversed()) {
            // Fisher–Yates pick; coerceIn keeps k within 0..i even if the generator returns
            // exactly 1. When k == i the piece is rewritten with its own radius and does not move.
            val k = (rng.next() * (i + 1)).toInt().coerceIn(0, i)
            val me = out[i]; val them = out[k]
            val rMe = sqrt(me.x * me.x + me.y * me.y)
            val rThem = sqrt(them.x * them.x + them.y * them.y)
            // Pieces at the origin have no direction to scale along, so they keep their position
            // rather than dividing by zero.
            if (rMe > 0 && rThem > 0) {
                out[i] = me.copy(
                    x = round4(me.x / rMe * rThem),
                    y = round4(me.y / rMe * rThem),
                )
                out[k] = them.copy(
                    x = round4(them.x / rThem * rMe),
                    y = round4(them.y / rThem * rMe),
                )
            }
        }
        return out
    }

    /** Add a cut line. The line is 180° symmetric, so the axis normalises to
     * [0,π) — and a new line too close to an existing one, or one past
     * [MAX_CUTS], is rejected with false. */
    fun addCut(angle: Double): Boolean {
        if (cuts.size >= MAX_CUTS) return false
        val a = normalizeCut(angle)
        for (x in cuts) {
            val d = abs(x - a)
            // Compares lines, not rays, so the gap wraps at π. Axes 0.02 and 3.12 differ by 3.10
            // yet lie only about 0.04 apart.
            if (min(d, PI - d) < CUT_MIN_GAP) return false
        }
        cuts.add(a)
        return true
    }

    /** SLICE × 8: 4 lines through the centre, π/4 apart, give 8 even slices.
     * Seeds from the first existing line (or a π/8 lean). Returns the
     * resulting axes. */
    fun sliceIntoEight(): List<Double> {
        val seed = cuts.firstOrNull() ?: (PI / 8)
        cuts.clear()
        // Replaces every existing line. A π/8 seed gives π/8, 3π/8, 5π/8 and 7π/8, which are π/4
        // apart and well under MAX_CUTS.
        for (k in 0 until 4) cuts.add(normalizeCut(seed + k * PI / 4))
        return ArrayList(cuts)
    }

    /** UNDO: retract the most recent cut line. Returns false when there's
     * nothing to scrub. */
    fun undoCut(): Boolean {
        if (cuts.isEmpty()) return false
        cuts.removeAt(cuts.size - 1)
        return true
    }

    /** Start a new round: clear build and oven state. The crust id simply
     * stays. */
    fun reset() {
        step = Step.DOUGH
        stretch = 0.0
        sauce.clear(); cheese.clear()
        // History is cleared together with the pieces so undo never lifts a batch that is no
        // longer laid.
        pieces.clear(); actionSizes.clear(); actionAfter.clear()
        bakeSeconds = 0.0
        cuts.clear()
        customName = null
        ovenId = model.defaultOvenFor(crustId).id
    }

    /** Snapshot of the build for [restore]. The piece arrays are positionally
     * parallel (ids/x/y/flag). */
    class State(
        val step: String, val crust: String, val stretch: Double,
        val sauce: String, val cheese: String,
        val sauceCells: ByteArray, val cheeseCells: ByteArray,
        val pieceIds: Array<String>, val pieceX: DoubleArray, val pieceY: DoubleArray,
        val pieceAfter: BooleanArray,
        val actionSizes: IntArray, val actionAfter: BooleanArray,
        val oven: String, val bakeSeconds: Double, val cuts: DoubleArray,
        val customName: String?,
    )

    fun export(): State {
        val n = pieces.size
        return State(
            step.name, crustId, stretch, sauceId, cheeseId,
            sauce.cells.copyOf(), cheese.cells.copyOf(),
            Array(n) { pieces[it].id }, DoubleArray(n) { pieces[it].x },
            DoubleArray(n) { pieces[it].y }, BooleanArray(n) { pieces[it].placedAfterBake },
            actionSizes.toIntArray(), actionAfter.toBooleanArray(),
            ovenId, bakeSeconds, cuts.toDoubleArray(), customName,
        )
    }

    fun restore(s: State) {
        step = Step.entries.find { it.name == s.step } ?: Step.DOUGH
        crustId = model.crustOf(s.crust).id
        stretch = PizzaModel.clamp01(PizzaModel.num(s.stretch))
        sauceId = model.sauceOf(s.sauce).id
        cheeseId = model.cheeseOf(s.cheese).id
        sauce.restore(s.sauceCells); cheese.restore(s.cheeseCells)
        pieces.clear()
        // Uses the shortest parallel array so a truncated snapshot cannot index past its end.
        val n = minOf(s.pieceIds.size, s.pieceX.size, s.pieceY.size, s.pieceAfter.size)
        for (i in 0 until n) {
            // Pieces whose topping id is not in the catalog are dropped. The history sum then no
            // longer matches and falls back to one batch per piece.
            if (model.toppingOf(s.pieceIds[i]) != null)
                pieces.add(PizzaModel.Piece(s.pieceIds[i], s.pieceX[i], s.pieceY[i], s.pieceAfter[i]))
        }
        actionSizes.clear(); actionAfter.clear()
        if (s.actionSizes.size == s.actionAfter.size && s.actionSizes.sum() == pieces.size) {
            actionSizes.addAll(s.actionSizes.toList()); actionAfter.addAll(s.actionAfter.toList())
        } else {
            // the history doesn't match the restored pieces: each piece
            // becomes its own liftable batch
            pieces.forEach { actionSizes.add(1); actionAfter.add(it.placedAfterBake) }
        }
        ovenId = model.ovenOf(s.oven)?.id ?: model.defaultOvenFor(crustId).id
        // Negative bake times become 0 so that baked stays false for them.
        bakeSeconds = PizzaModel.num(s.bakeSeconds).coerceAtLeast(0.0)
        cuts.clear()
        // NaN would survive normalizeCut, so it is filtered here, and the count is capped as in
        // addCut.
        for (c in s.cuts) if (cuts.size < MAX_CUTS && !c.isNaN()) cuts.add(normalizeCut(c))
        customName = s.customName
    }

    companion object {
        const val MAX_PIECES = 160
        const val MAX_CUTS = 8

        /** Smallest angle (radians) allowed between two cut lines. */
        private const val CUT_MIN_GAP = 0.10471975511965977

        /** Pieces per handful for one topping: ONE for a blob, a short line of
         * three for a drizzle, fewer for heavy pieces, more for small ones. */
        fun handfulSize(t: PizzaCatalog.Topping): Int = when {
            t.shape == "blob" -> 1
            t.shape == "drizzle" -> 3
            t.weightG >= 5 -> 5
            t.weightG >= 2.5 -> 6
            t.shape == "kernel" || t.shape == "crumble" -> 10
            else -> 8
        }

        /** Rounds to four decimal places. */
        private fun round4(v: Double): Double = Math.round(v * 10000.0) / 10000.0

        /** Maps any angle onto [0,π). */
        fun normalizeCut(angle: Double): Double {
            val d = angle % PI
            // Kotlin's % keeps the dividend's sign, so -0.5 % π is -0.5 and is shifted to π - 0.5.
            // A NaN would pass through unchanged.
            return if (d < 0.0) d + PI else d
        }
    }
}
