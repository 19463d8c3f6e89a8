/*
 * Asks the app's chat API to verify premium, passing true, and returns its result unchanged.
 */
package app.dashboard

import com.torleria.nativeapp.data.ChatApi
import com.torleria.nativeapp.ui.PremiumActivity

class VerifyPremiumTask(private val activity: PremiumActivity) {

    suspend operator fun invoke(): ChatApi.VerifyResult =
        activity.app.getChatApi().verifyPremium(true)
}
