package app.dashboard

import com.torleria.nativeapp.ui.PremiumActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Warms up the container, then runs the close step on the main dispatcher even when warmup failed.
 */
class BootstrapPremium(
    private val activity: PremiumActivity,
) {
    suspend operator fun invoke() {
        // Best-effort warmup: any failure here is ignored.
        try {
            activity.app.getChatApi().bootstrap()
        } catch (e: Throwable) {
        }
        // The follow-up step runs on the main dispatcher.
        withContext(Dispatchers.Main) { PremiumCloseCoroutine(activity, null).invoke(this, null) }
    }
}
