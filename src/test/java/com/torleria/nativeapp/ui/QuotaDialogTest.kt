/*
 * Checks the dialog shown when the chat quota is used up. The test taps the dialog's buttons and
 * calls quotaDialogVariant directly to see which variant each quota state gets. A free account
 * offers the rewarded ad and runs the callback on the positive button. Rewards already used today,
 * or a guest account, fall back to the no-ad variant. An unlimited quota shows the premium message
 * without the neutral button.
 */
package com.torleria.nativeapp.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.ChatApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * A plain Application is enough to host the dialog; the app class is not needed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class QuotaDialogTest {
    /**
     * A fresh activity is built for each test instance to host the dialogs.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * 15 of 15 used, 0 left and not premium: the state in which a free account is offered the ad.
     */
    private val usedUp = ChatApi.Quota(used = 15, limit = 15, remaining = 0, premium = false)

    /** Taps a button of the dialog; its listener runs from the main looper. */
    private fun AlertDialog.tap(which: Int) {
        // Click listeners are dispatched through the main looper, so idling runs them before any
        // assertion.
        getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each showQuotaDialog call replaces what this returns with the newest dialog.
     */
    private fun shown(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * The body text is read from the framework's standard message view.
     */
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun adIsOfferedOnlyWithRewardsLeftAndPremiumGetsNoUpsell() {
        var watched = false
        // With an ad available, the positive button must run the watch callback.
        showQuotaDialog(activity, usedUp, rewardedAdAvailable = true) { watched = true }
        shown().tap(AlertDialog.BUTTON_POSITIVE)
        assertTrue(watched)
        // Three rewards already used today drop the ad even though one is available.
        assertEquals(QuotaDialogVariant.FREE_NO_AD, quotaDialogVariant(usedUp.copy(rewardedToday = 3), true))
        // A guest account never gets the ad.
        assertEquals(QuotaDialogVariant.FREE_NO_AD, quotaDialogVariant(usedUp.copy(guest = true), true))
        // A limit of -1 marks the premium case: it gets its own message and no neutral (upsell)
        // button.
        showQuotaDialog(activity, usedUp.copy(limit = -1), rewardedAdAvailable = true)
        assertEquals(activity.getString(R.string.quota_premium_message), shown().message())
        assertEquals(View.GONE, shown().getButton(AlertDialog.BUTTON_NEUTRAL).visibility)
    }
}
