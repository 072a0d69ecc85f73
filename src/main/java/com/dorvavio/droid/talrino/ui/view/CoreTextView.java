/*
 * AppCompatTextView subclass that only forwards the three standard view constructors, so it can be
 * created in code or inflated from layouts. It adds no behaviour of its own.
 */
package com.dorvavio.droid.talrino.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Base text view of the framework's custom text views.
 */
public class CoreTextView extends AppCompatTextView {

    public CoreTextView(Context context) {
        super(context);
    }

    public CoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
