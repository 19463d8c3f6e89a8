/*
 * Tests that PlateArtView renders a bitmap, for either a recipe or a substitution entry. The
 * bitmap is stored in a shared bitmapCache, keyed by the slug or ingredient name plus the view
 * size.
 */
package com.torleria.nativeapp.art

import android.view.View
import org.robolectric.RuntimeEnvironment
import com.torleria.nativeapp.data.Ingredient
import com.torleria.nativeapp.data.KitchenCatalog
import com.torleria.nativeapp.data.Recipe
import com.torleria.nativeapp.data.SubDbEntry
import com.torleria.nativeapp.data.Substitute
import com.torleria.nativeapp.ui.FromDashboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlateArtViewTest {
    /**
     * Measures and lays out the view at exactly 250 by 184, the size that shows up in the cache
     * keys and the bitmap width.
     */
    private fun laidOut(): PlateArtView =
        PlateArtView(RuntimeEnvironment.getApplication(), null).apply {
            measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(184, View.MeasureSpec.EXACTLY))
            layout(0, 0, 250, 184)
        }

    @Test
    fun recipeAndSwapPlatesRenderAndAreCached() {
        // KitchenCatalog.build turns a plain Recipe into the catalog recipe that setRecipe takes.
        val recipe = KitchenCatalog.build(listOf(Recipe(title = "Tomato Soup", slug = "tomato-soup", cuisine = "Italian", category = "Soup",
            ingredients = listOf(Ingredient("tomato"), Ingredient("basil")), steps = listOf("Simmer.")))).recipes.single()
        val view = laidOut()
        view.setRecipe(recipe)
        // The bitmap appears after the call returns, so the test waits for it.
        FromDashboard.until { view.bitmap != null }
        assertEquals(250, view.bitmap!!.width)
        // The very same bitmap object is cached under slug@widthxheight.
        assertSame(view.bitmap, PlateArtView.bitmapCache.get("tomato-soup@250x184"))

        val swap = laidOut()
        swap.bindEntry("butter", SubDbEntry("fats-oils", listOf(Substitute(name = "olive oil", ratio = "1:1", confidence = "minor"))))
        FromDashboard.until { swap.bitmap != null }
        // A swap plate is keyed by the ingredient name instead of a slug.
        assertNotNull(PlateArtView.bitmapCache.get("butter@250x184"))
    }
}
