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

/**
 * One turn of the chat transcript. The text-only constructor is shorthand for a user turn with no
 * tool turns, no sources and not skipped.
 */
data class ChatTurn(val user: Boolean, val text: String, val toolTurns: List<Any?>?, val sources: List<Source>, val skip: Boolean) { constructor(text: String): this(true, text, null, emptyList(), false) }
