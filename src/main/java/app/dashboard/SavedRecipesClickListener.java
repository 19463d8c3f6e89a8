/*
 * Handles the saved-recipes screen's two click actions. Code 0 closes the activity, and any other
 * code opens the recipes screen on top of it.
 */
package app.dashboard;

public final class SavedRecipesClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final com.torleria.nativeapp.ui.SavedRecipesActivity activity;

    public SavedRecipesClickListener(com.torleria.nativeapp.ui.SavedRecipesActivity savedRecipesActivity, int action) {
        this.action = action;
        this.activity = savedRecipesActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        // finish() sets no result here and returns to whatever screen lies below.
        switch (this.action) {
            case 0:
                com.torleria.nativeapp.ui.SavedRecipesActivity activity = this.activity;
                activity.finish();
                return;
            default:
                com.torleria.nativeapp.ui.SavedRecipesActivity activity2 = this.activity;
                activity2.startActivity(new android.content.Intent(activity2, (Class<?>) com.torleria.nativeapp.ui.recipes.RecipesActivity.class));
                return;
        }
    }
}
