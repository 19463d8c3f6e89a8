/*
 * Drives a swipe-to-dismiss gesture for a SwipeDismissBehavior. Capture records the starting left
 * edge and the pointer, and each move clamps the view horizontally and fades it by distance.
 * Release picks either a position one full width away or the start position, and the view settles
 * there. The state shared between calls is originalCapturedViewLeft and activePointerId, and every
 * distance is measured from that starting edge.
 */
package app.behavior;

import anim.DismissSettleTask;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

/** The {@link drag.DragCallback} that handles dragging in {@link SwipeDismissBehavior}. */
public final class SwipeDismissDragCallback extends drag.DragCallback {

    /** An invalid pointer id. */
    private static final int INVALID_POINTER_ID = -1;

    /** The original left position when the user first touched the layout. */
    public int originalCapturedViewLeft;

    /** The pointer id used to trigger / capture movements for dragging views. */
    public int activePointerId;

    /**
     * Supplies the fade factors, the direction mode and the settle call, and is passed on to each
     * DismissSettleTask.
     */
    public final SwipeDismissBehavior swipe;

    public SwipeDismissDragCallback(SwipeDismissBehavior swipe) {
        this.swipe = swipe;
        activePointerId = INVALID_POINTER_ID;
    }

    @Override
    public void onViewCaptured(View child, int activePointerId) {
        this.activePointerId = activePointerId;
        originalCapturedViewLeft = child.getLeft();
        ViewParent parent = child.getParent();
        if (parent != null) {
            // The behavior's c flag is true only while the parent's disallow-intercept request
            // runs and is false again right after.
            swipe.c = true;
            parent.requestDisallowInterceptTouchEvent(true);
            swipe.c = false;
        }
    }

    @Override
    public void onViewDragStateChanged(int state) {

    }

    @Override
    public void onViewPositionChanged(View child, int left, int top) {
        // Both fade bounds are the child width times factors read from the behavior. For example,
        // width 200 with factors 0.1 and 0.6 gives bounds 20 and 120, so a distance of 70 yields
        // lerp 0.5 and alpha 0.5.
        float startAlphaSwipeDistance = child.getWidth() * swipe.e;
        float endAlphaSwipeDistance = child.getWidth() * swipe.f;
        float distance = Math.abs(left - originalCapturedViewLeft);

        if (distance <= startAlphaSwipeDistance) {
            child.setAlpha(1);
        } else if (distance >= endAlphaSwipeDistance) {
            child.setAlpha(0);
        } else {
            float alphaLerp = 0 + ((distance - startAlphaSwipeDistance) / (endAlphaSwipeDistance - startAlphaSwipeDistance));
            float alpha = 1 - alphaLerp;
            // The clamp keeps the result inside 0 to 1, as setAlpha expects.
            alpha = Math.max(0, alpha);
            alpha = Math.min(1, alpha);
            child.setAlpha(alpha);
        }
    }

    @Override
    public void onViewReleased(View child, float xvel, float yvel) {
        // Resetting the pointer lets any pointer capture the view on the next gesture, per
        // tryCaptureView.
        activePointerId = INVALID_POINTER_ID;

        int childWidth = child.getWidth();
        int targetLeft;
        boolean dismiss = false;
        if (dismiss(child, xvel)) {
            // A dismissal slides one full width from the start: to the left when the fling goes
            // left or the view already sits left of where it started, otherwise to the right.
            targetLeft =
                    xvel < 0 || child.getLeft() < originalCapturedViewLeft
                            ? originalCapturedViewLeft - childWidth
                            : originalCapturedViewLeft + childWidth;
            dismiss = true;
        } else {
            targetLeft = originalCapturedViewLeft;
        }

        // When the behavior's settle call returns true, a DismissSettleTask is posted for the next
        // animation frame. When it returns false and a dismissal was chosen, the task runs at
        // once.
        if (swipe.a.o(targetLeft, child.getTop())) {
            child.postOnAnimation(new DismissSettleTask(swipe, child, dismiss));
        } else if (dismiss) {
            new DismissSettleTask(swipe, child, true).run();
        }
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        // Capture succeeds only when no pointer is tracked or the same pointer returns, and the
        // behavior's s check accepts the child.
        return (activePointerId == INVALID_POINTER_ID || activePointerId == pointerId)
                && swipe.s(child);
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left) {
        final int min;
        final int max;
        boolean rtl = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        // Mode values 0 and 1 limit travel to one side of the start, mirrored when the layout is
        // right-to-left, and any other value allows a full width either way. For example, start 0,
        // width 300, mode 0 and left-to-right give the range 0 to 300, so a requested left of -50
        // clamps to 0.
        if (swipe.d == 0) {
            // Start to end
            min = rtl ? originalCapturedViewLeft - child.getWidth() : originalCapturedViewLeft;
            max = rtl ? originalCapturedViewLeft : originalCapturedViewLeft + child.getWidth();
        } else if (swipe.d == 1) {
            // End to start
            min = rtl ? originalCapturedViewLeft : originalCapturedViewLeft - child.getWidth();
            max = rtl ? originalCapturedViewLeft + child.getWidth() : originalCapturedViewLeft;
        } else {
            min = originalCapturedViewLeft - child.getWidth();
            max = originalCapturedViewLeft + child.getWidth();
        }

        return Math.min(Math.max(min, left), max);
    }

    @Override
    public int clampViewPositionVertical(View child, int top) {
        // Returning the current top keeps the view from moving vertically.
        return child.getTop();
    }

    @Override
    public int getViewHorizontalDragRange(View child) {
        return child.getWidth();
    }

    private boolean dismiss(View child, float xvel) {
        // A fling is judged by its direction alone, whatever the distance moved. Without
        // horizontal velocity the view must have moved at least half its width: 150 pixels for
        // width 300, or 151 for width 301 after rounding.
        if (xvel != 0) {
            boolean rtl = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

            if (swipe.d == 2) {
                // Any direction may dismiss
                return true;
            } else if (swipe.d == 0) {
                // Fling must go towards the end
                return rtl ? (xvel < 0) : (xvel > 0);
            } else if (swipe.d == 1) {
                // Fling must go towards the start
                return rtl ? (xvel > 0) : (xvel < 0);
            }

            // The swipe direction isn't recognized so don't allow the dismiss
            return false;
        } else {
            final int distancePeeked = child.getLeft() - originalCapturedViewLeft;
            final int thresholdDistance = Math.round(child.getWidth() * 0.5F);
            return Math.abs(distancePeeked) >= thresholdDistance;
        }
    }
}
