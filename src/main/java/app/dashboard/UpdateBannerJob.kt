package app.dashboard

import android.content.Intent
import android.net.Uri
import android.view.View
import com.torleria.nativeapp.BuildConfig
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.AppUpdate
import com.torleria.nativeapp.ui.DashboardActivity

/**
 * This only ever shows the banner. A null or not-newer release, or a finishing activity, leaves it
 * untouched.
 */
fun updateBanner(activity: DashboardActivity, update: AppUpdate.Release?) {
    if (!activity.isFinishing && AppUpdate.isNewer(update, BuildConfig.VERSION_CODE) && update != null) {
        activity.binding.banner.visibility = View.VISIBLE
        activity.binding.message.text = activity.getString(R.string.dashboard_update_message, update.versionName)
        // runCatching keeps the click from crashing when the page URL cannot be opened.
        activity.binding.updateButton.setOnClickListener {
            runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(update.pageUrl))) }
        }
    }
}
