package app.pizza.finder

import android.view.View
import app.dispatch.DispatchRunnable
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
        if (hasFocus) view.post(DispatchRunnable(10, view, activity))
        else view.setText(adapter.selectedText ?: "", false)
    }
}
