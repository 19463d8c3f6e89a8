/*
 * Classifies cooking questions and looks up short answers in a cooking reference. A fixed phrase
 * list and a small ingredient vocabulary decide whether text is a recipe request. findReference
 * scores every entry of one reference section against lastQuery with scoreIngredientMatch and
 * wraps the best entry in a KbHit. Because lastQuery is read rather than passed in, it must be set
 * before findReference is called. The companion helpers pull servings and quantities out of free
 * text.
 */
package app.kb

import com.torleria.nativeapp.data.ChefKb
import com.torleria.nativeapp.data.CookingReference
import com.torleria.nativeapp.data.RefEntry
import java.util.regex.Pattern
import app.chat2.IngredientNormalizer
import com.torleria.nativeapp.ml.Similarity

class KbSearcher {

    var kb: ChefKb? = null
    /**
     * While this is null, findReference returns null for every section.
     */
    var reference: CookingReference? = null
    val recipeTriggers = listOf(
        "what can i make", "what can i cook", "what should i make", "what should i cook",
        "recipe with", "cook with", "make with", "make dinner with", "pantry recipe",
        "what to cook with", "dinner with", "meal with",
    )
    val shoppingTriggers = listOf(
        "shopping list", "grocery list", "buy for", "what should i buy", "what to buy",
        "groceries for", "grocery for", "shop for", "pick up for", "get for",
    )
    val mealPlanTriggers = listOf(
        "meal plan", "meal planning", "plan meals", "weekly plan", "week of meals",
        "plan dinners", "plan lunches", "plan breakfast",
    )
    val techniqueTriggers = listOf(
        "how do i", "how to", "why is", "why are", "why did", "fix", "too salty",
        "too bland", "not browning", "soggy", "technique", "substitute", "instead of",
        "safe temp", "temperature", "doneness", "store", "storage", "keep fresh", "ratio",
        "ratios", "smoke point", "conversion", "convert", "tablespoons in", "ounces to grams",
        "fahrenheit to celsius", "blanch", "deglaze", "rest meat",
    )
    /**
     * Singular and plural forms are listed separately because the fallback in findIngredients
     * needs exact token equality.
     */
    val ingredientNames = setOf(
        "chicken", "beef", "pork", "fish", "salmon", "shrimp", "tofu", "tuna",
        "eggs", "egg", "rice", "pasta", "potato", "potatoes", "tomato", "tomatoes",
        "onion", "onions", "garlic", "spinach", "broccoli", "carrot", "carrots",
        "cabbage", "pepper", "peppers", "mushroom", "mushrooms", "beans", "lentils",
        "chickpeas", "cheese", "yogurt", "lemon", "lime", "avocado", "cilantro",
        "basil", "butter", "cream", "milk", "flour", "bread", "tortilla", "tortillas",
        "sausage", "bacon", "zucchini", "celery", "corn", "cucumber", "lettuce", "kale",
        "quinoa", "oats", "noodles", "coconut", "ginger", "chili"
    )

    /** The query text that reference entries are scored against. */
    var lastQuery: String = ""

    fun findIngredients(text: String): List<String> {
        // Gives each name weight 1 in an insertion-ordered map, the dictionary form that
        // Similarity.ingredientExtract is given.
        val dict = ingredientNames.associateWithTo(LinkedHashMap()) { 1 }
        val matches = Similarity.ingredientExtract(text, dict)
        if (matches.isNotEmpty()) return matches

        // Used only when the extractor finds nothing. It keeps exact token matches, drops repeats
        // in first-seen order, and returns at most eight.
        return IngredientNormalizer.tokenize(text)
            .filter { it in ingredientNames }
            .toSet()
            .take(8)
    }

    fun isRecipeQuery(text: String): Boolean {
        val lower = IngredientNormalizer.normalize(text)
        // A trigger phrase in the normalized text, or at least two recognized ingredients such as
        // chicken and rice, makes the text a recipe query.
        return recipeTriggers.any(lower::contains) || findIngredients(text).size >= 2
    }

    /**
     * section only picks the category, and entries are scored against lastQuery, so lastQuery must
     * be set first. An unknown category or a missing reference gives null.
     */
    fun findReference(section: String): KbHit? {
        val entries = when (section) {
            "ratios" -> reference?.ratios
            "techniques" -> reference?.techniques
            "shopping" -> reference?.shopping
            "units" -> reference?.units
            else -> null
        } ?: return null

        // An entry is picked only if it scores above 0. Only a strictly higher score replaces the
        // current best, so the earliest entry wins a tie.
        var best: RefEntry? = null
        var bestScore = 0.0

        for (entry in entries) {
            val patterns = entry.patterns ?: continue
            val score = scoreIngredientMatch(lastQuery, patterns)
            if (score > bestScore) {
                best = entry
                bestScore = score
            }
        }

        // Every nonzero score from scoreIngredientMatch is at least 7.0, so any entry that matched
        // at all passes this threshold. A null response becomes empty text.
        if (best != null && bestScore >= 4.4) {
            return KbHit(best.response ?: "", best.id, bestScore, "reference_$section")
        }
        return null
    }

    companion object {
        fun parseServings(text: String?): Int? {
            if (text == null) return null
            val lower = IngredientNormalizer.normalize(text)
            val patterns = listOf(
                Regex("(?:for|serves?|servings?|people|persons?)\\s+(\\d{1,2})"),
                Regex("(\\d{1,2})\\s+(?:people|persons?|servings?|portions?)")
            )
            // The first pattern that matches decides. "dinner for 4" gives 4, "serves 20" is
            // clamped to 12, and "0 people" is raised to 1.
            for (p in patterns) {
                val m = p.find(lower)
                if (m != null) {
                    val num = m.groupValues[1].toIntOrNull() ?: return null
                    return num.coerceIn(1, 12)
                }
            }
            return null
        }

        /**
         * Adds up the space-separated parts, so "1 1/2" gives 1.5. Parts that can't be parsed add
         * nothing, so an empty or unreadable string gives 0.0.
         */
        fun parseQuantity(str: String): Double {
            val parts = str.trim().split(" ")
            var qty = 0.0
            for (p in parts) {
                if (p.contains("/")) {
                    val (num, den) = p.split("/")
                    val n = num.toDoubleOrNull()
                    val d = den.toDoubleOrNull()
                    if (n != null && d != null) qty += n / d
                } else {
                    qty += p.toDoubleOrNull() ?: 0.0
                }
            }
            return qty
        }

        /**
         * Returns the best score over all keywords, or 0.0 if none match. A multiword phrase found
         * in the query scores 10 + length/15, e.g. "smoke point" gives about 10.73. A word of four
         * or more letters scores 8 + length/20, and a shorter word scores 7 only as a whole query
         * token.
         */
        fun scoreIngredientMatch(input: String, keywords: List<String>): Double {
            val lowerQuery = IngredientNormalizer.normalize(input)
            val queryTokens = IngredientNormalizer.tokenize(input)
            val querySet = queryTokens.toHashSet()

            var best = 0.0
            for (raw in keywords) {
                val keyword = IngredientNormalizer.normalize(raw)
                if (keyword.isEmpty()) continue

                if (keyword.contains(' ')) {
                    if (lowerQuery.contains(keyword)) {
                        best = maxOf(best, 10.0 + (keyword.length / 15.0))
                        continue
                    }
                } else if (keyword.length >= 4) {
                    val boundary = Pattern.compile("(^|\\s)${Pattern.quote(keyword)}(\\s|$)")
                    // The plain contains check also accepts the keyword inside a longer word, e.g.
                    // "salt" in "unsalted".
                    if (boundary.matcher(lowerQuery).find() || lowerQuery.contains(keyword)) {
                        best = maxOf(best, 8.0 + (keyword.length / 20.0))
                        continue
                    }
                } else {
                    if (querySet.contains(keyword)) {
                        best = maxOf(best, 7.0)
                        continue
                    }
                }

                // Fuzzy match
                val fuzz = Similarity.fuzzyMatch(lowerQuery, listOf(keyword), 0.72)
                // Reached only when the exact checks above failed. A fuzzy score of 0.9 gives 7 +
                // 2 × 0.9 = 8.8.
                if (fuzz.isNotEmpty() && fuzz[0].score >= 0.88) {
                    best = maxOf(best, 7.0 + (fuzz[0].score * 2))
                    continue
                }

                // Token coverage
                val tokens = IngredientNormalizer.tokenize(raw)
                if (tokens.isNotEmpty()) {
                    var matched = 0
                    for (t in tokens) if (querySet.contains(t)) matched++
                    val cov = matched.toDouble() / tokens.size
                    if (cov >= 0.75) {
                        best = maxOf(best, 4.0 + (cov * 4.0))
                    }
                }
            }
            return best
        }
    }
}
