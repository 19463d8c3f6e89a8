/*
 * Builds a twelve-recipe catalog through KitchenCatalog.build, as the app does, and a ChefPlanner
 * over it for the brain tests. It also supplies a helper that plays a whole conversation. The
 * recipe ids the tests use, such as chicken-tacos, are not set here, because r passes no id. brain
 * takes a TasteStore so that two planners can share one store and a test can see learned taste
 * survive a rebuild.
 */
package com.torleria.nativeapp.ml.brain

import com.torleria.nativeapp.data.Ingredient
import com.torleria.nativeapp.data.KitchenCatalog
import com.torleria.nativeapp.data.Recipe

/** A small catalog run through KitchenCatalog.build, as the app builds it, and a brain over it. */
object BrainFixture {
    /**
     * r splits the total minutes into prep, a third rounded down, and cook, the rest: 25 gives 8
     * and 17. Ingredients are comma-separated, each with amount 1. Steps split on ". ". Tags split
     * on commas with blanks dropped, so an empty string gives no tags. Calories are stored as a
     * number and the other nutrients as strings with " g".
     */
    private fun r(
        title: String, cuisine: String, category: String, minutes: Int, kcal: Int, protein: Int,
        ings: String, tags: String = "", difficulty: String = "Easy", steps: String = "Cook it.",
    ) = Recipe(
        title = title, cuisine = cuisine, category = category, difficulty = difficulty,
        prepTime = minutes / 3, cookTime = minutes - minutes / 3, servings = 4,
        ingredients = ings.split(",").map { Ingredient(name = it.trim(), amount = "1") },
        steps = steps.split(". ").map { it.trim() }, tags = tags.split(",").map { it.trim() }.filter { it.isNotEmpty() },
        nutrition = mapOf("calories" to kcal, "protein" to "$protein g", "carbs" to "40 g", "fat" to "15 g"),
    )

    /**
     * Each row's cuisine, minutes, calories, protein, tags and ingredient order are what the
     * planner tests assert on, so changing a row shifts their expected decks, tables and texts.
     */
    val rows = listOf(
        r("Tomato Basil Pasta", "Italian", "Main Course", 25, 520, 16, "spaghetti, tomato, basil, garlic, olive oil, parmesan", "pasta,vegetarian", steps = "Boil the pasta. Simmer the tomato sauce. Toss with basil"),
        r("Chicken Parmesan", "Italian", "Main Course", 55, 690, 48, "chicken breast, breadcrumbs, tomato, mozzarella, parmesan", "comfort-food", "Medium", "Bread the chicken. Bake in the oven. Top with cheese"),
        r("Mushroom Risotto", "Italian", "Main Course", 45, 480, 12, "arborio rice, mushroom, onion, parmesan, butter, stock", "creamy,vegetarian", "Medium", "Saute the onion. Simmer the rice with stock"),
        r("Chicken Tacos", "Mexican", "Main Course", 20, 450, 35, "chicken thigh, tortilla, lime, onion, chili, cilantro", "spicy", steps = "Grill the chicken. Warm the tortillas"),
        r("Black Bean Burrito Bowl", "Mexican", "Main Course", 15, 410, 18, "black beans, rice, corn, avocado, lime, salsa", "vegetarian,vegan", steps = "Warm the beans. Assemble the bowl"),
        r("Beef Chili", "Mexican", "Soup", 90, 620, 40, "ground beef, kidney beans, tomato, chili powder, onion, cumin", "spicy,comfort-food", steps = "Brown the beef. Simmer for an hour"),
        r("Thai Green Curry", "Thai", "Main Course", 35, 560, 30, "chicken, coconut milk, green curry paste, basil, fish sauce", "curry,spicy", "Medium", "Fry the paste. Simmer the chicken in coconut milk"),
        r("Tofu Pad Thai", "Thai", "Main Course", 30, 530, 22, "rice noodles, tofu, peanut, egg, lime, bean sprouts", "", steps = "Soak the noodles. Stir fry the tofu"),
        r("Greek Salad", "Greek", "Salad", 10, 320, 9, "cucumber, tomato, feta, olive, red onion, olive oil", "fresh,vegetarian", steps = "Chop the vegetables. Toss with feta"),
        r("Lemon Herb Salmon", "Mediterranean", "Main Course", 25, 430, 38, "salmon, lemon, dill, garlic, olive oil", "", steps = "Season the salmon. Bake in the oven"),
        r("Pancakes", "American", "Breakfast", 20, 380, 10, "flour, milk, egg, sugar, butter", "breakfast,sweet", steps = "Whisk the batter. Fry the pancakes"),
        r("Lentil Soup", "Middle Eastern", "Soup", 40, 350, 18, "red lentils, carrot, onion, cumin, lemon", "vegan,vegetarian,comfort-food", steps = "Saute the onion. Simmer the lentils"),
    )

    fun catalog() = KitchenCatalog.build(rows)

    /**
     * Each call builds a new catalog and knowledge base. Passing the same store lets a second
     * planner start from the taste the first one learned.
     */
    fun brain(store: TasteStore = MemoryTasteStore()): ChefPlanner =
        ChefPlanner(ChefKnowledge.build(catalog().recipes, emptyMap(), emptyMap(), TasteModel(store)))
}

/** Runs the turns in order, feeding each reply's meta back as history, as the chat does. */
fun ChefPlanner.talk(vararg turns: String): List<BrainResult> {
    // History holds only the meta of turns that produced a reply, so a turn without one adds
    // nothing and later turns see only answered turns.
    val history = ArrayList<BrainMeta>()
    // Each turn is answered with the history as it stands before that turn, and its meta is
    // appended only afterwards.
    return turns.map { t -> answer(t, history).also { r -> r.reply?.let { history.add(it.meta) } } }
}
