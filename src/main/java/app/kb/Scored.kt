package app.kb

import com.torleria.nativeapp.data.Recipe

/**
 * A recipe with its overall score and the component scores behind it.
 */
data class Scored(
    val recipe: Recipe,
    val score: Double,
    val ingredientOverlap: Double,
    val tfidfCosine: Double,
    val titleFuzzy: Double,
)
