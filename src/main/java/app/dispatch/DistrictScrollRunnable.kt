package app.dispatch

import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity

/**
 * Runs after the finder's result list is laid out again. Kind 1: selects result [position] once
 * more, now that its row exists, which scrolls to it.
 */
class DistrictScrollRunnable(
    private val position: Int,
    private val kind: Int,
    private val activity: PizzaFinderActivity,
) : Runnable {
    override fun run() {
        if (kind == 1 && !activity.isFinishing) activity.highlightResult(position, true)
    }
}
