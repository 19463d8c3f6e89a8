/*
 * Mirrors a checkbox into the activity's checkedIngredients set by adding or removing this row's
 * index, and shows checked rows struck through at 55% opacity; unchecking clears only the
 * strike-through bit and restores full opacity.
 */
package app.recipe.tools

import android.graphics.Paint
import android.widget.CompoundButton

import com.torleria.nativeapp.ui.tools.RecipeDetailActivity

/**
 * position is the ingredient index stored in checkedIngredients, which the shopping-list copy excludes.
 */
class IngredientCheckListener(val activity: RecipeDetailActivity, val position: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) activity.checkedIngredients.add(position) else activity.checkedIngredients.remove(position)
        buttonView.paintFlags = if (isChecked) buttonView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG else buttonView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        buttonView.alpha = if (isChecked) 0.55f else 1f
    }
}
