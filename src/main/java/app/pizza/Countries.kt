package app.pizza

/**
 * The list of covered countries.
 *
 * @property countries the countries.
 * @property attribution data source attribution, when present.
 */
data class Countries(
    val countries: ArrayList<Country>,
    val attribution: String?,
)
