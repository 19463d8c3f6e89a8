package app.fridge

import android.widget.Toast
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.data.LorvaLinRecipe
import com.torleria.nativeapp.ui.fridge.FridgeRescueActivity
import coroutines.withContext
import java.util.concurrent.CancellationException
import scheduling.IoScheduler

class FridgeRecipesFetcher(
    val app: MrcApp,
    val activity: FridgeRescueActivity,
    val cacheKey: String,
    val ingredients: List<*>
) {
    suspend fun fetch() {
        var recipes: List<LorvaLinRecipe>? = null
        try {
            recipes = withContext(
                IoScheduler.instance,
                ChatReply(app, ingredients, null)
            ) as List<LorvaLinRecipe>?
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            app.reportError("fridge-pick", e)
            recipes = emptyList()
        }
        val resolved = recipes
        val b0 = activity.binding
        // The progress bar and button are reset after every outcome except cancellation.
        b0.progress.setVisibility(8)
        val b1 = activity.binding
        b1.findButton.setEnabled(true)
        if (resolved == null) {
            Toast.makeText(activity, 2131820846, 0).show()
        } else if (resolved.isEmpty()) {
            Toast.makeText(activity, 2131820860, 1).show()
        } else {
            val pantryStore = activity.pantryStore
            val json = LorvaLinRecipe.Companion.listToJson(resolved)
            // Only non-empty results are cached under cacheKey.
            pantryStore.putCachedRecipes(cacheKey, json)
            activity.showRecipes(resolved)
        }
    }
}
