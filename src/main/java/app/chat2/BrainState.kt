package app.chat2

// The brain's state, carried across turns.
data class BrainState(
    val constraints: MealConstraints,
    val sticky: BrainSticky,
    val focus: String?,
    val list: List<Any>,
    val lastDeck: List<Any>,
    val shown: List<Any>,
    val kind: String?,
    val hasContext: Boolean,
    val last: BrainMeta?
)
