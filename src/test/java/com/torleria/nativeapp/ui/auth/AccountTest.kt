/*
 * Exercises sign-up and log-in under Robolectric against the StubSession rule's server, mostly
 * reaching the screens the way a guest does, from the Dashboard's sign-in button. Each test fills
 * the form fields, clicks submit and then polls with FromDashboard.until, because form loading,
 * captcha images and submissions finish asynchronously. Captcha answers are read back from the
 * server with lastCaptcha, so they are typed only after the screen has fetched a captcha. The
 * Google tests switch GoogleCredentialStandIn.token between a refused value and
 * StubServer.GOOGLE_ID_TOKEN, and the After hook puts the accepted token back.
 */
package com.torleria.nativeapp.ui.auth

import android.content.Context
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.data.AuthApi
import com.torleria.nativeapp.data.SessionManager
import com.torleria.nativeapp.ui.DashboardActivity
import com.torleria.nativeapp.ui.FromDashboard
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import stubs.GoogleCredentialStandIn
import stubs.StubServer
import stubs.StubSession

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule val stub = StubSession()
    /**
     * A getter, so each use reads stub.server when it is called rather than when the test instance
     * is built.
     */
    private val server get() = stub.server
    /**
     * The cast expects the test application to be MrcApp, which getApiClient in signUp relies on.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MrcApp

    @After
    fun stop() {
        // Runs after every test, so a test that fails while the token is "forged-token" does not
        // hand that token to the next test.
        GoogleCredentialStandIn.token = StubServer.GOOGLE_ID_TOKEN
    }

    /** The login screen, reached as a guest through the Dashboard's sign-in button, once its form and captcha are in. */
    private fun loginFromDashboard(): LoginActivity =
        FromDashboard.dashboard().let { FromDashboard.open(it, it.binding.signInButton, LoginActivity::class.java) }.also {
            // The wait needs both parts: submit needs a ready form, and lastCaptcha only matches
            // what the user would see once the captcha drawable is in.
            FromDashboard.until { it.formState?.isReady == true && it.binding.captchaImage.drawable != null }
        }

    /**
     * The !! fails the test at once if a layout has no inner EditText.
     */
    private fun TextInputLayout.type(text: String) = editText!!.setText(text)

    /** An account made through the app's own AuthApi, on the app's session. */
    private fun signUp(user: String, password: String) {
        // Makes the same calls the signup screen makes, in order: the form supplies the CSRF token
        // and start time, and fetching the captcha is what gives the server an answer that
        // lastCaptcha can return.
        val auth = AuthApi(app.getApiClient())
        val form = auth.fetchSignupForm()
        auth.fetchCaptchaSvg()
        assertTrue(auth.signup(form.csrfToken, form.formStartTime, user, "$user@example.org", password, server.lastCaptcha()).success)
    }

    @Test
    fun signUpRefusesABadPasswordThenCreatesTheAccountAndOpensLogin() {
        val login = loginFromDashboard()
        val activity = FromDashboard.open(login, login.binding.switchToSignup, SignupActivity::class.java)
        val b = activity.binding
        FromDashboard.until { activity.formState?.isReady == true && b.captchaImage.drawable != null }
        b.displayNameLayout.type("Ana Cook")
        b.emailInput.type("ana@example.org")
        b.passwordInput.type("Short-1a")
        b.usernameInput.type("ana_cook")
        b.submitBtn.performClick()
        // "Short-1a" has 8 characters, under the 12 in the message; the error is checked straight
        // after the click with no polling, so the length rule runs synchronously on submit.
        assertEquals("Password must be at least 12 characters.", b.passwordInput.error)

        // "Kitchen-Ready!9x" has 16 characters, enough for the length rule.
        b.passwordInput.type("Kitchen-Ready!9x")
        b.captchaInput.type(server.lastCaptcha())
        b.submitBtn.performClick()
        FromDashboard.until { activity.isFinishing }
        // A successful sign-up finishes the signup screen and starts the login screen, read from
        // the activity's shadow.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun clientRulesCheckTheEmailAndKeepTheUsernameOutOfThePassword() {
        // Built directly rather than through the Dashboard, since only the form's client-side
        // checks run here.
        val activity = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        val b = activity.binding
        b.displayNameLayout.type("Ana Cook")
        b.emailInput.type("ana@kitchen")
        b.submitBtn.performClick()
        assertEquals(activity.getString(com.torleria.nativeapp.R.string.error_email), b.emailInput.error)

        b.emailInput.type("ana@example.org")
        b.usernameInput.type("Saffron")
        b.passwordInput.type("my-Saffron-Pot9")
        b.submitBtn.performClick()
        // Fixing the email also clears its error, while the password is refused because
        // "my-Saffron-Pot9" contains the username "Saffron" exactly as typed.
        assertEquals(null, b.emailInput.error)
        assertEquals("Password cannot contain your username.", b.passwordInput.error)
    }

    @Test
    fun logInShowsTheServersReasonForAWrongCaptchaThenSavesTheSession() {
        signUp("ana_cook", "Kitchen-Ready!9x")
        val activity = loginFromDashboard()
        val b = activity.binding
        b.usernameInput.type("ana_cook")
        b.passwordInput.type("Kitchen-Ready!9x")
        // The current captcha is remembered; after a wrong answer the wait ends only once the
        // server has issued a different one and the screen has emptied the captcha field.
        val shown = server.lastCaptcha()
        b.captchaInput.type("WRONG")
        b.submitBtn.performClick()
        FromDashboard.until { server.lastCaptcha() != shown && b.captchaInput.editText!!.text.isEmpty() }
        assertEquals("The captcha was not correct. Please try again.", b.errorText.text.toString())
        b.captchaInput.type(server.lastCaptcha())
        b.submitBtn.performClick()
        FromDashboard.until { activity.isFinishing }
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, home.component!!.className)
        assertEquals("ana_cook", SessionManager(app).username())
        // A Dashboard built from the started intent shows the greeting for the saved user, so its
        // text must end with ", ana_cook".
        val dash = Robolectric.buildActivity(DashboardActivity::class.java, home).setup().get()
        assertTrue(dash.binding.greetingText.text.endsWith(", ana_cook"))
    }

    @Test
    fun googleSignInHidesWithoutAProviderRefusesAnUnknownTokenThenSignsIn() {
        // With the credential service marked unavailable, tapping Google sign-in ends with the
        // button hidden.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        val activity = loginFromDashboard()
        val b = activity.binding
        b.googleSignInBtn.performClick()
        FromDashboard.until { b.googleSignInBtn.visibility == View.GONE }

        // Installing the provider lets the next tap reach the server, which refuses "forged-token"
        // with the message asserted below.
        GoogleCredentialStandIn.install(app)
        GoogleCredentialStandIn.token = "forged-token"
        b.googleSignInBtn.performClick()
        FromDashboard.until { b.errorText.visibility == View.VISIBLE }
        assertEquals("Google could not confirm this sign-in.", b.errorText.text.toString())

        // With the token the server accepts, sign-in saves the user "google-cook" and the
        // provider's display name in SessionManager.
        GoogleCredentialStandIn.token = StubServer.GOOGLE_ID_TOKEN
        b.googleSignInBtn.performClick()
        FromDashboard.until { activity.isFinishing }
        assertEquals("google-cook", SessionManager(app).username())
        assertEquals(GoogleCredentialStandIn.DISPLAY_NAME, SessionManager(app).displayName())
    }

    @Test
    fun googleSignUpSavesTheSessionAndOpensTheDashboard() {
        // Installed before the signup screen is built, so its Google button finds a provider on
        // the first tap.
        GoogleCredentialStandIn.install(app)
        val activity = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        activity.binding.googleSignInBtn.performClick()
        FromDashboard.until { activity.isFinishing }
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("google-cook", SessionManager(app).username())
    }
}
