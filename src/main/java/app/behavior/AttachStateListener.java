/*
 * Dispatches view attach and detach callbacks to one of several targets, chosen by the kind fixed
 * at construction. Kinds 0 to 2 keep a touch exploration listener registered with an accessibility
 * manager only while the view is attached. Kind 3 requests insets once on first attach and then
 * unregisters itself. Kind 4 and any higher kind remove a global layout listener on detach and
 * then unregister. Each branch casts the target without checking, so its runtime type must match
 * the kind or a ClassCastException is thrown.
 */
package app.behavior;

import app.view.ContainerHolder;
import app.view.Stats;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

import recipe.RecipeStats;

import java.util.WeakHashMap;

import menu.ButtonClick;
import menu.ReminderSlot;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    /**
     * Selects the branch in both callbacks and so fixes which concrete type target is cast to.
     */
    public final int kind;
    public final Object target;

    public AttachStateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private final void ignoreAttachA(View view) {
    }

    private final void ignoreAttachB(View view) {
    }

    private final void ignoreAttachC(View view) {
    }

    private final void ignoreAttachD(View view) {
    }

    private final void ignoreAttachE(View view) {
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        // Kinds 0 and 1 do nothing on attach; only their detach branch acts.
        switch (kind) {
            case 0:
            case 1:
                break;
            case 2: {
                RecipeStats stats = (RecipeStats) target;
                AccessibilityManager manager = stats.accessibilityManager;
                // Each guard is needed: without a listener or a manager there is nothing to add,
                // and a target that reports itself detached is skipped, so registration happens
                // only while attached.
                if (stats.touchExplorationListener != null && manager != null && stats.isAttachedToWindow()) {
                    manager.addTouchExplorationStateChangeListener(stats.touchExplorationListener);
                }
                break;
            }
            case 3: {
                View view = (View) target;
                // Removing this listener before requesting insets makes the branch one-shot, so
                // later reattachments of the same view do not request insets again.
                view.removeOnAttachStateChangeListener(this);
                WeakHashMap weakHashMap = Stats.viewMap;
                ContainerHolder.requestApplyInsets(view);
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        switch (kind) {
            case 0: {
                HideBottomViewOnScrollBehavior hideBottomViewOnScrollBehavior = (HideBottomViewOnScrollBehavior) target;
                TouchExplorationListener touchExplorationListener = hideBottomViewOnScrollBehavior.h;
                if (touchExplorationListener != null) {
                    AccessibilityManager accessibilityManager = hideBottomViewOnScrollBehavior.g;
                    if (accessibilityManager != null) {
                        accessibilityManager.removeTouchExplorationStateChangeListener(touchExplorationListener);
                        // Clearing the stored listener makes a second detach a no-op; it is
                        // cleared only when a manager was present to remove it from.
                        hideBottomViewOnScrollBehavior.h = null;
                    }
                }
                return;
            }
            case 1: {
                HideViewOnScrollBehavior hideViewOnScrollBehavior = (HideViewOnScrollBehavior) target;
                TouchExplorationListener touchExplorationListener = hideViewOnScrollBehavior.c;
                if (touchExplorationListener != null) {
                    AccessibilityManager accessibilityManager = hideViewOnScrollBehavior.b;
                    if (accessibilityManager != null) {
                        accessibilityManager.removeTouchExplorationStateChangeListener(touchExplorationListener);
                        hideViewOnScrollBehavior.c = null;
                    }
                }
                return;
            }
            case 2: {
                RecipeStats stats = (RecipeStats) target;
                AccessibilityManager.TouchExplorationStateChangeListener listener = stats.touchExplorationListener;
                if (listener != null) {
                    AccessibilityManager manager = stats.accessibilityManager;
                    if (manager != null) {
                        // Unlike kinds 0 and 1, the listener field is kept, so a later attach of
                        // kind 2 can register the same listener again.
                        manager.removeTouchExplorationStateChangeListener(listener);
                    }
                }
                return;
            }
            case 3: {
                return;
            }
            case 4: {
                ReminderSlot slot = (ReminderSlot) target;
                ViewTreeObserver viewTreeObserver = slot.treeObserver;
                if (viewTreeObserver != null) {
                    // A ViewTreeObserver that is no longer alive throws IllegalStateException on
                    // use, so the view's current observer replaces it before the layout listener
                    // is removed.
                    if (!viewTreeObserver.isAlive()) {
                        slot.treeObserver = view.getViewTreeObserver();
                    }
                    slot.treeObserver.removeGlobalOnLayoutListener(slot.globalLayoutListener);
                }
                // Unregistering here means this cleanup runs for the first detach only.
                view.removeOnAttachStateChangeListener(this);
                return;
            }
            // Every kind other than 0 to 4 takes this path and treats the target as a ButtonClick,
            // with the same steps as kind 4.
            default: {
                ButtonClick click = (ButtonClick) target;
                ViewTreeObserver viewTreeObserver = click.treeObserver;
                if (viewTreeObserver != null) {
                    if (!viewTreeObserver.isAlive()) {
                        click.treeObserver = view.getViewTreeObserver();
                    }
                    click.treeObserver.removeGlobalOnLayoutListener(click.globalLayoutListener);
                }
                view.removeOnAttachStateChangeListener(this);
                return;
            }
        }
    }
}
