/*
 * Pairs a matched candidate string with its numeric similarity score.
 */
package app.kb

data class FuzzyHit(val candidate: String, val score: Double)
