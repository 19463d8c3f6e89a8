/*
 * Starts MainActivity under Robolectric at a fixed phone size and follows it to DashboardActivity.
 * It waits for the app's warm-up, the recipe corpus, the suggestions and the plan status, then
 * prints every visible text on screen. Under native graphics it also draws the window into a PNG
 * under target. One check is the only pass or fail condition; everything else is printed output.
 */
package com.torleria.nativeapp.run

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torleria.nativeapp.MainActivity
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.ui.DashboardActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** Starts the app as a user does and shows its first screen; run by [Launcher] (its name keeps surefire off it). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppRun {
    /**
     * Polls the condition every 25 ms for up to 30 seconds, idling the main looper between checks
     * so posted work can run. On timeout it returns quietly and leaves later steps to see the
     * unmet state.
     */
    private fun until(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!what() && System.currentTimeMillis() < end) {
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Depth-first walk collecting the non-blank text of visible TextViews. A hidden group is
     * skipped together with all its children.
     */
    private fun texts(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    @Test
    fun run() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = main.application as MrcApp
        // MainActivity starts the next screen through an intent that Robolectric records instead
        // of running. The test reads that intent and starts the screen itself.
        val next = shadowOf(main).nextStartedActivity
        println("MainActivity opened " + next.component!!.className)
        until { app.warmedUp }
        // The corpus size falls back to 0 when no recipes are loaded. mrc.server is read from the
        // system properties and prints as null when unset.
        println("corpus: " + (app.corpus.recipes?.size ?: 0) + " recipes from " + System.getProperty("mrc.server"))
        // The recorded intent is reused so the dashboard gets the same extras. visible() attaches
        // the window so views are laid out and can be drawn.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, next).setup().visible().get()
        until { dashboard.binding.suggestionsSection.visibility == View.VISIBLE }
        // Waits until the plan status text has moved off its reviewing string.
        until { dashboard.binding.planStatus.text != dashboard.getString(com.torleria.nativeapp.R.string.plan_status_reviewing) }
        // The command fails when the corpus or the day's suggestions never came from the stub.
        check(app.corpus.recipes?.isNotEmpty() == true && dashboard.binding.suggestionsSection.visibility == View.VISIBLE)
        // A last idle runs anything posted by the final updates before the texts are read.
        shadowOf(Looper.getMainLooper()).idle()
        val decor = dashboard.window.decorView
        val lines = mutableListOf<String>()
        texts(decor, lines)
        println("Screen texts:")
        lines.forEach { println("  $it") }
        // Only native graphics mode draws real pixels, so the picture is taken only then.
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            // The plate art renders off the main thread; wait for it before taking the picture.
            until { dashboard.binding.heroImage.bitmap != null }
            // The bitmap matches the decor view's laid-out size, 720 by 1280 pixels for 360 by 640
            // dp at xhdpi.
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            val file = File("target/app.png").absoluteFile
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved " + file)
        }
    }
}
