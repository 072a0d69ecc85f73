/*
 * Paints below the tabs it holds: a translucent border across the full width in the theme's
 * foreground color, and a colored indicator bar under the selected tab. onViewPagerPageChanged
 * stores the selected position and scroll offset and invalidates. onDraw then places the bar
 * between the current and next tab by that offset and blends their colors. Colors come from a
 * custom colorizer if one is set, otherwise from a list repeated across the tabs.
 */
package com.talrino.mobile.thecapitalgrille.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside {@link SlidingTabLayout}. It draws a thin line along its bottom and a
 * thicker indicator under the selected tab, sliding between tabs by the page offset.
 */
class SlidingTabStrip extends LinearLayout {

    private static final int BOTTOM_BORDER_THICKNESS_DIPS = 1;
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;
    private static final int BOTTOM_BORDER_ALPHA = 0x26;

    private final int mBottomBorderThickness;
    private final Paint mBottomBorderPaint = new Paint();
    private final int mSelectedIndicatorThickness;
    private final Paint mSelectedIndicatorPaint = new Paint();

    private int mSelectedPosition;
    private float mSelectionOffset;

    private SlidingTabLayout.TabColorizer mCustomTabColorizer;
    /**
     * Used whenever no custom colorizer is set; it starts with the single default color.
     */
    private final RepeatingTabColorizer mDefaultTabColorizer = new RepeatingTabColorizer();

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; without this, the border and indicator would never
        // appear.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        // The border takes the theme's foreground color, faded.
        TypedValue outValue = new TypedValue();
        int foreground = Color.BLACK;
        // Only a resolved color value is used; any other value type keeps black.
        if (context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true)
                && outValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && outValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            foreground = outValue.data;
        }
        mBottomBorderPaint.setColor(Color.argb(BOTTOM_BORDER_ALPHA, Color.red(foreground),
                Color.green(foreground), Color.blue(foreground)));
        // Thicknesses are truncated to whole pixels: at density 1.5 the border is 1 pixel and the
        // indicator 4, since 4.5 is cut down.
        mBottomBorderThickness = (int) (BOTTOM_BORDER_THICKNESS_DIPS * density);
        mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        mDefaultTabColorizer.setIndicatorColors(DEFAULT_INDICATOR_COLOR);
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        mCustomTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // A custom colorizer is dropped so these colors are used.
        mCustomTabColorizer = null;
        mDefaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    /**
     * Only stores the values and asks for a redraw; the indicator moves in the next onDraw.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = mCustomTabColorizer != null
                ? mCustomTabColorizer : mDefaultTabColorizer;

        // A selected position at or beyond the tab count draws no indicator, only the border.
        if (childCount > 0 && mSelectedPosition < childCount) {
            View selectedTab = getChildAt(mSelectedPosition);
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            int color = tabColorizer.getIndicatorColor(mSelectedPosition);

            // Part way to the next tab, the indicator spans between both and mixes their colors.
            if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                int nextColor = tabColorizer.getIndicatorColor(mSelectedPosition + 1);
                if (color != nextColor) {
                    // The next tab's color is weighted by the offset, so the mix moves fully to it
                    // as the offset nears 1.
                    color = blendColors(nextColor, color, mSelectionOffset);
                }
                View nextTab = getChildAt(mSelectedPosition + 1);
                // Example: a tab from 0 to 100 and the next from 100 to 250 at offset 0.25 give an
                // indicator from 25 to 137, after truncation of 137.5.
                left = (int) (mSelectionOffset * nextTab.getLeft() + (1.0f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTab.getRight() + (1.0f - mSelectionOffset) * right);
            }

            mSelectedIndicatorPaint.setColor(color);
            canvas.drawRect(left, height - mSelectedIndicatorThickness, right, height,
                    mSelectedIndicatorPaint);
        }

        // The border is drawn last, so it lies over the indicator's bottom pixels.
        canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);
    }

    /**
     * Mixes two colors: a ratio of 1 gives color1, 0 gives color2.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // Color.rgb makes the result fully opaque, so any alpha in the inputs is dropped.
        return Color.rgb(mix(Color.red(color1), Color.red(color2), ratio),
                mix(Color.green(color1), Color.green(color2), ratio),
                mix(Color.blue(color1), Color.blue(color2), ratio));
    }

    private static int mix(int channel1, int channel2, float ratio) {
        // Example: channels 200 and 100 at ratio 0.25 give 125.
        return (int) (channel1 * ratio + channel2 * (1f - ratio));
    }

    /**
     * Repeats the given colors over the tabs.
     */
    private static class RepeatingTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] mIndicatorColors;

        @Override
        public int getIndicatorColor(int position) {
            // Example with two colors: tab 3 takes the second, since 3 % 2 is 1.
            return mIndicatorColors[position % mIndicatorColors.length];
        }

        void setIndicatorColors(int... colors) {
            // The varargs array is kept as passed, not copied.
            mIndicatorColors = colors;
        }
    }
}
