/*
 * Passes every scroll position change of the ScrollView to one optional listener, with the new and
 * old offsets in pixels, after the superclass has handled the change.
 */
package com.talrino.mobile.thecapitalgrille.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll changes to a listener, used to load more content when the
 * bottom is reached.
 */
public class WineLockerScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public interface ScrollViewListener {
        void onScrollChanged(WineLockerScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public WineLockerScrollView(Context context) {
        super(context);
    }

    public WineLockerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WineLockerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The superclass runs first, so the listener sees the ScrollView's own state already
        // updated. With no listener set, scrolling works unchanged.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
