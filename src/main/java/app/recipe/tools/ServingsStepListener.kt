/*
 * Click handler for the servings minus and plus buttons. It shares one mutable IntRef count with
 * ServingsViewUpdater and UnitsDialogListener. Each click moves the count by one within 1 to 48,
 * and the views are refreshed only when the count changed.
 */
package app.recipe.tools

import android.content.Context
import android.view.View
import app.recipe.views.ServingsViews
import kotlin.jvm.internal.Ref

internal class ServingsStepListener(
    private val servings: Ref.IntRef,
    private val views: ServingsViews,
    private val context: Context,
    private val direction: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // 0 steps the servings down, any other value steps them up.
        when (direction) {
            0 ->
                if (servings.element > 1) {
                    servings.element--
                    ServingsViewUpdater.update(views, context, servings)
                }
            else ->
                if (servings.element < 48) {
                    servings.element++
                    ServingsViewUpdater.update(views, context, servings)
                }
        }
    }
}
