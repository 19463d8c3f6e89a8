package app.assistant

/**
 * Every caller must pass the five fields that have no defaults.
 */
data class Stats(
    val promptTokens: Int = 0,
    val reusedTokens: Int,
    val newTokens: Int,
    val prefillSeconds: Double = 0.0,
    val decodeSeconds: Double = 0.0,
    val tokensPerSecond: Double,
    val stopped: Boolean = false,
    val truncated: Boolean,
    val finishReason: String,
)
