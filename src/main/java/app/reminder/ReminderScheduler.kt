package app.reminder

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.net.toUri
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.LorvaLinRequest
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
        // A 24-hour period with a flex as long as the interval; the first run waits for the slot.
        val request = PeriodicWorkRequest.Builder(ReminderWorker::class.java, 24L, TimeUnit.HOURS, 24L, TimeUnit.HOURS)
            .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, request)
    }

    /**
     * Always positive, because a slot equal to now also rolls to tomorrow. At 21:30 with a 19:00
     * slot, today's 19:00 has passed, so the delay is 77,400,000 ms. Adding a calendar day keeps
     * the wall-clock time, so across a DST change the delay can differ from 24 h.
     */
    private fun delayUntilNext(slot: ReminderSlot): Long {
        val now = System.currentTimeMillis()
        val calendar = java.util.Calendar.getInstance(java.util.TimeZone.getDefault())
        calendar.setTimeInMillis(now)
        calendar.set(java.util.Calendar.HOUR_OF_DAY, slot.hour)
        calendar.set(java.util.Calendar.MINUTE, slot.minute)
        calendar.set(java.util.Calendar.SECOND, 0)
        calendar.set(java.util.Calendar.MILLISECOND, 0)
        if (calendar.timeInMillis <= now) {
            calendar.add(java.util.Calendar.DAY_OF_YEAR, 1)
        }
        return calendar.timeInMillis - now
    }

    /**
     * Records that the app was just opened. If a reminder was left pending and
     * notifications may be posted, turns reminders on and schedules the daily reminder
     * for the saved slot, or the evening slot when none is saved.
     */
    fun onAppOpened(context: Activity) {
        val prefs: SharedPreferences = context.applicationContext.getSharedPreferences("mrc_reminders", 0)
        // Stamped first, because sendReminderIfDue skips for six hours after this time.
        prefs.edit(commit = false) {
                putLong("last_opened_at", System.currentTimeMillis())
            }
        if (prefs.getBoolean("pending_on", false)) {
            // The pending flag is cleared even when notifications are blocked, so it is acted on
            // at most once.
            prefs.edit(commit = false) { putBoolean("pending_on", false) }
            if (canPostNotifications(context)) {
                prefs.edit(commit = false) { putBoolean("enabled", true) }
                prefs.edit(commit = false) { putBoolean("turned_off", false) }
                val slotName = prefs.getString("slot", null)
                // A missing or unknown slot name falls back to EVENING.
                val slot = ReminderSlot.entries.firstOrNull { it.name == slotName } ?: ReminderSlot.EVENING
                scheduleDailyReminder(context, slot)
            }
        }
    }

    /**
     * Turns reminders on and schedules the daily reminder for the saved slot, or the evening slot
     * when none is saved. While notifications may not be posted, the wish is kept as pending_on,
     * which [onAppOpened] acts on, and the notification permission is asked for.
     */
    fun enableAndScheduleNextReminder(activity: Activity) {
        val prefs: SharedPreferences = activity.applicationContext.getSharedPreferences("mrc_reminders", 0)
        if (!canPostNotifications(activity)) {
            prefs.edit { putBoolean("pending_on", true) }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), NOTIFICATION_ID)
            }
            return
        }
        val slotName = prefs.getString("slot", null)
        schedule(activity, ReminderSlot.entries.firstOrNull { it.name == slotName } ?: ReminderSlot.EVENING)
    }

    /** Turns reminders on (the flags [sendReminderIfDue] reads) and schedules the daily reminder for [slot]. */
    fun schedule(context: Context, slot: ReminderSlot) {
        context.applicationContext.getSharedPreferences("mrc_reminders", 0)
            .edit { putBoolean("enabled", true).putBoolean("turned_off", false) }
        scheduleDailyReminder(context, slot)
    }

    /** Turns reminders off, remembering that the user did so when they were on, and cancels the daily work. */
    fun cancel(context: Context) {
        val prefs = context.applicationContext.getSharedPreferences("mrc_reminders", 0)
        val wasEnabled = prefs.getBoolean("enabled", false)
        prefs.edit { putBoolean("enabled", false).putBoolean("pending_on", false).putBoolean("turned_off", wasEnabled || prefs.getBoolean("turned_off", false)) }
        cancelCookingReminder(context)
    }

    /** Posts today's cooking reminder when reminders are on and one is due. */
    fun sendReminderIfDue(context: Context) {
        val prefs = context.applicationContext.getSharedPreferences("mrc_reminders", Context.MODE_PRIVATE)

        val now = System.currentTimeMillis()
        // Local day number, rounded down.
        val today = Math.floorDiv(TimeZone.getDefault().getOffset(now) + now, LorvaLinRequest.DAY_MS)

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
        if (!canPostNotifications(context) || !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return
        }

        val app = context.applicationContext as? MrcApp
        // A null app or catalog, or an empty list, leaves dish null.
        val dish = app?.getKitchenCatalog()?.quickest(40)?.takeIf { it.isNotEmpty() }?.let { list ->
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

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(body)
            .setCategory(Notification.CATEGORY_REMINDER)
            .setContentIntent(pendingIntent)
            // Tapping the notification dismisses it.
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
        // Written only after posting, so every earlier return leaves the day open for another try.
        prefs.edit(commit = false) { putLong("last_sent_day", today) }
    }


    // Registers the cooking reminder channel on Android O and later.
    fun createReminderChannel(context: Context) {
        val name = context.getString(R.string.settings_reminders)
        val description = context.getString(R.string.settings_reminders_desc)
        val channel = NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(name)
            .setDescription(description)
            .build()
        NotificationManagerCompat.from(context).createNotificationChannel(channel)
    }

    fun canPostNotifications(context: Context): Boolean {
        // Below Android 13, POST_NOTIFICATIONS is not a runtime permission, so no check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(
            context, Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Cancels the unique daily [ReminderWorker] work. The cancellation runs on
     * WorkManager's executor; this does not wait for it to finish.
     */
    fun cancelCookingReminder(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
    }
}
