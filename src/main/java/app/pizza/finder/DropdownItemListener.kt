package app.pizza.finder

import android.widget.AdapterView
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity

/** A pick from a finder dropdown: hands the item to [onPick] and leaves the field. */
class DropdownItemListener(
    private val onPick: (Any?) -> Unit,
    private val adapter: SuggestionAdapter,
    private val activity: PizzaFinderActivity,
    private val view: MaterialAutoCompleteTextView,
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, item: android.view.View?, position: Int, id: Long) {
        onPick(adapter.getItem(position))
        view.clearFocus()
    }
}
