/*
 * Dialog button handler that turns the checked units radio button and the shared servings count
 * into a RecipePdf.Choice and passes it to the callback. The metric and US ids map to their units,
 * and no selection or any other id means as written. Servings are sent only when includeServings
 * is set, and null otherwise.
 */
package app.recipe.tools

import android.content.DialogInterface
import android.widget.RadioGroup
import app.recipe.views.ServingsViews
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.RecipePdf
import kotlin.jvm.internal.Ref

internal class UnitsDialogListener(
    private val views: ServingsViews,
    private val callback: RecipeDetailCallback,
    private val includeServings: Boolean,
    private val servings: Ref.IntRef,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val units =
            when (views.unitGroup!!.checkedRadioButtonId) {
                R.id.unit_metric -> RecipePdf.Units.METRIC
                R.id.unit_us -> RecipePdf.Units.US
                else -> RecipePdf.Units.AS_WRITTEN
            }
        val choice = RecipePdf.Choice(servings = if (includeServings) servings.element else null, units = units)
        callback.invoke(choice)
    }
}
