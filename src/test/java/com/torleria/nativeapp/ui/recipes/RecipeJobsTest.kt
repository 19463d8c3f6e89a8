/*
 * Drives the recipe screens under Robolectric against the stub server that StubSession starts for
 * each test. It covers browsing by cuisine, course and search, and the detail screen's scaling,
 * ticks, copy, save cap, links and step cards. It also covers the PDF download flow and the
 * saved-recipes list with its copy to a signed-in web account. Helpers reach a screen either the
 * user's way through FromDashboard.open (recipes, open) or directly by intent extra (detail). Each
 * helper waits with until for asynchronous loading before returning. The app, its shared
 * preferences and the mrc.server property are shared within a test, so the PDF test restores
 * mrc.server in a finally block.
 */
package com.torleria.nativeapp.ui.recipes

import android.app.Activity
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.chip.Chip
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.AuthApi
import com.torleria.nativeapp.data.ChatApi
import com.torleria.nativeapp.data.LocalIdentityScope
import com.torleria.nativeapp.data.LocalStore
import com.torleria.nativeapp.data.Recipe
import com.torleria.nativeapp.data.SessionManager
import com.torleria.nativeapp.ui.DashboardActivity
import com.torleria.nativeapp.ui.FromDashboard
import com.torleria.nativeapp.ui.FromDashboard.until
import com.torleria.nativeapp.ui.SavedRecipesActivity
import com.torleria.nativeapp.ui.tools.RecipeDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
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
class RecipeJobsTest {
    @get:Rule val stub = StubSession()
    /**
     * A getter rather than a stored value: the rule assigns its lateinit server only in before(),
     * so reading it while this class is being constructed would throw.
     */
    private val server get() = stub.server

    private val app get() = RuntimeEnvironment.getApplication() as MrcApp

    /**
     * Every child of the row is cast to Chip; first throws NoSuchElementException when no chip has
     * the label.
     */
    private fun chip(row: LinearLayout, label: String) =
        (0 until row.childCount).map { row.getChildAt(it) as Chip }.first { it.text == label }

    private fun detail(id: String): RecipeDetailActivity {
        // As at the app's start (MainActivity), the corpus is loaded before a recipe opens.
        app.warmUp()
        // setup() runs create, start and resume; the recipe_id extra is all the screen is given,
        // and catalogRecipe is filled later, hence the wait.
        val a = Robolectric.buildActivity(RecipeDetailActivity::class.java, Intent().putExtra("recipe_id", id)).setup().get()
        until { a.catalogRecipe != null }
        return a
    }

    /** The user's path: MainActivity, then the Dashboard's Recipes tile. */
    private fun recipes(dash: DashboardActivity = FromDashboard.dashboard()): RecipesActivity =
        FromDashboard.open(dash, dash.binding.mainTiles.getChildAt(0), RecipesActivity::class.java)
            .also { r -> until { r.binding.countLine.text.isNotEmpty() } }

    /** Searches for [query] and taps the first card. */
    private fun open(r: RecipesActivity, query: String): RecipeDetailActivity {
        r.binding.search.setText(query)
        // measure(0, 0) passes UNSPECIFIED specs, and the layout at 1080×1920 makes the
        // RecyclerView create holders; without it findViewHolderForAdapterPosition returns null
        // and the `!!` throws.
        r.binding.grid.measure(0, 0)
        r.binding.grid.layout(0, 0, 1080, 1920)
        val card = r.binding.grid.findViewHolderForAdapterPosition(0)!!.itemView
        return FromDashboard.open(r, card, RecipeDetailActivity::class.java).also { a -> until { a.catalogRecipe != null } }
    }

    /**
     * Assumes each child of the ingredients list is a CheckBox, one line per ingredient.
     */
    private fun ingredientLines(a: RecipeDetailActivity) =
        (0 until a.binding.ingredientsList.childCount).map { (a.binding.ingredientsList.getChildAt(it) as CheckBox).text.toString() }

    @Test
    fun browseByCourseAndCuisineSearchAndOpen() {
        // The Dashboard's popular-cuisine chip opens the list with that cuisine chosen.
        val dash = FromDashboard.dashboard()
        // The Dashboard fills its chips asynchronously, so the test waits for at least one before
        // looking for Thai.
        until { dash.binding.ingredientChips.childCount > 0 }
        val thai = (0 until dash.binding.ingredientChips.childCount).map { dash.binding.ingredientChips.getChildAt(it) as TextView }
            .first { it.text.startsWith("Thai") }
        val a = FromDashboard.open(dash, thai, RecipesActivity::class.java)
        until { a.binding.countLine.text.isNotEmpty() }
        // Worked counts: Thai alone gives 2, Thai plus Soup gives 1, and all cuisines with Soup
        // still chosen gives 2 again, so the course filter stays on when the cuisine changes.
        assertEquals("2 recipes", a.binding.countLine.text.toString())
        assertTrue(chip(a.binding.cuisineChips, "Thai").isChecked)
        chip(a.binding.courseChips, "Soup").performClick()
        assertEquals("1 recipe", a.binding.countLine.text.toString())
        chip(a.binding.cuisineChips, "All").performClick()
        assertEquals("2 recipes", a.binding.countLine.text.toString())
        a.binding.search.setText("zzz")
        assertEquals(View.VISIBLE, a.binding.emptyState.visibility)
        // The helper replaces the "zzz" query with "miso" and needs the empty state gone so the
        // grid has a first card.
        val miso = open(a, "miso")
        assertEquals("miso-soup", miso.intent.getStringExtra("recipe_id"))
        assertEquals("Miso Soup", miso.binding.title.text.toString())
        // The toolbar's back arrow closes the list.
        with(a.binding.toolbar) { (0 until childCount).map { getChildAt(it) }.first { it is ImageButton }.performClick() }
        assertTrue(a.isFinishing)
    }

    @Test
    fun servingsTickSaveUnderTheFreeCapCopyListWebPageAndSignals() {
        val list = recipes()
        val taste = app.getSharedPreferences("chef_taste", Context.MODE_PRIVATE)
        // Snapshot taken before the open, and null if no weights were ever written, so the wait
        // below detects any change.
        val untaught = taste.getString("weights", null)
        val a = open(list, "aglio")
        // The open signal taught the brain's taste model.
        until { taste.getString("weights", null) != untaught }
        assertEquals("Spaghetti Aglio e Olio", a.binding.title.text.toString())
        assertEquals("Serves 2", a.binding.servingsLabel.text.toString())
        assertEquals("200 g spaghetti", ingredientLines(a)[0])
        // Scaling example: 200 g at serves 2 becomes 200 × 3 / 2 = 300 g at serves 3. Garlic shows
        // 6 cloves at serves 3, which matches the 2 cloves in the serves-1 copy below.
        a.binding.servingsPlus.performClick()
        assertEquals("Serves 3", a.binding.servingsLabel.text.toString())
        assertEquals(listOf("300 g spaghetti", "6 cloves garlic, thinly sliced"), ingredientLines(a).take(2))
        a.binding.servingsMinus.performClick()
        a.binding.servingsMinus.performClick()
        // Two minus clicks go from 3 down to 1, and the button is then disabled, so 1 is the
        // lowest serving count.
        assertFalse(a.binding.servingsMinus.isEnabled)

        val first = a.binding.ingredientsList.getChildAt(0) as CheckBox
        // Ticks the spaghetti line. The copied list that follows leaves ticked lines out and uses
        // the current servings (1), which is why it starts with garlic and has no "g spaghetti".
        first.performClick()
        assertTrue(first.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        a.binding.copyListButton.performClick()
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip.startsWith("Spaghetti Aglio e Olio — serves 1\n• 2 cloves garlic, thinly sliced"))
        assertFalse(clip.contains("g spaghetti"))

        a.binding.saveButton.performClick()
        // A second click on the same button unsaves the recipe, so save works as a toggle.
        assertEquals("Saved", a.binding.saveButton.text.toString())
        assertTrue(a.store!!.isRecipeSaved("r01"))
        a.binding.saveButton.performClick()
        assertEquals("Save", a.binding.saveButton.text.toString())
        // The free plan keeps 25: the 26th save shows the upsell and saves nothing.
        repeat(25) { a.store!!.saveRecipe(Recipe(id = "x$it", title = "X$it")) }
        a.binding.saveButton.performClick()
        assertEquals("Save", a.binding.saveButton.text.toString())
        assertFalse(a.store!!.isRecipeSaved("r01"))
        // ShadowDialog keeps the most recent dialog; its title is read through the appcompat
        // alertTitle id.
        val upsell = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(a.getString(R.string.subscription_upsell_title), upsell.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())

        a.binding.webLink.performClick()
        // nextStartedActivity takes intents off the queue in order, so this call reads the web
        // link and the next one reads the ask intent.
        assertEquals("https://cookbook.example/recipes/spaghetti-aglio-e-olio", shadowOf(a).nextStartedActivity.dataString)
        a.binding.askButton.performClick()
        assertEquals("Help me cook Spaghetti Aglio e Olio", shadowOf(a).nextStartedActivity.getStringExtra("prompt"))
        // A step card tap marks the step and keeps the screen on while cooking.
        val step = a.binding.stepsList.getChildAt(0)
        step.performClick()
        assertTrue(step.isActivated)
        assertTrue(a.window.attributes.flags and android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    }

    /**
     * Probes request ids 0 through 20 on the shadow DownloadManager and maps each request found to
     * its URI, so a request with a higher id would not be seen.
     */
    private fun enqueued(a: Activity) = shadowOf(a.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        .let { dm -> (0L..20L).mapNotNull { dm.getRequest(it) } }.map { shadowOf(it).uri.toString() }

    private fun pdfDialog(a: RecipeDetailActivity): AlertDialog {
        // Fires toolbar menu action 7 and returns whichever dialog was shown last.
        a.binding.toolbar.menu.performIdentifierAction(7, 0)
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun pdfHeadCheckThenDownloadManagerWithServingsAndUnits() {
        // A paid plan (set here, in the test) may ask for other servings and units; the stub server
        // grants no plan, so a plain local server stands in for the paid PDF service.
        val seen = java.util.concurrent.CopyOnWriteArrayList<String>()
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        val paid = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0)
        paid.createContext("/") { ex ->
            seen += ex.requestMethod + " " + ex.requestURI
            ex.responseHeaders.set("Content-Type", "application/pdf")
            // A length of -1 sends the headers with no body, which is enough for a HEAD check.
            ex.sendResponseHeaders(200, -1)
            ex.close()
        }
        paid.start()
        try {
            val a = open(recipes(), "aglio")
            // Once the Dashboard's bootstrap has stored the stub's free features, the plan turns paid.
            until { app.getSharedPreferences("mrc_chat_api", Context.MODE_PRIVATE).contains("features") }
            // Reflection replaces the private lastFeatures on the app's ChatApi with the free
            // features plus recipePdfCustom.
            ChatApi::class.java.getDeclaredField("lastFeatures").apply { isAccessible = true }
                .set(app.getChatApi(), ChatApi.Features.FREE.copy(recipePdfCustom = true))
            // Later requests go to the local server; the finally block points the app back at the
            // stub.
            System.setProperty("mrc.server", "http://127.0.0.1:" + paid.address.port)
            val dialog = pdfDialog(a)
            // One plus click from the recipe's 2 servings gives 3, which appears in the expected
            // URL along with units=metric.
            dialog.findViewById<View>(R.id.pdf_servings_plus)!!.performClick()
            assertEquals("3 servings", dialog.findViewById<TextView>(R.id.pdf_servings)!!.text.toString())
            dialog.findViewById<View>(R.id.unit_metric)!!.performClick()
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            val url = "http://127.0.0.1:${paid.address.port}/api/recipe/pdf?slug=spaghetti-aglio-e-olio&servings=3&units=metric"
            until { enqueued(a) == listOf(url) }
            // Only the HEAD is recorded: Robolectric's DownloadManager shadow stores requests
            // without fetching them, so the GET never reaches the server.
            assertEquals(listOf("HEAD /api/recipe/pdf?slug=spaghetti-aglio-e-olio&servings=3&units=metric"), seen)
        } finally {
            System.setProperty("mrc.server", server.baseUrl())
            paid.stop(0)
        }
    }

    @Test
    fun pdfOnTheFreePlanDownloadsTheCardAsWrittenGatesCustomOnesAndSkipsAMissingCard() {
        val a = detail("spaghetti-aglio-e-olio")
        // Confirming without changes enqueues the URL with the slug only, with no servings or
        // units parameters.
        pdfDialog(a).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { enqueued(a) == listOf(server.baseUrl() + "/api/recipe/pdf?slug=spaghetti-aglio-e-olio") }
        assertTrue(server.log().contains("HEAD /api/recipe/pdf 200"))

        val custom = pdfDialog(a)
        // On the free plan a unit change leads to the custom gate dialog instead of a download;
        // the looper idle lets that dialog appear.
        custom.findViewById<View>(R.id.unit_us)!!.performClick()
        custom.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val gate = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(a.getString(R.string.recipe_pdf_custom_gate_title), gate.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())

        // A saved recipe the server has no card for: the HEAD check fails and nothing is enqueued.
        val scope = LocalIdentityScope.resolve(SessionManager(app), app.getApiClient().cookieJar)
        LocalStore(app, scope).saveRecipe(Recipe(id = "gone", title = "Gone Stew", servings = 2))
        val gone = detail("gone")
        pdfDialog(gone).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == gone.getString(R.string.recipe_pdf_unavailable) }
        // Still one request, the download from the start of this test, so the failed check added
        // nothing.
        assertEquals(1, enqueued(a).size)
    }

    @Test
    fun savedRecipesListOpenRemoveAndTheAccountCopy() {
        // Signed in, a save is also copied to the web account.
        assertTrue(AuthApi(app.getApiClient()).googleLogin(StubServer.GOOGLE_ID_TOKEN).success)
        // The stub server files account copies under this session name, and savedRecipes reads
        // them back by the same name.
        SessionManager(app).saveSession("google-cook")
        val dash = FromDashboard.dashboard()
        open(recipes(dash), "miso").binding.saveButton.performClick()
        until { server.savedRecipes("google-cook").size == 1 }
        assertEquals("Miso Soup", server.savedRecipes("google-cook")[0].getString("title"))

        val s = FromDashboard.open(dash, dash.binding.mainTiles.getChildAt(1), SavedRecipesActivity::class.java)
        // In each row, child 0 opens the recipe and child 1 removes it.
        val row = s.binding.savedList.getChildAt(0) as LinearLayout
        assertEquals("Miso Soup", FromDashboard.open(s, row.getChildAt(0), RecipeDetailActivity::class.java)
            .also { d -> until { d.catalogRecipe != null } }.binding.title.text.toString())
        row.getChildAt(1).performClick()
        assertEquals(0, s.binding.savedList.childCount)
        assertEquals(View.VISIBLE, s.binding.emptyHint.visibility)
        s.binding.emptyHint.performClick()
        assertEquals(RecipesActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)

        // With the server's session gone, the account copy fails and the user is told.
        AuthApi(app.getApiClient()).logout()
        val again = open(recipes(dash), "miso")
        again.binding.saveButton.performClick()
        until { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == again.getString(R.string.recipe_account_save_failed) }
        // The local save stands even though the account copy failed.
        assertTrue(again.store!!.isRecipeSaved(again.catalogRecipe!!.recipe.id))
    }
}
