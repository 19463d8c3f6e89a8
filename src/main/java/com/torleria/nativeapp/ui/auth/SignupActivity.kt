/*
 * Runs an account sign-up screen: it wires the bound widgets, checks the typed fields locally, and
 * passes the form data to coroutines launched in the activity's lifecycle scope. loadForm and
 * submit share formState and the loading controls. loadForm shows the spinner and clears the
 * message before starting its work. submit goes ahead only once formState is non-null and ready.
 * All messages go to one text view, which becomes tappable when the message is an error.
 */
package com.torleria.nativeapp.ui.auth

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.auth.SignupCaptchaLoader
import app.auth.SignupClickListener
import app.auth.SignupFormCoroutine
import app.auth.SignupFormStateContinuation
import app.auth.SignupStateUpdater
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.ApiClient
import com.torleria.nativeapp.data.AuthApi
import com.torleria.nativeapp.data.PasswordRules
import com.torleria.nativeapp.databinding.ActivitySignupBinding
import com.torleria.nativeapp.ui.applyEdgeToEdgeInsets
import kotlinx.coroutines.launch

class SignupActivity : AppCompatActivity() {

    lateinit var binding: ActivitySignupBinding
    /**
     * Built on first read rather than at construction, because the application object can only be
     * cast to MrcApp once the activity is attached to it.
     */
    val apiClient: ApiClient by lazy {
        (application as MrcApp).getApiClient()
    }
    /**
     * Stays null until something assigns it; submit treats null the same as a form that is not
     * ready.
     */
    var formState: AuthApi.FormState? = null
    var submitPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySignupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.applyEdgeToEdgeInsets()

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.submitBtn.setOnClickListener { submit() }
        binding.cancelButton.setOnClickListener { finish() }
        binding.helpIcon.setOnClickListener { HelpDialog.show(this) }
        binding.switchToLogin.setOnClickListener { finish() }
        binding.captchaImage.setOnClickListener(SignupClickListener(this, 4))
        binding.captchaRefresh.setOnClickListener(SignupClickListener(this, 5))
        binding.googleSignInBtn.setOnClickListener(SignupClickListener(this, 2))
        binding.continueAsGuest.setOnClickListener(SignupClickListener(this, 7))
        binding.termsLink.setOnClickListener {
            android.widget.Toast.makeText(this, getString(R.string.coming_soon), android.widget.Toast.LENGTH_SHORT).show()
        }
        // Back first closes an open help dialog. Otherwise the callback disables itself and
        // dispatches back again, so the default handling runs and finishes the activity.
        onBackPressedDispatcher.addCallback(
            this,
            object : androidx.activity.OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (HelpDialog.dismissIfShowing(this@SignupActivity)) return
                    // Without disabling first, the repeated onBackPressed would reach this same
                    // callback again.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        )
        binding.forgotLink.setOnClickListener {
            startActivity(Intent(this, ResetPasswordActivity::class.java))
        }
        // Each field's keyboard next action moves focus to the following field: display name,
        // email, password, then username. The done action on username submits.
        binding.displayNameLayout.editText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                binding.emailInput.editText?.requestFocus()
                true
            } else false
        }
        binding.emailInput.editText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                binding.passwordInput.editText?.requestFocus()
                true
            } else false
        }
        binding.passwordInput.editText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                binding.usernameInput.editText?.requestFocus()
                true
            } else false
        }
        binding.usernameInput.editText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submit()
                true
            } else false
        }

        loadForm()
    }

    fun clearErrors() {
        binding.displayNameLayout.error = null
        binding.emailInput.error = null
        binding.passwordInput.error = null
        binding.usernameInput.error = null
    }

    fun loadForm() {
        // The spinner appears and the submit, cancel, help and login-switch buttons are disabled
        // until the loading state is cleared again.
        setLoading(true)
        showMessage(null, false)
        lifecycleScope.launch { SignupFormStateContinuation() }
    }

    /**
     * Loads a new captcha image. Unlike loadForm, this shows no spinner and keeps the message, so
     * the tappable error stays visible while it runs.
     */
    fun refreshCaptcha() {
        lifecycleScope.launch { SignupCaptchaLoader() }
    }

    fun setLoading(loading: Boolean) {
        binding.progress.visibility = if (loading) View.VISIBLE else View.GONE
        binding.submitBtn.isEnabled = !loading
        binding.cancelButton.isEnabled = !loading
        binding.helpIcon.isEnabled = !loading
        binding.switchToLogin.isEnabled = !loading
    }

    fun showMessage(message: String?, error: Boolean) {
        binding.errorText.text = message
        // An empty string is hidden the same way as null, so showMessage(null, false) fully clears
        // the area.
        binding.errorText.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Passing null when error is false removes any tap handler left over from an earlier error
        // message.
        binding.errorText.setOnClickListener(if (error) View.OnClickListener { lifecycleScope.launch { SignupStateUpdater() } } else null)
        binding.errorText.isClickable = error
    }

    fun submit() {
        clearErrors()
        showMessage(null, false)
        val displayName = binding.displayNameLayout.editText?.text?.toString()?.trim().orEmpty()
        val email = binding.emailInput.editText?.text?.toString()?.trim().orEmpty()
        // Unlike the other fields, the password is not trimmed, so leading and trailing spaces
        // count toward the rules.
        val password = binding.passwordInput.editText?.text?.toString().orEmpty()
        val username = binding.usernameInput.editText?.text?.toString()?.trim().orEmpty()
        val captcha = binding.captchaInput.editText?.text?.toString()?.trim().orEmpty()

        // Checks run in a fixed order and return at the first failure, so at most one field shows
        // an error. For example, an empty display name hides every problem with the email.
        if (displayName.isEmpty()) {
            binding.displayNameLayout.error = getString(R.string.error_field_required)
            return
        }
        if (email.isEmpty()) {
            binding.emailInput.error = getString(R.string.error_field_required)
            return
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.emailInput.error = getString(R.string.error_email)
            return
        }
        // The password rules also take the username, and only the first reported problem is
        // shown.
        val passwordErrors = PasswordRules.validate(password, username)
        if (passwordErrors.isNotEmpty()) {
            binding.passwordInput.error = passwordErrors.first()
            return
        }
        if (username.isEmpty()) {
            binding.usernameInput.error = getString(R.string.error_field_required)
            return
        }
        // Copied to a local so the null and ready checks and the launched coroutine all use the
        // same instance, even if the field is reassigned meanwhile.
        val state = formState
        if (state == null || !state.isReady) {
            showMessage(getString(R.string.error_signup_not_ready), true)
            // A missing or unready form gets a tappable error and a fresh load, and no network
            // submit is made on this tap.
            loadForm()
            return
        }

        // The buttons stay disabled from here, which blocks a second submit while the launched
        // work runs.
        setLoading(true)
        lifecycleScope.launch {
            SignupFormCoroutine(state, email, password, displayName, username, captcha)
        }
    }

    companion object {
        const val NO_FLAGS = 0
    }
}
