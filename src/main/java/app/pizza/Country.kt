package app.pizza

/**
 * One covered country.
 *
 * @property code country code.
 * @property name country name.
 * @property cities number of cities in this country.
 */
data class Country(
    val code: String,
    val name: String,
    val cities: Int,
)
