package com.torleria.nativeapp.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Stores the local login flag, username and display name.
 *
 * Prefers EncryptedSharedPreferences; if opening it throws for any reason,
 * falls back to plain SharedPreferences so construction never crashes.
 */
class SessionManager(context: Context) {

    // Prefs hang off the application context so no Activity is held.
    private val appCtx: Context = context.applicationContext
    private val prefs: SharedPreferences = openPrefs()

    /**
     * Opens an EncryptedSharedPreferences instance if possible, otherwise
     * silently falls back to plain SharedPreferences. Never throws.
     */
    private fun openPrefs(): SharedPreferences {
        return try {
            val masterKey = MasterKey.Builder(appCtx)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            EncryptedSharedPreferences.create(
                appCtx,
                "mrc_session",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (t: Throwable) {
            // The separate file name keeps plain and encrypted data apart. This file starts empty,
            // so after a fallback the user reads as logged out.
            appCtx.getSharedPreferences("mrc_session_fallback", Context.MODE_PRIVATE)
        }
    }

    /**
     * Persists a session. `username` is stored trimmed. `displayName` is stored
     * trimmed when not blank; a null or blank value removes the stored display name.
     */
    fun saveSession(username: String, displayName: String? = null) {
        try {
            // All fields go into one editor, so they are committed together by a single apply().
            val editor = prefs.edit()
                .putBoolean(KEY_AUTH, true)
                .putString(KEY_USER, username.trim())
            if (!displayName.isNullOrBlank()) {
                editor.putString(KEY_DISPLAY_NAME, displayName.trim())
            } else {
                // Removing the key, rather than leaving it, drops a display name left over from an
                // earlier session.
                editor.remove(KEY_DISPLAY_NAME)
            }
            // apply() writes asynchronously and any failure is swallowed, so a save can be lost
            // without notice.
            editor.apply()
        } catch (_: Throwable) {
        }
    }

    /**
     * Clears the login flag, username and display name.
     */
    fun clear() {
        try {
            // The flag is set to false rather than removed; either way it reads as logged out.
            prefs.edit()
                .putBoolean(KEY_AUTH, false)
                .remove(KEY_USER)
                .remove(KEY_DISPLAY_NAME)
                .apply()
        } catch (_: Throwable) {
        }
    }

    /**
     * True only when the local flag says "logged in" AND the PersistentCookieJar
     * still holds a session cookie. Does NOT validate the session server-side.
     */
    fun hasValidLocalSession(cookieJar: PersistentCookieJar): Boolean {
        return try {
            // This short-circuits, so the cookie jar is only asked when the local flag is set.
            isLoggedIn() && cookieJar.hasSessionCookie()
        } catch (_: Throwable) {
            false
        }
    }

    /** True if the local flag says the user is logged in. */
    fun isLoggedIn(): Boolean = try {
        prefs.getBoolean(KEY_AUTH, false)
    } catch (_: Throwable) {
        false
    }

    /**
     * The stored username, or null when it is missing or blank.
     */
    fun username(): String? = try {
        prefs.getString(KEY_USER, null)?.takeIf { it.isNotBlank() }
    } catch (_: Throwable) {
        null
    }

    /**
     * The stored display name, or null when it is missing or blank.
     */
    fun displayName(): String? = try {
        prefs.getString(KEY_DISPLAY_NAME, null)?.takeIf { it.isNotBlank() }
    } catch (_: Throwable) {
        null
    }

    companion object {
        /**
         * These keys are persisted on disk; renaming one orphans sessions that are already saved.
         */
        private const val KEY_AUTH = "is_logged_in"
        private const val KEY_USER = "username"
        private const val KEY_DISPLAY_NAME = "display_name"
    }
}
