/*
 * onTouchEvent records where a touch starts and compares each later move against that point. For a
 * mainly sideways drag it asks the parent chain to stop intercepting, and it lifts that request
 * when the gesture ends. All three constructors call init, so the touch slop is set before any
 * touch arrives.
 */
package com.dorvavio.droid.talrino.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * Web view for a swipeable carousel inside a vertically scrolling screen: once a touch moves more
 * sideways than up or down, the parents may not take it, so the carousel gets the swipe.
 */
public class CarouselCustomWebView extends CustomWebView {

    private float mDownX;
    private float mDownY;
    /**
     * Device-scaled distance, in pixels, that a finger must travel before a move counts as a drag.
     */
    private int mTouchSlop;

    public CarouselCustomWebView(Context context) {
        super(context);
        init(context);
    }

    public CarouselCustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CarouselCustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - mDownX);
                float dy = Math.abs(event.getY() - mDownY);
                // Example: with a slop of 16, a move of dx 20 and dy 5 blocks interception, while
                // dx 20 and dy 30 leaves the vertical scroll to the parent.
                if (parent != null && dx > mTouchSlop && dx > dy) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            // Clearing the request on both up and cancel gives the parent interception back even
            // when the gesture is taken away mid-drag.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        // The web view still receives every event, so its own scrolling and taps work whatever the
        // parent was told.
        return super.onTouchEvent(event);
    }
}
