package com.torleria.nativeapp.ui

import android.content.Intent
import android.net.Uri
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.ui.auth.LoginActivity
import com.torleria.nativeapp.ui.auth.SignupActivity
import com.torleria.nativeapp.ui.chat.ChatActivity
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity
import com.torleria.nativeapp.ui.pizza.PizzaMakerActivity
import com.torleria.nativeapp.ui.recipes.RecipesActivity
import com.torleria.nativeapp.ui.tools.ConverterActivity
import com.torleria.nativeapp.ui.tools.RecipeDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubSession

@RunWith(RobolectricTestRunner::class)
class DeepLinkActivityTest {
    @get:Rule val stub = StubSession()

    /** The screens a link opens, in order: as the task's root, the dashboard goes first. */
    private fun open(link: String): List<Intent> {
        val activity = Robolectric.buildActivity(DeepLinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        return generateSequence { shadowOf(activity).nextStartedActivity }.toList().reversed()
    }

    @Test
    fun linksOpenTheirScreensAboveTheDashboard() {
        val recipe = open("https://cookbook.example/recipes/pad-thai")
        assertEquals(listOf(DashboardActivity::class.java.name, RecipeDetailActivity::class.java.name), recipe.map { it.component!!.className })
        // The recipe is looked up in the corpus from the stub; the test fetches it here rather than wait for the
        // app's start to (that runs on Dispatchers.Default, whose few threads earlier tests' work may still hold).
        (RuntimeEnvironment.getApplication() as MrcApp).corpus.warmUp()
        val detail = Robolectric.buildActivity(RecipeDetailActivity::class.java, recipe[1]).setup().get()
        FromDashboard.until { detail.binding.title.text.toString() == "Pad Thai" }

        val chat = open("https://app.example/chat?ask=Something%20quick")[1]
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("Something quick", chat.getStringExtra("prompt"))

        val cuisine = open("https://cookbook.example/es/recipes/cuisine/thai")[1]
        assertEquals(RecipesActivity::class.java.name, cuisine.component!!.className)
        assertEquals("thai", cuisine.getStringExtra("cuisine"))
        assertNull(cuisine.getStringExtra("query"))

        assertEquals(ConverterActivity::class.java.name, open("https://app.example/tools/converter")[1].component!!.className)
        for ((link, screen) in listOf("pizza" to PizzaMakerActivity::class.java, "pizza/finder" to PizzaFinderActivity::class.java,
                "premium" to PremiumActivity::class.java, "login" to LoginActivity::class.java, "signup" to SignupActivity::class.java))
            assertEquals(screen.name, open("https://app.example/$link")[1].component!!.className)
        // A bad slug or an unknown page lands on the dashboard alone.
        assertEquals(listOf(DashboardActivity::class.java.name), open("https://cookbook.example/recipes/Bad_Slug").map { it.component!!.className })
        assertEquals(listOf(DashboardActivity::class.java.name), open("https://app.example/nowhere").map { it.component!!.className })
    }
}
