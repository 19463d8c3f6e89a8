/*
 * Drives the AI-answer report dialog end to end against the stub server. The test opens the
 * dialog, picks the unsafe category, types a padded note and submits. It then checks the one
 * report the server received: the source, the category, the content reference cut to 128
 * characters, the answer's hash and the trimmed note.
 */
package com.torleria.nativeapp.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.ApiClient
import com.torleria.nativeapp.data.ChatApi
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubSession

/** Every view under this one, depth first. */
private fun View.descendants(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).descendants() } } ?: emptyList())

/**
 * A plain Application keeps the app's own application class out of this test; the dialog needs
 * only a host activity and the API clients built on it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AiReportDialogTest {
    // The rule supplies the stub server whose recorded reports are checked below.
    @get:Rule val stub = StubSession()
    private val server get() = stub.server

    @Test
    fun reportWithCategoryNoteAndHashReachesTheServer() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val answer = "Bake the chicken at 60 °C for ten minutes."
        showAiReportDialog(activity, ChatApi(activity, ApiClient(activity)), "chef_chat", "x".repeat(200), sha256Hex(answer))
        // The dialog is shown from the main looper, so it has to run before the dialog can be
        // found.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val unsafe = activity.getString(R.string.report_category_unsafe)
        // The radio buttons and the note field are reached by walking every view under the
        // dialog's window.
        val views = dialog.window!!.decorView.descendants()
        // The category is chosen by its localized label, so the test follows the string resource
        // rather than a view id.
        views.filterIsInstance<RadioButton>().first { it.text == unsafe }.isChecked = true
        views.filterIsInstance<EditText>().single().setText("  Undercooked chicken  ")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Sending happens off the main thread and the dialog closes once the result posts back, so
        // the test waits for the dialog to close before reading the server.
        FromDashboard.until { !dialog.isShowing }
        // single() also fails if the submit sent more than one report.
        val report = server.reports().single()
        assertEquals("chef_chat", report.getString("source"))
        assertEquals("unsafe", report.getString("category"))
        assertEquals("x".repeat(128), report.getString("content_ref"))
        assertEquals(sha256Hex(answer), report.getString("content_hash"))
        assertEquals("Undercooked chicken", report.getString("note"))
        // A successful send ends with the success toast.
        assertEquals(activity.getString(R.string.report_success), ShadowToast.getTextOfLatestToast())
    }
}
