/*
 * Turns a recipe into costed lines and totals. fromRecipe looks up each named ingredient's price
 * in a caller-supplied book, parses its amount with parseFrac and costs it with lineCost. compute
 * then sums those lines and derives per-serving cost and a selling price. detectCategory and money
 * are standalone helpers.
 */
package com.torleria.nativeapp.tools

import com.torleria.nativeapp.data.Recipe

/**
 * Keyword category detection + per-line yield/waste costing + food-cost factor.
 */
object RecipeCostEngine {

    /**
     * mapOf keeps insertion order, so categories are tried meat, produce, dairy, then pantry.
     * Keywords that appear twice, such as "pepper", resolve to the earlier category.
     */
    private val categories = mapOf(
        "meat" to listOf("chicken","beef","pork","lamb","turkey","duck","steak","ground","sausage","bacon","ham","prosciutto","salmon","fish","shrimp","tuna","cod","tilapia","seafood","veal","bison"),
        "produce" to listOf("garlic","onion","tomato","lemon","lime","basil","parsley","cilantro","rosemary","thyme","mint","dill","oregano","sage","chives","spinach","kale","lettuce","broccoli","cauliflower","carrot","celery","pepper","mushroom","zucchini","eggplant","avocado","cucumber","potato","sweet potato","corn","peas","green bean","apple","banana","orange","strawberry","blueberry","raspberry","mango","pineapple","grape","watermelon","cherry","peach","pear","ginger","chili","jalapeño","scallion","shallot","leek","fennel","artichoke","asparagus","beet","radish","squash","pumpkin","date","fig"),
        "dairy" to listOf("butter","milk","cream","cheese","yogurt","sour cream","cream cheese","mozzarella","parmesan","cheddar","ricotta","feta","goat cheese","mascarpone","buttermilk","half and half","eggs","egg"),
        "pantry" to listOf("flour","sugar","salt","pepper","rice","pasta","bread","oil","olive oil","vinegar","soy sauce","honey","maple syrup","vanilla","baking soda","baking powder","cocoa","chocolate","cinnamon","paprika","cumin","turmeric","nutmeg","cayenne","bay leaf","stock","broth","sauce","ketchup","mustard","mayonnaise","salsa","beans","lentils","chickpea","tofu","nuts","almond","walnut","pecan","peanut","cashew","seeds","breadcrumbs","coconut","yeast","cornstarch")
    )

    fun detectCategory(name: String): String {
        val n = name.lowercase()
        // Matching is by substring, so "eggplant" hits produce (checked before dairy's "egg"), and
        // "ground turkey" hits meat. Names matching nothing default to pantry.
        for ((cat, words) in categories) if (words.any { n.contains(it) }) return cat
        return "pantry"
    }

    /** qty / (yield%) * price  → cost, accounting for yield/trim waste. */
    fun lineCost(qty: Double, price: Double, yieldPct: Int): Double =
        qty / (yieldPct.coerceIn(1, 100) / 100.0) * price

    /**
     * cost is stored as given and is not recomputed from qty, price or yieldPct.
     */
    data class LineItem(val name: String, val qty: Double, val unit: String, val price: Double, val yieldPct: Int, val cost: Double)
    data class Totals(val total: Double, val servings: Int, val perServing: Double, val foodCostPct: Int, val suggestedSelling: Double, val lines: List<LineItem>)

    fun compute(items: List<LineItem>, servings: Int, foodCostPct: Int): Totals {
        val total = items.sumOf { it.cost }
        /**
         * Example: total 12.0, 4 servings and foodCostPct 30 give per 3.0 and selling 3.0 / 0.30 =
         * 10.0.
         */
        val per = if (servings > 0) total / servings else 0.0
        val selling = if (foodCostPct > 0) per / (foodCostPct / 100.0) else 0.0
        /**
         * Non-positive servings yield per 0.0, yet the stored servings becomes 1.
         */
        return Totals(total, servings.coerceAtLeast(1), per, foodCostPct, selling, items)
    }

    /** Seed line items from a recipe. Prices come from a user book keyed by ingredient lowercase name. */
    fun fromRecipe(
        recipe: Recipe,
        priceBook: Map<String, Pair<Double, String>> // name -> (pricePerUnit, unit)
    ): List<LineItem> = recipe.ingredients.orEmpty().mapNotNull { ing ->
        val name = ing.name ?: return@mapNotNull null
        // An unpriced ingredient gets price 0.0 and its own unit (or "each"), so its line costs 0.
        val entry = priceBook[name.lowercase()] ?: (0.0 to (ing.unit ?: "each"))
        // A missing amount counts as one unit.
        val qty = ing.amount?.let { parseFrac(it) } ?: 1.0
        // Yield is fixed at 100 here, so each seeded line costs exactly qty times price.
        val yld = 100
        LineItem(name, qty, entry.second, entry.first, yld, lineCost(qty, entry.first, yld))
    }

    fun parseFrac(s: String): Double {
        var total = 0.0
        // Tokens are summed, so "1 1/2" gives 1.5. Unparseable or empty tokens, including those
        // from repeated spaces, add 0.
        for (tok in s.trim().split(" ")) {
            if (tok.contains("/")) {
                val p = tok.split("/")
                val num = p.getOrNull(0)?.toDoubleOrNull() ?: 0.0
                val den = p.getOrNull(1)?.toDoubleOrNull() ?: 1.0
                // A zero denominator adds nothing rather than producing infinity.
                total += if (den == 0.0) 0.0 else num / den
            } else total += tok.toDoubleOrNull() ?: 0.0
        }
        return total
    }

    /**
     * String.format uses the default locale, so the decimal separator can differ from a period.
     */
    fun money(v: Double): String = "$" + String.format("%.2f", v)
}
