package app.pizza

// A city with its position, population and number of districts.
data class City(
    val id: String,
    val name: String,
    val region: String?,
    val lat: Double,
    val lon: Double,
    val population: Long,
    val districts: Int
)
