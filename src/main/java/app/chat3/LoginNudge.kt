/*
 * Shows a sign-in dialog to guest users after a 2.5-second delay, at most once per day. The early
 * returns check, in turn, that the activity is still resumed, that the sticky card is closed, that
 * the stored ask count matches, the daily cooldown, finishing state, guest status, a process-wide
 * flag and the launch count. It records both the flag and the timestamp only once all checks pass.
 */
package app.chat3

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import app.pizza.json.RegexFinder
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.LorvaLinRequest
import com.torleria.nativeapp.ui.chat.ChatActivity
import kotlinx.coroutines.delay

suspend fun ChatActivity.showLoginNudge(
    isGuest: Boolean,
    launchCount: Int,
    isStickyCardOpen: () -> Boolean,
    askCountInt: Int,
) {
    // Let the screen settle before popping the dialog.
    delay(2500)
    // Returns if the activity dropped below RESUMED during the delay, for example when it was
    // paused.
    if (lifecycle.currentState < Lifecycle.State.RESUMED) return
    val now = System.currentTimeMillis()
    val loginNudgePrefs = getSharedPreferences("login_nudge", Context.MODE_PRIVATE)
    if (isStickyCardOpen()) return
    // Skip when the stored reminders ask count no longer matches the one passed in.
    val localAskCount =
        applicationContext.getSharedPreferences("mrc_reminders", Context.MODE_PRIVATE)
            .getInt("ask_count", 0)
    val askCountChanged = localAskCount != askCountInt
    if (askCountChanged) return
    // At most once a day (a last-shown time in the future doesn't block).
    val lastShown = loginNudgePrefs.getLong("last_shown_ms", 0L)
    // Example: shown 10 hours ago gives a difference under DAY_MS, so it returns. A stored value
    // of 0 means it was never shown.
    val cooldownActive = lastShown > 0L && now >= lastShown && (now - lastShown) < LorvaLinRequest.DAY_MS
    if (cooldownActive) return
    if (isFinishing) return
    if (!isGuest) return
    if (RegexFinder.loginNudgeShown) return
    // Requires at least two launches, so it never appears on the first.
    if (launchCount < 2) return
    RegexFinder.loginNudgeShown = true
    // Persisted before show(), so a dismissed dialog still starts the cooldown.
    loginNudgePrefs.edit().putLong("last_shown_ms", now).apply()
    val bullets = listOf(R.string.chat_login_nudge_b1, R.string.chat_login_nudge_b2, R.string.chat_login_nudge_b3)
        .joinToString("\n") { "✦  " + getString(it) }
    AlertDialog.Builder(this).apply {
        setTitle(R.string.chat_login_nudge_title)
        setMessage((getString(R.string.chat_login_nudge_body)) + "\n\n" + (bullets))
        setPositiveButton(R.string.chat_login_nudge_remind) { _, _ ->
            suppressReminderAndWait()
        }
        setNegativeButton(R.string.chat_login_wait) { _, _ -> settle() }
        // The null listener means this button only dismisses the dialog.
        setNeutralButton(R.string.chat_login_sign_in, null)
    }.show()
}
