/*
 * Describes one topping: names, group, shape, weight, water, an after-bake flag, diet flags and
 * colour.
 */
package app.pizza

data class Topping(
    val id: String,
    val name: String,
    val plural: String,
    val group: String,
    val shape: String,
    val weightG: Double,
    val waterG: Double,
    val afterBake: Boolean,
    val vegetarian: Boolean,
    val vegan: Boolean,
    val color: Int
)
