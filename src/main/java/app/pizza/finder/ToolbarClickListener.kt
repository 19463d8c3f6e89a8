/*
 * Each tap goes to the activity by the kind fixed when the listener was made; only kind 3 changes
 * the finder's search state itself.
 */
package app.pizza.finder

import android.view.View
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity

/**
 * The finder's buttons: 0 back, 1 and 2 copy the order, 3 clears the results, 4 searches, 5 retries
 * the search, 6 retries the list load that failed.
 */
class ToolbarClickListener(
    private val activity: PizzaFinderActivity,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> activity.finish()
            1, 2 -> activity.copyOrderToClipboard()
            // Cancels any running search and drops the results, the selection (-1) and the
            // companion-held cache that outlives this activity, then hides both panels.
            3 -> {
                activity.searchJob?.cancel()
                activity.results = null
                activity.selectedIndex = -1
                PizzaFinderActivity.cachedResults = null
                activity.binding.resultsContainer.visibility = View.GONE
                activity.binding.statusContainer.visibility = View.GONE
                activity.binding.searchButton.isEnabled = true
            }
            4, 5 -> activity.startSearch()
            else -> {
                activity.binding.resultsPanel.visibility = View.GONE
                activity.retryAction?.invoke()
            }
        }
    }
}
