package app.dashboard

import java.util.Locale

/** The languages the app offers besides following the system. */
object AppLanguages {
    class Language(val tag: String, val nativeName: String)

    val SUPPORTED_LANGUAGES: List<Language> = listOf(
        Language("en", "English"),
        Language("es", "Español"),
        Language("fr", "Français"),
    )

    /** The primary language of a BCP 47 tag in lower case ("es-MX" gives "es"); null when blank. */
    fun normalizeLanguageTag(tag: String?): String? =
        tag?.trim()?.substringBefore('-')?.substringBefore('_')?.lowercase(Locale.ROOT)?.takeIf { it.isNotEmpty() }

    /**
     * Position of the first of the comma-separated [tags] in the list "automatic" + [SUPPORTED_LANGUAGES]:
     * 0 when no language is set or it is not offered.
     */
    fun findLanguagePosition(tags: String?): Int {
        val first = normalizeLanguageTag(tags?.substringBefore(',')) ?: return 0
        return SUPPORTED_LANGUAGES.indexOfFirst { it.tag == first } + 1
    }

    fun indexForTags(tags: String?): Int = findLanguagePosition(tags)
}
