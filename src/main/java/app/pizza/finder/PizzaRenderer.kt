/*
 * Paints pizza layers into five square bitmaps of density pixels, over a grid of slices by slices
 * cells stored row by row. garnish paints sauce into pizzaBitmap, and toppings paints cheese into
 * sceneBitmap plus a coverage mask. Each keeps a per-cell token array so that only newly occupied
 * cells are painted, and wipes its layer when the style changes or the grid count falls below the
 * placed count. render instead clears the shadow and foreground layers on every call.
 */
package app.pizza.finder

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color.TRANSPARENT
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import app.pizza.Cheese
import app.pizza.IngredientCatalog
import app.pizza.IngredientRef
import app.pizza.PizzaGrid
import app.pizza.Sauce
import kotlin.math.cos
import kotlin.math.sin

class PizzaRenderer(val density: Int, val slices: Int) {
  val pizzaBitmap: Bitmap =
    Bitmap.createBitmap(density, density, Bitmap.Config.ARGB_8888)
  val sceneBitmap: Bitmap =
    Bitmap.createBitmap(density, density, Bitmap.Config.ARGB_8888)
  val sceneMaskBitmap: Bitmap =
    Bitmap.createBitmap(density, density, Bitmap.Config.ALPHA_8)
  val shadowBitmap: Bitmap =
    Bitmap.createBitmap(density, density, Bitmap.Config.ARGB_8888)
  val foregroundBitmap: Bitmap =
    Bitmap.createBitmap(density, density, Bitmap.Config.ARGB_8888)
  val pizzaCanvas = Canvas(pizzaBitmap)
  val sceneCanvas = Canvas(sceneBitmap)
  val sceneMaskCanvas = Canvas(sceneMaskBitmap)
  val shadowCanvas = Canvas(shadowBitmap)
  val foregroundCanvas = Canvas(foregroundBitmap)
  /**
   * One byte per cell, set to 1 once garnish has painted that cell and cleared only when the layer
   * is wiped.
   */
  val garnishTokens = ByteArray(slices * slices)
  val toppingTokens = ByteArray(slices * slices)
  /**
   * Side of one cell in pixels; density 512 with slices 32 gives 16.
   */
  val cellDiameter = density.toFloat() / slices
  val gluePaint = Paint(Paint.ANTI_ALIAS_FLAG)
  val ribbonPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.STROKE
    strokeCap = Paint.Cap.ROUND
  }
  val fiorNubPath = Path()
  val ellipseBounds = RectF()
  /**
   * Cells painted since the last wipe. A grid count below this means cells were removed, which
   * tokens cannot undo, so the layer is redrawn from scratch.
   */
  var placedGarnishes = 0
  var placedToppings = 0
  var garnishStyleKey: String? = null
  var toppingStyleKey: String? = null
  var animatingTokens: IntArray = IntArray(0)

  fun render(
    pieces: ArrayList<IngredientRef>,
    catalog: IngredientCatalog,
    painter: IngredientPainter,
    count: Int = pieces.size,
  ) {
    // Both piece layers are wiped each call, so every render is a full redraw of the first count
    // pieces; a count beyond the list draws only the list.
    shadowCanvas.drawColor(TRANSPARENT, PorterDuff.Mode.CLEAR)
    foregroundCanvas.drawColor(TRANSPARENT, PorterDuff.Mode.CLEAR)
    for (index in 0 until minOf(count, pieces.size)) {
      drawPiece(pieces[index], catalog, painter)
    }
  }

  /**
   * Index is row * slices + column; with slices 10 and cellDiameter 20, index 23 is column 3, row
   * 2, centred at (70, 50).
   */
  fun cellCenterX(index: Int): Float = (index % slices + 0.5f) * cellDiameter

  fun cellCenterY(index: Int): Float = (index / slices + 0.5f) * cellDiameter

  fun drawParticle(centerX: Float, centerY: Float, diameter: Float, color: Int) {
    gluePaint.setColor(color)
    pizzaCanvas.drawCircle(centerX, centerY, diameter, gluePaint)
  }

  fun drawPiece(piece: IngredientRef, catalog: IngredientCatalog, painter: IngredientPainter) {
    val ingredient = catalog.find(piece.id) ?: return
    val seed = ColorUtil.pieceSeed(piece.id, piece.x, piece.y)
    // Pieces flagged onTop go to the foreground layer and all others to the shadow layer. With the
    // mapping below, x = 0 lands at density / 2 and x = -1 at 0, and the size argument is density
    // * 0.0425, about 21.8 for density 512.
    val canvas = if (piece.onTop) foregroundCanvas else shadowCanvas
    // Piece coordinates run from -1 to 1 across the bitmap.
    painter.draw(
      canvas,
      ingredient,
      ((piece.x + 1.0) / 2.0 * density).toFloat(),
      ((piece.y + 1.0) / 2.0 * density).toFloat(),
      density / 2f * 0.085f,
      ColorUtil.cellDiameter(seed, 0) * 360f,
      seed,
    )
  }

  fun toppings(grid: PizzaGrid, topping: Cheese) {
    val occupied = grid.occupied
    val occupancyCount = grid.occupancy + grid.toppings
    val styleKey = topping.id
    // On a style change or removed cells, the cheese layer, mask and tokens are wiped so that
    // every occupied cell is painted again below.
    if (toppingStyleKey != styleKey || occupancyCount < placedToppings) {
      sceneCanvas.drawColor(TRANSPARENT, PorterDuff.Mode.CLEAR)
      sceneMaskCanvas.drawColor(TRANSPARENT, PorterDuff.Mode.CLEAR)
      toppingTokens.fill(0)
      placedToppings = 0
      toppingStyleKey = styleKey
    }
    if (styleKey == "none") {
      animatingTokens = IntArray(0)
      return
    }

    // Mark newly covered cells in the mask.
    gluePaint.setColor(-0x1)
    // This pass must run before the drawing pass: both pick cells whose token is still 0, and the
    // drawing pass sets those tokens to 1. Circles of radius 1.08 cells overlap their neighbours,
    // and -0x1 has every bit set, so each covered pixel gets full alpha.
    for (index in toppingTokens.indices) {
      if (toppingTokens[index] == 0.toByte() && occupied[index] == 1.toByte()) {
        sceneMaskCanvas.drawCircle(
          cellCenterX(index),
          cellCenterY(index),
          cellDiameter * 1.08f,
          gluePaint,
        )
      }
    }

    var changed = false
    for (index in toppingTokens.indices) {
      if (toppingTokens[index] != 0.toByte() || occupied[index] != 1.toByte()) continue
      toppingTokens[index] = 1
      placedToppings += 1
      val color = topping.color
      // The seed depends only on cell and style, so a repaint after a wipe passes ColorUtil the
      // same inputs for each cell.
      val seed = index * 13 + styleKey.hashCode()
      when (styleKey) {
        "fior-di-latte" -> if (!(ColorUtil.cellDiameter(seed, 1) > 0.34f)) {
          ComputeNubs(seed, index, color)
        }
        else -> {
          // Zero to two strands per cell: one when slot 1 is below 0.58, and a second when slot 2
          // is below 0.08.
          val count = (if (ColorUtil.cellDiameter(seed, 1) < 0.58f) 1 else 0) +
            (if (ColorUtil.cellDiameter(seed, 2) < 0.08f) 1 else 0)
          for (strand in 0 until count) {
            val x = cellCenterX(index) + (ColorUtil.cellDiameter(seed, strand + 3) - 0.5f) * cellDiameter
            val y = cellCenterY(index) + (ColorUtil.cellDiameter(seed, strand + 5) - 0.5f) * cellDiameter
            val angle = ColorUtil.cellDiameter(seed, strand + 7) * Math.PI.toFloat()
            val length = cellDiameter * (1.4f + ColorUtil.cellDiameter(seed, strand + 9) * 0.75f)
            val width = cellDiameter * when {
              styleKey == "vegan" -> 0.82f
              else -> 0.68f
            }
            val dx = cos(angle) * length
            val dy = sin(angle) * length
            val stippling = when (styleKey) {
              "cheddar-blend" -> if (ColorUtil.cellDiameter(seed, strand + 11) < 0.45f) -0x165ec5 else -0x91431
              else -> color
            }
            ribbonPaint.setStrokeWidth(width)
            ribbonPaint.setColor(0x2e000000)
            // Each strand is three strokes: a shadow shifted by 0.12 and 0.18 of a cell, the body,
            // then a highlight at 0.28 of the width, shifted up and left.
            sceneCanvas.drawLine(x - dx + cellDiameter * 0.12f, y - dy + cellDiameter * 0.18f, x + dx + cellDiameter * 0.12f, y + dy + cellDiameter * 0.18f, ribbonPaint)
            ribbonPaint.setColor(stippling)
            sceneCanvas.drawLine(x - dx, y - dy, x + dx, y + dy, ribbonPaint)
            ribbonPaint.setStrokeWidth(width * 0.28f)
            ribbonPaint.setColor(ColorUtil.withAlpha(ColorUtil.tint(stippling, 0.60f), 0xd2))
            sceneCanvas.drawLine(x - dx * 0.7f - width * 0.18f, y - dy * 0.7f - width * 0.18f, x + dx * 0.6f - width * 0.18f, y + dy * 0.6f - width * 0.18f, ribbonPaint)
          }
        }
      }
      changed = true
    }
    if (!changed) return

    val sparkles = buildList {
      for (index in toppingTokens.indices) {
        // The choice is keyed by cell index alone, not style, and only painted cells qualify.
        if (toppingTokens[index] == 1.toByte() && ColorUtil.cellDiameter(index, 99) < 0.075f) add(index)
      }
    }
    animatingTokens = sparkles.toIntArray()
  }

  /**
   * Draws one cheese nub as a nine-point polygon around a centre offset by (slot − 0.5) of a cell;
   * each point's radius is size times 0.78 plus 0.30 of its slot value.
   */
  fun ComputeNubs(seed: Int, index: Int, pesto: Int) {
    val cx = cellCenterX(index) + (ColorUtil.cellDiameter(seed, 2) - 0.5f) * cellDiameter
    val cy = cellCenterY(index) + (ColorUtil.cellDiameter(seed, 3) - 0.5f) * cellDiameter
    val size = (ColorUtil.cellDiameter(seed, 4) * 0.6f + 1.25f) * cellDiameter
    val lobes = 9
    fiorNubPath.reset()
    for (lobe in 0 until lobes) {
      val angle = lobe * 2 * kotlin.math.PI.toFloat() / lobes
      val radius = (ColorUtil.cellDiameter(seed, lobe + 10) * 0.30f + 0.78f) * size
      if (lobe == 0) {
        fiorNubPath.moveTo(cx + cos(angle) * radius, cy + sin(angle) * radius)
      } else {
        fiorNubPath.lineTo(cx + cos(angle) * radius, cy + sin(angle) * radius)
      }
    }
    fiorNubPath.close()

    // The shadow copy uses the same offset as strand shadows; restoring the save count keeps the
    // translation off later draws on the shared canvas.
    val saveCount = sceneCanvas.save()
    sceneCanvas.translate(cellDiameter * 0.12f, cellDiameter * 0.18f)
    gluePaint.setColor(0x30000000)
    sceneCanvas.drawPath(fiorNubPath, gluePaint)
    sceneCanvas.restoreToCount(saveCount)

    gluePaint.setColor(pesto)
    sceneCanvas.drawPath(fiorNubPath, gluePaint)
    // Highlight oval in the nub's upper left: x from 0.45 size left of centre to 0.10 right, and y
    // from 0.5 to 0.15 size above.
    ellipseBounds.set(
      cx - size * 0.45f,
      cy - size * 0.5f,
      cx + size * 0.10f,
      cy - size * 0.15f,
    )
    gluePaint.setColor(ColorUtil.withAlpha(-0x1, 150))
    sceneCanvas.drawOval(ellipseBounds, gluePaint)
  }

  fun garnish(grid: PizzaGrid, sauce: Sauce) {
    val occupancyCount = grid.occupancy + grid.toppings
    val styleKey = sauce.id
    // Same wipe rule as toppings, but only the sauce layer is cleared.
    if (garnishStyleKey != styleKey || occupancyCount < placedGarnishes) {
      pizzaCanvas.drawColor(TRANSPARENT, PorterDuff.Mode.CLEAR)
      garnishTokens.fill(0)
      placedGarnishes = 0
      garnishStyleKey = styleKey
    }
    if (styleKey == "none") return
    for (tokenIndex in garnishTokens.indices) {
      if (garnishTokens[tokenIndex] != 0.toByte() || grid.occupied[tokenIndex] != 1.toByte()) continue
      garnishTokens[tokenIndex] = 1
      placedGarnishes += 1
      val seed = styleKey.hashCode() + tokenIndex * 7
      val jitter = (ColorUtil.cellDiameter(seed, 1) - 0.5f) * cellDiameter * 0.3f
      val dx = cellCenterX(tokenIndex) + jitter
      val dy = cellCenterY(tokenIndex) + (ColorUtil.cellDiameter(seed, 2) - 0.5f) * cellDiameter * 0.3f
      val baseColor = sauce.color
      val darken = ColorUtil.cellDiameter(seed, 3)
      // Slot 3 below 0.5 darkens and above 0.5 lightens: 0.25 shades by 0.08 and 0.75 tints by
      // 0.06.
      var color = when {
        darken < 0.5f -> ColorUtil.shade(baseColor, (0.5f - darken) * 0.16f * 2.0f)
        else -> ColorUtil.tint(baseColor, (darken - 0.5f) * 0.12f * 2.0f)
      }
      if (styleKey == "garlic-oil") {
        color = ColorUtil.withAlpha(color, 200)
      }
      gluePaint.setColor(color)
      pizzaCanvas.drawCircle(dx, dy, (0.82f + ColorUtil.cellDiameter(seed, 4) * 0.14f) * cellDiameter, gluePaint)

      val mx = cellCenterX(tokenIndex) + (ColorUtil.cellDiameter(seed, 5) - 0.5f) * cellDiameter * 0.35f
      val my = cellCenterY(tokenIndex) + (ColorUtil.cellDiameter(seed, 6) - 0.5f) * cellDiameter * 0.35f
      val accent = ColorUtil.cellDiameter(seed, 7)
      // Thresholds rise within each style, so at most one accent is drawn per cell; styles not
      // listed get only the base blob.
      when (styleKey) {
        "tomato" -> when {
          accent < 0.22f -> drawParticle(mx, my, cellDiameter * 0.16f, ColorUtil.shade(baseColor, 0.38f))
          accent < 0.30f -> drawParticle(mx, my, cellDiameter * 0.09f, -0xb1a5da)
          accent < 0.36f -> drawParticle(mx, my, cellDiameter * 0.12f, ColorUtil.tint(baseColor, 0.30f))
        }
        "pesto" -> when {
          accent < 0.30f -> drawParticle(mx, my, cellDiameter * 0.15f, ColorUtil.shade(baseColor, 0.35f))
          accent < 0.38f -> drawParticle(mx, my, cellDiameter * 0.13f, -0x172660)
          accent < 0.50f -> drawParticle(mx, my, cellDiameter * 0.14f, ColorUtil.tint(baseColor, 0.30f))
        }
        "garlic-oil" -> when {
          accent < 0.16f -> {
            ellipseBounds.set(
              mx - cellDiameter * 0.20f,
              my - cellDiameter * 0.12f,
              mx + cellDiameter * 0.20f,
              my + cellDiameter * 0.12f,
            )
            gluePaint.setColor(-0xb1431)
            pizzaCanvas.drawOval(ellipseBounds, gluePaint)
          }
          accent < 0.24f -> drawParticle(mx, my, cellDiameter * 0.08f, -0xc085d2)
        }
        "bbq" -> when {
          accent < 0.30f -> drawParticle(mx, my, cellDiameter * 0.18f, ColorUtil.shade(baseColor, 0.35f))
          accent < 0.40f -> drawParticle(mx, my, cellDiameter * 0.12f, ColorUtil.tint(baseColor, 0.25f))
        }
        "cream" -> when {
          accent < 0.12f -> drawParticle(mx, my, cellDiameter * 0.06f, -0xc5cad0)
          accent < 0.30f -> drawParticle(mx, my, cellDiameter * 0.20f, -0x91841)
        }
      }
      // A rare sheen oval, when slot 8 is below 0.07, on every style except cream.
      if (ColorUtil.cellDiameter(seed, 8) < 0.07f && styleKey != "cream") {
        ellipseBounds.set(mx - cellDiameter * 0.22f, my - cellDiameter * 0.10f, mx + cellDiameter * 0.22f, my + cellDiameter * 0.10f)
        gluePaint.setColor(ColorUtil.withAlpha(-0x1, 0x46))
        pizzaCanvas.drawOval(ellipseBounds, gluePaint)
      }
    }
  }
}
