package app.assistant

/**
 * Load figures that Ready carries once the engine is up.
 */
data class LoadStats(
    val loadSeconds: Double,
    val context: Int,
    val threads: Int,
    val library: Int,
    val version: String,
)
