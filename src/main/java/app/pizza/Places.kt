package app.pizza

/**
 * A list of places around a centre point.
 *
 * @property centerLat latitude of the search centre.
 * @property radiusM search radius.
 * @property places the places.
 * @property countBuild places in the build tier.
 * @property countCustom places in the custom tier.
 * @property source data source identifier.
 * @property cached whether this response was served from cache.
 */
data class Places(
    val centerLat: Double,
    val centerLon: Double,
    val centerLabel: String?,
    val radiusM: Double,
    val places: ArrayList<Place>,
    val countBuild: Int,
    val countCustom: Int,
    val source: String?,
    val cached: Boolean,
    val fetchedAt: String?,
)
