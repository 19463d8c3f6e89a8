/*
 * Checks FlavorEngine against a small in-memory pairing table. computePairings sorts each partner
 * of the chosen ingredients into regional, contrasting, bold or complementary lists, and
 * pairingsFor merges partners across several chosen ingredients into scored entries. Both passes
 * look at an ingredient's own pairs and at other entries that name it, so a partner can come from
 * either direction.
 */
package com.torleria.nativeapp.tools

import com.torleria.nativeapp.data.FlavorDbEntry
import com.torleria.nativeapp.data.FlavorPair
import org.junit.Assert.assertEquals
import org.junit.Test

class FlavorEngineTest {
    /**
     * Wraps partner-to-pairing pairs into the map that a FlavorDbEntry holds.
     */
    private fun entry(vararg pairs: Pair<String, FlavorPair>) = FlavorDbEntry(mapOf(*pairs))

    /**
     * Garlic and olive oil have entries of their own, so the reverse direction is exercised: olive
     * oil names only tomato, and garlic names basil with the same note tomato gives it.
     */
    private val engine = FlavorEngine(
        mapOf(
            "tomato" to entry(
                "basil" to FlavorPair("excellent", "classic italian pair"),
                "mozzarella" to FlavorPair("good", "acid cuts through richness"),
                "cinnamon" to FlavorPair("works", "a little goes far"),
                "garlic" to FlavorPair("excellent", "deepens the sauce"),
                "lemon" to FlavorPair("good", "fresh"),
            ),
            "garlic" to entry("basil" to FlavorPair("good", "classic italian pair")),
            "olive oil" to entry("tomato" to FlavorPair("good", "rounds the acidity")),
        ),
    )

    @Test
    fun pairingsFallIntoTheirBucketsBothWays() {
        // The leading space and capital letter must still resolve to the tomato entry.
        val r = engine.computePairings(listOf(" Tomato"))
        assertEquals(listOf("basil"), r.regional.map { it.name })
        // Mozzarella's "good" note lands in the contrasting list.
        assertEquals(listOf("mozzarella"), r.contrasting.map { it.name })
        // "works" is bold whatever the note says; a keyword-free "good" note falls back to the names.
        assertEquals(listOf("lemon", "cinnamon"), r.bold.map { it.name })
        // olive oil only names tomato in its own pairs (reverse pass).
        assertEquals(listOf("garlic", "olive oil"), r.complementary.map { it.name })
        assertEquals(listOf("italian"), r.regional[0].cuisines)
    }

    @Test
    fun scoresAddUpAcrossIngredientsAndChosenOnesAreLeftOut() {
        // Basil is named by both chosen ingredients, so its two pairings combine into one entry.
        val all = engine.pairingsFor(listOf("tomato", "garlic"))
        assertEquals("basil", all[0].name)
        assertEquals(5, all[0].score)
        assertEquals(listOf("excellent", "good"), all[0].strengths)
        // Chosen ingredients never appear as partners, even though tomato names garlic.
        assertEquals(false, all.any { it.name == "garlic" || it.name == "tomato" })
        // Basil's combined 5 puts it first. The equally rated "good" partners follow in name
        // order: lemon, mozzarella, then olive oil (from the reverse pass). The "works" partner,
        // cinnamon, comes last.
        assertEquals(listOf("basil", "lemon", "mozzarella", "olive oil", "cinnamon"), all.map { it.name })
        // garlic is named by tomato and itself names basil; both count.
        assertEquals(listOf("tomato", "basil"), engine.pairingsFor(listOf("tomato", "basil")).first { it.name == "garlic" }.sources)
    }
}
