package app.dashboard;

import com.torleria.nativeapp.ui.DashboardActivity;

import kotlin.text.Regex;

/**
 * One listener for several dashboard buttons. action picks the target: 0 and 2 open settings, 1
 * login, 3 chat, 4 premium, 5 recipes. Any other value opens recipes with a preset query.
 */
public final class DashboardNavClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final DashboardActivity activity;

    public DashboardNavClickListener(DashboardActivity dashboardActivity, int i) {
        this.action = i;
        this.activity = dashboardActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.action) {
            // The action numbers are positional. Renumbering a case changes which screen an
            // existing button opens.
            case 0:
                DashboardActivity dashboardActivity = this.activity;
                Regex regex = DashboardActivity.MINUTE_VERSION_SUFFIX;
                dashboardActivity.launchActivity(com.torleria.nativeapp.ui.SettingsActivity.class);
                return;
            case 1:
                DashboardActivity dashboardActivity2 = this.activity;
                Regex regex2 = DashboardActivity.MINUTE_VERSION_SUFFIX;
                dashboardActivity2.launchActivity(com.torleria.nativeapp.ui.auth.LoginActivity.class);
                return;
            case 2:
                DashboardActivity dashboardActivity3 = this.activity;
                Regex regex3 = DashboardActivity.MINUTE_VERSION_SUFFIX;
                dashboardActivity3.launchActivity(com.torleria.nativeapp.ui.SettingsActivity.class);
                return;
            case 3:
                DashboardActivity dashboardActivity4 = this.activity;
                Regex regex4 = DashboardActivity.MINUTE_VERSION_SUFFIX;
                dashboardActivity4.launchActivity(com.torleria.nativeapp.ui.chat.ChatActivity.class);
                return;
            case 4:
                DashboardActivity dashboardActivity5 = this.activity;
                Regex regex5 = DashboardActivity.MINUTE_VERSION_SUFFIX;
                dashboardActivity5.launchActivity(com.torleria.nativeapp.ui.PremiumActivity.class);
                return;
            case 5:
                DashboardActivity dashboardActivity6 = this.activity;
                Regex regex6 = DashboardActivity.MINUTE_VERSION_SUFFIX;
                dashboardActivity6.launchActivity(com.torleria.nativeapp.ui.recipes.RecipesActivity.class);
                return;
            default:
                DashboardActivity dashboardActivity7 = this.activity;
                Regex regex7 = DashboardActivity.MINUTE_VERSION_SUFFIX;
                // Unlike the other cases, this one bypasses launchActivity. It calls startActivity
                // directly, with the extra "query" set to "30 minutes" for the recipes screen.
                dashboardActivity7.startActivity(new android.content.Intent(dashboardActivity7, (Class<?>) com.torleria.nativeapp.ui.recipes.RecipesActivity.class).putExtra("query", "30 minutes"));
                return;
        }
    }
}
