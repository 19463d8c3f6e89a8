package app.auth

import com.torleria.nativeapp.data.AuthApi
import com.torleria.nativeapp.ui.auth.LoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LoginActivity.LoginStateUpdater() {
    val formState: AuthApi.FormState? = withContext(Dispatchers.IO) { LoginFormPrefetchCoroutine(this@LoginStateUpdater, null).invoke(this, null) as AuthApi.FormState? }
    // A null or unready state becomes null; refreshCaptcha runs either way and no message is
    // shown.
    if (formState?.isReady == true) {
        this.formState = formState
    } else {
        this.formState = null
    }
    refreshCaptcha()
}
