/*
 * Holds a sauce's id, display names, water and colour.
 */
package app.pizza

data class Sauce(
    val id: String,
    val name: String,
    val orderName: String,
    val waterG: Double,
    val color: Int
)
