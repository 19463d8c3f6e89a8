/*
 * Gives the view the outline of the chip's drawable, or an outline with alpha 0 when the chip has
 * no drawable.
 */
package app.ui.chip;

import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

public final class ChipOutlineProvider extends ViewOutlineProvider {
    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        super();
        this.chip = chip;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        Drawable drawable = chip.getChipDrawable();
        if (drawable != null) {
            drawable.getOutline(outline);
        } else {
            // Alpha 0 makes the outline cast no visible shadow.
            outline.setAlpha(0.0F);
        }
    }
}
