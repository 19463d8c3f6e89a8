/*
 * Holds one cheese's id, display names, water, melt speed and colour.
 */
package app.pizza

data class Cheese(
    val id: String,
    val name: String,
    val orderName: String,
    val waterG: Double,
    val meltSpeed: Double,
    val color: Int
)
