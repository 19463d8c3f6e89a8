package app.pairing

import kotlin.math.round

/**
 * Each volume factor is millilitres per unit and each weight factor is grams per unit, so 2 tbsp =
 * 2 × 14.79 = 29.58 ml.
 */
object UnitConversions {

    // Volume: everything relative to milliliters
    val volumeUnits: Map<String, Double> = mapOf(
        "ml" to 1.0,
        "l" to 1000.0,
        "tsp" to 4.93,
        "tbsp" to 14.79,
        "floz" to 29.57,
        "cups" to 236.59,
        "cups_metric" to 250.0, // metric cup
        "pint" to 473.18,
        "quart" to 946.35,
        "gallon" to 3785.41,
        "dash" to 0.31,
        "pinch" to 0.62
    )

    // Weight: everything relative to grams
    val weightUnits: Map<String, Double> = mapOf(
        "g" to 1.0,
        "kg" to 1000.0,
        "oz" to 28.35,
        "lbs" to 453.59,
        "stick" to 113.4,  // 1 US butter stick = 4oz = 113g
        "large_egg" to 50.0,
        "medium_egg" to 44.0
    )

    // lookup table: maps ingredient name -> Density
    val ingredientDensities: Map<String, Density> = mapOf(
        "all-purpose flour" to Density(120.0, "flour"),
        "bread flour" to Density(127.0, "flour"),
        "cake flour" to Density(114.0, "flour"),
        "whole wheat flour" to Density(128.0, "flour"),
        "almond flour" to Density(96.0, "flour"),
        "cornmeal" to Density(145.0, "dry"),
        "rolled oats" to Density(90.0, "dry"),

        // --- Sugars ---
        "granulated sugar" to Density(200.0, "sugar"),
        "white sugar" to Density(200.0, "sugar"),
        "brown sugar packed" to Density(220.0, "sugar"),
        "brown sugar loose" to Density(150.0, "sugar"),
        "powdered sugar" to Density(120.0, "sugar"),
        "confectioners sugar" to Density(120.0, "sugar"),
        "cocoa powder" to Density(86.0, "dry"),

        // --- Starches / Leaveners / Salt ---
        "cornstarch" to Density(120.0, "dry"),
        "baking powder" to Density(230.0, "leavener"),
        "baking soda" to Density(220.0, "leavener"),
        "salt table" to Density(273.0, "salt"),
        "salt kosher" to Density(241.0, "salt"),

        // --- Fats / Oils ---
        "butter" to Density(227.0, "fat"),
        "vegetable oil" to Density(218.0, "fat"),
        "olive oil" to Density(216.0, "fat"),
        "coconut oil" to Density(218.0, "fat"),

        // --- Liquids ---
        "honey" to Density(340.0, "liquid"),
        "maple syrup" to Density(322.0, "liquid"),
        "molasses" to Density(337.0, "liquid"),
        "milk" to Density(244.0, "liquid"),
        "whole milk" to Density(244.0, "liquid"),
        "heavy cream" to Density(238.0, "liquid"),
        "buttermilk" to Density(245.0, "liquid"),
        "sour cream" to Density(230.0, "liquid"),
        "plain yogurt" to Density(245.0, "liquid"),
        "water" to Density(237.0, "liquid"),

        // --- Grains / Pasta ---
        "rice raw" to Density(210.0, "grain"),
        "rice cooked" to Density(175.0, "grain"),
        "pasta raw" to Density(145.0, "grain"),

        // --- Dairy Spreads ---
        "cream cheese" to Density(232.0, "dairy"),
        "ricotta" to Density(246.0, "dairy"),
        "shredded cheese" to Density(113.0, "dairy"),
        "grated parmesan" to Density(90.0, "dairy")
    )

    /**
     * mapOf keeps insertion order, so these lists follow declaration order.
     */
    val volumeUnitNames: List<String> = volumeUnits.keys.toList()
    val weightUnitNames: List<String> = weightUnits.keys.toList()

    fun isVolumeUnit(u: String) = volumeUnits.containsKey(u)
    fun isWeightUnit(u: String) = weightUnits.containsKey(u)

    /**
     * Match a free-text ingredient string to a known density entry.
     * Tries an exact match, then substring matching in both directions,
     * then word overlap.
     * Case-insensitive. Trims whitespace.
     * Returns the best match, or null if no match found.
     */
    fun matchIngredient(rawName: String?): String? {
        if (rawName == null) return null
        // All keys are lowercase, so lowering the input makes lookups case-insensitive; blank
        // input trims to "" and ends up returning null.
        val cleaned = rawName.lowercase().trim()
        // exact match first
        if (ingredientDensities.containsKey(cleaned)) return cleaned
        // substring match: pick the longest matching key
        var bestKey: String? = null
        // Holds a character length for substring hits but a word count for overlap hits, so an
        // overlap only replaces a substring hit whose stored length is no more than the overlap
        // count.
        var bestLength = 0
        for (key in ingredientDensities.keys) {
            // Typed text that contains a key, such as "2 cups all-purpose flour", keeps the
            // longest key found.
            if (cleaned.contains(key) && key.length > bestLength) {
                bestLength = key.length
                bestKey = key
            } else if (key.contains(cleaned) && cleaned.length > bestLength) {
                // reverse: our key contains what the user typed
                bestLength = cleaned.length
                // The stored length is the typed length, so later keys containing the same text do
                // not replace this one: "sugar" gives "granulated sugar".
                bestKey = key
            } else {
                // fuzzy word-overlap: if at least one word overlaps
                val keyWords = key.split(" ").toSet()
                val cleanedWords = cleaned.split(" ").toSet()
                val overlap = keyWords.intersect(cleanedWords).size
                // Using >= lets a later key with the same overlap count replace an earlier one.
                if (overlap >= 1 && overlap >= bestLength) {
                    bestLength = overlap
                    bestKey = key
                }
            }
        }
        // Null when no key shares a substring or a space-separated word with the input.
        return bestKey
    }

    /**
     * Format a double to a readable string without trailing zeros.
     * Never shows scientific notation.
     */
    fun formatAmount(amount: Double): String {
        // Shows a dash instead of "NaN" or "Infinity".
        if (amount.isNaN() || amount.isInfinite()) return "—"
        // Rounds to two decimals: 2.456 becomes 2.46.
        val rounded = round(amount * 100.0) / 100.0
        // Whole numbers print bare, so 3.0 gives "3"; others drop trailing zeros, so 1.50 gives
        // "1.5".
        return if (rounded == rounded.toInt().toDouble()) {
            rounded.toInt().toString()
        } else {
            "%.2f".format(rounded).trimEnd('0').trimEnd('.')
        }
    }
}
