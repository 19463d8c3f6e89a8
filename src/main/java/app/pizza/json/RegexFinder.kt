package app.pizza.json

/** The chat's process-wide marks. */
object RegexFinder {
    /** The login nudge has shown in this process. */
    @Volatile
    var loginNudgeShown = false

    /** The language of a locale tag: "es-MX" and "es_MX" give "es". */
    fun languageCode(tag: String): String = app.dashboard.AppLanguages.normalizeLanguageTag(tag).orEmpty()
}
