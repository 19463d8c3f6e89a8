package app.dashboard

/** The languages the app can be switched to in Settings; links may carry their tag as a path prefix. */
object AppLanguages {
    data class Language(val tag: String, val nativeName: String)

    val SUPPORTED_LANGUAGES: List<Language> = listOf(
        Language("en", "English"),
        Language("es", "Español"),
        Language("fr", "Français"),
    )

    /** The primary language of a tag, lower case: "es-MX" and "ES_mx" give "es"; a blank tag gives null. */
    fun normalizeLanguageTag(tag: String?): String? =
        tag?.trim()?.replace('_', '-')?.substringBefore('-')?.lowercase()?.takeIf { it.isNotEmpty() }

    /**
     * The row of [tags] (comma-separated, as AppCompatDelegate gives them) in a list that starts with
     * "automatic": 0 when no locale is set or the first one is not supported, else 1 + its index.
     */
    fun findLanguagePosition(tags: String): Int {
        val first = normalizeLanguageTag(tags.substringBefore(',')) ?: return 0
        return SUPPORTED_LANGUAGES.indexOfFirst { it.tag == first } + 1
    }
}
