/*
 * init blocks focus for all descendants as the picker is built. addView inspects each child as the
 * superclass adds it, and turns focus and the cursor off on the EditText.
 */
package com.dorvavio.droid.talrino.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Swipe-only number picker: its text field is not editable and takes the picker's text colour.
 */
public class CustomNumberPickerStyle extends NumberPicker {

    public CustomNumberPickerStyle(Context context) {
        super(context);
        init();
    }

    public CustomNumberPickerStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomNumberPickerStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With descendant focus blocked, the text field cannot take focus, so values change only
        // through the picker's own gestures.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Checking each child as it is added catches the text field whenever it is created,
        // without searching the children afterwards.
        super.addView(child, index, params);
        if (child instanceof EditText) {
            EditText editText = (EditText) child;
            editText.setFocusable(false);
            editText.setCursorVisible(false);
        }
    }
}
