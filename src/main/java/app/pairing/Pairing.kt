/*
 * Named, scored record whose ArrayList fields stay mutable; cuisines defaults to null.
 */
package app.pairing

data class Pairing(
    val name: String,
    val score: Int,
    val notes: ArrayList<String>,
    val sources: ArrayList<String>,
    val strengths: ArrayList<String>,
    val category: PairingCategory,
    val cuisines: List<String>? = null
)
