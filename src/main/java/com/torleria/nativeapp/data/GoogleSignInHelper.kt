/*
 * Obtains a Google ID token through Credential Manager and turns every failure into either a
 * GoogleSignInException or a null result. requestGoogleIdToken builds a Google ID option bound to
 * the Web client ID and asks for one credential. It then checks that the credential is a Google ID
 * token and unpacks it into GoogleSignInResult. Cancellation is the only path that returns null.
 */
package com.torleria.nativeapp.data

import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import androidx.activity.ComponentActivity
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

/**
 * Requests a Google ID token via Android Credential Manager using the Web OAuth client ID.
 */
object GoogleSignInHelper {

    /** Web OAuth client ID. */
    const val WEB_CLIENT_ID =
        "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"

    data class GoogleSignInResult(
        val idToken: String,
        val displayName: String?,
    )

    /**
     * Shows Google account picker on this device and returns an ID token, or null if the user
     * cancelled. Throws [GoogleSignInException] on unrecoverable failures.
     */
    suspend fun requestGoogleIdToken(context: ComponentActivity): GoogleSignInResult? {
        /**
         * All accounts on the device are offered, not just ones that already authorized the app,
         * and the user must pick one explicitly.
         */
        val googleIdOption = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(WEB_CLIENT_ID)
            .setAutoSelectEnabled(false)
            .build()

        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        val response = try {
            CredentialManager.create(context.applicationContext).getCredential(context, request)
        } catch (e: GetCredentialCancellationException) {
            // User dismissal is not treated as an error, so the caller gets null instead of an
            // exception.
            return null
        } catch (e: NoCredentialException) {
            throw GoogleSignInException(
                "No Google account is available on this device.",
                providerUnavailable = false,
            )
        } catch (e: GetCredentialException) {
            val msg = e.message.orEmpty()
            // A missing provider is detected only by matching text in the exception message, which
            // sets the providerUnavailable flag.
            val providerMissing = msg.contains("no provider dependencies", ignoreCase = true)
            throw GoogleSignInException(
                message = msg.ifBlank { "Google sign-in is unavailable on this device." },
                providerUnavailable = providerMissing,
            )
        }

        val credential = response.credential
        /**
         * Only a CustomCredential of the Google ID token type can be parsed below; anything else
         * is rejected.
         */
        if (credential !is CustomCredential ||
            credential.type !=
            GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) {
            throw GoogleSignInException("Unexpected credential type from Google.")
        }

        val googleCredential = try {
            GoogleIdTokenCredential.createFrom(credential.data)
        } catch (e: Exception) {
            throw GoogleSignInException("Could not read the Google credential.")
        }

        /**
         * A blank token counts as failure, and a blank display name becomes null.
         */
        val idToken = googleCredential.idToken
            .takeIf { it.isNotBlank() }
            ?: throw GoogleSignInException("Google returned an empty token.")

        return GoogleSignInResult(
            idToken = idToken,
            displayName = googleCredential.displayName?.takeIf { it.isNotBlank() },
        )
    }
}
