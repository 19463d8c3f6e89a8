package com.torleria.nativeapp.data

/** Resolves the display name: the trimmed preferred name when not blank, else
 *  the trimmed secondary name when not blank, else the fallback. */
object DisplayName {
    /**
     * For example, resolve(" ", null, "Guest") returns "Guest", because blank names fall through.
     */
    fun resolve(preferred: String?, secondary: String?, fallback: String): String {
        val p = preferred?.trim().orEmpty()
        if (p.isNotBlank()) return p
        val s = secondary?.trim().orEmpty()
        return s.ifBlank { fallback }
    }
}
