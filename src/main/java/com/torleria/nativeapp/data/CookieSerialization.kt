package com.torleria.nativeapp.data

import okhttp3.Cookie

/**
 * Lossless cookie <-> String serialization.
 *
 * Every salient field is hand-encoded with a separator that can't appear in a cookie
 * field value.
 *
 * Wire format (9 fields, "v2"):
 *   name \u0001 value \u0001 domain \u0001 path \u0001 expiresAt \u0001 secure \u0001
 *   httpOnly \u0001 hostOnly \u0001 v2
 */
object CookieSerialization {

    /**
     * storageKey uses the same separator, so keys and records split the same way.
     */
    private const val SEP = "\u0001"
    private const val VERSION_TAG = "v2"

    /** Unique storage key: `domain\u0001path\u0001name`. */
    fun storageKey(cookie: Cookie): String =
        listOf(cookie.domain, cookie.path, cookie.name).joinToString(SEP)

    /**
     * Field order is fixed because buildCookie reads by index, so reordering breaks stored
     * records.
     */
    fun serialize(cookie: Cookie): String = listOf(
        cookie.name,
        cookie.value,
        cookie.domain,
        cookie.path,
        cookie.expiresAt.toString(),
        cookie.secure.toString(),
        cookie.httpOnly.toString(),
        cookie.hostOnly.toString(),
        VERSION_TAG,
    ).joinToString(SEP)

    /** null on a malformed/truncated/unknown-version record (caller drops the cookie). */
    fun deserialize(raw: String): Cookie? {
        // A name or value containing SEP changes the field count, so the record is rejected.
        val f = raw.split(SEP)
        // 9-field (current) or legacy 7-field (no hostOnly). Anything else is rejected.
        return when {
            f.size == 9 && f[8] == VERSION_TAG -> buildCookie(f, legacy = false)
            f.size == 7 -> buildCookie(f, legacy = true)
            else -> null
        }
    }

    private fun buildCookie(f: List<String>, legacy: Boolean): Cookie? {
        val name = f[0]
        val value = f[1]
        val domain = f[2]
        // An empty path becomes "/".
        val path = f[3].ifEmpty { "/" }
        // An unparseable expiry drops the record.
        val expiresAt = f[4].toLongOrNull() ?: return null
        // Records with a non-positive expiry are dropped.
        if (expiresAt <= 0L) return null
        val secure = f[5] == "true"
        val httpOnly = f[6] == "true"
        // legacy records carry no hostOnly flag — treat them as host-only.
        val hostOnly = if (legacy) true else f[7] == "true"
        return try {
            // Builder validation errors surface as exceptions and are caught below.
            Cookie.Builder()
                .name(name)
                .value(value)
                .path(path)
                .apply {
                    // An expiry at or past the max date means a non-persistent cookie.
                    if (expiresAt < MAX_EXPIRY_MILLIS) expiresAt(expiresAt)
                    if (secure) secure()
                    if (httpOnly) httpOnly()
                    // Host-only cookies match only the exact domain; otherwise subdomains match
                    // too.
                    if (hostOnly) hostOnlyDomain(domain) else domain(domain)
                }
                .build()
        } catch (e: Exception) {
            // Malformed cookie (e.g. invalid domain) — drop rather than crash.
            null
        }
    }

    /** okhttp3.Cookie.MAX_DATE; non-persistent cookies carry this expiry. */
    private const val MAX_EXPIRY_MILLIS = 253_402_300_799_999L
}
