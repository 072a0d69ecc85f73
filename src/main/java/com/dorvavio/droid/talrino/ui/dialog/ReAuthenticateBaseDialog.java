/*
 * Base for a password re-entry dialog whose layout and view ids come from the subclass through the
 * abstract getters. createDialog builds the Dialog, looks up every view and hooks a text watcher
 * that clears the error coloring. show wires click listeners and shows the dialog. A subclass must
 * set mContext, then the visibility flags, then call createDialog, and only after that call the
 * title, border or show methods.
 */
package com.dorvavio.droid.talrino.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvavio.droid.common.utils.CommonUtils;

public abstract class ReAuthenticateBaseDialog implements View.OnClickListener {
    /**
     * Never assigned in this class, so a subclass must set it before createDialog.
     */
    protected Context mContext;

    public Button okButton;

    public EditText confirmPass;
    public TextView cancelBtn;
    protected Dialog dialog;


    private TextView forgotPass;
    private ImageView closeButton;
    private TextView titleAuthenticate;
    private View reauthenticateBorder;
    private View.OnClickListener mListener;

    /**
     * Read only in createDialog, so changing either flag afterwards does not affect an existing
     * dialog.
     */
    public boolean isShowCloseBtn = true;

    public boolean isShowCancelBtn = false;

    public void createDialog() {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Every id looked up below must exist in this layout.
        dialog.setContentView(getLayoutDialog());
        dialog.setCanceledOnTouchOutside(false);

        // The view with the getLayoutView id must be a LinearLayout, or this cast throws.
        LinearLayout hideInput = (LinearLayout) dialog.findViewById(getLayoutView());
        CommonUtils.setupUI(mContext, hideInput);

        closeButton = (ImageView) dialog.findViewById(getCloseButtonId());
        okButton = (Button) dialog.findViewById(getOKButtonId());
        confirmPass = (EditText) dialog.findViewById(getMessageId());
        forgotPass = (TextView) dialog.findViewById(getLinkViewId());
        reauthenticateBorder = dialog.findViewById(getBorderView());
        titleAuthenticate = (TextView) dialog.findViewById(getTitleAuthenticate());
        cancelBtn = (TextView) dialog.findViewById(getCancelButtonId());

        // The flags only hide the close button or reveal the cancel button; any other visibility
        // comes from the layout.
        if (!isShowCloseBtn) {
            closeButton.setVisibility(View.GONE);
        }

        if (isShowCancelBtn) {
            cancelBtn.setVisibility(View.VISIBLE);
        }

        confirmPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit of the password field clears the error coloring applied by
                // setRedBorder.
                resetBorderColor();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    public abstract int getLayoutDialog();


    public abstract int getLayoutView();

    /*
     * Close button in dialog
     * */
    public abstract int getCloseButtonId();

    /*
     * OK button in dialog
     * */
    public abstract int getOKButtonId();

    /*
     * Confirm password field
     * */
    public abstract int getMessageId();

    /*
     * link with Forget password
     * */
    public abstract int getLinkViewId();

    /*
     * Border view recolored to show the password field state
     * */
    public abstract int getBorderView();

    /*
     * Title text in dialog
     * */
    public abstract int getTitleAuthenticate();


    public abstract int getCancelButtonId();

    /**
     * Requires createDialog first; before that titleAuthenticate is null.
     */
    public void setTitleAuthenticate(String title) {
        titleAuthenticate.setText(title);
    }

    /**
     * Paints the border, the text and the hint in one error color; resetBorderColor restores the
     * normal colors.
     */
    public void setRedBorder() {
        reauthenticateBorder.setBackgroundColor(Color.parseColor("#FC6C6C"));
        confirmPass.setTextColor(Color.parseColor("#FC6C6C"));
        confirmPass.setHintTextColor(Color.parseColor("#FC6C6C"));
    }

    public void resetBorderColor() {
        reauthenticateBorder.setBackgroundColor(Color.parseColor("#2788F4"));
        confirmPass.setTextColor(Color.parseColor("#000000"));
        confirmPass.setHintTextColor(Color.parseColor("#000000"));
    }

    /**
     * Returns an empty string when called before createDialog.
     */
    public String getConfirmPass() {
        if (confirmPass != null) {
            return confirmPass.getText().toString();
        }
        return "";
    }

    /**
     * Default no-op, used when no external listener is set; subclasses override it to react to the
     * OK, cancel and close buttons.
     */
    @Override
    public void onClick(View v) {

    }

    public void setOnClickListener(View.OnClickListener Listener) {
        mListener = Listener;
    }

    public void show() {
        if (dialog != null) {
            // An external listener receives clicks from all four views, including the
            // forgot-password link. Without one, this class handles OK, cancel and close, and the
            // link gets no listener. Listeners are assigned on each show, so setOnClickListener
            // must be called before show.
            if (mListener != null) {
                okButton.setOnClickListener(mListener);
                closeButton.setOnClickListener(mListener);
                forgotPass.setOnClickListener(mListener);
                cancelBtn.setOnClickListener(mListener);
            } else {
                okButton.setOnClickListener(this);
                cancelBtn.setOnClickListener(this);
                closeButton.setOnClickListener(this);
            }
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            // Clears the entered password so the next show starts with an empty field.
            confirmPass.setText("");
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
