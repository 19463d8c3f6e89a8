package app.pizza

/** A plain-data capture of one pizza step. */
class PizzaStep(
    val step: String,
    val crust: String,
    val baseWeight: Double,
    val sauce: String,
    val cheese: String,
    val thumbnail: ByteArray?,
    val photo: ByteArray?,
    val toppingNames: Array<String>?,
    val toppingAmounts: DoubleArray?,
    val toppingWeights: DoubleArray?,
    val toppingVegan: BooleanArray?,
    val toppingCounts: IntArray?,
    val toppingFlags: BooleanArray?,
    val oven: String,
    val ovenHeat: Double,
    val ovenTimes: DoubleArray?,
    val notes: String?,
)
