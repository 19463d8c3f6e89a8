/*
 * End-to-end tests of ChefPlanner.answer on the fixture brain. Each call takes a message and the
 * meta of earlier replies, and returns a BrainResult with a reason, a handled flag and, when there
 * is one, a reply holding text, a deck and meta. A turn it passes on may carry a rewrite instead.
 * Multi-turn tests use talk, so each reply's constraints, sticky diet, shown ids and seed flow
 * into the next turn. The tests cover search with relaxation, refinement, comparison, nutrition,
 * shopping lists, meal plans, taste learning through signal, the JSON round trip of BrainMeta and
 * hand-offs.
 */
package com.torleria.nativeapp.ml.brain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ChefPlannerTest {
    private val brain = BrainFixture.brain()
    /**
     * Returns the uid of each deck card in deck order, and fails when the turn gave no reply.
     */
    private fun ids(r: BrainResult) = r.reply!!.deck.map { it.uid }
    /**
     * Builds the meta of an earlier search turn that showed the given ids, with empty constraints
     * and sticky state and the first id again as the last argument.
     */
    private fun search(ids: List<String>) = BrainMeta("search", Constraints(), Sticky(), ids, ids.first())

    @Test
    fun ingredientRequestGivesDeckWithReasonsAndMissing() {
        val r = brain.answer("What can I make with chicken and lime?", emptyList())
        assertTrue(r.handled)
        val top = r.reply!!.deck.first()
        // Chicken Tacos holds both asked ingredients, and its "chicken thigh" counts as chicken.
        // missing lists its other ingredients in recipe order, and understood echoes the parsed
        // ones.
        assertEquals("chicken-tacos", top.uid)
        assertEquals(listOf("uses chicken, lime"), top.why)
        assertEquals(listOf("chicken", "lime"), top.have)
        assertEquals(listOf("tortilla", "onion", "chili", "cilantro"), top.missing)
        assertEquals(listOf("chicken", "lime"), r.reply!!.understood)
    }

    @Test
    fun relaxesDifficultyThenTimeThenMealThenCuisine() {
        val r = brain.answer("easy italian breakfast under 20 minutes", emptyList())
        // No row fits all four limits, so each is loosened in this fixed order and named in the
        // closing line.
        assertTrue(r.reply!!.text.endsWith("I loosened: difficulty, a little more time, meal type, cuisine."))
        // the time cap stretches by 35% (27 min) and no further
        assertTrue(ids(r).all { brain.kb.feats.getValue(it).minutes!! <= 27 })
    }

    @Test
    fun dietIsNeverLoosened() {
        // No Japanese row exists. Cuisine is dropped but vegan stays, which leaves the only two
        // vegan rows.
        val r = brain.answer("vegan japanese", emptyList())
        assertTrue(r.reply!!.text.contains("I loosened: cuisine."))
        assertEquals(setOf("black-bean-burrito-bowl", "lentil-soup"), ids(r).toSet())
    }

    @Test
    fun weakMealOnlyShapesTheRequest() {
        val r = brain.answer("something sweet", emptyList())
        // "sweet" lands in the meals slot, yet it does not narrow the deck or count as something
        // loosened.
        assertEquals(listOf("sweet"), r.frame!!.meals)
        assertEquals(6, r.reply!!.deck.size) // no dessert in the catalog, yet nothing loosened
        assertFalse(r.reply!!.text.contains("loosened"))
    }

    @Test
    fun stickyDietCarriesOverUntilDropped() {
        // Destructuring takes the three results in order, and each turn sees the meta of the
        // replies before it.
        val (vegan, mexican, dropped) = brain.talk("I'm vegetarian", "mexican", "drop the vegetarian")
        assertTrue(vegan.reply!!.text.startsWith("Got it — I'll keep everything vegetarian"))
        // The second turn never says vegetarian, yet every card is vegetarian and the sticky diet
        // rides along in its meta.
        assertTrue(ids(mexican).all { brain.kb.feats.getValue(it).diet["vegetarian"] == true })
        assertEquals(listOf("vegetarian"), mexican.reply!!.meta.sticky.diet)
        // Dropping the diet is handled as a relax turn and leaves the sticky diet empty.
        assertEquals("relax", dropped.reason)
        assertTrue(dropped.reply!!.meta.sticky.diet.isEmpty())
    }

    @Test
    fun quickerRefinesAgainstTheFocusAndKeepsTheCap() {
        val (_, quicker) = brain.talk("chicken dinner", "something quicker")
        assertEquals("refine", quicker.reason)
        // The first reply's focus is Chicken Parmesan at 55 minutes, so every new card must be
        // strictly quicker than that.
        assertTrue(quicker.reply!!.text.startsWith("quicker versions of Chicken Parmesan"))
        assertTrue(ids(quicker).all { brain.kb.feats.getValue(it).minutes!! < 55 })
        assertEquals(44, quicker.reply!!.meta.constraints.time!!.max) // ceil(55 * 0.8)
    }

    @Test
    fun refineWithNothingBetterSaysSo() {
        val r = brain.answer("quicker", listOf(search(listOf("greek-salad"))))
        // Greek Salad, at 10 minutes, is the quickest row, so there is nothing quicker to offer
        // and the reply says so.
        assertTrue(r.reply!!.text.startsWith("Greek Salad is already about as quick as my library gets"))
    }

    @Test
    fun comparesTheDeck() {
        val (_, cmp) = brain.talk("chicken dinner", "compare these")
        val text = cmp.reply!!.text
        // The columns follow the deck order Chicken Parmesan, Chicken Tacos, Thai Green Curry.
        // Tacos is also lightest at 450 kcal, against 690 and 560.
        assertTrue(text.contains("| Time | 55 min | 20 min | 35 min |"))
        assertTrue(text.endsWith("Quickest: **Chicken Tacos**. Lightest: **Chicken Tacos**."))
    }

    @Test
    fun nutritionOfAnOrdinalReference() {
        // "the second one" indexes the previous deck, which gives Chicken Tacos. Calories and
        // protein come from that row's nutrition map.
        val (_, n) = brain.talk("chicken dinner", "how many calories in the second one")
        assertEquals("nutrition", n.reply!!.kind)
        assertTrue(n.reply!!.text.startsWith("**Chicken Tacos** — about **450 kcal** per serving"))
        assertTrue(n.reply!!.text.contains("| Protein | 35 g |"))
    }

    @Test
    fun shoppingListMergesRecipesAndMarksStaples() {
        val r = brain.answer("shopping list for these", listOf(search(listOf("tomato-basil-pasta", "greek-salad"))))
        val text = r.reply!!.text
        // Ingredients shared by both recipes merge into one line with their amounts joined by " +
        // ". Olive oil also carries a pantry mark.
        assertTrue(text.startsWith("**Shopping list** (9 items for 2 recipes)"))
        assertTrue(text.contains("- 1 + 1 tomato\n"))
        assertTrue(text.contains("- 1 + 1 olive oil _(pantry)_"))
    }

    @Test
    fun plansDinnersAndShufflesRepeatably() {
        val (plan, shuffled) = brain.talk("plan 4 dinners", "shuffle the plan")
        // Each plan card's why holds only its weekday label.
        assertEquals(listOf("Mon", "Tue", "Wed", "Thu"), plan.reply!!.deck.map { it.why.single() })
        // one recipe per protein on the first pass
        assertEquals(4, ids(plan).map { brain.kb.feats.getValue(it).protein }.toSet().size)
        assertTrue(shuffled.reply!!.text.startsWith("A fresh shuffle:"))
        // The seed lives in meta, 20 after this shuffle, so replaying the same two turns
        // reproduces the same deck.
        assertEquals(20, shuffled.reply!!.meta.seed)
        assertEquals(ids(shuffled), ids(brain.talk("plan 4 dinners", "shuffle the plan")[1]))
    }

    @Test
    fun learnsTasteFromSignals() {
        val store = MemoryTasteStore()
        val b = BrainFixture.brain(store)
        // Three cook signals on the curry update the shared store. A new planner on that store
        // reads updateCount 3, ranks the curry first for a plain "dinner" and gives a taste
        // reason.
        repeat(3) { b.signal("thai-green-curry", "cook") }
        assertTrue(b.answer("what have you learned about me", emptyList()).reply!!.text.contains("Leaning towards: "))
        val again = BrainFixture.brain(store)
        assertEquals(3, again.kb.taste.updateCount)
        val r = again.answer("dinner", emptyList())
        assertEquals("thai-green-curry", ids(r).first())
        assertTrue("matches your taste" in r.reply!!.deck.first().why)
    }

    @Test
    fun candidateFeedSkipsExcluded() {
        val c = Constraints(meals = listOf("dinner"), time = TimeLimit(45, null, "≤ 45 min", true))
        // searchExcluding keeps the 45-minute cap and leaves out any uid in its exclusion list; 12
        // is passed as the count.
        val all = brain.searchExcluding(c, emptyList(), 12).map { it.uid }
        assertTrue(all.all { brain.kb.feats.getValue(it).minutes!! <= 45 })
        val rest = brain.searchExcluding(c, listOf(all.first()), 12).map { it.uid }
        assertFalse(all.first() in rest)
    }

    @Test
    fun stateSurvivesTheJsonRoundTrip() {
        val first = brain.answer("chicken dinner", emptyList()).reply!!.meta
        // Meta turned into JSON and back compares equal, and the restored copy still drives a
        // compare turn.
        val restored = BrainMeta.fromJson(first.toJson())!!
        assertEquals(first, restored)
        assertEquals("compare", brain.answer("compare these", listOf(restored)).reason)
    }

    @Test
    fun handsOtherTurnsOn() {
        // These turns are passed on, and the reason names the lane. A question about a shown
        // recipe comes back unhandled, with a rewrite that spells out which recipe was meant.
        assertEquals("other-lane", brain.answer("what can I use instead of butter", emptyList()).reason)
        assertEquals("knowledge-question", brain.answer("is chicken safe when pink?", emptyList()).reason)
        val (_, scale) = brain.talk("chicken dinner", "make it for 6 people")
        assertEquals("scale-intent", scale.reason)
        val (_, ref) = brain.talk("chicken dinner", "what should I serve with the second one?")
        assertFalse(ref.handled)
        assertTrue(ref.rewrite!!.startsWith("About the recipe I suggested earlier — \"Chicken Tacos\""))
    }
}
