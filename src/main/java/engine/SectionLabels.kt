package engine

/** The labels of a recipe reply's parts in one language: servings line, ingredients, method and tip. */
data class SectionLabels(
    val servingsLabel: String,
    val ingredientsLabel: String,
    val methodLabel: String,
    val noteLabel: String,
)
