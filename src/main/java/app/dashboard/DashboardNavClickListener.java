/*
 * Routes dashboard navigation clicks. The action code fixed at construction picks which screen the
 * dashboard activity opens, mostly through its launchActivity helper.
 */
package app.dashboard;

import com.torleria.nativeapp.ui.DashboardActivity;

public final class DashboardNavClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final DashboardActivity activity;

    public DashboardNavClickListener(DashboardActivity dashboardActivity, int action) {
        this.action = action;
        this.activity = dashboardActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        // The code never changes after construction, so one instance always opens the same screen.
        // Codes 0 and 2 both open settings, and any value above 5 or below 0 falls to the default.
        switch (this.action) {
            case 0:
                this.activity.launchActivity(com.torleria.nativeapp.ui.SettingsActivity.class);
                return;
            case 1:
                this.activity.launchActivity(com.torleria.nativeapp.ui.auth.LoginActivity.class);
                return;
            case 2:
                this.activity.launchActivity(com.torleria.nativeapp.ui.SettingsActivity.class);
                return;
            case 3:
                this.activity.launchActivity(com.torleria.nativeapp.ui.chat.ChatActivity.class);
                return;
            case 4:
                this.activity.launchActivity(com.torleria.nativeapp.ui.PremiumActivity.class);
                return;
            case 5:
                this.activity.launchActivity(com.torleria.nativeapp.ui.recipes.RecipesActivity.class);
                return;
            default:
                // Unlike the other cases, this builds the intent directly so it can attach a
                // "query" extra of "30 minutes" to the recipes screen.
                this.activity.startActivity(new android.content.Intent(this.activity, com.torleria.nativeapp.ui.recipes.RecipesActivity.class).putExtra("query", "30 minutes"));
                return;
        }
    }
}
