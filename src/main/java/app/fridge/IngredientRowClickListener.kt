/*
 * Handles the edit and delete buttons of one pantry row. Action 0 loads the item into the
 * activity's form and puts the form in update mode by setting editingItemId, which the save
 * handler reads later to choose update over add. Any other action deletes the item by its id and
 * reloads the list.
 */
package app.fridge

import android.view.View
import com.torleria.nativeapp.data.PantryItem
import com.torleria.nativeapp.ui.fridge.FridgeRescueActivity
import java.util.Date
import java.util.Locale

class IngredientRowClickListener(
    val owner: FridgeRescueActivity,
    val item: PantryItem,
    val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // Edit: load the item into the form
                val act = owner
                act.editingItemId = item.id
                act.binding.nameInput.setText(item.name)
                act.binding.quantityInput.setText(
                    item.quantity?.let { quantity ->
                        if (quantity.toLong().toDouble() == quantity) {
                            quantity.toLong().toString()
                        } else {
                            String.format(Locale.US, "%.2f", quantity)
                        }
                    } ?: ""
                )
                act.binding.unitInput.setText(item.unit ?: "")
                act.expiryDate = item.expiryDate
                val expiry = item.expiryDate
                if (expiry != null) {
                    // The checkbox and the visible date follow whether the item has an expiry,
                    // which is the same state the save path resets.
                    act.binding.lastUpdatedCheckbox.setChecked(true)
                    act.binding.expiryDateText.text = act.dateFormat.format(Date(expiry))
                    act.binding.expiryDateText.setVisibility(0)
                } else {
                    act.binding.lastUpdatedCheckbox.setChecked(false)
                    act.binding.expiryDateText.setVisibility(8)
                }
                act.binding.saveButton.setText("Update ingredient")
                act.binding.nameInput.requestFocus()
            }
            else -> {
                // Delete
                val act = owner
                act.pantryStore.delete(item.id)
                act.reloadPantry()
            }
        }
    }
}
