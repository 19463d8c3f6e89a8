package com.torleria.nativeapp.data

import android.content.Context
import android.content.SharedPreferences
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * A [CookieJar] that stores cookies in encrypted SharedPreferences.
 *
 * Until its marker is set it migrates from the legacy plain
 * SharedPreferences `"mrc_cookies"` (then clears that file). If the encrypted store
 * can't be created, cookies go to a RAM-only map; nothing is written to the legacy file.
 */
class PersistentCookieJar(context: Context) : CookieJar {

  private val appContext = context.applicationContext
  // In-memory fallback (crypto dead). Nothing here writes to disk.
  private val memoryStore = LinkedHashMap<String, String>()
  private val legacyPrefs =
    appContext.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE)

  // Non-null when usable; null → RAM-only mode.
  private var encryptedPrefs: SharedPreferences? = null

  /**
   * Any Throwable while building the encrypted store, Errors included, switches the jar to
   * RAM-only mode.
   */
  init {
    val encrypted = try {
      val keyBuilder = MasterKey.Builder(appContext)
      keyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
      EncryptedSharedPreferences.create(appContext, ENCRYPTED_PREFS_NAME, keyBuilder.build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
    } catch (e: Throwable) {
      null // Encrypted store unavailable → never write to the legacy plaintext file.
    }

    if (encrypted != null) {
      encryptedPrefs = encrypted
      // One-time migration, gated so we never re-read/overwrite after the marker.
      runLegacyMigration(encrypted)
    } else {
      // No encrypted disk: read the legacy file into memory only.
      importLegacyIntoMemory()
    }
  }

  /** Removes every key from the old plaintext `"mrc_cookies"` file. */
  private fun clearLegacyIfPresent() {
    runCatching {
      val legacy = legacyPrefs.all
      if (legacy.isNotEmpty()) {
        // commit(), not apply(): the wipe finishes synchronously.
        legacyPrefs.edit().clear().commit()
      }
    }
  }

  /** Crypto-unavailable fallback: read legacy entries into RAM only. */
  private fun importLegacyIntoMemory() {
    runCatching {
      memoryStore.putAll(LegacyMigration.plan(legacyPrefs.all))
    }
  }

  /** Marker-gated migration of legacy entries into the encrypted file, then clears the legacy file. */
  private fun runLegacyMigration(enc: SharedPreferences) {
    runCatching {
      // The marker means an earlier run already committed the import. From then on, only leftover
      // plaintext is cleared and entries are never re-imported.
      if (enc.getBoolean(MIGRATION_MARKER, false)) {
        // Already migrated — just clear any leftover plaintext, never re-import.
        clearLegacyIfPresent()
        return
      }
      val plan = LegacyMigration.plan(legacyPrefs.all)
      val editor = enc.edit()
      for ((k, v) in plan) editor.putString(k, v)
      // The marker goes in the same commit as the imported cookies, so they land together or not
      // at all.
      editor.putBoolean(MIGRATION_MARKER, true)
      // Clear only when the commit reports both the import and the marker
      // committed. commit() is synchronous and reports the result.
      if (editor.commit()) clearLegacyIfPresent()
    }
  }

  /**
   * memoryStore is a plain LinkedHashMap. Every public access goes through this instance lock.
   */
  @Synchronized
  fun clear() {
    memoryStore.clear()
    // This also clears the migration marker. That is harmless, because the legacy file is wiped
    // just below, so a later migration finds nothing to import.
    encryptedPrefs?.let { runCatching { it.edit().clear().commit() } }
    // commit(), not apply(): the wipe finishes synchronously.
    runCatching {
      val legacy = legacyPrefs.all
      if (legacy.isNotEmpty()) legacyPrefs.edit().clear().commit()
    }
  }

  /** True when a stored (unexpired) `PHPSESSID` cookie exists. */
  @Synchronized
  fun hasSessionCookie(): Boolean {
    val enc = encryptedPrefs
    // The memory map is copied, so looping here never touches the live map.
    val all = if (enc != null) enc.all else memoryStore.toMap()
    for ((_, value) in all) {
      val s = value as? String ?: continue
      val cookie = CookieSerialization.deserialize(s) ?: continue
      // A cookie expiring exactly now still counts, which matches loadForRequest: it only drops
      // cookies with expiresAt strictly before now.
      if (cookie.name.equals("PHPSESSID", ignoreCase = true) &&
        cookie.expiresAt >= System.currentTimeMillis()
      ) {
        return true
      }
    }
    return false
  }

  @Synchronized
  override fun loadForRequest(url: HttpUrl): List<Cookie> {
    val result = mutableListOf<Cookie>()
    val enc = encryptedPrefs
    val all = if (enc != null) enc.all else memoryStore.toMap()
    val expiredKeys = mutableListOf<String>()

    for ((key, value) in all) {
      val storedValue = value as? String ?: continue
      val cookie = CookieSerialization.deserialize(storedValue)
      // Entries that can't be deserialized are purged together with expired ones.
      if (cookie == null) {
        expiredKeys.add(key)
        continue
      }
      if (cookie.expiresAt < System.currentTimeMillis()) {
        expiredKeys.add(key)
        continue
      }
      if (cookie.matches(url)) {
        result.add(cookie)
      }
    }

    if (expiredKeys.isNotEmpty()) {
      if (enc != null) {
        val editor = enc.edit()
        for (k in expiredKeys) editor.remove(k)
        // apply() persists asynchronously. The result list is already built, so the request
        // doesn't wait on the pruning.
        editor.apply()
      } else {
        for (k in expiredKeys) memoryStore.remove(k)
      }
    }

    return result
  }

  @Synchronized
  override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
    if (cookies.isEmpty()) return
    val enc = encryptedPrefs
    if (enc != null) {
      val editor = enc.edit()
      for (cookie in cookies) {
        // A cookie with the same storage key overwrites the stored one instead of being added
        // beside it.
        editor.putString(
          CookieSerialization.storageKey(cookie),
          CookieSerialization.serialize(cookie),
        )
      }
      editor.apply()
    } else {
      for (cookie in cookies) {
        memoryStore[CookieSerialization.storageKey(cookie)] =
          CookieSerialization.serialize(cookie)
      }
    }
  }

  companion object {
    private const val LEGACY_PREFS_NAME = "mrc_cookies"
    private const val ENCRYPTED_PREFS_NAME = "mrc_cookies_secure"
    private const val MIGRATION_MARKER = "migration_v2"
  }
}
