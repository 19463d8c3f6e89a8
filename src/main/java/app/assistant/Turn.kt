package app.assistant

/**
 * Language flags for one turn. glossLang is nullable.
 */
data class Turn(
    val lang: String,
    val english: Boolean,
    val foreign: Boolean,
    val glossLang: String?,
)
