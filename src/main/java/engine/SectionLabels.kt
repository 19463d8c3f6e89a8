package engine

/**
 * The labels of a recipe reply's parts in one language: the servings and time line, ingredients,
 * method and tip; boldEnd closes a bold label ("**Servings:**").
 */
data class SectionLabels(
    val servingsLabel: String,
    val timeLabel: String,
    val ingredientsLabel: String,
    val methodLabel: String,
    val noteLabel: String,
    val boldEnd: String,
)
