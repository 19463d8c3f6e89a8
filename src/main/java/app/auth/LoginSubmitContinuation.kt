/*
 * Submits the login form on the IO dispatcher with the given state, credentials and captcha
 * answer, then completes login with the returned username or shows the failure message.
 */
package app.auth

import androidx.lifecycle.lifecycleScope
import com.torleria.nativeapp.data.AuthApi
import com.torleria.nativeapp.ui.auth.LoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun LoginActivity.LoginSubmitContinuation(
    formState: AuthApi.FormState,
    loginValue: String,
    password: String,
    captchaAnswer: String,
) {
    val result: AuthApi.AuthResult =
        withContext(Dispatchers.IO) {
            LoginSubmitCoroutine(this@LoginSubmitContinuation, formState, loginValue, password, captchaAnswer, null).invoke(this, null) as AuthApi.AuthResult
        }
    if (isFinishing) return

    setLoading(false)
    if (result.success) {
        completeLogin(result.username, null)
    } else {
        showMessage(result.message, error = false)
        // Launched rather than awaited: after a failed attempt, form state and a new captcha are
        // fetched in the background.
        lifecycleScope.launch { LoginStateUpdater() }
    }
}
