/*
 * Builds a full-screen sign-in dialog on top of an AuthenticationActivity and shows one of two
 * panels chosen by the type passed in. With type 1, the panel is an email and password form. Any
 * other type shows a panel for linking a social sign-in to an existing account, whose email comes
 * from the bundle. All button taps go through onClick. The form validates its fields locally and
 * then calls LoginRequestUtils.onRequestLogin, while linking checks the password and calls
 * requestRelinkAccount with the social UID from the bundle. Both requests share one
 * ProgressDialog, and on success both end in afterLogin, which either finishes the activity with
 * RESULT_OK or starts MainActivity.
 */
package com.talrino.mobile.thecapitalgrille.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.LoginRequestUtils;
import com.facebook.login.LoginManager;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.talrino.config.PreferenceManager;

/**
 * The class contains the logic/validation for login and for linking a social account
 * to an existing account.
 */
public class AuthenticationAccountDialog implements View.OnClickListener {

    /**
     * Type value that selects the email/password form; every other type value selects the
     * link-account panel.
     */
    private static final int       ALREADY_HAS_ACC        = 1;
    private static final String    CANCEL = "Cancel";

    /**
     * Built once in the constructor and only displayed when show() is called.
     */
    private Dialog                 dialog;
    private RelativeLayout         mOverlayAlreadyHasAcc;
    private EditText               mEmailInputField                                     /*user enters the email of an existing product account*/;
    private EditText               mPasswordInputField                                  /*Password for the corresponding email */;
    private AuthenticationActivity mAuthActivity;
    private TextView               mTitle;
    private TextView               mOverlayEmailError;
    private TextView               mOverlayPassError;
    /**
     * Fixed at construction; setOverlay reads it to pick the title and which panel becomes
     * visible.
     */
    private int                    type;
    private Context                mContext;
    private TextView               mCancelBtn;
    /**
     * Supplies the "email", "isLoginFromGoogle" and "socialUID" entries that drive the panels and
     * the link request.
     */
    private Bundle mBundle;
    /**
     * Single progress indicator shared by the sign-in and link requests; progressDialog toggles
     * it.
     */
    private ProgressDialog pDialog;

    private LinearLayout mRelinkLayout;
    private TextView     emailField;
    private EditText     passwordField;
    private TextView     errorField;
    /**
     * Picks the Google wording in setOverlay and is forwarded to the link request as the Google
     * flag.
     */
    private boolean isLoginFromGoogle = false;
    /**
     * Decides in afterLogin whether to return a result to the caller or to start MainActivity.
     */
    private boolean isFromOptionMenu = false;
    private TextView confirmationTxt;
    private TextView confirmationEmailAccount;
    private TextView linkAccUserAgreement;
    /**
     * Social account id read from the bundle and sent with the link request.
     */
    private String socialUID;

    /**
     * Everything is built and bound here, so the dialog is ready as soon as the constructor
     * returns, but it stays hidden until show().
     */
    public AuthenticationAccountDialog(Context context, int type, Bundle bundle, boolean isFromOptionMenu) {
        this.mContext = context;
        this.mBundle = bundle;
        this.type = type;
        pDialog = new ProgressDialog(context);
        this.isFromOptionMenu = isFromOptionMenu;
        createPickerDialog();
    }

    /**
     * Dialog which contains the UI for login
     */
    private void createPickerDialog() {
        // The cast means the context must be an AuthenticationActivity; that activity is later
        // used for forgot-password navigation and for finishing or starting MainActivity.
        mAuthActivity = (AuthenticationActivity) mContext;
        dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.authentication_account_dialog);
        // Tapping outside does not close it; the buttons handled in onClick are the way out.
        dialog.setCanceledOnTouchOutside(false);

        mOverlayAlreadyHasAcc = (RelativeLayout) dialog.findViewById(R.id.overlayLayout);
        mEmailInputField = (EditText) dialog.findViewById(R.id.create_account_registered_email);
        mPasswordInputField = (EditText) dialog.findViewById(R.id.create_account_registered_password);

        // Views for both panels live in the same layout and all get listeners here; setOverlay
        // later makes the right panel visible.
        Button login = (Button) dialog.findViewById(R.id.create_account_login_btn);
        Button forgotPwd = (Button) dialog.findViewById(R.id.create_account_forgot_btn);
        login.setOnClickListener(this);
        forgotPwd.setOnClickListener(this);

        mOverlayEmailError = (TextView) dialog.findViewById(R.id.overlay_email_error);
        mOverlayPassError = (TextView) dialog.findViewById(R.id.overlay_pass_error);
        mTitle = (TextView) dialog.findViewById(R.id.overlayTitle);

        mCancelBtn = (TextView) dialog.findViewById(R.id.overlay_cancel_btn);
        mCancelBtn.setOnClickListener(this);

        mRelinkLayout = (LinearLayout) dialog.findViewById(R.id.overlay_link_account);
        emailField = (TextView) dialog.findViewById(R.id.link_acc_email);
        passwordField = (EditText) dialog.findViewById(R.id.link_acc_password);
        errorField = (TextView) dialog.findViewById(R.id.relink_error);
        confirmationTxt = (TextView) dialog.findViewById(R.id.confirm_txt);
        confirmationEmailAccount = (TextView) dialog.findViewById(R.id.confirmation_email_account);
        linkAccUserAgreement = (TextView) dialog.findViewById(R.id.link_acc_user_agreement);
        TextView forgotPass = (TextView) dialog.findViewById(R.id.link_acc_forgot_password);
        Button createBtn = (Button) dialog.findViewById(R.id.linkAccBtn);
        Button noThanksBtn = (Button) dialog.findViewById(R.id.linkAccNoBtn);
        forgotPass.setOnClickListener(this);
        createBtn.setOnClickListener(this);
        noThanksBtn.setOnClickListener(this);
        // These must be read before setOverlay, which uses isLoginFromGoogle to choose the
        // confirmation and agreement text.
        isLoginFromGoogle = mBundle.getBoolean("isLoginFromGoogle");
        socialUID = mBundle.getString("socialUID");
        setOverlay();
        // The analytics page state is reported on every construction, whichever panel is shown.
        setStateAnalyticsAccount();
    }

    /**
     * Send login state to analytics
     */
    private void setStateAnalyticsAccount(){
        TalrinoAnalyticUtils.setStateAnalytic(
                "login biometric",
                TalrinoAnalyticUtils.setDataStateAnalytic(
                        mContext,
                        CommonUtils.isGPSEnabled(mContext),
                        "Login/Create Account : Link Social Account",
                        "mobile"));

    }

    /**
     * Handles the click events for various UI
     */
    @Override
    public void onClick(View view) {
        // Buttons from both panels share this switch; ids not listed here simply close the dialog.
        switch (view.getId()) {
            case R.id.linkAccBtn:
                TalrinoAnalyticUtils.setTrackAction(
						"Login/Create Account : Link Social Account", "link account");
                // Passes the Google flag read from the bundle, so the link request knows which
                // kind of social sign-in to attach.
                onClickLinkAccount(isLoginFromGoogle);
                break;
            case R.id.linkAccNoBtn:
				TalrinoAnalyticUtils.setTrackAction(
						"Login/Create Account : Link Social Account",
						mContext.getResources().getString(R.string.link_acc_no_thanks_txt).toLowerCase());
				// Declining the link signs out of the Facebook SDK session before the dialog
				// closes, dropping the pending social sign-in.
				LoginManager.getInstance().logOut();
                dialog.dismiss();
                break;
            case R.id.link_acc_forgot_password:
                // The dialog is full-screen, so it is closed first; otherwise it would cover the
                // forgot-password screen opened on the activity.
                dialog.dismiss();
				TalrinoAnalyticUtils.setTrackAction(
						"Login/Create Account : Link Social Account",
						mContext.getResources().getString(R.string.reauthenticate_dialog_link).toLowerCase());
                mAuthActivity.openForgotPasswordFragment(null);
                break;
            case R.id.create_account_login_btn:
                validateLogin();
                break;
            case R.id.create_account_forgot_btn:
                dialog.dismiss();
                mAuthActivity.openForgotPasswordFragment(null);
                break;
            case R.id.overlay_cancel_btn:
                dialog.dismiss();
                break;
            default:
				dialog.dismiss();
                break;
        }

    }

    /**
     * Logic to validate the user has entered a valid email and password, also shows an error if
     * the user leaves them blank
     */
    private void validateLogin() {
        // The email is only copied when the field is non-empty, so it stays "" otherwise. That
        // lets the empty case be told apart from a malformed address below.
        String mEmailValue = "";
        if (!mEmailInputField.getText().toString().isEmpty())
            mEmailValue = mEmailInputField.getText().toString();
        String mPasswordValue = mPasswordInputField.getText().toString();
        // True when the password has any content; no other rule is applied to it here.
        Boolean mPasswordFlag = !CommonUtils.isEmptyTextOrNull(mPasswordValue);
        Boolean emailError = validateEmail(mEmailValue) ? Boolean.TRUE : Boolean.FALSE;
        Boolean isFormValidated = Boolean.FALSE;

        // Two different messages are used: "" shows the empty-email error, while for example "abc"
        // shows the pattern error.
        if (!emailError) {
            mOverlayEmailError.setVisibility(View.VISIBLE);
            if ("".equalsIgnoreCase(mEmailValue)) {
                mOverlayEmailError.setText(R.string.login_error_email_empty);
            } else {
                mOverlayEmailError.setText(R.string.login_error_pattern_email);
            }

            isFormValidated = Boolean.FALSE;
        } else {
            isFormValidated = Boolean.TRUE;
        }

        // Checked after the email so that both errors can appear at once; an empty password forces
        // the form to invalid even when the email passed.
        if (!mPasswordFlag) {
            mOverlayPassError.setVisibility(View.GONE);
            mOverlayPassError.setVisibility(View.VISIBLE);
            mOverlayPassError.setText(R.string.login_error_pwdd_empty);
            isFormValidated = Boolean.FALSE;
        }

        // The request is sent only when both checks pass, and the error labels are cleared just
        // before it goes out.
        if (isFormValidated) {
            mOverlayEmailError.setVisibility(View.GONE);
            mOverlayPassError.setVisibility(View.GONE);
            requestLoginService(mEmailValue, mPasswordValue);
        }
    }

    /**
     * Once successfully validated, we will invoke the service to make the login request to server
     *
     * @param mEmailValue
     * @param mPasswordValue
     */
    private void requestLoginService(String mEmailValue, String mPasswordValue) {

        // The spinner appears before the network call; each callback hides it again.
        progressDialog(true);
        // Resets the sign-in model held by LoginRequestUtils to null before starting a new login
        // request.
        LoginRequestUtils.getInstance(mAuthActivity).setSignInModel(null);
        LoginRequestUtils.getInstance(mAuthActivity).onRequestLogin(mEmailValue,
                mPasswordValue, new ServiceCallBack.ServiceListener() {
                    @Override
                    public void onSuccess(Object model) {
						progressDialog(false);
                        afterLogin();
                    }

                    @Override
                    public void onFailure(String message) {
                        // If the activity is gone by the time the failure arrives, the callback
                        // returns without touching any views.
                        if (mAuthActivity == null || mAuthActivity.isDestroyed()) {
                            return;
                        }
                        progressDialog(false);
                        // The server message is matched ignoring case. "invalidLogin" shows an
                        // inline not-registered error under the email, and "invalidpassword" opens
                        // a popup. Any other message shows the service-off dialog.
                        if (message.equalsIgnoreCase("invalidLogin")) {
                            mOverlayEmailError.setVisibility(View.VISIBLE);
                            mOverlayEmailError.setText(R.string.login_error_email_not_registered);

                        } else if (message.equalsIgnoreCase("invalidpassword")) {
                                showPopUpDialog(R.string.login_error_popup_title,
                                        R.string.login_error_popup_message,
                                        R.string.button_text_ok);
                        } else {
                            CommonUtils.showServiceOffDialog(mContext);
                        }
                    }
                });
    }

    /**
     * validate Email Id with regular Expression.
     */
    private boolean validateEmail(String email) {
        return email != null && !"".equalsIgnoreCase(email)
                && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Set the overlay UI
     */
    private void setOverlay() {
        String title = (type == ALREADY_HAS_ACC)
                ? mContext.getResources().getString(R.string.create_account_has_registered_title)
                : mContext.getResources().getString(R.string.auth_screen_title);
        // The email/password form shows a Cancel button and, when a bundle is present, pre-fills
        // the email field from its "email" entry.
        if (type == ALREADY_HAS_ACC) {
            mOverlayAlreadyHasAcc.setVisibility(View.VISIBLE);
            mCancelBtn.setVisibility(View.VISIBLE);
            mCancelBtn.setText(CANCEL);
            String mEmailValue;
            if (mBundle != null) {
                mEmailValue = mBundle.getString(
                        "email");
                mEmailInputField.setText(mEmailValue);
            }
        } else {
            // The link panel shows the bundle's email as read-only text, so the user types only
            // the password.
            mRelinkLayout.setVisibility(View.VISIBLE);
            if (mBundle != null) {
                String value = mBundle.get("email").toString();
                emailField.setText(value);
            }

        }

        // Only the wording changes between Google and other social sign-ins; the layout stays the
        // same.
        if (isLoginFromGoogle) {
            confirmationTxt.setText(mContext.getResources().getString(R.string.already_have_account_google));
            confirmationEmailAccount.setText(mContext.getResources()
                    .getString(R.string.notice_already_have_account_google));
            linkAccUserAgreement.setText(mContext.getResources().getString(R.string.link_acc_user_google_agreement));
        } else {
            confirmationTxt.setText(mContext.getResources().getString(R.string.already_have_account));
            confirmationEmailAccount.setText(mContext.getResources().getString(R.string.notice_already_have_account));
            linkAccUserAgreement.setText(mContext.getResources().getString(R.string.link_acc_user_agreement));
        }

        mTitle.setText(title);
        // clear the stored user profile
        PreferenceManager.USER_PROFILE.setStringValue(mContext, null);
    }

    /**
     * Validates the password and requests linking the social account
     */
    private void onClickLinkAccount(boolean isGoogleLogin) {
        // The email comes from the read-only label filled in setOverlay, not from anything the
        // user typed.
        String passWord = passwordField.getText().toString();
        String email = emailField.getText().toString();
        // Nothing is sent if the password is empty; isValidPass shows the error in that case.
        if (isValidPass(passWord)) {
            progressDialog(true);
            LoginRequestUtils.getInstance(mContext).requestRelinkAccount(passWord, email,isGoogleLogin,socialUID, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object model) {
                    progressDialog(false);
                    afterLogin();
                }

                @Override
                public void onFailure(String message) {
                    progressDialog(false);
                    // Each known failure is logged as a usage error before being shown.
                    // "invalidLogin" uses the email error label, "invalidpassword" uses the link
                    // panel's own error label, and anything else shows the service-off dialog.
                    if (message.equalsIgnoreCase("invalidLogin")) {
                        CommonUtils.setAnalyticsForUsageError(
                                "Login",
                                "Service error",
                                "invalidLogin");
                        mOverlayEmailError.setVisibility(View.VISIBLE);
                        mOverlayEmailError.setText(R.string.login_error_email_not_registered);
                    } else if (message.equalsIgnoreCase("invalidpassword")) {
                        CommonUtils.setAnalyticsForUsageError(
                                "Login",
                                "Service error",
                                "invalidpassword");
                        errorField.setText(R.string.link_acc_error_invalid);
                        errorField.setVisibility(View.VISIBLE);
                    } else {
                        CommonUtils.showServiceOffDialog(mContext);
                    }
                }
            });

        }
    }

    /**
     * Show error popup in case of invalid email and password
     * @param titleId
     * @param messageId
     * @param okId
     */
    private void showPopUpDialog(int titleId, int messageId, int okId) {
        // The positive button only closes the popup. The popup is shown only if it is not already
        // showing, so repeated failures do not stack copies.
        final CommonPopupDialog errorPopup = new CommonPopupDialog(mContext);
        errorPopup.createDialog(titleId, messageId, okId, 0);
        errorPopup.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorPopup.dismiss();
            }
        });

        if (!errorPopup.isShowing()) {
            errorPopup.show();
        }
    }

    /**
     * Check the entered password is valid of not
     * @param password - entered password
     * @return - validation result
     */
    private boolean isValidPass(String password) {
        // Only null and "" fail; no trimming is done, so a password of spaces counts as valid. As
        // a side effect, the link panel's error label is shown or hidden.
        if (password != null && !"".equalsIgnoreCase(password)) {
            errorField.setVisibility(View.GONE);
            return true;
        } else {
            errorField.setVisibility(View.VISIBLE);
            errorField.setText(R.string.login_layout_error_pwdd_empty);
            return false;
        }
    }

    /**
     * Show the dialog
     */
    public void show() {
        // Displays the dialog built in the constructor.
        if (dialog != null)
            dialog.show();
    }

    /**
     * Passing true shows the spinner only if it is not already up, and makes it non-cancelable so
     * it cannot be dismissed while a request runs; passing false dismisses it.
     */
    private void progressDialog(boolean status) {
        if (status) {
            if (!pDialog.isShowing()) {
                pDialog.setCancelable(false);
                pDialog.setMessage(mContext.getString(R.string.common_progress_message));
                pDialog.show();
            }
        } else {
            pDialog.dismiss();
        }
    }

    /**
     * Both success callbacks end here. From the options menu, the activity finishes with RESULT_OK
     * so its caller gets the result; otherwise MainActivity is started with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void afterLogin() {
        progressDialog(false);
        if (isFromOptionMenu) {
            mAuthActivity.setResult(Activity.RESULT_OK);
            mAuthActivity.finish();
        } else {
            Intent intent = new Intent(mAuthActivity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAuthActivity.startActivity(intent);
        }

    }


}
