/*
 * Turns a chat request plus the recipe currently in the chat, if any, into a LanePlan: either
 * finished Local text or an Escalate carrying a JSON context string. Portion requests go through
 * PortionParser and are then rendered line by line with IngredientScaler at the resulting factor.
 * Swap requests pick one target ingredient by dairy filtering, name matching, token overlap or
 * fuzzy matching, look it up in the read-only subDb map given at construction, and render a
 * substitutes table. Fix requests map phrase hits to a label and a canned rescue text. The class
 * keeps no mutable state between calls.
 */
package com.torleria.nativeapp.ml.modes

import com.torleria.nativeapp.data.SubDbEntry
import com.torleria.nativeapp.data.Substitute
import com.torleria.nativeapp.ml.Similarity
import com.torleria.nativeapp.ml.TextUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * Deterministic mode handlers that answer locally where possible:
 *   - Scale: factor/serving math in code
 *   - Swap: micro-format answer from the offline substitution DB; escalate when the request
 *     already names the replacement or when there is no local substitute row
 *   - Fix: keyword-classified rescue rules; escalate only when the mistake does not match a rule
 */
class ChatModeLane(private val subDb: Map<String, SubDbEntry>) {

    /**
     * Result of every plan* method. In this class, clarifying prompts are built with keepMode =
     * true and showLocalTag = false, and missing-recipe notices are built with showLocalTag =
     * false. Escalate's string comes from swapContext or from planFix.
     */
    sealed class LanePlan {
        /** Serve entirely locally. */
        data class Local(
            val text: String,
            val keepMode: Boolean = false,
            val showLocalTag: Boolean = true,
        ) : LanePlan()

        /** Hand off with one JSON context block. */
        data class Escalate(val contextJson: String) : LanePlan()
    }

    // ───────────────────── Scale / portion ─────────────────────
    fun planPortion(request: String, recipe: ContextRecipe?): LanePlan {
        // A null result means neither a serving target nor a factor was recognised, so the user is
        // asked again instead of guessing.
        val parsed = PortionParser.parse(request)
        if (parsed == null) {
            return LanePlan.Local(
                askText(
                    "How many servings?",
                    "Tell me a target like “for 6 people”, “scale to 8 servings”, or a factor " +
                        "like “double it” / “half the recipe”.",
                ),
                keepMode = true,
                showLocalTag = false,
            )
        }
        // The request is parsed before the recipe is checked, so an unparseable request gets the
        // servings prompt even when the chat has no recipe.
        if (recipe == null) return LanePlan.Local(noRecipeText("Portion"), showLocalTag = false)

        return when (parsed) {
            is PortionParser.Result.Servings -> {
                val base = ContextRecipe.servingsBase(recipe)
                // Factor is target over base, e.g. 6 servings from a base of 4 gives 1.5, and 2
                // from 4 gives 0.5.
                val f = parsed.target.toDouble() / base
                scaledReply(recipe, parsed.target, f)
            }
            is PortionParser.Result.Factor -> scaledReply(recipe, null, parsed.factor)
        }
    }

    private fun scaledReply(recipe: ContextRecipe, targetServings: Int?, factor: Double): LanePlan {
        // When no ingredient is measurable, scaling would change no line, so the user is asked to
        // fetch the recipe again.
        val scalable = recipe.ingredients.count { it.measurable }
        if (scalable == 0) {
            return LanePlan.Local(
                askText(
                    "Could not parse ingredient amounts",
                    "I could not parse the recipe’s ingredient amounts in this chat. Ask the " +
                        "chef for the recipe again, then resize it.",
                ),
                keepMode = true,
                showLocalTag = false,
            )
        }
        val title = recipe.title ?: "Recipe"
        // Non-positive or missing servings count as unknown. The servings header then falls back
        // to DEFAULT_SERVINGS, and the factor header drops the "from" clause.
        val base = recipe.servings?.takeIf { it > 0 }
        val header = if (targetServings != null) {
            "**$title — scaled for $targetServings servings** (from ${base ?: ContextRecipe.DEFAULT_SERVINGS} servings)"
        } else {
            "**$title — scaled ${fmtFactor(factor)}**" +
                (if (base != null) " (from $base servings)" else "")
        }
        // Every ingredient gets a line; unscalable ones keep their name and note.
        val lines = recipe.ingredients.map { "- ${scaledLine(it, factor)}" }
        return LanePlan.Local((listOf(header) + lines).joinToString("\n"))
    }

    private fun scaledLine(ing: IngredientScaler.Item, factor: Double): String {
        val amt = IngredientScaler.scaledAmount(ing.amountText, factor)
        // The amount is dropped entirely when it cannot be scaled or the item is not measurable,
        // so a stale quantity is never shown.
        return if (amt == null || !ing.measurable) {
            ing.name + (ing.note?.let { " ($it)" } ?: "")
        } else {
            // The raw value times the factor decides the unit's number, e.g. 1 cup × 2 = 2 gives
            // the plural form. If the raw amount does not parse, only the bare name is returned,
            // without the note.
            val originalValue = IngredientScaler.parseAmount(ing.amountText) ?: return ing.name
            val unit = IngredientScaler.pluralizeUnit(ing.unit, originalValue * factor)
            "${listOf(amt, unit).mapNotNull { it }.joinToString(" ")} ${ing.name}" +
                (ing.note?.let { " ($it)" } ?: "")
        }
    }

    private fun fmtFactor(f: Double): String {
        // Truncates to two decimals rather than rounding: 1.499 gives 149/100 = 1.49. Whole
        // results print without decimals (2.0 → "x2"), and "1.50" is trimmed to "x1.5".
        val r = (f * 100).toLong() / 100.0
        val body = if (r == r.toLong().toDouble()) r.toLong().toString() else "%.2f".format(r).trimEnd('0').trimEnd('.')
        return "x$body"
    }

    // ───────────────────── Substitute ─────────────────────
    fun planSwap(request: String, recipe: ContextRecipe?): LanePlan {
        // An empty ingredient list is treated like having no recipe at all.
        if (recipe == null || recipe.ingredients.isEmpty()) {
            return LanePlan.Local(noRecipeText("Swap"), showLocalTag = false)
        }
        // Request already names the replacement: escalate.
        if (Regex("""\b(?:replace|swap)\b.+\bwith\b.+|\buse\s+(?!instead\b)\S.*\binstead of\b.+|\bsubstitute\s+(?!for\b)\S.*\bfor\b.+""", RegexOption.IGNORE_CASE).containsMatchIn(request)) {
            // The target is left blank because the request itself says what to swap.
            return LanePlan.Escalate(swapContext(request, recipe, ""))
        }
        val ingredientNames = recipe.ingredients.map { it.name }
        // A dairy constraint changes both how the target is chosen and which substitutes are kept.
        val dairyFreeRequested = isDairyConstraint(request)
        // With a dairy constraint, every ingredient whose lowercased name contains a dairy word and
        // no plant-based qualifier is collected. The first becomes the swap target and overrides
        // any ingredient named in the request.
        val dairyInRecipe: List<String> = if (dairyFreeRequested) {
            // Example: "unsalted butter" is kept, while "almond milk" and "peanut butter" are
            // skipped because a whole token is a plant-based qualifier.
            ingredientNames.filter { n ->
                val ln = n.lowercase()
                dairyWords.any { ln.contains(it) } &&
                    ln.split(Regex("\\s+")).none { it in nonDairyQualifiers }
            }
        } else emptyList()

        var target = dairyInRecipe.firstOrNull() ?: findTarget(request, ingredientNames)
        if (target == null) {
            // No single target was found, so up to eight ingredient names are offered as choices
            // and the mode is kept.
            return LanePlan.Local(
                askText(
                    "Which ingredient?",
                    "I can swap one of these: " +
                        ingredientNames.take(8).joinToString(", ") { "**$it**" } + ".",
                ),
                keepMode = true,
                showLocalTag = false,
            )
        }
        // With no subDb key matching the target, there is no local row to answer from, so the
        // request escalates with the target named.
        val key = resolveSubKey(target) ?: return LanePlan.Escalate(swapContext(request, recipe, target))
        val entry = subDb[key] ?: return LanePlan.Escalate(swapContext(request, recipe, target))
        // Under a dairy constraint only substitutes tagged dairy-free survive; at most three are
        // shown.
        val subs = entry.substitutes
            .filter { !dairyFreeRequested || it.diet.contains("dairy-free") }
            .take(3)
        // Filtering can leave nothing even when the row exists, e.g. a dairy-free request against
        // a row with no dairy-free substitutes.
        if (subs.isEmpty()) return LanePlan.Escalate(swapContext(request, recipe, target))

        // Only the first dairy ingredient is answered; the others are listed so the user can ask
        // for them in turn.
        val text = localSubAnswer(key, subs, target) +
            if (dairyInRecipe.size > 1)
                "\n\n_Also dairy in this recipe: " + dairyInRecipe.drop(1).joinToString(", ") { "**$it**" } +
                    " — ask me to swap those too._"
            else ""
        return LanePlan.Local(text)
    }

    /**
     * Whole-word match of an already lowercased name against the normalised request. Names shorter
     * than three characters never match, and "egg" does not match "eggs".
     */
    private fun nameInText(name: String, normReq: String): Boolean {
        if (name.length < 3) return false
        val parts = name.split(" ")
        return if (parts.size == 1)
            Regex("(^|\\s)${Regex.escape(parts[0])}($|\\s)").containsMatchIn(normReq)
        else
            Regex("(^|\\s)" + parts.joinToString(" ") { Regex.escape(it) } + "($|\\s)")
                .containsMatchIn(normReq)
    }

    private fun findTarget(request: String, ingredientNames: List<String>): String? {
        val normReq = TextUtil.norm(request)
        if (normReq.isBlank()) return null
        // Exactly one named ingredient wins outright. Several named ones count as ambiguous and
        // return null without falling through to scoring.
        val named = ingredientNames.filter { nameInText(it.lowercase(), normReq) }
        if (named.size == 1) return named[0]
        if (named.size > 1) return null
        // Tokens under three characters are ignored on both sides so short words do not create
        // overlap.
        val reqTokens = normReq.split(Regex("\\s+")).filter { it.length >= 3 }.toSet()
        val scored = ingredientNames.mapNotNull { n ->
            val nt = n.lowercase().split(Regex("\\s+")).filter { it.length >= 3 }
            val overlap = nt.count { it in reqTokens }
            // At least half of the name's tokens, rounded up, must appear in the request: a
            // three-token name needs two hits, a one-token name needs one.
            if (overlap > 0 && overlap >= (nt.size + 1) / 2) Pair(n, overlap) else null
        }
        if (scored.size == 1) return scored[0].first
        // Several candidates resolve only when a single one has the highest overlap; a tie returns
        // null.
        if (scored.size > 1) {
            val topScore = scored.maxByOrNull { it.second }?.second
            val tops = scored.filter { it.second == topScore }
            return if (tops.size == 1) tops[0].first else null
        }
        // Fuzzy matching is tried only for short requests of at most four tokens. The first result
        // is taken when it stands alone or leads the second by at least 0.12.
        if (normReq.split(Regex("\\s+")).size <= 4) {
            val fuzzy = Similarity.fuzzyMatch(request, ingredientNames, 0.60)
            if (fuzzy.isNotEmpty()) {
                val first = fuzzy[0]
                val second = fuzzy.getOrNull(1)
                if (second == null || first.score - second.score >= 0.12) return first.candidate
            }
        }
        return null
    }

    /**
     * Returns the exact key when present. Otherwise it returns the longest key of three or more
     * characters that appears as a whole space-bounded phrase in the target. Example: keys
     * "butter" and "salted butter" with target "salted butter sticks" resolve to "salted butter".
     */
    private fun resolveSubKey(target: String): String? {
        val t = target.lowercase().trim()
        if (subDb.containsKey(t)) return t
        return subDb.keys
            .filter { k -> k.length >= 3 && (t.contains(" $k ") || t.endsWith(" $k") || t.startsWith("$k ")) }
            .sortedByDescending { it.length }
            .firstOrNull()
    }

    private fun localSubAnswer(key: String, subs: List<Substitute>, target: String): String {
        val out = mutableListOf<String>()
        // When the target needed resolving, the label shows both, e.g. "butter (for unsalted
        // butter)".
        val label = if (target.lowercase().trim() != key) "$key (for $target)" else key
        out += "**$label — best local substitutes**"
        out += ""
        out += "| Substitute | Ratio | Confidence |"
        out += "| --- | --- | --- |"
        for (s in subs) {
            // A blank ratio is shown as 1:1.
            out += "| ${s.name} | ${s.ratio.ifBlank { "1:1" }} | ${s.confidence} |"
        }
        out += ""
        // subs is non-empty here because planSwap returns before calling this when the filter
        // leaves nothing.
        val top = subs[0]
        out += "**Top pick — ${top.name}:** ${top.note}"
        // A blank adjustment is omitted rather than printed as an empty paragraph.
        val adj = top.adjustment?.takeIf { it.isNotBlank() }
        if (adj != null) {
            out += ""
            out += adj
        }
        return out.joinToString("\n")
    }

    /**
     * Matched as substrings of the lowercased ingredient name, so multi-word entries such as "sour
     * cream" are also hit by "cream".
     */
    private val dairyWords = listOf(
        "milk", "butter", "cream", "cheese", "yogurt", "yoghurt", "buttermilk",
        "ghee", "parmesan", "mozzarella", "cheddar", "ricotta", "feta", "brie",
        "cream cheese", "sour cream", "heavy cream", "mascarpone", "half-and-half",
    )

    /**
     * Compared against whole whitespace-split tokens of the name, not substrings.
     */
    private val nonDairyQualifiers = setOf(
        "almond", "soy", "soya", "oat", "coconut", "rice", "cashew", "hemp", "peanut", "nut",
        "hazelnut", "macadamia", "pistachio", "walnut", "pecan", "sunflower", "vegan",
        "plant-based", "non-dairy", "dairy-free",
    )

    private fun isDairyConstraint(request: String): Boolean {
        val s = TextUtil.norm(request)
        // Matches phrases such as "without dairy", "dairy free", a request ending in "dairy", any
        // mention of "lactose", or "can't have dairy".
        return Regex("(^|\\s)(no|free|without|avoid|skip)\\s+dairy|dairy\\s*free|(^|\\s)dairy\\s*$|lactose|can.?t\\s+have\\s+dairy|cannot\\s+have\\s+dairy")
            .containsMatchIn(s)
    }

    private fun swapContext(request: String, recipe: ContextRecipe, target: String): String =
        JSONObject().apply {
            put("recipe_title", recipe.title ?: "")
            put("ingredients", JSONArray().apply {
                // Only the first 24 ingredient names are sent, to keep the context bounded.
                recipe.ingredients.take(24).forEach { put(it.name) }
            })
            put("target", target)
        }.toString()

    // ───────────────────── Fix / rescue ─────────────────────
    fun planFix(request: String, recipeTitle: String?): LanePlan {
        val label = mistakeLabel(request)
        if (label != null) {
            // Every label in mistakePhrases has an entry in fixes, so a recognised label always
            // returns local text.
            fixes[label]?.let { return LanePlan.Local(it) }
        }
        val ctx = JSONObject().apply {
            // The free-text mistake is capped at 300 characters before escalating.
            put("mistake", request.take(300))
            put("recipe_title", recipeTitle ?: "")
        }.toString()
        return LanePlan.Escalate(ctx)
    }

    private fun mistakeLabel(request: String): String? {
        // Whitespace is collapsed so multi-word phrases match across line breaks or double spaces.
        // Phrases are plain substrings, and the first label in map order wins.
        val t = request.lowercase().replace(Regex("\\s+"), " ")
        for ((label, phrases) in mistakePhrases) {
            if (phrases.any { t.contains(it) }) return label
        }
        return null
    }

    private fun noRecipeText(mode: String) =
        "I don’t have a recipe in this chat yet. **Ask me for a recipe first** " +
            "(for example “recipe for spaghetti carbonara”), then use **$mode** mode to " +
            "work with it."

    private fun askText(bold: String, detail: String) = "**$bold**\n\n$detail"

    companion object {
        /**
         * mapOf keeps insertion order, and that order decides overlapping hits. For example,
         * "dough is dry and stiff" is labelled thick, not dry, because thick is checked first, and
         * "too salty and too sweet" is labelled salt. Each phrase with an apostrophe is listed
         * with both curly and straight forms so either spelling matches.
         */
        private val mistakePhrases = mapOf(
            "salt" to listOf("too salty", "over salted", "oversalted", "too much salt"),
            "sweet" to listOf("too sweet", "too sugary", "overly sweet"),
            "burn" to listOf("burnt", "burned", "scorched", "stuck and burning", "smells burnt", "burning on the"),
            "overcook" to listOf("overcooked", "cooked too long"),
            "undercook" to listOf("undercooked", "not cooked through", "raw in the middle", "still raw in", "underdone"),
            "soggy" to listOf("soggy", "not crispy", "lost its crisp", "went soft", "came out soft"),
            "curdle" to listOf("curdled", "curdling", "broken sauce", "split sauce", "grainy sauce", "sauce broke"),
            "thin" to listOf("too thin", "too runny", "watery sauce", "won\u2019t thicken", "won't thicken", "sauce is thin", "not thickening"),
            "thick" to listOf("too thick", "too dense", "too stiff", "sauce is thick", "dough is stiff", "dough is dry and stiff"),
            "spicy" to listOf("too spicy", "too hot to eat", "too much chili", "too much chilli", "overly spicy"),
            "bitter" to listOf("too bitter", "bitter taste", "tastes bitter"),
            "greasy" to listOf("too greasy", "too oily", "too much oil", "greasy", "oily mess"),
            "dry" to listOf("too dry", "dried out", "dry cake", "dry chicken", "dry meat", "dry and tough", "came out dry", "dry muffin"),
            "stuck" to listOf("stuck to the pan", "sticking to the pan", "won\u2019t release", "won't release", "stuck to the bottom"),
            "bland" to listOf("too bland", "tasteless", "no flavor", "no flavour", "needs more flavor", "needs more flavour", "a bit bland", "kind of bland", "bland"),
            "collapsed" to listOf("collapsed", "sunken", "fell in the middle", "didn\u2019t rise", "didn't rise", "fell in the oven", "deflated", "sank"),
        )

        /** Rescue rules; one fix per mistake label. */
        val fixes: Map<String, String> = mapOf(
            "salt" to "**Too salty?** — add a peeled raw potato or a pinch of sugar to soups/stews " +
                "and simmer 10 min; for sauces, add a squeeze of lemon or more liquid " +
                "(stock/cream) and re-season. Potatoes absorb salt; taste before serving.",
            "sweet" to "**Too sweet?** — balance with acid (lemon/lime juice or vinegar) and a " +
                "pinch of salt. For sauces, add more of the savory base (stock, tomato, mustard). " +
                "For desserts, serve with something tart or plain.",
            "burn" to "**Burnt?** — transfer the food to a clean pan immediately, leave the " +
                "scorched layer behind, and do not scrape it in. If only the bottom is burnt, " +
                "finish cooking in the oven or a fresh pan; the unburnt top is usually fine.",
            "overcook" to "**Overcooked?** — meat: slice thin against the grain and serve with " +
                "sauce/gravy; if dry, braise briefly in stock. Pasta/veg: fold into a sauce or " +
                "broth so the texture still works. Season well — moisture + fat + acid hides a lot.",
            "undercook" to "**Undercooked?** — return to heat gently: meat/rice/root veg need " +
                "more time covered on low; if the outside is done but the middle is raw, finish " +
                "in the oven or microwave. Always check the thickest part.",
            "soggy" to "**Soggy?** — re-crisp in a 200 °C/400 °F oven or air fryer for a few " +
                "minutes, spread in a single layer, no lid. For crusts, brush with oil first. " +
                "Avoid covering while hot.",
            "curdle" to "**Curdled or broken sauce?** — pull it off the heat, whisk in an ice " +
                "cube or a spoon of cold cream, then whisk vigorously. If still grainy, blitz " +
                "with an immersion blender; heat gently from now on.",
            "thin" to "**Too thin?** — simmer uncovered to reduce, or thicken with a slurry " +
                "(1 tbsp cornstarch + 2 tbsp cold water), or stir in a roux (butter + flour " +
                "cooked 1 min). Add gradually; it thickens as it cools.",
            "thick" to "**Too thick?** — whisk in warm liquid in small additions: stock, water, " +
                "milk, or cream. For dough, add water or butter a spoon at a time; for sauces, " +
                "loosen with broth before it sets.",
            "spicy" to "**Too spicy?** — add dairy (yogurt, cream, sour cream) or a starch " +
                "(rice, bread, potato) and more of the base (tomato, coconut milk, stock). " +
                "Acid helps too — lemon or vinegar. Do not add more salt.",
            "bitter" to "**Too bitter?** — balance with fat and acid (a knob of butter, a " +
                "squeeze of lemon), or a little sweetness (honey or sugar). For bitter greens, " +
                "a long, slow cook with fat tames them.",
            "greasy" to "**Too greasy?** — skim with a spoon or let it sit and lift fat off the " +
                "surface. Blot fried food on paper towels and finish in the oven; for sauces, a " +
                "cold ice-cube trick collects fat on top.",
            "dry" to "**Too dry?** — add moisture and fat: brush with stock or butter, wrap in " +
                "foil, or serve with sauce or gravy. For cakes, soak with a syrup or serve with " +
                "cream. Moisture + fat + acid is the standard rescue.",
            "stuck" to "**Stuck to the pan?** — let the pan cool slightly, add liquid (water, " +
                "stock or wine) and simmer: the fond releases. For eggs or pancakes, loosen the " +
                "edges with a spatula and butter; if truly stuck, slide onto a plate.",
            "bland" to "**Bland?** — season in layers: salt first (it carries flavor), then acid " +
                "(lemon or vinegar), then umami (soy sauce, parmesan, tomato paste, or a crumbled " +
                "stock cube). Aromatics bloomed in fat — garlic or onion cooked briefly in butter " +
                "or oil — rebuild depth fast. Finish with fresh herbs or good olive oil. Add one " +
                "thing at a time and taste between each.",
            "collapsed" to "**Collapsed or sunken?** — the rise cannot be restored, so repurpose: " +
                "a fallen soufflé becomes pudding or mousse, a sunken cake becomes a layered cake " +
                "or trifle (the dip holds sauce beautifully). Next time: don\u2019t open the oven " +
                "before the bake is set, and test the center with a skewer — early openings and " +
                "underbaking are the usual causes.",
        )
    }
}
