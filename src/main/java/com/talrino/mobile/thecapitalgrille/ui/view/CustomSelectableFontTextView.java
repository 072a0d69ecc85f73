/*
 * Text view that loads a typeface from an asset path given in its layout attributes, tints its
 * four compound drawables from a color state list whenever the drawable state changes, and can run
 * one of two looping text animations on a Handler. Both animations are Runnables that rewrite the
 * text and repost themselves. mActiveAnimation remembers which one is running, so attaching to a
 * window restarts it, while detaching only cancels the posted callbacks. mText holds the trimmed
 * text captured when an animation starts, and stopAnimating puts it back.
 */
package com.talrino.mobile.thecapitalgrille.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.talrino.mobile.thecapitalgrille.R;
import com.dorvavio.droid.talrino.ui.view.CoreTextView;

import java.util.Locale;

public class CustomSelectableFontTextView extends CoreTextView {

    /**
     * Repost delays in milliseconds: 2000 between text switches and 300 between ellipsis steps.
     */
    private static final long DELAY_TIME_TEXT_SWITCH = 2000;
    private static final long DELAY_TIME_ELLIPSES    = 300;
    private static final String ELLIPSES_TEXT   = "...";
    /**
     * Has the same length as ELLIPSES_TEXT, so the dots plus the filler always add up to three
     * characters.
     */
    private static final String FILLER_TEXT = "   ";

    private ColorStateList mTintColorStateList = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, so both
     * Runnables run on that thread.
     */
    private android.os.Handler mHandler = new android.os.Handler();
    //For ellipses
    private String mText;
    /**
     * Number of dots to show on the next ellipsis step, cycling through 0 to 3.
     */
    private int    mIndex;
    /**
     * Index into mTextArray of the next string to show.
     */
    private int    mTextIndex;

    private String[] mTextArray;
    /**
     * Holds ellipsesAdder, textSwitcher or null, and is kept across detach so that
     * onAttachedToWindow can restart the loop.
     */
    private Runnable mActiveAnimation;

    public CustomSelectableFontTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Instantiates a new custom text view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CustomSelectableFontTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Instantiates a new custom text view.
     *
     * @param context the context
     */
    public CustomSelectableFontTextView(final Context context) {
        super(context);
        init(context, null);
    }

    /**
     * A null path leaves the current typeface unchanged, and the method returns true in both
     * cases.
     */
    public boolean setCustomFont(final Context context, final String customFontPath) {
        if (customFontPath != null) {
            final Typeface tf = Typeface.createFromAsset(context.getAssets(), customFontPath);
            setTypeface(tf, Typeface.NORMAL);
        }
        return true;

    }

    /**
     * Only stores the list; the drawables pick up the tint on the next drawableStateChanged, which
     * calls updateDrawableTint.
     */
    public void setTint(int colorResId) {
        mTintColorStateList = getContext().getResources().getColorStateList(colorResId);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateDrawableTint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When font padding is excluded, the text layout is drawn directly and shifted up instead
        // of going through super.onDraw. The paint color and drawable state are set first because
        // the layout draws with this paint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !getIncludeFontPadding()) {
            TextPaint paint = getPaint();
            paint.setColor(getCurrentTextColor());
            paint.drawableState = getDrawableState();
            // save and restore keep the translation from carrying over into later drawing on the
            // same canvas.
            canvas.save();
            // 2dp converted to pixels, for example 6 at density 3, so the upward shift scales with
            // screen density.
            int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getContext().getResources().getDisplayMetrics());
            canvas.translate(0, -value);
            if (getLayout() != null) {
                getLayout().draw(canvas);
            }
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * start showing ellipses
     */
    public void animateEllipses() {
        mIndex = 0;
        // The base text is trimmed, so stopAnimating later restores this trimmed value rather than
        // the exact original text.
        mText = getText().toString().trim();
        // Removing any pending copy first keeps a restart from leaving two instances of the
        // runnable looping.
        mHandler.removeCallbacks(ellipsesAdder);
        mActiveAnimation = ellipsesAdder;
        mHandler.postDelayed(ellipsesAdder, 0);
    }

    /**
     * text must be non-null and non-empty, because textSwitcher indexes it directly and uses its
     * length as the modulus.
     */
    public void animateTextChanging(String[] text) {
        mTextIndex = 0;
        mTextArray = text;
        mText = getText().toString().trim();
        mHandler.removeCallbacks(textSwitcher);
        mActiveAnimation = textSwitcher;
        mHandler.postDelayed(textSwitcher, 0);
    }

    /**
     * stop showing ellipses and switching text
     */
    public void stopAnimating() {
        mHandler.removeCallbacks(ellipsesAdder);
        mHandler.removeCallbacks(textSwitcher);
        mActiveAnimation = null;
        // Restores the text captured by the last animate call.
        setText(mText);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mActiveAnimation != null) {
            // A pending copy is removed before posting so that reattaching does not queue the loop
            // twice.
            mHandler.removeCallbacks(mActiveAnimation);
            mHandler.post(mActiveAnimation);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops both loops but leaves mActiveAnimation set, so the next attach resumes whichever
        // loop was running.
        mHandler.removeCallbacks(ellipsesAdder);
        mHandler.removeCallbacks(textSwitcher);
        super.onDetachedFromWindow();
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.SelectableFontTextView);
            mTintColorStateList = a.getColorStateList(2);
            final String customFont = a.getString(1);
            a.recycle();
            setCustomFont(context, customFont);
        }
    }

    private void updateDrawableTint() {
        final Drawable[] compoundDrawables = getCompoundDrawables();
        if (compoundDrawables != null && mTintColorStateList != null) {

            // Returns the color for the current state, or 0 when the list has no entry for that
            // state.
            int color = mTintColorStateList.getColorForState(getDrawableState(), 0);

            // Indices 0 to 3 are the left, top, right and bottom drawables.
            applyTint(compoundDrawables[0], color);
            applyTint(compoundDrawables[1], color);
            applyTint(compoundDrawables[2], color);
            applyTint(compoundDrawables[3], color);
        }
    }

    private void applyTint(Drawable drawable, int color) {
        if (drawable != null) {
            // A color of 0 applies SRC_ATOP with 0. Any other color applies MULTIPLY, which scales
            // each drawable pixel by the tint.
            if (color == 0) {
                drawable.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
            } else {
                drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    private Runnable ellipsesAdder = new Runnable() {
        @Override
        public void run() {

            // mIndex 0 gives the base text plus three spaces, 1 gives "." plus two spaces, 2 gives
            // ".." plus one space, and 3 gives "..." with no spaces, so the text length stays
            // constant.
            setText(mText + ELLIPSES_TEXT.substring(0, mIndex) + FILLER_TEXT.substring(0, 3 - mIndex));
            mIndex = (mIndex + 1) % 4; // let's alterate ellipses .  ..  ... 
            mHandler.postDelayed(ellipsesAdder, DELAY_TIME_ELLIPSES);
        }
    };
    Runnable textSwitcher = new Runnable() {
        @Override
        public void run() {
            // Shows the current entry, then advances with wraparound. With three strings, the
            // order is 0, 1, 2, 0 and so on, every 2 seconds.
            CustomSelectableFontTextView.this.setText(mTextArray[mTextIndex]);
            mTextIndex = (mTextIndex + 1) % mTextArray.length;
            mHandler.postDelayed(textSwitcher, DELAY_TIME_TEXT_SWITCH);
        }
    };

    /**
     * Upper-cases text using the locale from the context's configuration when mEnabled is true and
     * otherwise returns the source unchanged; a null source yields null.
     */
    private class AllCapsTransformationMethod implements TransformationMethod {
        private Locale mLocale;
        private boolean mEnabled;

        public AllCapsTransformationMethod(Context context) {
            mLocale = context.getResources().getConfiguration().locale;
        }

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            if (mEnabled) {
                return source != null ? source.toString().toUpperCase(mLocale) : null;
            }
            return source;
        }

        @Override
        public void onFocusChanged(final View view,
                                   final CharSequence sourceText, final boolean focused,
                                   final int direction, final Rect previouslyFocusedRect) {
        }

    }
}
