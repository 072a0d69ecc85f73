package com.talrino.mobile.thecapitalgrille.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

/**
 * A custom TextEdit control which listens to Back button click and hide keyboard.
 */
public class CustomBackButtonHandlerEditText extends CustomSelectableFontEditText {

    private OnBackPressedListener mOnBackPressed;

    /* constructor */
    public CustomBackButtonHandlerEditText(Context context) {
        super(context);
    }

    /* constructor */
    public CustomBackButtonHandlerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* constructor */
    public CustomBackButtonHandlerEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The super result is returned, so keys seen before the IME are only reported consumed
        // when the superclass consumes them.
        boolean handled = super.onKeyPreIme(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Hide keyboard
            InputMethodManager mgr = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The listener only fires when the input method service is available; with no manager
            // the back press is swallowed silently.
            if (mgr != null) {
                mgr.hideSoftInputFromWindow(getWindowToken(), 0);
                if (mOnBackPressed != null) {
                    mOnBackPressed.onBackPressed();
                }
            }
        }

        return handled;
    }

    /**
     * Passing null clears the listener, and back presses then only hide the keyboard.
     */
    public void setOnBackPressListener(OnBackPressedListener backPressedListener) {
        mOnBackPressed = backPressedListener;
    }

    @Override
    public boolean performClick() {
        // Perform edit text click
        return super.performClick();
    }

    /* back button click listener */
    public interface OnBackPressedListener {
        void onBackPressed();
    }
}
