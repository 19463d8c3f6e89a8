/*
 * Routes keyboard editor actions on the signup form to focus moves or a signup attempt, chosen by
 * the listener's mode. The binding's layouts are cast to TextInputLayout to reach their edit text,
 * so each must be one at run time or the action throws a ClassCastException.
 */
package app.auth

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.torleria.nativeapp.ui.auth.SignupActivity

// Mode 0 moves on to the captcha field, mode 1 submits, mode 2 moves on to the password field,
// any other mode moves on to the e-mail field.
class SignupEditorActionListener(
    val activity: SignupActivity,
    val mode: Int,
) : TextView.OnEditorActionListener {
    override fun onEditorAction(
        v: TextView?,
        actionId: Int,
        event: KeyEvent?,
    ): Boolean =
        when (mode) {
            0 -> {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    (activity.binding.captchaLayout as TextInputLayout).editText?.requestFocus()
                    true
                } else {
                    false
                }
            }
            1 -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    activity.attemptSignup()
                    true
                } else {
                    false
                }
            }
            2 -> {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    (activity.binding.passwordLayout as TextInputLayout).editText?.requestFocus()
                    true
                } else {
                    false
                }
            }
            else -> {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    (activity.binding.emailLayout as TextInputLayout).editText?.requestFocus()
                    true
                } else {
                    false
                }
            }
        }
}
