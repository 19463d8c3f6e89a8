/*
 * Manages the background, foreground and checked-icon drawables of a MaterialCardView. The
 * constructor builds a shape background from styled attributes, optionally forcing one uniform
 * corner size, and reads a motion interpolator and two durations. The foreground is a lazily built
 * layer stack of ripple, shape and check icon, used only when the card, or an ancestor whose state
 * it duplicates, is clickable. setShapeAppearance pushes one shape model to every shape drawable
 * that exists. Padding helpers derive insets from the maximum elevation and corner padding when
 * compat padding is on. setCheckedAnimated fades the icon through CardUpdateListener mode 0, which
 * writes alphaProgress back here.
 */
package cardview;

import app.work.CoroutineUtils;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import tokenizer.ActionInfo;
import tokenizer.ConversationContext;
import tokenizer.CourseSpec;
import tokenizer.FuzzyMatcher;
import tokenizer.IngredientMatch;
import tokenizer.IngredientTerm;

import com.google.android.material.card.MaterialCardView;

public final class CardViewHelper {
    /**
     * About 0.7071; (1 - cos45) * size, roughly 0.293 of a corner size, is the padding used for
     * one kind of corner and for the card radius.
     */
    public static final double cos45;
    /**
     * Non-null only on SDK 28 and below; setCheckedIcon stores it when given a null icon.
     */
    public static final ColorDrawable transparent;
    public final MaterialCardView card;
    public final CourseSpec shapeBackground;
    public final CourseSpec foregroundShape;
    public int contentPadding;
    public int contentInset;
    public int gravity;
    public int foregroundPadding;
    public Drawable foreground;
    public IngredientTerm shapeAppearance;
    public RippleDrawable rippleDrawable;
    public CourseSpec rippleShape;
    public LayerDrawable layers;
    public Drawable contentDrawable;
    public ColorStateList rippleColor;
    public ColorStateList strokeColor;
    public ColorStateList tint;
    public boolean checkable;
    public ValueAnimator checkAnimator;
    public final TimeInterpolator interpolator;
    public final int showDuration;
    public final int hideDuration;
    /**
     * Base content rectangle; updateInsets adds one shared inset to each of its sides before
     * copying it to the card.
     */
    public final Rect bounds = new Rect();
    public boolean hasCompatBackground = false;
    /**
     * Runs from 0 (icon hidden) to 1 (shown); a new animation starts from this value, so a
     * reversed fade continues from where the last one stopped.
     */
    public float alphaProgress = 0.0f;

    public CardViewHelper(MaterialCardView materialCardView, AttributeSet attributeSet) {
        CourseSpec created = new CourseSpec(materialCardView.getContext(), attributeSet, 2130969414, 2131887251);
        this.shapeBackground = created;
        CourseSpec background = this.shapeBackground;
        background.initialize(materialCardView.getContext());
        background.update();
        // The background's shape model is copied into a builder so the corner override below can
        // be applied before setShapeAppearance installs it.
        FuzzyMatcher builder = background.drawableState.shapeModel.toBuilder();
        TypedArray obtainStyledAttributes = materialCardView.getContext().obtainStyledAttributes(attributeSet, res.ActionInfo.cardAttrs, 2130969414, 2131886377);
        // When attribute 3 is present, one dimension replaces all four corner sizes; 8.0 gives
        // four equal corners.
        if (obtainStyledAttributes.hasValue(3)) {
            float dimension = obtainStyledAttributes.getDimension(3, 0.0f);
            builder.topLeftSize = new ActionInfo(dimension);
            builder.topRightSize = new ActionInfo(dimension);
            builder.bottomRightSize = new ActionInfo(dimension);
            builder.bottomLeftSize = new ActionInfo(dimension);
        }
        this.card = materialCardView;
        // Created before setShapeAppearance so it receives the same model. rippleShape is still
        // null at this point and gets the model when buildForeground creates it.
        this.foregroundShape = new CourseSpec();
        setShapeAppearance(builder.build());
        Context context = materialCardView.getContext();
        this.interpolator = motion.CharUtils.resolveInterpolator(context, 2130969491, anim.ActionInfo.defaultInterpolator);
        this.showDuration = motion.CharUtils.resolveInteger(context, 2130969481, 300);
        this.hideDuration = motion.CharUtils.resolveInteger(context, 2130969480, 300);
        obtainStyledAttributes.recycle();
    }

    /**
     * IngredientMatch corners give (1 - cos45) * size, so size 10 gives about 2.93.
     * ConversationContext corners give half the size, here 5. Any other corner, including null,
     * gives 0.
     */
    public static float paddingForCorner(CoroutineUtils coroutineUtils, float size) {
        float padding;
        if (coroutineUtils instanceof IngredientMatch) {
            padding = (float) ((1.0d - cos45) * size);
        } else {
            if (!(coroutineUtils instanceof ConversationContext)) {
                return 0.0f;
            }
            padding = size / 2.0f;
        }
        return padding;
    }

    // Largest corner padding; cached corner radii are used when present, else sizes from the shape model.
    public final float cornerPadding() {
        CourseSpec background = this.shapeBackground;
        float max = Math.max(paddingForCorner(this.shapeAppearance.topLeftCorner, background.getTopLeftCornerSize()),
                paddingForCorner(this.shapeAppearance.topRightCorner, background.cornerRadii != null ? background.cornerRadii[0] : background.drawableState.shapeModel.topRightSize.getSize(background.getBoundsRect())));
        // The result is the largest of the four corners, so paddings of 2.93, 0, 5 and 0 give 5.
        return Math.max(max, Math.max(
                paddingForCorner(this.shapeAppearance.bottomRightCorner, background.cornerRadii != null ? background.cornerRadii[1] : background.drawableState.shapeModel.bottomRightSize.getSize(background.getBoundsRect())),
                paddingForCorner(this.shapeAppearance.bottomLeftCorner, background.cornerRadii != null ? background.cornerRadii[2] : background.drawableState.shapeModel.bottomLeftSize.getSize(background.getBoundsRect()))));
    }

    public final LayerDrawable buildForeground() {
        // Ripple and layer stack are created once and reused. Later icon changes reach the stack
        // only through setCheckedIcon's setDrawableByLayerId.
        if (this.rippleDrawable == null) {
            this.rippleShape = new CourseSpec(this.shapeAppearance);
            this.rippleDrawable = new RippleDrawable(this.rippleColor, null, this.rippleShape);
        }
        if (this.layers == null) {
            this.layers = new LayerDrawable(new Drawable[]{this.rippleDrawable, this.foregroundShape, this.contentDrawable});
            // Layer index 2 is the check icon; the id lets setCheckedIcon swap it, while
            // updateLayerInsets insets it by index.
            this.layers.setId(2, 2131362285);
        }
        return this.layers;
    }

    /**
     * With compat padding, vertical is ceil(maxElevation*1.5 + cornerPadding) and horizontal is
     * ceil(maxElevation + cornerPadding). Elevation 4 with padding 2.93 gives 9 and 7. The
     * horizontal value is passed first and third, the vertical value second and fourth.
     */
    public final ChatReply wrapWithPadding(Drawable drawable) {
        int vertical;
        int horizontal;
        cardbase.ActionInfo cardView = this.card;
        // Without compat padding both values stay 0, so the drawable is wrapped with no padding.
        if (cardView.getUseCompatPadding()) {
            vertical = (int) Math.ceil(cardView.getMaxCardElevation() * 1.5f + (shouldApplyCornerPadding() ? cornerPadding() : 0.0f));
            horizontal = (int) Math.ceil(cardView.getMaxCardElevation() + (shouldApplyCornerPadding() ? cornerPadding() : 0.0f));
        } else {
            vertical = 0;
            horizontal = 0;
        }
        return new ChatReply(drawable, horizontal, vertical, horizontal, vertical);
    }

    /**
     * Does nothing until buildForeground has made the layer stack. With compat padding the insets
     * are twice those of wrapWithPadding: elevation 4 and padding 2.93 give ceil(17.86) = 18
     * vertically and ceil(13.86) = 14 horizontally.
     */
    public final void updateLayerInsets(int width, int height) {
        if (this.layers != null) {
            MaterialCardView materialCardView = this.card;
            int horizontalInset = 0;
            int verticalInset = 0;
            if (materialCardView.getUseCompatPadding()) {
                verticalInset = (int) Math.ceil((materialCardView.getMaxCardElevation() * 1.5f + (shouldApplyCornerPadding() ? cornerPadding() : 0.0f)) * 2.0f);
                horizontalInset = (int) Math.ceil((materialCardView.getMaxCardElevation() + (shouldApplyCornerPadding() ? cornerPadding() : 0.0f)) * 2.0f);
            }
            int gravityFlags = this.gravity;
            int margin = this.contentPadding;
            // Positions the icon layer. Without the 8388613 bits, left is the margin and right is
            // width - margin - contentInset - horizontalInset, so width 100, margin 8, inset 24
            // and horizontal 14 give a right inset of 54. With those bits, the two sides trade
            // places, and the 80 bits do the same for top and bottom.
            int left = (gravityFlags & 8388613) == 8388613 ? ((width - margin) - this.contentInset) - horizontalInset : margin;
            int bottom = (gravityFlags & 80) == 80 ? margin : ((height - margin) - this.contentInset) - verticalInset;
            int right = (gravityFlags & 8388613) == 8388613 ? margin : ((width - margin) - this.contentInset) - horizontalInset;
            int top = (gravityFlags & 80) == 80 ? ((height - margin) - this.contentInset) - verticalInset : margin;
            // Direction 1 is right-to-left, so left and right are swapped to keep the icon at the
            // same logical side.
            if (materialCardView.getLayoutDirection() == 1) {
                int swapped = right;
                right = left;
                left = swapped;
            }
            this.layers.setLayerInset(2, left, top, right, bottom);
        }
    }

    /**
     * Does nothing while there is no icon.
     */
    public final void setCheckedAnimated(boolean checked, boolean animate) {
        Drawable drawable = this.contentDrawable;
        if (drawable != null) {
            float target = 0.0f;
            if (animate) {
                if (checked) {
                    target = 1.0f;
                }
                // fraction is the part of the fade still left in the requested direction.
                float remaining = 1.0f - this.alphaProgress;
                float fraction = checked ? remaining : this.alphaProgress;
                ValueAnimator valueAnimator = this.checkAnimator;
                // A running fade is cancelled first, so only one listener writes alphaProgress and
                // the new fade starts from the last value written.
                if (valueAnimator != null) {
                    valueAnimator.cancel();
                    this.checkAnimator = null;
                }
                ValueAnimator ofFloat = ValueAnimator.ofFloat(this.alphaProgress, target);
                this.checkAnimator = ofFloat;
                ofFloat.addUpdateListener(new CardUpdateListener(0, this));
                this.checkAnimator.setInterpolator(this.interpolator);
                // Duration scales with the distance left: checking from 0.25 with a 300 ms show
                // duration lasts 300*0.75 = 225 ms.
                this.checkAnimator.setDuration((long) ((checked ? this.showDuration : this.hideDuration) * fraction));
                this.checkAnimator.start();
                return;
            }
            // The non-animated path sets alpha and progress at once to their end values, 255 and 1
            // or 0 and 0.
            drawable.setAlpha(checked ? 255 : 0);
            if (checked) {
                target = 1.0f;
            }
            this.alphaProgress = target;
        }
    }

    public final void setCheckedIcon(Drawable drawable) {
        if (drawable != null) {
            // mutate() gives this drawable its own state, so tinting it does not change other
            // users of the same source. Its alpha is then set without animation.
            Drawable mutated = drawable.mutate();
            this.contentDrawable = mutated;
            mutated.setTintList(this.tint);
            setCheckedAnimated(this.card.l, false);
        } else {
            // Above SDK 28 transparent is null, so the icon becomes null there.
            this.contentDrawable = transparent;
        }
        LayerDrawable layerDrawable = this.layers;
        // If the stack does not exist yet, buildForeground later picks up the current
        // contentDrawable when it builds it.
        if (layerDrawable != null) {
            layerDrawable.setDrawableByLayerId(2131362285, this.contentDrawable);
        }
    }

    /**
     * Shapes created after this call take the model then: rippleShape in buildForeground.
     */
    public final void setShapeAppearance(IngredientTerm ingredientTerm) {
        this.shapeAppearance = ingredientTerm;
        CourseSpec background = this.shapeBackground;
        background.setShapeAppearanceModel(ingredientTerm);
        // The compat shadow is enabled only when the new shape is not a round rect.
        background.compatShadow = !background.isRoundRect();
        CourseSpec foregroundShape = this.foregroundShape;
        if (foregroundShape != null) {
            foregroundShape.setShapeAppearanceModel(ingredientTerm);
        }
        CourseSpec rippleShape = this.rippleShape;
        if (rippleShape != null) {
            rippleShape.setShapeAppearanceModel(ingredientTerm);
        }
    }

    /**
     * Corner padding needs all three: prevent-corner-overlap, a round-rect background and compat
     * padding.
     */
    public final boolean shouldApplyCornerPadding() {
        cardbase.ActionInfo cardView = this.card;
        return cardView.getPreventCornerOverlap() && this.shapeBackground.isRoundRect() && cardView.getUseCompatPadding();
    }

    /**
     * Clickable if the card is. Otherwise it walks up while each view duplicates its parent's
     * state and the parent is a View, then returns the clickability of the last view reached; a
     * non-clickable card whose clickable parent it mirrors counts as clickable.
     */
    public final boolean isClickableInHierarchy() {
        View view = this.card;
        if (view.isClickable()) {
            return true;
        }
        View current = view;
        // The walk stops at the first view that does not duplicate parent state, even if views
        // higher up are clickable.
        while (current.isDuplicateParentStateEnabled() && (current.getParent() instanceof View)) {
            current = (View) current.getParent();
        }
        return current.isClickable();
    }

    /**
     * Uses the ripple layer stack when clickable in the hierarchy and the bare shape otherwise,
     * and replaces the card's foreground only when that choice changes.
     */
    public final void updateForeground() {
        Drawable next;
        Drawable previous = this.foreground;
        if (isClickableInHierarchy()) {
            next = buildForeground();
        } else {
            next = this.foregroundShape;
        }
        this.foreground = next;
        if (previous != next) {
            MaterialCardView materialCardView = this.card;
            // An existing InsetDrawable keeps its insets and only gets a new inner drawable;
            // otherwise a freshly padded wrapper is installed.
            if (materialCardView.getForeground() instanceof InsetDrawable) {
                ((InsetDrawable) materialCardView.getForeground()).setDrawable(next);
            } else {
                materialCardView.setForeground(wrapWithPadding(next));
            }
        }
    }

    /**
     * Computes one inset shared by all sides of bounds, then sets the card's shadow padding.
     */
    public final void updateInsets() {
        float padding;
        MaterialCardView materialCardView = this.card;
        // Padding is cornerPadding when prevent-corner-overlap is on with a background that is not
        // a round rect, or when shouldApplyCornerPadding holds; otherwise 0.
        if ((!materialCardView.getPreventCornerOverlap() || this.shapeBackground.isRoundRect()) && !shouldApplyCornerPadding()) {
            padding = 0.0f;
        } else {
            padding = cornerPadding();
        }
        // With prevent-corner-overlap and compat padding, (1 - cos45) * radius is subtracted;
        // padding 5 and radius 10 give 5 - 2.93 = 2.07, cast to 2.
        float cardViewRadius = materialCardView.getPreventCornerOverlap() && materialCardView.getUseCompatPadding() ? (float) ((1.0d - cos45) * materialCardView.getCardViewRadius()) : 0.0f;
        // The int cast truncates toward zero, so a difference of -0.5 becomes 0.
        int inset = (int) (padding - cardViewRadius);
        Rect rect = this.bounds;
        materialCardView.e.set(rect.left + inset, rect.top + inset, rect.right + inset, rect.bottom + inset);
        app.pizza.json.AuthConfigBuilder authConfigBuilder = materialCardView.g;
        // Without compat padding the shadow padding is zeroed and the corner-based padding below
        // is skipped.
        if (!((cardbase.ActionInfo) authConfigBuilder.host).getUseCompatPadding()) {
            authConfigBuilder.setShadowPadding(0, 0, 0, 0);
            return;
        }
        cardbase.ChatRequest corners = (cardbase.ChatRequest) ((Drawable) authConfigBuilder.drawable);
        float shadowPadding = corners.padding;
        float radius = corners.radius;
        int horizontal = (int) Math.ceil(cardbase.ChatReply.horizontalPadding(shadowPadding, radius, ((cardbase.ActionInfo) authConfigBuilder.host).getPreventCornerOverlap()));
        int vertical = (int) Math.ceil(cardbase.ChatReply.verticalPadding(shadowPadding, radius, ((cardbase.ActionInfo) authConfigBuilder.host).getPreventCornerOverlap()));
        authConfigBuilder.setShadowPadding(horizontal, vertical, horizontal, vertical);
    }

    /**
     * The background is rewrapped only when no compat background is set; the foreground is always
     * rewrapped with current padding.
     */
    public final void updateBackground() {
        if (!this.hasCompatBackground) {
            this.card.setBackgroundInternal(wrapWithPadding(this.shapeBackground));
        }
        this.card.setForeground(wrapWithPadding(this.foreground));
    }

    static {
        double angle = 45.0;
        cos45 = Math.cos(Math.toRadians(angle));
        // On newer SDKs this stays null, and setCheckedIcon then stores null as the icon.
        transparent = Build.VERSION.SDK_INT <= 28 ? new ColorDrawable() : null;
    }
}
