/*
 * Opens the detail screen for one catalog recipe. On click it starts RecipeDetailActivity with the
 * recipe's slug under the "recipe_id" extra.
 */
package app.dashboard;

import com.torleria.nativeapp.ui.DashboardActivity;

public final class RecipeDetailClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final DashboardActivity activity;
    public final com.torleria.nativeapp.data.CatalogRecipe recipe;

    public RecipeDetailClickListener(DashboardActivity dashboardActivity, com.torleria.nativeapp.data.CatalogRecipe catalogRecipe, int action) {
        this.action = action;
        this.activity = dashboardActivity;
        this.recipe = catalogRecipe;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        // Both branches build the same intent, so the action value does not change the result. The
        // slug is read from the stored recipe at click time, not at construction.
        switch (this.action) {
            case 0:
                android.content.Context context = this.activity;
                context.startActivity(new android.content.Intent(context, (Class<?>) com.torleria.nativeapp.ui.tools.RecipeDetailActivity.class).putExtra("recipe_id", this.recipe.getSlug()));
                return;
            default:
                android.content.Context context2 = this.activity;
                context2.startActivity(new android.content.Intent(context2, (Class<?>) com.torleria.nativeapp.ui.tools.RecipeDetailActivity.class).putExtra("recipe_id", this.recipe.getSlug()));
                return;
        }
    }
}
