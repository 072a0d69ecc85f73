/*
 * Builds and shows a popup with an optional title, a message and up to two vertically stacked
 * buttons from a fixed layout. Callers first call one of the createDialog overloads, then may
 * register click listeners, then call show. The overloads chain from resource ids to strings to
 * the full version, which inflates the dialog and keeps the button views. show binds the listeners
 * and displays the dialog. A button without a custom listener falls back to this object's onClick,
 * which closes the dialog and clears the IS_CLICKED preference.
 */
package com.talrino.mobile.thecapitalgrille.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.dorvavio.droid.talrino.config.PreferenceManager;

public class CustomDialogVerticalButton implements View.OnClickListener {
    private Context mContext;
    private Dialog dialog;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private OnClickListener mPositiveListener;
    private OnClickListener mNegativeListener;
    /**
     * A resource id of 0 means "no value" in the id-based createDialog, so the matching text stays
     * null.
     */
    private static final int NULL_PARAMETER = 0;

    public CustomDialogVerticalButton(Context context) {
        mContext = context;
    }

    /**
     * This function use to create double button dialog.
     *
     * @param title:         title of this dialog.
     * @param message:       message of this dialog.
     * @param positiveButton: text of positive button.
     * @param negativeButton:   text of negative button.
     */
    public void createDialog(int title, int message, int positiveButton,
                             int negativeButton) {

        // Without a context no resources can be read, so the call does nothing and a later show
        // finds no dialog.
        if (mContext != null) {
            Resources resource = mContext.getResources();
            // These locals hold resolved strings and shadow the Button fields of the same names,
            // which this method never touches.
            String mTitle = null;
            String mNegativeButton = null;
            String mPositiveButton = null;

            if (NULL_PARAMETER != title) {
                mTitle = resource.getString(title);
            }
            if (NULL_PARAMETER != negativeButton) {
                mNegativeButton = resource.getString(negativeButton);
            }
            if (NULL_PARAMETER != positiveButton) {
                mPositiveButton = resource.getString(positiveButton);
            }
            // The id-based overload always lets a touch outside cancel the dialog; use a string
            // overload to choose otherwise.
            boolean canceledOnTouchOutside = true;
            // The message id is not checked against NULL_PARAMETER, so it must always be a real
            // string resource.
            String mMessage = resource.getString(message);
            createDialog(mTitle, mMessage, mPositiveButton,
                    mNegativeButton, canceledOnTouchOutside);

        }

    }

    /**
     * This function use to create double button dialog.
     *
     * @param title:             title of this dialog.
     * @param message:           message of this dialog.
     * @param positiveButton:    text of positive button.
     * @param negativeButton:    text of negative button.
     */
    public void createDialog(String title, String message,
                             String positiveButton, String negativeButton,
                             boolean canceledOnTouchOutside) {
        // Passes no fallback context, so this path only builds a dialog when the constructor
        // received one.
        createDialog(title, message, positiveButton, negativeButton, canceledOnTouchOutside, null);
    }

    /**
     * This function use to create double button dialog.
     *
     * @param title:             title of this dialog.
     * @param message:           message of this dialog.
     * @param positiveButton:    text of positive button.
     * @param negativeButton:    text of negative button.
     */
    public void createDialog(String title, String message,
                             String positiveButton, String negativeButton,
                             boolean canceledOnTouchOutside, Context context) {

        // The stored context wins. The argument is used only when the constructor got none, and it
        // then replaces the field for show and onClick.
        if (mContext == null) {
            if (context != null) {
                mContext = context;
            } else {
                return;
            }
        }

        // Each call builds a new Dialog and rebinds the button fields, so an earlier dialog can no
        // longer be dismissed through this object.
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_popup_dialog_vertical_button);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        TextView dialogTitle = ((TextView) dialog.findViewById(R.id.common_popup_dialog_title));
        // A null title removes the title view from the layout; an empty title leaves it visible
        // and blank.
        if (title != null) {
            dialogTitle.setText(title);
        } else {
            dialogTitle.setVisibility(View.GONE);
        }

        TextView dialogMessage = ((TextView) dialog.findViewById(R.id.common_popup_dialog_message));
        dialogMessage.setText(message);
        mPositiveButton = (Button) dialog
                .findViewById(R.id.common_popup_dialog_positive_button);
        mNegativeButton = (Button) dialog
                .findViewById(R.id.common_popup_dialog_negative_button);

        // A label only ever switches a button to VISIBLE; with a null or empty label the button
        // keeps the visibility set in the layout.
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
     * This method is used to set onclick listener
     * into positive button of dialog
     *
     * @param mPositiveListener: {@link View.OnClickListener}
     */
    public void setOnPositiveButtonClickListener(OnClickListener mPositiveListener) {
        this.mPositiveListener = mPositiveListener;
    }

    /**
     * This method is used to set onclick listener
     * into negative button of dialog
     *
     * @param mNegativeListener: {@link View.OnClickListener}
     */
    public void setOnNegativeButtonClickListener(OnClickListener mNegativeListener) {
        this.mNegativeListener = mNegativeListener;
    }

    /**
     * This function use to show double button dialog.
     */
    public void show() {

        // Listeners are bound here rather than in createDialog, so setters called between
        // createDialog and show still take effect. Calling show before any createDialog does
        // nothing.
        if (dialog != null) {
            // A custom listener replaces this object's onClick, so the dialog is not dismissed and
            // IS_CLICKED is not reset unless that listener does it.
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

            // The cast requires the context to be an Activity, and nothing is shown while that
            // activity is finishing. The isShowing check avoids showing the same dialog twice.
            if (!isShowing()) {
                if (!((Activity) mContext).isFinishing()) {
                    dialog.show();
                }
            }

        }

    }

    /**
     * This function use to dismiss custom dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * This function use to check custom dialog is show or not.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * This function dismisses the dialog and resets
     * the clicked flag
     */
    @Override
    public void onClick(View v) {
        // Dismisses the dialog and sets the IS_CLICKED boolean preference to false for the stored
        // context; with no dialog neither happens.
        if (dialog != null) {
            dialog.dismiss();
            PreferenceManager.IS_CLICKED.setBooleanValue(mContext, false);
        }
    }
}
