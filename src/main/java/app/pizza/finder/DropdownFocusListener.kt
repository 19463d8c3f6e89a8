package app.pizza.finder

import android.view.View
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity

/**
 * Focus on a finder dropdown opens its list (after the focus change settles); leaving it puts
 * back the text of the current selection.
 */
class DropdownFocusListener(
    private val adapter: SuggestionAdapter,
    private val view: MaterialAutoCompleteTextView,
    private val activity: PizzaFinderActivity,
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Focus and the screen are checked again when the list is due to show.
        if (hasFocus) view.post { if (view.hasFocus() && !activity.isFinishing) view.showDropDown() }
        else view.setText(adapter.selectedText ?: "", false)
    }
}
