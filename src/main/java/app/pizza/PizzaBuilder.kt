/*
 * Keeps the mutable state of one pizza, resolving crust, sauce, cheese, topping and oven ids
 * through the catalog it is given. The toppings list and the two parallel group lists,
 * toppingCounts and toppingFlags, must agree: the counts sum to the number of toppings and each
 * group has one flag. addToppings keeps that true as groups are added. restore rebuilds all state
 * from a saved step, rebuilding the groups when the saved ones no longer fit. snapshot turns the
 * current state into a PizzaOrder, and reset returns to defaults while keeping the chosen crust,
 * sauce and cheese.
 */
package app.pizza

import util.MathUtils

// The pizza being put together: crust, sauce, cheese, toppings and oven settings.
class PizzaBuilder(val catalog: PizzaAdvisor) {
    var dough = BakeStage.DOUGH

    /**
     * Defaults to the menu's first crust; first() throws if the menu lists no crusts.
     */
    var crustId = catalog.menu.crusts.first().id

    var sizeCm = 0.0
    var sauceId = "tomato"
    var cheeseId = "fior-di-latte"
    /**
     * snapshot passes leftHalf's browning next to the sauce and rightHalf's next to the cheese;
     * restore fills them from the step's thumbnail and photo.
     */
    val leftHalf = PizzaGrid(catalog.menu.gridWidth, catalog.menu.gridHeight)
    val rightHalf = PizzaGrid(catalog.menu.gridWidth, catalog.menu.gridHeight)
    val toppings = arrayListOf<IngredientRef>()
    /**
     * Must stay below crustId, because Kotlin runs property initialisers in order and this one
     * reads the default crust.
     */
    var ovenId = catalog.findOven(crustId).id

    var ovenTimeS = 0.0
    /**
     * restore keeps at most 8 angles here, each wrapped into [0, π).
     */
    val rotations = arrayListOf<Double>()
    var note: String? = null

    // One entry per group of toppings added together: its size and the
    // flag of its first topping.
    val toppingCounts = arrayListOf<Int>()
    val toppingFlags = arrayListOf<Boolean>()

    /**
     * An empty list is ignored so no zero-size group is recorded; e.g. adding two toppings, then
     * three, gives counts [2, 3] over five toppings.
     */
    fun addToppings(n: List<IngredientRef>) {
        if (n.isEmpty()) {
            return
        }

        this.toppings += n
        this.toppingCounts.add(n.size)
        this.toppingFlags.add(n.first().vegan)
    }

    fun hasBakeTime(): Boolean {
        return this.ovenTimeS > 0.0
    }

    fun getCrust(): Crust {
        return this.catalog.findCrust(this.crustId)
    }

    fun getOven(): Oven {
        // Falls back to the crust's paired oven when ovenId names no known oven.
        return this.catalog.findOvenOrNull(this.ovenId) ?: catalog.findOven(this.crustId)
    }

    fun countRotations(): Int {
        // Counts each stored angle twice, e.g. three angles give 6.
        return this.rotations.size * 2
    }

    // A copy of the current state, with its own list of toppings.
    fun snapshot(): PizzaOrder {
        // The left grid's share of browned outer cells is set to 0.0 when it has no outer cells,
        // so it never divides by zero; e.g. 3 of 12 gives 0.25.
        val outerCount = this.leftHalf.outerCount
        val outerRatio = if (outerCount != 0) {
            this.leftHalf.outerBrowned.toDouble() / outerCount
        } else {
            0.0
        }

        // The toppings are copied, so later edits to the builder leave the order unchanged.
        return PizzaOrder(
            this.crustId,
            this.sizeCm,
            this.sauceId,
            this.leftHalf.browningRatio(),
            outerRatio,
            this.cheeseId,
            this.rightHalf.browningRatio(),
            ArrayList(this.toppings),
            getOven().tempC,
            this.ovenTimeS,
            countRotations()
        )
    }

    /**
     * crustId, sauceId and cheeseId are kept, and the oven is derived again from the kept crust.
     */
    fun reset() {
        this.dough = BakeStage.DOUGH
        this.sizeCm = 0.0
        this.leftHalf.reset()
        this.rightHalf.reset()
        this.toppings.clear()
        this.toppingCounts.clear()
        this.toppingFlags.clear()
        this.ovenTimeS = 0.0
        this.rotations.clear()
        this.note = null
        this.ovenId = catalog.findOven(this.crustId).id
    }

    fun restore(step: PizzaStep) {
        val flags = step.toppingFlags
        val counts = step.toppingCounts
        val vegan = step.toppingVegan
        val weights = step.toppingWeights
        val amounts = step.toppingAmounts
        val names = step.toppingNames
        // A stage name that matches no BakeStage falls back to DOUGH.
        this.dough = BakeStage.values().firstOrNull { it.name == step.step } ?: BakeStage.DOUGH

        this.crustId = catalog.findCrust(step.crust).id
        this.sizeCm = MathUtils.normalizeSize(MathUtils.asDouble(step.baseWeight))
        this.sauceId = catalog.findSauce(step.sauce).id
        this.cheeseId = catalog.findCheese(step.cheese).id
        this.leftHalf.restoreFrom(step.thumbnail)
        this.rightHalf.restoreFrom(step.photo)

        this.toppings.clear()
        // The four topping arrays may differ in length; only indexes present in all of them are
        // read.
        val length = minOf(
            names.size,
            amounts.size,
            weights.size,
            vegan.size
        )
        for (range in 0 until length) {
            // Only ingredients still in the catalog are kept.
            if (catalog.findTopping(names[range]) != null) {
                this.toppings.add(
                    IngredientRef(
                        names[range],
                        amounts[range],
                        weights[range],
                        vegan[range]
                    )
                )
            }
        }
        this.toppingCounts.clear()
        this.toppingFlags.clear()
        // Saved groups are kept only if counts and flags pair up and the counts still sum to the
        // toppings that survived; e.g. counts [2, 3] with one topping dropped sum to 5 against 4.
        if (counts.size != flags.size || counts.sum() != this.toppings.size) {
            // Counts that don't match the toppings: one group per topping.
            for (topping in this.toppings) {
                this.toppingCounts.add(1)
                this.toppingFlags.add(topping.vegan)
            }
        } else {
            this.toppingCounts.addAll(counts.toList())
            this.toppingFlags.addAll(flags.toList())
        }

        // A saved oven the catalog no longer knows is replaced by the crust's paired oven.
        this.ovenId = catalog.findOvenOrNull(step.oven)?.id
            ?: catalog.findOven(this.crustId).id

        this.ovenTimeS = MathUtils.asDouble(step.ovenHeat)
        // A negative time is clamped to zero, so hasBakeTime then returns false.
        if (this.ovenTimeS < 0.0) {
            this.ovenTimeS = 0.0
        }

        this.rotations.clear()
        for (d in step.ovenTimes) {
            // Angles after the first eight kept ones are skipped, and so is any NaN.
            if (this.rotations.size >= 8 || d.isNaN()) {
                continue
            }

            // Kotlin's % keeps the dividend's sign, so a negative remainder gets π added; e.g.
            // -1.0 becomes about 2.14.
            var i = d % 3.141592653589793
            if (i < 0.0) {
                i += 3.141592653589793
            }

            this.rotations.add(i)
        }
        this.note = step.notes
    }
}
