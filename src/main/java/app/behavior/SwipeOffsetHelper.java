/*
 * Maps one of three edges to a size, a direction code and a translation animation. Edge 0 uses
 * height plus bottom margin and animates translationY. Edge 1 uses width plus left margin and
 * animates translationX with a negated offset. Any other edge uses width plus right margin with a
 * positive translationX.
 */
package app.behavior;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

public final class SwipeOffsetHelper extends util.MathUtils {

    public final int edge;

    public SwipeOffsetHelper(int edge) {

        this.edge = edge;
    }

    @Override
    public final int getOuterSize(View view, ViewGroup.MarginLayoutParams params) {
        switch (edge) {
            case 0: {
                return view.getMeasuredHeight() + params.bottomMargin;
            }
            case 1: {
                return view.getMeasuredWidth() + params.leftMargin;
            }
            default: {
                return view.getMeasuredWidth() + params.rightMargin;
            }
        }
    }

    @Override
    public final int getDirection() {
        switch (edge) {
            case 0:
                return 1;
            case 1:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public final ViewPropertyAnimator animateOffset(View view, int offset) {
        switch (edge) {
            case 0:
                return view.animate().translationY(offset);
            case 1:
                // Negating moves the view left for a positive offset, so it slides off toward the
                // left edge.
                return view.animate().translationX(-offset);
            default:
                return view.animate().translationX(offset);
        }
    }
}
