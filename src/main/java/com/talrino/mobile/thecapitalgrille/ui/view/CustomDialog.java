package com.talrino.mobile.thecapitalgrille.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.thecapitalgrille.R;

/**
 * A custom dialog view with message, title and buttons Positive and Negative.
 */
public class CustomDialog extends DialogFragment implements View.OnClickListener {

    private String mTitle = null, mMessage = null;
    private CharSequence mCustomStyleMessage = null;
    private boolean isCustomStyleMessage = false;
    private String mNegativeButtonText = null, mPositiveButtonText = null;

    private boolean mShouldOutsideTouch = false;

    private int mPositiveButtonColor = 0, mNegativeButtonColor = 0;
    private int mTitleTextColor = 0, mMessageTextColor = 0;

    private CustomSelectableFontTextView mTitleTextView = null, mMessageTextView = null,
            mPositiveButton = null, mNegativeButton = null;

    private OnDialogListener mOnDialogListener = null;

    private Context mContext = null;
    private boolean isTermCondition = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getContext() != null) {
            // getContext() is cast to Activity, so this dialog must be hosted by an Activity
            // context; a finishing host skips the window resize.
            if (((Activity) getContext()).isFinishing()) {
                return;
            }
            // Stretching the window to full width is done here because the dialog window exists
            // only after onStart of the superclass.
            if (getDialog() != null)
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                        .LayoutParams
                        .WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_view, container);
        // Inflating a second layout into the same container replaces the returned view; the first
        // inflation's result is discarded.
        if (isTermCondition) {
            view = inflater.inflate(R.layout.dialog_term_condition_view, container);
        }
        mTitleTextView = view.findViewById(R.id.dialog_title);
        // The dialog content is only set up when a title has been given
        if (mTitle != null) {
            // Both checks pass only for an empty title, so an empty string hides the title view
            // while any other non-null text is shown.
            if (TextUtils.isEmpty(mTitle) && "".equals(mTitle)) {
                mTitleTextView.setVisibility(View.GONE);
            } else {
                mTitleTextView.setVisibility(View.VISIBLE);

                if (mTitleTextColor != 0) {
                    // Color fields hold color resource ids, not color values, so 0 means "keep the
                    // layout's color" and anything else must be a valid resource id.
                    mTitleTextView.setTextColor(getDialog().getContext().getResources().getColor(mTitleTextColor));
                }
                mTitleTextView.setText(mTitle);
            }

            // The message view is shown when either the plain or the styled message has text, but
            // the flag alone picks which one is set; a styled message with the flag off shows
            // mMessage instead.
            if (!TextUtils.isEmpty(mMessage) || !TextUtils.isEmpty(mCustomStyleMessage)) {
                mMessageTextView = view.findViewById(R.id.dialog_message);
                mMessageTextView.setVisibility(View.VISIBLE);

                if (mMessageTextColor != 0) {
                    mMessageTextView.setTextColor(getDialog().getContext().getResources().getColor(mMessageTextColor));
                }
                mMessageTextView.setText(isCustomStyleMessage ? mCustomStyleMessage : mMessage);
            }
            mPositiveButton = view.findViewById(R.id.btn_Positive);
            if (TextUtils.isEmpty(mPositiveButtonText)) {
                mPositiveButton.setVisibility(View.GONE);
            } else {
                mPositiveButton.setVisibility(View.VISIBLE);
                mPositiveButton.setOnClickListener(this);

                if (mPositiveButtonColor != 0) {
                    mPositiveButton.setTextColor(getDialog().getContext().getResources().getColor(mPositiveButtonColor));
                }

                mPositiveButton.setText(mPositiveButtonText);
            }

            mNegativeButton = view.findViewById(R.id.btn_Negative);
            if (TextUtils.isEmpty(mNegativeButtonText)) {
                mNegativeButton.setVisibility(View.GONE);
            } else {
                mNegativeButton.setVisibility(View.VISIBLE);
                mNegativeButton.setOnClickListener(this);

                if (mNegativeButtonColor != 0) {
                    mNegativeButton.setTextColor(getDialog().getContext().getResources().getColor(mNegativeButtonColor));
                }

                mNegativeButton.setText(mNegativeButtonText);
            }

            // Defaults to false, so touches outside do not dismiss the dialog unless
            // shouldOutsideTouchDismiss(true) was called.
            getDialog().setCanceledOnTouchOutside(mShouldOutsideTouch);

            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Back dismisses first and then notifies the listener with true; returning
                    // true stops the default cancel handling from also running.
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                        dismiss();
                        sendBackClick(true);
                        return true;
                    }
                    return false;
                }
            });
        }
        return view;
    }


    @Override
    public void onClick(View v) {
        // The listener is notified before dismiss(), so it still sees the dialog attached when the
        // callback runs.
        if (v.getId() == R.id.btn_Positive) {
            sendPositiveEvent();
        } else if (v.getId() == R.id.btn_Negative) {
            sendNegativeEvent();
        }
        dismiss();
    }

    /**
     * @param bIsTermCondition set as true to view the term and condtion layout else send
     *                         false (default - usage)
     */
    public void isViewTermCondition(boolean bIsTermCondition) {
        isTermCondition = bIsTermCondition;
    }

    /**
     * Must be called before any of the resource-id setters, which read strings through mContext.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * <p>
     * Sets the title to be displayed in this dialog
     * </p>
     *
     * @param title as String resource id
     */
    public void setTitle(int title) {
        // A resource id of 0 is ignored and leaves any earlier title unchanged.
        if (title != 0) {
            mTitle = mContext.getResources().getString(title);
        }
    }

    /**
     * <p>
     * Sets the title to be displayed in this dialog
     * </p>
     *
     * @param title text to be displayed in the dialog
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * <p>
     * Sets the title text color to be displayed in this dialog
     * </p>
     *
     * @param color resource id of a color
     */
    public void setTitleTextColor(int color) {
        mTitleTextColor = color;
    }

    /**
     * <p>
     * Sets the message to be displayed in this dialog
     * </p>
     *
     * @param message as a String Resource Id of a message to display
     */
    public void setMessage(int message) {
        // A resource id of 0 is ignored and leaves any earlier message unchanged.
        if (message != 0) {
            mMessage = mContext.getResources().getString(message);
        }
    }

    /**
     * <p>
     * Sets the message to be displayed in this dialog
     * </p>
     *
     * @param message as a String of a message to display
     */
    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * <p>
     * Sets the message to be displayed in this dialog
     * </p>
     *
     * @param message       as a styled CharSequence of a message to display
     * @param isCustomStyle true to display this message instead of the plain one
     */
    public void setMessage(CharSequence message, boolean isCustomStyle) {
        mCustomStyleMessage = message;
        isCustomStyleMessage = isCustomStyle;
    }

    /**
     * <p>
     * Sets the message text color to be displayed in this dialog
     * </p>
     *
     * @param color resource id of a color
     */
    public void setMessageTextColor(int color) {
        mMessageTextColor = color;
    }

    /**
     * <p>
     * Sets the Text to be displayed on Negative button in this dialog
     *
     * @param negativeButtonString resource id of a String which is the text to display on Negative button
     */
    public void setNegativeButtonText(final int negativeButtonString) {
        // A resource id of 0 is ignored; the button stays hidden unless text was set another way.
        if (negativeButtonString != 0) {
            mNegativeButtonText = mContext.getResources().getString(negativeButtonString);
        }
    }

    /**
     * <p>
     * Sets the Text to be displayed on Negative button in this dialog
     *
     * @param negativeButtonString String which is the text to display on Negative button
     */
    public void setNegativeButtonText(final String negativeButtonString) {
        mNegativeButtonText = negativeButtonString;
    }

    /**
     * <p>
     * Sets the Text to be displayed on Positive button in this dialog
     *
     * @param positiveButtonString as resrouce id of a String which is the text to display on Positive button
     */
    public void setPositiveButtonText(final int positiveButtonString) {
        // A resource id of 0 is ignored; the button stays hidden unless text was set another way.
        if (positiveButtonString != 0) {
            mPositiveButtonText = mContext.getResources().getString(positiveButtonString);
        }
    }

    /**
     * <p>
     * Sets the Text to be displayed on Positive button in this dialog
     *
     * @param positiveButtonString String which is the text to display on Positive button
     */
    public void setPositiveButtonText(final String positiveButtonString) {
        mPositiveButtonText = positiveButtonString;
    }

    /**
     * <p>
     * Sets the text color of the Positive button in this dialog
     *
     * @param color resource id of a color to display
     */
    public void setPositiveButtonColor(final int color) {
        mPositiveButtonColor = color;
    }

    /**
     * <p>
     * Sets the text color of the Negative button in this dialog
     *
     * @param color resource id of a color to display
     */
    public void setNegativeButtonColor(final int color) {
        mNegativeButtonColor = color;
    }

    /**
     * <p>
     * Sets should on outside touch disappear dialog
     *
     * @param shouldOutsideTouch true to dismiss the dialog on a touch outside of it, false otherwise
     */
    public void shouldOutsideTouchDismiss(final boolean shouldOutsideTouch) {
        mShouldOutsideTouch = shouldOutsideTouch;
    }

    /**
     * <p>
     * Sets the listener to get call back if clicked on positive or negative button or on back
     *
     * @param listener OnDialogListener callback
     */
    public void setOnDialogListener(OnDialogListener listener) {
        mOnDialogListener = listener;
    }

    /**
     * All three senders do nothing when no listener is set, so the dialog still dismisses without
     * one.
     */
    private void sendBackClick(boolean isBack) {
        if (mOnDialogListener != null) {
            mOnDialogListener.onBackPressed(isBack);
        }
    }

    private void sendPositiveEvent() {
        if (mOnDialogListener != null) {
            mOnDialogListener.onPositiveButtonClicked();
        }
    }

    private void sendNegativeEvent() {
        if (mOnDialogListener != null) {
            mOnDialogListener.onNegativeButtonClicked();
        }
    }

    /**
     * A listener interface contains callback methods when user clicked on positive or negative button on dialog
     * or pressed back.
     */
    public interface OnDialogListener {

        void onBackPressed(boolean isBack);

        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

}
