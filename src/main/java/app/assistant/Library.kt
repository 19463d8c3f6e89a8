package app.assistant

/**
 * One library file with its size in bytes and its entry count.
 */
data class Library(val fileName: String, val sizeBytes: Int, val entryCount: Int)
