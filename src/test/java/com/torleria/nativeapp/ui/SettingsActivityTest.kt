package com.torleria.nativeapp.ui

import android.content.Intent
import android.provider.Settings
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.SessionManager
import com.torleria.nativeapp.ui.SettingsTestSupport.signIn
import com.torleria.nativeapp.ui.SettingsTestSupport.waitFor
import com.torleria.nativeapp.ui.auth.LoginActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.StubServer
import stubs.StubSession

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    companion object {
        lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubSession.start()
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            StubSession.stop(server)
        }
    }

    @Test
    fun rowsOpenTheirTargets() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val b = activity.binding
        fun next(): Intent = shadowOf(activity).nextStartedActivity
        assertEquals(activity.getString(R.string.settings_plan_signed_out), b.saffronRow.subtitle.text.toString())
        b.saffronRow.root.performClick()
        assertEquals(PremiumActivity::class.java.name, next().component!!.className)
        b.roseRow.root.performClick()
        assertEquals(LegalActivity::class.java.name, next().component!!.className)
        val legal = Robolectric.buildActivity(LegalActivity::class.java).setup().get()
        val legalRows = legal.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        legalRows.getChildAt(2).performClick()
        assertEquals(MrcWebUrls.CONTACT, shadowOf(legal).nextStartedActivity.dataString)
        b.tealRow2.root.performClick()
        assertEquals(MrcWebUrls.ABOUT, next().dataString)
        b.blueberryRow.root.performClick()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next().action)
        b.savedRecipesRow.performClick()
        assertEquals(SavedRecipesActivity::class.java.name, next().component!!.className)
        b.signInButton.performClick()
        assertEquals(LoginActivity::class.java.name, next().component!!.className)
        b.leafRow.root.performClick()
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue((activity.supportFragmentManager.fragments.single() as DialogFragment).dialog!!.isShowing)

        // The language row's list: picking Español sets the app's locale.
        b.languageRow.root.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 2, 2) }
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags())
    }

    @Test
    fun signedInTheCardShowsThePlanFromTheServerAndTheAccountCanBeDeleted() {
        val app = RuntimeEnvironment.getApplication() as MrcApp
        signIn(app, server)
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val b = activity.binding
        assertEquals("Ada Lovelace", b.nameView.text.toString())
        waitFor { server.log().contains("GET /api/chat/bootstrap 200") && app.getChatApi().lastPlan != null }
        waitFor { b.saffronRow.subtitle.text.toString() == activity.getString(R.string.settings_plan_free) }
        b.profileRow.root.performClick()
        assertEquals(ProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        b.deleteAccountButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { server.log().contains("POST /api/account/delete 200") }
        waitFor { !SessionManager(app).isLoggedIn() }
    }
}
