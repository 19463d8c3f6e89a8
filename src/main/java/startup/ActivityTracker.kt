/*
 * Listens to every activity's lifecycle but acts only in onActivityStarted. compareAndSet flips
 * the shared flag from false to true once, so ReminderScheduler.onAppOpened runs at most once per
 * flag, even when two starts race. All other callbacks are empty.
 */
package startup

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.reminder.ReminderScheduler
import com.torleria.nativeapp.MrcApp
import java.util.concurrent.atomic.AtomicBoolean

/** On the first activity the app shows in this process, tells the reminders that the app was opened. */
class ActivityTracker(
    private val opened: AtomicBoolean,
    private val app: MrcApp,
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityStarted(activity: Activity) {
        // If a flag that is already true is passed in, nothing ever fires.
        if (opened.compareAndSet(false, true)) ReminderScheduler.onAppOpened(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
