/*
 * Exposes a chip to accessibility as virtual views: id 0 always, and id 1 for the close icon only
 * when chip.c() holds, the chip's drawable and chip.j are set, and drawable.W is true. o fills
 * node info for id 1 with a description, bounds, an action, the enabled state and a Button class
 * name, and gives other ids an empty description and Chip.z bounds. p records whether id 1 is
 * active in chip.p and refreshes the drawable state to match.
 */
package app.ui.chip;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

public final class ChipAccessibilityHelper extends f0.b_2 {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip host) {
        super(host);
        this.chip = chip;
    }

    @Override
    public final void l(ArrayList list) {
        list.add(0);
        Rect rect = Chip.z;
        Chip chip = this.chip;
        if (chip.c() && chip.g != null && chip.g.W && chip.j != null) {
            list.add(1);
        }
    }

    @Override
    public final void o(int virtualViewId, T.f_2 node) {
        AccessibilityNodeInfo info = node.a;
        if (virtualViewId == 1) {
            Chip chip = this.chip;
            CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
            if (closeIconContentDescription != null) {
                info.setContentDescription(closeIconContentDescription);
            } else {
                CharSequence text = chip.getText();
                Context context = chip.getContext();
                // Empty or null text is replaced by an empty string before formatting, and the
                // result is trimmed.
                CharSequence charSequence = "";
                if (!TextUtils.isEmpty(text)) {
                    charSequence = text;
                }
                info.setContentDescription(context.getString(2131820998, charSequence).trim());
            }
            info.setBoundsInParent(Chip.a(chip));
            node.b(T.d_2.e);
            info.setEnabled(chip.isEnabled());
            node.i(Button.class.getName());
            return;
        }
        info.setContentDescription("");
        info.setBoundsInParent(Chip.z);
    }

    @Override
    public final void p(int virtualViewId, boolean isActive) {
        Chip chip = this.chip;
        if (virtualViewId == 1) {
            chip.p = isActive;
        }
        ChipDrawable drawable = chip.g;
        // Pressed plus enabled while id 1 is active, else ChipDrawable.R0; refreshDrawableState
        // runs only when drawable.V returns true for this set.
        int[] states = chip.p
                ? new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}
                : ChipDrawable.R0;
        if (drawable.X != null && drawable.V(states)) {
            chip.refreshDrawableState();
        }
    }
}
