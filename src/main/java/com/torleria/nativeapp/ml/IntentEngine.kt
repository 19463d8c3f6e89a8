/*
 * Sorts cooking-chat text into a mode, pulls ingredients and servings from it, and answers
 * questions from a knowledge base and a cooking reference. init supplies both sources; until then
 * matchKbIntent finds nothing and returns null. matchKbIntent scores kb intent patterns with
 * scoreIntent and falls back to reference sections, which read the query that matchKbIntent stored
 * in lastQuery, so they depend on it running first. buildShoppingListFromRecipe scales ingredient
 * amounts to a target serving count and groups them by category into Markdown text.
 */
package com.torleria.nativeapp.ml

import com.torleria.nativeapp.data.ChefKb
import com.torleria.nativeapp.data.CookingReference
import com.torleria.nativeapp.data.KbIntent
import com.torleria.nativeapp.data.Recipe
import com.torleria.nativeapp.data.RefEntry
import java.util.Locale
import kotlin.math.max

class IntentEngine {

    enum class Mode { RECIPE, SHOPPING, PLANNING, GUIDANCE }

    /**
     * source is "kb" for knowledge-base intents or "reference_" plus the section name for
     * reference entries.
     */
    data class KbHit(val text: String, val intentId: String?, val score: Double, val source: String)

    /**
     * Both sources stay null until init is called.
     */
    private var kb: ChefKb? = null
    private var ref: CookingReference? = null

    private val pantrySignals = listOf(
        "what can i make", "what can i cook", "what should i make", "what should i cook",
        "recipe with", "cook with", "make with", "make dinner with", "pantry recipe",
        "what to cook with", "dinner with", "meal with"
    )
    private val shoppingSignals = listOf(
        "shopping list", "grocery list", "buy for", "what should i buy", "what to buy",
        "groceries for", "grocery for", "shop for", "pick up for", "get for"
    )
    private val planningSignals = listOf(
        "meal plan", "meal planning", "plan meals", "weekly plan", "week of meals",
        "plan dinners", "plan lunches", "plan breakfast"
    )
    private val guidanceSignals = listOf(
        "how do i", "how to", "why is", "why are", "why did", "fix", "too salty", "too bland",
        "not browning", "soggy", "technique", "substitute", "instead of", "safe temp", "temperature",
        "doneness", "store", "storage", "keep fresh", "ratio", "ratios", "smoke point", "conversion",
        "convert", "tablespoons in", "ounces to grams", "fahrenheit to celsius", "blanch", "deglaze", "rest meat"
    )

    /**
     * Used both as the dictionary passed to Similarity and as the exact-token fallback in
     * extractIngredients.
     */
    val commonIngredients: Set<String> = setOf(
        "chicken", "beef", "pork", "fish", "salmon", "shrimp", "tofu", "tuna", "eggs", "egg", "rice",
        "pasta", "potato", "potatoes", "tomato", "tomatoes", "onion", "onions", "garlic", "spinach",
        "broccoli", "carrot", "carrots", "cabbage", "pepper", "peppers", "mushroom", "mushrooms",
        "beans", "lentils", "chickpeas", "cheese", "yogurt", "lemon", "lime", "avocado", "cilantro",
        "basil", "butter", "cream", "milk", "flour", "bread", "tortilla", "tortillas", "sausage",
        "bacon", "zucchini", "celery", "corn", "cucumber", "lettuce", "kale", "quinoa", "oats",
        "noodles", "coconut", "ginger", "chili"
    )

    /**
     * Shared state: written at the start of matchKbIntent and read by matchReferenceSection, which
     * has no query parameter of its own.
     */
    private var lastQuery = ""

    fun init(kb: ChefKb?, ref: CookingReference?) {
        this.kb = kb
        this.ref = ref
    }

    /**
     * Checks run in a fixed priority, so "shopping list for my meal plan" is SHOPPING, not
     * PLANNING. Signals are substrings found anywhere in the normalized text, not whole words.
     * Text with no signal defaults to RECIPE.
     */
    fun detectMode(text: String): Mode {
        val low = TextUtil.norm(text)
        if (shoppingSignals.any { low.contains(it) }) return Mode.SHOPPING
        if (planningSignals.any { low.contains(it) }) return Mode.PLANNING
        if (guidanceSignals.any { low.contains(it) }) return Mode.GUIDANCE
        return Mode.RECIPE
    }

    /**
     * Similarity's result is returned whenever it is non-empty. Otherwise only exact tokens in
     * commonIngredients count, with duplicates removed and the result capped at 8 items.
     */
    fun extractIngredients(text: String): List<String> {
        val dictMap = commonIngredients.associateWithTo(mutableMapOf()) { 1 }
        val hits = Similarity.ingredientExtract(text, dictMap)
        if (hits.isNotEmpty()) return hits
        val tokens = TextUtil.tokenize(text)
        val out = mutableSetOf<String>()
        for (t in tokens) if (t in commonIngredients) out.add(t)
        return out.toList().take(8)
    }

    fun extractServings(text: String?): Int? {
        if (text == null) return null
        val low = TextUtil.norm(text)
        // The first pattern takes a number after a keyword ("dinner for 4" gives 4). The second
        // takes a number before one ("6 people" gives 6). Values are clamped, so "for 20" gives 12
        // and "for 0" gives 1.
        val m = Regex("""(?:for|serves?|servings?|people|persons?)\s+(\d{1,2})""").find(low)
            ?: Regex("""(\d{1,2})\s+(?:people|persons?|servings?|portions?)""").find(low)
        return m?.groupValues?.get(1)?.toIntOrNull()?.coerceIn(1, 12)
    }

    // Scores tiers: multi-word phrase > long word > short token > fuzzy > token overlap.
    fun scoreIntent(input: String, patterns: List<String>): Double {
        // Only the best score across all patterns is kept, and it is 0.0 when nothing matches.
        // Every matching tier scores at least 7, so any hit clears the 4.4 and 4.5 thresholds used
        // by callers.
        val l = TextUtil.norm(input)
        val tokens = TextUtil.tokenize(input).toHashSet()
        var best = 0.0
        for (p in patterns) {
            val lp = TextUtil.norm(p)
            if (lp.isEmpty()) continue

            // A phrase with a space must appear whole; "smoke point" (11 chars) scores 10 + 11/15
            // ≈ 10.73.
            if (' ' in lp) {
                if (l.contains(lp)) {
                    best = max(best, 10 + lp.length / 15.0)
                    continue
                }
            } else if (lp.length >= 4) {
                // A single word of four or more characters may match inside a longer word;
                // "blanch" scores 8 + 6/20 = 8.3.
                if (hasWordBoundaryPhrase(l, lp) || l.contains(lp)) {
                    best = max(best, 8 + lp.length / 20.0)
                    continue
                }
            } else {
                // Words under four characters need an exact token match, which keeps them from
                // matching inside unrelated words.
                if (tokens.contains(lp)) {
                    best = max(best, 7.0)
                    continue
                }
            }
            
            // Fuzzy matching runs only when the direct tier failed, and a score of at least 0.88
            // maps to a value between 8.76 and 9.
            val fuzzy = Similarity.fuzzyMatch(l, listOf(lp), 0.72)
            if (fuzzy.isNotEmpty() && fuzzy[0].score >= 0.88) {
                best = max(best, 7 + fuzzy[0].score * 2)
                continue
            }
            
            // Token overlap: 3 of 4 pattern tokens present gives ratio 0.75 and score 4 + 3 = 7.
            // Below 0.75, the pattern adds nothing.
            val pTokens = TextUtil.tokenize(p)
            if (pTokens.isNotEmpty()) {
                val hit = pTokens.count { it in tokens }
                val ratio = hit.toDouble() / pTokens.size
                if (ratio >= 0.75) best = max(best, 4.0 + ratio * 4.0)
            }
        }
        return best
    }

    /**
     * The phrase is escaped so that its regex characters match literally. It must sit between
     * whitespace or the ends of the text.
     */
    private fun hasWordBoundaryPhrase(text: String, phrase: String): Boolean {
        if (phrase.isEmpty()) return false
        val esc = Regex.escape(phrase)
        return Regex("(^|\\s)$esc(\\s|$)").containsMatchIn(text)
    }

    /**
     * Each {name} is replaced by the kb placeholder of that name. Unknown names are left as
     * written, and with no kb the template is returned unchanged.
     */
    private fun fillPlaceholders(template: String): String {
        var out = template
        val placeholders = kb?.placeholders ?: return out
        out = Regex("""\{(\w+)\}""").replace(out) { m ->
            placeholders[m.groupValues[1]] ?: "{${m.groupValues[1]}}"
        }
        return out
    }

    /**
     * An unknown section name or a missing reference list returns null.
     */
    private fun matchReferenceSection(section: String): KbHit? {
        val items = when (section) {
            "techniques" -> ref?.techniques
            "ratios" -> ref?.ratios
            "shopping" -> ref?.shopping
            "units" -> ref?.units
            else -> null
        } ?: return null
        var best: RefEntry? = null
        var bestScore = 0.0
        for (item in items) {
            val pats = item.patterns ?: continue
            val s = scoreIntent(lastQuery, pats)
            // A strict comparison means that on equal scores the earlier entry wins.
            if (s > bestScore) { bestScore = s; best = item }
        }
        if (best == null || bestScore < 4.4) return null
        // An entry with no response still yields a hit, with empty text.
        return KbHit(best.response ?: "", best.id, bestScore, "reference_$section")
    }

    /**
     * Intents with no patterns or no responseId are skipped. If the best intent's responseId has
     * no response, the search falls through to the reference sections.
     */
    fun matchKbIntent(text: String): KbHit? {
        lastQuery = text
        
        val intents = kb?.intents
        val responses = kb?.responses
        
        if (!intents.isNullOrEmpty() && responses != null) {
            var best: KbIntent? = null
            var bestScore = 0.0
            for (intent in intents) {
                val pats = intent.patterns ?: continue
                if (intent.responseId == null) continue
                val s = scoreIntent(text, pats)
                if (s > bestScore) { bestScore = s; best = intent }
            }
            if (best != null && bestScore >= 4.5) {
                val resp = responses[best.responseId]
                if (resp != null) return KbHit(fillPlaceholders(resp), best.id, bestScore, "kb")
            }
        }

        // Reference sections are tried in the order ratios, units, techniques. The shopping
        // section is not consulted here.
        var hit = matchReferenceSection("ratios")
        if (hit != null) return hit
        hit = matchReferenceSection("units")
        if (hit != null) return hit
        hit = matchReferenceSection("techniques")
        return hit
    }

    fun buildShoppingListFromRecipe(recipe: Recipe, servings: Int?): String {
        val target = servings
        // Example: a recipe serving 4 with target 6 gives factor 1.5, so "2" becomes "3". With no
        // target, or recipe servings of 0 or less, amounts stay unscaled.
        val factor = if (target != null && recipe.servings > 0) target.toDouble() / recipe.servings.toDouble() else 1.0

        // A linked map keeps categories in the order they were first seen among the ingredients.
        val groups = linkedMapOf<String, MutableList<String>>()
        
        val ingredients = recipe.ingredients ?: emptyList()
        for (ing in ingredients) {
            val name = ing.name ?: continue
            val category = categorize(name)
            if (groups[category] == null) groups[category] = mutableListOf()
            val amt = scaleAmount(ing.amount, factor)
            val unit = ing.unit ?: ""
            val part = when {
                amt.isNotBlank() && unit.isNotBlank() -> "$amt $unit $name"
                amt.isNotBlank() -> "$amt $name"
                else -> name
            }
            groups[category]!!.add(part)
        }

        val sb = StringBuilder()
        sb.append("**Shopping list — ${recipe.title}**")
        if (target != null) sb.append(" (for $target)")
        sb.append("\n\n")
        for ((cat, items) in groups) {
            val capCat = cat.replaceFirstChar { it.uppercase() }
            sb.append("**$capCat**\n")
            for (it in items) sb.append("- $it\n")
            sb.append("\n")
        }
        sb.append("_Scaled from the recipe. Tap a recipe card to view full steps._")
        return sb.toString()
    }

    /**
     * Commas become dots so that "1,5" parses. Any parse failure returns the original amount
     * unscaled.
     */
    private fun scaleAmount(amount: String?, factor: Double): String {
        if (amount.isNullOrBlank()) return ""
        val cleaned = amount.replace(",", ".").trim()
        return try {
            val n = parseFrac(cleaned) * factor
            formatNum(n)
        } catch (e: Exception) {
            amount
        }
    }

    /**
     * Space-separated parts are summed, so "1 1/2" gives 1.5. Parts that are not numbers add 0.
     * Text with no digits throws, and scaleAmount catches the exception.
     */
    private fun parseFrac(s: String): Double {
        if (s.none { it.isDigit() }) throw NumberFormatException(s)
        val parts = s.trim().split(" ")
        var total = 0.0
        for (p in parts) {
            if (p.contains("/")) {
                val (a, b) = p.split("/")
                total += a.toDouble() / b.toDouble()
            } else {
                total += p.toDoubleOrNull() ?: 0.0
            }
        }
        return total
    }

    /**
     * Whole values print without decimals. Other values keep at most two decimals with trailing
     * zeros trimmed: 1.5 gives "1.5" and 1/3 gives "0.33". Locale.ROOT keeps the decimal point a
     * dot.
     */
    private fun formatNum(n: Double): String {
        val r = n.toInt()
        return if (n == r.toDouble()) r.toString() else String.format(Locale.ROOT, "%.2f", n).trimEnd('0').trimEnd('.')
    }

    /**
     * Checks are substring tests run in a fixed priority, so "chicken stock" is protein and
     * "peppercorns" is produce. Anything unmatched falls to pantry.
     */
    private fun categorize(name: String): String {
        val n = name.lowercase()
        val protein = listOf("chicken","beef","pork","lamb","turkey","duck","steak","sausage","bacon","ham","salmon","fish","shrimp","tuna","cod","seafood")
        val produce = listOf("garlic","onion","tomato","lemon","lime","basil","parsley","cilantro","rosemary","thyme","mint","dill","spinach","kale","broccoli","carrot","celery","pepper","mushroom","zucchini","avocado","cucumber","potato","corn","peas","apple","banana","orange","ginger","chili","shallot","leek")
        val dairy = listOf("butter","milk","cream","cheese","yogurt","mozzarella","parmesan","cheddar","ricotta","feta","egg")
        if (protein.any { it in n }) return "protein"
        if (produce.any { it in n }) return "produce"
        if (dairy.any { it in n }) return "dairy"
        return "pantry"
    }

    /**
     * A query counts as a pantry query if it has a signal phrase or if at least two ingredients
     * are extracted from it.
     */
    fun isPantryQuery(text: String): Boolean {
        val low = TextUtil.norm(text)
        return pantrySignals.any { low.contains(it) }
            || extractIngredients(text).size >= 2
    }
}
