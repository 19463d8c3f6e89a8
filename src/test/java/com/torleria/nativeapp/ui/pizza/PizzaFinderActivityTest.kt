package com.torleria.nativeapp.ui.pizza

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import app.pizza.finder.SuggestionAdapter
import com.torleria.nativeapp.R
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PizzaFinderActivityTest {
    private val server = StubServer.start().also { System.setProperty("mrc.server", it.baseUrl()) }
    private val activity = Robolectric.buildActivity(PizzaFinderActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PizzaFinderActivity::class.java)
            .putExtra("com.torleria.nativeapp.pizza.ORDER", "Hi! Could I order a pizza?")
            .putExtra("com.torleria.nativeapp.pizza.NAME", "Margherita")).setup().get()

    @After
    fun stop() {
        System.clearProperty("mrc.server")
        server.close()
    }

    /** Lets the finder's loads (IO dispatcher, then the main thread) finish. */
    private fun await(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** Picks the item labelled [label] from a dropdown as a user does, once its list has loaded. */
    private fun pick(input: MaterialAutoCompleteTextView, label: String) {
        val adapter = input.adapter as SuggestionAdapter
        await { (0 until adapter.count).any { adapter.getFilter().convertResultToString(adapter.getItem(it)) == label } }
        val i = (0 until adapter.count).first { adapter.getFilter().convertResultToString(adapter.getItem(it)) == label }
        input.onItemClickListener.onItemClick(null, null, i, i.toLong())
    }

    @Test
    fun countryCityDistrictPlaces() {
        val b = activity.binding
        assertEquals(View.VISIBLE, b.orderCard.visibility)
        assertEquals("Margherita", b.orderNameText.text.toString())
        pick(b.countryInput, "Italy")
        pick(b.cityInput, "Naples, Campania")
        pick(b.districtInput, "Chiaia")
        b.searchButton.performClick()
        await { b.resultsContainer.visibility == View.VISIBLE }
        assertEquals(1, b.resultsList.childCount)
        assertEquals(1, b.map.pins.size)
        // The map's tiles come from /tiles on the app's host, which the host setting points here.
        b.map.draw(Canvas(Bitmap.createBitmap(b.map.width, b.map.height, Bitmap.Config.ARGB_8888)))
        await { server.log().any { it.startsWith("GET /tiles/") } }
        // The whole city has a build-your-own place; its filter keeps just that row and pin.
        pick(b.districtInput, activity.getString(R.string.pizza_all_districts))
        b.searchButton.performClick()
        await { b.resultsContainer.visibility == View.VISIBLE && b.resultsList.childCount == 3 }
        b.filterChips.getChildAt(1).performClick()
        assertEquals(1, b.resultsList.childCount)
        assertEquals(setOf(0), b.map.visiblePins)
        // A row's directions button hands the place to a map app.
        b.resultsList.getChildAt(0).findViewById<View>(R.id.navigate_button).performClick()
        assertEquals("geo", shadowOf(activity).nextStartedActivity.data!!.scheme)
    }

    @Test
    fun rateLimitHoldsTheSearchForRetryAfter() {
        val b = activity.binding
        pick(b.countryInput, "Italy")
        pick(b.cityInput, "Rome, Lazio")
        server.setPizzaRateLimit(5)
        b.searchButton.performClick()
        await { b.statusText.text.contains("5 s") }
        assertFalse(b.searchButton.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(b.searchButton.isEnabled)
    }
}
