package com.talrino.mobile.thecapitalgrille.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;

import java.util.List;

/**
 * A horizontally scrolling tab indicator component.
 * <p>
 * To use the component, simply add it to your xml file and then call{@link #setViewPager(List)} providing String list.
 * The colors can be customized in two ways. Firstly, you can provide an array of colors (
 * {@link #setSelectedIndicatorColors(int...)}) which will be repeated when needed. Secondly, you can
 * provide a custom {@link TabColorizer} (through {@link #setCustomTabColorizer(TabColorizer)}). This
 * gives you much fine-grained control.
 */
public class SlidingTabLayout extends HorizontalScrollView implements View.OnClickListener {
    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);
    }

    /**
     * Arbitrary title offset in DIPs.
     */
    private static final int TITLE_OFFSET_DIPS = 24;

    /**
     * Default padding for each tab.
     */
    private static final int TAB_VIEW_PADDING_DIPS = 16;

    /**
     * Default text size for each tab.
     */
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    /**
     * 24dp in pixels, subtracted when scrolling so the selected tab is not flush against the left
     * edge.
     */
    private int mTitleOffset;

    private int mTabViewLayoutId;
    private int mTabViewTextViewId;

    /**
     * Stored but never read in this class.
     */
    private boolean mDistributeEvenly;

    /**
     * Keyed by tab index. Entries must be added before setViewPager, because descriptions are
     * applied only while the tabs are being built.
     */
    private SparseArray<String> mContentDescriptions = new SparseArray<>();

    private final SlidingTabStrip mTabStrip;
    private OnTabChanged mOnTabChanged = null;
    private List<String> mTabString = null;

    public SlidingTabLayout(final Context context) {
        this(context, null);
    }

    public SlidingTabLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(final TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setDistributeEvenly(final boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setSelectedIndicatorColors(final int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    public void setOnTabChangeListener(final OnTabChanged tabChanged) {
        this.mOnTabChanged = tabChanged;

    }

    public void setCustomTabView(final int layoutResId, final int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Rebuilds all tabs from the list. Null clears the strip and leaves it empty.
     */
    public void setViewPager(final List<String> tabString) {
        mTabStrip.removeAllViews();

        mTabString = tabString;
        if (mTabString != null) {
            populateTabStrip();
        }
    }

    /**
     * Out-of-range positions are ignored. A valid position behaves as if the user had tapped that
     * tab, including firing the listener.
     */
    public void setSelectedPageTab(final int position) {
        if (mTabStrip.getChildCount() > position) {
            onClick(mTabStrip.getChildAt(position));
        }
    }

    protected CustomSelectableFontTextView createDefaultTabView(final Context context) {
        final float density = getResources().getDisplayMetrics().density;
        int padding = (int) (TAB_VIEW_PADDING_DIPS * density);

        final CustomSelectableFontTextView textView = new CustomSelectableFontTextView(context);
        textView.setGravity(Gravity.LEFT);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(padding, 0, 0, 0);
        textView.setLayoutParams(param);

        final TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                outValue, true);
        textView.setBackgroundResource(outValue.resourceId);

        textView.setAllCaps(true);

        textView.setPadding(0, padding, padding, padding);
        return textView;
    }

    private void populateTabStrip() {
        int length = mTabString.size();


        for (int i = 0; i < length; i++) {
            View tabView = null;
            CustomSelectableFontTextView tabTitleView = null;


            // Both ids must be set together. A nonzero layout id with a missing text id gives a
            // null title view.
            if (mTabViewLayoutId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip,
                        false);
                tabTitleView = (CustomSelectableFontTextView) tabView.findViewById(mTabViewTextViewId);
            }



            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }


            // The cast assumes any TextView tab is a CustomSelectableFontTextView. A plain
            // TextView here throws ClassCastException.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (CustomSelectableFontTextView) tabView;

            }


            if (tabTitleView != null) {
                // Set the tab title on the TextView
                tabTitleView.setText(mTabString.get(i));

            }

            final String desc = mContentDescriptions.get(i, null);
            if (desc != null && tabView != null) {
                tabView.setContentDescription(desc);
            }
            if (tabView != null) {
                tabView.setOnClickListener(this);
                // The tag carries the tab index, and onClick parses it back, so every tab must
                // keep this tag.
                tabView.setTag(i);
                mTabStrip.addView(tabView);
                if (tabTitleView != null) {
                    tabTitleView.setTextColor(getResources().getColor(R.color.secondary_color));
                    // Overrides the 12sp default set in createDefaultTabView with 14sp.
                    tabTitleView.setTextSize(14);



                }
            }
        }

    }

    public void setContentDescription(final int i, final String desc) {
        mContentDescriptions.put(i, desc);
    }

    private void scrollToTab(final int tabIndex, final int positionOffset) {
        final int tabStripChildCount = mTabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        final View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // The first tab with no offset scrolls to 0 and is not shifted by mTitleOffset.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= mTitleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Delegate interface for {@link SlidingTabLayout}
     */
    public interface OnTabChanged {
        /**
         * @param position return the position of selected item
         */
        void onSlidingTabChanged(int position);
    }

    @Override
    public void onClick(final View v) {
        // Requires a tag set by populateTabStrip; a view without a tag throws
        // NullPointerException.
        final int position = Integer.parseInt(v.getTag().toString());
        mTabStrip.onViewPagerPageChanged(position, 0);
        scrollToTab(position, 0);
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(position == i);
            if (mOnTabChanged != null && v == (mTabStrip.getChildAt(i))) {
                mOnTabChanged.onSlidingTabChanged(i);
                //has to compare the view because getTag() might return 0 (tag index could be 0 sometimes)
            }
        }
    }

}
