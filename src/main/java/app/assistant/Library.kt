package app.assistant

/**
 * One library file with its size in bytes and its entry count.
 */
data class Library(val file: String, val bytes: Int, val entries: Int)
