/*
 * Tests how MainActivity starts. It clears a login whose session cookie is gone, starts the
 * dashboard and finishes. Meanwhile the app warms up the chef responder and fetches the recipe
 * index from the stub server.
 */
package com.torleria.nativeapp

import app.kb.ChefResponder
import com.torleria.nativeapp.data.SessionManager
import com.torleria.nativeapp.ui.DashboardActivity
import com.torleria.nativeapp.ui.FromDashboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubSession

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val stub = StubSession()
    private val server get() = stub.server

    @Test
    fun startWarmsUpClearsAStaleLoginAndOpensTheDashboard() {
        // Signed in on the device, but with no session cookie left: a stale login.
        SessionManager(RuntimeEnvironment.getApplication()).saveSession("ada", "Ada")
        // setup() drives create, start and resume, so the launch and the finish have already
        // happened when the asserts run.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals(DashboardActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
        assertFalse(SessionManager(main).isLoggedIn())

        val app = main.application as MrcApp
        // Warm-up runs in the background, so the test waits for the flag before reading the parts
        // it loaded.
        FromDashboard.until { app.warmedUp }
        assertNotNull((app.chefResponderHolder.value as ChefResponder).intentEngine.kb)
        // The index must be set, and it must have come from a GET to the corpus endpoint.
        assertTrue(app.corpus.recipeIndex != null && server.log().any { it.startsWith("GET /api/corpus/recipe_index ") })
    }
}
