package app.pairing

/**
 * Density values: grams per US cup of the ingredient (g/cup).
 */
data class Density(
    val gramsPerCup: Double,
    val category: String  // for reference: "flour", "sugar", "salt", "fat", "liquid", "dry", etc.
)
