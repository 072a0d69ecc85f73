/*
 * Links SlidingTabLayout to a ViewPager in one call. setViewPager reads every page title and hands
 * them to the superclass's list-based setViewPager. It then reapplies even widths to the tabs and
 * wires two listeners, so a tab tap moves the pager and a page change selects the tab. The
 * even-width flag is remembered here so distributeTabs can run after the tabs are rebuilt; set it
 * before setViewPager, because setting it afterwards only reaches the superclass.
 */
package com.talrino.mobile.thecapitalgrille.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The SlidingTabLayout driven by a ViewPager: the tabs are the adapter's page titles, a tap on a
 * tab shows its page and a page change selects its tab.
 */
public class SlidingTabPagerLayout extends SlidingTabLayout {

    private boolean mDistributeEvenly;
    private ViewPager mViewPager;

    public SlidingTabPagerLayout(final Context context) {
        this(context, null);
    }

    public SlidingTabPagerLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabPagerLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With true, every tab gets an equal share of the width left beside the tabs' words.
     */
    @Override
    public void setDistributeEvenly(final boolean distributeEvenly) {
        super.setDistributeEvenly(distributeEvenly);
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Builds the tabs from the pager's adapter and keeps tabs and pages in step.
     */
    public void setViewPager(final ViewPager viewPager) {
        mViewPager = viewPager;
        final List<String> titles = new ArrayList<>();
        final PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                final CharSequence title = adapter.getPageTitle(i);
                // A missing title becomes an empty string label.
                titles.add(title != null ? title.toString() : "");
            }
        }
        setViewPager(titles);
        if (mDistributeEvenly) {
            distributeTabs();
        }
        // With no pager, an empty title list is passed on and any previous tab listener is
        // cleared.
        if (viewPager == null) {
            setOnTabChangeListener(null);
            return;
        }
        setOnTabChangeListener(new OnTabChanged() {
            @Override
            public void onSlidingTabChanged(final int position) {
                // The check skips setCurrentItem when the pager already shows the tapped page.
                if (mViewPager.getCurrentItem() != position) {
                    mViewPager.setCurrentItem(position);
                }
            }
        });
        // Each call adds one more listener to the pager; none added earlier is removed here.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                setSelectedPageTab(position);
            }
        });
        // Selects the tab of the page shown now, since no page change event fires for it.
        setSelectedPageTab(viewPager.getCurrentItem());
    }

    private void distributeTabs() {
        // Runs only when the first child is a LinearLayout, which is taken as the tab strip.
        if (getChildCount() == 0 || !(getChildAt(0) instanceof LinearLayout)) {
            return;
        }
        final ViewGroup strip = (ViewGroup) getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            final View tab = strip.getChildAt(i);
            // Each tab keeps the width of its words and takes an equal share of the room left.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            tab.setLayoutParams(params);
        }
    }
}
