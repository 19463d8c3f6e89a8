package app.chat2

// The brain's reply for one turn.
data class BrainReply(
    val kind: String,
    val text: String,
    val deck: List<Any>,
    val followups: List<Any>,
    val understood: List<Any>,
    val meta: BrainMeta,
    val locked: Int,
    val asked: Int
)
