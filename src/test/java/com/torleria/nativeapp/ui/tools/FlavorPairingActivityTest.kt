package com.torleria.nativeapp.ui.tools

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.chip.Chip
import com.torleria.nativeapp.MrcApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class FlavorPairingActivityTest {
    private val server = StubServer.start().also { System.setProperty("mrc.server", it.baseUrl()) }

    @After
    fun stop() {
        System.clearProperty("mrc.server")
        server.close()
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun FlavorPairingActivity.shown(): List<String> {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (binding.sectionContainer.childCount > 0) return texts(binding.sectionContainer)
            Thread.sleep(10)
        }
        fail("no pairings shown")
        return emptyList()
    }

    @Test
    fun twoIngredientsArePairedByStrength() {
        // The corpus the app preloads at start.
        (RuntimeEnvironment.getApplication() as MrcApp).corpus.warmUp()
        val activity = Robolectric.buildActivity(FlavorPairingActivity::class.java).setup().get()
        // Starter chips: only those the flavour data knows.
        val starters = activity.binding.sectionContainer.getChildAt(1) as ViewGroup
        assertEquals(listOf("Start with", "tomato", "basil", "garlic", "lemon", "chocolate"), texts(starters))
        (starters.getChildAt(1) as ViewGroup).getChildAt(0).performClick()
        assertEquals("Highly recommended", activity.shown()[0])
        activity.binding.ingredientInput.setText("Basil, x")
        activity.binding.addButton.performClick()
        assertEquals(listOf("tomato", "basil"), texts(activity.binding.chipGroup))
        val shown = activity.shown()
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
        activity.binding.ingredientInput.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        assertEquals(listOf("No pairings found for these ingredients. Try different items."), activity.shown())
        // Closing the last chip brings back the hint.
        (activity.binding.chipGroup.getChildAt(0) as Chip).performCloseIconClick()
        assertEquals(activity.getString(com.torleria.nativeapp.R.string.flavor_pairing_hint), activity.shown()[0])
    }
}
