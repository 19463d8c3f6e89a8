package com.torleria.nativeapp.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.torleria.nativeapp.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The path a user takes: MainActivity starts the Dashboard, and each click opens the next screen. */
object FromDashboard {
    /** Starts the app at its launcher and returns the Dashboard that MainActivity opened. */
    fun dashboard(): DashboardActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /** Clicks [view] on [from], checks that it started [screen], and starts that screen from the intent it sent. */
    fun <T : Activity> open(from: Activity, view: View, screen: Class<T>): T {
        assertTrue(view.performClick())
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** Runs the main looper on a second and draws [activity] once: a running animation (a smooth scroll) moves on only in a drawn frame. */
    fun frame(activity: Activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val decor = activity.window.decorView
        decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
    }

    /** Runs the main looper until [done] holds (background work posts back to it), for at most 60 s. */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("timed out waiting", done())
    }
}
