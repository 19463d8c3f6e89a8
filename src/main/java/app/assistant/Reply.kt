package app.assistant

/**
 * One finished reply; toolCall and sources may be null.
 */
data class Reply(
    val text: String,
    val toolCall: String?,
    val sources: List<Entry>?,
    val stats: Stats,
)
