/*
 * Runs the recipe detail buttons by action code. Code 0 opens the chat screen with a prompt naming
 * the recipe, and code 1 opens the recipe's web page. Codes 2 and 3 step the servings down or up
 * within 1 to 24 and redraw the ingredients. Any other code copies a shopping list to the
 * clipboard.
 */
package app.recipe.tools

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast

import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.ui.tools.RecipeDetailActivity

class RecipeDetailActionListener(val activity: RecipeDetailActivity, val recipe: CatalogRecipe, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val intent = Intent().setClassName(activity, "com.torleria.nativeapp.ui.chat.ChatActivity")
                intent.putExtra("prompt", activity.getString(R.string.recipe_chat_prefill, recipe.displayTitle))
                activity.startActivity(intent)
            }
            // runCatching swallows a failed launch, such as when no app can open the link.
            1 -> runCatching {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(recipe.webUrl)))
            }
            2 -> {
                if (activity.servings > 1) {
                    activity.servings--
                    activity.renderIngredients(recipe)
                }
            }
            3 -> {
                if (activity.servings < 24) {
                    activity.servings++
                    activity.renderIngredients(recipe)
                }
            }
            else -> {
                val ingredients = recipe.recipe.ingredients ?: emptyList()
                val title = recipe.displayTitle
                val yieldLabel = activity.getString(R.string.recipe_serves, activity.servings)
                // Checked ingredients are left out, and each remaining index is formatted as a
                // bullet line by RecipeDetailCallback action 0. For example, with three
                // ingredients and index 1 checked, the lines for 0 and 2 are joined with newlines
                // under a heading made of the title and the serves label.
                val ingBlock = ingredients.indices
                    .filter { it !in activity.checkedIngredients }
                    .joinToString(separator = "\n") { RecipeDetailCallback(activity, recipe, 0).invoke(it) as CharSequence }
                val full = "$title — $yieldLabel\n$ingBlock"
                // The toast is shown only if the clipboard write did not throw.
                runCatching {
                    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText(recipe.displayTitle, full))
                    Toast.makeText(activity, R.string.recipe_shopping_copied, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}

/** The name RecipeLoader gives this listener. */
internal typealias RecipeActionClickListener = RecipeDetailActionListener
