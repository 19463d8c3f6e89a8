package app.pizza

/**
 * Districts within a city.
 *
 * @property city the city; may be null.
 * @property districts districts in this city, possibly empty.
 */
data class Districts(
    val city: City?,
    val districts: ArrayList<District>,
)
