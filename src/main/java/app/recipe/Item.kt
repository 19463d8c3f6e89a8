package app.recipe

/** One ingredient line of a recipe. */
data class Item(
    val name: String,
    val amountText: String? = null,
    val unit: String? = null,
    val note: String? = null,
)
