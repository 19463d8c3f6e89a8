/*
 * Turns one chat message into a Reply by combining a knowledge-base intent match, a mode picked
 * from trigger phrases, and the recipe search index. reply normalizes the text, chooses shopping,
 * planning, guidance or recipe mode, and scores every KB intent against the raw text. The best
 * hit, or else a reference section, becomes the candidate answer. Shopping, planning and guidance
 * modes each return from inside reply, while recipe mode either returns a strong answer or hands
 * off to replyForPantry. replyForPantry ranks recipes by pantry overlap when two or more
 * ingredients are named, and otherwise falls back to free-text recipe search.
 */
package app.kb

import app.chat2.IngredientNormalizer
import com.torleria.nativeapp.data.KbIntent
import java.util.Locale

/**
 * Assistant orchestration:
 * 1. User ingredients + recipe intent → pantry-ranked recipes
 * 2. KB intent patterns (guidance / technique-style prompts)
 * 3. Recipe search fallback for dish names / cuisines
 */
class ChefResponder(
    val recipeEngine: RecipeSearchIndex,
    val intentEngine: KbSearcher,
) {
    fun reply(text: String): Reply {
        // Blank input returns before any searcher state, including lastQuery, is touched.
        if (text.isBlank()) return Reply(text = "", source = "empty")

        val q = IngredientNormalizer.normalize(text)

        // Trigger lists are checked by substring against the normalized text in this order, so a
        // message containing both a shopping and a technique trigger is treated as shopping.
        val mode = when {
            intentEngine.shoppingTriggers.any { q.contains(it) } -> ReplyMode.SHOPPING
            intentEngine.mealPlanTriggers.any { q.contains(it) } -> ReplyMode.PLANNING
            intentEngine.techniqueTriggers.any { q.contains(it) } -> ReplyMode.GUIDANCE
            else -> ReplyMode.RECIPE
        }

        // Ingredients and the recipe-request flag are read from the raw text, not from the
        // normalized q.
        val userIngredients = intentEngine.findIngredients(text)
        val wantsRecipes = intentEngine.isRecipeQuery(text)
        // This is written on the shared searcher on every non-blank call, before any of the early
        // returns below.
        intentEngine.lastQuery = text

        // Best-scoring KB intent, falling back to the reference sections
        val intents = intentEngine.kb?.intents
        val responses = intentEngine.kb?.responses
        var kbAnswer: KbHit? = null
        if (intents != null && intents.isNotEmpty() && responses != null) {
            var bestScore = 0.0
            var best: KbIntent? = null
            for (candidate in intents) {
                val patterns = candidate.patterns
                // An intent without patterns or a response id could never produce an answer, so it
                // is skipped before scoring.
                if (patterns == null || candidate.responseId == null) continue
                val score = KbSearcher.scoreIngredientMatch(text, patterns)
                // Strict greater-than keeps the earliest intent on ties, and because bestScore
                // starts at 0.0 an intent scoring zero is never chosen.
                if (score > bestScore) {
                    best = candidate
                    bestScore = score
                }
            }
            // Only a hit of at least 4.5 becomes a KB answer; if the response id has no entry,
            // kbAnswer also stays null.
            if (best != null && bestScore >= 4.5) {
                var response = responses[best.responseId]
                if (response != null) {
                    val placeholders = intentEngine.kb?.placeholders
                    if (placeholders != null) {
                        // Each {word} token is replaced by its placeholder value, and unknown keys
                        // stay as written: with only temp mapped to "200C", the text "Bake at
                        // {temp} for {time}" becomes "Bake at 200C for {time}".
                        response = Regex("\\{(\\w+)\\}").replace(response) { match ->
                            placeholders[match.groupValues[1]] ?: match.value
                        }
                    }
                    kbAnswer = KbHit(response, best.id, bestScore, "kb")
                }
            }
        }
        // A KB hit always wins; otherwise the first non-null reference section is taken in the
        // order ratios, units, techniques. The score thresholds below still apply to whichever
        // answer is used.
        val answer = kbAnswer
            ?: intentEngine.findReference("ratios")
            ?: intentEngine.findReference("units")
            ?: intentEngine.findReference("techniques")

        when (mode) {
            ReplyMode.RECIPE -> Unit
            ReplyMode.SHOPPING -> {
                // With two or more recognized ingredients, the list is built from the user's own
                // items rather than from a recipe.
                if (userIngredients.size >= 2) {
                    val servings = KbSearcher.parseServings(text)
                    val proteins = setOf(
                        "chicken", "beef", "pork", "fish", "salmon", "shrimp", "tofu", "tuna", "beans",
                        "lentils", "chickpeas", "eggs", "sausage", "bacon",
                    )
                    val starches = setOf(
                        "rice", "pasta", "potato", "potatoes", "bread", "tortilla", "tortillas",
                        "quinoa", "noodles", "oats",
                    )
                    var chosenProtein: String? = null
                    var chosenStarch: String? = null
                    val produce = mutableListOf<String>()
                    // Only the first protein and the first starch become headline items, and
                    // everything else, including a second protein, lands under produce. For
                    // example, chicken, beef, rice, onion gives protein chicken, starch rice, and
                    // produce beef and onion.
                    for (ing in userIngredients) {
                        val low = ing.lowercase()
                        when {
                            chosenProtein == null && low in proteins -> chosenProtein = low
                            chosenStarch == null && low in starches -> chosenStarch = low
                            else -> produce += low
                        }
                    }
                    val sb = StringBuilder("**Shopping list")
                    if (servings != null) sb.append(" (for $servings)")
                    sb.append("**\n\n")
                    sb.append("**Protein**\n- ${chosenProtein ?: "your main protein"}\n\n")
                    sb.append("**Starch / base**\n- ${chosenStarch ?: "rice, pasta, or bread"}\n\n")
                    sb.append("**Produce**\n")
                    if (produce.isNotEmpty()) {
                        produce.forEach { sb.append("- $it\n") }
                    } else {
                        sb.append("- onion, garlic, a vegetable or two\n")
                    }
                    sb.append("\n**Pantry**\n- olive oil, salt, pepper\n- stock or bouillon\n- herbs or spices to taste\n\n")
                    sb.append("_Build a flexible meal: cook the protein, add aromatics, fold in the starch and veg, season in layers._")
                    return Reply(text = sb.toString(), mode = ReplyMode.SHOPPING, source = "user_input")
                }

                // Strips the request phrasing so only the dish remains for search, e.g. "Shopping
                // list for tacos for 4" becomes "tacos for 4".
                val cleaned = text.lowercase()
                    .replace(Regex("shopping list for|grocery list for|buy for|groceries for|shop for"), "")
                    .trim()
                // Fewer than three leftover characters is treated as too little to search on.
                if (cleaned.length >= 3) {
                    val recipeResults = recipeEngine.search(cleaned, topK = 1, minScore = 0.12).results
                    if (recipeResults.isNotEmpty()) {
                        val recipe = recipeResults[0].recipe
                        val servings = KbSearcher.parseServings(text)
                        // Scale is requested servings divided by recipe servings, e.g. 6 requested
                        // for a 4-serving recipe gives 1.5. Without a parsed serving count, or
                        // without a positive recipe count, it stays 1.0.
                        val scale = if (servings != null && recipe.servings > 0) {
                            servings.toDouble() / recipe.servings
                        } else {
                            1.0
                        }

                        val categories = mutableMapOf<String, MutableList<String>>()
                        for (ing in recipe.ingredients.orEmpty()) {
                            val name = ing.name ?: continue
                            val nameLower = name.lowercase()
                            // Categories are tested by substring in the order protein, produce,
                            // dairy, and the first list that matches wins. So "chicken stock" is
                            // filed as protein, and a name matching no list goes to pantry.
                            val cat = when {
                                listOf(
                                    "chicken", "beef", "pork", "lamb", "turkey", "duck", "steak",
                                    "sausage", "bacon", "ham", "salmon", "fish", "shrimp", "tuna", "cod",
                                    "seafood",
                                ).any { nameLower.contains(it) } -> "protein"
                                listOf(
                                    "garlic", "onion", "tomato", "lemon", "lime", "basil", "parsley",
                                    "cilantro", "rosemary", "thyme", "mint", "dill", "spinach", "kale",
                                    "broccoli", "carrot", "celery", "pepper", "mushroom", "zucchini",
                                    "avocado", "cucumber", "potato", "corn", "peas", "apple", "banana",
                                    "orange", "ginger", "chili", "shallot", "leek",
                                ).any { nameLower.contains(it) } -> "produce"
                                listOf(
                                    "butter", "milk", "cream", "cheese", "yogurt", "mozzarella",
                                    "parmesan", "cheddar", "ricotta", "feta", "egg",
                                ).any { nameLower.contains(it) } -> "dairy"
                                else -> "pantry"
                            }

                            var amountStr = ""
                            val amount = ing.amount
                            // The raw amount is kept as a fallback, so text that parseQuantity
                            // rejects with an exception is shown unscaled.
                            if (!amount.isNullOrBlank()) {
                                amountStr = amount
                                // Decimal commas become dots before parsing, so "1,5" is read like
                                // "1.5".
                                val clean = amount.replace(",", ".").trim()
                                try {
                                    val qty = KbSearcher.parseQuantity(clean)
                                    val scaled = qty * scale
                                    val value = scaled.toInt()
                                    // Whole results print without decimals, and other values are
                                    // rounded to two places with trailing zeros dropped. For
                                    // example, 2 × 1.5 gives "3", 1.5 × 1.5 gives "2.25", and 0.5
                                    // × 1.0 gives "0.5".
                                    amountStr = if (scaled == value.toDouble()) {
                                        value.toString()
                                    } else {
                                        "%.2f".format(Locale.ROOT, scaled).trimEnd('0').trimEnd('.')
                                    }
                                } catch (_: Exception) {
                                }
                            }

                            val unit = ing.unit.orEmpty()
                            // Amount and unit are each left out when blank, so an ingredient with
                            // neither shows only its name.
                            val display = when {
                                amountStr.isNotBlank() && unit.isNotBlank() -> "$amountStr $unit $name"
                                amountStr.isNotBlank() -> "$amountStr $name"
                                else -> name
                            }
                            // mutableMapOf keeps insertion order, so each category section appears
                            // where its first ingredient occurs in the recipe.
                            categories.getOrPut(cat) { mutableListOf() }.add(display)
                        }

                        val sb = StringBuilder()
                        sb.append("**Shopping list — ${recipe.title}**")
                        if (servings != null) sb.append(" (for $servings)")
                        sb.append("\n\n")

                        for ((cat, items) in categories) {
                            val catName = cat.replaceFirstChar { it.uppercase() }
                            sb.append("**$catName**\n")
                            for (item in items) sb.append("- $item\n")
                            sb.append("\n")
                        }
                        sb.append("_Scaled from the recipe. Tap a recipe card to view full steps._")
                        return Reply(
                            text = sb.toString(),
                            recipes = listOf(recipe),
                            mode = ReplyMode.SHOPPING,
                            source = "recipe",
                        )
                    }
                }

                // Reached when fewer than two ingredients were recognized and no recipe cleared
                // the 0.12 search minimum.
                return Reply(
                    text = "**Try a more specific shopping prompt**\n\n" +
                        "- shopping list for tacos for 4\n" +
                        "- grocery list for chicken, rice, and vegetables\n" +
                        "- pantry basics for quick weeknight cooking",
                    source = "fallback",
                    mode = ReplyMode.SHOPPING,
                )
            }
            ReplyMode.PLANNING -> {
                // Planning accepts a KB or reference answer scoring 4.4 or more; otherwise it
                // offers example prompts instead of searching recipes.
                if (answer != null && answer.score >= 4.4) {
                    return Reply(
                        text = answer.text,
                        mode = ReplyMode.PLANNING,
                        source = answer.source,
                        intent = answer.intentId,
                    )
                }
                return Reply(
                    text = "**Meal planning works best with constraints.**\n\n" +
                        "Try:\n" +
                        "- meal plan for a busy week with chicken and rice\n" +
                        "- batch cooking plan for 4 lunches\n" +
                        "- weekly plan with pasta, tacos, and stir-fry",
                    source = "fallback",
                    mode = ReplyMode.PLANNING,
                )
            }
            ReplyMode.GUIDANCE -> {
                if (answer != null && answer.score >= 4.4) {
                    return Reply(
                        text = answer.text,
                        mode = ReplyMode.GUIDANCE,
                        source = answer.source,
                        intent = answer.intentId,
                    )
                }
                // When no answer is strong enough, guidance tries up to two recipes at a looser
                // 0.10 minimum before falling back to example prompts.
                val fallbackRecipes = recipeEngine.search(text, topK = 2, minScore = 0.10).results
                if (fallbackRecipes.isNotEmpty()) {
                    return Reply(
                        text = "I don't have a specific technique note for that, but here are relevant recipes:",
                        recipes = fallbackRecipes.map { it.recipe },
                        mode = ReplyMode.GUIDANCE,
                        source = "recipe_fallback",
                    )
                }
                return Reply(
                    text = "**Describe the cooking problem directly.**\n\n" +
                        "- Technique: “why are my vegetables not browning”\n" +
                        "- Rescue: “how to fix soup that is too salty”\n" +
                        "- Safety: “safe internal temperature for chicken”\n" +
                        "- Swap: “butter substitute for baking”",
                    mode = ReplyMode.GUIDANCE,
                    source = "fallback",
                )
            }
        }

        // Only recipe mode gets here, since every other branch above returns. A recipe request
        // naming two or more ingredients goes straight to pantry ranking, ahead of any KB answer.
        if (wantsRecipes && userIngredients.size >= 2) {
            return replyForPantry(text)
        }

        // A KB or reference answer scoring 8.0 or more is returned as the reply.
        if (answer != null && answer.score >= 8.0) {
            return Reply(text = answer.text, mode = ReplyMode.RECIPE, source = answer.source, intent = answer.intentId)
        }

        // Answers scoring from 7.0 up to 8.0 are returned with the current mode, which is recipe
        // mode at this point.
        if (answer != null && answer.score >= 7.0) {
            return Reply(text = answer.text, mode = mode, source = answer.source, intent = answer.intentId)
        }

        // Anything weaker goes to pantry ranking or recipe search.
        return replyForPantry(text)
    }

    /**
     * Recomputes ingredients and the recipe-request flag from the text, so this can be called
     * directly without going through reply.
     */
    fun replyForPantry(text: String): Reply {
        val userIngredients = intentEngine.findIngredients(text)
        val wantsRecipes = intentEngine.isRecipeQuery(text)

        if (wantsRecipes && userIngredients.size >= 2) {
            // Pantry ranking needs a ready index; otherwise matches stays empty and control falls
            // through to free-text search below.
            val matches = if (recipeEngine.isReady && userIngredients.isNotEmpty()) {
                // User ingredients are normalized with the same normalizer reply uses, then
                // compared with each recipe's ingredient names by exact set membership.
                val normalized = userIngredients.map { IngredientNormalizer.normalize(it) }.toSet()
                recipeEngine.recipes.mapNotNull { recipe ->
                    val ingredientSet = recipe.ingredientNames().toSet()
                    if (ingredientSet.isEmpty()) return@mapNotNull null
                    val matched = ingredientSet.count { it in normalized }
                    val total = ingredientSet.size
                    val overlap = matched.toDouble() / total
                    val missing = ingredientSet.filter { it !in normalized }
                    // Because missing holds every unmatched name, completeness equals overlap. For
                    // example, 3 of 5 on hand gives 0.06 + 0.39 + 0.20 = 0.65, plus the 0.05 bonus
                    // for reaching 60% overlap, for 0.70.
                    val completeness = 1 - missing.size.toDouble() / total
                    var score = completeness * 0.10 + (overlap * 0.65 + 0.20)
                    if (overlap >= 0.60) score += 0.05
                    // Recipes sharing no ingredient with the user are dropped, and only the four
                    // highest scores are kept.
                    if (matched == 0 || score < 0.15) null
                    else PantryMatch(recipe, score, overlap, missing)
                }.sortedByDescending { it.score }
                    .take(4)
            } else {
                emptyList()
            }

            if (matches.isNotEmpty()) {
                val sb = StringBuilder("**From your pantry I can make:**\n\n")
                matches.forEachIndexed { i, match ->
                    sb.append(
                        "${i + 1}. **${match.recipe.title}** — " +
                            "${(match.ingredientOverlap * 100).toInt()}% of ingredients on hand",
                    )
                    if (match.missing.isNotEmpty()) {
                        // At most four missing ingredients are listed per recipe.
                        sb.append("\n   _Missing: ${match.missing.take(4).joinToString(", ")}_")
                    }
                    sb.append("\n")
                }
                sb.append("\n_Tap a recipe card to view the full method._")
                return Reply(
                    text = sb.toString(),
                    recipes = matches.map { it.recipe },
                    mode = ReplyMode.RECIPE,
                    source = "pantry",
                )
            }
        }

        // Free-text search with a low 0.05 minimum covers dish names, cuisines, and pantry
        // requests that produced no match.
        val search = recipeEngine.search(text, topK = 4, minScore = 0.05)
        val results = search.results
        val notes = search.notes

        if (results.isEmpty()) {
            // Search notes, if any, are appended after a blank line; with none the notice is
            // empty.
            val notice = notes.takeIf { it.isNotEmpty() }?.joinToString("\n")?.let { "\n\n$it" }.orEmpty()
            return Reply(
                text = "I couldn't find a strong recipe match for that.$notice\n\n" +
                    "Try naming an ingredient, cuisine, or dish — e.g. “quick chicken pasta” or “vegan chili”.",
                source = "no_match",
            )
        }

        val sb = StringBuilder("**Here's what I'd cook:**\n\n")
        results.forEachIndexed { i, scored ->
            val recipe = scored.recipe
            sb.append("${i + 1}. **${recipe.title}**")
            // A blank cuisine and a non-positive total time are left out of the line.
            recipe.cuisine?.takeIf { it.isNotBlank() }?.let { sb.append(" · $it") }
            if (recipe.totalTime > 0) sb.append(" · ${recipe.totalTime} min")
            sb.append("\n")
        }
        sb.append("\n_Tap a card for the full recipe._")
        if (notes.isNotEmpty()) {
            sb.append("\n\n")
            sb.append(notes.joinToString("\n"))
        }
        return Reply(
            text = sb.toString(),
            recipes = results.map { it.recipe },
            mode = ReplyMode.RECIPE,
            source = "recipe_search",
        )
    }
}
