package app.pizza

// A country and its cities.
data class Cities(
    val country: Country?,
    val cities: ArrayList<City>
)
