/*
 * Unit tests for ChefBrain's parser and its follow-up helpers, all run against the knowledge base
 * of the fixture brain. parse turns one message into a frame of slots: diet, cuisine, time,
 * servings, avoided and wanted ingredients, flavors, and an act. resolveRef, looksLikeRefinement,
 * relaxTarget and relaxConstraint then read that frame together with the shown recipes or the
 * current constraints.
 */
package com.torleria.nativeapp.ml.brain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ChefBrainTest {
    /**
     * The knowledge base comes from a planner built for this test instance, and every parse call
     * needs it.
     */
    private val kb = BrainFixture.brain().kb
    private fun parse(s: String) = ChefBrain.parse(s, kb)

    @Test
    fun parsesSlotsOfARequest() {
        val f = parse("Vegetarian italian pasta recipes under 45 minutes for 2, no garlic")
        assertEquals(listOf("vegetarian"), f.diet)
        // Italian widens to include Italian-American.
        assertEquals(listOf("Italian", "Italian-American"), f.cuisine)
        // "under 45 minutes" gives an exact cap of 45, leaves the second slot null and carries the
        // label shown to the user.
        assertEquals(TimeLimit(45, null, "≤ 45 min"), f.time)
        assertEquals(2, f.servings)
        assertEquals(listOf("garlic"), f.avoid.map { it.key() })
        assertEquals("pasta", f.titleHint)
        assertEquals("find", f.act)
        // "for a" is an article, not a count.
        assertEquals(8, parse("ideas for a party").servings)
    }

    @Test
    fun negationScopeEndsAtAConnector() {
        // Negation reaches only as far as "and then", so garlic after it becomes a wanted
        // ingredient. With a plain "or", both stay in the avoid list.
        val f = parse("no onion and then garlic")
        assertEquals(listOf("onion"), f.avoid.map { it.name })
        assertEquals(listOf("garlic"), f.have.map { it.name })
        assertEquals(listOf("onion", "garlic"), parse("no onion or garlic").avoid.map { it.name })
        // avoiding nuts is a diet, not an ingredient
        val nuts = parse("dinner without peanuts")
        assertEquals(listOf("nut-free"), nuts.diet)
        assertTrue(nuts.avoid.isEmpty())
    }

    @Test
    fun timeWordingFromExactToVague() {
        // "half an hour" and "2 hours" are converted, and "or less" keeps 20 exact.
        assertEquals(30, parse("dinner in half an hour").time!!.max)
        assertEquals("≤ 2 h", parse("ready in 2 hours").time!!.label)
        assertEquals(20, parse("20 minutes or less").time!!.max)
        // "a 30 minute meal" is read loosely and allows 35, unlike the exact "under" and "or less"
        // forms.
        assertEquals(35, parse("a 30 minute meal").time!!.max)
        val vague = parse("I'm in a hurry")
        // Hurry wording sets a 20-minute cap flagged soft.
        assertEquals(20, vague.time!!.max)
        assertTrue(vague.time!!.soft)
        // "slow" sets a 90-minute minimum with no maximum and a soft flag.
        assertEquals(TimeLimit(null, 90, "slow", true), parse("something slow").time)
    }

    @Test
    fun aDescribedOneIsPickedAmongTheShownRecipes() {
        val shown = BrainState(list = listOf("chicken-parmesan", "chicken-tacos"))
        // The description is matched only among the shown ids. Chicken Tacos carries the spicy tag
        // and Chicken Parmesan does not.
        assertEquals("chicken-tacos", ChefBrain.resolveRef(parse("The spicy one"), shown, kb))
    }

    @Test
    fun comparativeReplacesThePlainTaste() {
        val f = parse("spicier")
        // The comparative holds spicy with 1. The plain flavor slot is left empty, and the act
        // becomes refine.
        assertEquals(listOf(Dim("spicy", 1)), f.comparative)
        assertTrue(f.flavor.isEmpty())
        assertEquals("refine", f.act)
    }

    @Test
    fun misspelledIngredientIsMatchedFuzzily() {
        // The near miss maps to the known stem chicken, keeps the word as typed and is flagged
        // fuzzy.
        val ref = parse("chiken tacos").have.single()
        assertEquals(listOf("chicken"), ref.stems)
        assertTrue(ref.fuzzy)
        assertEquals("chiken", ref.original)
    }

    @Test
    fun stickyOnlyForPersonalDietStatements() {
        // Only first-person diet statements are sticky; a diet word inside a request is not.
        assertTrue(parse("I'm vegan").sticky)
        assertFalse(parse("vegan tacos").sticky)
    }

    @Test
    fun questionsAreFlaggedAndOnlyTasteWordingAsksForTaste() {
        val q = parse("what can I cook with tofu?")
        assertTrue(q.question)
        assertEquals("find", q.act)
        // Only wording about taste gives the taste act, while a cooking question stays find.
        assertEquals("taste", parse("what have you learned about me").act)
    }

    @Test
    fun followUpWordingRefinesUnlessItIsANewRequest() {
        // "only" marks a refinement unless the same message also asks for new ideas. A bare diet
        // word is not a refinement.
        assertTrue(ChefBrain.looksLikeRefinement(parse("only vegetarian")))
        assertFalse(ChefBrain.looksLikeRefinement(parse("only vegetarian, give me new recipe ideas")))
        assertFalse(ChefBrain.looksLikeRefinement(parse("vegetarian")))
    }

    @Test
    fun relaxTargetsAndTheirEffect() {
        // Constraints holding one wanted ingredient, one diet and one cuisine, so each relax
        // target has something to clear.
        val c = Constraints(have = listOf(IngRef(listOf("chicken"), "chicken")), diet = listOf("vegan"), cuisine = listOf("Thai"), cuisineLabel = "Thai")
        // Targets read as kind:value strings, or a bare kind for cuisine. Relaxing the target for
        // "clear all filters" yields empty Constraints.
        assertEquals("diet:vegan", ChefBrain.relaxTarget(parse("drop the vegan")))
        assertEquals(listOf<String>(), ChefBrain.relaxConstraint(c, "diet:vegan").diet)
        assertEquals("have:chicken", ChefBrain.relaxTarget(parse("remove the chicken")))
        assertTrue(ChefBrain.relaxConstraint(c, "have:chicken").have.isEmpty())
        assertEquals("cuisine", ChefBrain.relaxTarget(parse("any cuisine")))
        assertEquals("", ChefBrain.relaxConstraint(c, "cuisine").cuisineLabel)
        assertEquals(Constraints(), ChefBrain.relaxConstraint(c, ChefBrain.relaxTarget(parse("clear all filters"))))
    }
}
