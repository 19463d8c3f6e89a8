/*
 * Handles taps on premium-screen controls, choosing the behaviour by the action code given at
 * construction. Code 0 closes the activity, 1 opens the checkout page in a browser, and 2 starts
 * an in-app purchase. Codes 3 and 4 open login and signup, and any other code reports an already
 * linked premium or asks the user to log in. State is shared through the activity's checkoutOpened
 * and hasPendingPurchases fields.
 */
package app.dashboard

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import com.torleria.nativeapp.data.SessionManager

class PremiumClickListener(
    private val activity: com.torleria.nativeapp.ui.PremiumActivity,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                activity.finish()
            }
            1 -> {
                // Set before launching, so the activity treats the checkout as opened; it is
                // cleared only when both launch attempts throw.
                activity.checkoutOpened = true
                val uri = Uri.parse(activity.app.getChatApi().getGumroadProductUrl())
                // Tries a Custom Tab tinted with the primary color first, then a plain ACTION_VIEW
                // intent; if that also throws, an error message is shown instead.
                try {
                    val customTabsIntent = CustomTabsIntent.Builder()
                        .setDefaultColorSchemeParams(
                            CustomTabColorSchemeParams.Builder()
                                .setToolbarColor(activity.getColor(com.torleria.nativeapp.R.color.colorPrimary))
                                .build()
                        )
                        .setShowTitle(true)
                        .build()
                    customTabsIntent.intent.data = uri
                    activity.startActivity(customTabsIntent.intent, customTabsIntent.startAnimationBundle)
                } catch (e: Throwable) {
                    try {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                    } catch (e: Throwable) {
                        activity.checkoutOpened = false
                        val statusMessage = activity.getString(com.torleria.nativeapp.R.string.secret_sauce_store_error)
                        activity.showStatusMessage(statusMessage)
                    }
                }
            }
            2 -> {
                activity.startPurchase()
            }
            3 -> {
                activity.startActivity(Intent(activity, com.torleria.nativeapp.ui.auth.LoginActivity::class.java))
            }
            4 -> {
                activity.startActivity(Intent(activity, com.torleria.nativeapp.ui.auth.SignupActivity::class.java))
            }
            else -> {
                // Does nothing while a purchase is pending; otherwise a logged-in user is told
                // premium is already linked and a logged-out user is sent to login.
                if (activity.hasPendingPurchases) return
                if (SessionManager(activity).isLoggedIn()) {
                    activity.app.getChatApi()
                    val statusMessage = activity.getString(com.torleria.nativeapp.R.string.premium_already_linked)
                    activity.showStatusMessage(statusMessage)
                } else {
                    activity.startActivity(Intent(activity, com.torleria.nativeapp.ui.auth.LoginActivity::class.java))
                }
            }
        }
    }
}
