package app.pizza.finder

/** A numbered pin on the finder's map for result [index]; [accentBuild] marks a build-your-own place. */
data class MapPin(
    val index: Int,
    val latitude: Double,
    val longitude: Double,
    val label: String,
    val accentBuild: Boolean,
)
