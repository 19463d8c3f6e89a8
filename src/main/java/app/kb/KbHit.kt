package app.kb

/**
 * The outcome of a knowledge-base lookup.
 */
data class KbHit(
    /** The answer text. */
    val text: String,
    /** The matched entry id, if any. */
    val intentId: String?,
    /** Match score of the entry. */
    val score: Double,
    val source: String,
)
