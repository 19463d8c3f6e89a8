/*
 * Drives the pizza maker end to end, starting from the Dashboard's first tool tile. The sequence
 * is stretching, two fills, a topping, a timed bake and eight slices, and the steps are separated
 * by nextButton clicks, so their order must be kept. It then checks the scored result, the order
 * text, the clipboard copy and the hand-off to the finder screen. The main looper and the paused
 * Choreographer are shared by all of these steps, so clock time only moves when the test idles the
 * looper.
 */
package com.torleria.nativeapp.ui.pizza

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import com.torleria.nativeapp.ui.FromDashboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import stubs.StubSession
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PizzaMakerActivityTest {
    @get:Rule val stub = StubSession()

    @Test
    fun buildBakeScoreAndOrder() {
        val dashboard = FromDashboard.dashboard()
        val activity = FromDashboard.open(dashboard, dashboard.binding.toolTiles.getChildAt(0), PizzaMakerActivity::class.java)
        val c = activity.controls()
        val looper = shadowOf(Looper.getMainLooper())
        repeat(3) { c.stretchButton.performClick() }
        c.nextButton.performClick()
        c.fillButton.performClick()
        c.nextButton.performClick()
        c.fillButton.performClick()
        c.nextButton.performClick()
        // Runs pending main-looper work so the topping tray has a holder at position 0; a null
        // holder would fail the `!!`.
        looper.idle()
        c.toppingTray.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(8, activity.build.pieces.size)
        c.nextButton.performClick()
        // The oven runs on frame callbacks, one every 100 ms of clock; out once the rim is golden.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100))
        c.ovenButton.performClick()
        // Each idleFor moves the clock one 100 ms frame, so the meter advances one callback at a
        // time, and the loop ends only once it reaches 1f.
        while (c.bakeMeter.value < 1f) looper.idleFor(Duration.ofMillis(100))
        c.ovenButton.performClick()
        c.nextButton.performClick()
        c.sliceEightButton.performClick()
        c.nextButton.performClick()
        val result = activity.bakeResult!!
        assertEquals("Margherita", result.name)
        // Either of two verdict ids passes; the verdict id is also the failure message, so a
        // failure shows which verdict came out.
        assertTrue(result.verdict.id, result.verdict.id in setOf("perfect", "great"))
        val order = c.orderText.text.toString()
        assertTrue(order, order.startsWith("Hi! Could I order a 30 cm Neapolitan pizza with tomato sauce and fior di latte, topped with basil?"))
        c.copyOrderButton.performClick()
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(order, clip.getItemAt(0).text)
        // The finder takes the order over and shows it on its order card.
        val finder = FromDashboard.open(activity, c.findPizzeriaButton, PizzaFinderActivity::class.java)
        assertEquals(View.VISIBLE, finder.binding.orderCard.visibility)
        assertEquals("Margherita", finder.binding.orderNameText.text.toString())
        assertEquals(order, finder.binding.orderIdText.text.toString())
    }
}
