/*
 * Immutable record pairing a dish title and slug with minutes.
 */
package app.reminder

data class Dish(
    val title: String,
    val minutes: Int,
    val slug: String,
)
