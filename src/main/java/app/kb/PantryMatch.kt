package app.kb

import com.torleria.nativeapp.data.Recipe

/** A recipe ranked by the pantry: share of its ingredients on hand and the names still missing. */
data class PantryMatch(
    val recipe: Recipe,
    val score: Double,
    val ingredientOverlap: Double,
    val missing: List<String>,
)
