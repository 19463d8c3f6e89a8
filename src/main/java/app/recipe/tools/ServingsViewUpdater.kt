/*
 * Writes the servings count into its label and enables minus only above 1 and plus only below 48,
 * matching ServingsStepListener's limits. All three views must be non-null, or update throws.
 */
package app.recipe.tools

import android.content.Context
import android.widget.ImageButton
import android.widget.TextView
import app.recipe.views.ServingsViews
import com.torleria.nativeapp.R
import kotlin.jvm.internal.Ref

internal object ServingsViewUpdater {
    fun update(
        views: ServingsViews,
        context: Context,
        servings: Ref.IntRef,
    ) {
        views.servingsText!!.text = context.getString(R.string.pdf_servings_fmt, servings.element)
        views.minusButton!!.isEnabled = servings.element > 1
        views.plusButton!!.isEnabled = servings.element < 48
    }
}
