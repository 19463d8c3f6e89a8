/*
 * Routes the keyboard action key on two tool screens, chosen by mode. It returns true only when it
 * handles the action. Any other key is left to the default handling.
 */
package app.recipe.tools

import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.torleria.nativeapp.ui.tools.FlavorPairingActivity
import com.torleria.nativeapp.ui.tools.SubstitutionActivity

// Mode 0 serves the flavor pairing screen; any other mode the substitution screen.
class ToolEditorActionListener(
    private val activity: AppCompatActivity,
    private val mode: Int,
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return when (mode) {
            0 -> {
                // The cast assumes mode 0 is only used with a FlavorPairingActivity. Any other
                // activity would throw here.
                val flavorActivity = activity as FlavorPairingActivity
                if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE) {
                    // Done is routed through the add button, so the keyboard and a tap share
                    // FlavorPairingClickListener's parsing.
                    flavorActivity.binding.addButton.performClick()
                    true
                } else {
                    false
                }
            }
            else -> {
                val substitutionActivity = activity as SubstitutionActivity
                // A search runs on the Search action or on a hardware Enter key-down. The key-up
                // is ignored, so one press triggers only one search.
                if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH ||
                    (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
                ) {
                    substitutionActivity.search()
                    true
                } else {
                    false
                }
            }
        }
    }
}
