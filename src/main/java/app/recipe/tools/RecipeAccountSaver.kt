package app.recipe.tools

import com.torleria.nativeapp.data.AuthApi
import com.torleria.nativeapp.data.Recipe
import com.torleria.nativeapp.ui.tools.RecipeDetailActivity

internal class RecipeAccountSaver(private val activity: RecipeDetailActivity, private val recipe: Recipe) {
    suspend fun save() {
        // Any failure is swallowed. save() always returns normally and reports no result.
        runCatching {
            val client = activity.app.getApiClient()
            AuthApi(client).saveRecipeToAccount(recipe)
        }
    }
}
