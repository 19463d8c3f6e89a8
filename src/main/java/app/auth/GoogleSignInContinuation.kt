/*
 * Runs Google sign-in for the login screen: asks for a Google ID token, sends the credential to
 * the backend on the IO dispatcher, then completes login with the returned username and Google
 * display name, or shows the failure message. Every exit turns loading off except the one taken
 * when the activity is finishing.
 */
package app.auth

import android.view.View
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.AuthApi
import com.torleria.nativeapp.data.GoogleSignInException
import com.torleria.nativeapp.data.GoogleSignInHelper
import com.torleria.nativeapp.ui.auth.LoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LoginActivity.GoogleSignInContinuation() {
    val credential: GoogleSignInHelper.GoogleSignInResult? =
        try {
            GoogleSignInHelper.requestGoogleIdToken(this)
        } catch (exception: GoogleSignInException) {
            setLoading(false)
            // An unavailable provider hides the Google button and its divider, so the option is no
            // longer offered on this screen.
            if (exception.providerUnavailable) {
                binding.googleSignInBtn.visibility = View.GONE
                binding.orDivider.visibility = View.GONE
                showMessage(null, error = false)
            } else {
                showMessage(exception.message ?: getString(R.string.auth_error_google_failed), error = false)
            }
            return
        }

    if (credential == null) {
        setLoading(false)
        return
    }

    val result: AuthApi.AuthResult =
        withContext(Dispatchers.IO) { LoginGoogleCoroutine(this@GoogleSignInContinuation, credential, null).invoke(this, null) as AuthApi.AuthResult }
    if (isFinishing) return

    setLoading(false)
    if (result.success) {
        completeLogin(result.username, credential.displayName)
    } else {
        showMessage(result.message, error = false)
    }
}
