package app.fridge

import android.app.DatePickerDialog
import android.view.View
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torleria.nativeapp.ui.fridge.FridgeRescueActivity
import java.util.Calendar
import lorvalin.LorvaLinDialogListener

class FridgeRescueClickListener : View.OnClickListener {
    val activity: FridgeRescueActivity
    val action: Int

    /**
     * Action 0 closes the screen, 1 picks an expiry date, 2 saves the form and 3 reloads the
     * pantry. Any other value asks for confirmation.
     */
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                activity.finish()
            }
            1 -> {
                // The picker opens on the stored expiry time, or on today when none is set.
                // Calendar fields 1, 2 and 5 are year, month and day of month.
                val calendar = Calendar.getInstance()
                activity.lastUpdated?.let { calendar.setTimeInMillis(it) }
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
                val name = binding.nameInput.getText().toString().trim()
                // The trimmed name is required.
                if (name.isBlank()) {
                    Toast.makeText(activity, 2131820852, 0).show()
                    return
                }
                val binding2 = activity.binding
                val quantity = binding2.quantityInput.getText().toString().trim().toDoubleOrNull()
                // Quantity is optional. Blank or unparsable text becomes null, zero is accepted
                // and negatives are rejected.
                if (quantity != null && quantity < 0.0) {
                    Toast.makeText(activity, 2131820853, 0).show()
                    return
                }
                val binding3 = activity.binding
                val unit = binding3.unitInput.getText().toString().trim()
                var optUnit: String? = unit
                // A blank unit is stored as null, not as an empty string.
                if (unit.isBlank()) {
                    optUnit = null
                }
                // A new item must not duplicate the name of an existing one
                if (activity.pendingQuery == null) {
                    val iterator = activity.pantryItems.iterator()
                    while (true) {
                        if (!iterator.hasNext()) {
                            break
                        }
                        val next = iterator.next()
                        if (next.name.equals(name, ignoreCase = true)) {
                            Toast.makeText(activity, 2131820849, 0).show()
                            return
                        }
                    }
                }
                // A non-null pendingQuery means this save edits that id. It is read here, before
                // being cleared below.
                val editingId = activity.pendingQuery
                if (editingId != null) {
                    val pantryStore = activity.pantryStore
                    pantryStore.update(editingId, name, quantity, optUnit, activity.lastUpdated)
                } else {
                    val pantryStore2 = activity.pantryStore
                    pantryStore2.add(name, quantity, optUnit, activity.lastUpdated)
                }
                // Clearing pendingQuery, the fields and lastUpdated returns the form to add mode
                // for the next item.
                activity.pendingQuery = null
                val b2 = activity.binding
                val text = b2.nameInput.text
                if (text != null) {
                    text.clear()
                }
                val b3 = activity.binding
                val text2 = b3.quantityInput.text
                if (text2 != null) {
                    text2.clear()
                }
                val b4 = activity.binding
                val text3 = b4.unitInput.text
                if (text3 != null) {
                    text3.clear()
                }
                val b5 = activity.binding
                b5.lastUpdatedCheckbox.setChecked(false)
                val b6 = activity.binding
                // Visibility 8 is View.GONE, which hides the date text until a new date is picked.
                b6.expiryDateText.setVisibility(8)
                activity.lastUpdated = null
                val b7 = activity.binding
                b7.saveButton.setText(activity.getString(2131820844))
                activity.reloadPantry()
            }
            3 -> {
                activity.reloadPantry()
            }
            else -> {
                val dialogBuilder = MaterialAlertDialogBuilder(activity)
                dialogBuilder.setTitle(2131820864)
                dialogBuilder.setMessage(2131820865)
                // The cancel button has no listener, so it only closes the dialog.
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
