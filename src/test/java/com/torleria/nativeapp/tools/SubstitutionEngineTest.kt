/*
 * Checks SubstitutionEngine's fuzzy lookup of an ingredient name and its filtered substitute
 * search, using an in-memory table. A lookup returns null when the input is too close to two keys
 * to tell apart, or when a category filter excludes the match. search trims its input and keeps
 * only substitutes that fit the requested diet.
 */
package com.torleria.nativeapp.tools

import com.torleria.nativeapp.data.SubDbEntry
import com.torleria.nativeapp.data.Substitute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SubstitutionEngineTest {
    /**
     * The two sugar entries share a category and have no substitutes; they exist so that a bare
     * "sugar" is equally close to both. Butter's ratios come in several forms ("3:4", "1 : 2", "to
     * taste").
     */
    private val engine = SubstitutionEngine(
        mapOf(
            "butter" to SubDbEntry(
                "fats-oils",
                listOf(
                    Substitute("olive oil", "3:4", "minor", diet = listOf("vegan")),
                    Substitute("ghee", "1:1", "drop-in"),
                    Substitute("applesauce", "1 : 2", "compromise", diet = listOf("vegan")),
                    Substitute("coconut oil", "1:1", "science"),
                    Substitute("margarine", "to taste", "minor"),
                ),
            ),
            "all-purpose flour" to SubDbEntry("flours-starches", listOf(Substitute("cake flour", "8:7", "minor"))),
            "brown sugar" to SubDbEntry("sweeteners"),
            "white sugar" to SubDbEntry("sweeteners"),
        ),
    )

    @Test
    fun matchingIsFuzzyButNeverAmbiguousAndFiltersApply() {
        // Case, doubled spaces and trailing punctuation must not stop an exact match.
        assertEquals("all-purpose flour", engine.findBestMatch("All-Purpose  flour!"))
        // A transposed-letter typo still resolves to the one nearby key.
        assertEquals("butter", engine.findBestMatch("buttre"))
        // "sugar" fits brown and white sugar equally, so no match is returned rather than a guess.
        assertNull(engine.findBestMatch("sugar"))
        // A full name still resolves when another key shares most of its words.
        assertEquals("brown sugar", engine.findBestMatch("brown sugar"))
        // Butter is filed under fats-oils, so filtering on dairy-eggs yields nothing, even for the
        // exact name.
        assertNull(engine.findBestMatch("butter", "dairy-eggs"))
        val vegan = engine.search(" Butter ", 1.0, "cup", listOf("vegan"))!!
        // Only the two vegan-tagged substitutes remain, in table order.
        assertEquals(listOf("olive oil", "applesauce"), vegan.subs.map { it.name })
        // The fixture's "minor" string comes back as the MINOR confidence.
        assertEquals(SubstitutionEngine.Confidence.MINOR, vegan.subs[0].confidence)
    }
}
