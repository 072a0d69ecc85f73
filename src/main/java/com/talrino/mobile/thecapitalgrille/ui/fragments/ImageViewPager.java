/*
 * Restores the stored adapter when attached without one, and splits touch handling with its
 * parent. It blocks the parent's interception from touch down, and gives it back once the drag
 * turns clearly vertical. storeAdapter must be called before the row is detached for the restore
 * to happen.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Image pager used inside a list row. It keeps its adapter so that a row re-attached by the
 * list gets its pages back, and keeps horizontal swipes from being taken by the list.
 */
public class ImageViewPager extends ViewPager {

    private PagerAdapter mStoredAdapter;
    private float mDownX;
    private float mDownY;

    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Remembers the adapter to restore on re-attach.
     */
    public void storeAdapter(PagerAdapter adapter) {
        mStoredAdapter = adapter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The restore happens only when no adapter is set, so an adapter set while binding the row
        // is kept.
        if (getAdapter() == null && mStoredAdapter != null) {
            setAdapter(mStoredAdapter);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            // From touch down the parent may not intercept, so horizontal drags reach the pager.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && getParent() != null) {
            float dx = Math.abs(ev.getX() - mDownX);
            float dy = Math.abs(ev.getY() - mDownY);
            // For example, dx 5 and dy 40 with a slop below 40 hands the gesture back to the list
            // for vertical scrolling.
            if (dy > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dy > dx) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
