/*
 * Routes checked-state changes from three kinds of toggles picked by _kind: the reminder switch in
 * SettingsActivity, a Chip inside a checkable group, and the options switch in
 * FridgeRescueActivity. _checkBox must be the type that matches _kind, or the cast throws.
 */
package app.dashboard

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton
import androidx.core.content.edit
import app.common.GroupCheckedChangeListener
import app.common.ReminderSetup
import app.reminder.ReminderScheduler
import com.google.android.material.chip.Chip
import com.google.android.material.internal.CheckableGroup
import com.torleria.nativeapp.ui.SettingsActivity
import com.torleria.nativeapp.ui.fridge.FridgeRescueActivity

class CheckedChangeHandler(private val _checkBox: KeyEvent.Callback, private val _kind: Int) : CompoundButton.OnCheckedChangeListener {
	override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
		when (_kind) {
			0 -> {
				val activity = _checkBox as SettingsActivity
				if (isChecked) {
					ReminderSetup.enable(activity)
				} else {
					// The old enabled flag is read before it is overwritten, so turned_off is set
					// only when reminders really go from on to off, not on a repeated off.
					val prefs = activity.applicationContext.getSharedPreferences("mrc_reminders", Context.MODE_PRIVATE)
					val wasEnabled = prefs.getBoolean("enabled", false)
					prefs.edit { putBoolean("enabled", false) }
					prefs.edit { putBoolean("pending_on", false) }
					// Remember that reminders were switched off by the user.
					if (wasEnabled) {
						prefs.edit { putBoolean("turned_off", true) }
					}
					ReminderScheduler.cancel(activity)
				}
				// Runs after both branches, so the row always shows the state that was just
				// written.
				activity.updateReminderRow()
			} 
			1 -> {
				val chip = _checkBox as Chip
				val internalListener = chip.onCheckedChangeListenerInternal
				if (internalListener != null) {
					@Suppress("UNCHECKED_CAST")
					val group = (internalListener as GroupCheckedChangeListener).group as CheckableGroup<Chip>
					// The group call comes first, and onCheckedStateChanged fires only when that
					// call returns true.
					val handled = if (isChecked) {
						group.checkInternal(chip)
					} else {
						group.uncheckInternal(chip, group.selectionRequired)
					}
					if (handled) {
						group.onCheckedStateChanged()
					}
				}
				// The chip's own listener is called whether or not the chip belongs to a group.
				chip.onCheckedChangeListener?.onCheckedChanged(buttonView, isChecked)
			}
			else -> {
				val activity = _checkBox as FridgeRescueActivity
				activity.binding.optionsGroup.visibility = if (isChecked) View.VISIBLE else View.GONE
				// Turning the switch off also drops recipes, so no earlier results stay around
				// once the options are hidden.
				if (!isChecked) {
					activity.recipes = null
				}
			}
		}
	}
}
