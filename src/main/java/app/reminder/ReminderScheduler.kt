package app.reminder

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.edit
import androidx.core.net.toUri
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.notify.ReminderWorker
import com.torleria.nativeapp.ui.DashboardActivity
import com.torleria.nativeapp.ui.DeepLinkActivity
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object ReminderScheduler {

    private const val CHANNEL_ID = "cooking_reminders"
    private const val NOTIFICATION_ID = 4107
        private const val WORK_NAME = "cooking_reminder_daily"

        // Matches a trailing "(N-Minute Version)" in recipe titles.
        val MINUTE_VERSION_REGEX = "\\s*\\(\\d+-Minute Version\\)\\s*$".toRegex()

    /**
     * Schedules [ReminderWorker] to run once a day, first at the next occurrence of
     * [slot]'s time of day.
     */
    fun scheduleDailyReminder(context: Context, slot: ReminderSlot) {
        // The channel exists before any run of ReminderWorker can post to it.
        createReminderChannel(context)
        val delayMs = delayUntilNext(slot)
        // A 24-hour period with the flex as long as the interval, both held to WorkManager's minimums.
        val builder: L0.H_2 = L0.z_2(1, ReminderWorker::class.java)
        val workSpec = builder.b as U0.o_2
        var flexMillis = TimeUnit.HOURS.toMillis(24L)
        val logTag = U0.o_2.y
        if (flexMillis < 900000L) {
            L0.y_2.e().h(logTag, "Interval duration lesser than minimum allowed value; Changed to 900000")
        }
        val intervalMillis = if (flexMillis < 900000L) 900000L else flexMillis
        if (flexMillis < 900000L) {
            flexMillis = 900000L
        }
        if (intervalMillis < 900000L) {
            L0.y_2.e().h(logTag, "Interval duration lesser than minimum allowed value; Changed to 900000")
        }
        workSpec.h = if (intervalMillis >= 900000L) intervalMillis else 900000L
        if (flexMillis < 300000L) {
            L0.y_2.e().h(logTag, "Flex duration lesser than minimum allowed value; Changed to 300000")
        }
        if (flexMillis > workSpec.h) {
            L0.y_2.e().h(logTag, "Flex duration greater than interval duration; Changed to $intervalMillis")
        }
        // 24 hours is 86,400,000 ms. That is above the 900,000 ms interval floor and inside
        // 300,000..86,400,000, so flex stays equal to the interval and nothing is logged.
        workSpec.i_2 = flexMillis.coerceIn(300000L, workSpec.h)
        workSpec.g = TimeUnit.MILLISECONDS.toMillis(delayMs)
        // The first run time, now plus delay, must fit in a Long. A delay of about a day never
        // trips this.
        if (Long.MAX_VALUE - System.currentTimeMillis() <= workSpec.g) {
            throw IllegalArgumentException("The given initial delay is too large and will cause an overflow!")
        }
        val request = builder.b() as L0.F_2
        val manager = M0.t_2.b0(context)
        val tracer = manager.e.m
        val label = "enqueueUniquePeriodic_$WORK_NAME"
        val executor = manager.g.c as V0.i
        K3.d_2.Q(tracer, label, executor, M0.x_2(manager, request))
    }

    /**
     * Always positive, because a slot equal to now also rolls to tomorrow. At 21:30 with a 19:00
     * slot, today's 19:00 has passed, so the delay is 77,400,000 ms. Adding a calendar day keeps
     * the wall-clock time, so across a DST change the delay can differ from 24 h.
     */
    private fun delayUntilNext(slot: ReminderSlot): Long {
        val now = System.currentTimeMillis()
        val c = java.util.Calendar.getInstance(java.util.TimeZone.getDefault())
        c.setTimeInMillis(now)
        c.set(java.util.Calendar.HOUR_OF_DAY, slot.hour)
        c.set(java.util.Calendar.MINUTE, slot.minute)
        c.set(java.util.Calendar.SECOND, 0)
        c.set(java.util.Calendar.MILLISECOND, 0)
        if (c.timeInMillis <= now) {
            c.add(java.util.Calendar.DAY_OF_YEAR, 1)
        }
        return c.timeInMillis - now
    }

    /**
     * Records that the app was just opened. If a reminder was left pending and
     * notifications may be posted, turns reminders on and schedules the daily reminder
     * for the saved slot, or the evening slot when none is saved.
     */
    fun onAppOpened(context: Activity) {
        val p: SharedPreferences = context.applicationContext.getSharedPreferences("mrc_reminders", 0)
        // Stamped first, because sendReminderIfDue skips for six hours after this time.
        p.edit(commit = false) {
                putLong("last_opened_at", System.currentTimeMillis())
            }
        if (p.getBoolean("pending_on", false)) {
            // The pending flag is cleared even when notifications are blocked, so it is acted on
            // at most once.
            p.edit(commit = false) { putBoolean("pending_on", false) }
            if (canPostNotifications(context)) {
                val pFU: SharedPreferences = context.applicationContext.getSharedPreferences("mrc_reminders", 0)
                pFU.edit(commit = false) { putBoolean("enabled", true) }
                pFU.edit(commit = false) { putBoolean("turned_off", false) }
                val slotName = pFU.getString("slot", null)
                // A missing or unknown slot name falls back to EVENING.
                val s = ReminderSlot.entries.firstOrNull { it.name == slotName } ?: ReminderSlot.EVENING
                scheduleDailyReminder(context, s)
            }
        }
    }

    /** Posts today's cooking reminder when reminders are on and one is due. */
    fun sendReminderIfDue(context: Context) {
        val prefs = context.applicationContext.getSharedPreferences("mrc_reminders", Context.MODE_PRIVATE)

        val now = System.currentTimeMillis()
        // Local day number, rounded down.
        val today = Math.floorDiv(TimeZone.getDefault().getOffset(now) + now, 86_400_000L)

        val outcome = when {
            !prefs.getBoolean("enabled", false) -> ChatOutcome.SKIP_DISABLED
            // Long.MIN_VALUE means no reminder was ever sent.
            prefs.getLong("last_sent_day", Long.MIN_VALUE).let { it != Long.MIN_VALUE && it == today } ->
                ChatOutcome.SKIP_ALREADY_SENT_TODAY
            // Opened the app within the last six hours.
            prefs.getLong("last_opened_at", 0L).let { it > 0L && (now - it) in 0L until 21_600_000L } ->
                ChatOutcome.SKIP_RECENTLY_OPENED
            else -> ChatOutcome.SEND
        }
        if (outcome != ChatOutcome.SEND) return

        // These returns come before last_sent_day is written, so a later run the same day can
        // still send.
        if (!canPostNotifications(context) || !G.s_2(context).a()) {
            return
        }

        val app = context.applicationContext as? MrcApp
        // A null app or catalog, or an empty list, leaves dish null.
        val dish = app?.catalog?.quickest(40)?.takeIf { it.isNotEmpty() }?.let { list ->
            // Index by day number so today's dish is stable all day but tomorrow's isn't.
            val recipe = list[Math.floorMod(today, list.size.toLong()).toInt()]
            // If the title is only the suffix, the full title is kept.
            val rawTitle = recipe.displayTitle.replace(MINUTE_VERSION_REGEX, "")
                .ifBlank { recipe.displayTitle }
            Dish(rawTitle, recipe.minutes, recipe.slug)
        }
        // Without a dish, TONIGHT_DISH is dropped, so the day index cycles over the remaining
        // prompts.
        val prompts = if (dish != null) PromptType.entries else PromptType.entries.filter { it != PromptType.TONIGHT_DISH }
        val prompt = prompts[Math.floorMod(today, prompts.size.toLong()).toInt()]
        val format = ArgFunction(0, context)
        val body = when {
            prompt == PromptType.TONIGHT_DISH && dish != null ->
                format.invoke(prompt.labelRes, arrayOf<Any?>(dish.title, dish.minutes)) as String
            prompt == PromptType.TONIGHT_DISH -> format.invoke(R.string.reminder_prompt_unplanned, arrayOf<Any?>()) as String
            else -> format.invoke(prompt.labelRes, arrayOf<Any?>()) as String
        }

        createReminderChannel(context)

        val openApp = if (dish != null) {
            // Opens the dish's recipe page inside the app.
            Intent(Intent.ACTION_VIEW, "https://cookbook.example/recipes/${dish.slug}".toUri())
                .setClass(context, DeepLinkActivity::class.java)
        } else {
            Intent(context, DashboardActivity::class.java)
        }
        // Request code NOTIFICATION_ID with FLAG_UPDATE_CURRENT makes each reminder replace the
        // previous intent's extras. Android 12 and later require a mutability flag, here
        // FLAG_IMMUTABLE.
        val pendingIntent = PendingIntent.getActivity(
            context, NOTIFICATION_ID, openApp,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = G.j_2(context, CHANNEL_ID)
        builder.p.icon = R.drawable.ic_notification
        builder.e = G.j_2.b(context.getString(R.string.app_name))
        builder.f = G.j_2.b(body)
        builder.l = Notification.CATEGORY_REMINDER
        builder.g = pendingIntent
        // Tapping the notification dismisses it.
        builder.p.flags = builder.p.flags or Notification.FLAG_AUTO_CANCEL
        val notification = builder.a()

        // Notifications that ask for the side channel go through it; the rest go straight to the system.
        val manager = G.s_2(context)
        val extras = notification.extras
        // A side-channel notification is queued as a task under the G.s_2.f lock, with G.s_2.g
        // created only once. The direct posting under NOTIFICATION_ID is then cancelled instead of
        // notified.
        if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
            val task = G.o_2(context.packageName, notification)
            synchronized(G.s_2.f) {
                if (G.s_2.g == null) {
                    G.s_2.g = G.r(context.applicationContext)
                }
                G.s_2.g.b_3.obtainMessage(0, task).sendToTarget()
            }
            manager.b.cancel(null, NOTIFICATION_ID)
        } else {
            manager.b.notify(null, NOTIFICATION_ID, notification)
        }
        // Written only after posting, so every earlier return leaves the day open for another try.
        prefs.edit(commit = false) { putLong("last_sent_day", today) }
    }


    // Registers the cooking reminder channel on Android O and later.
    fun createReminderChannel(context: Context) {
        val soundUri = Settings.System.DEFAULT_NOTIFICATION_URI
        val audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT
        val name = context.getString(R.string.settings_reminders)
        val description = context.getString(R.string.settings_reminders_desc)
        val manager = G.s_2(context)
        val channel: NotificationChannel?
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            channel = null
        } else {
            channel = G.h_2.b(NotificationManager.IMPORTANCE_DEFAULT, name, CHANNEL_ID)
            G.h_2.g(channel, description)
            G.h_2.h(channel)
            G.h_2.m(channel)
            G.h_2.n(channel, soundUri, audioAttributes)
            G.h_2.d(channel)
            G.h_2.j(channel)
            G.h_2.p(channel)
            G.h_2.e(channel)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            G.h_2.c(manager.b, channel)
        }
    }

    fun canPostNotifications(context: Context): Boolean {
        // Below Android 13, POST_NOTIFICATIONS is not a runtime permission, so no check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return G.d_2.a(
            context, Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Cancels the unique daily [ReminderWorker] work. The cancellation runs on
     * WorkManager's serial executor; this does not wait for it to finish.
     */
    fun cancelCookingReminder(context: Context) {
        val manager = M0.t_2.b0(context)
        val tracer = manager.e.m
        val label = "CancelWorkByName_$WORK_NAME"
        val executor = manager.g.c as V0.i
        K3.d_2.Q(tracer, label, executor, C3.m_2(4, manager))

    }
}
