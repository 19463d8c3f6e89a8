/*
 * Tests the start work of MrcApp.onCreate. That work moves a legacy chat file into a
 * legacy-unscoped folder, preloads the recipes corpus along with an etag file, and installs a
 * crash handler that writes mrc-crash.log. It also records when an activity is first shown.
 */
package com.torleria.nativeapp

import com.torleria.nativeapp.ui.FromDashboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StubSession
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MrcAppTest {
    @get:Rule val stub = StubSession()
    private val server get() = stub.server

    @Test
    fun appStartLogsCrashesPreloadsTheCorpusQuarantinesLegacyFilesAndTracksTheOpening() {
        val app = RuntimeEnvironment.getApplication() as MrcApp
        // The start work of onCreate runs again here, with a legacy file in place.
        val legacy = File(app.filesDir, "local/chat.json").apply { parentFile!!.mkdirs(); writeText("[]") }
        // Calls onCreate a second time on the test application, so its start work runs with the
        // legacy file present.
        app.onCreate()
        // Both jobs finish in the background. The wait ends once the corpus has loaded and the
        // file has moved.
        FromDashboard.until { app.corpus.recipes != null && !legacy.exists() }

        assertFalse(legacy.exists())
        assertEquals("[]", File(app.filesDir, "local/legacy-unscoped/chat.json").readText())
        assertTrue(app.corpus.recipes!!.isNotEmpty())
        // An etag file is written in the corpus folder.
        assertTrue(File(app.filesDir, "corpus/recipes.etag").exists())
        assertTrue(server.log().any { it.startsWith("GET /api/corpus/recipes ") })

        // Calls the installed default handler directly, so the log is written without any thread
        // dying.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        // The log is in external files when that folder exists, and in internal files otherwise.
        val log = File(app.getExternalFilesDir(null) ?: app.filesDir, "mrc-crash.log").readText()
        assertTrue(log.startsWith("tag=uncaught"))
        assertTrue(log.contains("IllegalStateException: boom"))

        // The first activity shown tells the reminders that the app was opened.
        Robolectric.buildActivity(android.app.Activity::class.java).setup()
        // An activity reaching setup is enough to record last_opened_at in the reminder prefs.
        assertTrue(app.getSharedPreferences("mrc_reminders", 0).contains("last_opened_at"))
    }
}
