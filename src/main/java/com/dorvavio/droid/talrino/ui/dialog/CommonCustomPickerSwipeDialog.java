/*
 * Wraps an Android Dialog with a title, an optional message, a swipe picker over an array of
 * strings and up to two buttons, and records the string the user scrolls to. The int createDialog
 * resolves resource ids into strings and a string array and passes them to the String overload.
 * setDialogAttribute and setCustomPicker fill the views held in the protected fields, so those
 * views must be assigned before either runs. Listeners and the title color are only stored until
 * show applies them, so they must be set before show.
 */
package com.dorvavio.droid.talrino.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorvavio.droid.common.utils.CommonUtils;
import com.dorvavio.droid.talrino.ui.view.CustomNumberPickerStyle;
import com.dorvavio.droid.talrino.ui.view.NumberPicker;

/**
 * Common dialog for picker
 *
 */
public class CommonCustomPickerSwipeDialog implements View.OnClickListener {
    /*---------------------------------------------------------------------------*/
    /* Instance fields                                                           */
    /*---------------------------------------------------------------------------*/
    protected Dialog dialog;
    protected CustomNumberPickerStyle mSwipePicker;
    /**
     * Picker index n always stands for values[n].
     */
    protected String[] values;
    /**
     * Zero marks an unused resource id or an unset title color.
     */
    public static final int NULL_PARAMETER = 0;
    protected Context mContext;
    protected TextView dialogTitle, dialogMessage;
    protected Button mNegativeButton, mPositiveButton;
    protected View.OnClickListener mNegativeListener, mPositiveListener;
    protected int resColorTitle = NULL_PARAMETER;
    /**
     * mSelectedDefaultValue picks the picker's starting row through getPositionItemSelected;
     * mValueSelected holds the latest choice.
     */
    protected String mSelectedDefaultValue, mValueSelected;
    /**
     * Becomes true only in the picker's change listener; nothing here resets it.
     */
    protected boolean isSelected = false;

    /*---------------------------------------------------------------------------*/
    /* Constructor                                                       */
    /*---------------------------------------------------------------------------*/

    public CommonCustomPickerSwipeDialog(Context context) {
        mContext = context;
    }

    /*---------------------------------------------------------------------------*/
    /* Internal methods                                                          */
    /*---------------------------------------------------------------------------*/

    /**
     * Set attribute's dialog
     */
    protected void setDialogAttribute(String title, String message, String positiveButton, String negativeButton) {
        // Only a null title hides the title view; an empty title is set as empty text.
        if (title != null) {
            dialogTitle.setText(title);
        } else {
            dialogTitle.setVisibility(View.GONE);
        }
        if (!CommonUtils.isEmptyTextOrNull(message)) {
            dialogMessage.setText(message);
        } else {
            dialogMessage.setVisibility(View.GONE);
        }
        // Buttons are only ever made visible here, never hidden, so a button given no text keeps
        // the visibility it already had.
        if (!TextUtils.isEmpty(positiveButton)) {
            mPositiveButton.setText(positiveButton);
            mPositiveButton.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(negativeButton)) {
            mNegativeButton.setText(negativeButton);
            mNegativeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set custom picker
     */
    protected void setCustomPicker() {
        mSwipePicker.setVisibility(View.VISIBLE);
        mSwipePicker.setMinValue(0);
        // The range 0 to values.length - 1 gives one picker row per entry, so values must be set
        // first.
        mSwipePicker.setMaxValue(values.length - 1);
        mSwipePicker.setDisplayedValues(values);
        mSwipePicker.setWrapSelectorWheel(false);
        // Starts on the row matching mSelectedDefaultValue, or on row 0 when there is none.
        mSwipePicker.setValue(getPositionItemSelected());
        mSwipePicker.setDisplayedValues(values);
        mSwipePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The listener is attached after the starting value is set, so that initial setValue does
        // not count as a selection.
        mSwipePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mValueSelected = values[newVal];
                isSelected = true;
            }
        });
    }

    /*---------------------------------------------------------------------------*/
    /* Public methods                                                            */
    /*---------------------------------------------------------------------------*/

    /**
     * Create flow dialog
     */
    public void createDialog(int dialogTitle, int dialogMessage, int resPositiveButton,
                             int resNegativeButton, int resValues) {
        // Title and button ids equal to NULL_PARAMETER stay null, but the message and values ids
        // are always resolved, so they must name real resources; the default selection is passed
        // as null.
        Resources resources = mContext.getResources();
        String title = null, message = null, positiveButton = null, negativeButton = null;
        String[] values;
        if (dialogTitle != NULL_PARAMETER) {
            title = resources.getString(dialogTitle);
        }
        if (resPositiveButton != NULL_PARAMETER) {
            positiveButton = resources.getString(resPositiveButton);
        }
        if (resNegativeButton != NULL_PARAMETER) {
            negativeButton = resources.getString(resNegativeButton);
        }
        message = resources.getString(dialogMessage);
        values = resources.getStringArray(resValues);
        createDialog(title, message, positiveButton, negativeButton, values, null);
    }

    public void createDialog(String title, String message, String positiveButton,
                             String negativeButton, String[] values, String mSelectedDefaultValue) {

    }

    /**
     * Set resId of title color
     */
    public void setTitleColor(int resId) {
        this.resColorTitle = resId;
    }

    /**
     * Set click listener of positive button
     */
    public void setOnPositiveButtonClickListener(View.OnClickListener positiveListener) {
        this.mPositiveListener = positiveListener;
    }

    /**
     * Set click listener of negative button
     */
    public void setOnNegativeButtonClickListener(View.OnClickListener negativeListener) {
        this.mNegativeListener = negativeListener;
    }

    /**
     * show the dialog
     */
    public void show() {
        if (dialog != null) {
            // Uses greater than zero, so unset and negative ids both keep the view's own color.
            if (resColorTitle > NULL_PARAMETER) {
                dialogTitle.setTextColor(mContext.getResources().getColor(resColorTitle));
            }
            // A custom listener replaces the default dismiss, so it must close the dialog itself
            // if that is wanted.
            if (mPositiveListener != null) {
                mPositiveButton.setOnClickListener(mPositiveListener);
            } else {
                mPositiveButton.setOnClickListener(this);
            }

            if (mNegativeListener != null) {
                mNegativeButton.setOnClickListener(mNegativeListener);
            } else {
                mNegativeButton.setOnClickListener(this);
            }
            // BadTokenException is thrown when the window token is no longer valid, as when the
            // owning activity has finished; it is logged and the dialog stays hidden.
            try {
                // Repeated calls while the dialog is open do not show it again.
                if (!isShowing()) {
                    dialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                Log.e("ERROR", "a bad token exception was thrown", e);
            }

        }
    }

    /**
     * Hide the dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Check dialog is showing
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onClick(View view) {
        // Default action for buttons that have no listener of their own.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Get access to internal dialog.
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * @return String of selected valued in customized picker
     */
    public String getValueSelected() {
        // Null until the user moves the picker or setValueSelected is called; the starting row
        // alone does not set it.
        return mValueSelected;
    }

    public void setValueSelected(String mValueSelect) {
        this.mValueSelected = mValueSelect;
    }

    /**
     * Get position of item
     */
    public int getPositionItemSelected() {
        // Matching ignores case, and the last match wins: values {"a","B","b"} with default "b"
        // give 2. No match, no values or no default gives 0.
        int position = 0, i = 0;
        if (values == null || values.length == 0 || mSelectedDefaultValue == null) {
            return position;
        }
        for (i = 0; i < values.length; i++) {
            if (values[i].equalsIgnoreCase(mSelectedDefaultValue)) {
                position = i;
            }
        }
        return position;
    }
}
