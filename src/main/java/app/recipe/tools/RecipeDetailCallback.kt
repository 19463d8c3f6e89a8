/*
 * Acts as a callback for the recipe detail screen, with two roles chosen by action code. Code 0
 * turns an ingredient index into a bullet line. Any other code takes a PDF choice and either
 * starts a download or shows the premium upgrade dialog. The download runs PdfDownloadTask in the
 * activity's lifecycleScope.
 */
package app.recipe.tools

import androidx.lifecycle.lifecycleScope

import app.premium.PremiumGate
import app.upgrade.UpgradeClickListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.data.RecipePdf
import com.torleria.nativeapp.ui.tools.RecipeDetailActivity

import kotlinx.coroutines.launch

class RecipeDetailCallback(val activity: RecipeDetailActivity, val recipe: CatalogRecipe, val action: Int) : (Any?) -> Any {
    override fun invoke(arg: Any?): Any {
        return when (action) {
            0 -> {
                // arg must be an Int index into the ingredients list, and any other type or an
                // out-of-range index throws. Example: quantity text 2 cups, name flour and notes
                // sifted give "• 2 cups flour, sifted"; empty quantity text drops the leading
                // space.
                val idx = arg as Int
                val ing = (recipe.recipe.ingredients ?: emptyList())[idx]
                val line = activity.formatIngredientLine(recipe, idx).takeIf { it.isNotEmpty() }
                val text = buildString {
                    if (line != null) append(line).append(' ')
                    append(ing.name ?: "")
                    ing.notes?.takeIf { it.isNotBlank() }?.let { append(", ").append(it) }
                }
                "• " + text
            }
            else -> {
                val choice = arg as RecipePdf.Choice
                val servings = recipe.recipe.servings
                // The download goes ahead when RecipePdf.isCustom reports the choice as not custom
                // for the recipe's stored servings, or when the last fetched features enable
                // custom PDFs; null features count as not enabled.
                if (!RecipePdf.isCustom(choice, servings) || activity.app.getChatApi().lastFeatures?.recipePdfCustom == true) {
                    val url = RecipePdf.url(recipe.slug, servings, choice, null)
                    activity.lifecycleScope.launch { PdfDownloadTask(activity, recipe, url).run() }
                } else {
                    // Custom PDFs need the premium feature; offer the plans instead
                    activity.dialog?.dismiss()
                    val title = activity.getString(R.string.recipe_pdf_custom_gate_title)
                    val body = activity.getString(R.string.recipe_pdf_custom_gate_body)
                    // The gate object is created only while pendingJob is null, and the shown
                    // dialog is stored in activity.dialog so that a later call can dismiss it
                    // first.
                    if (activity.pendingJob == null) {
                        activity.app.getChatApi()
                        activity.pendingJob = PremiumGate(25)
                    }
                    val builder = MaterialAlertDialogBuilder(activity)
                    builder.setTitle(title)
                    builder.setMessage(body)
                    builder.setPositiveButton(R.string.chat_premium_see_plans, UpgradeClickListener(activity, 1))
                    builder.setNegativeButton(2131820757, null)
                    activity.dialog = builder.show()
                }
                Unit
            }
        }
    }
}
