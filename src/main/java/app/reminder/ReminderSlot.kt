package app.reminder

import androidx.annotation.StringRes
import com.torleria.nativeapp.R

/** Times of day the daily cooking reminder can fire at, picked in Settings. */
enum class ReminderSlot(@StringRes val labelRes: Int, val hour: Int, val minute: Int) {
    MIDDAY(R.string.reminder_slot_midday, 11, 30),
    AFTERNOON(R.string.reminder_slot_afternoon, 15, 30),
    EVENING(R.string.reminder_slot_evening, 17, 30),
}
