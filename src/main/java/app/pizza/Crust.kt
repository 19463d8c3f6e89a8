/*
 * Holds one crust's names, size, oven and bake targets, water and topping limits, rim, thickness,
 * burn limit and colour.
 */
package app.pizza

data class Crust(
    val id: String,
    val name: String,
    val orderName: String,
    val sizeCm: Double,
    val note: String,
    val idealOvenC: Double,
    val bakeSeconds: Double,
    val waterCapacityG: Double,
    val maxToppingG: Double,
    val rim: Double,
    val thickness: Double,
    val burntAt: Double,
    val color: Int
)
