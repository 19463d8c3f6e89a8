package com.torleria.nativeapp.ml.modes

import com.torleria.nativeapp.data.Recipe

// The recipe handed to a mode as context. The structured ingredient list carries
// amount/unit so the PORTION mode can scale quantities.
data class ContextRecipe(
    val title: String? = null,
    val servings: Int? = null,
    val ingredients: List<IngredientScaler.Item> = emptyList(),
) {
    val ingredientNames: List<String> get() = ingredients.map { it.name }

    companion object {
        const val DEFAULT_SERVINGS = 2

        // The recipe's declared yield, or DEFAULT_SERVINGS when it is missing or not positive.
        fun servingsBase(recipe: ContextRecipe?): Int =
            recipe?.servings?.takeIf { it > 0 } ?: DEFAULT_SERVINGS

        /**
         * Non-positive servings become null here, so servingsBase later falls back to
         * DEFAULT_SERVINGS.
         */
        fun fromCorpus(recipe: Recipe): ContextRecipe = ContextRecipe(
            title = recipe.title,
            servings = recipe.servings?.takeIf { it > 0 },
            ingredients = recipe.ingredients.orEmpty().mapNotNull { ing ->
                val name = ing.name?.trim().orEmpty()
                // Ingredients whose trimmed name is empty are dropped. Blank amount, unit and note
                // become null rather than empty strings.
                if (name.isEmpty()) null
                else IngredientScaler.Item(
                    name = name,
                    amountText = ing.amount?.takeIf { it.isNotBlank() },
                    unit = ing.unit?.takeIf { it.isNotBlank() },
                    note = ing.notes?.takeIf { it.isNotBlank() },
                )
            },
        )
    }
}
