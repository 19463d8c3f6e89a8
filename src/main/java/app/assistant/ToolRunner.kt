/*
 * Answers the model's tool calls: runTool picks one private handler by tool name, and each handler
 * reads its arguments through the helpers text, number and list and returns a ToolResult of
 * success flag, tool name, reply text and payload. The catalog, substitution corpus and alias map
 * are only read, so one runner can serve any number of calls. Failures are results with the flag
 * false and a message for the model, not exceptions.
 */
package app.assistant

import app.chat2.IngredientNormalizer
import app.model.ToolPayload
import app.pairing.UnitConversions
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.torleria.nativeapp.ml.brain.ChefKnowledge
import engine.SectionLabels
import engine.TextPatterns
import tokenizer.TokenizerUtils

/**
 * Runs the tools the model may call: find_recipes, swap, convert, scale, timer and open_tool. The
 * result text goes back to the model as the tool turn; the payload is what the chat shows.
 * [subDb] is the raw substitution corpus and [aliases] maps other names of an ingredient to its key.
 */
class ToolRunner(private val catalog: ChefKnowledge, private val subDb: JsonObject, private val aliases: Map<String, String>) {

    /**
     * The recipe is read only by scale; any other unknown name gives a failed result that names
     * it.
     */
    fun runTool(name: String, arguments: JsonObject, recipe: ParsedRecipe?, userText: String?): ToolResult = when (name) {
        "find_recipes" -> findRecipes(arguments)
        "swap" -> swap(arguments)
        "convert" -> convert(arguments)
        "scale" -> scale(arguments, recipe)
        "timer" -> timer(arguments)
        "open_tool" -> openTool(arguments)
        else -> ToolResult(false, name, "Unknown tool: $name", ToolPayload())
    }

    /**
     * Null when the key is absent or TokenizerUtils.isJsTruthy rejects its value; otherwise the
     * value's string form passed through trimJs.
     */
    private fun text(arguments: JsonObject, key: String): String? =
        arguments.get(key)?.takeIf { TokenizerUtils.isJsTruthy(it) }?.let { TokenizerUtils.trimJs(TokenizerUtils.jsToString(it)) }

    /**
     * parseAmount is tried before parseJsNumber, and a NaN from either is turned into null so
     * callers treat it as missing.
     */
    private fun number(arguments: JsonObject, key: String): Double? =
        text(arguments, key)?.let { TokenizerUtils.parseAmount(it) ?: TokenizerUtils.parseJsNumber(it) }?.takeIf { !it.isNaN() }

    /**
     * Takes a JSON array or a single value split on commas, then drops pieces that are empty after
     * trimJs, so a missing member and an empty string both give an empty list.
     */
    private fun list(element: JsonElement?): List<String> = when (element) {
        null -> emptyList()
        is JsonArray -> element.map { TokenizerUtils.jsToString(it) }
        else -> TokenizerUtils.jsToString(element).split(",")
    }.map { TokenizerUtils.trimJs(it) }.filter { it.isNotEmpty() }

    private fun findRecipes(arguments: JsonObject): ToolResult {
        // Query, cuisine and ingredient names are all scored as one bag of words.
        val words = listOfNotNull(text(arguments, "query"), text(arguments, "cuisine")) + list(arguments.get("ingredients"))
        val diets = list(arguments.get("diet")).map { it.lowercase() }
        // A limit of zero or below counts as no limit.
        val maxMinutes = number(arguments, "max_minutes")?.takeIf { it > 0 }
        val scores = catalog.bm25(words.flatMap { IngredientNormalizer.singularWords(it) })
        // With no words every recipe passes the score filter and all scores are 0, so the stable
        // sort keeps catalog order. A time limit drops recipes whose minutes are 0, and 29.9 is
        // cut to 29. Each asked diet must be in the diet summary, except that "vegan" also
        // satisfies "vegetarian". Only the top five are kept.
        val found = catalog.recipes
            .filter { words.isEmpty() || (scores[it.slug] ?: 0.0) > 0 }
            .filter { maxMinutes == null || it.minutes in 1..maxMinutes.toInt() }
            .filter { catalog.dietSummary(it.slug).let { summary -> diets.all { d -> d in summary || d == "vegetarian" && "vegan" in summary } } }
            .sortedByDescending { scores[it.slug] ?: 0.0 }
            .take(5)
        // Finding nothing is still a successful call.
        if (found.isEmpty()) return ToolResult(true, "find_recipes", "No recipes found.", ToolPayload())
        // Lines read like "1. Title (20 min)", the minutes left out when 0; the payload lists the
        // same slugs in the same order for the cards.
        val lines = found.mapIndexed { i, r -> "${i + 1}. ${r.displayTitle}" + if (r.minutes > 0) " (${r.minutes} min)" else "" }
        return ToolResult(true, "find_recipes", lines.joinToString("\n"), ToolPayload(recipes = found.map { it.slug }))
    }

    private fun swap(arguments: JsonObject): ToolResult {
        // The single ingredient argument wins over the first of the ingredients list.
        val asked = text(arguments, "ingredient") ?: list(arguments.get("ingredients")).firstOrNull()
            ?: return ToolResult(false, "swap", "No ingredient to swap.", ToolPayload())
        // Lower case, then the alias map, then the singular form only when that key is not in the
        // corpus; a singular form that is also absent fails below.
        val key = asked.lowercase().let { aliases[it] ?: it }.let { if (subDb.has(it)) it else TokenizerUtils.singularize(it) }
        val diets = list(arguments.get("diet")).map { it.lowercase() }
        // Fails when the key is missing, not an object, or its substitutes member is not an array.
        val substitutes = (subDb.get(key) as? JsonObject)?.get("substitutes") as? JsonArray
            ?: return ToolResult(false, "swap", "No substitutes known for $asked.", ToolPayload())
        // A substitute must list every asked diet, ignoring case; with no diets all pass. The
        // first three in corpus order are kept.
        val picks = substitutes.mapNotNull { it as? JsonObject }
            .filter { s -> diets.all { d -> list(s.get("diet")).any { it.equals(d, ignoreCase = true) } } }
            .take(3)
        if (picks.isEmpty()) return ToolResult(true, "swap", "No substitutes for $asked fit ${diets.joinToString(", ")}.", ToolPayload())
        val lines = picks.map { s ->
            "- " + text(s, "name") + (text(s, "ratio")?.let { " ($it)" } ?: "") + (text(s, "note")?.let { ": $it" } ?: "")
        }
        return ToolResult(true, "swap", "Substitutes for $asked:\n" + lines.joinToString("\n"), ToolPayload())
    }

    private fun convert(arguments: JsonObject): ToolResult {
        // A missing or unreadable amount means 1.
        val amount = number(arguments, "amount") ?: 1.0
        val from = TokenizerUtils.normalizeUnit(arguments.get("from"))
        val to = TokenizerUtils.normalizeUnit(arguments.get("to"))
        val ingredient = text(arguments, "ingredient")
        val result: Double? = when {
            // Example: 350 F gives (350 − 32) × 5 / 9 ≈ 176.7 C.
            from == "F" && to == "C" -> (amount - 32) * 5 / 9
            from == "C" && to == "F" -> amount * 9 / 5 + 32
            else -> {
                // Each canonical unit is a pair of kind and size in its kind's base unit; cup's
                // size turns grams per cup into grams per base volume unit.
                val fromUnit = TextPatterns.CANONICAL_UNITS[from]
                val toUnit = TextPatterns.CANONICAL_UNITS[to]
                // Volume and weight meet through the ingredient's grams per cup.
                val gramsPerMl = UnitConversions.matchIngredient(ingredient)?.let { UnitConversions.ingredientDensities.getValue(it).gramsPerCup }
                    ?.let { it / TextPatterns.CANONICAL_UNITS.getValue("cup").second }
                when {
                    fromUnit == null || toUnit == null -> null
                    // Same kind: to base units and back, with no ingredient needed.
                    fromUnit.first == toUnit.first -> amount * fromUnit.second / toUnit.second
                    // Going between volume and weight needs an ingredient that matches a known
                    // density.
                    gramsPerMl == null -> null
                    // Volume to weight: amount to base volume, times grams per unit, then to the
                    // target weight unit; the else branch runs the same steps in reverse.
                    fromUnit.first == "volume" -> amount * fromUnit.second * gramsPerMl / toUnit.second
                    else -> amount * fromUnit.second / gramsPerMl / toUnit.second
                }
            }
        }
        val what = ingredient?.let { " $it" } ?: ""
        if (result == null) {
            // The message quotes the arguments as given, not the normalized units.
            return ToolResult(false, "convert", "Can't convert ${text(arguments, "from")} to ${text(arguments, "to")}$what.", ToolPayload())
        }
        val line = "${TokenizerUtils.formatQuantity(amount)} $from$what = ${TokenizerUtils.formatQuantity(result)} $to"
        return ToolResult(true, "convert", line, ToolPayload())
    }

    private fun scale(arguments: JsonObject, recipe: ParsedRecipe?): ToolResult {
        if (recipe == null || recipe.ingredients.isEmpty()) return ToolResult(false, "scale", "There is no recipe to scale.", ToolPayload())
        val servings = number(arguments, "servings")
        val factor = when {
            // Servings win only when the recipe states its servings: 6 asked of a recipe for 4
            // gives a factor of 1.5. Otherwise the factor argument is used, and a missing or
            // non-positive result fails.
            servings != null && recipe.servings > 0 -> servings / recipe.servings
            else -> number(arguments, "factor")
        }?.takeIf { it > 0 } ?: return ToolResult(false, "scale", "Say how many servings or by what factor.", ToolPayload())
        // Labels follow the recipe's language, falling back to English when it is unset or has no
        // labels.
        val ui = localeStrings[recipe.lang ?: "en"] ?: localeStrings.getValue("en")
        val lines = ArrayList<String>()
        lines.add("## " + recipe.title)
        if (recipe.servings > 0) {
            lines.add("**${ui.servingsLabel}${ui.boldEnd}** " + TokenizerUtils.formatQuantity(recipe.servings * factor) +
                if (recipe.time.isNotEmpty()) " · **${ui.timeLabel}${ui.boldEnd}** " + recipe.time else "")
        }
        lines.add("")
        // This heading uses the same ingredients label that MarkdownUtil.recipeMarker looks for,
        // so the scaled reply counts as a recipe.
        lines.add("### " + ui.ingredientsLabel)
        for (item in recipe.ingredients) {
            // Only lines with a parsed quantity are scaled; the rest, and the time and steps, are
            // copied unchanged.
            lines.add("- " + if (item.qty != null) TokenizerUtils.formatQuantity(item.qty * factor) + " " + item.rest else item.line)
        }
        if (recipe.steps.isNotEmpty()) {
            lines.add("")
            lines.add("### " + ui.methodLabel)
            recipe.steps.forEachIndexed { i, step -> lines.add("${i + 1}. $step") }
        }
        return ToolResult(true, "scale", lines.joinToString("\n"), ToolPayload())
    }

    private fun timer(arguments: JsonObject): ToolResult {
        val minutes = number(arguments, "minutes")?.takeIf { it > 0 }
            ?: return ToolResult(false, "timer", "How many minutes?", ToolPayload())
        val label = text(arguments, "label") ?: "Timer"
        // Seconds are truncated: 1.5 min gives 90, and 0.01 min gives 0.
        return ToolResult(true, "timer", "$label: ${TokenizerUtils.formatQuantity(minutes)} min", ToolPayload(timerSeconds = (minutes * 60).toInt()))
    }

    private fun openTool(arguments: JsonObject): ToolResult {
        // The name must match one of TOOLS after lower-casing; otherwise the reply lists them.
        val tool = text(arguments, "name")?.lowercase()?.takeIf { it in TOOLS }
            ?: return ToolResult(false, "open_tool", "Tools: ${TOOLS.joinToString(", ")}.", ToolPayload())
        return ToolResult(true, "open_tool", "Opening $tool.", ToolPayload(tool = tool))
    }

    companion object {
        /** The kitchen tools open_tool can open. */
        val TOOLS = listOf("converter", "substitutes", "pairing", "cost")

        /** The labels of a recipe reply in each app language. */
        val localeStrings: Map<String, SectionLabels> = TextPatterns.LABELS
    }
}
