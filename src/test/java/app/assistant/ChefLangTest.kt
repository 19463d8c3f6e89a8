/*
 * Tests ChefLang with its dictionaries loaded before each test. It checks detectLanguage on
 * Spanish, French, English, Cyrillic and one-word input, and normalizeLanguage on locale tags. It
 * also checks that buildToolCall turns Spanish tool arguments into English. The call helper always
 * passes "es" and returns only the arguments object.
 */
package app.assistant

import android.app.Application
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Reply language detection and the tool-call arguments translated to English with chef_lang.json. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChefLangTest {
    @Before
    fun loadDictionaries() = ChefLang.loadResources(RuntimeEnvironment.getApplication())

    @Test
    fun detectsTheLanguageOfAMessage() {
        val spanish = ChefLang.detectLanguage("pollo con arroz y ajo")
        assertEquals("es", spanish.lang)
        assertTrue(spanish.confident)
        assertEquals(3, spanish.food)
        assertEquals("fr", ChefLang.detectLanguage("poulet avec du riz").lang)
        assertEquals("en", ChefLang.detectLanguage("chicken with rice").lang)
        assertEquals("es", ChefLang.detectLanguage("¿Qué hago?").lang)
        val russian = ChefLang.detectLanguage("Курица с рисом")
        // Cyrillic text gives lang "other" with script "ru".
        assertEquals("other" to "ru", russian.lang to russian.script)
        val unsure = ChefLang.detectLanguage("hola")
        // The single word "hola" is not enough: lang is null and the result is not confident.
        assertEquals(null, unsure.lang)
        assertFalse(unsure.confident)
        assertEquals("es", ChefLang.normalizeLanguage("es_MX"))
        // The region suffix is dropped, and the unsupported "pt" falls back to "en".
        assertEquals("en", ChefLang.normalizeLanguage("pt-BR"))
    }

    private fun call(name: String, arguments: String, userText: String? = null): JsonObject =
        ChefLang.buildToolCall(name, JsonParser.parseString(arguments).asJsonObject, "es", userText)
            .getAsJsonObject("arguments")

    @Test
    fun toolArgumentsComeOutInEnglish() {
        // Words are translated and "con" is dropped: "pollo con arroz" becomes "chicken rice".
        assertEquals("chicken rice", call("find_recipes", "{\"query\":\"pollo con arroz\"}").get("query").asString)
        // A comma-separated string becomes a JSON array of English names.
        assertEquals("[\"tomato\",\"garlic\"]", call("swap", "{\"ingredients\":\"tomate, ajo\"}").get("ingredients").toString())
        // With no query given, one is built from the user text.
        assertEquals("dinner quick chicken", call("find_recipes", "{}", "quiero una cena rapida con pollo").get("query").asString)
        // When max_minutes is given, no query is added from the user text.
        assertFalse(call("find_recipes", "{\"max_minutes\":30}", "cena con pollo").has("query"))
        // The open_tool name stays untranslated.
        assertEquals("Arroz", call("open_tool", "{\"name\":\"Arroz\",\"label\":\"pollo\"}").get("name").asString)
        // An argument that is only "con" is removed entirely.
        assertFalse(call("convert", "{\"from\":\"con\"}").has("from"))
    }
}
