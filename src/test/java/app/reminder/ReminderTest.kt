/*
 * Tests the daily cooking reminder, from the settings switch to the posted notification. Turning
 * the switch on writes prefs under mrc_reminders and enqueues the unique periodic work
 * cooking_reminder_daily at the chosen slot; turning it off cancels that work.
 * ReminderScheduler.sendReminderIfDue decides whether a run posts anything. showReminderPrompt
 * asks the user to turn reminders on, limited by a count and by spacing. The tests move time
 * through a clock offset and run the delayed work callbacks by hand.
 */
package app.reminder

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkInfo
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.ui.DashboardActivity
import com.torleria.nativeapp.ui.DeepLinkActivity
import com.torleria.nativeapp.ui.FromDashboard
import com.torleria.nativeapp.ui.SettingsActivity
import com.torleria.nativeapp.ui.SettingsTestSupport.testWorkManager
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.StubSession
import java.time.Duration
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    /**
     * The stub session rule wraps each test and exposes its server.
     */
    @get:Rule val stub = StubSession()
    private val server get() = stub.server

    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("mrc_reminders", Context.MODE_PRIVATE)
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** Milliseconds from now to the next [hour]:[minute]. */
    private fun untilNext(hour: Int, minute: Int): Long {
        val now = System.currentTimeMillis()
        val c = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // If today's time has passed, or is exactly now, the next one is tomorrow. At 18:00,
        // untilNext(17, 30) is about 23.5 hours.
        if (c.timeInMillis <= now) c.add(Calendar.DAY_OF_YEAR, 1)
        return c.timeInMillis - now
    }

    @Test
    fun switchAndSlotScheduleTheDailyWorkWhoseRunPostsTheReminderThatOpensTodaysRecipe() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        var ahead = 0L
        val delayed = mutableListOf<Runnable>()
        // The work manager reads its clock from the lambda, so raising ahead moves time forward.
        // delayed collects the callbacks it would have run later.
        val work = testWorkManager(app, delayed) { System.currentTimeMillis() + ahead }
        // single() also checks that exactly one work item exists under the unique name.
        fun daily() = work.getWorkInfosForUniqueWork("cooking_reminder_daily").get().single()
        val dash = FromDashboard.dashboard()
        val settings = FromDashboard.open(dash, dash.binding.navItem6, SettingsActivity::class.java)
        val toggle = settings.binding.reminderToggleRow

        toggle.switch.performClick()
        assertTrue(prefs.getBoolean("enabled", false))
        assertEquals(settings.getString(R.string.settings_reminder_sub_on), toggle.subtitle.text.toString())
        assertEquals(WorkInfo.State.ENQUEUED, daily().state)
        assertEquals(TimeUnit.HOURS.toMillis(24), daily().periodicityInfo!!.repeatIntervalMillis)
        // The default slot first runs at 17:30. The 5-second tolerance covers the time between
        // scheduling and this check.
        assertEquals(untilNext(17, 30).toDouble(), daily().initialDelayMillis.toDouble(), 5_000.0)

        // Picking midday while on replaces the work with one that first runs at 11:30.
        settings.binding.slotRow.root.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 0, 0) }
        // Item 0 of the slot dialog is midday.
        assertEquals("MIDDAY", prefs.getString("slot", null))
        assertEquals(settings.getString(R.string.reminder_slot_midday), settings.binding.slotRow.subtitle.text.toString())
        assertEquals(untilNext(11, 30).toDouble(), daily().initialDelayMillis.toDouble(), 5_000.0)

        toggle.switch.performClick()
        assertEquals(WorkInfo.State.CANCELLED, daily().state)
        assertFalse(prefs.getBoolean("enabled", true))
        // Turning off also records turned_off, besides clearing enabled.
        assertTrue(prefs.getBoolean("turned_off", false))

        // Switched on again and two days on, the daily work is due: the worker posts the reminder.
        FromDashboard.until { (app as MrcApp).getKitchenCatalog() != null }
        toggle.switch.performClick()
        ahead = TimeUnit.DAYS.toMillis(2)
        // With last_opened_at removed, the run is not skipped as just opened. Two days ahead makes
        // the daily work due.
        prefs.edit().remove("last_opened_at").commit()
        // Looping over a copy lets a callback add to delayed while the list is being run.
        delayed.toList().forEach { it.run() }
        FromDashboard.until { notifications.isNotEmpty() }
        val tap = shadowOf(notifications.single().contentIntent).savedIntent
        assertEquals(DeepLinkActivity::class.java.name, tap.component!!.className)
        // The tap opens the deep-link activity with a recipe address.
        assertTrue(tap.dataString!!.startsWith("https://cookbook.example/recipes/"))
    }

    @Test
    @Config(application = android.app.Application::class)
    fun dailyRunSkipsWhenOffAlreadySentOrJustOpenedAndWithoutADishOpensTheDashboard() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Reminders are off by default, so nothing posts.
        ReminderScheduler.sendReminderIfDue(app)
        assertTrue(notifications.isEmpty())
        prefs.edit().putBoolean("enabled", true).putLong("last_opened_at", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1)).commit()
        // An app opened an hour ago counts as just opened, so the run is skipped.
        ReminderScheduler.sendReminderIfDue(app)
        assertTrue(notifications.isEmpty())
        prefs.edit().putLong("last_opened_at", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(7)).commit()
        // Seven hours after opening, the reminder is due.
        ReminderScheduler.sendReminderIfDue(app)
        ReminderScheduler.sendReminderIfDue(app)
        // The second call posts nothing more, so exactly one notification remains.
        assertEquals(1, notifications.size)
        // This test's plain Application has no kitchen catalog, so the reminder opens the
        // dashboard instead of a recipe.
        assertEquals(DashboardActivity::class.java.name, shadowOf(notifications.single().contentIntent).savedIntent.component!!.className)
    }

    @Test
    @Config(application = android.app.Application::class)
    fun promptAsksTwiceFourteenDaysApartAndTurnOnWaitsForThePermission() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        fun prompt(): AlertDialog? {
            val before = ShadowDialog.getLatestDialog()
            // The prompt shows from a coroutine, and idling 1.3 seconds of main-looper time is
            // enough for it to appear.
            activity.lifecycleScope.launch { showReminderPrompt(activity) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_300))
            // A dialog counts only if it is new, since the latest dialog stays reported after it
            // is shown.
            return (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it !== before }
        }
        val first = prompt()!!
        // A second ask right away is refused.
        assertNull(prompt())
        prefs.edit().putLong("last_ask_at", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(15)).commit()
        // Fifteen days later, past the fourteen-day spacing, it asks again.
        prompt()!!
        prefs.edit().putLong("last_ask_at", 0L).commit()
        // Even with the spacing reset, a third ask is refused, and ask_count stays at 2.
        assertNull(prompt())
        assertEquals(2, prefs.getInt("ask_count", 0))

        // Accepting before the permission is granted only sets pending_on and requests
        // POST_NOTIFICATIONS. enabled stays off until the grant.
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(prefs.getBoolean("pending_on", false))
        assertFalse(prefs.getBoolean("enabled", false))
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
    }
}
