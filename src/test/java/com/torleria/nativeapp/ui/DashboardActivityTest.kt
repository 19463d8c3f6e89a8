/*
 * Tests the dashboard that the launcher activity opens, driven through real clicks. It covers the
 * signed-in greeting, plan status and avatar, and the signed-out state. Every tile and nav item
 * must start its screen, and the catalog-driven suggestions must hold recipe ids and cuisine names
 * that resolve in the same catalog. A newer release reported by the stub must show the update
 * banner. Background loads post back to the main looper, so each check waits with
 * FromDashboard.until.
 */
package com.torleria.nativeapp.ui

import android.content.Intent
import android.view.View
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.data.SessionManager
import com.torleria.nativeapp.ui.auth.LoginActivity
import com.torleria.nativeapp.ui.fridge.FridgeRescueActivity
import com.torleria.nativeapp.ui.lorvalin.LorvaLinActivity
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity
import com.torleria.nativeapp.ui.pizza.PizzaMakerActivity
import com.torleria.nativeapp.ui.recipes.RecipesActivity
import com.torleria.nativeapp.ui.tools.ConverterActivity
import com.torleria.nativeapp.ui.tools.FlavorPairingActivity
import com.torleria.nativeapp.ui.tools.RecipeCostActivity
import com.torleria.nativeapp.ui.tools.RecipeDetailActivity
import com.torleria.nativeapp.ui.tools.SubstitutionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubSession

/**
 * The stub session rule gives each test a fresh server.
 */
@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {
    @get:Rule val stub = StubSession()
    private val server get() = stub.server

    /**
     * Clicks the view and returns the intent it sent, without starting that screen;
     * FromDashboard.open also starts it.
     */
    private fun DashboardActivity.opens(view: View): Intent {
        view.performClick()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun greetingPlanStatusCardsTilesAndNavOpenTheirScreens() {
        // A signed-up, logged-in account: the greeting names it and the plan comes from the bootstrap.
        val app = RuntimeEnvironment.getApplication() as MrcApp
        // The display name set here is what the greeting and the avatar letter come from.
        SettingsTestSupport.signIn(app, server, displayName = "Ada")

        val dash = FromDashboard.dashboard()
        // The plan text arrives from the server after start, so the test waits for it before
        // reading the other fields.
        FromDashboard.until { dash.binding.planStatus.text == "Free plan" }
        val b = dash.binding
        assertEquals("Free plan", b.planStatus.text)
        assertTrue(b.greetingText.text.endsWith(", Ada"))
        // The avatar shows the display name's first letter: "Ada" gives "A".
        assertEquals("A", b.avatarView.text)
        FromDashboard.open(dash, b.avatarView, ProfileActivity::class.java)

        // Tile views are taken by child index, so the tool and main tiles must stay in this order;
        // inserting a tile shifts every later expectation.
        val expected = listOf(
            b.featureChili.root to LorvaLinActivity::class.java, b.featureLeaf.root to FridgeRescueActivity::class.java,
            b.navItem2 to PizzaMakerActivity::class.java, b.navItem3 to FridgeRescueActivity::class.java,
            b.planStatus to PremiumActivity::class.java, b.navItem5 to ProfileActivity::class.java, b.navItem6 to SettingsActivity::class.java,
        ) + listOf(PizzaMakerActivity::class.java, PizzaFinderActivity::class.java, ConverterActivity::class.java,
            SubstitutionActivity::class.java, FlavorPairingActivity::class.java, RecipeCostActivity::class.java)
            .mapIndexed { i, c -> b.toolTiles.getChildAt(i) to c } +
            listOf(RecipesActivity::class.java, SavedRecipesActivity::class.java, PremiumActivity::class.java)
                .mapIndexed { i, c -> b.mainTiles.getChildAt(i) to c }
        // Each screen starts from the intent its view sent.
        for ((view, screen) in expected) FromDashboard.open(dash, view, screen)

        // Signed out: a sign-in button instead of the name, and the profile item leads to the login.
        SessionManager(app).clear()
        // A new dashboard is built so that it reads the cleared session at start.
        val guest = FromDashboard.dashboard()
        assertEquals(View.VISIBLE, guest.binding.signInButton.visibility)
        assertEquals(View.GONE, guest.binding.avatarView.visibility)
        // While signed out, the same profile nav item must lead to the login screen instead.
        FromDashboard.open(guest, guest.binding.navItem5, LoginActivity::class.java)
    }

    @Test
    fun suggestionsFromTheCatalogOpenARecipeOrACuisine() {
        val dash = FromDashboard.dashboard()
        val b = dash.binding
        // Both sections fill only after the catalog loads, so the test waits for both to be
        // visible.
        FromDashboard.until { b.suggestionsSection.visibility == View.VISIBLE && b.heroCard.visibility == View.VISIBLE }
        val catalog = (dash.application as MrcApp).getKitchenCatalog()!!
        // The label is built from the catalog's own counts: 120 recipes over 14 cuisines would
        // read "120 recipes from 14 cuisines".
        assertEquals("${catalog.recipes.size} recipes from ${catalog.cuisines().size} cuisines", dash.recipesLabel.text)
        assertTrue(b.heroTitle.text.isNotEmpty())
        // At least one and at most eight suggested recipes are shown.
        assertTrue(b.recipeList.childCount in 1..8)
        // Chips are shown only for cuisines with at least 2 recipes, capped at 10: with 13 such
        // cuisines, 10 chips are expected.
        assertEquals(catalog.cuisines().count { it.second >= 2 }.coerceAtMost(10), b.ingredientChips.childCount)

        val detail = dash.opens(b.recipeList.getChildAt(0))
        assertEquals(RecipeDetailActivity::class.java.name, detail.component!!.className)
        // The id in the intent must name a recipe that exists in the catalog.
        assertTrue(catalog[detail.getStringExtra("recipe_id")] != null)
        val hero = dash.opens(b.heroContainer)
        // The hero's title is the catalog recipe's name passed through stripMinuteVersion.
        assertEquals(b.heroTitle.text, DashboardActivity.stripMinuteVersion(catalog[hero.getStringExtra("recipe_id")]!!))
        val cuisine = dash.opens(b.ingredientChips.getChildAt(0))
        assertEquals(RecipesActivity::class.java.name, cuisine.component!!.className)
        // The first chip must carry the first qualifying cuisine, so chips keep the catalog's
        // cuisine order.
        assertEquals(catalog.cuisines().first { it.second >= 2 }.first, cuisine.getStringExtra("cuisine"))
    }

    @Test
    fun aNewerReleaseShowsTheUpdateBanner() {
        // The stub reports release 411, named "4.1.1", which must count as newer than the build
        // under test.
        server.setAppVersion(411, "4.1.1")
        val dash = FromDashboard.dashboard()
        FromDashboard.until { dash.binding.banner.visibility == View.VISIBLE }
        assertEquals("Version 4.1.1 is available.", dash.binding.message.text)
        val page = dash.opens(dash.binding.updateButton)
        assertEquals(Intent.ACTION_VIEW, page.action)
        // The update button opens the download page as a plain view intent.
        assertEquals("https://app.example/download", page.dataString)
    }
}
