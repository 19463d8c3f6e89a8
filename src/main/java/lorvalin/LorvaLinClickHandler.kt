/*
 * One object serves both as a list callback (invoke, receiving a recipe or an index) and as a
 * button listener (onClick). kind chooses the action in both. In invoke, 0 opens the recipe's
 * detail screen by id, 1 confirms regenerating one pick through LorvaLinRegenerateListener, and
 * any other kind files a report on the recipe.
 */
package lorvalin

import android.content.Intent
import android.view.View
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.LorvaLinRecipe
import com.torleria.nativeapp.ui.fridge.FridgeRescueActivity
import com.torleria.nativeapp.ui.lorvalin.LorvaLinActivity
import com.torleria.nativeapp.ui.showAiReportDialog
import com.torleria.nativeapp.ui.sha256Hex
import com.torleria.nativeapp.ui.tools.RecipeDetailActivity

// Handles opening, regenerating and reporting a recipe on the Cook Tonight screen.
class LorvaLinClickHandler(
    private val activity: LorvaLinActivity,
    private val kind: Int
) : Function1<Any?, Unit>, View.OnClickListener {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val recipe = p1 as LorvaLinRecipe
                activity.startActivity(Intent(activity, RecipeDetailActivity::class.java)
                    .putExtra("recipe_id", recipe.id))
            }
            1 -> {
                val idx = (p1 as Number).toInt()
                // Taps are ignored while loading, before any results key exists, or for an index
                // outside recipes. Example: with 3 recipes, idx 3 returns here.
                if (activity.loading || activity.lastResultsKey == null || idx < 0 || idx >= activity.recipes.size) {
                    return
                }
                MaterialAlertDialogBuilder(activity)
                    .setTitle(R.string.chef_picks_regenerate)
                    .setMessage(R.string.chef_picks_regenerate_confirm)
                    .setPositiveButton(R.string.chef_picks_regenerate,
                        LorvaLinRegenerateListener(activity, activity.lastResultsKey!!, idx))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
            }
            else -> {
                val recipe = p1 as LorvaLinRecipe
                // The report carries the title cut to 128 characters and a SHA-256 hex of the
                // recipe's JSON, under "cook_tonight".
                showAiReportDialog(activity, activity.mrcApp.getChatApi(), "cook_tonight",
                    recipe.title.take(128),
                    sha256Hex(recipe.toJson().toString()))
            }
        }
    }

    /**
     * The screen's own buttons: 0 back, 1 shuffle (after a confirm), 2 the pantry, 3 suggest,
     * 4 read the pantry again; a tap on the results does nothing.
     */
    override fun onClick(v: View) {
        when (kind) {
            0 -> activity.finish()
            // A confirmed shuffle goes to LorvaLinDialogListener kind 0, which calls
            // loadRecipes(true). Suggest (kind 3) calls loadRecipes(false) with no dialog.
            1 -> MaterialAlertDialogBuilder(activity)
                .setMessage(R.string.ct_shuffle_confirm)
                .setPositiveButton(R.string.ct_shuffle, LorvaLinDialogListener(activity, 0))
                .setNegativeButton(android.R.string.cancel, null)
                .show()
            2 -> activity.startActivity(Intent(activity, FridgeRescueActivity::class.java))
            3 -> activity.loadRecipes(false)
            4 -> activity.recreate()
        }
    }
}
