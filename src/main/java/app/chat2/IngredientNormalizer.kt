/*
 * Turns free-form ingredient text into lowercase, ASCII-folded tokens and singular words, and
 * measures bounded edit distance for fuzzy matching. normalize cleans the raw string. tokenize
 * builds on it by splitting hyphenated pieces and trimming edge punctuation. singularWords then
 * maps each token through singularize, whose results are memoized in a shared concurrent cache.
 * The word sets are plain lookup tables built by splitting one space-separated string.
 */
package app.chat2

import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/** Normalizes, tokenizes and singularizes free-form ingredient text. */
object IngredientNormalizer {
    /**
     * Checked before the suffix rules, so "leaves" becomes "leaf" rather than "leave".
     */
    val IRREGULAR_PLURALS = hashMapOf(
        "leaves" to "leaf",
        "loaves" to "loaf",
        "halves" to "half",
        "knives" to "knife",
        "chilies" to "chili",
        "chillies" to "chili",
        "chiles" to "chili",
        "children" to "child",
        "men" to "man",
        "geese" to "goose",
        "mice" to "mouse",
        "feet" to "foot",
    )

    /**
     * Anchored at the end, so words ending this way, like "glass", "hummus" or "basis", are left
     * unchanged.
     */
    val NON_PLURAL_SUFFIX =
        Regex("(ss|us|is|ous|hummus|couscous|asparagus|molasses|swiss|citrus)$")
    val APOSTROPHE = Regex("[’']")
    val ACCENT = Regex("[éè]")
    /**
     * Runs after letter folding, so only characters outside a-z, digits and this small punctuation
     * set become spaces.
     */
    val NON_WORD_CHARS = Regex("[^a-z0-9%°'\\-.\\s]")
    val WHITESPACE = Regex("\\s+")
    /**
     * "2-inch" becomes "2 inch".
     */
    val DIGIT_HYPHEN_WORD = Regex("(\\d)-(\\w)")
    /**
     * The lookahead keeps the second letter in place, so "stir-fry" becomes "stir fry".
     */
    val HYPHEN_BETWEEN_LETTERS = Regex("([a-z])-(?=[a-z])")
    val EDGE_PUNCTUATION = Regex("^[-.']+|[-.']+$")
    /**
     * "peaches" becomes "peach" and "boxes" becomes "box".
     */
    val ES_PLURAL_SUFFIX = Regex("(ches|shes|xes|sses|zes)$")

    /**
     * İ is replaced before lowercasing so no combining dot is left behind. Curly apostrophes
     * become straight so the later filter keeps them. Example: "Jalapeño Chiles!" becomes
     * "jalapeno chiles".
     */
    fun normalize(s: String?): String =
        (s ?: "").replace('\u0130', 'i').lowercase()
            .replace(APOSTROPHE, "'")
            .replace(ACCENT, "e")
            .replace("ñ", "n")
            // fold Turkish and circumflexed letters to plain ASCII
            .map { c -> "çğıöşüâîû".indexOf(c).let { i -> if (i >= 0) "cgiosuaiu"[i] else c } }.joinToString("")
            .replace(NON_WORD_CHARS, " ")
            .replace(WHITESPACE, " ").trim()

    /**
     * Keyed by the lowercased word. Once 50,000 entries are stored, new words are still computed
     * but no longer cached.
     */
    val singularCache = ConcurrentHashMap<String, String>()

    fun singularize(word: String): String {
        val w = word.lowercase()
        singularCache[w]?.let { return it }
        val r =
            IRREGULAR_PLURALS[w] ?: when {
                // Words under four letters are kept, so "gas" stays as is while "peas" becomes
                // "pea".
                w.length < 4 || w.contains(NON_PLURAL_SUFFIX) -> w
                // "berries" becomes "berry". The length check sends "ties" to the plain-s rule,
                // giving "tie".
                w.endsWith("ies") && w.length > 4 -> w.dropLast(3) + "y"
                // "tomatoes" becomes "tomato".
                w.endsWith("oes") -> w.dropLast(2)
                w.contains(ES_PLURAL_SUFFIX) -> w.dropLast(2)
                w.endsWith("s") -> w.dropLast(1)
                else -> w
            }
        if (singularCache.size < 50_000) singularCache[w] = r
        return r
    }

    fun singularWords(s: String?): ArrayList<String> = tokenize(s).mapTo(ArrayList()) { singularize(it) }

    val qualifierWords = "fresh dried dry ground chopped large small medium ripe cooked boiled canned frozen extra virgin whole lean boneless skinless thinly sliced minced diced grated finely roughly plain unsalted salted optional or of and a the for to taste cold warm hot softened melted packed drained rinsed shredded crushed toasted raw good quality organic low fat reduced sodium baby young hard soft firm thick thin day old leftover about each more as needed plus divided pinch handful sprig sprigs bunch cloves clove stalk stalks piece pieces".split(' ').toSet()

    val genericWords = "sauce powder seed leaf juice paste flake extract green red white black yellow brown sweet sour hot cold light dark heavy whole all purpose bell chili dry wine sprout wrapper fillet noodle bread flour milk ground stock broth water oil vinegar pepper cheese bean".split(' ').toSet()
    val pantryStaples = setOf("salt", "water", "pepper", "black pepper", "oil", "vegetable oil", "olive oil", "cooking oil", "neutral oil", "sugar", "ice")

    fun tokenize(s: String?): List<String> {
        // The local `s` shadows the parameter. The hyphen splits run on already-normalized text.
        var s = normalize(s); s = s.replace(DIGIT_HYPHEN_WORD, "$1 $2")
        s = s.replace(HYPHEN_BETWEEN_LETTERS, "$1 ")
        // Returns an empty list instead of a single empty token.
        if (s.isEmpty()) return emptyList()
        return s.split(' ').map { it.replace(EDGE_PUNCTUATION, "") }.filter { it.isNotEmpty() }
    }

    /** Damerau-Levenshtein distance, or `limit + 1` as soon as it must exceed [limit]. */
    fun editDistance(a: String, limit: Int, b: String): Int {
        // Lengths differing by more than limit need at least that many insertions, so the full
        // table is skipped.
        if (a == b) return 0
        val n = a.length; val m = b.length
        if (abs(n - m) > limit) return limit + 1
        var prev = IntArray(m + 1) { it }
        // Stays empty until the second row. The i > 1 guard below keeps it from being read before
        // then.
        var prevPrev = intArrayOf()
        for (i in 1..n) {
            val cur = IntArray(m + 1); cur[0] = i; var rowMin = i
            for (j in 1..m) {
                val cost = if (a[i - 1] == b[j - 1]) 0 else 1
                var v = minOf(prev[j] + 1, cur[j - 1] + 1, prev[j - 1] + cost)
                // An adjacent swap costs one edit, so "form" and "from" are at distance 1.
                if (i > 1 && j > 1 && a[i - 1] == b[j - 2] && a[i - 2] == b[j - 1]) v = minOf(v, prevPrev[j - 2] + 1)
                cur[j] = v; if (v < rowMin) rowMin = v
            }
            // Later rows can never drop below this row's minimum, so once every cell exceeds limit
            // the answer cannot come back within it.
            if (rowMin > limit) return limit + 1
            prevPrev = prev; prev = cur
        }
        return prev[m]
    }

    /**
     * Duplicates in the string, such as "me" and "something", collapse in the set.
     */
    val commonWords = "a an the and or of to for with in on at by from my me i we you it is are was be can could would should do does did have has had this that these those some any get make cook recipe recipes dish dishes meal meals something anything what how which want need like please give show tell find me us just ideas idea suggest something food eat eating today tonight".split(' ').toSet()
}
