/*
 * Data class for an optional language, a confidence flag, scores, script and food.
 */
package app.assistant

data class Detection(val lang: String?, val confident: Boolean, val score: Map<String, Double> = emptyMap(), val script: String? = null, val food: Int? = null)
