package app.pairing

import com.torleria.nativeapp.data.SubDbEntry
import kotlin.math.abs

class SubstitutionFinder(val mapSupplier: () -> Map<String, SubDbEntry>) {

    /** All supported substitution categories. */
    private val categories = listOf(
        "all", "dairy-eggs", "flours-starches", "sweeteners", "fats-oils",
        "herbs-spices", "sauces-condiments", "produce", "proteins",
        "legume-nut", "leavening", "liquids"
    )

    companion object {
        /**
         * Normalize an ingredient name for fuzzy matching.
         * Lowercases, replaces pattern matches with spaces and trims whitespace.
         */
        fun normalize(name: String): String =
            name.lowercase()
                .replace(Regex(""), " ")
                .trim()
                .replace(Regex(""), " ")

        /**
         * Main substitution finder.
         *
         * 1. Validate input
         * 2. Find matching substitution via fuzzy matching
         * 3. Scale ratios proportionally
         * 4. Convert amounts to human-readable format
         * 5. Return structured SubstitutionResult
         */
        fun findSubstitutes(
            finder: SubstitutionFinder,
            query: String,
            quantity: Double,
            category: String
        ): SubstitutionResult? {
            // 1. Validate
            val sanitized = normalize(query)
            if (sanitized.isEmpty() || sanitized.length > 120) return null

            // 2. Find matching substitution entry: best score of at least 70, rejected on a tie
            val entries = finder.mapSupplier()
            val ranked = entries.keys
                .filter { category == "all" || entries[it]?.category == category }
                .map { key ->
                    Pair(key, matchKey(sanitized, key))
                }
                .sortedByDescending { it.second }
            val best = ranked.firstOrNull()
            val matchKey = if (best != null && best.second >= 70) {
                val runnerUp = ranked.getOrNull(1)
                if (runnerUp != null && runnerUp.second == best.second) null else best.first
            } else {
                null
            }

            if (matchKey == null) return null

            // 3. Get matching entry
            val match = finder.mapSupplier()[matchKey] ?: return null

            // 4. Scale substitutes
            val scaledSubs = match.substitutes.map { sub ->
                val scaledRatio = scaleRatio(sub.ratio, quantity)
                ScaledSubstitution(
                    name = sub.name,
                    confidence = parseConfidence(sub.confidence),
                    ratio = sub.ratio,
                    scaledRatio = scaledRatio,
                    note = sub.note,
                    textural = sub.textural,
                    flavor = sub.flavor,
                    moisture = sub.moisture,
                    bestFor = sub.bestFor,
                    adjustment = sub.adjustment,
                    diet = sub.diet,
                )
            }

            return SubstitutionResult(matchKey, scaledSubs)
        }

        /**
         * Match score of a key against a normalized query: 100 for an exact match, 90 when every word
         * matches its counterpart within one edit, 70 when all query words occur in the key, else 0.
         */
        private fun matchKey(query: String, key: String): Int {
            val normalizedKey = normalize(key)
            if (query == normalizedKey) return 100

            val queryWords = query.split(*charArrayOf())
            val keyWords = normalizedKey.split(*charArrayOf())
            if (queryWords.size == keyWords.size &&
                queryWords.indices.all { wordsMatch(queryWords[it], keyWords[it]) }
            ) return 90

            return if (queryWords.all { it in keyWords }) 70 else 0
        }

        /**
         * True if both words are equal or, for words of at least 4 characters, differ by one
         * substituted, inserted or removed character or one swap of adjacent characters.
         */
        private fun wordsMatch(a: String, b: String): Boolean {
            if (a == b) return true
            if (minOf(a.length, b.length) < 4 || abs(a.length - b.length) > 1) return false

            var prefix = 0
            while (prefix < a.length && prefix < b.length && a[prefix] == b[prefix]) prefix++

            return when {
                a.length == b.length -> {
                    val next = prefix + 1
                    if (a.substring(next) == b.substring(next)) {
                        true
                    } else {
                        next < a.length && a[prefix] == b[next] && a[next] == b[prefix] &&
                            a.substring(prefix + 2) == b.substring(prefix + 2)
                    }
                }
                a.length > b.length -> a.substring(prefix + 1) == b.substring(prefix)
                else -> a.substring(prefix) == b.substring(prefix + 1)
            }
        }

        /**
         * Scale a base ratio proportionally by the given quantity and convert to human-readable fraction.
         */
        private fun scaleRatio(ratio: String, quantity: Double): String? {
            val ratioParts = Regex("").matchEntire(ratio)
            val num = ratioParts?.groupValues?.get(1)?.toDouble()
            val den = ratioParts?.groupValues?.get(2)?.toDouble()

            return when {
                num != null && den != null && den != 0.0 -> {
                    val scaledVal = (num / den) * quantity
                    formatAmount(scaledVal)
                }
                Regex("").matches(ratio) -> {
                    val scaledVal = 1.0 * quantity
                    formatAmount(scaledVal)
                }
                else -> null
            }
        }

        /** Format a number to a readable fraction (e.g., 2.5 → "2 1/2", 0.75 → "3/4"). */
        private fun formatAmount(value: Double): String {
            val whole = value.toInt()
            if (value == whole.toDouble()) return whole.toString()
            val frac = value - whole

            val fractionMap = listOf(
                0.125 to "1/8",
                0.25 to "1/4",
                0.333 to "1/3",
                0.375 to "3/8",
                0.5 to "1/2",
                0.625 to "5/8",
                0.667 to "2/3",
                0.75 to "3/4",
                0.875 to "7/8",
            )

            val fracStr = fractionMap.firstOrNull { (v, _) -> abs(frac - v) < 0.02 }?.second
                ?: return String.format("", value).trimEnd('0').trimEnd('.')

            return if (whole > 0) "$whole $fracStr" else fracStr
        }

        /** Parse confidence string to SubstitutionLevel. */
        private fun parseConfidence(raw: String): SubstitutionLevel = when (raw.lowercase()) {
            "drop-in" -> SubstitutionLevel.DROP_IN
            "minor" -> SubstitutionLevel.MINOR
            "compromise" -> SubstitutionLevel.COMPROMISE
            else -> SubstitutionLevel.SCIENCE
        }
    }
}
