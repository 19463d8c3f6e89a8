package app.assistant

/**
 * One finished reply; toolCall and sources may be null.
 */
data class Reply(
    val text: String,
    val toolCall: String?,
    val sources: List<Source>?,
    val stats: Stats,
)

/** The language a reply is asked in, the language detected in the message, and whether the reply is translated. */
data class ReplyLanguage(val lang: String, val detected: String?, val translated: Boolean)
