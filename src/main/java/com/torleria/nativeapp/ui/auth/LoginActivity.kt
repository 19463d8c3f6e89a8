/*
 * Runs the login screen: it checks username, password and captcha input, starts submission work in
 * lifecycleScope coroutines, and on success saves the session and opens the dashboard. onCreate
 * connects the listeners and calls loadData. The public formState field must be non-null and ready
 * before attemptLogin submits; if it is not, the form is loaded again. setLoading and showMessage
 * hold the screen's shared busy and message state for every async path. The sessionSaved flag lets
 * completeLogin run its work at most once per activity instance.
 */
package com.torleria.nativeapp.ui.auth

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.auth.CaptchaLoader
import app.auth.LoginClickListener
import app.auth.LoginEditorActionListener
import app.auth.LoginFormStateContinuation
import app.auth.LoginSubmitContinuation
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.ApiClient
import com.torleria.nativeapp.data.AuthApi
import com.torleria.nativeapp.data.SessionManager
import com.torleria.nativeapp.databinding.ActivityLoginBinding
import com.torleria.nativeapp.ui.DashboardActivity
import com.torleria.nativeapp.ui.applyEdgeToEdgeInsets
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {
    /**
     * Read from the application on every access, so the activity never keeps its own client.
     */
    val apiClient: ApiClient
        get() = (application as MrcApp).getApiClient()

    private val sessionManager by lazy { SessionManager(this) }
    lateinit var binding: ActivityLoginBinding
    /**
     * Guards completeLogin, so a repeated success callback cannot save the session or start the
     * dashboard twice.
     */
    private var sessionSaved = false
    var formState: AuthApi.FormState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.applyEdgeToEdgeInsets()
        binding.toolbar.setNavigationOnClickListener {
            // When login is the only activity in the task, the dashboard is started first so that
            // leaving the screen does not close the app. The back callback follows the same rule.
            if (isTaskRoot) startActivity(Intent(this, DashboardActivity::class.java))
            finish()
        }
        binding.submitBtn.setOnClickListener { attemptLogin() }
        binding.switchToSignup.setOnClickListener { startActivity(Intent(this, SignupActivity::class.java)) }
        binding.captchaImage.setOnClickListener { refreshCaptcha() }
        binding.captchaRefresh.setOnClickListener { refreshCaptcha() }
        binding.continueAsGuest.setOnClickListener { startActivity(Intent(this, DashboardActivity::class.java)) }
        binding.googleSignInBtn.setOnClickListener(LoginClickListener(this, 1))
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isTaskRoot) startActivity(Intent(this@LoginActivity, DashboardActivity::class.java))
                finish()
            }
        })
        binding.forgotPasswordLink.setOnClickListener {
            showMessage(getString(R.string.auth_forgot_password_hint), true)
        }
        binding.usernameInput.editText?.setOnEditorActionListener(LoginEditorActionListener(this, 2))
        binding.passwordInput.editText?.setOnEditorActionListener(LoginEditorActionListener(this, 0))
        binding.captchaInput.editText?.setOnEditorActionListener(LoginEditorActionListener(this, 1))
        loadData()
    }

    fun loadData() {
        // The busy state is set before the coroutine starts, and both the success and failure
        // branches clear it, so the controls are not left disabled.
        setLoading(true)
        showMessage(null, false)
        lifecycleScope.launch {
            try {
                LoginFormStateContinuation()
                setLoading(false)
            } catch (e: Exception) {
                setLoading(false)
                showMessage(e.message, true)
            }
        }
    }

    fun refreshCaptcha() {
        // Unlike loadData, this does not change the busy state, so the form stays usable while the
        // captcha reloads.
        lifecycleScope.launch {
            try {
                CaptchaLoader()
            } catch (e: Exception) {
                showMessage(e.message, true)
            }
        }
    }

    fun attemptLogin() {
        clearErrors()
        showMessage(null, false)
        val username = binding.usernameInput.editText?.text?.toString()?.trim().orEmpty()
        // The password is not trimmed, so leading or trailing spaces count as part of it, while
        // the username and captcha are trimmed.
        val password = binding.passwordInput.editText?.text?.toString().orEmpty()
        val captcha = binding.captchaInput.editText?.text?.toString()?.trim().orEmpty()

        // Only the first empty field gets an error, checked in field order. For example, if both
        // the password and captcha are empty, only the password field is flagged.
        if (username.isEmpty()) { binding.usernameInput.error = getString(R.string.auth_field_required); return }
        if (password.isEmpty()) { binding.passwordInput.error = getString(R.string.auth_field_required); return }
        if (captcha.isEmpty()) { binding.captchaInput.error = getString(R.string.auth_field_required); return }

        // A state that exists but is not ready is treated the same as a missing one.
        val state = formState?.takeIf { it.isReady }
        if (state == null) {
            showMessage(getString(R.string.auth_state_expired), true)
            loadData(); return
        }

        setLoading(true)
        lifecycleScope.launch {
            try {
                LoginSubmitContinuation(state, username, password, captcha)
            } catch (e: Exception) {
                setLoading(false)
                showMessage(e.message, true)
                // The captcha entry is cleared after a failure, but username and password are
                // kept.
                binding.captchaInput.editText?.text?.clear()
            }
        }
    }

    fun clearErrors() {
        binding.usernameInput.error = null
        binding.passwordInput.error = null
        binding.captchaInput.error = null
    }

    fun setLoading(loading: Boolean) {
        // The guest, Google and back controls stay enabled while busy; only submit, signup and the
        // captcha controls are disabled.
        binding.progress.visibility      = if (loading) View.VISIBLE else View.GONE
        binding.submitBtn.isEnabled      = !loading
        binding.switchToSignup.isEnabled      = !loading
        binding.captchaImage.isEnabled = !loading
        binding.captchaRefresh.isEnabled   = !loading
    }

    fun showMessage(message: String?, error: Boolean) {
        binding.errorText.text       = message
        binding.errorText.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        // For error messages, tapping the text recreates the activity. Non-error calls remove that
        // listener.
        binding.errorText.setOnClickListener(if (error) View.OnClickListener { recreate() } else null)
        binding.errorText.isClickable = error
    }

    fun completeLogin(chefName: String, displayName: String?) {
        if (sessionSaved) return
        sessionSaved = true
        // A blank name falls back to the generic "chef"
        sessionManager.saveSession(if (chefName.isBlank()) "chef" else chefName, displayName)
        val app = application as MrcApp
        app.scope.launch {
            // Runs in the application's scope, so it can continue after finishAffinity destroys
            // this activity.
            app.getChatApi().bootstrap()
        }
        startActivity(Intent(this, DashboardActivity::class.java))
        // Removes this activity and the ones below it with the same affinity, so back from the
        // dashboard does not return to login.
        finishAffinity()
    }

    companion object {
        const val INITIAL_MODE = 0
    }
}
