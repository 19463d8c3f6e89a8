package app.assistant

/**
 * A structured recipe in which only lang may be null.
 */
data class ParsedRecipe(
    val title: String,
    val servings: Double,
    val time: String,
    val description: String,
    val ingredients: List<ParsedIngredient>,
    val steps: List<String>,
    val tip: String,
    val lang: String?,
)
