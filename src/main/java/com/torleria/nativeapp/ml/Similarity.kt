package com.torleria.nativeapp.ml

import kotlin.math.min
import kotlin.math.sqrt

/**
 * Cosine + Jaccard + Levenshtein fuzzy matching + ingredient extraction + ngrams.
 * Pure functions, no platform deps.
 */
object Similarity {

    /** Cosine similarity between two sparse vectors keyed by term id. */
    fun cosine(vecA: Map<Int, Double>?, vecB: Map<Int, Double>?): Double {
        // Null or empty input scores 0.0 rather than failing, and so do vectors that share no
        // keys.
        if (vecA.isNullOrEmpty() || vecB.isNullOrEmpty()) return 0.0
        var dot = 0.0
        var normA = 0.0
        var normB = 0.0
        for ((k, v) in vecA) {
            normA += v * v
            val o = vecB[k]
            if (o != null) dot += v * o
        }
        for (v in vecB.values) normB += v * v
        // An all-zero vector would otherwise give 0/0 = NaN.
        if (normA == 0.0 || normB == 0.0) return 0.0
        return dot / (sqrt(normA) * sqrt(normB))
    }

    /** Jaccard over two collections of strings. */
    fun jaccard(setA: Collection<String>?, setB: Collection<String>?): Double {
        if ((setA.isNullOrEmpty()) && (setB.isNullOrEmpty())) return 0.0
        val a = setA?.toSet() ?: emptySet()
        val b = setB?.toSet() ?: emptySet()
        if (a.isEmpty() && b.isEmpty()) return 0.0
        // smaller-set loop for speed
        val small = if (a.size < b.size) a else b
        // Identity, not equality, so that when the sizes tie, big is still the other set and not
        // the same one.
        val big = if (small === a) b else a
        var intersection = 0
        for (s in small) if (big.contains(s)) intersection++
        val unionSize = a.size + b.size - intersection
        return if (unionSize == 0) 0.0 else intersection.toDouble() / unionSize.toDouble()
    }

    /** Classic iterative DP edit distance. */
    fun levenshtein(a: String, b: String): Int {
        if (a == b) return 0
        if (a.isEmpty()) return b.length
        if (b.isEmpty()) return a.length
        // Keeping the shorter string as s keeps each row at min length + 1 ints.
        val (s, t) = if (a.length <= b.length) a to b else b to a
        var prev = IntArray(s.length + 1) { it }
        var curr = IntArray(s.length + 1)
        for (j in 1..t.length) {
            curr[0] = j
            val tc = t[j - 1]
            for (i in 1..s.length) {
                val cost = if (s[i - 1] == tc) 0 else 1
                // Deletion, insertion or substitution, whichever is cheapest; "kitten" to
                // "sitting" costs 3.
                curr[i] = min(prev[i] + 1, min(curr[i - 1] + 1, prev[i - 1] + cost))
            }
            // After the swap, prev holds the row just filled, so the result is read from prev.
            val tmp = prev; prev = curr; curr = tmp
        }
        return prev[s.length]
    }

    /** A candidate string together with its fuzzy match score. */
    data class FuzzyHit(val candidate: String, val score: Double)

    /**
     * Fuzzy match candidates against a query. Returns matches at or above the threshold,
     * sorted by score desc.
     * score = 1 - (levDist / maxLen) + (0.15 if candidate contains query as substring)
     */
    fun fuzzyMatch(
        query: String?,
        candidates: List<String>,
        threshold: Double = 0.7
    ): List<FuzzyHit> {
        if (query.isNullOrEmpty() || candidates.isEmpty()) return emptyList()
        /**
         * Only the query is trimmed; candidates keep their whitespace, which counts toward the
         * distance.
         */
        val q = query.lowercase().trim()
        if (q.isEmpty()) return emptyList()
        val out = ArrayList<FuzzyHit>()
        for (cand in candidates) {
            if (cand.isEmpty()) continue
            val lc = cand.lowercase()
            val maxLen = maxOf(q.length, lc.length, 1)
            val dist = levenshtein(q, lc)
            var score = 1.0 - dist.toDouble() / maxLen.toDouble()
            // The bonus can push the score past 1.0: "egg" against "eggs" gives 1 - 1/4 + 0.15 =
            // 0.9.
            if (q.length >= 3 && lc.contains(q)) score += 0.15
            if (score >= threshold) out.add(FuzzyHit(cand, score))
        }
        if (out.size > 1) out.sortByDescending { it.score }
        return out
    }

    /**
     * Find known ingredients in a free-text string. Returns vocabulary keys of at least
     * three characters that occur in the text as whole words.
     */
    fun ingredientExtract(text: String?, vocabulary: Map<String, *>): List<String> {
        if (text.isNullOrEmpty() || vocabulary.isEmpty()) return emptyList()
        val low = text.lowercase()
        // Outer spaces let words at either end match as " key ". Only ASCII letters and digits
        // survive, and keys are not lowercased, so keys with capitals never match.
        val padded = " " + low.replace(NON_ALNUM_SPACE, " ") + " "
        val keys = vocabulary.keys
            .filter { it.length >= 3 }
            .sortedByDescending { it.length } // longest matches win first
        val out = ArrayList<String>()
        val used = HashSet<String>()
        var scratch = padded
        for (k in keys) {
            val needle = " $k "
            if (scratch.indexOf(needle) >= 0 && !used.contains(k)) {
                used.add(k)
                out.add(k)
                // blank out to prevent overlaps from being counted twice
                scratch = scratch.replace(needle, " ")
            }
        }
        return out
    }

    /** Token n-grams, each joined with a single space. */
    fun ngrams(text: String?, n: Int = 2): List<String> {
        val tokens = TextUtil.tokenize(text)
        // With too few tokens, the tokens themselves are returned unjoined.
        if (tokens.size < n) return tokens
        val out = ArrayList<String>(tokens.size - n + 1)
        // Example: tokens a, b, c with n = 2 give "a b" and "b c".
        for (i in 0..(tokens.size - n)) {
            out.add(tokens.subList(i, i + n).joinToString(" "))
        }
        return out
    }

    private val NON_ALNUM_SPACE = Regex("[^a-z0-9 ]")
}
