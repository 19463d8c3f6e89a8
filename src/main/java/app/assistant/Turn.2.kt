package app.assistant

/**
 * Shorthand for a user turn with no tool turns, no sources and not skipped.
 */
data class Turn(val user: Boolean, val text: String, val toolTurns: List<Any?>?, val sources: List<Source>, val skip: Boolean) { constructor(text: String): this(true, text, null, emptyList(), false) }
