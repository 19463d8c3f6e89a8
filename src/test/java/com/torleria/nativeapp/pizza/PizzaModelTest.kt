package com.torleria.nativeapp.pizza

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PizzaModelTest {
    private val model = PizzaModel(PizzaCatalog.parse(
        RuntimeEnvironment.getApplication().assets.open(PizzaCatalog.ASSET).bufferedReader().readText()))

    private fun pieces(id: String, n: Int, after: Boolean = false) =
        PizzaBuild(model).scatter(model.toppingOf(id)!!, after).take(n).map { it.copy(id = id) }

    private operator fun List<PizzaModel.Piece>.times(k: Int) = List(k) { this }.flatten()

    private val margherita = PizzaModel.Input("neapolitan", 1.0, "tomato", 1.0, 0.0, "fior-di-latte", 1.0,
        pieces("basil", 8), 450.0, 90.0, 8.0)

    @Test
    fun verdictsFollowTheBakeAndTheBuild() {
        val best = model.evaluate(margherita)
        assertEquals("perfect", best.verdict.id)
        assertEquals(3, best.stars)
        // Past burntAt the crust verdict wins and caps the stars, whatever else is right.
        val burnt = model.evaluate(margherita.copy(bakeSeconds = 135.0))
        assertEquals("burnt" to 1, burnt.verdict.id to burnt.stars)
        assertEquals("raw", model.evaluate(margherita.copy(bakeSeconds = 45.0)).verdict.id)
        // Wet toppings past the base's water capacity steam the centre.
        assertEquals("soggy", model.evaluate(margherita.copy(pieces = margherita.pieces + pieces("mushroom", 5) * 2 +
            pieces("pineapple", 5))).verdict.id)
        // A cool home oven melts the cheese to oil before the rim is golden.
        val home = margherita.copy(ovenC = 250.0, bakeSeconds = 1.0 / model.bakeRates("neapolitan", "none", 250.0).browning)
        assertEquals("oily", model.evaluate(home).verdict.id)
        assertTrue(model.evaluate(home).notes.any { it.id == "oven" })
        // A slow-melting cheese on a thin crust in a hot oven is still firm when the rim is golden.
        val roman = margherita.copy(crust = "roman", cheese = "vegan",
            bakeSeconds = 1.0 / model.bakeRates("roman", "none", 450.0).browning)
        assertEquals("unmelted", model.evaluate(roman).verdict.id)
    }

    @Test
    fun classicsNamesAndOrderText() {
        assertEquals("Margherita", model.nameOf(margherita))
        // Exact classics refuse extras that they do not allow; the pepperoni classic allows basil.
        val withPepperoni = margherita.copy(pieces = margherita.pieces + pieces("pepperoni", 5))
        assertEquals("pepperoni", model.classicOf(withPepperoni))
        val veg = margherita.copy(cheese = "mozzarella", pieces = pieces("mushroom", 5) + pieces("onion", 6) + pieces("pepper", 6))
        assertEquals("veggie", model.classicOf(veg))
        // One non-vegetarian topping breaks the veggie rule; the name then lists the most frequent toppings.
        val mixed = veg.copy(pieces = veg.pieces + pieces("ham", 5) + pieces("onion", 6))
        assertEquals(null, model.classicOf(mixed))
        assertEquals("Neapolitan pizza with onions, peppers and more", model.nameOf(mixed))
        // Rocket baked in is a mistake; placed after baking it is asked for after baking.
        val rocketBaked = margherita.copy(pieces = pieces("rocket", 8))
        assertEquals(listOf("rocket"), model.metrics(rocketBaked).afterBakeMistakes.map { it.id })
        val rocketAfter = margherita.copy(pieces = pieces("rocket", 8, after = true))
        assertTrue(model.metrics(rocketAfter).afterBakeMistakes.isEmpty())
        assertEquals("Hi! Could I order a 30 cm Neapolitan pizza with tomato sauce and fior di latte? " +
            "After baking, please add rocket. Thank you!", model.orderText(rocketAfter))
    }

    @Test
    fun buildUndoesBatchesPerSideAndKeepsCutsApart() {
        val build = PizzaBuild(model)
        build.addPieces(build.scatter(model.toppingOf("basil")!!, false))
        build.addPieces(build.scatter(model.toppingOf("rocket")!!, true))
        // Only the last batch can be lifted, and only from its own side.
        assertEquals(0, build.undo(false))
        assertEquals(8, build.undo(true))
        assertEquals(8, build.pieces.size)
        assertTrue(build.addCut(0.02))
        // 3.12 rad is the same line as 0.02 give or take 0.04: too close.
        assertFalse(build.addCut(3.12))
        build.sliceIntoEight()
        assertEquals(8, build.slices)
        // A snapshot whose history no longer matches its pieces restores one batch per piece.
        val s = build.export()
        build.restore(PizzaBuild.State(s.step, s.crust, s.stretch, s.sauce, s.cheese, s.sauceCells, s.cheeseCells,
            s.pieceIds, s.pieceX, s.pieceY, s.pieceAfter, intArrayOf(3), booleanArrayOf(false), s.oven, s.bakeSeconds,
            s.cuts, s.customName))
        assertEquals(1, build.undo(false))
    }
}
