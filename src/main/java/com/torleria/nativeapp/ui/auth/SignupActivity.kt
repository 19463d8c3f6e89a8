package com.torleria.nativeapp.ui.auth

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.ApiClient
import com.torleria.nativeapp.data.AuthApi
import com.torleria.nativeapp.data.PasswordRules
import app.pizza.json.SignupBinding
import kotlinx.coroutines.launch
import util.setupInsets

class SignupActivity : AppCompatActivity() {

    private lateinit var binding: SignupBinding
    /**
     * Lazy, so the application object is only read once the activity is in use. The application
     * must be MrcApp.
     */
    private val apiClient: ApiClient by lazy {
        (application as MrcApp).apiClient()
    }
    private var formState: AuthApi.FormState? = null
    private var submitPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SignupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.setupInsets()

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.signupButton.setOnClickListener { submit() }
        binding.cancelButton.setOnClickListener { finish() }
        binding.helpIcon.setOnClickListener { HelpDialog.show(this) }
        binding.loginLink.setOnClickListener { finish() }
        binding.termsLink.setOnClickListener {
            android.widget.Toast.makeText(this, getString(R.string.coming_soon), android.widget.Toast.LENGTH_SHORT).show()
        }
        onBackPressedDispatcher.addCallback(
            this,
            object : androidx.activity.OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // A showing help dialog takes the back press and is dismissed; the activity
                    // stays open.
                    if (HelpDialog.showIfPresent(this@SignupActivity)) return
                    // Disabling first lets the re-dispatched press reach the default handler
                    // instead of this callback, so the activity finishes rather than looping.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        )
        binding.forgotLink.setOnClickListener {
            startActivity(Intent(this, ResetPasswordActivity::class.java))
        }
        // IME "next" moves through display name, email, password and username. "Done" on the
        // username submits.
        binding.displayNameLayout.editText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                binding.emailLayout.editText?.requestFocus()
                true
            } else false
        }
        binding.emailLayout.editText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                binding.passwordLayout.editText?.requestFocus()
                true
            } else false
        }
        binding.passwordLayout.editText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                binding.usernameLayout.editText?.requestFocus()
                true
            } else false
        }
        binding.usernameLayout.editText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submit()
                true
            } else false
        }

        loadForm()
    }

    /**
     * Each submit starts with no field errors left over from the previous attempt.
     */
    private fun clearErrors() {
        binding.displayNameLayout.error = null
        binding.emailLayout.error = null
        binding.passwordLayout.error = null
        binding.usernameLayout.error = null
    }

    private fun loadForm() {
        setLoading(true)
        // Until the state arrives, submit stays disabled. A failure leaves formState null, which
        // makes submit reload instead of sending.
        showMessage(null, false)
        lifecycleScope.launch {
            apiClient.getSignupFormState().fold(
                onSuccess = { state ->
                    formState = state
                    setLoading(false)
                    if (!state.isReady) {
                        showMessage(getString(R.string.error_signup_not_ready), true)
                    }
                },
                onFailure = {
                    setLoading(false)
                    formState = null
                    showMessage(getString(R.string.error_signup_not_ready), true)
                }
            )
        }
    }

    /**
     * Unlike loadForm, this neither shows the spinner nor changes the message, so the tappable
     * error stays visible while it runs.
     */
    private fun refreshForm() {
        lifecycleScope.launch {
            apiClient.getSignupFormState().fold(
                onSuccess = { state ->
                    formState = state
                    setLoading(false)
                },
                onFailure = {
                    setLoading(false)
                    formState = null
                }
            )
        }
    }

    private fun setLoading(loading: Boolean) {
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        binding.signupButton.isEnabled = !loading
        binding.cancelButton.isEnabled = !loading
        binding.helpIcon.isEnabled = !loading
        binding.loginLink.isEnabled = !loading
    }

    private fun showMessage(message: String?, isError: Boolean) {
        binding.errorText.text = message
        // Both null and empty hide the text view.
        binding.errorText.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Only error messages are tappable, and a tap quietly re-fetches the form state.
        binding.errorText.setOnClickListener(if (isError) View.OnClickListener { refreshForm() } else null)
        binding.errorText.isClickable = isError
    }

    private fun submit() {
        clearErrors()
        showMessage(null, false)
        val displayName = binding.displayNameLayout.editText?.text?.toString()?.trim().orEmpty()
        val email = binding.emailLayout.editText?.text?.toString()?.trim().orEmpty()
        // The password is not trimmed, so leading and trailing spaces count toward it.
        val password = binding.passwordLayout.editText?.text?.toString().orEmpty()
        val username = binding.usernameLayout.editText?.text?.toString()?.trim().orEmpty()

        // Fields are checked in screen order, and only the first failing field gets an error.
        if (displayName.isEmpty()) {
            binding.displayNameLayout.error = getString(R.string.error_field_required)
            return
        }
        if (email.isEmpty()) {
            binding.emailLayout.error = getString(R.string.error_field_required)
            return
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.emailLayout.error = getString(R.string.error_email)
            return
        }
        // The password rules also take the display name, and only the first reported problem is
        // shown.
        val passwordErrors = PasswordRules.validate(password, displayName)
        if (passwordErrors.isNotEmpty()) {
            binding.passwordLayout.error = passwordErrors.first()
            return
        }
        if (username.isEmpty()) {
            binding.usernameLayout.error = getString(R.string.error_field_required)
            return
        }
        val state = formState
        // A missing or unready state is never submitted. Instead it is re-fetched, and the user
        // must tap submit again.
        if (state == null || !state.isReady) {
            showMessage(getString(R.string.error_signup_not_ready), true)
            loadForm()
            return
        }

        setLoading(true)
        lifecycleScope.launch {
            apiClient.submitSignup(
                formState = state,
                displayName = displayName,
                email = email,
                password = password,
                username = username
            ).fold(
                onSuccess = {
                    setLoading(false)
                    showMessage(null, false)
                    Toast.makeText(this@SignupActivity, R.string.signup_success, Toast.LENGTH_LONG).show()
                    val activity = Intent()
                    activity.putExtra(LoginActivity.EXTRA_USERNAME, username)
                    activity.putExtra(LoginActivity.EXTRA_PASSWORD, password)
                    setResult(RESULT_OK, activity)
                    finish()
                },
                onFailure = { e ->
                    setLoading(false)
                    val serverError = e as? FrontendApiClient.FrontendApiException
                    val message = serverError?.userMessage
                        ?: if (e is java.io.IOException) {
                            getString(R.string.error_connection)
                        } else {
                            getString(R.string.error_signup)
                        }
                    showMessage(message, true)
                    if (serverError?.status == 403) {
                        loadForm()
                    }
                }
            )
        }
    }
}
