package app.pizza

/**
 * One place.
 *
 * @property distanceM distance from the search centre, when known.
 * @property tier the place's tier.
 * @property reasons reasons attached to this place.
 * @property osmUrl OpenStreetMap page URL, when known.
 */
data class Place(
    val id: String,
    val name: String?,
    val lat: Double,
    val lon: Double,
    val distanceM: Double?,
    val tier: PlaceTier,
    val tierLabel: String?,
    val reasons: List<String>,
    val brand: String?,
    val cuisine: String?,
    val address: String?,
    val phone: String?,
    val website: String?,
    val openingHours: String?,
    val takeaway: Boolean?,
    val delivery: Boolean?,
    val osmUrl: String?,
)
