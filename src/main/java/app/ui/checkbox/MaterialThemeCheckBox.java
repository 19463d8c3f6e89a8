/*
 * Checkbox that can tint its button with a color list built from three theme attributes. The list
 * is created lazily once and cached in tintList. setUseMaterialThemeColors applies that tint or
 * clears it. onAttachedToWindow reapplies the tint when the flag is set but no button tint is
 * present.
 */
package app.ui.checkbox;

import K3.d_2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import o.B_2;

public final class MaterialThemeCheckBox extends B_2 {

    /**
     * Each row lines up by index with the colors array: enabled+checked, enabled+unchecked,
     * disabled+checked, disabled+unchecked. ColorStateList picks the first row that matches the
     * view's state.
     */
    public static final int[][] CHECKED_STATES = {
            {android.R.attr.state_enabled, android.R.attr.state_checked},
            {android.R.attr.state_enabled, -android.R.attr.state_checked},
            {-android.R.attr.state_enabled, android.R.attr.state_checked},
            {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    private ColorStateList getMaterialThemeColorsTintList()
    {
        // The list is built only on first use. Later calls return the cached list even if the
        // theme attributes have changed since.
        if (tintList == null) {
            int[] colors = new int[CHECKED_STATES.length];
            int checkBoxColor = d_2.A(this, 2130968835);
            int trackColor = d_2.A(this, 2130968855);
            int thumbColor = d_2.A(this, 2130968878);
            colors[0] = d_2.R(thumbColor, checkBoxColor, 1.0f);
            colors[1] = d_2.R(thumbColor, trackColor, 0.54f);
            // colors[i] pairs with CHECKED_STATES[i]. Both disabled rows get identical arguments,
            // so checked and unchecked are tinted alike when disabled.
            colors[2] = d_2.R(thumbColor, trackColor, 0.38f);
            colors[3] = d_2.R(thumbColor, trackColor, 0.38f);
            tintList = new ColorStateList(CHECKED_STATES, colors);
        }
        return tintList;
    }

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The tint is reapplied only when none is set, so a tint set elsewhere after the flag is
        // turned on is kept.
        if (useMaterialThemeColors && getButtonTintList() == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean isEnabled)
    {
        useMaterialThemeColors = isEnabled;
        if (isEnabled) {
            setButtonTintList(getMaterialThemeColorsTintList());
        } else {
            setButtonTintList(null);
        }
    }

    public MaterialThemeCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
