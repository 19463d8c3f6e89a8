package com.torleria.nativeapp.ui.auth

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.ApiClient
import com.torleria.nativeapp.data.AuthApi
import com.torleria.nativeapp.data.SessionManager
import com.torleria.nativeapp.ui.DashboardActivity
import databinding.LoginBinding
import h.i
import kotlinx.coroutines.launch
import util.applyWindowInsets

class LoginActivity : i() {
    private val apiClient: ApiClient
        get() = (application as MrcApp).apiClient

    private val sessionManager by lazy { SessionManager(this) }
    private lateinit var binding: LoginBinding
    private var sessionSaved = false
    private var formState: AuthApi.FormState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyWindowInsets(binding.root)
        binding.toolbar.setNavigationOnClickListener {
            if (isTaskRoot) startActivity(Intent(this, GuestWelcomeActivity::class.java))
            finish()
        }
        binding.loginButton.setOnClickListener { attemptLogin() }
        binding.registerButton.setOnClickListener { startActivity(Intent(this, SignupActivity::class.java)) }
        binding.captchaImage.setOnClickListener { refreshSession() }
        binding.refreshCaptchaLink.setOnClickListener { refreshSession() }
        binding.guestLink.setOnClickListener { startActivity(Intent(this, GuestWelcomeActivity::class.java)) }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isTaskRoot) startActivity(Intent(this@LoginActivity, GuestWelcomeActivity::class.java))
                finish()
            }
        })
        binding.forgotPasswordLink.setOnClickListener {
            showMessage(getString(R.string.auth_forgot_password_hint), true)
        }
        binding.usernameLayout.editText?.setOnEditorActionListener { _, _, _ -> attemptLogin(); true }
        binding.passwordLayout.editText?.setOnEditorActionListener { _, _, _ -> attemptLogin(); true }
        binding.captchaLayout.editText?.setOnEditorActionListener { _, _, _ -> attemptLogin(); true }
        loadData()
    }

    private fun loadData() {
        setLoading(true)
        showMessage(null, false)
        lifecycleScope.launch {
            try {
                formState = apiClient.fetchLoginForm()
                setLoading(false)
            } catch (e: Exception) {
                setLoading(false)
                showMessage(e.message, true)
            }
        }
    }

    private fun refreshSession() {
        lifecycleScope.launch {
            try {
                formState = apiClient.fetchLoginForm()
            } catch (e: Exception) {
                showMessage(e.message, true)
            }
        }
    }

    private fun attemptLogin() {
        clearErrors()
        showMessage(null, false)
        val username = binding.usernameLayout.editText?.text?.toString()?.trim().orEmpty()
        val password = binding.passwordLayout.editText?.text?.toString().orEmpty()
        val captcha = binding.captchaLayout.editText?.text?.toString()?.trim().orEmpty()

        if (username.isEmpty()) { binding.usernameLayout.error = getString(R.string.auth_field_required); return }
        if (password.isEmpty()) { binding.passwordLayout.error = getString(R.string.auth_field_required); return }
        if (captcha.isEmpty()) { binding.captchaLayout.error = getString(R.string.auth_field_required); return }

        val state = formState?.takeIf { it.isReady() }
        if (state == null) {
            showMessage(getString(R.string.auth_state_expired), true)
            loadData(); return
        }

        setLoading(true)
        lifecycleScope.launch {
            try {
                val chefName = apiClient.login(state, username, password, captcha)
                setLoading(false)
                saveSession(chefName, password)
            } catch (e: Exception) {
                setLoading(false)
                showMessage(e.message, true)
                binding.captchaLayout.editText?.text?.clear()
            }
        }
    }

    private fun clearErrors() {
        binding.usernameLayout.error = null
        binding.passwordLayout.error = null
        binding.captchaLayout.error = null
    }

    private fun setLoading(loading: Boolean) {
        binding.progressBar.visibility      = if (loading) View.VISIBLE else View.GONE
        binding.loginButton.isEnabled      = !loading
        binding.registerButton.isEnabled      = !loading
        binding.captchaImage.isEnabled = !loading
        binding.refreshCaptchaLink.isEnabled   = !loading
    }

    private fun showMessage(message: String?, isError: Boolean) {
        binding.messageText.text       = message
        binding.messageText.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.messageText.setOnClickListener(if (isError) View.OnClickListener { recreate() } else null)
        binding.messageText.isClickable = isError
    }

    private fun saveSession(chefName: String, password: String) {
        if (sessionSaved) return
        sessionSaved = true
        // A blank name falls back to the generic "chef"
        sessionManager.saveSession(if (chefName.isBlank()) "chef" else chefName, password)
        val app = application as MrcApp
        app.appScope.launch {
            app.syncAfterLogin()
        }
        startActivity(Intent(this, DashboardActivity::class.java))
        finishAffinity()
    }
}
