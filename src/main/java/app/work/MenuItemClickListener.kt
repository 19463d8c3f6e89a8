/*
 * Each tap on the menu builds a new recipe card PDF dialog. It inflates the layout and gathers its
 * views in a ServingsViews holder. One mutable servings count is shared by both step listeners,
 * the view updater and the download listener, so whatever the stepper last set is what the
 * download reads.
 */
package app.work

import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import app.recipe.tools.RecipeDetailCallback
import app.recipe.tools.ServingsStepListener
import app.recipe.tools.ServingsViewUpdater
import app.recipe.tools.UnitsDialogListener
import app.recipe.views.ServingsViews
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.data.RecipePdf
import com.torleria.nativeapp.ui.tools.RecipeDetailActivity
import kotlin.jvm.internal.Ref

/**
 * The recipe screen's toolbar menu (kind 2): its one item opens the recipe card PDF dialog, with a
 * servings stepper (when the recipe states its servings) and the units, and downloads on confirm.
 */
class MenuItemClickListener(
    kind: Int,
    private val activity: RecipeDetailActivity,
    private val recipe: CatalogRecipe,
) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val view = activity.layoutInflater.inflate(R.layout.dialog_recipe_pdf, null)
        val views = ServingsViews().apply {
            servingsText = view.findViewById(R.id.pdf_servings)
            minusButton = view.findViewById<ImageButton>(R.id.pdf_servings_minus)
            plusButton = view.findViewById<ImageButton>(R.id.pdf_servings_plus)
            unitGroup = view.findViewById(R.id.pdf_units)
        }
        // A recipe that states no servings (0 or less) hides the stepper row, and the download
        // listener is told to leave servings out.
        val includeServings = recipe.recipe.servings > 0
        // The stepper starts at the servings chosen on the screen.
        val servings = Ref.IntRef().apply {
            // Clamped into the PDF range; a screen count above MAX_SERVINGS starts the stepper at
            // MAX_SERVINGS.
            element = activity.servings.coerceIn(RecipePdf.MIN_SERVINGS, RecipePdf.MAX_SERVINGS)
        }
        view.findViewById<View>(R.id.pdf_servings_row).visibility = if (includeServings) View.VISIBLE else View.GONE
        // The minus listener gets kind 0 and the plus listener kind 1. Both hold the same IntRef,
        // so a step from either button changes the one count.
        views.minusButton!!.setOnClickListener(ServingsStepListener(servings, views, activity, 0))
        views.plusButton!!.setOnClickListener(ServingsStepListener(servings, views, activity, 1))
        // Fills the servings text from the starting count before any step.
        ServingsViewUpdater.update(views, activity, servings)
        // A dialog still open from an earlier tap is closed before its reference is replaced, so
        // only one stays on screen.
        activity.dialog?.dismiss()
        activity.dialog = MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.recipe_menu_add_to_favorites)
            .setView(view)
            .setPositiveButton(
                R.string.recipe_pdf_download,
                UnitsDialogListener(views, RecipeDetailCallback(activity, recipe, 1), includeServings, servings),
            )
            .setNegativeButton(R.string.not_now, null)
            .show()
        // Returning true marks the tap as handled by this listener.
        return true
    }
}
