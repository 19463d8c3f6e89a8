/*
 * Looks up a pantry row's three text views and two clickable views once at construction, so
 * rebinding the row needs no further searches.
 */
package app.fridge

import android.view.View
import android.widget.TextView
import recycler.RowHolder

class IngredientViewHolder(view: View) : RowHolder(view) {
    val nameView: TextView = view.findViewById(2131362377)
    val quantityView: TextView = view.findViewById(2131362378)
    val unitView: TextView = view.findViewById(2131362376)
    val editView: View = view.findViewById(2131362375)
    val deleteView: View = view.findViewById(2131362374)
}
