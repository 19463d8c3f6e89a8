/*
 * Starts the one-recipe screen for a suggested recipe. It passes the title as the standard title
 * extra and the recipe JSON under that screen's own extra key, and leaves the caller running.
 */
package com.torleria.nativeapp.ui.fridge

import android.app.Activity
import android.content.Intent
import com.torleria.nativeapp.ui.lorvalin.LorvaLinRecipeActivity

/** Opens a suggested recipe card on the one-recipe screen. */
object DeliverableInlineRenderer {
    fun pushOpener(activity: Activity, title: String, recipeJson: String) {
        activity.startActivity(
            Intent(activity, LorvaLinRecipeActivity::class.java)
                .putExtra(Intent.EXTRA_TITLE, title)
                .putExtra(LorvaLinRecipeActivity.EXTRA_RECIPE_JSON, recipeJson)
        )
    }
}
