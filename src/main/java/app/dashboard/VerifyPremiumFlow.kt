/*
 * Runs VerifyPremiumTask on the IO dispatcher, turns its VerifyResult into a single status string,
 * and hands that string to the activity's showStatusMessage.
 */
package app.dashboard

import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.ChatApi
import com.torleria.nativeapp.data.PremiumDayOffers
import com.torleria.nativeapp.ui.PremiumActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Verifies the premium state off the main thread and shows the outcome; a verification
 * that throws is reported with a generic error message.
 */
class VerifyPremiumFlow(private val activity: PremiumActivity) {

    suspend operator fun invoke() {
        val result = try {
            withContext(Dispatchers.IO) { VerifyPremiumTask(activity)() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ChatApi.VerifyResult.Error(activity.getString(R.string.premium_verifying))
        }
        // This check comes after the IO work returns, because the activity may have started
        // finishing in the meantime.
        if (activity.isFinishing) return
        val message = when (result) {
            is ChatApi.VerifyResult.Done -> if (result.plan.premium)
                result.plan.until?.let { activity.getString(R.string.premium_active_until, PremiumDayOffers.displayUntil(it)) }
                    ?: activity.getString(R.string.premium_active)
            else activity.getString(R.string.premium_purchase_unconfirmed)
            is ChatApi.VerifyResult.Error -> result.message
            ChatApi.VerifyResult.LoginRequired -> activity.getString(R.string.auth_invalid)
        }
        activity.showStatusMessage(message)
    }
}
