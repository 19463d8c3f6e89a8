/*
 * Tests ToolRunner, which runs a model's tool call by name with JSON arguments and returns text,
 * an ok flag and a payload. The runner is built from three things: a two-recipe ChefKnowledge, a
 * substitution table given as JSON, and an alias map from other-language names to table keys. The
 * scale tool works on a recipe parsed from the chat's markdown. find_recipes filters the knowledge
 * by query and by a time cap.
 */
package app.assistant

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.data.EnamelFamily
import com.torleria.nativeapp.data.Ingredient
import com.torleria.nativeapp.data.Recipe
import com.torleria.nativeapp.ml.brain.ChefKnowledge
import com.torleria.nativeapp.ml.brain.MemoryTasteStore
import com.torleria.nativeapp.ml.brain.TasteModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import tokenizer.TokenizerUtils

/** The tools a model's tool call runs: convert, scale, swap and find_recipes. */
class ToolRunnerTest {
    /**
     * Wraps a minimal Recipe in a CatalogRecipe. The family is just the first enum value, which no
     * test reads.
     */
    private fun recipe(slug: String, title: String, minutes: Int, vararg ingredients: String) = CatalogRecipe(
        Recipe(title = title, slug = slug, totalTime = minutes, ingredients = ingredients.map { Ingredient(name = it) }),
        slug, title, EnamelFamily.values()[0],
    )

    /**
     * The alias maps beurre to butter, so a swap asked for in French reads butter's substitutes.
     */
    private val tools = ToolRunner(
        ChefKnowledge.build(
            listOf(recipe("chicken-rice", "Chicken and rice", 40, "chicken", "rice"), recipe("lemon-rice", "Lemon rice", 20, "rice", "lemon")),
            emptyMap(), emptyMap(), TasteModel(MemoryTasteStore()),
        ),
        JsonParser.parseString("""{"butter":{"category":"dairy","substitutes":[{"name":"olive oil","ratio":"3/4","note":"For sauteing.","diet":["dairy-free"]},{"name":"ghee","ratio":"1:1"}]}}""").asJsonObject,
        mapOf("beurre" to "butter"),
    )

    /**
     * Parses the argument string into a JsonObject, as a model's call would send it. The recipe
     * defaults to null, which stands for a chat with no recipe in it.
     */
    private fun run(name: String, arguments: String, recipe: ParsedRecipe? = null) =
        tools.runTool(name, JsonParser.parseString(arguments) as JsonObject, recipe, null)

    @Test
    fun convertsUnitsTemperaturesAndIngredientsByDensity() {
        // Unit spellings vary here (cups, mL, °F, celsius), and each is accepted.
        assertEquals("1 cup = 237 ml", run("convert", """{"amount":1,"from":"cups","to":"mL"}""").text)
        // The amount may arrive as a string. Turning cups into grams takes the ingredient's
        // density, which is why flour is named.
        assertEquals("2 cup flour = 240 g", run("convert", """{"amount":"2","from":"cup","to":"grams","ingredient":"flour"}""").text)
        assertEquals("350 F = 177 C", run("convert", """{"amount":350,"from":"°F","to":"celsius"}""").text)
        // With no ingredient there is no density for a volume-to-weight conversion, so the call
        // fails.
        assertFalse(run("convert", """{"amount":1,"from":"cup","to":"g"}""").ok)
    }

    @Test
    fun scalesTheChatRecipe() {
        val parsed = TokenizerUtils.parseEntry("## Pancakes\n**Servings:** 4 · **Time:** 20 min\n\n### Ingredients\n- 1 1/2 cups flour\n- 2 eggs\n- salt\n\n### Method\n1. Mix.\n2. Fry.")
        val scaled = run("scale", """{"servings":6}""", parsed)
        // The factor is 6 / 4 = 1.5. So 1 1/2 cups becomes 2.25 cups and 2 eggs become 3, while
        // salt has no amount and stays. The servings line is rewritten and every other line is
        // copied.
        assertEquals("## Pancakes\n**Servings:** 6 · **Time:** 20 min\n\n### Ingredients\n- 2.25 cups flour\n- 3 eggs\n- salt\n\n### Method\n1. Mix.\n2. Fry.", scaled.text)
        // The scaled text parses back with 6 servings.
        assertEquals(6.0, TokenizerUtils.parseEntry(scaled.text).servings, 0.0)
        // With no chat recipe the scale call fails.
        assertFalse(run("scale", """{"servings":6}""").ok)
    }

    @Test
    fun swapsAndFindsRecipes() {
        // The dairy-free filter keeps olive oil and drops ghee, which lists no diet. The heading
        // keeps the name as the user asked for it.
        assertEquals("Substitutes for beurre:\n- olive oil (3/4): For sauteing.", run("swap", """{"ingredient":"beurre","diet":["dairy-free"]}""").text)
        val found = run("find_recipes", """{"query":"rice","max_minutes":30}""")
        // Chicken and rice also matches rice but takes 40 minutes, which is over the 30-minute
        // cap.
        assertEquals("1. Lemon rice (20 min)", found.text)
        assertEquals(listOf("lemon-rice"), found.payload.recipes)
    }
}
