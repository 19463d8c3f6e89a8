/*
 * Handles the fridge screen's buttons, with the action code given at construction deciding what a
 * click does: 0 closes the screen, 1 opens a date picker, 2 validates and saves the form, 3
 * reloads the pantry, and any other value asks for confirmation in a dialog. Saving adds a new
 * item, or updates the one named by the activity's editingItemId, then resets the form to add mode
 * and reloads the list.
 */
package app.fridge

import android.app.DatePickerDialog
import android.view.View
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torleria.nativeapp.ui.fridge.FridgeRescueActivity
import java.util.Calendar
import lorvalin.LorvaLinDialogListener

/**
 * Each button gets its own instance, because action is fixed once in the constructor.
 */
class FridgeRescueClickListener : View.OnClickListener {
    val activity: FridgeRescueActivity
    val action: Int

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                activity.finish()
            }
            1 -> {
                val calendar = Calendar.getInstance()
                // The picker opens on today unless an expiry is already set, and the listener
                // receives this same calendar to write the chosen date into.
                activity.expiryDate?.let { calendar.setTimeInMillis(it) }
                DatePickerDialog(
                    activity,
                    DatePickerListener(calendar, activity),
                    calendar.get(1),
                    calendar.get(2),
                    calendar.get(5)
                ).show()
            }
            2 -> {
                val binding = activity.binding
                // Trimming first means a name of only spaces counts as blank and is refused.
                val name = binding.nameInput.getText().toString().trim()
                if (name.isBlank()) {
                    Toast.makeText(activity, 2131820852, 0).show()
                    return
                }
                // An empty or non-numeric quantity becomes null and is saved as no quantity, so
                // only a parsed negative value is refused: "-2" stops the save, but "abc" does
                // not.
                val quantity = activity.binding.quantityInput.getText().toString().trim().toDoubleOrNull()
                if (quantity != null && quantity < 0.0) {
                    Toast.makeText(activity, 2131820853, 0).show()
                    return
                }
                val unit = activity.binding.unitInput.getText().toString().trim()
                var optUnit: String? = unit
                // A blank unit is stored as null rather than as an empty string.
                if (unit.isBlank()) {
                    optUnit = null
                }
                // A new item must not duplicate the name of an existing one
                if (activity.editingItemId == null) {
                    val iterator = activity.pantryItems.iterator()
                    while (true) {
                        if (!iterator.hasNext()) {
                            break
                        }
                        val next = iterator.next()
                        // The comparison ignores case, so with "Milk" in the pantry a new "milk"
                        // is refused.
                        if (next.name.equals(name, ignoreCase = true)) {
                            Toast.makeText(activity, 2131820849, 0).show()
                            return
                        }
                    }
                }
                // A non-null editingItemId means this save edits that id. It is read here, before
                // being cleared below.
                val editingId = activity.editingItemId
                if (editingId != null) {
                    val pantryStore = activity.pantryStore
                    pantryStore.update(editingId, name, quantity, optUnit, activity.expiryDate)
                } else {
                    activity.pantryStore.add(name, quantity, optUnit, activity.expiryDate)
                }
                // Clearing editingItemId, the fields and expiryDate returns the form to add mode
                // for the next item.
                activity.editingItemId = null
                val text = activity.binding.nameInput.text
                if (text != null) {
                    text.clear()
                }
                val text2 = activity.binding.quantityInput.text
                if (text2 != null) {
                    text2.clear()
                }
                val text3 = activity.binding.unitInput.text
                if (text3 != null) {
                    text3.clear()
                }
                // Unchecking the box and hiding the date text, together with clearing expiryDate,
                // starts the next item with no expiry.
                activity.binding.lastUpdatedCheckbox.setChecked(false)
                activity.binding.expiryDateText.setVisibility(8)
                activity.expiryDate = null
                activity.binding.saveButton.setText(activity.getString(2131820844))
                // The reload makes the list show the add or update that was just written.
                activity.reloadPantry()
            }
            3 -> {
                activity.reloadPantry()
            }
            else -> {
                // Nothing changes until the user confirms, and the cancel button only dismisses
                // the dialog because it has no listener.
                val dialogBuilder = MaterialAlertDialogBuilder(activity)
                dialogBuilder.setTitle(2131820864)
                dialogBuilder.setMessage(2131820865)
                dialogBuilder.setPositiveButton(2131820864, LorvaLinDialogListener(activity, 1))
                dialogBuilder.setNegativeButton(android.R.string.cancel, null)
                dialogBuilder.show()
            }
        }
    }

    constructor(activity: FridgeRescueActivity, action: Int) {
        this.activity = activity
        this.action = action
    }
}
