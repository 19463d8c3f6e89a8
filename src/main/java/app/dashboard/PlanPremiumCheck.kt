package app.dashboard

import com.torleria.nativeapp.ui.DashboardActivity

/** Shows the current plan status on the dashboard. */
internal class PlanPremiumCheck(private val activity: DashboardActivity) {

    /** Updates the plan status from the last known plan. */
    fun check() {
        // Skip if the activity is finishing.
        if (activity.isFinishing) return
        // A null last plan is passed through unchanged.
        activity.showPlanStatus(activity.app.getChatApi().lastPlan)
        if (activity.app.getChatApi().lastPlan?.premium != true) { /* nothing further for non-premium plans */ }
    }
}
