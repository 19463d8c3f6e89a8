/*
 * Performs the settings row actions picked by _kind: opening web pages and other screens, and
 * showing language, reminder-time and confirmation dialogs. Dialog choices go to
 * SettingsDialogClick or ReminderSlotListener, which do the actual work. Every branch returns Unit
 * except kind 1, which returns a new SessionManager for the activity.
 */
package app.dashboard

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import app.reminder.ReminderSlot
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torleria.nativeapp.AdsManager
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.SessionManager
import com.torleria.nativeapp.ui.PremiumActivity
import com.torleria.nativeapp.ui.SavedRecipesActivity
import com.torleria.nativeapp.ui.SettingsActivity

class SettingsItemAction(private val _activity: SettingsActivity, private val _kind: Int) : Function0<Any> {
	override fun invoke(): Any {
		val activity = _activity
		return when (_kind) {
			0 -> {
				activity.openUrl("https://app.example/download")
				Unit
			}
			1 -> SessionManager(activity)
			2 -> {
				// The automatic choice is item 0, so each supported language sits one place after
				// its index in SUPPORTED_LANGUAGES.
				val items = listOf(activity.getString(R.string.settings_language_auto)) +
					AppLanguages.SUPPORTED_LANGUAGES.map { it.nativeName }
				val checked = AppLanguages.indexForTags(AppCompatDelegate.getApplicationLocales().toLanguageTags())
				MaterialAlertDialogBuilder(activity)
					.setTitle(2131821350)
					.setSingleChoiceItems(items.toTypedArray<CharSequence>(), checked, SettingsDialogClick(activity, 0))
					.setNegativeButton(android.R.string.cancel, null)
					.show()
				Unit
			}
			3 -> {
				// Only the positive button acts, through SettingsDialogClick kind 1. The negative
				// button just closes the dialog.
				MaterialAlertDialogBuilder(activity)
					.setTitle(2131821337)
					.setMessage(2131821336)
					.setNegativeButton(2131821335, null)
					.setPositiveButton(2131821341, SettingsDialogClick(activity, 1))
					.show()
				Unit
			}
			4 -> {
				val slots = ReminderSlot.entries
				val labels = slots.map { activity.getString(it.labelRes) }.toTypedArray<CharSequence>()
				val prefs = activity.applicationContext.getSharedPreferences("mrc_reminders", Context.MODE_PRIVATE)
				val stored = prefs.getString("slot", null)
				// If no entry matches the stored slot name, for example because nothing has been
				// saved yet, EVENING is preselected.
				val current = ReminderSlot.entries.firstOrNull { it.name == stored }
				val checked = slots.indexOf(current ?: ReminderSlot.EVENING)
				// The labels and ReminderSlotListener share the same entries list, so the clicked
				// index maps to the matching slot.
				MaterialAlertDialogBuilder(activity)
					.setTitle(2131821368)
					.setSingleChoiceItems(labels, checked, ReminderSlotListener(activity, slots))
					.setNegativeButton(android.R.string.cancel, null)
					.show()
				Unit
			}
			5 -> {
				activity.startActivity(Intent(activity, PremiumActivity::class.java))
				Unit
			}
			6 -> {
				activity.startActivity(Intent(activity, SavedRecipesActivity::class.java))
				Unit
			}
			7 -> {
				// Any Throwable from startActivity, such as when no app can open the page, is
				// reported with a short toast instead.
				try {
					activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/privacy")))
				} catch (e: Throwable) {
					Toast.makeText(activity, 2131821363, Toast.LENGTH_SHORT).show()
				}
				Unit
			}
			8 -> {
				// The ads privacy choices; the ads scaffold shows no form.
				AdsManager(activity).showPrivacyOptionsForm(activity)
				Unit
			}
			9 -> {
				activity.openUrl("https://app.example/contact")
				Unit
			}
			else -> {
				activity.openUrl("https://app.example/")
				Unit
			}
		}
	}
}
