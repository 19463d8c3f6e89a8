package app.reminder

import androidx.annotation.StringRes
import com.torleria.nativeapp.R

/** The texts the daily reminder rotates through; [TONIGHT_DISH] names the dish of the day. */
enum class PromptType(@StringRes val labelRes: Int) {
    TONIGHT_DISH(R.string.reminder_prompt_tonight_dish),
    PANTRY(R.string.reminder_prompt_pantry),
    ASK_CHEF(R.string.reminder_prompt_ask_chef),
}
