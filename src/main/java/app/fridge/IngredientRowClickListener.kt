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
                // Setting the id puts the form in edit mode, so saving updates this item and skips
                // the duplicate-name check.
                act.pendingQuery = item.id
                val b0 = act.binding
                b0.nameInput.setText(item.name)
                val b1 = act.binding
                b1.quantityInput.setText(
                    item.quantity?.let { v2 ->
                        if (v2.toLong().toDouble() == v2) {
                            v2.toLong().toString()
                        } else {
                            String.format(Locale.US, "%.2f", v2)
                        }
                    } ?: ""
                )
                val b2 = act.binding
                b2.unitInput.setText(item.unit ?: "")
                // Copying the expiry means a save without re-picking keeps the same date.
                act.lastUpdated = item.expiryDate
                val expiry = item.expiryDate
                if (expiry != null) {
                    val b3 = act.binding
                    b3.lastUpdatedCheckbox.setChecked(true)
                    val b4 = act.binding
                    b4.expiryDateText.text = act.dateFormat.format(Date(expiry))
                    val b5 = act.binding
                    b5.expiryDateText.setVisibility(0)
                } else {
                    val b6 = act.binding
                    b6.lastUpdatedCheckbox.setChecked(false)
                    val b7 = act.binding
                    b7.expiryDateText.setVisibility(8)
                }
                val b8 = act.binding
                b8.saveButton.setText("Update ingredient")
                val b9 = act.binding
                b9.nameInput.requestFocus()
            }
            else -> {
                // Delete
                val act = owner
                val pantryStore = act.pantryStore
                // The item is deleted at once, with no confirmation, and recipes are refreshed
                // afterwards.
                pantryStore.delete(item.id)
                act.reloadPantry()
            }
        }
    }
}
