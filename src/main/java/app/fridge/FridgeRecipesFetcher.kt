/*
 * Loads recipe suggestions for the pantry ingredients on the IO dispatcher, then updates the
 * activity by hiding progress, re-enabling the generate button and either showing a toast or
 * caching the recipes as JSON under cacheKey before showing them. Everything after the IO block
 * writes to views, so fetch must be called from a coroutine running on the main thread.
 */
package app.fridge

import android.widget.Toast
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.data.ChefPicks
import com.torleria.nativeapp.data.LorvaLinRecipe
import com.torleria.nativeapp.data.PantryItem
import com.torleria.nativeapp.ui.fridge.FridgeRescueActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FridgeRecipesFetcher(
    val app: MrcApp,
    val activity: FridgeRescueActivity,
    val cacheKey: String,
    val ingredients: List<*>
) {
    suspend fun fetch() {
        var recipes: List<LorvaLinRecipe>? = null
        try {
            recipes = withContext(Dispatchers.IO) {
                // This yields null when no chef brain is available, and entries in ingredients
                // that are not PantryItem are dropped before the pick.
                app.getChefBrain()?.let { ChefPicks.fromPantry(it, ingredients.filterIsInstance<PantryItem>(), 3) }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops, rather than being logged and shown
            // as an empty result.
            throw e
        } catch (e: Throwable) {
            app.logCrash("fridge-pick", e)
            recipes = emptyList()
        }
        val resolved = recipes
        activity.binding.progress.setVisibility(8)
        activity.binding.generateButton.setEnabled(true)
        // Null means no brain was available, which is kept apart from an empty list, since an
        // empty list also stands for a failed fetch.
        if (resolved == null) {
            Toast.makeText(activity, 2131820846, 0).show()
        } else if (resolved.isEmpty()) {
            Toast.makeText(activity, 2131820860, 1).show()
        } else {
            val pantryStore = activity.pantryStore
            val json = LorvaLinRecipe.Companion.listToJson(resolved)
            pantryStore.putCachedRecipes(cacheKey, json)
            activity.showRecipes(resolved)
        }
    }
}
