package com.torleria.nativeapp.pizza

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Circular paint mask on a size x size grid. Coordinates are normalized:
 * x,y in [-1,1], inner (crust) radius = `inner`, outer (rim) radius fixed at 1.
 *
 * Inner cell = cell center at distance <= `inner`. Spill = cell center > `inner` but
 * <= 1 (the rim) — a reported metric only, never gates coverage.
 */
class PaintGrid(val size: Int, val inner: Double) {
    val cells = ByteArray(size * size)
    val kind = ByteArray(size * size) // 0 outside, 1 inner, 2 rim
    var innerPainted = 0; private set
    var rimPainted = 0; private set
    val innerTotal: Int; val rimTotal: Int

    init {
        var ins = 0; var rim = 0
        for (i in 0 until size) for (j in 0 until size) {
            val cx = -1.0 + 2.0 * (j + 0.5) / size
            val cy = -1.0 + 2.0 * (i + 0.5) / size
            val d = sqrt(cx * cx + cy * cy)
            // A center exactly at inner counts as inner; centers beyond 1 are never paintable.
            val k = when { d <= inner -> 1; d <= 1.0 -> 2; else -> 0 }
            kind[i * size + j] = k.toByte()
            if (k == 1) ins++ else if (k == 2) rim++
        }
        innerTotal = ins; rimTotal = rim
    }

    fun cellCenterX(i: Int) = -1.0 + 2.0 * ((i % size) + 0.5) / size
    fun cellCenterY(i: Int) = -1.0 + 2.0 * ((i / size) + 0.5) / size

    /** Stamp a disc (radius r in normalized coords). Returns newly painted cells. */
    fun paint(x: Double, y: Double, r: Double): Int {
        // One cell's width in normalized units: span 2 over size, e.g. 0.02 for size 100.
        val cellSize = 2.0 / size
        // Bounding box of the disc, clamped to the grid; a disc fully off one side gives an empty
        // range and paints nothing.
        val x0 = kotlin.math.floor((x - r + 1.0) / cellSize).coerceAtLeast(0.0)
        val x1 = kotlin.math.floor((x + r + 1.0) / cellSize).coerceAtMost((size - 1).toDouble())
        val y0 = kotlin.math.floor((y - r + 1.0) / cellSize).coerceAtLeast(0.0)
        val y1 = kotlin.math.floor((y + r + 1.0) / cellSize).coerceAtMost((size - 1).toDouble())
        // Any NaN bound paints nothing.
        if (x0.isNaN() || x1.isNaN() || y0.isNaN() || y1.isNaN()) return 0
        var gained = 0
        val rr = r * r
        for (i in y0.toInt()..y1.toInt()) {
            val cy = (i + 0.5) * cellSize - 1.0
            for (j in x0.toInt()..x1.toInt()) {
                val idx = i * size + j
                val k = kind[idx].toInt()
                // Painted cells are skipped so each counts once in gained and the totals.
                if (k == 0 || cells[idx].toInt() != 0) continue
                val cx = (j + 0.5) * cellSize - 1.0
                val dx = cx - x; val dy = cy - y
                if (dx * dx + dy * dy <= rr) {
                    cells[idx] = 1; gained++
                    if (k == 1) innerPainted++ else rimPainted++
                }
            }
        }
        return gained
    }

    /** Thick segment stroke: stamps discs along the segment at half-radius spacing. */
    fun stroke(x0: Double, y0: Double, x1: Double, y1: Double, r: Double): Int {
        val dx = x1 - x0; val dy = y1 - y0
        val dist = sqrt(dx * dx + dy * dy)
        // Spacing of r/2 keeps stamped discs overlapping, e.g. dist 0.3 with r 0.1 gives 6 steps
        // and 7 discs; a zero-length segment stamps twice.
        val steps = max(1.0, ceil(dist / (r * 0.5))).toInt()
        var gained = 0
        for (s in 0..steps) {
            gained += paint(x0 + dx * s / steps, y0 + s * dy / steps, r)
        }
        return gained
    }

    /** Paint every inner cell. Returns newly painted. */
    fun fillInner(): Int {
        var gained = 0
        for (idx in cells.indices) {
            if (kind[idx].toInt() == 1 && cells[idx].toInt() == 0) {
                cells[idx] = 1; innerPainted++; gained++
            }
        }
        return gained
    }

    fun clear() {
        cells.fill(0); innerPainted = 0; rimPainted = 0
    }

    /**
     * No inner cells reports 0 instead of NaN.
     */
    fun coverage(): Double = if (innerTotal != 0) innerPainted.toDouble() / innerTotal else 0.0

    fun rimSpill(): Double = if (rimTotal != 0) rimPainted.toDouble() / rimTotal else 0.0

    fun isPainted(i: Int) = cells[i].toInt() == 1

    /** Restore a painted-mask snapshot. */
    fun restore(saved: ByteArray?) {
        clear()
        // A missing or wrong-sized snapshot leaves the grid cleared.
        if (saved == null || saved.size != cells.size) return
        // Outside cells in the snapshot are dropped; counters are rebuilt from kind.
        for (idx in saved.indices) if (saved[idx].toInt() != 0 && kind[idx].toInt() != 0) {
            cells[idx] = 1; if (kind[idx].toInt() == 1) innerPainted++ else rimPainted++
        }
    }
}
