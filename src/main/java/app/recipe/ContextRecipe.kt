package app.recipe

/**
 * The recipe as carried in the chat context (null title/servings while a field is empty).
 */
data class ContextRecipe(
    val title: String?,
    val servings: Int?,
    val ingredients: ArrayList<Item>,
)
