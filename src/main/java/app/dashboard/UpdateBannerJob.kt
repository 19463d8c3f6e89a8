/*
 * Shows the dashboard update banner when a fetched release is newer than the running build, and
 * wires its button to open the release page.
 */
package app.dashboard

import android.view.View
import com.torleria.nativeapp.BuildConfig
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.AppUpdate
import com.torleria.nativeapp.ui.DashboardActivity

fun updateBanner(activity: DashboardActivity, update: AppUpdate.Release?) {
    // A null release, a finishing activity or a release that is not newer leaves the banner as it
    // was.
    if (!activity.isFinishing && AppUpdate.isNewer(update, BuildConfig.VERSION_CODE) && update != null) {
        activity.binding.banner.visibility = View.VISIBLE
        activity.binding.message.text = activity.getString(R.string.dashboard_update_message, update.versionName)
        activity.binding.updateButton.setOnClickListener(ActionClickListener(1, activity, update))
    }
}
