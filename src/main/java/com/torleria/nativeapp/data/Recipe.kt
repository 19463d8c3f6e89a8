package com.torleria.nativeapp.data

/**
 * Recipe model. Plain data class with nullable fields for null-safety when
 * decoding JSON.
 */
data class Recipe(
    val id: String? = null,
    val title: String? = null,
    val slug: String? = null,
    val description: String? = null,
    val cuisine: String? = null,
    val category: String? = null,
    val difficulty: String? = null,
    val prepTime: Int = 0,
    val cookTime: Int = 0,
    val totalTime: Int = 0,
    val servings: Int = 0,
    val ingredients: List<Ingredient>? = null,
    val steps: List<String>? = null,
    val tags: List<String>? = null,
    val nutrition: Map<String, Any>? = null,
    val equipment: List<String>? = null,
    val image: String? = null,
    val url: String? = null
) {
    /** Lowercased ingredient names; ingredients without a name are skipped. */
    fun ingredientNames(): List<String> =
        ingredients?.mapNotNull { it.name?.lowercase() } ?: emptyList()
}
