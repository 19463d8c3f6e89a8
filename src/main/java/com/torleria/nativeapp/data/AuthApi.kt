/*
 * Wraps the site's login, signup, Google sign-in, recipe-saving, account-deletion and logout
 * endpoints behind calls that return plain result objects. Login and signup take two steps: a form
 * fetch scrapes a CSRF token and form start time from the page, and the caller passes them back
 * into login or signup, which post the form and classify the redirect's Location header. When a
 * post redirects to a failure page, the form is fetched again so its flash error can become the
 * message. Saving a recipe and deleting the account instead take a CSRF token scraped from the
 * chat page.
 */
package com.torleria.nativeapp.data

import java.io.IOException
import org.json.JSONObject
import com.google.gson.Gson

/**
 * Typed wrappers around the auth endpoints. Network and parse failures are folded into result
 * objects, except for the form fetches, which throw.
 */
class AuthApi(private val api: ApiClient) {

    /**
     * Values scraped from a login or signup page; fetchForm turns a token or start time missing
     * from the page into an empty string, never null.
     */
    data class FormState(
        val csrfToken: String,
        val formStartTime: String,
        val flashError: String? = null,
        val flashSuccess: String? = null,
    ) {
        /**
         * googleLogin checks this before posting, while login and signup run their own isBlank
         * check on the strings they are given.
         */
        val isReady: Boolean get() = csrfToken.isNotEmpty() && formStartTime.isNotEmpty()
    }

    data class AuthResult(
        val success: Boolean,
        val message: String,
        val username: String = "",
    )

    data class DeleteAccountResult(
        val success: Boolean,
        val message: String,
    )

    // The chat page embeds its CSRF token in a script as `csrfToken: '...'`.
    private companion object {
        /**
         * Group 1 is the text between the quotes, so `csrfToken: 'abc123'` yields abc123; the
         * capture stops at the first quote of either kind.
         */
        val CHAT_CSRF_RE = Regex("""csrfToken:\s*['"]([^'"]+)['"]""")
    }

    /**
     * Returns null for a non-success status, a page without the pattern, or any thrown exception,
     * so callers treat all three as having no token.
     */
    private fun fetchChatCsrf(): String? =
        try {
            api.get("/user/chat").use {
                if (!it.isSuccessful) null
                else CHAT_CSRF_RE.find(it.body?.string().orEmpty())?.groups?.get(1)?.value
            }
        } catch (e: Exception) {
            null
        }

    /**
     * Consulted only when the delete response carries no nonblank message of its own.
     */
    private fun deleteErrorForCode(code: Int): String = when (code) {
        401 -> "You must be logged in to delete your account."
        403 -> "Your session expired or the request was rejected. Log in again and retry."
        500 -> "The account could not be deleted. Please try again."
        429 -> "Too many attempts. Please try again later."
        else -> "Deletion failed. Please try again."
    }

    @Throws(IOException::class)
    private fun fetchForm(path: String): FormState =
        api.get(path).use { resp ->
            if (!resp.isSuccessful && resp.code !in 300..399) {
                throw IOException("HTTP ${resp.code} for $path")
            }
            // Only the body text reaches the parser; a missing body is parsed as an empty string.
            val page = CsrfParser.extract(resp.body?.string().orEmpty())
            FormState(
                csrfToken = page.csrfToken.orEmpty(),
                formStartTime = page.formStartTime.orEmpty(),
                flashError = page.flashError,
                flashSuccess = page.flashSuccess,
            )
        }

    @Throws(IOException::class)
    fun fetchLoginForm(): FormState = fetchForm("/login")

    @Throws(IOException::class)
    fun fetchSignupForm(): FormState = fetchForm("/signup")

    /** Fetches the captcha image markup, or null if the request fails. */
    fun fetchCaptchaSvg(): String? =
        try {
            api.get("/captcha-image").use { resp ->
                if (!resp.isSuccessful) null else resp.body?.string()
            }
        } catch (e: Exception) {
            null
        }

    fun login(
        csrf: String,
        formStartTime: String,
        username: String,
        password: String,
        captcha: String,
    ): AuthResult {
        // Checked before any request, so a form that was never loaded costs no network call.
        if (csrf.isBlank() || formStartTime.isBlank()) {
            return AuthResult(false, "Session expired. Please reload the form.")
        }
        // The website field is always sent empty; username and captcha are trimmed but the
        // password is sent exactly as typed.
        val form = mapOf(
            "csrf_token" to csrf,
            "form_start_time" to formStartTime,
            "website" to "",
            "username" to username.trim(),
            "password" to password,
            "captcha" to captcha.trim(),
        )
        return try {
            // The response is closed inside use, so only the Location header (empty if absent) and
            // the status code survive it.
            val (location, code) = api.postForm("/login", form).use { resp ->
                resp.header("Location").orEmpty() to resp.code
            }
            when {
                // Success is decided from Location alone, before the status is looked at, so this
                // branch must stay first.
                AuthOutcomes.isLoginSuccess(location) -> AuthResult(true, "Logged in", username.trim())
                // For a redirect to a failure location, a second GET of /login fetches the flash
                // error explaining why.
                code in 300..399 && AuthOutcomes.isLoginFailure(location) ->
                    AuthResult(false, resolveLoginError())
                // Any other redirect gets a generic message with no extra request.
                code in 300..399 -> AuthResult(false, "Authentication failed. Please retry.")
                else -> AuthResult(false, "Server error ($code). Please try again.")
            }
        } catch (e: Exception) {
            AuthResult(false, networkMessage(e))
        }
    }

    fun signup(
        csrf: String,
        formStartTime: String,
        username: String,
        email: String,
        password: String,
        captcha: String,
    ): AuthResult {
        if (csrf.isBlank() || formStartTime.isBlank()) {
            return AuthResult(false, "Session expired. Please reload the form.")
        }
        val form = mapOf(
            "csrf_token" to csrf,
            "form_start_time" to formStartTime,
            "website" to "",
            "username" to username.trim(),
            "email" to email.trim(),
            "password" to password,
            "captcha" to captcha.trim(),
        )
        return try {
            val (location, code) = api.postForm("/signup", form).use { resp ->
                resp.header("Location").orEmpty() to resp.code
            }
            when {
                AuthOutcomes.isSignupSuccess(location) ->
                    AuthResult(true, "Registration successful! Check your email to verify, then log in.")
                code in 300..399 && AuthOutcomes.isSignupFailure(location) ->
                    AuthResult(false, resolveSignupError())
                code in 300..399 -> AuthResult(false, "Signup failed — check your details and try again.")
                else -> AuthResult(false, "Server error ($code). Please try again.")
            }
        } catch (e: Exception) {
            // A thrown exception, including one from postForm, becomes a message chosen by
            // matching its text.
            AuthResult(false, networkMessage(e))
        }
    }

    /**
     * Saves [recipe] to the logged-in user's account via /user/chat/save-recipe, authorized by the
     * chat page's CSRF token. Returns true on a successful response.
     */
    fun saveRecipeToAccount(recipe: Recipe): Boolean {
        // Without a chat-page token the save is not attempted and the result is false.
        val csrf = fetchChatCsrf() ?: return false
        return try {
            // An untitled recipe is saved as "My Recipe". The content is whatever
            // Gson().toJson produces for the recipe.
            val form = mapOf(
                "csrf_token" to csrf,
                "title" to (recipe.title ?: "My Recipe"),
                "content" to Gson().toJson(recipe),
            )
            // Only a 2xx status counts; the response body is not read.
            api.postForm("/user/chat/save-recipe", form).use { it.isSuccessful }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Deletes the logged-in user's account via POST /api/account/delete, authorized by the chat
     * page's CSRF token.
     */
    fun deleteAccount(): DeleteAccountResult {
        val csrf = fetchChatCsrf()
            ?: return DeleteAccountResult(false, "Could not start a secure session. Check your connection and try again.")
        return try {
            api.postJson("/api/account/delete", mapOf("csrf_token" to csrf)).use {
                // An unparseable or empty body becomes an empty object, so success reads false and
                // message reads empty, and the text comes from deleteErrorForCode.
                val json = try {
                    JSONObject(it.body?.string().orEmpty())
                } catch (e: Exception) {
                    JSONObject()
                }
                val ok = json.optBoolean("success", false)
                val message = json.optString("message", "").trim()
                // Both conditions are needed: a 200 with success false, for example, is reported
                // as a failure with the server's message if it sent one.
                if (it.code == 200 && ok) {
                    DeleteAccountResult(true, message.ifBlank { "Your account and its data have been deleted." })
                } else {
                    DeleteAccountResult(false, message.ifBlank { deleteErrorForCode(it.code) })
                }
            }
        } catch (e: Exception) {
            DeleteAccountResult(false, networkMessage(e))
        }
    }

    // ---- Google sign-in ----

    /**
     * Exchanges a Google credential for a session: fetches the /login form to obtain a CSRF token,
     * then posts the credential to /auth/google.
     */
    fun googleLogin(credential: String): AuthResult {
        if (credential.isBlank()) return AuthResult(false, "Google sign-in was cancelled.")
        // The IOException that fetchLoginForm throws is turned into a result here and returned
        // early, before anything is posted.
        val form = try {
            fetchLoginForm()
        } catch (e: Exception) {
            return AuthResult(false, networkMessage(e))
        }
        // A login page lacking either field stops the exchange, since /auth/google needs its
        // token.
        if (!form.isReady) return AuthResult(false, "Could not start a secure session. Check your connection.")
        return try {
            val (code, text) = api.postJson("/auth/google", mapOf("credential" to credential, "csrf_token" to form.csrfToken)).use { resp ->
                resp.code to resp.body?.string().orEmpty()
            }
            // A non-JSON body makes this constructor throw, and the outer catch reports it through
            // networkMessage.
            val json = JSONObject(text)
            val ok = json.optBoolean("ok", false)
            val message = json.optString("message", "").trim()
            val username = json.optString("username", "").trim()
            // The username is passed on even if empty; only the ok flag decides success, not the
            // HTTP status.
            if (ok) AuthResult(true, message.ifBlank { "Signed in with Google." }, username)
            else AuthResult(false, message.ifBlank { googleErrorForCode(code) })
        } catch (e: Exception) {
            AuthResult(false, networkMessage(e))
        }
    }

    private fun googleErrorForCode(code: Int): String = when (code) {
        401 -> "Google sign-in failed. Please try again."
        403 -> "This account is suspended or the request was rejected."
        503 -> "Google sign-in is temporarily unavailable."
        429 -> "Too many sign-in attempts. Please wait and try again."
        else -> "Sign-in failed. Please try again."
    }

    /** Ends the server-side session with a GET to /logout; failures are ignored. */
    fun logout() {
        try {
            // The empty block just closes the response; its status and body are ignored.
            api.get("/logout").use { }
        } catch (e: Exception) {
            // Best effort.
        }
    }

    // ---- Error surfacing: resolve WHY a POST failed by re-reading the form's flash error ----

    private fun resolveLoginError(): String =
        try {
            // A null or blank flash error, or a failed refetch, falls back to the same generic
            // message.
            fetchLoginForm().flashError?.takeIf { it.isNotBlank() } ?: "Invalid username, password, or captcha."
        } catch (e: Exception) {
            "Invalid username, password, or captcha."
        }

    private fun resolveSignupError(): String =
        try {
            fetchSignupForm().flashError?.takeIf { it.isNotBlank() } ?: "Signup failed — check your details and try again."
        } catch (e: Exception) {
            "Signup failed — check your details and try again."
        }

    /** Maps a network failure to a user-facing message. */
    private fun networkMessage(e: Exception): String {
        // The type of the exception is never inspected; e.g. a message containing "timed out"
        // gives the timeout text, and host-lookup wording is tested first when both match.
        val msg = e.message.orEmpty()
        return when {
            msg.contains("Unable to resolve host", ignoreCase = true) || msg.contains("UnknownHost", ignoreCase = true) ->
                "No internet connection. Check your network and try again."
            msg.contains("timeout", ignoreCase = true) || msg.contains("timed out", ignoreCase = true) ->
                "Connection timed out. Please try again."
            msg.contains("SSL", ignoreCase = true) || msg.contains("Certificate", ignoreCase = true) ->
                "Secure connection failed. Check the date/time on your device."
            else -> "Network error. Please try again."
        }
    }
}
