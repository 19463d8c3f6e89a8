/*
 * Covers the premium screen for a signed-in free account. The test opens it from the dashboard's
 * plan status, starts checkout in a custom tab, and verifies the purchase on return. The activity
 * controller is kept so the test can pause and resume the screen as a return from the browser
 * would. A second test checks, through PremiumDayOffers.decide alone, which day-pass offer each
 * state yields.
 */
package com.torleria.nativeapp.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.ChatApi
import com.torleria.nativeapp.data.PremiumDayOffer
import com.torleria.nativeapp.data.PremiumDayOffers
import com.torleria.nativeapp.ui.SettingsTestSupport.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubSession

/**
 * Runs under the app's own application, which the tests cast to MrcApp.
 */
@RunWith(RobolectricTestRunner::class)
class PremiumActivityTest {
    /**
     * The rule supplies the stub server; its request log is used to confirm the verify call.
     */
    @get:Rule val stub = StubSession()
    private val server get() = stub.server

    @Test
    fun planFromTheServerCheckoutInACustomTabAndTheStandInVerifiesUnpaid() {
        val app = RuntimeEnvironment.getApplication() as MrcApp
        signIn(app, server)
        val dash = FromDashboard.dashboard()
        assertTrue(dash.binding.planStatus.performClick())
        val opened = shadowOf(dash).nextStartedActivity
        assertEquals(PremiumActivity::class.java.name, opened.component!!.className)
        // The controller is kept so the screen can later be paused and resumed.
        val controller = Robolectric.buildActivity(PremiumActivity::class.java, opened).setup()
        val activity = controller.get()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        // The account line is filled in after the screen loads, so the test waits for it to show
        // the signed-in email.
        FromDashboard.until { text(R.id.accountStatus) == activity.getString(R.string.premium_account_signed_in, "ada@example.com") }
        assertEquals(activity.getString(R.string.premium_title_member), text(R.id.title))
        // Signed in, not premium, no cooldown: the free-day offer asks to watch.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.adDaySection).visibility)
        // The explanation text shown here means the offer asks the user to watch.
        assertEquals(activity.getString(R.string.premium_day_explain), text(R.id.adDayExplain))

        activity.findViewById<View>(R.id.upgradeButton).performClick()
        // The checkout intent opens the store's one-month product page.
        val checkout: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, checkout.action)
        assertEquals("https://store.example/l/premium-1-month", checkout.dataString)
        // The session extra shows the page is opened as a custom tab, not in a plain browser
        // intent.
        assertTrue(checkout.hasExtra(CustomTabsIntent.EXTRA_SESSION))

        // Back from the checkout, the purchase is verified; the billing stand-in answers unpaid.
        controller.pause().resume()
        // Verification is asynchronous. The test waits until the server logged a successful verify
        // request and the activity has no pending purchases left.
        FromDashboard.until { server.log().contains("POST /api/gumroad/verify 200") && !activity.hasPendingPurchases }
        // The server answered unpaid, so the status shows the purchase as unconfirmed.
        assertEquals(activity.getString(R.string.premium_purchase_unconfirmed), text(R.id.status))
        // The checkout flag is cleared once the check has run.
        assertFalse(activity.checkoutOpened)
        // Since nothing was bought, the upgrade button stays available.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.upgradeButton).visibility)
    }

    /**
     * decide gets three flags and an optional pass.
     */
    @Test
    fun dayPassOfferFollowsSignInPremiumAndCooldown() {
        val pass = ChatApi.RewardedPass(24, 7, null)
        // With the second flag false, SignIn is expected even with no pass.
        assertEquals(PremiumDayOffer.SignIn, PremiumDayOffers.decide(true, false, false, null))
        // A true third flag hides the offer whatever the pass holds.
        assertEquals(PremiumDayOffer.Hidden, PremiumDayOffers.decide(true, true, true, pass))
        // Without pass data the offer stays hidden.
        assertEquals(PremiumDayOffer.Hidden, PremiumDayOffers.decide(true, true, false, null))
        // A pass with no next-available time lets the user watch.
        assertEquals(PremiumDayOffer.Watch, PremiumDayOffers.decide(true, true, false, pass))
        // A next-available time turns the offer into a cooldown that carries that value.
        assertEquals(PremiumDayOffer.Cooldown("2031-05-04"), PremiumDayOffers.decide(true, true, false, pass.copy(nextAvailable = "2031-05-04")))
    }
}
