/*
 * Forwards touch exploration state changes to a scroll behavior. Kind 0 treats the behavior as a
 * HideBottomViewOnScrollBehavior and calls s with the stored view, and any other kind treats it as
 * a HideViewOnScrollBehavior and calls t. The call happens only when exploration turns on and the
 * behavior's j field equals 1, so turning exploration off never acts.
 */
package app.behavior;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

import layout.ScrollBehavior;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {

    public final int kind;
    public final ScrollBehavior behavior;
    public final View view;

    public TouchExplorationListener(ScrollBehavior scrollBehavior, View view, int kind) {
        this.kind = kind;
        this.behavior = scrollBehavior;
        this.view = view;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        switch (this.kind) {
            case 0:
                HideBottomViewOnScrollBehavior hideBottomViewOnScrollBehavior = (HideBottomViewOnScrollBehavior) this.behavior;
                // The kind must match the behavior's runtime type, since the cast is unchecked.
                if (!enabled || hideBottomViewOnScrollBehavior.j != 1) {
                    return;
                }
                hideBottomViewOnScrollBehavior.s(this.view);
                return;
            default:
                HideViewOnScrollBehavior hideViewOnScrollBehavior = (HideViewOnScrollBehavior) this.behavior;
                if (!enabled || hideViewOnScrollBehavior.j != 1) {
                    return;
                }
                hideViewOnScrollBehavior.t(this.view);
                return;
        }
    }
}
