package app.dashboard

import com.torleria.nativeapp.ui.PremiumActivity

/**
 * Runs the premium verification, then releases the pending-purchase hold and refreshes
 * the views if the activity is still alive, whether or not the verification succeeded.
 */
class VerifyAndFinish(
    private val verifyTask: VerifyPremiumFlow,
    private val activity: PremiumActivity,
) {
    suspend operator fun invoke() {
        try {
            verifyTask()
        } finally {
            // Runs even when verification throws or is cancelled, so the pending-purchase count
            // always drops by one.
            activity.pendingPurchases--
            if (!activity.isFinishing && !activity.isDestroyed) activity.updateViews()
        }
    }
}
