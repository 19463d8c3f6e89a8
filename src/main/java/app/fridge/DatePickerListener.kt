/*
 * Writes the date picked in the dialog into the shared calendar, then copies that moment to the
 * activity's expiry timestamp and its formatted expiry label.
 */
package app.fridge

import android.app.DatePickerDialog
import android.widget.DatePicker
import com.torleria.nativeapp.ui.fridge.FridgeRescueActivity
import java.util.Calendar

class DatePickerListener(
    val calendar: Calendar,
    val activity: FridgeRescueActivity
) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(picker: DatePicker, year: Int, month: Int, day: Int) {
        calendar.set(year, month, day)
        activity.expiryDate = calendar.timeInMillis
        activity.binding.expiryDateText.text = activity.dateFormat.format(calendar.time)
    }
}
