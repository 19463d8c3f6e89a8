package app.pizza.finder

import android.view.View
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity

/** Kind 0: a tap on result row [index] selects it and its pin. Kind 1: filter chip [index] is chosen. */
class FilterClickListener(
    private val activity: PizzaFinderActivity,
    private val index: Int,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (kind == 0) {
            activity.highlightResult(index, false)
            return
        }
        activity.filterIndex = index
        activity.buildFilterChips()
        activity.renderResults()
    }
}
