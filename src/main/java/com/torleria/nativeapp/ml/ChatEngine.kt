/*
 * Turns one free-text cooking message into a single Reply by asking IntentEngine for the mode, the
 * extracted ingredients, a pantry flag and the best knowledge-base hit, then picking one branch.
 * Shopping, planning and guidance modes go to their own handlers before anything else. Other
 * messages become a pantry list, a knowledge-base answer or a RecipeEngine search result. Every
 * path returns markdown-style text, any recipes to show as cards, a mode and a source tag naming
 * the branch. init hands the knowledge base and cooking reference to IntentEngine, which respond
 * then queries.
 */
package com.torleria.nativeapp.ml

import com.torleria.nativeapp.data.ChefKb
import com.torleria.nativeapp.data.CookingReference
import com.torleria.nativeapp.data.Recipe

/**
 * Conversational engine:
 * intent + kb + pantry matching + recipe search.
 */
class ChatEngine(
    private val recipeEngine: RecipeEngine,
    private val intentEngine: IntentEngine
) {

    /**
     * The source tag records which branch answered, such as "pantry", "no_match", "fallback" or
     * the hit's own source. intent is filled only when the text comes from a knowledge-base hit.
     */
    data class Reply(
        val text: String,
        val recipes: List<Recipe> = emptyList(),
        val mode: IntentEngine.Mode = IntentEngine.Mode.RECIPE,
        val source: String = "engine",
        val intent: String? = null
    )

    fun init(kb: ChefKb, ref: CookingReference) {
        intentEngine.init(kb, ref)
    }

    fun respond(text: String): Reply {
        // Blank input returns at once with empty text and source "empty", without calling
        // IntentEngine.
        if (text.isBlank()) return Reply("", source = "empty")

        val mode = intentEngine.detectMode(text)
        val ingredients = intentEngine.extractIngredients(text)
        val pantryQuery = intentEngine.isPantryQuery(text)
        val kbHit = intentEngine.matchKbIntent(text)

        // The mode checks run before the pantry and score checks. A shopping message that lists
        // ingredients therefore never reaches pantry search.
        if (mode == IntentEngine.Mode.SHOPPING) {
            return processShopping(text, ingredients)
        }

        if (mode == IntentEngine.Mode.PLANNING) {
            return processPlanning(text, kbHit)
        }

        if (mode == IntentEngine.Mode.GUIDANCE) {
            return processGuidance(text, kbHit)
        }

        // Pantry query — "I have chicken, rice, onion"
        if (pantryQuery && ingredients.size >= 2) {
            // A pantry phrasing with fewer than two ingredients skips this branch and goes through
            // the score checks and then plain search.
            return processRecipeSearch(text)
        }

        // Strong KB answer (definitions, safety, etc.)
        if (kbHit != null && kbHit.score >= 8.0) {
            // A score of 8.0 or more always replies in RECIPE mode, whatever mode was detected.
            return Reply(
                text = kbHit.text,
                mode = IntentEngine.Mode.RECIPE,
                source = kbHit.source,
                intent = kbHit.intentId
            )
        }

        // Moderate KB answer
        if (kbHit != null && kbHit.score >= 7.0) {
            // Scores from 7.0 up to 8.0 keep the detected mode, so 7.5 answers from the knowledge
            // base in that mode. A score of 6.9 falls through to recipe search.
            return Reply(text = kbHit.text, mode = mode, source = kbHit.source, intent = kbHit.intentId)
        }

        return processRecipeSearch(text)
    }

    /**
     * Only the text is passed in, so ingredients and the pantry flag are extracted again here.
     */
    private fun processRecipeSearch(text: String): Reply {
        val ingredients = intentEngine.extractIngredients(text)
        val pantryQuery = intentEngine.isPantryQuery(text)

        // If pantrySearch returns no matches, control falls through to keyword search instead of
        // replying empty.
        if (pantryQuery && ingredients.size >= 2) {
            val matches = recipeEngine.pantrySearch(ingredients, topN = 4)
            if (matches.isNotEmpty()) {
                val sb = StringBuilder()
                sb.appendLine("**From your pantry I can make:**\n")
                matches.forEachIndexed { i, m ->
                    val pct = (m.coverage * 100).toInt()
                    sb.append("${i + 1}. **${m.recipe.title}** — $pct% of ingredients on hand")
                    if (m.missing.isNotEmpty()) {
                        // At most four missing ingredients are listed per recipe.
                        sb.append("\n   _Missing: ${m.missing.take(4).joinToString(", ")}_")
                    }
                    sb.append("\n")
                }
                sb.append("\n_Tap a recipe card to view the full method._")
                return Reply(
                    sb.toString(),
                    recipes = matches.map { it.recipe },
                    mode = IntentEngine.Mode.RECIPE,
                    source = "pantry"
                )
            }
        }

        // This low minScore of 0.05 admits weak matches. The no-match reply below appears only
        // when even those are absent.
        val result = recipeEngine.search(text, topN = 4, minScore = 0.05)
        if (result.results.isEmpty()) {
            // Any suggestions from the search follow the no-match sentence, each on its own line.
            val suggest = if (result.suggestions.isNotEmpty()) {
                "\n\n" + result.suggestions.joinToString("\n")
            } else ""
            return Reply(
                text = "I couldn't find a strong recipe match for that.$suggest\n\n" +
                    "Try naming an ingredient, cuisine, or dish — e.g. “quick chicken pasta” or “vegan chili”.",
                mode = IntentEngine.Mode.RECIPE,
                source = "no_match"
            )
        }

        val sb = StringBuilder()
        sb.appendLine("**Here's what I'd cook:**\n")
        result.results.forEachIndexed { i, r ->
            sb.append("${i + 1}. **${r.recipe.title}**")
            // Cuisine is left out when null or blank, and time is left out when not positive.
            if (!r.recipe.cuisine.isNullOrBlank()) sb.append(" · ${r.recipe.cuisine}")
            if (r.recipe.totalTime > 0) sb.append(" · ${r.recipe.totalTime} min")
            sb.appendLine()
        }
        sb.append("\n_Tap a card for the full recipe._")
        if (result.suggestions.isNotEmpty()) {
            sb.append("\n\n")
            sb.append(result.suggestions.joinToString("\n"))
        }

        return Reply(
            text = sb.toString(),
            recipes = result.results.map { it.recipe },
            mode = IntentEngine.Mode.RECIPE,
            source = "recipe_search"
        )
    }

    private fun processShopping(text: String, ingredients: List<String>): Reply {
        // With two or more ingredients, the list is built straight from them and no recipe is
        // looked up.
        if (ingredients.size >= 2) {
            return Reply(
                buildShoppingListFromIngredients(text, ingredients),
                mode = IntentEngine.Mode.SHOPPING,
                source = "user_input"
            )
        }

        // The text is lowercased first so the trigger phrases match. Each phrase is removed
        // wherever it appears, so "Shopping list for tacos for 4" becomes "tacos for 4", and that
        // is searched.
        val query = text.lowercase().replace(Regex("shopping list for|grocery list for|buy for|groceries for|shop for"), "").trim()
        // A leftover query shorter than three characters skips the search and gets the fallback
        // prompt.
        if (query.length >= 3) {
            // This search takes only the single best recipe, with a stricter minScore of 0.12.
            val search = recipeEngine.search(query, topN = 1, minScore = 0.12)
            if (search.results.isNotEmpty()) {
                val recipe = search.results[0].recipe
                // Servings come from the original text, not from the stripped query.
                val list = intentEngine.buildShoppingListFromRecipe(recipe, intentEngine.extractServings(text))
                return Reply(list, recipes = listOf(recipe), mode = IntentEngine.Mode.SHOPPING, source = "recipe")
            }
        }

        return Reply(
            """**Try a more specific shopping prompt**

- shopping list for tacos for 4
- grocery list for chicken, rice, and vegetables
- pantry basics for quick weeknight cooking""",
            mode = IntentEngine.Mode.SHOPPING,
            source = "fallback"
        )
    }

    /**
     * Only the first protein and the first starch fill their slots, and every later ingredient
     * goes under Produce. For chicken, beef, rice, onion this gives protein chicken, starch rice,
     * and produce beef and onion.
     */
    private fun buildShoppingListFromIngredients(text: String, ingredients: List<String>): String {
        val servings = intentEngine.extractServings(text)
        val proteins = setOf("chicken", "beef", "pork", "fish", "salmon", "shrimp", "tofu", "tuna", "beans", "lentils", "chickpeas", "eggs", "sausage", "bacon")
        val carbs = setOf("rice", "pasta", "potato", "potatoes", "bread", "tortilla", "tortillas", "quinoa", "noodles", "oats")
        val veg = mutableListOf<String>()
        var protein: String? = null
        var carb: String? = null
        for (ing in ingredients) {
            val lower = ing.lowercase()
            when {
                protein == null && lower in proteins -> protein = lower
                carb == null && lower in carbs -> carb = lower
                else -> veg.add(lower)
            }
        }

        return buildString {
            // With no servings found, the header is just "Shopping list".
            appendLine("**Shopping list${servings?.let { " (for $it)" } ?: ""}**\n")
            appendLine("**Protein**")
            appendLine("- ${protein ?: "your main protein"}")
            appendLine()
            appendLine("**Starch / base**")
            appendLine("- ${carb ?: "rice, pasta, or bread"}")
            appendLine()
            appendLine("**Produce**")
            if (veg.isNotEmpty()) {
                veg.forEach { appendLine("- $it") }
            } else {
                appendLine("- onion, garlic, a vegetable or two")
            }
            appendLine()
            appendLine("**Pantry**")
            appendLine("- olive oil, salt, pepper")
            appendLine("- stock or bouillon")
            appendLine("- herbs or spices to taste")
            append("\n_Build a flexible meal: cook the protein, add aromatics, fold in the starch and veg, season in layers._")
        }
    }

    private fun processPlanning(text: String, kbHit: IntentEngine.KbHit?): Reply {
        // Planning accepts knowledge-base hits from 4.4 upward, a lower bar than the 7.0 used in
        // respond.
        if (kbHit != null && kbHit.score >= 4.4) {
            return Reply(text = kbHit.text, mode = IntentEngine.Mode.PLANNING, source = kbHit.source, intent = kbHit.intentId)
        }
        return Reply(
            """**Meal planning works best with constraints.**

Try:
- meal plan for a busy week with chicken and rice
- batch cooking plan for 4 lunches
- weekly plan with pasta, tacos, and stir-fry""",
            mode = IntentEngine.Mode.PLANNING,
            source = "fallback"
        )
    }

    private fun processGuidance(text: String, kbHit: IntentEngine.KbHit?): Reply {
        if (kbHit != null && kbHit.score >= 4.4) {
            return Reply(text = kbHit.text, mode = IntentEngine.Mode.GUIDANCE, source = kbHit.source, intent = kbHit.intentId)
        }
        // The fallback search keeps at most two recipes at minScore 0.10. Their titles are not in
        // the text; they appear only as cards.
        val search = recipeEngine.search(text, topN = 2, minScore = 0.10)
        if (search.results.isNotEmpty()) {
            return Reply(
                text = "I don't have a specific technique note for that, but here are relevant recipes:",
                recipes = search.results.map { it.recipe },
                mode = IntentEngine.Mode.GUIDANCE,
                source = "recipe_fallback"
            )
        }
        return Reply(
            """**Describe the cooking problem directly.**

- Technique: “why are my vegetables not browning”
- Rescue: “how to fix soup that is too salty”
- Safety: “safe internal temperature for chicken”
- Swap: “butter substitute for baking”""",
            mode = IntentEngine.Mode.GUIDANCE,
            source = "fallback"
        )
    }
}
