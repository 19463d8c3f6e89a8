/*
 * Fetches the latest release through the app's API client, then hands it to updateBanner on the
 * main thread.
 */
package app.dashboard

import com.torleria.nativeapp.data.AppUpdate
import com.torleria.nativeapp.ui.DashboardActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchUpdate(activity: DashboardActivity) {
    val update = AppUpdate.fetch(activity.app.getApiClient())
    withContext(Dispatchers.Main) {
        updateBanner(activity, update)
    }
}
