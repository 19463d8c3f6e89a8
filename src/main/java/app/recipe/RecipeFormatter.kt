/*
 * Builds the locally generated chat output for a recipe. scaleRecipe multiplies every parseable
 * ingredient amount in a ContextRecipe by a caller-supplied factor and returns a Local note: a
 * bold header followed by one bulleted line per ingredient. Parsing, formatting and pluralizing of
 * amounts are delegated to QuantityFormatter. buildRecipeJson serializes the title, the first
 * ingredient names and a target string for handing a question on. The companion object holds fixed
 * symptom phrase lists and tip texts under the same sixteen keys, plus withHeading, which
 * scaleRecipe uses for its failure message.
 */
package app.recipe

import org.json.JSONArray
import org.json.JSONObject

class RecipeFormatter(subDb: Map<*, *>) {

    /**
     * The factor alone drives the scaling; targetServings only changes which header is written, so
     * the caller must pass a factor consistent with it. If no ingredient amount parses, an
     * explanatory note is returned instead, with keepMode on and the local tag off.
     */
    fun scaleRecipe(context: ContextRecipe, targetServings: Int?, factor: Double): Local {
        val servings = context.servings
        val title = context.title ?: "Recipe"
        // Counts ingredients whose amountText parses; a null amountText makes the let yield null,
        // and the "== true" comparison turns that into false.
        val hasAmounts = context.ingredients.count {
            it.amountText?.let { t -> QuantityFormatter.parseAmount(t) != null } == true
        }
        // A single parseable amount is enough to go on, so recipes that mix parsed and unparsed
        // lines are still scaled.
        if (hasAmounts == 0) {
            return Local(
                withHeading("Could not parse ingredient amounts",
                    "I could not parse the recipe’s ingredient amounts in this chat. " +
                    "Ask the chef for the recipe again, then resize it."),
                keepMode = true,
                showLocalTag = false
            )
        }
        // With a target, the header reports the original servings, falling back to 2 when servings
        // is null, zero or negative; that fallback is for display only and never feeds back into
        // the factor.
        val header = if (targetServings != null) {
            val orig = servings?.takeIf { it > 0 } ?: 2
            "**${title} — scaled for $targetServings servings** (from $orig servings)"
        } else {
            // factor truncated to two decimals for display
            val f = (factor * 100).toLong() / 100.0
            // Whole values print without a decimal point, so 2.0 gives "2"; otherwise "%.2f" is
            // trimmed of trailing zeros and any trailing dot, so 1.5 gives "1.50" and then "1.5".
            val fStr = if (f == f.toLong().toDouble()) f.toLong().toString()
                else "%.2f".format(f).trimEnd('0').trimEnd('.')
            // Unlike the target branch, there is no default of 2 here; unknown or non-positive
            // servings simply drop the "(from … servings)" part.
            val fromStr = if (servings != null && servings > 0) " (from $servings servings)" else ""
            "**${title} — scaled x${fStr}**${fromStr}"
        }
        // Keeps the ingredient order and count one-to-one with context.ingredients, so every
        // ingredient gets exactly one output line.
        val scaledIngredients = context.ingredients.map { item ->
            val scaled = QuantityFormatter.formatAmount(factor, item.amountText)
            // The amount is parsed again so the unit can be pluralized from the numeric scaled
            // value (parsed * factor), not from the formatted text.
            val parsed = item.amountText?.let { QuantityFormatter.parseAmount(it) }
            // Both the formatted amount and the parsed number must be present before the line is
            // treated as scaled.
            val resultingLine = if (scaled != null && parsed != null) {
                val unitText = QuantityFormatter.pluralize(parsed * factor, item.unit)
                val noteSuffix = item.note?.let { " (${it})" } ?: ""
                // listOfNotNull drops a null unitText, so a unitless item comes out as amount then
                // name, for example "3 eggs" followed by any note in parentheses.
                listOfNotNull(scaled, unitText).joinToString(" ") + " ${item.name}${noteSuffix}"
            } else {
                // Lines whose amount is missing or unparseable keep only the name and note,
                // unscaled, so entries like "salt to taste" still appear.
                val noteSuffix = item.note?.let { " (${it})" } ?: ""
                "${item.name}${noteSuffix}"
            }
            resultingLine
        }
        // Produces the header, then each ingredient as a "- " bullet, all joined by newlines;
        // keepMode stays at its default of false.
        return Local((listOf(header) + scaledIngredients.map { "- $it" }).joinToString("\n"), showLocalTag = true)
    }

    /**
     * A null title is written as an empty string rather than omitted, so the "recipe_title" key is
     * always present.
     */
    fun buildRecipeJson(context: ContextRecipe, target: String): String = JSONObject().apply {
        put("recipe_title", context.title ?: "")
        // Only the first 24 ingredients are sent, and only their names; amounts, units and notes
        // are left out of the JSON.
        put("ingredients", JSONArray().apply { context.ingredients.take(24).forEach { put(it.name) } })
        put("target", target)
    }.toString()

    // ─── Recipe Analyzer — deterministic "recipe doctor" ───

    val dairyNames = listOf(
        "milk", "butter", "cream", "cheese", "yogurt", "yoghurt", "buttermilk", "ghee",
        "parmesan", "mozzarella", "cheddar", "ricotta", "feta", "brie", "cream cheese", "sour cream",
        "heavy cream", "mascarpone", "half-and-half",
    )

    /**
     * Holds data shared by every RecipeFormatter instance, independent of the map passed to the
     * constructor.
     */
    companion object {
        // Maps each symptom key to its lowercase trigger phrases. Phrases with apostrophes appear
        // in both curly and straight forms, and some short entries such as "greasy", "bland" or
        // "sank" are contained in longer phrases under the same key.
        val symptomPhrases: Map<String, List<String>> = mapOf(
            "salt" to listOf("too salty", "over salted", "oversalted", "too much salt"),
            "sweet" to listOf("too sweet", "too sugary", "overly sweet"),
            "burn" to listOf("burnt", "burned", "scorched", "stuck and burning",
                "smells burnt", "burning on the"),
            "overcook" to listOf("overcooked", "cooked too long"),
            "undercook" to listOf("undercooked", "not cooked through", "raw in the middle",
                "still raw in", "underdone"),
            "soggy" to listOf("soggy", "not crispy", "lost its crisp", "went soft", "came out soft"),
            "curdle" to listOf("curdled", "curdling", "broken sauce", "split sauce",
                "grainy sauce", "sauce broke"),
            "thin" to listOf("too thin", "too runny", "watery sauce", "won’t thicken",
                "won't thicken", "sauce is thin", "not thickening"),
            "thick" to listOf("too thick", "too dense", "too stiff", "sauce is thick",
                "dough is stiff", "dough is dry and stiff"),
            "spicy" to listOf("too spicy", "too hot to eat", "too much chili", "too much chilli",
                "overly spicy"),
            "bitter" to listOf("too bitter", "bitter taste", "tastes bitter"),
            "greasy" to listOf("too greasy", "too oily", "too much oil", "greasy", "oily mess"),
            "dry" to listOf("too dry", "dried out", "dry cake", "dry chicken", "dry meat",
                "dry and tough", "came out dry", "dry muffin"),
            "stuck" to listOf("stuck to the pan", "sticking to the pan", "won’t release",
                "won't release", "stuck to the bottom"),
            "bland" to listOf("too bland", "tasteless", "no flavor", "no flavour",
                "needs more flavor", "needs more flavour", "a bit bland", "kind of bland", "bland"),
            "collapsed" to listOf("collapsed", "sunken", "fell in the middle", "didn’t rise",
                "didn't rise", "fell in the oven", "deflated", "sank"),
        )

        // Has exactly the same sixteen keys as symptomPhrases, so a key found through a phrase
        // always has a tip; each text opens with a bold question heading followed by the remedy.
        val tipTexts: Map<String, String> = mapOf(
            "salt" to "**Too salty?** — add a peeled raw potato or a pinch of sugar to soups/stews " +
                "and simmer 10 min; for sauces, add a squeeze of lemon or more liquid (stock/cream) " +
                "and re-season. Potatoes absorb salt; taste before serving.",
            "sweet" to "**Too sweet?** — balance with acid (lemon/lime juice or vinegar) and a pinch " +
                "of salt. For sauces, add more of the savory base (stock, tomato, mustard). For desserts, " +
                "serve with something tart or plain.",
            "burn" to "**Burnt?** — transfer the food to a clean pan immediately, leave the scorched " +
                "layer behind, and do not scrape it in. If only the bottom is burnt, finish cooking " +
                "in the oven or a fresh pan; the unburnt top is usually fine.",
            "overcook" to "**Overcooked?** — meat: slice thin against the grain and serve with " +
                "sauce/gravy; if dry, braise briefly in stock. Pasta/veg: fold into a sauce or broth " +
                "so the texture still works. Season well — moisture + fat + acid hides a lot.",
            "undercook" to "**Undercooked?** — return to heat gently: meat/rice/root veg need more " +
                "time covered on low; if the outside is done but the middle is raw, finish in the " +
                "oven or microwave. Always check the thickest part.",
            "soggy" to "**Soggy?** — re-crisp in a 200 °C/400 °F oven or air fryer for a few minutes, " +
                "spread in a single layer, no lid. For crusts, brush with oil first. Avoid covering " +
                "while hot.",
            "curdle" to "**Curdled or broken sauce?** — pull it off the heat, whisk in an ice cube or " +
                "a spoon of cold cream, then whisk vigorously. If still grainy, blitz with an " +
                "immersion blender; heat gently from now on.",
            "thin" to "**Too thin?** — simmer uncovered to reduce, or thicken with a slurry (1 tbsp " +
                "cornstarch + 2 tbsp cold water), or stir in a roux (butter + flour cooked 1 min). " +
                "Add gradually; it thickens as it cools.",
            "thick" to "**Too thick?** — whisk in warm liquid in small additions: stock, water, milk, " +
                "or cream. For dough, add water or butter a spoon at a time; for sauces, loosen with " +
                "broth before it sets.",
            "spicy" to "**Too spicy?** — add dairy (yogurt, cream, sour cream) or a starch " +
                "(rice, bread, potato) and more of the base (tomato, coconut milk, stock). Acid helps " +
                "too — lemon or vinegar. Do not add more salt.",
            "bitter" to "**Too bitter?** — balance with fat and acid (a knob of butter, a squeeze of " +
                "lemon), or a little sweetness (honey or sugar). For bitter greens, a long, slow cook " +
                "with fat tames them.",
            "greasy" to "**Too greasy?** — skim with a spoon or let it sit and lift fat off the " +
                "surface. Blot fried food on paper towels and finish in the oven; for sauces, a cold " +
                "ice-cube trick collects fat on top.",
            "dry" to "**Too dry?** — add moisture and fat: brush with stock or butter, wrap in foil, " +
                "or serve with sauce or gravy. For cakes, soak with a syrup or serve with cream. " +
                "Moisture + fat + acid is the standard rescue.",
            "stuck" to "**Stuck to the pan?** — let the pan cool slightly, add liquid (water, stock " +
                "or wine) and simmer: the fond releases. For eggs or pancakes, loosen the edges with " +
                "a spatula and butter; if truly stuck, slide onto a plate.",
            "bland" to "**Bland?** — season in layers: salt first (it carries flavor), then acid " +
                "(lemon or vinegar), then umami (soy sauce, parmesan, tomato paste, or a crumbled " +
                "stock cube). Aromatics bloomed in fat — garlic or onion cooked briefly in butter " +
                "or oil — rebuild depth fast. Finish with fresh herbs or good olive oil. Add one " +
                "thing at a time and taste between each.",
            "collapsed" to "**Collapsed or sunken?** — the rise cannot be restored, so repurpose: " +
                "a fallen soufflé becomes pudding or mousse, a sunken cake becomes a layered cake " +
                "or trifle (the dip holds sauce beautifully). Next time: don’t open the oven before " +
                "the bake is set, and test the center with a skewer — early openings and underbaking " +
                "are the usual causes.",
        )

        /** Adds a bold heading above a message body. */
        fun withHeading(title: String, body: String): String =
            "**$title**\n\n$body"
    }

}
