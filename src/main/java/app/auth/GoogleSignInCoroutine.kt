/*
 * Runs the Google path of SignupActivity: gets an ID token from GoogleSignInHelper, passes it to
 * SignupGoogleCoroutine on the IO dispatcher, and on success saves a session, starts chat
 * bootstrap and replaces the task with DashboardActivity. Every exit except the finishing-activity
 * check clears the loading state first.
 */
package app.auth

import android.content.Intent
import android.view.View
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.AuthApi
import com.torleria.nativeapp.data.GoogleSignInException
import com.torleria.nativeapp.data.GoogleSignInHelper
import com.torleria.nativeapp.data.SessionManager
import com.torleria.nativeapp.ui.DashboardActivity
import com.torleria.nativeapp.ui.auth.SignupActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs Google sign-in and, once the account is accepted, saves the session
 * and opens the dashboard.
 */
internal suspend fun SignupActivity.GoogleSignInCoroutine() {
    // Only GoogleSignInException is handled here; any other exception propagates out of this
    // suspend function.
    val result = try {
        GoogleSignInHelper.requestGoogleIdToken(this)
    } catch (exception: GoogleSignInException) {
        setLoading(false)
        // An unavailable provider hides the Google button and divider and passes null to
        // showMessage instead of an error text.
        if (exception.providerUnavailable) {
            binding.googleSignInBtn.visibility = View.GONE
            binding.orDivider.visibility = View.GONE
            showMessage(null, false)
        } else {
            showMessage(exception.message ?: getString(R.string.auth_google_signin_failed), false)
        }
        return
    }

    // A null token with no exception stops quietly, with no message shown.
    if (result == null) {
        setLoading(false)
        return
    }

    // After withContext returns, the rest runs back on the caller's dispatcher.
    val authResult = withContext(Dispatchers.IO) {
        SignupGoogleCoroutine(this@GoogleSignInCoroutine, result, null).invoke(this, null) as AuthApi.AuthResult
    }

    // A finishing activity gets no UI updates, session or navigation.
    if (isFinishing) return

    setLoading(false)
    if (!authResult.success) {
        showMessage(authResult.message, false)
        return
    }

    // Guards against opening the dashboard twice.
    if (!submitPending) {
        submitPending = true
        // A blank server username is stored as "chef", so "  " becomes "chef" while "ana" is kept.
        SessionManager(this).saveSession(
            if (authResult.username.isBlank()) "chef" else authResult.username,
            result.displayName,
        )
        (application as MrcApp).scope.launch {
            (application as MrcApp).getChatApi().bootstrap()
        }
        startActivity(Intent(this, DashboardActivity::class.java))
        finishAffinity()
    }
}
