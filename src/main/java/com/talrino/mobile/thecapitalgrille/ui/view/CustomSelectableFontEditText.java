/*
 * Extends EditText with a font taken from an asset path and with custom accessibility text. The
 * two constructors that take attributes read a font path and a hint message from the
 * SelectableFontTextView styleable. The accessibility overrides then speak either the field's
 * text, a message set through setCustomAccessibilityMessage, or the hint message.
 */
package com.talrino.mobile.thecapitalgrille.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import com.talrino.mobile.thecapitalgrille.R;

public class CustomSelectableFontEditText extends EditText {
    public static final String TAG = "SelectableFontEditText";

    private String accessibilityMessage;
    private String customMessage;

    public CustomSelectableFontEditText(Context context) {
        // This constructor reads no attributes, so no font or hint message is set.
        super(context);
    }

    public CustomSelectableFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public CustomSelectableFontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectableFontTextView);

        // Index 1 is read as the font asset path and index 0 as the accessibility hint message.
        String customFont = typedArray.getString(1);
        accessibilityMessage = typedArray.getString(0);
        setCustomFont(context, customFont);

        typedArray.recycle();
    }

    public boolean setCustomFont(Context context, String asset) {
        Typeface fontTypeFace = null;
        // A null path leaves the current typeface; a font that fails to load is logged and
        // skipped.
        if (asset != null) {
            try {
                fontTypeFace = Typeface.createFromAsset(context.getAssets(), asset);
                setTypeface(fontTypeFace, Typeface.NORMAL);
            } catch (Exception e) {
                Log.e("ERROR", "an exception was thrown", e);
            }
        }
        // Returns true whether or not a font was applied.
        return true;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(CustomSelectableFontEditText.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(CustomSelectableFontEditText.class.getName());
        Editable text = getText();
        // An empty field reads as "Edit Box, " plus the hint; a filled field reads as "Edit Box, "
        // plus the custom message when one is set.
        if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(accessibilityMessage)) {
            info.setText("Edit Box, " + accessibilityMessage);
        } else if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(customMessage)) {
            info.setText("Edit Box, " + customMessage);
        } else {
            super.onInitializeAccessibilityNodeInfo(info);
        }
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        Editable text = getText();
        // The event text follows a fixed precedence: the typed text when no custom message is set,
        // then the custom message, then the hint; if all are empty, the default behavior runs.
        if (!TextUtils.isEmpty(text) && TextUtils.isEmpty(customMessage)) {
            event.getText().add(text);
        } else if (!TextUtils.isEmpty(customMessage)) {
            event.getText().add(customMessage);
        } else if (!TextUtils.isEmpty(accessibilityMessage)) {
            event.getText().add(accessibilityMessage);
        } else {
            super.onPopulateAccessibilityEvent(event);
        }
    }

    public void setCustomAccessibilityMessage(String customMessage) {
        this.customMessage = customMessage;
    }
}
