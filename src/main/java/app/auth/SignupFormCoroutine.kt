/*
 * Submits the signup form on the IO dispatcher through SignupSubmitCoroutine. Unless the activity
 * is finishing, it then clears loading and either shows a toast and moves to LoginActivity, or
 * shows the error and launches SignupStateUpdater.
 */
package app.auth

import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.AuthApi
import com.torleria.nativeapp.ui.auth.LoginActivity
import com.torleria.nativeapp.ui.auth.SignupActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun SignupActivity.SignupFormCoroutine(
    state: AuthApi.FormState,
    email: String,
    password: String,
    displayName: String,
    username: String,
    captcha: String,
) {
    val result = withContext(Dispatchers.IO) {
        SignupSubmitCoroutine(this@SignupFormCoroutine, state, email, username, password, captcha, null).invoke(this, null) as AuthApi.AuthResult
    }

    // The loading state is left untouched when returning here.
    if (isFinishing) return

    setLoading(false)
    if (result.success) {
        Toast.makeText(
            this,
            R.string.state_signup_user_created,
            Toast.LENGTH_LONG,
        ).show()
        startActivity(Intent(this, LoginActivity::class.java))
        // finish() closes only this activity, unlike finishAffinity on the Google path.
        finish()
    } else {
        showMessage(result.message, false)
        // SignupStateUpdater runs in a separate coroutine that is not awaited and is cancelled
        // with the activity's lifecycle.
        lifecycleScope.launch {
            SignupStateUpdater()
        }
    }
}
