package com.torleria.nativeapp.tools

import app.chat2.IngredientNormalizer
import com.torleria.nativeapp.data.SubDbEntry
import com.torleria.nativeapp.data.Substitute

/**
 * Substitution engine — fuzzy-matches an ingredient query against the
 * sub-db, applies the diet filter, and scales the ratio by the user's
 * quantity.
 */
class SubstitutionEngine(private val dbProvider: () -> Map<String, SubDbEntry>) {

    constructor(data: Map<String, SubDbEntry>) : this({ data })

    private val db: Map<String, SubDbEntry> get() = dbProvider()

    enum class Confidence(val label: String) {
        DROP_IN("1:1 drop-in"),
        MINOR("Minor adjustment"),
        COMPROMISE("Flavor/texture shift"),
        SCIENCE("Tested technique");

        companion object {
            fun of(s: String): Confidence = when (s.lowercase()) {
                "drop-in" -> DROP_IN
                "minor" -> MINOR
                "compromise" -> COMPROMISE
                else -> SCIENCE
            }
        }
    }

    val categories: List<String> = listOf(
        "all", "dairy-eggs", "flours-starches", "sweeteners", "fats-oils",
        "herbs-spices", "sauces-condiments", "produce", "proteins",
        "legume-nut", "leavening", "liquids"
    )

    /**
     * Returns the list of available ingredient keys for an
     * autocomplete dropdown. Sorted alphabetically.
     */
    fun availableIngredients(): List<String> = db.keys.toList().sorted()

    /**
     * Find the best database key that matches a search query, optionally
     * limited to one category. Returns null if no key matches confidently.
     *
     * Scoring: exact match → 100; same word count with every word at most
     * one edit apart → 90; every query word present in the key → 70.
     * A key is only returned when exactly one candidate scores in the top tier.
     */
    fun findBestMatch(query: String, category: String = "all"): String? {
        val q = IngredientNormalizer.normalize(query)
        if (q.isEmpty() || q.length > 120) return null

        val ranked = db.keys
            .filter { category == "all" || db[it]?.category == category }
            .map { k -> k to matchScore(q, IngredientNormalizer.normalize(k)) }
            .sortedByDescending { it.second }

        val best = ranked.firstOrNull() ?: return null
        if (best.second < 70) return null
        // Ambiguity guard: if a second candidate scores the same, the
        // match is too generic to auto-pick.
        val tied = ranked.getOrNull(1)?.second == best.second
        return if (tied) null else best.first
    }

    private fun normalizeIngredient(value: String): String {
        return value
            .lowercase()
            .replace(Regex(""), " ")
            .trim()
            .replace(Regex(""), " ")
    }

    /**
     * Returns true if [a] and [b] are identical, or (both being at least four
     * characters long) differ by exactly one substitution, insertion, deletion,
     * or adjacent transposition.
     */
    private fun oneEdit(a: String, b: String): Boolean {
        if (a == b) return true
        val la = a.length; val lb = b.length
        if (minOf(la, lb) < 4) return false
        if (kotlin.math.abs(la - lb) > 1) return false
        var i = 0
        while (i < la && i < lb && a[i] == b[i]) i++
        if (la == lb) {
            if (a.substring(i + 1) == b.substring(i + 1)) return true
            if (i + 1 < la && a[i] == b[i + 1] && a[i + 1] == b[i]) {
                return a.substring(i + 2) == b.substring(i + 2)
            }
            return false
        }
        return if (la > lb) a.substring(i + 1) == b.substring(i)
               else a.substring(i) == b.substring(i + 1)
    }

    private fun matchScore(q: String, t: String): Int {
        if (q == t) return 100

        val qTokens = q.split(*charArrayOf())
        val tTokens = t.split(*charArrayOf())
        if (qTokens.size == tTokens.size &&
            qTokens.indices.all { oneEdit(qTokens[it], tTokens[it]) }) {
            return 90
        }

        return if (qTokens.all { it in tTokens }) 70 else 0
    }

    /**
     * Find substitutes for a query, scaled to the user's quantity.
     * [diets] filters out subs whose `diet` array doesn't contain
     * every one of the requested tags.
     */
    fun search(query: String, userQty: Double, userUnit: String, diets: List<String> = emptyList(), category: String = "all"): Match? {
        val key = findBestMatch(query, category) ?: return null
        val entry = db[key] ?: return null
        val filtered = entry.substitutes.filter { sub ->
            diets.isEmpty() || diets.all { d -> sub.diet.contains(d) }
        }
        val perUnit = filtered.map { sub -> scaleSub(sub, userQty, userUnit) }
        return Match(key, perUnit)
    }

    private fun scaleSub(sub: Substitute, userQty: Double, userUnit: String): ScaledSub {
        return ScaledSub(
            name = sub.name,
            confidence = Confidence.of(sub.confidence),
            ratio = sub.ratio,
            scaledAmount = parseRatio(sub.ratio)?.let { r -> formatNum(r * userQty) },
            note = sub.note,
            textural = sub.textural,
            flavor = sub.flavor,
            moisture = sub.moisture,
            bestFor = sub.bestFor,
            adjustment = sub.adjustment,
            diet = sub.diet
        )
    }

    /**
     * Parse a ratio string into a fractional value; null when it can't be parsed.
     */
    private fun parseRatio(ratio: String): Double? {
        val m = Regex("").matchEntire(ratio)
        if (m != null) {
            val a = m.groupValues[1].toDouble()
            val b = m.groupValues[2].toDouble()
            if (b != 0.0) return a / b
        }
        if (Regex("").matches(ratio)) return 1.0
        return null
    }

    /**
     * Format a fractional or whole number for display. Uses simple fractions
     * for eighths, quarters, thirds and halves, otherwise strips trailing zeros.
     */
    private fun formatNum(n: Double): String {
        val whole = n.toInt()
        val frac = n - whole
        if (n == whole.toDouble()) return whole.toString()
        val fractions = listOf(0.125 to "1/8", 0.25 to "1/4", 0.333 to "1/3",
            0.375 to "3/8", 0.5 to "1/2", 0.625 to "5/8", 0.667 to "2/3",
            0.75 to "3/4", 0.875 to "7/8")
        for ((v, label) in fractions) {
            if (kotlin.math.abs(frac - v) < 0.02) {
                return if (whole > 0) "$whole $label" else label
            }
        }
        return String.format("", n).trimEnd('0').trimEnd(*charArrayOf())
    }

    data class ScaledSub(
        val name: String,
        val confidence: Confidence,
        val ratio: String,
        val scaledAmount: String?,
        val note: String,
        val textural: String?,
        val flavor: String?,
        val moisture: String?,
        val bestFor: List<String>?,
        val adjustment: String?,
        val diet: List<String>
    )

    data class Match(val key: String, val subs: List<ScaledSub>)

    /**
     * Multi-ingredient batch lookup. Each query is lowercased, trimmed and
     * looked up as an exact key, returning either the entry or null.
     * Caller decides how to render misses.
     */
    fun multiLookup(queries: List<String>): List<Pair<String, SubDbEntry?>> {
        return queries.map { q ->
            val exact = db[q.lowercase().trim()]
            q to exact
        }
    }
}
