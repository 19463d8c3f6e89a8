package app.assistant

/**
 * Used as a reply source; voyage may be null.
 */
data class Entry(
    val title: String,
    val description: String,
    val voyage: String?,
    val level: Int,
    val tokens: IntArray,
)
