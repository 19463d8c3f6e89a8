/*
 * Pairs an oven's id and name with the temperature that snapshots report.
 */
package app.pizza

data class Oven(
    val id: String,
    val name: String,
    val tempC: Double
)
