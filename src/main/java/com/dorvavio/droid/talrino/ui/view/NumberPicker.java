/*
 * Adapter over the platform NumberPicker whose listener interface receives this subclass type.
 * setOnValueChangedListener wraps that listener in a platform listener, which forwards the old and
 * new values with this picker as the source.
 */
package com.dorvavio.droid.talrino.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Number picker whose value-change listener receives this picker type.
 */
public class NumberPicker extends android.widget.NumberPicker {

    /**
     * Called when the picker's value changes.
     */
    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        // Null clears the platform listener rather than being wrapped, since a wrapped null would
        // throw on the first value change.
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                // Passes NumberPicker.this instead of the platform picker argument, so listeners
                // need no cast.
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }
}
