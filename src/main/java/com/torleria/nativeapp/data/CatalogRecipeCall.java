package com.torleria.nativeapp.data;

import l3.a_2;

/**
 * Computes one of two values of a {@link CatalogRecipe}, chosen by {@link #mode}.
 */
public final class CatalogRecipeCall implements a_2 {

    /** Which value this call computes. */
    public final int mode;

    /** The recipe the value is computed for. */
    public final CatalogRecipe recipe;

    public CatalogRecipeCall(CatalogRecipe recipe, int mode) {
        this.mode = mode;
        this.recipe = recipe;
    }

    @Override
    public Object invoke() {
        // Only mode 0 yields calories. Every other mode, not just 1, yields the search text.
        switch (mode) {
            case 0: return recipe.getCalories();
            default: return recipe.getSearchText$nativeapp();
        }
    }

}
