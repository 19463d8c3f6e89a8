/*
 * Carries one substitute's name, confidence, ratio and note, with nullable scaled amount,
 * descriptors, bestFor and adjustment.
 */
package app.pairing

data class ScaledSub(
    val name: String,
    val confidence: SubstitutionLevel,
    val ratio: String,
    val scaledAmount: String?,
    val note: String,
    val textural: String?,
    val flavor: String?,
    val moisture: String?,
    val bestFor: List<String>?,
    val adjustment: String?,
    val diet: List<String>,
)
