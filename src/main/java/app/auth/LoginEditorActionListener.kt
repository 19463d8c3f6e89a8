/*
 * Routes keyboard editor actions on the login form; a listener's mode picks which IME action it
 * reacts to and whether focus moves to another field or a login attempt starts.
 */
package app.auth

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.torleria.nativeapp.ui.auth.LoginActivity

// Mode 0 moves on to the captcha field, mode 1 submits, any other mode moves on to the password field.
class LoginEditorActionListener(
    val activity: LoginActivity,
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
                    activity.binding.captchaInput.editText?.requestFocus()
                    true
                } else {
                    false
                }
            }
            1 -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    activity.attemptLogin()
                    true
                } else {
                    false
                }
            }
            else -> {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    activity.binding.passwordInput.editText?.requestFocus()
                    true
                } else {
                    false
                }
            }
        }
}
