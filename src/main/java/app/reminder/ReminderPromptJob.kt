/*
 * Shows a one-time prompt that offers to turn on reminders. It waits 1.2 seconds and gives up
 * unless the activity is still resumed, reminders are neither enabled nor turned off, fewer than
 * two prompts have been shown, and after a first prompt 14 days have passed. The dialog must be
 * shown on the main thread, so the calling coroutine has to run there.
 */
package app.reminder

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torleria.nativeapp.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun showReminderPrompt(activity: ComponentActivity) {
    delay(1_200)
    if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return

    val prefs = activity.applicationContext.getSharedPreferences(
        "mrc_reminders",
        Context.MODE_PRIVATE
    )
    if (prefs.getBoolean("enabled", false)) return
    if (prefs.getBoolean("turned_off", false)) return

    val now = System.currentTimeMillis()
    val lastAskAt = prefs.getLong("last_ask_at", 0L)
    val askCount = prefs.getInt("ask_count", 0)
    // At most two prompts are ever shown.
    if (askCount >= 2) return
    // Ask again only after 14 days have passed.
    if (askCount > 0 && now - lastAskAt < 1_209_600_000L) return

    val askPrefs = activity.applicationContext.getSharedPreferences(
        "mrc_reminders",
        Context.MODE_PRIVATE
    )
    // Count and time are stored before the dialog appears, so a dismissed prompt still counts
    // toward the limit and the wait.
    val newAskCount = askPrefs.getInt("ask_count", 0) + 1
    askPrefs.edit { putInt("ask_count", newAskCount) }
    val askedAt = System.currentTimeMillis()
    askPrefs.edit { putLong("last_ask_at", askedAt) }

    val dialog = MaterialAlertDialogBuilder(activity)
        .setTitle(R.string.reminders_prompt_title)
        .setMessage(R.string.reminders_prompt_body)
        .setPositiveButton(R.string.reminders_turn_on) { _, _ ->
            activity.lifecycleScope.launch {
                // Runs in the activity's lifecycleScope and is cancelled if the activity is
                // destroyed.
                ReminderScheduler.enableAndScheduleNextReminder(activity)
            }
        }
        .setNegativeButton(R.string.reminders_not_now, null)
        .create()
    dialog.show()
}
