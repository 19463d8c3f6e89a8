/*
 * Tests ChatModeLane, which answers portion, swap and fix requests about the recipe in the chat.
 * It either replies locally with text or escalates with a JSON context meant for a model. The
 * recipe is parsed from bullet lines by IngredientParser, and the lane holds a small substitution
 * table for butter and milk. PortionParser reads the scaling request that planPortion acts on.
 */
package app.recipe

import com.torleria.nativeapp.data.SubDbEntry
import com.torleria.nativeapp.data.Substitute
import com.torleria.nativeapp.ml.modes.ChatModeLane
import com.torleria.nativeapp.ml.modes.ChatModeLane.LanePlan
import com.torleria.nativeapp.ml.modes.PortionParser
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChatModesTest {
    /**
     * Five bullets for 4 servings. The last has no amount, which shows that lines without one pass
     * through unscaled.
     */
    private val recipe = ContextRecipe(
        "Pancakes", 4,
        listOf("- 1 1/2 cups flour", "- 2 eggs", "- 1 cup milk", "- 2 tbsp butter, melted", "- salt to taste")
            .mapNotNull { IngredientParser.parseBulletIngredient(it) },
    )
    private val lane = ChatModeLane(
        mapOf(
            "butter" to SubDbEntry("dairy", listOf(Substitute("coconut oil", "1:1", "high", "Same richness.", diet = listOf("dairy-free")))),
            "milk" to SubDbEntry(
                "dairy",
                listOf(
                    Substitute("buttermilk", "1:1", "high", "Tangier."),
                    Substitute("oat milk", "", "medium", "Neutral taste.", adjustment = "Add a pinch of sugar.", diet = listOf("dairy-free", "vegan")),
                ),
            ),
        ),
    )

    /**
     * Casts to the local branch, so a plan that escalates fails the test here.
     */
    private fun text(plan: LanePlan) = (plan as LanePlan.Local).text

    @Test
    fun portionScalesTheChatRecipe() {
        // For 6 servings from 4 the factor is 1.5: 1 1/2 cups becomes 2 1/4 cups, 2 eggs become 3
        // and 2 tbsp becomes 3 tbsp. The note melted moves into brackets.
        assertEquals(
            "**Pancakes — scaled for 6 servings** (from 4 servings)\n- 2 1/4 cups flour\n- 3 eggs\n" +
                "- 1 1/2 cups milk\n- 3 tbsp butter (melted)\n- salt to taste",
            text(lane.planPortion("make it for 6 people", recipe)),
        )
        // Halving puts the factor in the heading and writes 1 1/2 × 0.5 as the fraction 3/4.
        assertTrue(text(lane.planPortion("halve it", recipe)).startsWith("**Pancakes — scaled x0.5** (from 4 servings)\n- 3/4 cups flour\n"))
        // A vague request asks for a count and sets keepMode.
        val ask = lane.planPortion("make it bigger", recipe) as LanePlan.Local
        assertTrue(ask.keepMode && ask.text.startsWith("**How many servings?**"))
        // With no recipe in the chat, the lane asks for one first.
        assertTrue(text(lane.planPortion("for 6", null)).contains("**Ask me for a recipe first**"))
    }

    @Test
    fun swapAnswersFromTheSubstitutionTable() {
        // Butter lists one substitute, which appears both in the table and as the top pick with
        // its note.
        assertEquals(
            "**butter — best local substitutes**\n\n| Substitute | Ratio | Confidence |\n| --- | --- | --- |\n" +
                "| coconut oil | 1:1 | high |\n\n**Top pick — coconut oil:** Same richness.",
            text(lane.planSwap("what can I use for the butter", recipe)),
        )
        // Both phrasings land on the same target and give the same text.
        assertEquals(text(lane.planSwap("what can I use for the butter", recipe)), text(lane.planSwap("what can I use instead of butter", recipe)))
        val dairyFree = text(lane.planSwap("make it dairy-free", recipe))
        // A diet request works from the recipe's dairy items. Buttermilk lists no diet and is left
        // out, oat milk's blank ratio is shown as 1:1, and its adjustment is added.
        assertTrue(dairyFree, dairyFree.contains("| oat milk | 1:1 | medium |") && !dairyFree.contains("buttermilk"))
        // Butter, the other dairy item in the recipe, is mentioned below the table.
        assertTrue(dairyFree, dairyFree.contains("Add a pinch of sugar.") && dairyFree.contains("_Also dairy in this recipe: **butter**"))
        // A swap that names its own replacement is escalated. The context carries all five
        // ingredients and an empty target.
        val named = JSONObject((lane.planSwap("replace the eggs with flax", recipe) as LanePlan.Escalate).contextJson)
        assertEquals("" to 5, named.getString("target") to named.getJSONArray("ingredients").length())
        // Eggs has no entry in the table, so this request escalates with eggs as the target.
        assertEquals("eggs", JSONObject((lane.planSwap("swap eggs", recipe) as LanePlan.Escalate).contextJson).getString("target"))
    }

    @Test
    fun fixUsesTheRescueRulesOrEscalates() {
        // A salty complaint returns the stored salt fix text word for word.
        assertEquals(ChatModeLane.fixes["salt"], text(lane.planFix("My soup is way too salty!", "Soup")))
        // The first listed label wins when two match.
        assertEquals(ChatModeLane.fixes["salt"], text(lane.planFix("too salty and too sweet", null)))
        // No rule matches cracked icing, so the request escalates. The context holds the mistake
        // text and an empty title, because no recipe title was given.
        val ctx = JSONObject((lane.planFix("the icing cracked", null) as LanePlan.Escalate).contextJson)
        assertEquals("the icing cracked" to "", ctx.getString("mistake") to ctx.getString("recipe_title"))
    }

    @Test
    fun portionRequestsAndIngredientLines() {
        // PortionParser tells a servings count apart from a factor, and a word such as triple
        // becomes a factor.
        assertEquals(PortionParser.Result.Servings(8), PortionParser.parse("scale to 8 servings"))
        assertEquals(PortionParser.Result.Factor(1.5), PortionParser.parse("x1.5 please"))
        assertEquals(PortionParser.Result.Factor(3.0), PortionParser.parse("triple the batch"))
        // A name before the amount still parses, and kilos gives a null unit.
        assertEquals(RecipeItem("Flour", "2", null), IngredientParser.parseBulletIngredient("Flour    2 kilos"))
        // The number of a numbered line is dropped, and the text after the comma becomes the note.
        assertEquals(RecipeItem("sugar", "1/4", "cup", "packed"), IngredientParser.parseBulletIngredient("1. 1/4 cup sugar, packed"))
    }
}
