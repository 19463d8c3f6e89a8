/*
 * Tests ChefResponder, which picks the source of a reply to a question. The sources are pantry
 * matching, recipe search, a knowledge-base intent, a reference section, shopping lists or a
 * fallback. The responder is built from a RecipeSearchIndex over three recipes and a KbSearcher
 * holding one intent and one unit reference entry. Each test checks the source, mode, ranked
 * recipes or rendered markdown of one reply.
 */
package app.kb

import com.torleria.nativeapp.data.ChefKb
import com.torleria.nativeapp.data.CookingReference
import com.torleria.nativeapp.data.Ingredient
import com.torleria.nativeapp.data.KbIntent
import com.torleria.nativeapp.data.Recipe
import com.torleria.nativeapp.data.RecipeIndex
import com.torleria.nativeapp.data.RefEntry
import com.torleria.nativeapp.data.VocabEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ChefResponderTest {
    private fun ing(name: String, amount: String? = null, unit: String? = null) = Ingredient(name, amount, unit)

    /**
     * Three recipes with different cuisines, times, servings and amount formats. The word rice
     * appears in two of them, so pantry and search cases have more than one candidate.
     */
    private val recipes = listOf(
        Recipe(
            id = "r1", title = "Chicken Fried Rice", cuisine = "Chinese", totalTime = 25, servings = 4, tags = listOf("quick"),
            ingredients = listOf(ing("chicken", "1", "lb"), ing("rice", "2", "cups"), ing("onion", "1"), ing("soy sauce", "2", "tbsp"), ing("egg", "2")),
        ),
        Recipe(
            id = "r2", title = "Pad Thai", cuisine = "Thai", totalTime = 30, servings = 2, tags = listOf("asian", "noodles"),
            ingredients = listOf(ing("rice noodles", "8", "oz"), ing("shrimp", "1/2", "lb"), ing("peanuts", "1 1/2", "tbsp"), ing("lime", "1")),
        ),
        Recipe(
            id = "r3", title = "Margherita Pizza", cuisine = "Italian", totalTime = 40, servings = 2, tags = listOf("italian"),
            ingredients = listOf(ing("flour", "2", "cups"), ing("tomato", "1", "cup"), ing("mozzarella", "4", "oz"), ing("basil")),
        ),
    )

    private fun responder(): ChefResponder {
        val index = RecipeSearchIndex()
        // The vocabulary is every distinct lowercase word of the recipes' searchable text, and
        // each entry is built from its position and the same value 1.5.
        val terms = recipes.flatMap { RecipeSearchIndex.searchableText(it).lowercase().split(" ") }.distinct()
        // ingredientIndex maps each ingredient name to the ids of the recipes that use it.
        index.load(
            RecipeIndex(
                vocabulary = terms.withIndex().associate { (i, t) -> t to VocabEntry(i, 1.5) },
                ingredientIndex = recipes.flatMap { r -> r.ingredientNames().map { it to r.id!! } }
                    .groupBy({ it.first }, { it.second }),
                recipes = recipes,
            ),
        )
        val searcher = KbSearcher()
        // The response has two placeholders but only oil has a value, so the test can see that an
        // unknown placeholder is left as typed.
        searcher.kb = ChefKb(
            intents = listOf(KbIntent("smoke", listOf("smoke point"), "r_smoke")),
            responses = mapOf("r_smoke" to "Use {oil} for searing; {x} stays."),
            placeholders = mapOf("oil" to "avocado oil"),
        )
        searcher.reference = CookingReference(
            units = listOf(RefEntry("tbsp_cup", listOf("tablespoons in a cup"), "16 tablespoons make a cup.")),
        )
        return ChefResponder(index, searcher)
    }

    @Test
    fun pantryQueryRanksRecipesByIngredientsOnHand() {
        val reply = responder().reply("What can I make with chicken, rice and onion?")
        assertEquals("pantry", reply.source)
        assertEquals("Chicken Fried Rice", reply.recipes.first().title)
        // Recipes with none of the named ingredients are no pantry matches.
        assertEquals(1, reply.recipes.size)
        // Three of the five ingredients are on hand, and 3 / 5 = 60%. The two that were not named
        // are listed as missing.
        assertTrue(reply.text, reply.text.contains("**Chicken Fried Rice** — 60% of ingredients on hand\n   _Missing: soy sauce, egg_"))
    }

    @Test
    fun searchFindsADishByNameAndSuggestsIngredients() {
        val reply = responder().reply("thai noodles")
        assertEquals("recipe_search", reply.source)
        assertEquals("Pad Thai", reply.recipes.first().title)
        assertTrue(reply.text, reply.text.contains("1. **Pad Thai** · Thai · 30 min"))
        // The query word noodles matches only part of the ingredient name rice noodles, and the
        // reply offers the full name as a suggestion.
        assertTrue(reply.text, reply.text.contains("Did you mean \u201Crice noodles\u201D?"))
    }

    @Test
    fun knowledgeBaseAnswerFillsPlaceholders() {
        val reply = responder().reply("what is the smoke point of olive oil")
        assertEquals("kb", reply.source)
        assertEquals("smoke", reply.intent)
        // {oil} is filled from placeholders, while {x} has no entry and stays as written.
        assertEquals("Use avocado oil for searing; {x} stays.", reply.text)
    }

    @Test
    fun referenceSectionAnswersWhenNoIntentMatches() {
        // No intent phrase matches this wording, so the reference units entry answers. The mode is
        // guidance and the source is named after its section.
        val reply = responder().reply("how many tablespoons in a cup")
        assertEquals(ReplyMode.GUIDANCE, reply.mode)
        assertEquals("reference_units", reply.source)
        assertEquals("16 tablespoons make a cup.", reply.text)
    }

    @Test
    fun shoppingListFromNamedIngredients() {
        val text = responder().reply("shopping list for chicken, rice and spinach for 4").text
        // The named ingredients are sorted into aisle groups, with the servings count in the
        // heading and no amounts.
        assertTrue(text, text.startsWith("**Shopping list (for 4)**\n\n**Protein**\n- chicken\n\n**Starch / base**\n- rice\n\n**Produce**\n- spinach\n"))
    }

    @Test
    fun shoppingListFromARecipeIsScaledAndGrouped() {
        val reply = responder().reply("grocery list for pad thai for 4")
        assertEquals("recipe", reply.source)
        // Pad Thai serves 2, so for 4 each amount doubles: 8 oz becomes 16 oz, 1/2 lb becomes 1 lb
        // and 1 1/2 tbsp becomes 3 tbsp.
        assertTrue(reply.text, reply.text.startsWith("**Shopping list — Pad Thai** (for 4)\n\n**Pantry**\n- 16 oz rice noodles\n"))
        assertTrue(reply.text, reply.text.contains("**Protein**\n- 1 lb shrimp\n"))
        assertTrue(reply.text, reply.text.contains("- 3 tbsp peanuts\n"))
    }

    @Test
    fun planningAndGuidancePromptsFallBack() {
        val r = responder()
        val plan = r.reply("help me with a meal plan for the week")
        // A plan request falls back in planning mode, and a how-to for a known dish falls back
        // with that recipe attached. Blank input gives the empty source.
        assertEquals(ReplyMode.PLANNING to "fallback", plan.mode to plan.source)
        val guide = r.reply("how to make margherita pizza")
        assertEquals("recipe_fallback", guide.source)
        assertEquals("Margherita Pizza", guide.recipes.first().title)
        assertEquals("empty", r.reply("  ").source)
    }

    @Test
    fun scoringTiersAndServings() {
        // A near miss of a phrase scores in the fuzzy tier: 7 + 2 x (1 - 1/11).
        assertEquals(8.818, KbSearcher.scoreIngredientMatch("smoke pont", listOf("smoke point")), 0.001)
        // parseServings returns 12 for a request that serves 20.
        assertEquals(12, KbSearcher.parseServings("dinner that serves 20"))
        // A mixed number is summed: 1 + 1/2 = 1.5.
        assertEquals(1.5, KbSearcher.parseQuantity("1 1/2"), 1e-9)
    }
}
