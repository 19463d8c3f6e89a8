package app.assistant

/**
 * Used as a reply source; url may be null.
 */
data class Entry(
    val title: String,
    val description: String,
    val url: String?,
    val level: Int,
    val tokens: IntArray,
)
