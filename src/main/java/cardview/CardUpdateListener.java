/*
 * One animator listener that serves three targets, chosen by mode. Mode 0 fades a CardViewHelper's
 * check icon and records its progress. Mode 1 invalidates the parent of the view held by a
 * CourseSpec's owner. Any other value fades a CatalogActions target view. The target's runtime
 * type must match the mode, or the cast throws.
 */
package cardview;

import android.animation.ValueAnimator;
import android.view.View;

import course.CourseSpec;

import catalog.CatalogActions;
import catalog.EngineException;

import viewhost.ViewHost;

public final class CardUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object target;

    public CardUpdateListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * The view argument is not stored; this constructor always selects mode 1.
     */
    public CardUpdateListener(CourseSpec spec, View view) {
        this.mode = 1;
        this.target = spec;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int mode = this.mode;
        Object obj = this.target;
        switch (mode) {
            case 0: {
                CardViewHelper cardViewHelper = (CardViewHelper) obj;
                // getClass() throws on a null target before the animated value is read.
                cardViewHelper.getClass();
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                cardViewHelper.contentDrawable.setAlpha((int) (255.0f * floatValue));
                cardViewHelper.alphaProgress = floatValue;
                return;
            }
            case 1: {
                ((View) ((ViewHost) ((CourseSpec) obj).owner).view.getParent()).invalidate();
                return;
            }
            default: {
                CatalogActions catalogActions = (CatalogActions) obj;
                catalogActions.getClass();
                float floatValue2 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                catalogActions.targetView.setAlpha(floatValue2);
                return;
            }
        }
    }
}
