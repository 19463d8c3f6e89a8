package app.chat2

// What the brain returns for one turn.
data class BrainResult(
    val handled: Boolean,
    val reply: BrainReply? = null,
    val frame: ParsedQuery,
    val reason: String = "",
    val rewrite: String? = null
)
