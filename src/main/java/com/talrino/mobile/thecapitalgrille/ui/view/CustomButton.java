package com.talrino.mobile.thecapitalgrille.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;

import androidx.core.view.ViewCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.dorvavio.droid.common.exception.OCFException;
import com.dorvavio.droid.common.utils.LOG;

/**
 * A custom button class. It combines the generic styling capability of View component with the
 * other features.
 */
public class CustomButton extends Button {

    private static final int ANDROID_STYLEABLE_DRAWABLE_PADDING = 0;

    /**
     * Single-entry attribute array; index ANDROID_STYLEABLE_DRAWABLE_PADDING (0) must match the
     * position of drawablePadding here.
     */
    private static final int[] ANDROID_STYLEABLE = {
        android.R.attr.drawablePadding
    };

    /**
     * The maximum level of the animated loading drawable.
     */
    private static final int MAX_LEVEL = 10000;

    /**
     * Flag to use the button text as tracking title, which is true by default.
     */
    private boolean mShouldUseButtonTextAsTitleForTracking = true;

    /** The tracking title for this button */
    private String mTitleText = null;

    /**
     * The padding between the drawables for both text label and loading indicators.
     */
    private int mDrawablePadding = 0;

    /**
     * The original set of compound drawables before loading one is set in
     * #setLoadingVisibility(boolean).
     */
    private Drawable[] mDrawables = null;

    /**
     * Flag to track the loading status.
     */
    private boolean mIsLoadInProgress = false;

    /**
     * The loading indicator drawable if one is set.
     */
    private Drawable mLoadingDrawable = null;

    private Interpolator mInterpolator = null;
    private Transformation mTransformation = null;
    private AlphaAnimation mAnimation = null;
    private boolean mIsAnimating = false;
    private boolean mInDrawing = false;

    private static final String TAG = CustomButton.class.getSimpleName();

    /* constructor */
    public CustomButton(Context context) {
        this(context, null);
    }

    /* constructor */
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /* constructor */
    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * @return Flag to check if loading indicator should be displayed. This will be true if
     *         {@link #setLoadingVisibility(boolean)} is invoked to set true.
     */
    public boolean isLoadingIndicatorVisible() {
        return mIsLoadInProgress;
    }

    /**
     * Method which sets the custom font
     * @param context
     * @param asset
     * @return Always true.
     */
    public boolean setCustomFont(Context context, String asset) {
        if (asset != null) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), asset);
            setTypeface(tf, Typeface.NORMAL);
        }

        return true;
    }

    /**
     * Sets loading state.
     * @param isLoading - true to show loading indicator + disable click, false to hide loading.
     */
    public void setLoadingVisibility(boolean isLoading) {
        // Only the transition from idle to loading acts, so repeated true calls neither re-save
        // the drawables nor restart the animation.
        if (isLoading && !mIsLoadInProgress) {
            // The current drawables are saved before the left one is replaced, so they can be
            // restored when loading ends.
            mDrawables = getCompoundDrawables();
            mIsLoadInProgress = true;
            if (mLoadingDrawable == null) {
                mLoadingDrawable =
                        getContext().getResources().getDrawable(R.drawable.progress_small_holo);
            }

            Drawable[] drawables = new Drawable[4];
            // The loading indicator takes the left slot, and the other three slots keep the saved
            // drawables.
            drawables[0] = mLoadingDrawable;
            drawables[1] = getDrawable(1);
            drawables[2] = getDrawable(2);
            drawables[3] = getDrawable(3);

            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2],
                    drawables[3]);
            startAnimation();
        } else if (!isLoading && mIsLoadInProgress) {
            if (mLoadingDrawable != null) {
                stopAnimation();
            }
            // Restore original state.
            Drawable[] drawables = new Drawable[4];
            // Restores all four slots from the snapshot, including the original left drawable that
            // loading replaced.
            drawables[0] = getDrawable(0);
            drawables[1] = getDrawable(1);
            drawables[2] = getDrawable(2);
            drawables[3] = getDrawable(3);
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2],
                    drawables[3]);

            mIsLoadInProgress = false;
            // Cleared so getDrawable returns null until the next loading start takes a new
            // snapshot.
            mDrawables = null;
        }
    }

    /**
     * Index follows the compound drawable order: 0 left, 1 top, 2 right, 3 bottom. With no
     * snapshot every slot reads as null.
     */
    private Drawable getDrawable(int index) {
        return mDrawables != null ? mDrawables[index] : null;
    }

    /**
     * Sets flag to use content of button as title to track click events. If false, the title is
     * not taken from the button text or hint.
     * @param shouldUseAsTitle - true if the button text should be used as tracking title.
     */
    public void setShouldUseButtonTextAsTitle(boolean shouldUseAsTitle) {
        mShouldUseButtonTextAsTitleForTracking = shouldUseAsTitle;
        // Only logs; unlike init, a missing title here does not throw.
        if (!mShouldUseButtonTextAsTitleForTracking
                && TextUtils.isEmpty(getContentDescription())) {
            LOG.e(TAG, "Button has neither title nor content description. So, it will not be "
                    + "usable in accessibility mode.");
        }
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        // Suppressed while onDraw changes the loading level, so setLevel does not trigger an
        // invalidate during the draw pass.
        if (!mInDrawing) {
            super.invalidateDrawable(dr);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Resumes the animation on reattach, because the loading flag survives detachment.
        if (mIsLoadInProgress) {
            startAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final Drawable dr = getLeftDrawable();
        if (dr == null) {
            return;
        }

        canvas.save();

        // Plain view padding is used as the origin, and the drawable bounds from
        // updateDrawableBounds then place it relative to that.
        final int compoundPaddingLeft = getPaddingLeft();
        final int compoundPaddingTop = getPaddingTop();
        canvas.translate(compoundPaddingLeft, compoundPaddingTop);

        final long drawingTime = getDrawingTime();
        // The alpha value from the 0..1 AlphaAnimation drives the drawable level; for example
        // alpha 0.25 gives level 2500 of MAX_LEVEL 10000.
        if (mIsAnimating) {
            mAnimation.getTransformation(drawingTime, mTransformation);
            final float scale = mTransformation.getAlpha();
            try {
                mInDrawing = true;
                mLoadingDrawable.setLevel((int) (scale * MAX_LEVEL));
            } finally {
                mInDrawing = false;
            }
            // Schedules the next frame while animating, which keeps the indicator moving without
            // any other invalidation.
            ViewCompat.postInvalidateOnAnimation(this);
        }

        dr.draw(canvas);

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Sync the drawable bounds with change in size to honor drawablePadding
        final Drawable dr = getLeftDrawable();
        if (dr != null) {
            updateDrawableBounds(dr);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Sync drawable bounds.
        final Drawable dr = getLeftDrawable();
        if (dr != null) {
            updateDrawableBounds(dr);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimationStatusOnVisibility(visibility);
    }

    @Override
    public boolean performClick() {
        boolean isClickHandled = false;
        // While loading, clicks are reported as handled without running listeners or tracking.
        if (mIsLoadInProgress) {
            isClickHandled = true;
        } else {
            if (mShouldUseButtonTextAsTitleForTracking) {
                // The text is used as the title, and the hint is the fallback when the text is
                // empty.
                mTitleText =
                        (getText() != null ? getText().toString() : null);
                if (TextUtils.isEmpty(mTitleText)) {
                    mTitleText = (getHint() != null ? getHint().toString() : null);
                }
            }
            isClickHandled = super.performClick();
            if (isClickHandled) {
                trackClick();
            } else {
                // The title is cleared when no listener handled the click, so a stale title is not
                // kept.
                mTitleText = null;
            }
        }
        return isClickHandled;
    }

    /**
     * @see android.widget.TextView#setCompoundDrawables(android.graphics.drawable.Drawable,
     *      android.graphics.drawable.Drawable, android.graphics.drawable.Drawable,
     *      android.graphics.drawable.Drawable)
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        if (left != null) {
            updateDrawableBounds(left);
        }
    }

    @Override
    public void setVisibility(int v) {
        // Same-value calls are ignored so the animation is not restarted needlessly.
        if (getVisibility() != v) {
            super.setVisibility(v);
            updateAnimationStatusOnVisibility(v);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        final Drawable leftDrawable = getLeftDrawable();
        // The loading drawable and the left drawable are accepted so that their invalidations
        // redraw this view.
        return who == mLoadingDrawable || who == leftDrawable || super.verifyDrawable(who);
    }

    public void trackClick() {
    }

    /**
     * Returns the left drawable for given view.
     * @return <code>null</code> if no such <code>Drawable</code> is set.
     */
    private Drawable getLeftDrawable() {
        final Drawable[] drawables = getCompoundDrawables();
        return drawables != null && drawables[0] != null ? drawables[0] : null;
    }

    /**
     * Initializes button through xml attributes.
     * @param context -
     * @param attrs -
     */
    private void init(Context context, AttributeSet attrs) {
        // Inflating a button with no text, hint or content description fails immediately with an
        // exception.
        if (attrs != null && TextUtils.isEmpty(getText()) && TextUtils.isEmpty(getHint())
                && TextUtils.isEmpty(getContentDescription())) {
            throw new OCFException("Button has neither title nor content description. So, it will "
                    + "not be usable in accessibility mode.");
        }
        if (attrs != null) {
            setCustomFont(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, ANDROID_STYLEABLE);
            // drawablePadding is read as a dimension, and the fraction is truncated when it is
            // cast to int.
            float padding =
                    a.getDimension(ANDROID_STYLEABLE_DRAWABLE_PADDING, 0);
            mDrawablePadding = (int) padding;
            a.recycle();
        }
    }

    /**
     * Method which sets the custom font
     * @param context
     * @param attrs
     */
    private void setCustomFont(Context context, AttributeSet attrs) {
        final TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.SelectableFontTextView);
        // Index 1 refers to the SelectableFontTextView styleable order; the typed array is not
        // recycled here.
        String fontFamily = typedArray.getString(1);

        if (!TextUtils.isEmpty(fontFamily)) {
            setCustomFont(context, fontFamily);
        }
    }

    private void startAnimation() {
        mIsAnimating = true;

        if (mInterpolator == null) {
            mInterpolator = new LinearInterpolator();
        }

        if (mTransformation == null) {
            mTransformation = new Transformation();
        } else {
            // The transformation and the animation objects are reused across restarts and reset
            // each time.
            mTransformation.clear();
        }

        if (mAnimation == null) {
            mAnimation = new AlphaAnimation(0.0f, 1.0f);
        } else {
            mAnimation.reset();
        }

        mAnimation.setRepeatMode(Animation.RESTART);
        mAnimation.setRepeatCount(Animation.INFINITE);
        // One full 0-to-1 level sweep takes 4000 ms and repeats forever until stopAnimation clears
        // the flag.
        mAnimation.setDuration(4000);
        mAnimation.setInterpolator(mInterpolator);
        mAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);

        postInvalidate();
    }

    private void stopAnimation() {
        mIsAnimating = false;
        postInvalidate();
    }

    private void updateAnimationStatusOnVisibility(int visibility) {
        if (mIsLoadInProgress) {
            if (visibility == GONE || visibility == INVISIBLE) {
                stopAnimation();
            } else {
                startAnimation();
            }
        } else if (mIsAnimating) {
            stopAnimation();
        }
    }

    /**
     * Updates drawable bounds to remove hole between drawable and text label.
     * @param dr - Drawable for which bounds updated is needed.
     */
    private void updateDrawableBounds(Drawable dr) {
        final CharSequence text = getText();
        // With empty text the bounds are left unchanged, because there is no label to align
        // against.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final Rect oldBounds = dr.getBounds();
        final int width = dr.getIntrinsicWidth();
        // Centres the text and places the drawable just to its left. For example, a width of 300,
        // text of 100, padding of 8 and an icon of 24 give (300-100)/2-(8+24)=68, so the bounds
        // run from 68 to 92.
        final int translation = (getWidth()
                 - Float.valueOf(getPaint().measureText(text, 0, text.length())).intValue()) / 2
                 - (mDrawablePadding + width);
        final Rect newBounds = new Rect();
        newBounds.set(oldBounds);
        newBounds.left = translation;
        newBounds.right = translation + width;
        dr.setBounds(newBounds);
    }
}
