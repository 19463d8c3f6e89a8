package startup

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.torleria.nativeapp.MrcApp
import java.util.concurrent.atomic.AtomicBoolean

/** Notes the first activity the app shows in this process. */
class ActivityTracker(
    private val opened: AtomicBoolean,
    private val app: MrcApp,
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityStarted(activity: Activity) {
        opened.compareAndSet(false, true)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
