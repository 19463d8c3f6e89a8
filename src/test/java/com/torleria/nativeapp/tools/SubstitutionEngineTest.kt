package com.torleria.nativeapp.tools

import com.torleria.nativeapp.data.SubDbEntry
import com.torleria.nativeapp.data.Substitute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SubstitutionEngineTest {
    private val engine = SubstitutionEngine(
        mapOf(
            "butter" to SubDbEntry(
                "fats-oils",
                listOf(
                    Substitute("olive oil", "3:4", "minor", diet = listOf("vegan")),
                    Substitute("ghee", "1:1", "drop-in"),
                    Substitute("applesauce", "1 : 2", "compromise", diet = listOf("vegan")),
                    Substitute("coconut oil", "", "science"),
                    Substitute("margarine", "to taste", "minor"),
                ),
            ),
            "all-purpose flour" to SubDbEntry("flours-starches", listOf(Substitute("cake flour", "8:7", "minor"))),
            "brown sugar" to SubDbEntry("sweeteners"),
            "white sugar" to SubDbEntry("sweeteners"),
        ),
    )

    @Test
    fun ratiosScaleTheTypedAmount() {
        val match = engine.search(" Butter ", 100.0, "g")!!
        assertEquals("butter", match.key)
        assertEquals(listOf("75", "100", "50", "100", null), match.subs.map { it.scaledAmount })
        assertEquals(SubstitutionEngine.Confidence.MINOR, match.subs[0].confidence)
        // Kitchen fractions where one is near, else at most two decimals.
        assertEquals("2 1/4", engine.search("butter", 3.0, "tbsp")!!.subs[0].scaledAmount)
        assertEquals("1/3", engine.search("butter", 0.666, "cup")!!.subs[2].scaledAmount)
        assertEquals("0.91", engine.search("flour all-purpose", 0.8, "cup")!!.subs[0].scaledAmount)
    }

    @Test
    fun matchingIsFuzzyButNeverAmbiguousAndFiltersApply() {
        assertEquals("all-purpose flour", engine.findBestMatch("All-Purpose  flour!"))
        assertEquals("butter", engine.findBestMatch("buttre"))
        assertNull(engine.findBestMatch("sugar"))
        assertEquals("brown sugar", engine.findBestMatch("brown sugar"))
        assertNull(engine.findBestMatch("butter", "dairy-eggs"))
        assertEquals(listOf("olive oil", "applesauce"), engine.search("butter", 1.0, "cup", listOf("vegan"))!!.subs.map { it.name })
    }
}
