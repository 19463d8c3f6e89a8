/*
 * Checks the substitution tool. The search helper fills in the ingredient, amount and unit, clicks
 * search and flattens the results area, marking chips with a "chip:" prefix. One test opens the
 * screen from the Dashboard's fourth tool tile, and the other checks the preset chips and the
 * input messages.
 */
package com.torleria.nativeapp.ui.tools

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.chip.Chip
import com.torleria.nativeapp.ui.FromDashboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.StubSession

@RunWith(RobolectricTestRunner::class)
class SubstitutionActivityTest {
    @get:Rule val stub = StubSession()
    private lateinit var activity: SubstitutionActivity

    /**
     * Chip is tested before TextView because a Chip is also a TextView.
     */
    private fun texts(v: View): List<String> = when (v) {
        is Chip -> listOf("chip:" + v.text)
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun search(ingredient: String, amount: String, unit: String): List<String> {
        with(activity.binding) {
            ingredientInput.setText(ingredient); amountInput.setText(amount); unitInput.setText(unit)
            searchButton.performClick()
            // Results are read only after the search button is enabled.
            FromDashboard.until { searchButton.isEnabled }
            return texts(resultsLayout)
        }
    }

    @Test
    fun butterSubstitutesAreListedForOneHundredGrams() {
        val dash = FromDashboard.dashboard()
        activity = FromDashboard.open(dash, dash.binding.toolTiles.getChildAt(3), SubstitutionActivity::class.java)
        val shown = search("Butter", "100", "g")
        assertEquals("Substitutes for butter", shown[0])
        assertEquals(
            listOf("olive oil", "Minor adjustment · ratio 3:4", "Use 3/4 the amount; best for sauteing.",
                "Adjustment: Reduce liquid slightly.", "Best for: sauteing, roasting"),
            shown.subList(1, 6),
        )
        // A 1:1 substitute appears further down the same list.
        assertTrue(shown.contains("1:1 drop-in · ratio 1:1"))
    }

    @Test
    fun presetsSearchAndBadInputGetsTheScreensMessages() {
        activity = Robolectric.buildActivity(SubstitutionActivity::class.java).setup().get()
        // Preset chips are shown before any search.
        assertTrue(texts(activity.binding.resultsLayout).containsAll(listOf("chip:butter", "chip:buttermilk", "chip:soy sauce")))
        assertEquals("No substitute found for “zzz”. Try the exact name (e.g. buttermilk).", search("zzz", "", "")[0])
        // 0.1 is below the 0.25 minimum, so the error goes on the amount field itself.
        search("butter", "0.1", "cup")
        assertEquals("Enter an amount from 0.25 to 100", activity.binding.amountInput.error)
        // An ingredient made only of a space counts as empty and gives only the prompt.
        assertEquals(listOf("Type an ingredient (e.g. butter, buttermilk, eggs)."), search(" ", "1", ""))
    }
}
