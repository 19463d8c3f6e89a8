/*
 * Converts baking quantities between units. Volumes pass through millilitres, weights through
 * grams, and conversions between the two use a per-ingredient density in grams per US cup.
 * convertVolume and convertWeight scale a value into the base unit and back out.
 * convertWeightVolume first resolves free text to a density key with matchIngredient, then
 * normalises the value to grams and divides out to the target unit. pretty formats the results,
 * and all lookup data is read-only maps built once in the object.
 */
package com.torleria.nativeapp.tools

import kotlin.math.round

/**
 * Baker's math unit + weight/volume conversion.
 *
 * Volume in ml. Weight in g.
 */
object Converter {

    /**
     * Each factor multiplies a quantity into millilitres; "cups" is the US cup (236.59), the same
     * divisor convertWeightVolume uses to turn gPerCup into grams per ml.
     */
    val VOLUME_TO_ML: Map<String, Double> = mapOf(
        "ml" to 1.0, "l" to 1000.0,
        "tsp" to 4.93, "tbsp" to 14.79,
        "floz" to 29.57, "cups" to 236.59,
        "cups_metric" to 250.0,
        "pint" to 473.18, "quart" to 946.35,
        "gallon" to 3785.41,
        "dash" to 0.31, "pinch" to 0.62
    )

    val WEIGHT_TO_G: Map<String, Double> = mapOf(
        "g" to 1.0, "kg" to 1000.0,
        "oz" to 28.35, "lbs" to 453.59,
        "stick" to 113.4,
        "large_egg" to 50.0, "medium_egg" to 44.0
    )

    // ============================================================
    // Ingredient density table — grams per US cup.
    // Usage: convert between weight and volume using these densities.
    // ============================================================
    data class Density(val gPerCup: Double, val category: String)

    /**
     * Keys are lowercase because matchIngredient lowercases and trims its input before the exact
     * lookup.
     */
    val DENSITY: Map<String, Density> = mapOf(
        // FLOURS
        "all-purpose flour" to Density(120.0, "flour"),
        "bread flour" to Density(127.0, "flour"),
        "cake flour" to Density(114.0, "flour"),
        "whole wheat flour" to Density(128.0, "flour"),
        "almond flour" to Density(96.0, "flour"),
        "cornmeal" to Density(145.0, "dry"),
        "rolled oats" to Density(90.0, "dry"),
        // SUGARS
        "granulated sugar" to Density(200.0, "sugar"),
        "white sugar" to Density(200.0, "sugar"),
        "brown sugar packed" to Density(220.0, "sugar"),
        "brown sugar loose" to Density(150.0, "sugar"),
        "powdered sugar" to Density(120.0, "sugar"),
        "confectioners sugar" to Density(120.0, "sugar"),
        // DRY ADDITIVES
        "cocoa powder" to Density(86.0, "dry"),
        "cornstarch" to Density(120.0, "dry"),
        "baking powder" to Density(230.0, "leavener"),
        "baking soda" to Density(220.0, "leavener"),
        "salt table" to Density(273.0, "salt"),
        "salt kosher" to Density(241.0, "salt"),
        // FATS + LIQUIDS
        "butter" to Density(227.0, "fat"),
        "vegetable oil" to Density(218.0, "fat"),
        "olive oil" to Density(216.0, "fat"),
        "coconut oil" to Density(218.0, "fat"),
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
        // GRAINS
        "rice raw" to Density(210.0, "grain"),
        "rice cooked" to Density(175.0, "grain"),
        "pasta raw" to Density(145.0, "grain"),
        // DAIRY
        "cream cheese" to Density(232.0, "dairy"),
        "ricotta" to Density(246.0, "dairy"),
        "shredded cheese" to Density(113.0, "dairy"),
        "grated parmesan" to Density(90.0, "dairy")
    )

    // Unit keys as lists
    val VOLUME_UNITS: List<String> = VOLUME_TO_ML.keys.toList()
    val WEIGHT_UNITS: List<String> = WEIGHT_TO_G.keys.toList()

    /**
     * Unit membership is an exact, case-sensitive key test, so "Cups" is neither volume nor
     * weight.
     */
    fun isVolume(u: String) = VOLUME_TO_ML.containsKey(u)
    fun isWeight(u: String) = WEIGHT_TO_G.containsKey(u)

    fun convertVolume(value: Double, from: String, to: String): Double {
        // An unknown from or to unit falls back to factor 1.0, i.e. is treated as ml; e.g. 2 cups
        // to tbsp is 473.18 / 14.79 ≈ 31.99.
        val ml = value * (VOLUME_TO_ML[from] ?: 1.0)
        return ml / (VOLUME_TO_ML[to] ?: 1.0)
    }

    fun convertWeight(value: Double, from: String, to: String): Double {
        // Unknown units likewise fall back to 1.0 and are treated as grams.
        val g = value * (WEIGHT_TO_G[from] ?: 1.0)
        return g / (WEIGHT_TO_G[to] ?: 1.0)
    }

    /**
     * Convert a weight to a volume (or vice versa) for a named ingredient.
     * Returns null when the ingredient or a unit isn’t known.
     */
    fun convertWeightVolume(value: Double, from: String, to: String, ingredient: String?): Double? {
        val key = matchIngredient(ingredient) ?: return null
        // The non-null assertion holds because matchIngredient returns either null or a key taken
        // from DENSITY.
        val density = DENSITY[key]!!
        // Dividing by the cup factor makes one cup map back to exactly gPerCup grams; all-purpose
        // flour gives 120 / 236.59 ≈ 0.507 g/ml.
        val gPerMl = density.gPerCup / 236.59  // grams per ml

        // Normalize to grams first
        val grams: Double = when {
            // Weight-to-weight requests also land here, so the density cancels out, but they still
            // return null when no ingredient matches.
            isWeight(from) -> value * (WEIGHT_TO_G[from] ?: 1.0)
            isVolume(from) -> {
                value * (VOLUME_TO_ML[from] ?: 1.0) * gPerMl   // ml * (g/ml) = g
            }
            else -> return null
        }
        // Convert to target
        return when {
            isWeight(to) -> grams / (WEIGHT_TO_G[to] ?: 1.0)
            // Example: 100 g all-purpose flour to cups is 100 / 0.507 ≈ 197.2 ml, then / 236.59 ≈
            // 0.83 cups.
            isVolume(to) -> (grams / gPerMl) / (VOLUME_TO_ML[to] ?: 1.0)
            else -> null
        }
    }

    fun matchIngredient(text: String?): String? {
        if (text == null) return null
        val lower = text.lowercase().trim()

        // Exact hit
        if (DENSITY.containsKey(lower)) return lower

        // Substring match first, otherwise word-overlap scoring
        var best: String? = null
        // bestScore mixes character lengths from the substring branches with word counts from the
        // overlap branch, so a substring hit normally outranks overlap. Keys are visited in
        // declaration order, and ties in the substring branches keep the earlier key. For "flour",
        // "all-purpose flour" scores 5 first; later flour keys fail 5 > 5 and fall to overlap,
        // where 1 >= 5 also fails.
        var bestScore = 0
        for (key in DENSITY.keys) {
            if (lower.contains(key) && key.length > bestScore) {
                best = key; bestScore = key.length
            } else if (key.contains(lower) && lower.length > bestScore) {
                best = key; bestScore = lower.length
            } else {
                // Words are split on single spaces only, so "all-purpose" counts as one word.
                val kw = key.split(" ").toSet()
                val qw = lower.split(" ").toSet()
                val common = kw.intersect(qw).size
                if (common >= 1 && common >= bestScore) { best = key; bestScore = common }
            }
        }
        return best
    }

    /** Pretty numeric formatter — strips trailing zeros. */
    fun pretty(v: Double): String {
        // NaN and infinite values render as a dash instead of a number.
        if (v.isNaN() || v.isInfinite()) return "—"
        // Rounds to two decimals, then drops trailing zeros: 0.8333 gives "0.83", 2.50 gives
        // "2.5", and 3.0 gives "3".
        val rounded = round(v * 100.0) / 100.0
        val asInt = rounded.toInt()
        if (rounded == asInt.toDouble()) return asInt.toString()
        return "%.2f".format(rounded).trimEnd('0').trimEnd('.')
    }
}
