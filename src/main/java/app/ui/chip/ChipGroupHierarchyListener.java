/*
 * Keeps the ChipGroup's bookkeeping in group.j in step with its Chip children, then forwards each
 * event to an optional delegate. An added Chip gets a generated id if it has none, is stored in
 * the map info.c under that id, is passed to info.a when already checked, and gets an internal
 * checked-change listener bound to info. A removed Chip loses that listener and its id is taken
 * out of info.c and info.d. Children of other parents and non-Chip views are only forwarded.
 */
package app.ui.chip;

import A1.RecipeActionRunnable;

import android.view.View;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.HashMap;
import java.util.HashSet;

public final class ChipGroupHierarchyListener implements android.view.ViewGroup.OnHierarchyChangeListener {
    public final ChipGroup chipGroup;
    public android.view.ViewGroup.OnHierarchyChangeListener delegate;

    public ChipGroupHierarchyListener(ChipGroup chipGroup) {
        this.chipGroup = chipGroup;
    }

    @Override
    public final void onChildViewAdded(View parent, View child) {
        ChipGroup group = chipGroup;
        if (parent == group && (child instanceof Chip)) {
            // The id must be set before the put below, since the map is keyed by it.
            if (child.getId() == -1) {
                child.setId(View.generateViewId());
            }
            C0.a_2 info = group.j;
            Chip chip = (Chip) child;
            ((HashMap) info.c).put(chip.getId(), chip);
            if (chip.isChecked()) {
                info.a(chip);
            }
            chip.setInternalOnCheckedChangeListener(new RecipeActionRunnable(15, info));
        }

        android.view.ViewGroup.OnHierarchyChangeListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onChildViewAdded(parent, child);
        }
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
        ChipGroup group = chipGroup;
        if (parent == group && (child instanceof Chip)) {
            C0.a_2 info = group.j;
            W1.g_2 chip = (Chip) child;
            info.getClass();
            chip.setInternalOnCheckedChangeListener(null);
            ((HashMap) info.c).remove(Integer.valueOf(chip.getId()));
            ((HashSet) info.d).remove(chip.getId());
        }

        android.view.ViewGroup.OnHierarchyChangeListener hierarchyListener = delegate;
        if (hierarchyListener != null) {
            hierarchyListener.onChildViewRemoved(parent, child);
        }
    }
}
