package com.torleria.nativeapp.ui.pizza

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import app.pizza.finder.SuggestionAdapter
import com.torleria.nativeapp.R
import com.torleria.nativeapp.ui.FromDashboard
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubSession
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PizzaFinderActivityTest {
    @get:Rule val stub = StubSession()
    private val server get() = stub.server

    /** Opens a finder dropdown (by focus, or by a tap when it has focus) and picks the item labelled [label], once its list has loaded. */
    private fun pick(input: MaterialAutoCompleteTextView, label: String) {
        val adapter = input.adapter as SuggestionAdapter
        FromDashboard.until { (0 until adapter.count).any { adapter.getFilter().convertResultToString(adapter.getItem(it)) == label } }
        if (input.hasFocus()) input.performClick() else input.requestFocus()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(input.isPopupShowing)
        val i = (0 until adapter.count).first { adapter.getFilter().convertResultToString(adapter.getItem(it)) == label }
        input.onItemClickListener.onItemClick(null, null, i, i.toLong())
    }

    @Test
    fun countryCityDistrictPlaces() {
        val dashboard = FromDashboard.dashboard()
        val activity = FromDashboard.open(dashboard, dashboard.binding.toolTiles.getChildAt(1), PizzaFinderActivity::class.java)
        val b = activity.binding
        pick(b.countryInput, "Italy")
        pick(b.cityInput, "Naples, Campania")
        pick(b.districtInput, "Chiaia")
        b.searchButton.performClick()
        FromDashboard.until { b.resultsContainer.visibility == View.VISIBLE }
        assertEquals(1, b.resultsList.childCount)
        assertEquals(1, b.map.pins.size)
        // The map's tiles come from /tiles on the app's host, which the host setting points here.
        b.map.draw(Canvas(Bitmap.createBitmap(b.map.width, b.map.height, Bitmap.Config.ARGB_8888)))
        FromDashboard.until { server.log().any { it.startsWith("GET /tiles/") } }
        // The whole city has a build-your-own place; its filter keeps just that row and pin.
        pick(b.districtInput, activity.getString(R.string.pizza_all_districts))
        b.searchButton.performClick()
        FromDashboard.until { b.resultsContainer.visibility == View.VISIBLE && b.resultsList.childCount == 3 }
        // A pin's tap scrolls its row into view.
        val scrolled = b.scrollView.scrollY
        b.map.onPinClick!!(2)
        FromDashboard.frame(activity)
        assertTrue(b.scrollView.scrollY > scrolled)
        b.filterChips.getChildAt(1).performClick()
        assertEquals(1, b.resultsList.childCount)
        assertEquals(setOf(0), b.map.visiblePins)
        // A row's directions button hands the place to a map app.
        b.resultsList.getChildAt(0).findViewById<View>(R.id.navigate_button).performClick()
        assertEquals("geo", shadowOf(activity).nextStartedActivity.data!!.scheme)
    }

    @Test
    fun rateLimitHoldsTheSearchForRetryAfter() {
        val b = Robolectric.buildActivity(PizzaFinderActivity::class.java).setup().get().binding
        pick(b.countryInput, "Italy")
        pick(b.cityInput, "Rome, Lazio")
        server.setPizzaRateLimit(5)
        b.searchButton.performClick()
        FromDashboard.until { b.statusText.text.contains("5 s") }
        assertFalse(b.searchButton.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(b.searchButton.isEnabled)
    }
}
