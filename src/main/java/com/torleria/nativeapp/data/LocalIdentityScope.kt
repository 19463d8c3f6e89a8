package com.torleria.nativeapp.data

import java.security.MessageDigest

/**
 * Names the identity whose local data (saved recipes, chat) is in use: "guest" without a valid
 * local session, else a key derived from the username, so each account and the guest keep their
 * own files.
 */
object LocalIdentityScope {
    const val GUEST = "guest"

    /** Null when the session is valid but holds no username: no identity, so no local store. */
    fun resolve(session: SessionManager, cookieJar: PersistentCookieJar): String? {
        if (!session.hasValidLocalSession(cookieJar)) return GUEST
        val user = session.username() ?: return null
        val digest = MessageDigest.getInstance("SHA-256").digest(user.toByteArray(Charsets.UTF_8))
        return "user-" + digest.take(8).joinToString("") { "%02x".format(it) }
    }

    /** Work started under [identityKey] is dropped once the current scope is another one. */
    fun shouldDiscard(identityKey: String, currentScope: String?): Boolean = identityKey != currentScope
}
