package app.recipe.tools

import android.widget.Toast
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.AuthApi
import com.torleria.nativeapp.data.Recipe
import com.torleria.nativeapp.ui.tools.RecipeDetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RecipeAccountSaver(private val activity: RecipeDetailActivity, private val recipe: Recipe) {
    suspend fun save() {
        // Any failure (no session, network, a refusal) leaves the local save and says so in a toast.
        val saved = runCatching {
            val client = activity.app.getApiClient()
            AuthApi(client).saveRecipeToAccount(recipe)
        }.getOrDefault(false)
        if (!saved) withContext(Dispatchers.Main) {
            Toast.makeText(activity, R.string.recipe_account_save_failed, Toast.LENGTH_LONG).show()
        }
    }
}
