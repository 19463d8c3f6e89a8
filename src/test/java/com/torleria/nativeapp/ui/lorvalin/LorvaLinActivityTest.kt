/*
 * Opens the cook-tonight screen from the Dashboard with a pantry seeded straight into PantryStore,
 * then checks its picks through generation, the cache, a shuffle, a one-card replace, opening and
 * reporting. buildRequest turns the screen's chips and checkbox into a LorvaLinRequest, and that
 * request's cacheKey over the pantry is where the screen's store keeps the picks, so the same
 * choices on a new screen give back the same list. Shuffle, replace and report each raise an
 * AlertDialog that confirm accepts, after which the test waits for the loading flag to drop.
 */
package com.torleria.nativeapp.ui.lorvalin

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.LorvaLinRequest
import com.torleria.nativeapp.data.PantryStore
import com.torleria.nativeapp.ui.FromDashboard
import com.torleria.nativeapp.ui.sha256Hex
import com.torleria.nativeapp.ui.tools.RecipeDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubSession

@RunWith(RobolectricTestRunner::class)
class LorvaLinActivityTest {
    @get:Rule val stub = StubSession()
    /**
     * A getter, so the rule's server is read each time it is used.
     */
    private val server get() = stub.server

    private fun confirm() {
        // Idles before the click so the dialog is showing, and after it so the work it posts runs.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun picksFromThePantryCachedShuffledRegeneratedAndOpened() {
        val app = RuntimeEnvironment.getApplication() as MrcApp
        val pantry = PantryStore(app)
        // Eggs expire one day from now and the other two items have no expiry, so the screen reads
        // "3 items" and "1 expiring soon".
        pantry.add("Eggs", 6.0, null, System.currentTimeMillis() + LorvaLinRequest.DAY_MS)
        pantry.add("Tomato", 4.0, null, null)
        pantry.add("Onion", 2.0, null, null)
        val dash = FromDashboard.dashboard()
        FromDashboard.until { app.warmedUp }
        var activity = FromDashboard.open(dash, dash.binding.featureChili.root, LorvaLinActivity::class.java)
        var b = activity.binding
        assertEquals("3 items in your pantry", b.pantryCountText.text.toString())
        assertEquals("1 expiring soon", b.expiringText.text.toString())
        // The defaults checked by number are the chips buildRequest reads by name.
        assertEquals(LorvaLinRequest(2, 30, LorvaLinRequest.MealPref.ANYTHING, false, false), activity.buildRequest())

        // Four servings, up to 60 minutes and expiring items first: there must be one to three
        // picks, each within 60 minutes, and the first must use an expiring item.
        b.servingsGroup.check(R.id.srv_4)
        b.timeGroup.check(R.id.time_60)
        b.expiringFirstCheck.isChecked = true
        b.suggestButton.performClick()
        FromDashboard.until { !activity.loading }
        val picks = activity.recipes
        assertTrue(picks.size in 1..3)
        assertEquals(View.GONE, b.hintText.visibility)
        assertTrue(picks.all { it.totalMinutes <= 60 })
        assertTrue(picks.first().usesExpiring)
        // The key is rebuilt from the same request and the current pantry, and the store must hold
        // exactly these picks under it.
        val key = activity.buildRequest().cacheKey(pantry.loadAll())
        assertEquals(picks, activity.store.get(key))

        // The same choices again come from the cache.
        activity = FromDashboard.open(dash, dash.binding.featureChili.root, LorvaLinActivity::class.java)
        b = activity.binding
        b.servingsGroup.check(R.id.srv_4)
        b.timeGroup.check(R.id.time_60)
        b.expiringFirstCheck.isChecked = true
        b.suggestButton.performClick()
        // A new screen with the same choices returns the picks without a wait, and hintText shows.
        assertEquals(picks, activity.recipes)
        assertEquals(View.VISIBLE, b.hintText.visibility)

        // Shuffle, after its confirm, brings picks not shown before.
        b.shuffleButton.performClick()
        confirm()
        FromDashboard.until { !activity.loading }
        assertTrue(activity.recipes.isNotEmpty())
        // After the confirm, none of the earlier picks come back.
        assertTrue(activity.recipes.none { it in picks })
        val shuffled = activity.recipes

        // Regenerate one card: only that card changes.
        b.recipeList.measure(0, 0); b.recipeList.layout(0, 0, 1000, 4000)
        b.recipeList.getChildAt(0).findViewById<View>(R.id.ctCardReplace).performClick()
        confirm()
        FromDashboard.until { !activity.loading }
        assertEquals("Pick replaced.", ShadowToast.getTextOfLatestToast())
        // Only the first card is replaced; every other pick stays the same and in the same order.
        assertNotEquals(shuffled[0], activity.recipes[0])
        assertEquals(shuffled.drop(1), activity.recipes.drop(1))

        // Open: the card's cook button opens the recipe by its catalog id.
        b.recipeList.layout(0, 0, 1000, 4000)
        b.recipeList.getChildAt(0).findViewById<View>(R.id.ctCardCook).performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(RecipeDetailActivity::class.java.name, open.component!!.className)
        // The recipe is opened by the pick's id, passed as the "recipe_id" extra.
        assertEquals(activity.recipes[0].id, open.getStringExtra("recipe_id"))

        // Report: the card's report goes to the AI report dialog, source cook_tonight.
        b.recipeList.getChildAt(0).findViewById<View>(R.id.ctCardReport).performClick()
        confirm()
        FromDashboard.until { server.reports().isNotEmpty() }
        val report = server.reports().single()
        assertEquals("cook_tonight", report.getString("source"))
        assertEquals(activity.recipes[0].title, report.getString("content_ref"))
        // The hash is sha256Hex of the pick's toJson string.
        assertEquals(sha256Hex(activity.recipes[0].toJson().toString()), report.getString("content_hash"))
    }
}
