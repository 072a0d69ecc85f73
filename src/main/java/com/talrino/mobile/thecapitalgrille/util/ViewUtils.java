package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.dorvavio.droid.common.utils.LOG;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Utility class for common View related operations
 * These methods typically deal with specific APIs since some devices are running a version older than the specified API level
 * When the specific API level has been reached all the methods should have their contents replaced by the according calls in
 * the respective methods.
 */
public class ViewUtils {

    private static final String TAG = "ViewUtils";
    private static final String VIEW_CLASS = "view class";

    public static final int LAYOUT_MODE_OPTICAL_BOUNDS = 1;

    private static final String GRID_VIEW_GET_HORIZONTAL_SPACING_METHOD_NAME = "getHorizontalSpacing";
    private static final String GRID_VIEW_GET_VERTICAL_SPACING_METHOD_NAME = "getVerticalSpacing";

    private static final String GRID_VIEW_HORIZONTAL_SPACING_FIELD_NAME = "mHorizontalSpacing";
    private static final String GRID_VIEW_VERTICAL_SPACING_FIELD_NAME = "mVerticalSpacing";
    // Private constructor, this class should not be instantiated
    private ViewUtils() {
    }

    /**
     * Getter for the horizontalSpacing property of the provided GridView, this method can be removed as well as
     * the field constants once the minimum API level is 16.
     *
     * @param gridView the GridView which horizontal spacing is retrieved
     * @param defaultValue the default value that will be returned in case if the value of horizontal spacing cannot be retrieved
     * @return horizontalSpacing property value of the provided GridView, defaultValue if the property value cannot be retrieved
     *
     * @see android.widget.GridView#getHorizontalSpacing() method is added in API level 16, before is accessible by reflection
     */
    public static int getHorizontalSpacing(GridView gridView, int defaultValue) {
        int spacing = defaultValue;

        // On API 16 and above the public getter is called directly; below it the value is read by
        // reflection, and any failure leaves defaultValue as the result.
        if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
            spacing = gridView.getHorizontalSpacing();
        } else {
            // The method lookup is tried first; only a NoSuchMethodException falls through to
            // reading the field, every other reflection failure returns defaultValue.
            try {
                spacing = getHorizontalSpacingBasedOnBuildVersion(gridView, defaultValue);
            } catch (NoSuchMethodException e) {
                LOG.e(TAG, "Cannot find the method " + GRID_VIEW_GET_HORIZONTAL_SPACING_METHOD_NAME
                        + " in grid " + VIEW_CLASS, e);
                try {
                    spacing = getHorizontalSpaceWhenNoSuchMethodException(gridView, defaultValue);
                } catch (NoSuchFieldException e1) {
                    LOG.e(TAG, "Cannot find the field " + GRID_VIEW_HORIZONTAL_SPACING_FIELD_NAME
                            + " in grid " + VIEW_CLASS, e1);
                } catch (IllegalAccessException | IllegalArgumentException e2) {
                    LOG.e(TAG, "Unable to get the value of " + GRID_VIEW_HORIZONTAL_SPACING_FIELD_NAME
                            + " from grid " + VIEW_CLASS, e2);
                }
            } catch (IllegalAccessException | IllegalArgumentException
                    | NullPointerException | InvocationTargetException e) {
                LOG.e(TAG, "Unable to get the value from " + GRID_VIEW_GET_HORIZONTAL_SPACING_METHOD_NAME
                        + " method of grid " + VIEW_CLASS, e);
            }
        }
        return spacing;
    }

    /**
     * Getter for the vertical spacing property of the provided GridView, this method can be removed as well as the field
     * constants once the minimum API level is 16.
     *
     * @param gridView the GridView which vertical spacing is retrieved
     * @param defaultValue the default value that is returned in case the property value cannot be retrieved
     * @return verticalSpacing property value of the provided GirdView, defaultValue if the property cannot be retrieved
     */
    public static int getVerticalSpacing(GridView gridView, int defaultValue) {
        int spacing = defaultValue;
        // Same scheme as getHorizontalSpacing: direct call from API 16, otherwise reflection on
        // the method, then on the field, then defaultValue.
        if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
            spacing = gridView.getVerticalSpacing();
        } else {
            try {
                spacing = getVerticalSpacingBasedOnBuildVersion(gridView, defaultValue);
            } catch (NoSuchMethodException e) {
                LOG.e(TAG, "Cannot find the method " + GRID_VIEW_GET_VERTICAL_SPACING_METHOD_NAME
                        + " in grid " + VIEW_CLASS, e);
                try {
                    spacing = getVerticalSpaceWhenNoSuchMethodException(gridView, defaultValue);
                } catch (NoSuchFieldException e1) {
                    LOG.e(TAG, "Cannot find the field " + GRID_VIEW_VERTICAL_SPACING_FIELD_NAME
                            + " in grid " + VIEW_CLASS, e1);
                } catch (IllegalAccessException | IllegalArgumentException e2) {
                    LOG.e(TAG, "Unable to get the value of " + GRID_VIEW_VERTICAL_SPACING_FIELD_NAME
                            + " from grid " + VIEW_CLASS, e2);
                }
            } catch (IllegalAccessException | IllegalArgumentException
                    | NullPointerException | InvocationTargetException e) {
                LOG.e(TAG, "Unable to get the value from " + GRID_VIEW_GET_VERTICAL_SPACING_METHOD_NAME
                        + " method of grid " + VIEW_CLASS, e);
            }
        }
        return spacing;
    }

    /**
     * Getter for the rtl layout property of the provided View, this method can be removed as well as the constants once the
     * minimum API level is 17.
     *
     * @param view the view which property is retrieved
     * @return true if the view has its layout direction set to RTL (API 17), false otherwise
     */
    public static boolean isLayoutRtl(View view) {
        // Below API 17 there is no layout direction, so every view counts as left-to-right and
        // false is returned.
        return android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 <= android.os.Build.VERSION.SDK_INT
                && view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Helper methos for setting the alpha level on an image view
     *
     * @param imageView the ImageView that the alpha is set on
     * @param alpha the alpha value
     */
    public static void setAlphaOnImageView(ImageView imageView, int alpha) {
        // The int in the 0 to 255 range is scaled to the 0 to 1 range that View.setAlpha takes.
        imageView.setAlpha(alpha / 255f);
    }

    /**
     * Background setter for the provided View, this method can be removed when the minimum API level is 16
     *
     * @param view the View instance upon which the background is set
     * @param background the Drawable which is set as backgroun
     */
    public static void setBackround(View view, Drawable background) {
        // TODO use setBackground method once the min SDK level is set to 16
        if (16 > android.os.Build.VERSION.SDK_INT) {
            view.setBackgroundDrawable(background);
        } else {
            view.setBackground(background);
        }
    }

    /**
     * This method should be used in case if the start and end attributes are needed for denoting the compound drawables
     * and API 17 functionality is needed while retaining at the same time compatibility with APIs older than 17.
     * @param textView the view on which the left and right compound drawables are set
     * @param start the drawable that will be placed either as left or right depending on the layout direction
     * @param top the drawable that will be placed on top of the textview
     * @param end the drawable that will be placed either as left or right depending on the layout direction
     * @param bottom the drawable that will be placed on the bottom of the textview
     */
    public static void setCompoundDrawablesRelative(TextView textView, Drawable start, Drawable top, Drawable end, Drawable bottom) {
        // For apis lower than 17 use right or left drawables and disregard the start or end ones
        if(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 == android.os.Build.VERSION.SDK_INT) {
            boolean isTextViewRtl = isLayoutRtl(textView);
            textView.setCompoundDrawables(isTextViewRtl ? end : start, top, isTextViewRtl ? start : end, bottom);
        } else if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setCompoundDrawablesRelative(start, top, end, bottom);
        } else {
            textView.setCompoundDrawables(start, top, end, bottom);
        }
    }

    /**
     * Same version split as setCompoundDrawablesRelative, but each drawable gets its intrinsic
     * bounds instead of the bounds already set on it.
     */
    public static void setCompoundDrawablesRelativeWithIntrinsicBounds(TextView textView, Drawable start, Drawable top, Drawable end, Drawable bottom) {
        // For apis lower than 17 use right or left drawables and disregard the start or end ones
        if(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 == android.os.Build.VERSION.SDK_INT) {
            boolean isTextViewRtl = isLayoutRtl(textView);
            textView.setCompoundDrawablesWithIntrinsicBounds(isTextViewRtl ? end : start, top, isTextViewRtl ? start : end, bottom);
        } else if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
        }
    }

    /**
     * This method behaves as setCompoundDrawablesRelative but additionally will set the bounds of the
     * provided drawables to their intrinsic size
     *
     * @param textView the view on which the left and right compound drawables are set
     * @param leftDrawableId the left resource id of the drawable that will be set on the left side of the textview
     * @param topDrawableId the resource id of the drawable that will be set on top of the textview
     * @param rightDrawableId the resource id of the drawable that will be set on the right side of the textview
     * @param bottomDrawableId the resource id of the drawable that will be set on the bottom of the textview
     */
    public static void setCompoundDrawablesRelativeWithIntrinsicBounds(TextView textView, int leftDrawableId, int topDrawableId, int rightDrawableId, int bottomDrawableId) {
        // For apis lower than 17 use right or left drawables and disregard the start or end ones
        if(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 == android.os.Build.VERSION.SDK_INT) {
            boolean isTextViewRtl = isLayoutRtl(textView);
            textView.setCompoundDrawablesWithIntrinsicBounds(isTextViewRtl ? rightDrawableId : leftDrawableId, topDrawableId, isTextViewRtl ? leftDrawableId : rightDrawableId, bottomDrawableId);
        } else if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawableId, topDrawableId, rightDrawableId, bottomDrawableId);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(leftDrawableId, topDrawableId, rightDrawableId, bottomDrawableId);
        }
    }

    /**
     * Sets the cropToPadding property on the provided ImageView. CropToPadding property was added in API 16,
     * this method will be deprecated as soon as the Min SDK will be set to 16
     *
     * @param imageView The ImageView instance on which the cropToPadding property is set
     * @param cropToPadding True for cropToPadding property to be set i
     */
    public static void setCropToPaddingOnImageView(ImageView imageView, boolean cropToPadding) {
        // TODO use setCropToPadding method once the min SDK level is set to 16
        if(Build.VERSION_CODES.JELLY_BEAN <=  android.os.Build.VERSION.SDK_INT) {
            imageView.setCropToPadding(cropToPadding);
        }
    }

    /**
     * Sets the layout mode on the provided ViewGroup, this method can be removed as soon as the minimumAPI level is 18.
     * @param targetView the view which LayoutMode needs to be set.
     * @param layoutMode the layout mode that needs to be set.
     *
     * @see android.view.ViewGroup#setLayoutMode(int)
     */
    public static void setLayoutMode(ViewGroup targetView, int layoutMode) {
        // TODO use setLayoutMode method once the min SDK level is set to 18
        if(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 <=  Build.VERSION.SDK_INT) {
            targetView.setLayoutMode(layoutMode);
        }
    }

    /**
     * Enforces a layout request on the provided View, this method can be removed as soon as the minimum API level is 18.
     *
     * @param view the view for which the layout needs to be redone
     *
     * @see android.view.View#requestLayout()
     */
    public static void updateLayout(final View view) {
        // TODO use requestLayout method once the min SDK level is set to 18
        if(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 > android.os.Build.VERSION.SDK_INT) {
            view.requestLayout();
        } else {
            // A request made during a layout pass can be lost, so while the view is in layout the
            // check is retried every 20 ms until the pass ends.
            if(!view.isInLayout()) {
                view.requestLayout();
            } else {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateLayout(view);
                    }
                }, 20);
            }
        }
    }

    // This method is hiding getHorizontalSpacing method of GridView class and calls that method using reflection
    private static int getHorizontalSpacingBasedOnBuildVersion(GridView gridView,
                                                               int defaultValue) 
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // getMethod only finds public methods and throws NoSuchMethodException rather than
        // returning null, so the else branch is reached only by that exception path in the caller.
        Method getHorizontalSpacingMethod = GridView.class.getMethod(GRID_VIEW_GET_HORIZONTAL_SPACING_METHOD_NAME);
        if (getHorizontalSpacingMethod != null) {
            // Accessibility is restored after the call so the shared Method keeps its original
            // state.
            boolean initialStateOfMethodAccessible = getHorizontalSpacingMethod.isAccessible();
            if (!initialStateOfMethodAccessible) {
                getHorizontalSpacingMethod.setAccessible(true);
            }
            // The parameter is reused as the result, so it is returned unchanged when nothing is
            // read.
            defaultValue = (int) getHorizontalSpacingMethod.invoke(gridView);
            if (!initialStateOfMethodAccessible) {
                getHorizontalSpacingMethod.setAccessible(false);
            }
        } else {
            LOG.e(TAG, "Cannot find the method " + GRID_VIEW_GET_HORIZONTAL_SPACING_METHOD_NAME + " in grid " + VIEW_CLASS);
        }
        return defaultValue;
    }

    // This method should be invoked only in case if getHorizontalSpacing() method from GridView does not exists
    // This method is hiding the attribute of mHorizontalSpacing from GridView class and calls it using reflection
    private static int getHorizontalSpaceWhenNoSuchMethodException(GridView gridView,
                                                                   int defaultValue) 
            throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField throws NoSuchFieldException instead of returning null; the caller logs
        // that case and keeps its own default.
        Field horizontalSpacingField = GridView.class.getDeclaredField(GRID_VIEW_HORIZONTAL_SPACING_FIELD_NAME);
        if (horizontalSpacingField != null) {
            boolean initialStateOfFieldAccessible = horizontalSpacingField.isAccessible();
            if (!initialStateOfFieldAccessible) {
                horizontalSpacingField.setAccessible(true);
            }
            // The private field has to be made accessible before getInt; the original flag is put
            // back afterwards.
            defaultValue = horizontalSpacingField.getInt(gridView);
            if (!initialStateOfFieldAccessible) {
                horizontalSpacingField.setAccessible(false);
            }
        } else {
            LOG.e(TAG, "Cannot find the field " + GRID_VIEW_HORIZONTAL_SPACING_FIELD_NAME + " in grid " + VIEW_CLASS);
        }
        return defaultValue;
    }
    
    // This method is hiding getVerticalSpacing method of GridView class and calls that method using reflection
    private static int getVerticalSpacingBasedOnBuildVersion(GridView gridView,
                                                             int defaultValue) 
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Mirrors the horizontal lookup; the result replaces defaultValue only when invoke
        // succeeds.
        Method getVerticalSpacingMethod = GridView.class.getMethod(GRID_VIEW_GET_VERTICAL_SPACING_METHOD_NAME);
        if (getVerticalSpacingMethod != null) {
            boolean initialStateOfMethodAccessible = getVerticalSpacingMethod.isAccessible();
            if (!initialStateOfMethodAccessible) {
                getVerticalSpacingMethod.setAccessible(true);
            }
            defaultValue = (int) getVerticalSpacingMethod.invoke(gridView);
            if (!initialStateOfMethodAccessible) {
                getVerticalSpacingMethod.setAccessible(false);
            }
        } else {
            LOG.e(TAG, "Cannot find the method " + GRID_VIEW_GET_VERTICAL_SPACING_METHOD_NAME + " in grid " + VIEW_CLASS);
        }
        return defaultValue;
    }
    
    // This method should be invoked only in case if getVerticalSpacing() method from GirdView does not exists
    // This method is hiding the attribute of mVerticalSpacing from GirdView class and calls it using reflection
    private static int getVerticalSpaceWhenNoSuchMethodException(GridView gridView,
                                                                 int defaultValue) 
            throws NoSuchFieldException, IllegalAccessException {
        // Mirrors the horizontal field read, used only after the vertical getter method could not
        // be found.
        Field verticalSpacingField = GridView.class.getDeclaredField(GRID_VIEW_VERTICAL_SPACING_FIELD_NAME);
        if (verticalSpacingField != null) {
            boolean initialStateOfFieldAccessible = verticalSpacingField.isAccessible();
            if (!initialStateOfFieldAccessible) {
                verticalSpacingField.setAccessible(true);
            }
            defaultValue = verticalSpacingField.getInt(gridView);
            if (!initialStateOfFieldAccessible) {
                verticalSpacingField.setAccessible(false);
            }
        } else {
            LOG.e(TAG, "Cannot find the field " + GRID_VIEW_VERTICAL_SPACING_FIELD_NAME + " in grid " + VIEW_CLASS);
        }
        return defaultValue;
    }


    /**
     * Should be used as a replacement for the {@link android.widget.TextView}
     * when a tint for the compound drawables or text animations are needed.
     */
    public static class SelectableFontTextView extends TextView {

        // this is the text that will be appended after the loading text
        private static final String ELLIPSES_TEXT = "...";
        // this is the text we will use as filler
        private static final String FILLER_TEXT = "   ";
        private ColorStateList mTintColorStateList = null;
        // the delay after which the next ellipses step is shown
        private static final long DELAY_TIME_ELLIPSES = 300;
        // the delay after which the text switching will be advanced
        private static final long DELAY_TIME_TEXT_SWITCH = 2000;
        private String mText;
        private int mIndex;
        private int mTextIndex;
        private boolean mEllipsesRunning;
        private boolean mTextSwitchRunning;
        private Handler mHandler = new Handler();
        private String[] mTextArray;
        // A runnable for adding ellipses
        private Runnable ellipsesAdder = new Runnable() {
            @Override
            public void run() {
                // mIndex runs from 0 to 3, adding that many dots and padding with spaces to keep
                // three characters, so the text width stays fixed: at 1 the text is base plus "."
                // plus two spaces.
                setText(mText + ELLIPSES_TEXT.substring(0, mIndex) + FILLER_TEXT.substring(0,3 - mIndex));
                // Wraps 3 back to 0, giving the cycle of 0, 1, 2, 3 dots every 300 ms.
                mIndex = (mIndex + 1 ) % 4;
                mHandler.postDelayed(ellipsesAdder, DELAY_TIME_ELLIPSES);
            }
        };

        // A runnable for switching text after given time
        Runnable textSwitcher = new Runnable() {
            @Override
            public void run() {
                // mTextIndex is kept apart from the ellipsis counter, so the two animations do not
                // mix their counters.
                setText(mTextArray[mTextIndex]);
                // Wraps to the start of the array; an empty array would fail on the earlier index
                // read.
                mTextIndex = (mTextIndex + 1) % mTextArray.length;
                // Reposts itself, so it repeats until stopAnimating removes the callback.
                mHandler.postDelayed(textSwitcher, DELAY_TIME_TEXT_SWITCH);
            }
        };

        public SelectableFontTextView(Context context) {
            super(context);
            init(context, null);
        }

        public SelectableFontTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context, attrs);
        }

        public SelectableFontTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context, attrs);
        }

        public boolean setCustomFont(String customFont) {
            // customFont is null when we don't have a custom font Attr
            if(customFont != null) {
                Log.i(TAG,customFont);
            }
            return true;
        }

        public void setTint(int tintColorResId) {
            // Overwrites any tint read from XML; the list is applied on the next drawable state
            // change.
            mTintColorStateList = getContext().getResources().getColorStateList(tintColorResId);
        }

        @Override
        protected void drawableStateChanged() {
            super.drawableStateChanged();
            // Compound drawables are tinted again after every state change so the tint follows
            // pressed or selected states.
            updateDrawableTint(); // update the tint of the compound drawables for compatibility
        }

        protected void onDraw (Canvas canvas) {
            // With font padding turned off on API 16 and up, TextView's own drawing (the text within
            // its padding, and the compound drawables) is shifted up by 2dp.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !getIncludeFontPadding()) {
                canvas.save();
                // Moves the canvas up 2dp, which is roughly 4px at 2x density, so text sits
                // higher.
                canvas.translate(0, -(int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 2, getContext().getResources().getDisplayMetrics()));
                super.onDraw(canvas);
                canvas.restore();
            } else {
                super.onDraw(canvas);
            }
        }

        /**
         * starts adding ellipses after the current text of the textView
         */
        public void animateEllipses() {
            mIndex = 0;
            mEllipsesRunning = true;
            // The trimmed text becomes the base for the dots and is what stopAnimating puts back.
            mText = getText().toString().trim();
            // Removing any pending run first keeps a second call from starting two parallel loops.
            mHandler.removeCallbacks(ellipsesAdder);
            mHandler.postDelayed(ellipsesAdder, 0);
        }

        /**
         * replaces the current text string with the next one in the array every two seconds
         * restarts the process once he reaches the end of the array
         * @param strings the texts that are shown in turn
         */
        public void animateTextChanging(String[] strings) {
            mTextIndex = 0;
            mTextSwitchRunning = true;
            mTextArray = strings;
            // The current text is kept so stopAnimating can restore it after cycling.
            mText = getText().toString().trim();
            mHandler.removeCallbacks(textSwitcher);
            mHandler.postDelayed(textSwitcher, 0);
        }

        /**
         * stop the scheduled tasks from the handler and sets the current text to the initial text of the textview
         */
        public void stopAnimating() {
            mHandler.removeCallbacks(ellipsesAdder);
            mHandler.removeCallbacks(textSwitcher);
            mEllipsesRunning = false;
            mTextSwitchRunning = false;
            // mText is null if no animation was ever started, in which case the text is set to
            // null.
            setText(mText);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (mEllipsesRunning) {
                mHandler.removeCallbacks(ellipsesAdder);
                mHandler.post(ellipsesAdder);
            }
            if (mTextSwitchRunning) {
                mHandler.removeCallbacks(textSwitcher);
                mHandler.post(textSwitcher);
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            mHandler.removeCallbacks(ellipsesAdder);
            mHandler.removeCallbacks(textSwitcher);
            super.onDetachedFromWindow();
        }

        private void init(Context context, AttributeSet attrs) {
            if(attrs != null) {
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectableFontTextView);
                // index 2 holds the tint, index 1 the custom font
                mTintColorStateList = a.getColorStateList(2);
                String customFont = a.getString(1);
                a.recycle();
                setCustomFont(customFont);
            }
        }

        private void updateDrawableTint() {
            Drawable[] compoundDrawables = getCompoundDrawables();
            // Without a tint list the drawables are left as they are.
            if (compoundDrawables == null || mTintColorStateList == null) return;

            // A state with no matching color returns 0, which applyTint treats as clearing to
            // transparent.
            int currentTextColor = mTintColorStateList.getColorForState(getDrawableState(), 0);
            applyTint(compoundDrawables[0], currentTextColor);
            applyTint(compoundDrawables[1], currentTextColor);
            applyTint(compoundDrawables[2], currentTextColor);
            applyTint(compoundDrawables[3], currentTextColor);
        }

        private void applyTint(Drawable drawable, int tintColor) {
            if (drawable != null) {
                if (tintColor == 0) {
                    // A color of 0 with SRC_ATOP paints the drawable fully transparent instead of
                    // multiplying by black.
                    drawable.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
                } else {
                    drawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
                }
            }
        }

        // upper-cases the text when enabled, a replacement for android:textAllCaps
        private class AllCapsTransformationMethod implements TransformationMethod {

            private Locale mLocale;
            private boolean mEnabled;

            public AllCapsTransformationMethod(Context context) {
                // The locale is fixed at creation, so later locale changes are not reflected in
                // upper-casing.
                mLocale = context.getResources().getConfiguration().locale;
            }

            @Override
            public CharSequence getTransformation(CharSequence source, View view) {
                // Upper-cases only while enabled; a null source stays null.
                return mEnabled ? (source != null ? source.toString().toUpperCase(mLocale) : null) : source;
            }

            @Override
            public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                                       android.graphics.Rect previouslyFocusedRect) {

            }
        }
    }
}
