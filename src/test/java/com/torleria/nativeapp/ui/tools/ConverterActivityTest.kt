/*
 * Checks the unit converter through its binding. The convert helper fills in the ingredient,
 * amount and both units, then clicks convert, and each test reads the result and message views.
 * One test reaches the screen from the Dashboard's third tool tile, and the others build it
 * directly.
 */
package com.torleria.nativeapp.ui.tools

import android.view.View
import com.torleria.nativeapp.ui.FromDashboard
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.StubSession

@RunWith(RobolectricTestRunner::class)
class ConverterActivityTest {
    @get:Rule val stub = StubSession()
    private lateinit var activity: ConverterActivity

    private fun convert(amount: String, from: String, to: String, ingredient: String = "") {
        with(activity.binding) {
            // The ingredient defaults to "", so each call clears one left over from an earlier
            // conversion.
            ingredientInput.setText(ingredient)
            amountInput.setText(amount)
            // With false as the second argument, AutoCompleteTextView sets the text without
            // filtering or showing its dropdown.
            fromUnitInput.setText(from, false)
            toUnitInput.setText(to, false)
            convertButton.performClick()
        }
    }

    @Test
    fun twoCupsOfFlourWeighTwoHundredFortyGrams() {
        val dash = FromDashboard.dashboard()
        activity = FromDashboard.open(dash, dash.binding.toolTiles.getChildAt(2), ConverterActivity::class.java)
        convert("2", "cups", "g", "flour")
        // 2 cups × 120 g per cup = 240 g, and the message names the density that was used.
        assertEquals("2 cups = 240 g", activity.binding.resultView.text.toString())
        assertEquals("Using density for all-purpose flour (120.0 g/cup).", activity.binding.messageView.text.toString())
    }

    @Test
    fun sameKindUnitsNeedNoIngredientAndWeightGoesBackToVolume() {
        activity = Robolectric.buildActivity(ConverterActivity::class.java).setup().get()
        convert("3", "tbsp", "ml")
        // Volume to volume: 3 tbsp × about 14.79 ml = 44.37 ml, with the message hidden because no
        // density is involved.
        assertEquals("3 tbsp = 44.37 ml", activity.binding.resultView.text.toString())
        assertEquals(View.GONE, activity.binding.messageView.visibility)
        convert("227", "g", "cups", "Butter")
        // Weight back to volume with the butter density: 227 g comes to 1 cup, and the unit label
        // is printed as entered.
        assertEquals("227 g = 1 cups", activity.binding.resultView.text.toString())
    }

    @Test
    fun badInputGetsTheScreensMessages() {
        activity = Robolectric.buildActivity(ConverterActivity::class.java).setup().get()
        convert("", "cups", "g")
        assertEquals(View.GONE, activity.binding.resultView.visibility)
        assertEquals("Enter a numeric amount.", activity.binding.messageView.text.toString())
        convert("1", "cups", "g")
        assertEquals("Name an ingredient (e.g. “flour”) for weight ↔ volume.", activity.binding.messageView.text.toString())
        convert("1", "cups", "g", "zzz")
        assertEquals("Unsupported conversion.", activity.binding.messageView.text.toString())
    }
}
