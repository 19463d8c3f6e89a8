/*
 * Scores a pizza described by an Input and builds the text shown with the score. evaluate first
 * resolves the crust, sauce and cheese ids against the catalog, using fallbacks for unknown ids.
 * It then takes water, load and placement figures from metrics, and the rim and centre browning
 * and the cheese melt from bakeState and bakeRates. Five point functions, the verdict rules, star
 * caps, notes, classic matching, a name and order text follow. The model keeps no mutable state,
 * so every result depends only on the catalog and the input, and NaN inputs are turned into zero
 * by num before use.
 */
package com.torleria.nativeapp.pizza

import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/** Pure pizza rules: baking kinetics, oven-temperature physics, toppings and scoring. */
class PizzaModel(val catalog: PizzaCatalog) {

    val innerRadius: Double get() = catalog.innerRadius

    /**
     * An unknown or null id falls back to the first crust, so the catalog must list at least one
     * crust or this index throws.
     */
    fun crustOf(id: String?): PizzaCatalog.Crust =
        catalog.crusts.firstOrNull { it.id == id } ?: catalog.crusts[0]

    /**
     * This fallback and the cheese one below carry zero water and zero points. They are used only
     * when the catalog has no entry with id "none".
     */
    private val noneSauce = PizzaCatalog.Sauce("none", "No sauce", "no sauce", 0.0, 0)
    private val noneCheese = PizzaCatalog.Cheese("none", "No cheese", "no cheese", 0.0, 0.0, 0)

    /**
     * The lookup tries the exact id, then the catalog's own "none" entry, then the built-in one,
     * so it always returns a value. cheeseOf follows the same chain.
     */
    fun sauceOf(id: String?): PizzaCatalog.Sauce =
        catalog.sauces.firstOrNull { it.id == id } ?: catalog.sauces.firstOrNull { it.id == "none" }
        ?: noneSauce

    fun cheeseOf(id: String?): PizzaCatalog.Cheese =
        catalog.cheeses.firstOrNull { it.id == id } ?: catalog.cheeses.firstOrNull { it.id == "none" }
        ?: noneCheese

    /**
     * Returns null for an unknown id. Unlike crust, sauce and cheese, a topping has no fallback.
     */
    fun toppingOf(id: String?): PizzaCatalog.Topping? = catalog.toppings.firstOrNull { it.id == id }

    fun ovenOf(id: String?): PizzaCatalog.Oven? = catalog.ovens.firstOrNull { it.id == id }

    /**
     * A null crust id, a crust with no default oven entry, or an oven id that is not in the
     * catalog all fall back to the first oven.
     */
    fun defaultOvenFor(crustId: String?): PizzaCatalog.Oven =
        ovenOf(catalog.defaultOven[crustId]) ?: catalog.ovens[0]

    fun newGrid(): PaintGrid = PaintGrid(catalog.gridSize, catalog.innerRadius)

    /** A piece of topping placed on the pizza. Not every baked piece may be a known topping. */
    data class Piece(val id: String, val x: Double, val y: Double, val placedAfterBake: Boolean = false)

    /**
     * A piece resolved to its catalog topping, with any NaN coordinate replaced by 0.
     */
    private class Known(val topping: PizzaCatalog.Topping, val x: Double, val y: Double, val afterBake: Boolean)

    /**
     * Keeps the input order and silently drops pieces whose id matches no topping. As a result,
     * weights, water, zones and counts downstream ignore such pieces.
     */
    private fun knownPieces(pieces: List<Piece>): List<Known> {
        val out = ArrayList<Known>(pieces.size)
        for (p in pieces) {
            val t = toppingOf(p.id) ?: continue
            out.add(Known(t, num(p.x), num(p.y), p.placedAfterBake))
        }
        return out
    }

    /**
     * order is the topping's index in catalog.toppings and only breaks ties between equal counts.
     */
    data class ToppingCount(val topping: PizzaCatalog.Topping, val count: Int, val order: Int)

    /**
     * Counts pieces per topping id, then walks the catalog in its own order, so each known topping
     * appears at most once. Example: three basil and three olive pieces, with basil listed first
     * in the catalog, give basil before olive. Four olive pieces would put olive first.
     */
    fun toppingCounts(pieces: List<Piece>): List<ToppingCount> {
        val counts = HashMap<String, Int>()
        for (k in knownPieces(pieces)) counts[k.topping.id] = (counts[k.topping.id] ?: 0) + 1
        val list = ArrayList<ToppingCount>()
        catalog.toppings.forEachIndexed { i, t ->
            val c = counts[t.id] ?: 0
            if (c > 0) list.add(ToppingCount(t, c, i))
        }
        list.sortWith(compareByDescending<ToppingCount> { it.count }.thenBy { it.order })
        return list
    }

    /**
     * Raw user values. Each consumer normalises them: coverage and spill are clamped to 0..1,
     * stretch is clamped, slices are floored, and NaN becomes 0.
     */
    data class Input(
        val crust: String? = null,
        val stretch: Double = 0.0,
        val sauce: String? = null,
        val sauceCoverage: Double = 0.0,
        val sauceRimSpill: Double = 0.0,
        val cheese: String? = null,
        val cheeseCoverage: Double = 0.0,
        val pieces: List<Piece> = emptyList(),
        val ovenC: Double = 0.0,
        val bakeSeconds: Double = 0.0,
        val slices: Double = 0.0,
    )

    /** How fast an oven browns crust and melts cheese relative to this model. */
    data class BakeRates(val browning: Double, val melt: Double)

    /** Derived quantities used by scoring and notes. */
    data class Metrics(
        val waterG: Double,
        val capacityG: Double,
        val sogginess: Double,
        val loadG: Double,
        val maxLoadG: Double,
        val overload: Double,
        val evenness: Double,
        val pieceCount: Int,
        val zonedPieces: Int,
        val rimPieces: Int,
        val distinctToppings: Int,
        val afterBakeMistakes: List<PizzaCatalog.Topping>,
    )

    /**
     * browning 1.0 means the rim is golden-brown, which is the point goldenSeconds measures.
     */
    data class BakeState(
        val browning: Double,
        /** Crust colour at the very centre, less by the heat deficit of wet toppings. */
        val centreBrowning: Double,
        val melt: Double,
    )

    /**
     * Adds up water and weight from sauce, cheese and every known piece. It also sorts zoned
     * pieces into eight angular sectors plus a centre disk to judge how evenly they spread.
     */
    fun metrics(input: Input): Metrics {
        val crust = crustOf(input.crust)
        val sauce = sauceOf(input.sauce)
        val cheese = cheeseOf(input.cheese)

        /**
         * Coverage counts only when an ingredient is chosen, so a coverage value left over after
         * switching sauce to "none" adds no water.
         */
        val sauceCover = if (sauce.id == "none") 0.0 else clamp01(num(input.sauceCoverage))
        val cheeseCover = if (cheese.id == "none") 0.0 else clamp01(num(input.cheeseCoverage))
        var waterG = sauce.waterG * sauceCover + cheese.waterG * cheeseCover
        var totalToppingG = 0.0
        val zones = IntArray(ZONES)
        val ir = catalog.innerRadius
        val afterSeen = HashSet<String>()
        val afterBakeMistakes = ArrayList<PizzaCatalog.Topping>()
        var zoned = 0
        var rimPieces = 0
        val pieces = knownPieces(input.pieces)
        for (p in pieces) {
            totalToppingG += p.topping.weightG
            // A piece placed after baking adds weight but no water.
            if (!p.afterBake) waterG += p.topping.waterG
            // HashSet.add returns false for a repeated id, so each misplaced topping is listed
            // once, in the order it first appears.
            if (p.topping.afterBake && !p.afterBake && afterSeen.add(p.topping.id)) afterBakeMistakes.add(p.topping)
            val r = sqrt(p.x * p.x + p.y * p.y)
            // Pieces beyond the inner radius count as rim pieces and stay out of the zones and the
            // evenness score.
            if (r > ir) rimPieces++
            else if (r < CENTRE_RADIUS) { zones[ZONES - 1]++; zoned++ }
            else {
                val angle = atan2(p.y, p.x)
                // atan2 returns -π..π. This shifts it to 0..2π, so -π/2 becomes 3π/2, which is
                // sector 6 of the 45° sectors.
                val positive = if (angle < 0) angle + 2 * PI else angle
                // min keeps a value that rounds to exactly 2π in sector 7 instead of spilling into
                // the centre slot at index 8.
                zones[min(floor(positive / (2 * PI / (ZONES - 1))).toInt(), ZONES - 2)]++
                zoned++
            }
        }

        var evenness = 1.0
        /**
         * With fewer than eight zoned pieces, evenness stays 1.0, so a sparse pizza is never
         * marked lopsided.
         */
        if (zoned >= EVEN_MIN_PIECES) {
            var occupied = 0
            for (c in zones) if (c > 0) occupied++
            // Expected number of occupied zones if pieces scatter uniformly at random.
            val expected = ZONES * (1 - (1 - 1.0 / ZONES).pow(zoned))
            evenness = clamp01(occupied / expected)
        }

        val waterCapacityG = crust.waterCapacityG
        val maxToppingG = crust.maxToppingG
        /**
         * Sogginess is 0 up to capacity and reaches 1 at 1.6 × capacity: capacity 100 g and water
         * 130 g give 30 / 60 = 0.5. Overload is 0 up to the maximum load and reaches 1 at twice
         * the maximum.
         */
        return Metrics(
            waterG = waterG,
            capacityG = waterCapacityG,
            sogginess = clamp01((waterG - waterCapacityG) / (0.6 * waterCapacityG)),
            loadG = totalToppingG,
            maxLoadG = maxToppingG,
            overload = clamp01((totalToppingG - maxToppingG) / maxToppingG),
            evenness = evenness,
            pieceCount = pieces.size,
            zonedPieces = zoned,
            rimPieces = rimPieces,
            distinctToppings = toppingCounts(input.pieces).size,
            afterBakeMistakes = afterBakeMistakes,
        )
    }

    /**
     * Both rates are per second. At the crust's ideal temperature, browning reaches 1.0 after
     * exactly crust.bakeSeconds, and there is no browning at or below 150 °C. The 1.3 power makes
     * browning grow faster than the heat: with an ideal of 250 °C, an oven at 200 °C gives
     * (50/100)^1.3 ≈ 0.41 of the ideal rate. Melt is linear above 90 °C. At the ideal temperature,
     * a cheese with meltSpeed 1 reaches 1.0 at three quarters of bakeSeconds.
     */
    fun bakeRates(crustId: String?, cheeseId: String?, ovenC: Double): BakeRates {
        val crust = crustOf(crustId)
        val cheese = cheeseOf(cheeseId)
        val ideal = crust.idealOvenC
        val browning = (max(0.0, ovenC - 150.0) / (ideal - 150.0)).pow(1.3) / crust.bakeSeconds
        val melt = cheese.meltSpeed * max(0.0, ovenC - 90.0) / (ideal - 90.0) / (crust.bakeSeconds * 0.75)
        return BakeRates(browning, melt)
    }

    /** Seconds in the oven until the rim is fully golden-brown; Infinity if the oven won't bake. */
    fun goldenSeconds(crustId: String?, ovenC: Double): Double {
        // Browning ignores the cheese, so any cheese id gives the same rim result.
        val r = bakeRates(crustId, "none", ovenC).browning
        // A zero rate, at an oven of 150 °C or below, gives Infinity rather than dividing by zero.
        return if (r > 0) 1.0 / r else Double.POSITIVE_INFINITY
    }

    /**
     * Recomputes metrics. evaluate calls the three-argument form so that metrics are computed only
     * once.
     */
    fun bakeState(input: Input, seconds: Double): BakeState = bakeState(input, seconds, metrics(input))

    /** Bake state for callers that already hold the pizza's [metrics]. */
    fun bakeState(input: Input, seconds: Double, m: Metrics): BakeState {
        val r = bakeRates(input.crust, input.cheese, num(input.ovenC))
        // Negative or NaN seconds count as zero.
        val t = max(0.0, num(seconds))
        // Understretched bases brown less in the centre; the full effect starts at stretch 0.9.
        val bleed = 0.8 + 0.2 * min(1.0, clamp01(num(input.stretch)) / 0.9)
        val browning = r.browning * t
        // Example: rim browning 1.0, sogginess 0.5, no overload and full stretch give a centre of
        // 1.0 × 0.825 = 0.825.
        val centreBrowning = browning * (1 - 0.35 * m.sogginess) * (1 - 0.2 * m.overload) * bleed
        // Without cheese, melt stays 0. cheesePoints scores the no-cheese case on its own anyway.
        val melt = if (cheeseOf(input.cheese).id != "none") r.melt * t else 0.0
        return BakeState(browning, centreBrowning, melt)
    }

    // --- Scoring -------------------------------------------------------------------------

    data class Part(val points: Int, val max: Int)

    data class Verdict(val id: String, val title: String, val tip: String)

    data class Note(val id: String, val text: String)

    data class Evaluation(
        val score: Int,
        val stars: Int,
        val verdict: Verdict,
        val crust: Part,
        val cheese: Part,
        val sauce: Part,
        val toppings: Part,
        val technique: Part,
        val bake: BakeState,
        val metrics: Metrics,
        val notes: List<Note>,
        val classic: String?,
        val name: String,
        val order: String,
    ) {
        /**
         * The fixed order of the parts is used for display. Their maxima add up to 30 + 15 + 15 +
         * 25 + 15 = 100.
         */
        val parts: List<Pair<String, Part>> get() = listOf(
            "crust" to crust,
            "cheese" to cheese,
            "sauce" to sauce,
            "toppings" to toppings,
            "technique" to technique,
        )
    }

    /**
     * The rim score is 0 below browning 0.5 and rises to 24 at 0.85, where it jumps to 30. It
     * holds at 30 until 0.15 before burntAt and falls to 18 at burntAt. After that it reaches 0 at
     * burntAt + 0.3. Example: b 0.7 gives 24 × 0.2 / 0.35 ≈ 13.7.
     */
    private fun crustPoints(b: Double, bc: Double, crust: PizzaCatalog.Crust): Double {
        val burnt = crust.burntAt
        val full = burnt - 0.15
        val points = (when {
            b < 0.5 -> 0.0
            b < 0.85 -> 24 * (b - 0.5) / 0.35
            b <= full -> 30.0
            b <= burnt -> 30 - 12 * (b - full) / (burnt - full)
            else -> max(0.0, 18 - (b - burnt) * 18 / 0.3)
        })
        // A soft centre loses its tail continuously; the ramp ends at 0.8 so centre 0.8 is unpenalised.
        return max(0.0, if (bc < 0.8) points - 15 * (0.8 - bc) / 0.8 else points)
    }

    /** Cheese quality by melt; overcooking costs points. */
    private fun cheesePoints(m: Double, cheese: PizzaCatalog.Cheese, sauce: PizzaCatalog.Sauce, cc: Double): Double {
        // A pizza without cheese scores 12 when it has sauce and 4 when it has neither.
        if (cheese.id == "none") return if (sauce.id == "none") 4.0 else 12.0
        // Melt scores 0 below 0.4 and ramps to 15 at 0.9. It holds at 15 until 1.7, falls to 3 at
        // 2.5 and stays at 3 beyond that.
        val segment = (if (m < 0.4) 0.0 else if (m < 0.9) 15 * (m - 0.4) / 0.5 else if (m <= 1.7) 15.0
        else if (m <= 2.5) 15 - 12 * (m - 1.7) / 0.8 else 3.0)
        // Sparse cheese makes a cheese-less pie on part of the base.
        return segment * (if (cc < 0.4) cc * 0.4 / 0.4 + 0.6 else 1.0)
    }

    private fun saucePoints(sauce: PizzaCatalog.Sauce, cheese: PizzaCatalog.Cheese, sc: Double, spill: Double): Double {
        // A pizza without sauce scores 11 when it has cheese and 8 when it has neither.
        if (sauce.id == "none") return if (cheese.id == "none") 8.0 else 11.0
        val base = (when {
            // Example: coverage 0.6 with spill 0.25 gives 9 + 3 − 3 = 9.
            sc < 0.5 -> 9 * sc / 0.5
            sc < 0.7 -> 9 + 6 * (sc - 0.5) / 0.2
            else -> 15.0
        }) - 12 * spill
        return max(0.0, base)
    }

    /**
     * Starts from the full 25 and subtracts penalties. Example: sogginess 0.5 and evenness 0.73
     * give 25 − 7.5 − 2.7 = 14.8. At most three after-bake mistakes count, so that penalty never
     * exceeds 12.
     */
    private fun toppingPoints(m: Metrics): Double {
        var score = 25.0
        score -= 15 * m.sogginess
        score -= 12 * m.overload
        score -= 10 * (1 - m.evenness)
        if (m.pieceCount > 0) score -= 5.0 * m.rimPieces / m.pieceCount
        score -= 4.0 * min(3, m.afterBakeMistakes.size)
        if (m.distinctToppings > 7) score -= 3.0
        return max(0.0, min(25.0, score))
    }

    /**
     * Stretch earns up to 6 points. The oven earns 6 within 40 °C of the ideal and falls to 0 at a
     * 240 °C gap, so a 140 °C gap earns 3. Slicing earns 3 for six or more slices and 2 for four
     * or five.
     */
    private fun techniquePoints(stretch: Double, ovenC: Double, crust: PizzaCatalog.Crust, slices: Double): Double {
        var points = if (stretch >= 0.9) 6.0 else 6 * stretch / 0.9
        val gap = abs(ovenC - crust.idealOvenC)
        points += 6 * (if (gap <= 40) 1.0 else max(0.0, 1 - (gap - 40) / 200))
        points += if (slices >= 6) 3.0 else if (slices >= 4) 2.0 else 0.0
        return points
    }

    /**
     * The checks run in priority order and the first match wins, so a burnt crust is reported even
     * when it is also soggy or overloaded. The uneven check uses the same eight-piece minimum as
     * metrics.
     */
    private fun verdictId(score: Int, b: Double, bc: Double, m: Double, crust: PizzaCatalog.Crust,
                          cheese: PizzaCatalog.Cheese, mt: Metrics, flawless: Boolean): String {
        if (b > crust.burntAt) return "burnt"
        if (b < 0.6) return "raw"
        if (mt.sogginess >= 0.5 || (bc < 0.65 && b >= 0.85)) return "soggy"
        if (b < 0.85) return "pale"
        if (cheese.id != "none" && m < 0.9) return "unmelted"
        if (cheese.id != "none" && m > 2.2) return "oily"
        if (mt.overload >= 0.35) return "overloaded"
        if (mt.zonedPieces >= EVEN_MIN_PIECES && mt.evenness < 0.5) return "uneven"
        if (score >= 85 && flawless) return "perfect"
        if (score >= 75) return "great"
        return "good"
    }

    /**
     * Each check runs on its own and appends in a fixed order, so several notes can appear
     * together. The uneven note fires below evenness 0.7, while the uneven verdict needs below
     * 0.5.
     */
    private fun notesFor(
        input: Input, crust: PizzaCatalog.Crust, sauce: PizzaCatalog.Sauce, cheese: PizzaCatalog.Cheese,
        m: Metrics, ovenC: Double, stretch: Double, slices: Double,
    ): List<Note> {
        val notes = ArrayList<Note>()
        val sc = if (sauce.id != "none") clamp01(num(input.sauceCoverage)) else 0.0
        val cc = if (cheese.id == "none") 0.0 else clamp01(num(input.cheeseCoverage))
        val spill = if (sauce.id != "none") clamp01(num(input.sauceRimSpill)) else 0.0
        // The 40 °C threshold matches the band where techniquePoints still gives full oven points.
        if (abs(ovenC - crust.idealOvenC) > 40) notes.add(Note("oven",
            "${crust.name} pizza bakes best at about ${jsNum(crust.idealOvenC)} °C. This one baked at ${jsNum(round(ovenC))} °C."))
        if (stretch < 0.9) notes.add(Note("stretch", "Stretch the dough all the way out so the centre is thin enough to bake through."))
        if (sauce.id != "none" && sc < 0.7) notes.add(Note("sauce-thin", "The sauce covers ${jsNum(round(sc * 100))}% of the base. Spread it over most of it, up to the rim."))
        if (spill > 0.15) notes.add(Note("sauce-rim", "Sauce on the rim stops it from puffing up. Leave a finger-width border bare."))
        if (cheese.id != "none" && cc < 0.4) notes.add(Note("cheese-thin", "The cheese covers ${jsNum(round(cc * 100))}% of the base. Scatter it more widely so every bite gets some."))
        if (m.sogginess > 0.1) notes.add(Note("soggy", "About ${jsNum(round(m.waterG))} g of water went into the oven on a base that handles about ${jsNum(round(m.capacityG))} g. Pre-cook mushrooms and spinach, and pat fresh tomato dry."))
        if (m.overload > 0.1) notes.add(Note("overload", "${jsNum(round(m.loadG))} g of toppings is a lot. A ${crust.name} base carries about ${jsNum(round(m.maxLoadG))} g."))
        if (m.zonedPieces >= EVEN_MIN_PIECES && m.evenness < 0.7) notes.add(Note("uneven", "Most of the toppings are in one area. Spread them so every slice gets some."))
        if (m.distinctToppings > 7) notes.add(Note("busy", "${m.distinctToppings} different toppings compete for attention. Three to five usually taste better together."))
        // Picks the singular or plural wording from the count.
        if (m.rimPieces > 0) notes.add(Note("rim-toppings", "${m.rimPieces} ${if (m.rimPieces == 1) "piece sits" else "pieces sit"} on the rim, where they burn first."))
        if (m.afterBakeMistakes.isNotEmpty()) {
            val names = m.afterBakeMistakes.map { it.plural }
            // Names are joined as "a, b and c", and the first letter is capitalised.
            notes.add(Note("after-bake", "${capitalize(joinAnd(names))} should go on after baking. The oven heat wilts or melts ${if (names.size == 1) "it" else "them"}."))
        }
        if (slices < 4) notes.add(Note("slices", "Slice it before serving so steam escapes and the base stays crisp."))
        return notes
    }

    fun evaluate(input: Input): Evaluation {
        val crust = crustOf(input.crust)
        val sauce = sauceOf(input.sauce)
        val cheese = cheeseOf(input.cheese)
        val ovenC = num(input.ovenC)
        val stretch = clamp01(num(input.stretch))
        // Slices are floored, so 5.9 slices count as 5 and earn 2 technique points, not 3.
        val slices = max(0.0, floor(num(input.slices)))
        val sc = if (sauce.id != "none") clamp01(num(input.sauceCoverage)) else 0.0
        val cc = if (cheese.id == "none") 0.0 else clamp01(num(input.cheeseCoverage))
        val spill = if (sauce.id != "none") clamp01(num(input.sauceRimSpill)) else 0.0

        val m = metrics(input)
        val bs = bakeState(input, input.bakeSeconds, m)

        val rCrust = crustPoints(bs.browning, bs.centreBrowning, crust)
        val rCheese = cheesePoints(bs.melt, cheese, sauce, cc)
        val rSauce = saucePoints(sauce, cheese, sc, spill)
        val rToppings = toppingPoints(m)
        val rTechnique = techniquePoints(stretch, ovenC, crust, slices)

        // The score rounds the unrounded sum, so the rounded parts may not add up to it: two parts
        // of 10.5 show as 11 and 11, while the score is 21.
        val score = round(rCrust + rCheese + rSauce + rToppings + rTechnique).toInt()
        // Flawless requires at least one of sauce or cheese, along with the other conditions
        // listed.
        val flawless = m.afterBakeMistakes.isEmpty() && m.rimPieces <= 2 && m.sogginess < 0.1 &&
            m.overload < 0.1 && stretch >= 0.7 && spill <= 0.3 && (sauce.id != "none" || cheese.id != "none")
        val vid = verdictId(score, bs.browning, bs.centreBrowning, bs.melt, crust, cheese, m, flawless)
        // Stars come from the score and are then capped by the verdict. Example: a score of 90
        // with a "pale" verdict shows 2 stars.
        var stars = if (score >= 85) 3 else if (score >= 65) 2 else if (score >= 40) 1 else 0
        STAR_CAP[vid]?.let { if (stars > it) stars = it }
        // getValue would throw on a missing key, but each id that verdictId returns is a key of
        // VERDICTS.
        val v = VERDICTS.getValue(vid)

        return Evaluation(
            score = score,
            stars = stars,
            verdict = Verdict(vid, v.first, v.second),
            crust = Part(round(rCrust).toInt(), MAX_CRUST),
            cheese = Part(round(rCheese).toInt(), MAX_CHEESE),
            sauce = Part(round(rSauce).toInt(), MAX_SAUCE),
            toppings = Part(round(rToppings).toInt(), MAX_TOPPINGS),
            technique = Part(round(rTechnique).toInt(), MAX_TECHNIQUE),
            bake = bs,
            metrics = m,
            notes = notesFor(input, crust, sauce, cheese, m, ovenC, stretch, slices),
            classic = classicOf(input),
            name = nameOf(input),
            order = orderText(input),
        )
    }

    // --- Classic detection & naming ------------------------------------------------------

    fun classicOf(input: Input): String? {
        // Classics are checked in catalog order and the first match wins. The sauce and cheese
        // must appear in the classic's lists, and every required topping must be present. An exact
        // classic also rejects any topping outside require and allow.
        val s = sauceOf(input.sauce)
        val c = cheeseOf(input.cheese)
        val toppingsOnPizza = linkedMapOf<String, PizzaCatalog.Topping>()
        for (t in toppingCounts(input.pieces)) toppingsOnPizza[t.topping.id] = t.topping

        for (classic in catalog.classics) {
            if (!classic.sauce.contains(s.id) || !classic.cheese.contains(c.id)) continue
            if (!classic.require.all { toppingsOnPizza.containsKey(it) }) continue
            if (classic.exact && toppingsOnPizza.keys.any { it !in classic.require && it !in classic.allow }) continue
            var vegOk = true
            var veg = 0
            // With a vegetarian minimum, every topping must be vegetarian and at least minVeg
            // distinct toppings must be in group "veg". Toppings are counted once per id, not once
            // per piece.
            if (classic.minVeg != 0) {
                for (t in toppingsOnPizza.values) {
                    if (!t.vegetarian) vegOk = false
                    if (t.group == "veg") veg++
                }
                if (veg < classic.minVeg) vegOk = false
            }
            if (vegOk) return classic.id
        }
        return null
    }

    /** The matching classic's name, or one composed from the crust and toppings. */
    fun nameOf(input: Input): String {
        val c = classicOf(input)
        // classicOf only returns ids taken from catalog.classics, so first finds a match here.
        if (c != null) return catalog.classics.first { it.id == c }.name

        val crust = crustOf(input.crust)
        val top = toppingCounts(input.pieces)
        // The composed name uses at most the two most frequent toppings, as ordered by
        // toppingCounts.
        return when (top.size) {
            0 -> "Plain ${crust.name} pizza"
            1 -> "${crust.name} pizza with ${top[0].topping.plural}"
            2 -> "${crust.name} pizza with ${top[0].topping.plural} and ${top[1].topping.plural}"
            else -> "${crust.name} pizza with ${top[0].topping.plural}, ${top[1].topping.plural} and more"
        }
    }

    /** The pizza as words, for an order message. */
    fun orderText(input: Input): String {
        // Toppings are split by the topping's own afterBake flag, not by where the piece was
        // placed. Those that belong after baking go into a separate sentence.
        val crust = crustOf(input.crust)
        val sauce = sauceOf(input.sauce)
        val cheese = cheeseOf(input.cheese)
        val top = toppingCounts(input.pieces)
        val pre = ArrayList<String>()
        val post = ArrayList<String>()
        for (t in top) (if (t.topping.afterBake) post else pre).add(t.topping.plural)
        // jsNum prints a whole size such as 30.0 as "30".
        var out = "Hi! Could I order a ${jsNum(crust.sizeCm)} cm ${crust.orderName} pizza with ${sauce.orderName} and ${cheese.orderName}"
        if (pre.isNotEmpty()) out += ", topped with ${joinAnd(pre)}"
        out += "?"
        if (post.isNotEmpty()) out += " After baking, please add ${joinAnd(post)}."
        out += " Thank you!"
        return out
    }

    /**
     * Example output: the crust name, "no sauce", a lowercased cheese name and the toppings by
     * count, joined by " · ".
     */
    fun summary(input: Input): String {
        val parts = ArrayList<String>()
        parts.add(crustOf(input.crust).name)
        val s = sauceOf(input.sauce)
        val c = cheeseOf(input.cheese)
        parts.add(if (s.id == "none") "no sauce" else s.name.lowercase())
        parts.add(if (c.id == "none") "no cheese" else c.name.lowercase())
        val top = toppingCounts(input.pieces)
        if (top.isNotEmpty()) parts.add(top.joinToString(", ") { it.topping.plural })
        return parts.joinToString(" · ")
    }

    companion object {
        /**
         * Eight angular sectors plus one centre zone, which is index 8.
         */
        const val ZONES = 9
        const val EVEN_MIN_PIECES = 8
        const val MAX_CRUST = 30
        const val MAX_CHEESE = 15
        const val MAX_SAUCE = 15
        const val MAX_TOPPINGS = 25
        const val MAX_TECHNIQUE = 15
        /** Radius of the centre zone in board units. */
        const val CENTRE_RADIUS = 0.3

        /**
         * Halves round upward, including negatives: -2.5 becomes -2.0 and 2.5 becomes 3.0.
         * kotlin.math.round would round both to the even neighbour.
         */
        fun round(x: Double): Double = floor(x + 0.5)

        /** JS numeric coercion: NaN inputs never poison downstream arithmetic. */
        fun num(x: Double): Double = if (x.isNaN()) 0.0 else x

        /**
         * A NaN fails both comparisons and passes through unchanged, which is why callers wrap
         * values in num first.
         */
        fun clamp01(x: Double): Double = if (x < 0) 0.0 else if (x > 1) 1.0 else x

        /**
         * Example: ["a", "b", "c"] gives "a, b and c", with no comma before "and".
         */
        fun joinAnd(items: List<String>): String = when (items.size) {
            0 -> ""
            1 -> items[0]
            else -> "${items.subList(0, items.size - 1).joinToString(", ")} and ${items[items.size - 1]}"
        }

        fun capitalize(s: String): String =
            if (s.isEmpty()) s else s.substring(0, 1).uppercase(Locale.ROOT) + s.substring(1)

        /** Whole doubles print the way JavaScript prints them: 23.0 is "23". */
        fun jsNum(d: Double): String =
            if (d.isNaN()) "NaN"
            else if (d.isInfinite()) (if (d > 0) "Infinity" else "-Infinity")
            else if (d == floor(d) && abs(d) < 1e15) d.toLong().toString()
            else d.toString()

        /** verdict → [title, tip] */
        val VERDICTS: Map<String, Pair<String, String>> = linkedMapOf(
            "burnt" to ("Burnt crust" to "The rim went past leopard spots into charcoal. Take it out a little sooner next time."),
            "raw" to ("Still raw" to "The dough needed more time. Wait for a risen rim with golden-brown patches."),
            "soggy" to ("Soggy in the middle" to "Too much water for this base, so the centre steamed instead of baking. Use fewer wet toppings or pre-cook them."),
            "pale" to ("Pale crust" to "Nearly there. A little longer in the oven gives the rim colour and crunch."),
            "unmelted" to ("Cheese not melted" to "The cheese needed more heat. Leave it in until it bubbles all over."),
            "oily" to ("Cheese turned oily" to "The cheese cooked so long that it split and pooled oil. A hotter oven bakes the crust before that happens."),
            "overloaded" to ("Topping avalanche" to "There is more topping than this base can carry. Less is more, especially on thin crusts."),
            "uneven" to ("Lopsided toppings" to "The toppings are bunched in one area. Spread them so every slice gets some."),
            "perfect" to ("Pizzaiolo-grade" to "Golden rim, melted cheese and balanced toppings. You can be proud of this one."),
            "great" to ("Really good pizza" to "Well baked and well built. Small details stand between this and perfect."),
            "good" to ("Good pizza" to "A solid pie. The notes below show what to try next time."),
        )

        /** Highest star count allowed for each failing verdict. */
        val STAR_CAP: Map<String, Int> = mapOf(
            "burnt" to 1, "raw" to 1, "soggy" to 1,
            "pale" to 2, "unmelted" to 2, "oily" to 2, "overloaded" to 2, "uneven" to 2,
        )
    }
}
