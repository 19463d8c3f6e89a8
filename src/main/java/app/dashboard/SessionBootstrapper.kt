package app.dashboard

import com.torleria.nativeapp.ui.DashboardActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Bootstraps the session, then updates the plan status. */
internal class SessionBootstrapper(private val activity: DashboardActivity) {

    /** Runs the chat API bootstrap, ignoring failures, then refreshes the plan status. */
    suspend fun bootstrap() {
        // Any throwable, including from reaching the app or API, is swallowed so the plan status
        // still updates.
        try {
            val a = activity.app
            val api = a.getChatApi()
            api.bootstrap()
        } catch (_: Throwable) {
            /* failures are ignored */
        }
        // The plan status is applied on the main thread.
        withContext(Dispatchers.Main) {
            // Shows whatever plan the API last holds, even after a failed bootstrap.
            PlanPremiumCheck(activity).check()
        }
    }
}
