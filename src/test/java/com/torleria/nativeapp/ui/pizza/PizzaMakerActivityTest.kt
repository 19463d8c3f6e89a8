package com.torleria.nativeapp.ui.pizza

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PizzaMakerActivityTest {
    @Test
    fun buildBakeScoreAndOrder() {
        val activity = Robolectric.buildActivity(PizzaMakerActivity::class.java).setup().get()
        val c = activity.controls()
        val looper = shadowOf(Looper.getMainLooper())
        repeat(3) { c.stretchButton.performClick() }
        c.nextButton.performClick()
        c.fillButton.performClick()
        c.nextButton.performClick()
        c.fillButton.performClick()
        c.nextButton.performClick()
        looper.idle()
        c.toppingTray.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(8, activity.build.pieces.size)
        c.nextButton.performClick()
        // The oven runs on frame callbacks, one every 100 ms of clock; out once the rim is golden.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100))
        c.ovenButton.performClick()
        while (c.bakeMeter.value < 1f) looper.idleFor(Duration.ofMillis(100))
        c.ovenButton.performClick()
        c.nextButton.performClick()
        c.sliceEightButton.performClick()
        c.nextButton.performClick()
        val result = activity.bakeResult!!
        assertEquals("Margherita", result.name)
        assertTrue(result.verdict.id, result.verdict.id in setOf("perfect", "great"))
        val order = c.orderText.text.toString()
        assertTrue(order, order.startsWith("Hi! Could I order a 30 cm Neapolitan pizza with tomato sauce and fior di latte, topped with basil?"))
        c.copyOrderButton.performClick()
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(order, clip.getItemAt(0).text)
        c.findPizzeriaButton.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(order, next.getStringExtra("com.torleria.nativeapp.pizza.ORDER"))
        assertEquals("Margherita", next.getStringExtra("com.torleria.nativeapp.pizza.NAME"))
    }
}
