/*
 * Loads signup form state on the IO dispatcher; if the activity is not finishing, a ready state is
 * stored, its non-blank flash error shown and the captcha refreshed, else the state is cleared and
 * a base URL error shown.
 */
package app.auth

import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.AuthApi
import com.torleria.nativeapp.ui.auth.SignupActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SignupActivity.SignupFormStateContinuation() {
    val formState: AuthApi.FormState? = withContext(Dispatchers.IO) { SignupFormFetchCoroutine(this@SignupFormStateContinuation, null).invoke(this, null) as AuthApi.FormState? }
    if (isFinishing) return

    setLoading(false)
    if (formState?.isReady == true) {
        this.formState = formState
        formState.flashError?.takeIf { it.isNotBlank() }?.let { showMessage(it, error = false) }
        refreshCaptcha()
    } else {
        this.formState = null
        showMessage(getString(R.string.auth_error_base_url), error = true)
    }
}
