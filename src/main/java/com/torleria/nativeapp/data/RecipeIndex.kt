/*
 * Holds a recipe list alongside several string-keyed tables, each mapping a key to a list of
 * strings; every field has a default, so no arguments are needed.
 */
package com.torleria.nativeapp.data

/**
 * Every collection field is nullable, so code that reads it must handle null as well as empty.
 */
data class RecipeIndex(
    val version: Int = 0,
    val recipeCount: Int = 0,
    val vocabulary: Map<String, VocabEntry>? = null,
    val ingredientIndex: Map<String, List<String>>? = null,
    val tagIndex: Map<String, List<String>>? = null,
    val cuisineIndex: Map<String, List<String>>? = null,
    val categoryIndex: Map<String, List<String>>? = null,
    val recipes: List<Recipe>? = null
)
