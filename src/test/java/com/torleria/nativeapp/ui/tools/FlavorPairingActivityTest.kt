/*
 * Checks the flavour pairing tool by reading the text of its section container, flattened in view
 * order by texts. The shown helper waits for the container to have children before reading it. One
 * test opens the screen from the Dashboard's fifth tool tile once the app has warmed up, and the
 * other builds it directly.
 */
package com.torleria.nativeapp.ui.tools

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.chip.Chip
import com.torleria.nativeapp.ui.FromDashboard
import com.torleria.nativeapp.MrcApp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.StubSession

@RunWith(RobolectricTestRunner::class)
class FlavorPairingActivityTest {
    @get:Rule val stub = StubSession()

    /**
     * Chips and buttons are TextViews, so they give their own text; containers are walked child by
     * child.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun FlavorPairingActivity.shown(): List<String> {
        FromDashboard.until { binding.sectionContainer.childCount > 0 }
        return texts(binding.sectionContainer)
    }

    @Test
    fun twoIngredientsArePairedByStrength() {
        // Opened once the app has preloaded its corpus at start.
        val dash = FromDashboard.dashboard()
        // Waits for the app's warm-up so the flavour data is loaded before the screen opens.
        FromDashboard.until { (dash.application as MrcApp).warmedUp }
        val activity = FromDashboard.open(dash, dash.binding.toolTiles.getChildAt(4), FlavorPairingActivity::class.java)
        // Starter chips: only those the flavour data knows.
        val starters = activity.binding.sectionContainer.getChildAt(1) as ViewGroup
        assertEquals(listOf("Start with", "tomato", "basil", "garlic", "lemon", "chocolate"), texts(starters))
        (starters.getChildAt(1) as ViewGroup).getChildAt(0).performClick()
        assertEquals("Highly recommended", activity.shown()[0])
        // Input is split on commas: basil becomes a chip next to tomato, and the unknown "x" adds
        // none.
        activity.binding.ingredientInput.setText("Basil, x")
        activity.binding.addButton.performClick()
        assertEquals(listOf("tomato", "basil"), texts(activity.binding.chipGroup))
        val shown = activity.shown()
        // Dot counts follow the section: three for highly recommended, two for well, one for also
        // works.
        assertEquals(
            listOf("Highly recommended", "●●● mozzarella", "Creamy mildness balances acid.", "Cuisines: italian",
                "Well recommended", "●● garlic", "Savory depth.", "●● lemon", "Bright and fresh.",
                "Also works", "● avocado", "Juicy contrast.", "● cumin", "Earthy warmth in sauces.", "● strawberry", "Surprising in desserts."),
            shown,
        )
    }

    @Test
    fun unknownIngredientsGetTheScreensMessageAndChipsRemove() {
        val activity = Robolectric.buildActivity(FlavorPairingActivity::class.java).setup().get()
        activity.binding.ingredientInput.setText("zzz")
        // The keyboard's Done action submits the input just as the add button does.
        activity.binding.ingredientInput.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        assertEquals(listOf("No pairings found for these ingredients. Try different items."), activity.shown())
        // Closing the last chip brings back the hint.
        (activity.binding.chipGroup.getChildAt(0) as Chip).performCloseIconClick()
        assertEquals(activity.getString(com.torleria.nativeapp.R.string.flavor_pairing_hint), activity.shown()[0])
    }
}
