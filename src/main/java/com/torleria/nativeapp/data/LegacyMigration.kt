package com.torleria.nativeapp.data

/**
 * Pure planning for migrating legacy stored rows.
 */
object LegacyMigration {
    /**
     * Deserialize each string row and re-key it by its storage key.
     * Non-string, unreadable or already expired rows are dropped.
     */
    fun plan(legacyRows: Map<String, Any?>): Map<String, String> {
        val migrated = linkedMapOf<String, String>()
        // Old keys are ignored. Rows that map to the same storage key keep the last one.
        for ((_, raw) in legacyRows) {
            val text = raw as? String ?: continue
            val cookie = CookieSerialization.deserialize(text) ?: continue
            // A row expiring exactly now is kept.
            if (cookie.expiresAt < System.currentTimeMillis()) continue
            migrated[CookieSerialization.storageKey(cookie)] =
                CookieSerialization.serialize(cookie)
        }
        return migrated
    }
}
