package com.talrino.mobile.thecapitalgrille.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.talrino.mobile.thecapitalgrille.R;
import com.dorvavio.droid.modules.security.SimpleCrypto;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.dialog.ReAuthenticateBaseDialog;

import java.security.GeneralSecurityException;

public class ReAuthenticateDialog extends ReAuthenticateBaseDialog {

    public ReAuthenticateDialog(Context context) {
        this.mContext = context;
    }

    /**
     * This method is used to get the view id of title
     *
     * @return int : view id
     */
    @Override
    public int getTitleAuthenticate() {
        return R.id.reauthenticate_dialog_title;
    }

    /**
     * This method is used to get the view id of message
     *
     * @return int : view id
     */
    @Override
    public int getMessageId() {
        return R.id.reauthenticate_dialog_message;
    }

    /**
     * This method is used to get the view id of ok button
     *
     * @return int : view id
     */
    @Override
    public int getOKButtonId() {
        return R.id.reauthenticate_dialog_ok_button;
    }

    /**
     * This method is used to get the view id of cancel button
     *
     * @return int : view id
     */
    @Override
    public int getCancelButtonId() {
        return R.id.reauthenticate_dialog_cancel_button;
    }

    /**
     * This method is used to get the view id of close button
     *
     * @return int : view id
     */
    @Override
    public int getCloseButtonId() {
        return R.id.close_button;
    }

    /**
     * This method is used to get the view id of link
     *
     * @return int : view id
     */
    @Override
    public int getLinkViewId() {
        return R.id.reauthenticate_dialog_link;
    }

    /**
     * This method is used to get the view id of border
     *
     * @return int : view id
     */
    @Override
    public int getBorderView() {
        return R.id.reauthenticate_dialog_border;
    }

    /**
     * This method is used to get the layout resource id of re-authentication dialog
     *
     * @return int : layout resource id
     */
    @Override
    public int getLayoutDialog() {
        return R.layout.re_authenticate_dialog;
    }

    /**
     * This method is used to get the view id of the parent layout
     * in re authenticate dialog
     *
     * @return int : view id
     */
    @Override
    public int getLayoutView() {
        return R.id.reauthenticate_dialog_parent;
    }

    /**
     * This method is used to set the click listeners
     * when user is clicked on cancel and ok buttons
     *
     * @param view: {@link View}
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.reauthenticate_dialog_ok_button) {
            String password = confirmPass.getText().toString();
            if (!"".equalsIgnoreCase(password)) {
                try {
                    PreferenceManager.REAUTHENTICATE.setStringValue(mContext, SimpleCrypto.getInstance()
                            .encrypt(mContext, "ENCRYPTION_KEY_PLACEHOLDER", password));
                } catch (GeneralSecurityException e) {
                    Log.e("ERROR", "a general security exception was thrown", e);
                }
                dialog.dismiss();
            }
        } else {
            //For dismissing the dialog on tapping on cancel button
            dialog.dismiss();
        }
    }
}
