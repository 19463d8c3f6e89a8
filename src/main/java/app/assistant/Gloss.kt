/*
 * Data class whose two ArrayList fields are shared between copies.
 */
package app.assistant

data class Gloss(val text: String, val food: String, val terms: Int, val unknown: ArrayList<String>, val englishTerms: ArrayList<String>)
