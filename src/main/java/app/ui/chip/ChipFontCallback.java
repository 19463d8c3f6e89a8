/*
 * Handles typeface callbacks for two kinds of target chosen by kind. With kind 0 the target is a
 * Chip: O resets its text to drawable.Q when drawable.O0 is set, otherwise to its current text,
 * then requests layout and redraws, while N does nothing. Any other kind targets an l_2 helper: N,
 * and O when the typeface is not a fallback, set helper.d and, if helper.e.get() returns a
 * drawable, call E on it and invalidate it.
 */
package app.ui.chip;

import L0.G_2;

import W1.k_2;
import W1.l_2;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

public final class ChipFontCallback extends G_2 {
    public final int kind;
    public final Object target;

    public ChipFontCallback(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    private final void noop(int i) {
    }

    @Override
    public final void N(int i) {
        switch (kind) {
            case 0:
                break;
            default:
                l_2 helper = (l_2) target;
                helper.d = true;
                k_2 delegate = (k_2) helper.e.get();
                if (delegate != null) {
                    ChipDrawable drawable = (ChipDrawable) delegate;
                    drawable.E();
                    drawable.invalidateSelf();
                }
                break;
        }
    }

    @Override
    public final void O(Typeface typeface, boolean isFallback) {
        switch (kind) {
            case 0: {
                Chip chip = (Chip) target;
                ChipDrawable drawable = chip.g;
                chip.setText(drawable.O0 ? drawable.Q : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                break;
            }
            default:
                // A fallback typeface leaves the helper and drawable untouched.
                if (!isFallback) {
                    l_2 helper = (l_2) target;
                    helper.d = true;
                    k_2 delegate = (k_2) helper.e.get();
                    if (delegate != null) {
                        ChipDrawable drawable = (ChipDrawable) delegate;
                        drawable.E();
                        drawable.invalidateSelf();
                    }
                }
                break;
        }
    }
}
