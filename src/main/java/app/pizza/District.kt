package app.pizza

/**
 * One district within a city.
 *
 * @property id district id.
 * @property name district name.
 * @property kind kind of district.
 * @property lat district centre latitude.
 * @property lon district centre longitude.
 */
data class District(
    val id: String,
    val name: String,
    val kind: String,
    val lat: Double,
    val lon: Double,
)
