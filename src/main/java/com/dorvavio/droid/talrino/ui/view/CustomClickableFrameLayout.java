/*
 * Every constructor runs init, so the view is clickable and focusable whether it is built in code
 * or inflated from XML.
 */
package com.dorvavio.droid.talrino.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame layout that is clickable and focusable by default, so it takes the clicks of its content.
 */
public class CustomClickableFrameLayout extends FrameLayout {

    public CustomClickableFrameLayout(Context context) {
        super(context);
        init();
    }

    public CustomClickableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomClickableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A clickable view consumes the touches that reach it even with no click listener set, so
        // those touches stop here instead of passing to views behind it.
        setClickable(true);
        setFocusable(true);
    }
}
