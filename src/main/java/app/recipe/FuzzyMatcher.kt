package app.recipe

/** The amount and the known unit at the head of an ingredient text. */
internal data class FuzzyMatcher(val amountText: String, val unit: String?)
