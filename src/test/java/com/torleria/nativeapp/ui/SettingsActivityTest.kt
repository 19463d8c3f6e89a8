/*
 * Walks the settings screen, opened from the dashboard's sixth nav item. The first test clicks
 * each row and checks the screen or web page it starts: premium, legal pages, about, community,
 * notification settings, saved recipes and login, plus the dialog-fragment row and the language
 * picker. The second test signs in, checks the plan and profile rows, logs out, signs in again and
 * deletes the account. Server-side effects finish off the main thread, so those checks wait on the
 * stub's request log and the session state.
 */
package com.torleria.nativeapp.ui

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment
import com.torleria.nativeapp.BuildConfig
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.SessionManager
import com.torleria.nativeapp.ui.SettingsTestSupport.signIn
import com.torleria.nativeapp.ui.auth.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.StubSession

/**
 * Runs under the app's own application class so the tests can cast it to MrcApp.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    /**
     * The rule supplies the stub server whose request log confirms logout and deletion.
     */
    @get:Rule val stub = StubSession()
    private val server get() = stub.server

    @Test
    fun rowsOpenTheirTargets() {
        val dash = FromDashboard.dashboard()
        // Settings is opened the way a user reaches it, so the intent it gets is the dashboard's.
        val activity = FromDashboard.open(dash, dash.binding.navItem6, SettingsActivity::class.java)
        val b = activity.binding
        // Returns the intent the settings screen started most recently.
        fun next(): Intent = shadowOf(activity).nextStartedActivity
        // Clicks the row and returns the started intent's action and URI. from defaults to
        // settings, but the legal rows start their pages from the legal screen.
        fun page(row: View, from: Activity = activity) = row.performClick().let { shadowOf(from).nextStartedActivity.let { it.action to it.dataString } }
        // Without a session, the plan row shows the signed-out subtitle.
        assertEquals(activity.getString(R.string.settings_plan_signed_out), b.saffronRow.subtitle.text.toString())
        // The version row shows the build's version name.
        assertEquals("Version " + BuildConfig.VERSION_NAME, b.versionRow.title.text.toString())
        b.saffronRow.root.performClick()
        assertEquals(PremiumActivity::class.java.name, next().component!!.className)
        val legal = FromDashboard.open(activity, b.roseRow.root, LegalActivity::class.java)
        // The legal rows are the children of the screen's first content view. Children 1 and 2
        // open the privacy and contact pages, so their order matters.
        val legalRows = legal.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals(Intent.ACTION_VIEW to MrcWebUrls.PRIVACY, page(legalRows.getChildAt(1), legal))
        assertEquals(Intent.ACTION_VIEW to MrcWebUrls.CONTACT, page(legalRows.getChildAt(2), legal))
        assertEquals(Intent.ACTION_VIEW to MrcWebUrls.ABOUT, page(b.tealRow2.root))
        // A guest gets the community row once the token check is done.
        FromDashboard.until { b.tealRow.root.visibility == View.VISIBLE }
        assertEquals(Intent.ACTION_VIEW to MrcWebUrls.COMMUNITY, page(b.tealRow.root))
        b.blueberryRow.root.performClick()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next().action)
        b.savedRecipesRow.performClick()
        assertEquals(SavedRecipesActivity::class.java.name, next().component!!.className)
        b.signInButton.performClick()
        assertEquals(LoginActivity::class.java.name, next().component!!.className)
        b.leafRow.root.performClick()
        activity.supportFragmentManager.executePendingTransactions()
        // The row's dialog fragment is added in a pending transaction, so that transaction must
        // run before exactly one fragment showing its dialog can be found.
        assertTrue((activity.supportFragmentManager.fragments.single() as DialogFragment).dialog!!.isShowing)

        // The language row's list: picking Español sets the app's locale.
        b.languageRow.root.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 2, 2) }
        // The item at position 2 is Español, and picking it sets the application locale tags to
        // "es".
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags())
    }

    @Test
    fun signedInTheCardShowsThePlanThenLogOutAndDeleteTheAccount() {
        val app = RuntimeEnvironment.getApplication() as MrcApp
        // Signs up and logs in through the app's own client, storing the default display name.
        signIn(app, server)
        val dash = FromDashboard.dashboard()
        val activity = FromDashboard.open(dash, dash.binding.navItem6, SettingsActivity::class.java)
        val b = activity.binding
        // The card shows the stored display name straight away.
        assertEquals("Ada Lovelace", b.nameView.text.toString())
        // The plan subtitle changes to free only after the server answers.
        FromDashboard.until { b.saffronRow.subtitle.text.toString() == activity.getString(R.string.settings_plan_free) }
        b.profileRow.root.performClick()
        assertEquals(ProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Log out: the session, the server's session and the cookies go; the card turns to the guest's.
        b.signOutButton.performClick()
        // The local session is cleared at once when sign-out is clicked, and the guest panel shows
        // immediately.
        assertFalse(SessionManager(app).isLoggedIn())
        assertEquals(View.VISIBLE, b.signedOutPanel.visibility)
        // The server logout request and the clearing of the session cookie happen later, so the
        // test waits for both.
        FromDashboard.until { server.log().any { it.startsWith("GET /logout ") } && !app.getApiClient().cookieJar.hasSessionCookie() }

        // Signed in again, the account is deleted after the confirmation.
        signIn(app, server)
        // A fresh settings screen is opened from the same dashboard so it reads the new session.
        val again = FromDashboard.open(dash, dash.binding.navItem6, SettingsActivity::class.java)
        // Deletion waits for the confirmation dialog's positive button, which is clicked next.
        again.binding.deleteAccountButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The account is gone only once the server logged a successful delete and the local
        // session is cleared.
        FromDashboard.until { server.log().contains("POST /api/account/delete 200") && !SessionManager(app).isLoggedIn() }
    }
}
