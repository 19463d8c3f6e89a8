/*
 * Saves the reminder slot picked in a single-choice dialog and, if reminders are enabled,
 * reschedules them for that slot.
 */
package app.dashboard

import android.content.Context
import android.content.DialogInterface
import androidx.core.content.edit
import app.reminder.ReminderScheduler
import app.reminder.ReminderSlot
import com.torleria.nativeapp.ui.SettingsActivity
import kotlin.enums.EnumEntries

/**
 * which indexes _slots directly, so the dialog labels must be built from the same list in the same
 * order.
 */
class ReminderSlotListener(private val activity: SettingsActivity, private val _slots: EnumEntries<ReminderSlot>) : DialogInterface.OnClickListener {
	override fun onClick(dialog: DialogInterface, which: Int) {
		val slot = _slots[which]
		val prefs = activity.applicationContext.getSharedPreferences(
			"mrc_reminders",
			Context.MODE_PRIVATE,
		)
		// The slot is stored by enum name, which the slot dialog later matches to preselect the
		// current entry.
		prefs.edit { putString("slot", slot.name) }
		/*
		 * If reminders are on, cancel the current one and
		 * arm it again for the newly picked slot.
		 */
		if (prefs.getBoolean("enabled", false)) {
			ReminderScheduler.cancel(activity)
			ReminderScheduler.schedule(activity, slot)
		}
		dialog.dismiss()
		activity.updateReminderRow()
	}
}
