package app.dashboard;

import com.torleria.nativeapp.ui.DashboardActivity;

import kotlin.text.Regex;

/**
 * Opens the screen held in the card's target. Both branches do the same thing, so every
 * action value behaves alike.
 */
public final class DashboardItemClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final DashboardActivity activity;
    public final Card item;

    public DashboardItemClickListener(DashboardActivity dashboardActivity, Card card, int i) {
        this.action = i;
        this.activity = dashboardActivity;
        this.item = card;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.action) {
            case 0:
                DashboardActivity dashboardActivity = this.activity;
                Regex regex = DashboardActivity.MINUTE_VERSION_SUFFIX;
                // The target is read at click time, not when the listener is built.
                dashboardActivity.launchActivity(this.item.getTarget());
                return;
            default:
                DashboardActivity dashboardActivity2 = this.activity;
                Regex regex2 = DashboardActivity.MINUTE_VERSION_SUFFIX;
                dashboardActivity2.launchActivity(this.item.getTarget());
                return;
        }
    }
}
