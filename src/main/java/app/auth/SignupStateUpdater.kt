/*
 * Reloads signup form state on the IO dispatcher without touching loading or messages, keeps only
 * a ready state, and refreshes the captcha in either case.
 */
package app.auth

import com.torleria.nativeapp.data.AuthApi
import com.torleria.nativeapp.ui.auth.SignupActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SignupActivity.SignupStateUpdater() {
    val formState: AuthApi.FormState? = withContext(Dispatchers.IO) { SignupFormLoadCoroutine(this@SignupStateUpdater, null).invoke(this, null) as AuthApi.FormState? }
    this.formState =
        if (formState?.isReady == true) {
            formState
        } else {
            null
        }
    refreshCaptcha()
}
