package app.pizza

import app.util.MathUtils
import java.util.Locale

// ==========================================================================================
// PizzaAdvisor — match a recipe, measure a build, score a bake, name and order the pizza.
// Pure maths and text only: no knowledge of how any of it is drawn, and no Android references.
// ==========================================================================================

class PizzaAdvisor(val menu: PizzaMenu) {

    /**
     * Both maps are keyed by outcome id. The LinkedHashMap keeps the listed order when iterated.
     * Only the flawed outcomes have a severity (1 or 2); "perfect", "great" and "good" have none.
     */
    companion object {
        // Title and advice for each bake outcome, keyed by outcome id.
        @JvmField
        val outcomes: LinkedHashMap<String, Pair<String, String>> = linkedMapOf(
            "burnt" to Pair("Burnt crust",
                "The rim went past leopard spots into charcoal. Take it out a little sooner next time."),
            "raw" to Pair("Still raw",
                "The dough needed more time. Wait for a risen rim with golden-brown patches."),
            "soggy" to Pair("Soggy in the middle",
                "Too much water for this base, so the centre steamed instead of baking. Use fewer wet toppings or pre-cook them."),
            "pale" to Pair("Pale crust",
                "Nearly there. A little longer in the oven gives the rim colour and crunch."),
            "unmelted" to Pair("Cheese not melted",
                "The cheese needed more heat. Leave it in until it bubbles all over."),
            "oily" to Pair("Cheese turned oily",
                "The cheese cooked so long that it split and pooled oil. A hotter oven bakes the crust before that happens."),
            "overloaded" to Pair("Topping avalanche",
                "There is more topping than this base can carry. Less is more, especially on thin crusts."),
            "uneven" to Pair("Lopsided toppings",
                "The toppings are bunched in one area. Spread them so every slice gets some."),
            "perfect" to Pair("Pizzaiolo-grade",
                "Golden rim, melted cheese and balanced toppings. You can be proud of this one."),
            "great" to Pair("Really good pizza",
                "Well baked and well built. Small details stand between this and perfect."),
            "good" to Pair("Good pizza", "A solid pie. The notes below show what to try next time."),
        )

        // Severity class of each flawed outcome.
        @JvmField
        val severities: Map<String, Int> = mapOf(
            "burnt" to 1,
            "raw" to 1,
            "soggy" to 1,
            "pale" to 2,
            "unmelted" to 2,
            "oily" to 2,
            "overloaded" to 2,
            "uneven" to 2,
        )
    }

    // Fallbacks if the catalogue ever lacks the "none" entries.
    val defaultSauce = Sauce("none", "No sauce", "no sauce", 0.0, 0)
    val defaultCheese = Cheese("none", "No cheese", "no cheese", 0.0, 0.0, 0)

    // ----- Data lookups. ---------------------------------------------------------------------

    // Which named recipe, if any, the current build satisfies — or null. Rules run in catalogue
    // order and the first match wins.
    fun matchRecipe(order: PizzaOrder): String? {
        // Unknown sauce and cheese ids resolve to the "none" entry, or to the fallback, so they
        // can still match recipes that allow "none".
        val sauce = findSauce(order.sauce).id
        val cheese = findCheese(order.cheese).id

        // What is actually on the pizza, deduplicated.
        val present = LinkedHashMap<String, Topping>()
        // countToppings has already dropped unknown ids, so they can neither satisfy nor break a
        // recipe.
        for (ct in countToppings(order.toppings)) present[ct.topping.id] = ct.topping

        recipes@ for (r in menu.recipes) {
            if (!r.sauce.contains(sauce) || !r.cheese.contains(cheese)) continue
            // Every required ingredient must be present.
            for (id in r.require) if (!present.containsKey(id)) continue@recipes
            // Exact recipes may not pick up anything else…
            if (r.exact) {
                for (id in present.keys) if (id !in r.require && id !in r.allow) continue@recipes
            }
            // …and some need a minimum number of vegetables, with every topping vegetarian.
            if (r.minVeg != 0) {
                var veg = 0
                for (t in present.values) {
                    // The vegetarian check applies only when minVeg is non-zero. A single
                    // non-vegetarian topping then rejects the recipe, however many vegetables are
                    // present.
                    if (!t.vegetarian) continue@recipes
                    if (t.group == "veg") veg++
                }
                if (veg < r.minVeg) continue@recipes
            }
            return r.recipeId
        }
        return null
    }

    fun findSauce(id: String): Sauce =
        menu.sauces.firstOrNull { it.id == id } ?: menu.sauces.firstOrNull { it.id == "none" } ?: defaultSauce

    fun findCheese(id: String): Cheese =
        menu.cheeses.firstOrNull { it.id == id } ?: menu.cheeses.firstOrNull { it.id == "none" } ?: defaultCheese

    fun findTopping(id: String): Topping? = menu.toppings.firstOrNull { it.id == id }
    /**
     * An unknown id falls back to the first crust. An empty crust list throws here.
     */
    fun findCrust(id: String): Crust = menu.crusts.firstOrNull { it.id == id } ?: menu.crusts[0]

    // Ovens are looked up through their alias table; unknown names fall back to the first oven.
    fun findOven(id: String): Oven =
        findOvenOrNull(menu.ovenAliases[id]) ?: menu.ovens[0]
    /**
     * A null id matches no oven, so an unlisted alias always reaches the fallback.
     */
    fun findOvenOrNull(id: String?): Oven? = menu.ovens.firstOrNull { it.id == id }

    // Toppings whose id is unknown are skipped; non-finite coordinates become 0.
    fun toToppingOrders(toppings: ArrayList<ToppingItem>): ArrayList<PlacedTopping> {
        val out = ArrayList<PlacedTopping>(toppings.size)
        for (p in toppings) {
            val top = findTopping(p.id) ?: continue
            out.add(PlacedTopping(top, MathUtils.finiteOrZero(p.x),
                    MathUtils.finiteOrZero(p.y), p.flag))
        }
        return out
    }

    /** How many of each topping the pizza carries, sorted by topping group. */
    fun countToppings(toppings: ArrayList<ToppingItem>): ArrayList<ToppingCount> {
        val counts = HashMap<String, Int>()
        // Each placed piece counts once, so three pieces of one topping give a count of 3.
        for (p in toToppingOrders(toppings)) counts[p.topping.id] = (counts[p.topping.id] ?: 0) + 1
        val forCatalogueOrder = ArrayList<ToppingCount>()
        for ((order, top) in menu.toppings.withIndex()) {
            val count = counts[top.id] ?: 0
            // The index records catalogue position, and toppings with a zero count are left out.
            if (count > 0) forCatalogueOrder.add(ToppingCount(top, count, order))
        }
        // sortWith is stable, so toppings in the same group stay in catalogue order.
        forCatalogueOrder.sortWith(compareBy<ToppingCount> { it.topping.group })
        return forCatalogueOrder
    }

    // ----- Build measurements. ---------------------------------------------------------------

    // Water and load against the crust's capacity, and how evenly the toppings cover the disc.
    fun measure(order: PizzaOrder): Metrics {
        val toppings = order.toppings
        val crust = findCrust(order.crust)
        val sauce = findSauce(order.sauce)
        val cheese = findCheese(order.cheese)
        val sauceAmount = if (sauce.id == "none") 0.0
            else MathUtils.clampUnit(MathUtils.finiteOrZero(order.sauceAmount))
        val cheeseAmount = if (cheese.id == "none") 0.0
            else MathUtils.clampUnit(MathUtils.finiteOrZero(order.cheeseAmount))
        val placed = toToppingOrders(toppings)
        var water = cheese.water * cheeseAmount + sauce.water * sauceAmount

        // Eight outer sectors of 45° plus the centre.
        val sectors = IntArray(9)
        // Ensures an after-bake topping is listed once however many pieces were baked.
        val seen = HashSet<String>()
        val misplaced = ArrayList<Topping>()
        var inside = 0
        var load = 0.0
        var outside = 0
        for (p in placed) {
            val top = p.topping
            // Load and water include pieces placed beyond the radius. Flagged pieces add load but
            // no water.
            load += top.load
            if (!p.flag) water += top.water
            // Toppings meant for after the bake that went into the oven, each listed once.
            if (top.afterBake && !p.flag && seen.add(top.id)) misplaced.add(p.topping)
            val r = Math.sqrt(p.y * p.y + p.x * p.x)
            if (r > menu.radius) {
                outside++
            } else {
                var sector: Int
                // A radius under 0.3 (same units as x and y) falls in the centre sector, so its
                // angle is ignored.
                if (r < 0.3) {
                    sector = 8
                } else {
                    var angle = Math.atan2(p.y, p.x)
                    // atan2 returns (-π, π]. Shifting negatives gives 0 to 2π, so sector 0 starts
                    // on the positive x axis.
                    if (angle < 0.0) angle += 2 * Math.PI
                    sector = Math.floor(angle / (Math.PI / 4)).toInt()
                    // Rounding can bring the shifted angle up to 2π, which would give sector 8.
                    // This keeps it in sector 7.
                    if (sector > 7) sector = 7
                }
                sectors[sector]++
                inside++
            }
        }

        // Filled sectors relative to what random placement of that many toppings would fill.
        val evenness = if (inside >= 8) {
            // With n pieces dropped at random into 9 equal sectors, about 9(1 − (8/9)^n) sectors
            // would be filled. For n = 8 that is about 5.49. Filling 3 sectors gives 0.55, and
            // filling all 9 is clamped to 1.
            var filled = 0
            for (n in sectors) if (n > 0) filled++
            MathUtils.clampUnit(filled / ((1 - Math.pow(8.0 / 9.0, inside.toDouble())) * 9))
        } else {
            1.0
        }

        val waterCapacity = crust.waterCapacity
        val loadCapacity = crust.loadCapacity
        // Sogginess is 0 at water capacity and 1 at 1.6 times capacity: capacity 10 with water 13
        // gives 0.5. Overload reaches 1 at twice the load capacity.
        return Metrics(water, waterCapacity, MathUtils.clampUnit((water - waterCapacity) / (0.6 * waterCapacity)),
            load, loadCapacity, MathUtils.clampUnit((load - loadCapacity) / loadCapacity), evenness, placed.size,
            inside, outside, countToppings(toppings).size, misplaced)
    }

    // ----- Baking: progress per second of the rim browning and of the cheese melting at a
    // given oven temperature.

    fun estimateBake(crustId: String, cheeseId: String, oven: Double): BakeRates {
        val crust = findCrust(crustId)
        val cheese = findCheese(cheeseId)

        // Browning starts above 150 °C and completes in the crust's bake time at its ideal temperature.
        val baseline = 150.0
        // At the crust's ideal temperature the heat term is 1, so the rim reaches 1.0 after
        // bakeSeconds. With ideal 250 °C and an oven at 200 °C the term is 0.5^1.3 ≈ 0.41. Ovens
        // at or below 150 °C never brown.
        val heat = Math.pow(Math.max(0.0, oven - baseline) / (crust.idealOvenC - baseline), 1.3)
        val browning = heat / crust.bakeSeconds

        // Melting starts above 90 °C, scaled by the cheese's melt speed.
        val meltborn = 90.0
        // Melting is linear in temperature. At the ideal temperature, a melt speed of 1 reaches
        // 1.0 after 75% of bakeSeconds.
        val meltHeat = Math.max(0.0, oven - meltborn) * cheese.meltSpeed / (crust.idealOvenC - meltborn)
        val meltRate = meltHeat / (crust.bakeSeconds * 0.75)

        return BakeRates(browning, meltRate)
    }

    /**
     * How far the rim, the centre and the cheese have cooked after [seconds] in the oven.
     */
    fun scoreOutcome(order: PizzaOrder, seconds: Double, metrics: Metrics): BakeState {
        val rates = estimateBake(order.crust, order.cheese, MathUtils.finiteOrZero(order.ovenTemp))
        // Negative or non-finite times count as zero seconds.
        val s = Math.max(0.0, MathUtils.finiteOrZero(seconds))
        // The base weight scales the centre's progress between 0.8 and 1.0.
        val weightFactor = 0.8 + 0.2 * Math.min(1.0, MathUtils.clampUnit(MathUtils.finiteOrZero(order.baseWeight)) / 0.9)
        // Progress is not capped. Values above 1.0 mean cooking past the nominal point.
        val crust = rates.browning * s
        // Water and overload slow the centre down.
        val soaked = (1.0 - metrics.sogginess * 0.35) * crust
        // Sogginess 1, overload 1 and baseWeight 0.45 give 0.65 × 0.8 × 0.9 ≈ 0.47 of the rim's
        // progress.
        val center = (1.0 - metrics.overload * 0.2) * soaked * weightFactor
        val cheese = if (findCheese(order.cheese).id == "none") 0.0
            else rates.melt * s
        return BakeState(crust, center, cheese)
    }

    // ----- Text. -----------------------------------------------------------------------------

    // The recipe's name if the build matches one, else a name made from the crust and toppings.
    fun pizzaName(order: PizzaOrder): String {
        val recipeId = matchRecipe(order)
        if (recipeId != null) {
            // matchRecipe took this id from menu.recipes, so first always finds an entry.
            return menu.recipes.first { it.recipeId == recipeId }.name
        }
        val crust = findCrust(order.crust)
        val counts = countToppings(order.toppings)
        // Counts are sorted by group, so the two names shown come from the earliest groups.
        return when (counts.size) {
            0 -> "Plain ${crust.name} pizza"
            1 -> crust.name + " pizza with " + counts[0].topping.name
            2 -> crust.name + " pizza with " + counts[0].topping.name + " and " + counts[1].topping.name
            else -> crust.name + " pizza with " + counts[0].topping.name + ", " + counts[1].topping.name +
                " and more"
        }
    }

    // What to say at the counter to order this pizza.
    fun orderScript(order: PizzaOrder): String {
        val crust = findCrust(order.crust)
        val sauce = findSauce(order.sauce)
        val cheese = findCheese(order.cheese)
        val counts = countToppings(order.toppings)
        val baked = ArrayList<String>()
        val afterBake = ArrayList<String>()
        // After-bake toppings go into a separate sentence so they are asked for after baking.
        for (ct in counts) {
            val top = ct.topping
            (if (top.afterBake) afterBake else baked).add(top.name)
        }
        val builder = StringBuilder("Hi! Could I order a ")
        builder.append(MathUtils.formatNumber(crust.diameter))
        builder.append(" cm ")
        builder.append(crust.phrase)
        builder.append(" pizza with ")
        builder.append(sauce.phrase)
        builder.append(" and ")
        builder.append(cheese.phrase)
        if (baked.isNotEmpty()) {
            builder.append(", topped with ")
            builder.append(MathUtils.joinWithAnd(baked))
        }
        builder.append('?')
        if (afterBake.isNotEmpty()) {
            builder.append(" After baking, please add ")
            builder.append(MathUtils.joinWithAnd(afterBake))
            builder.append('.')
        }
        return builder.append(" Thank you!").toString()
    }

    // One-line summary: crust, sauce, cheese and toppings.
    fun summary(order: PizzaOrder): String {
        val parts = ArrayList<String>()
        parts.add(findCrust(order.crust).name)
        val sauce = findSauce(order.sauce)
        val cheese = findCheese(order.cheese)
        // Locale.ROOT keeps lowercasing independent of the device language.
        parts.add(if (sauce.id == "none") "no sauce" else sauce.name.lowercase(Locale.ROOT))
        parts.add(if (cheese.id == "none") "no cheese" else cheese.name.lowercase(Locale.ROOT))
        val counts = countToppings(order.toppings)
        if (counts.isNotEmpty()) {
            parts.add(counts.joinToString(", ") { it.topping.name })
        }
        return parts.joinToString(" \u00b7 ")
    }
}
