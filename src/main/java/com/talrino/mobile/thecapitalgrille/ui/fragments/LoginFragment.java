/*
 * Shows the sign-in form and runs each way of signing in from it: email and password, stored
 * credentials unlocked by a biometric prompt, and Google or Facebook sign-in. Email logins go
 * validateLogin, then sendLoginRequest, then LoginRequestUtils. The social and biometric paths
 * reach the same afterLogin on success, which saves or clears the remembered email and picks the
 * next screen from flags that setArgumentDetails reads out of the fragment arguments. The fields
 * emailStr and pwdStr, filled in onCreateView from stored preferences, are what the biometric path
 * sends. onCreateView must run before any click handler or callback, since they use the views it
 * looks up.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.UserActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineJournalOnboardingCreateMomentActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.util.BiometricUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.LoginRequestUtils;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.modules.security.SimpleCrypto;

import java.util.HashMap;

/**
 * Acts as its own click listener for the form buttons and as the biometric callback passed to
 * BiometricUtils, so a successful prompt comes back into onBiometricAuthenticationSuccess.
 */
public class LoginFragment extends CustomFragment implements View.OnClickListener, BiometricUtils.OnBiometricAuthenticationCallBack {
    private static final String TAG = LoginFragment.class.getName();

    public static final String FROM_WINE_DETAIL = "FROM_WINE_DETAIL";
    public static final String WINE_DETAIL_DATA = "WINE_DETAIL_DATA";
    public static final String FROM_SETTLE_CHECK = "fromSettleCheck";
    public static final String FROM_RESERVATION_RESCUE = "FROM_RESERVATION_RESCUE";
    public static final String FROM_DINE_OR_LUNCH = "FROM_DINE_OR_LUNCH";
    public static final String FROM_OPTION_MENU = "fromOptionMenu";
    public static final String EXTRA_FROM_SETTING = "fromSetting";

    private EditText email;
    private TextView emailError;
    private EditText passwordField;
    private TextView passwordError;
    private SwitchCompat rmSwitch;
    private LinearLayout rememberMeLayout;
    private TextView loginMessageSettleCheck;
    private Button loginButton;
    private String wine;
    private boolean isFromOptionMenu = false;
    private boolean isFromReservationRescue = false;
    private boolean isFromDtLt = false;
    private boolean isFromWineDetails = false;
    private View rootView;
    /**
     * Comma-joined list of the validation failures from the current validateLogin run, built by
     * setErrorAnalyticsMsg and reset at the start of each run.
     */
    private String errorAnalyticsMsg = "";
    /**
     * Stored credentials for biometric login; they stay empty unless onCreateView read them
     * without an exception. On the social path pwdStr is sent as the account "id" rather than as a
     * password.
     */
    String emailStr = "";
    String pwdStr = "";
    private boolean fingerPrint = false;
    /**
     * Copy of the fingerprint-login preference, read again on each biometric button tap so a
     * change made after the view was created is seen.
     */
    private boolean loginWithFingerprint;
    /**
     * Set through setOnCreateAccountClickListener and may still be null, so each use checks it
     * first.
     */
    private OnCreateAccountClickListener mCreateAccountClickListener;

    /**
     * Callback for social media login;
     */

    private ServiceCallBack.ServiceListener loginGoogleAccountCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object object) {
            // Hides the progress dialog before branching, so both outcomes leave it off.
            progressDialog(false);
            // Only a result string equal to "success", ignoring case, counts as signed in. Any
            // other result hands null to the create-account listener, if one is set, and does not
            // navigate.
            if (object.toString().equalsIgnoreCase("success")) {
                afterLogin();
            } else {
                if (mCreateAccountClickListener != null) {
                    mCreateAccountClickListener.onPrepopulatedFBData(null);
                }
            }
        }

        @Override
        public void onFailure(String message) {
            Log.w(TAG, "signInResult:error=" + message);
            progressDialog(false);
            // A failure message equal to this exact string is only logged. Every other message
            // goes to the host activity's handleSocialResponse.
            if (!message.equalsIgnoreCase("12501 : 12501: ")) {
                // Skips the hand-off when the fragment is no longer attached; the cast assumes the
                // host is AuthenticationActivity.
                if (((AuthenticationActivity) getActivity()) != null) {
                    ((AuthenticationActivity) getActivity()).handleSocialResponse(message);
                }
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        loginMessageSettleCheck = rootView.findViewById(R.id.login_message_settle_check);
        email = rootView.findViewById(R.id.email);
        passwordField = rootView.findViewById(R.id.password);
        rmSwitch = rootView.findViewById(R.id.login_rememberme_switch);
        TextView forgotPassBtn = rootView.findViewById(R.id.forgotPassBtn);
        TextView createAccountBtn = rootView.findViewById(R.id.createAccountBtn);
        loginButton = rootView.findViewById(R.id.loginBtn);
        ImageView googleButton = rootView.findViewById(R.id.login_google);
        ImageView facebookButton = rootView.findViewById(R.id.login_facebook);
        rememberMeLayout = rootView.findViewById(R.id.layout_remember_me);
        rememberMeLayout.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        emailError = rootView.findViewById(R.id.login_email_inline);
        passwordError = rootView.findViewById(R.id.login_pwdd_inline);
        loginButton.setOnClickListener(this);
        forgotPassBtn.setOnClickListener(this);
        createAccountBtn.setOnClickListener(this);
        // Must run after loginMessageSettleCheck is looked up, because it may change that view's
        // visibility.
        setArgumentDetails();
        // Prefills the email with the value afterLogin stored when the remember-me switch was on.
        if (PreferenceManager.REMEMBER_ME.getStringValue(getActivity()) != null) {
            email.setText(PreferenceManager.REMEMBER_ME.getStringValue(getActivity()));
        }
        rmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean selected) {
            }
        });

        ImageButton biometricButton = rootView.findViewById(R.id.biometric_image_button);
        TextView biometricLabel = rootView.findViewById(R.id.biometric_label);

        // The biometric controls are shown only on supported devices. Otherwise only the button is
        // hidden, and the label keeps its layout visibility.
        if(CommonUtils.isBiometricSupported(getActivity())){
            biometricButton.setVisibility(View.VISIBLE);
            biometricLabel.setVisibility(View.VISIBLE);

            loginWithFingerprint = PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.getBooleanValue(getContext());

            // If reading or decrypting the stored credentials throws, emailStr and pwdStr keep
            // their earlier empty values, so neither the automatic prompt nor the button's first
            // branch fires.
            try{
                emailStr = CommonUtils.getEmail(getActivity());

                pwdStr = SimpleCrypto.getInstance().decrypt(getActivity(),
                        "CRYPTO_KEY_PLACEHOLDER", PreferenceManager.FINGERPRINT_USER.getStringValue(getActivity()));

            }catch (Exception e)
            {
                Log.e(this.toString(), "Unable to get credential");
            }


            // Opens the prompt on its own when the view is created, but only if fingerprint login
            // is enabled and both credentials were read. A successful scan comes back through
            // onBiometricAuthenticationSuccess.
            if(loginWithFingerprint && !TextUtils.isEmpty(emailStr) && !TextUtils.isEmpty(pwdStr)){
                BiometricUtils.getInstance().showBiometricPrompt(this, this);
                TalrinoAnalyticUtils.setTrackAction("Login/Create Account", "TouchID Login");
            }


            biometricButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Chooses one of three outcomes. If fingerprint login is enabled and both
                    // credentials are present, it opens the prompt. If fingerprint login is off
                    // but afterLogin has marked a returning user, it offers the enable dialog. Any
                    // other case, such as enabled but with missing credentials, shows the
                    // information modal.
                    boolean isPreviouslyLogin = PreferenceManager.IS_RETURNING_USER.getBooleanValue(getContext());
                    loginWithFingerprint = PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.getBooleanValue(getContext());
                    if (loginWithFingerprint && !TextUtils.isEmpty(emailStr) && !TextUtils.isEmpty(pwdStr)){
                        BiometricUtils.getInstance().showBiometricPrompt(LoginFragment.this, LoginFragment.this);
                        TalrinoAnalyticUtils.setTrackAction("Login/Create Account", "TouchID Login");

                    }else if (!loginWithFingerprint && isPreviouslyLogin){
                        //check for if user previously login or not showdialog
                        BiometricsFragment bioFragment = new BiometricsFragment();
                        bioFragment.show(getFragmentManager().beginTransaction(), "BiometricsFragmentDialog");
                        TalrinoAnalyticUtils.setStateAnalytic("Enable TouchID", TalrinoAnalyticUtils.setDataStateAnalytic(getContext(), CommonUtils.isGPSEnabled(getContext()), "Enable TouchID", "mobile"));
                    } else {
                        showBiometricLoginInformationModal();
                    }

                }
            });
            // The words under the fingerprint button tap the button.
            biometricLabel.setOnClickListener(v -> biometricButton.performClick());

        } else {
            biometricButton.setVisibility(View.GONE);
        }

        // Builds the Google client to request an ID token for the server client id plus the email.
        // onActivityResult signs this client out on every result.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        setHasOptionsMenu(false);
        setSingleLine(false);

        TalrinoAnalyticUtils.setStateAnalytic("login biometric",
                TalrinoAnalyticUtils.setDataStateAnalytic(getContext(), CommonUtils.isGPSEnabled(getContext()), "Login/Create Account", "mobile"));

        return rootView;
    }

    /**
     * A one-button notice whose OK button only dismisses it.
     */
    private void showBiometricLoginInformationModal() {
        CommonPopupDialog commonPopup = new CommonPopupDialog(getActivity());
        commonPopup.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonPopup.dismiss();
            }
        });
        commonPopup.createDialog(null, getString(R.string.biometrics_non_login),
                getString(R.string.button_text_ok),
                null, false);
        commonPopup.show();
    }

    /**
     * Validates the login form and sends request to server if all the details are valid.
     * show inline error message beneath input fields if the error exist.
     */
    private void validateLogin() {
        // Shows progress before validating. The invalid branch hides it again, and on the valid
        // branch the login callback hides it.
        progressDialog(true);
        errorAnalyticsMsg = "";
        String emailId = "";
        if (!email.getText().toString().isEmpty())
            emailId = email.getText().toString().toLowerCase();
        String password = passwordField.getText().toString();
        email.clearFocus();
        passwordField.clearFocus();
        boolean isValid = true;
        boolean isValidEmail = true;
        boolean isValidPassword = true;
        String messageInvalidEmail = "";
        String messageInvalidPassword = "";
        String messageErrorContentDescription = "";
        // The email and password checks both run, so both inline errors can show at once.
        // messageErrorContentDescription ends up holding the last error set, which is the password
        // one when both fail.
        if (!validateEmail(emailId)) {
            emailError.setVisibility(View.VISIBLE);
            if ("".equalsIgnoreCase(emailId)) {
                emailError.setText(R.string.login_error_email_empty);
                setErrorAnalyticsMsg("appValidation empty email");
                messageInvalidEmail = getResources().getString(R.string.login_error_email_empty);
                messageErrorContentDescription = getResources().getString(R.string.login_error_email_empty);
            } else {
                emailError.setText(R.string.login_error_pattern_email);
                setErrorAnalyticsMsg("appValidation invalid email");
                messageInvalidEmail = getResources().getString(R.string.login_error_pattern_email);
                messageErrorContentDescription = getResources().getString(R.string.login_error_pattern_email);
            }

            isValid = false;
            isValidEmail = false;
        } else {
            emailError.setVisibility(View.GONE);
        }
        // The password is only checked for being empty; its format is not validated here.
        if (CommonUtils.isEmptyTextOrNull(password)) {
            passwordError.setVisibility(View.VISIBLE);
            passwordError.setText(R.string.login_error_pwdd_empty);
            setErrorAnalyticsMsg("appValidation empty password");
            messageInvalidPassword = getResources().getString(R.string.login_error_pwdd_empty);
            messageErrorContentDescription = getResources().getString(R.string.login_error_pwdd_empty);
            isValid = false;
            isValidPassword = false;
        } else {
            passwordError.setVisibility(View.GONE);
        }

        // If both fields are empty, errorAnalyticsMsg becomes "appValidation empty
        // email,appValidation empty password" and no request is sent.
        if (isValid) {
            sendLoginRequest(emailId, password);
        } else {
            //Send Analytics
            setTalrinoAnalyticsForError(false, errorAnalyticsMsg, "");
            progressDialog(false);
            // When both fields fail, the combined text goes on the email field's content
            // description. When only one fails, that message goes on the login button instead.
            if (isValidEmail == false && isValidPassword == false) {
                email.setContentDescription(messageInvalidEmail + " and " + messageInvalidPassword);
            } else {
                loginButton.setContentDescription(messageErrorContentDescription);
            }

        }
    }

    /**
     * Validates the email field and compare to email pattern.
     */
    private boolean validateEmail(String emailString) {
        // Returns false for null or empty input before the pattern match, using Android's built-in
        // email address pattern.
        return !CommonUtils.isEmptyTextOrNull(emailString) &&
                Patterns.EMAIL_ADDRESS.matcher(emailString).matches();
    }

    /**
     * Handles click action for login form.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginBtn:
                validateLogin();
                break;
            case R.id.forgotPassBtn:
                sendNavigationData(FragmentNavigation.FORGOT_PASSWORD, null);
                break;
            // Create-account is routed through the parent fragment, cast to
            // AuthenticationFragment, rather than through mCreateAccountClickListener.
            case R.id.createAccountBtn:
                ((AuthenticationFragment) getParentFragment()).onCreateAccountClick();
                break;
            case R.id.login_facebook:
                TalrinoAnalyticUtils.setTrackAction("Login/Create Account", "login with facebook");
                checkFBSession();
                break;
            case R.id.login_google:
                TalrinoAnalyticUtils.setTrackAction("Login/Create Account", "login with google");
                signInWithGoogle();
                break;
        }
    }

    @Override
    protected String getActivityTitle() {
        // The title hooks give this fragment no title text or icon of its own and leave title
        // handling to the host activity.
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected boolean shouldActivityHandleTitle() {
        return true;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    /**
     * Only one origin flag is read: the first key present in the order option menu, reservation
     * rescue, dine or lunch, wine detail. With several keys present, only the earliest one sets
     * its flag. The settle-check key is read separately from the origin keys.
     */
    private void setArgumentDetails() {
        Bundle bundle = getArguments();
        if (bundle == null)
            return;
        if (bundle.containsKey(FROM_OPTION_MENU)) {
            isFromOptionMenu = bundle.getBoolean(FROM_OPTION_MENU, false);
        } else if (bundle.containsKey(FROM_RESERVATION_RESCUE)) {
            isFromReservationRescue = bundle.getBoolean(FROM_RESERVATION_RESCUE, false);
        } else if (bundle.containsKey(FROM_DINE_OR_LUNCH)) {
            isFromDtLt = bundle.getBoolean(FROM_DINE_OR_LUNCH, false);
        } else if (bundle.containsKey(FROM_WINE_DETAIL)) {
            isFromWineDetails = bundle.getBoolean(FROM_WINE_DETAIL, false);
            wine = bundle.getString(WINE_DETAIL_DATA);
        }

        // Without the settle-check key, the message keeps its layout visibility.
        if (bundle.containsKey(FROM_SETTLE_CHECK)) {
            if (bundle.getBoolean(FROM_SETTLE_CHECK, false)) {
                loginMessageSettleCheck.setVisibility(View.VISIBLE);
            } else {
                loginMessageSettleCheck.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Send login request to services. If authentication is successful then
     * continues with the post-login navigation.
     */
    private void sendLoginRequest(String emailId, String password) {
        // Shows progress again, because the biometric path calls this method directly without
        // validateLogin.
        progressDialog(true);
        //setting is google failed process
        PreferenceManager.IS_GOOGLE_LOGIN.setBooleanValue(getContext(),false);
        //setting fb faild process
        PreferenceManager.IS_FB_LOGIN.setBooleanValue(getContext(),false);
        // Clears any sign-in model held by the shared LoginRequestUtils instance before the new
        // request.
        LoginRequestUtils.getInstance(getActivity()).setSignInModel(null);
        LoginRequestUtils.getInstance(getActivity()).onRequestLogin(
                emailId, password, new ServiceCallBack.ServiceListener() {
                    @Override
                    public void onSuccess(Object object) {
                        progressDialog(false);

                        // Records a success with source Email. This also happens for biometric
                        // logins that reach this method.
                        setTalrinoAnalytics();
                        afterLogin();
                    }

                    @Override
                    public void onFailure(String message) {
                        progressDialog(false);
                        // Credential errors go to showCommonError: "invalidPassword" or
                        // "invalidLogin" ignoring case, or any message containing "account is
                        // locked". Every other failure logs a usage error and shows the
                        // service-off dialog.
                        if ("invalidPassword".equalsIgnoreCase(message) ||
                                "invalidLogin".equalsIgnoreCase(message)
                                || message.contains("account is locked")) {
                            showCommonError(message);
                        } else {
                            CommonUtils.setAnalyticsForUsageError("Login", "Invalid response", "SERVER_ERROR");
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    }
                });
    }

    /**
     * Handles three cases. A bad password gets a titled popup that clears the password field on
     * OK. A locked account gets a popup showing the server's own message. Anything else, in
     * practice "invalidLogin", gets the inline not-registered error under the email field and no
     * popup.
     */
    private void showCommonError(String errorMessage) {
        final CommonPopupDialog commonPopup = new CommonPopupDialog(getActivity());
        String button = getResources().getString(R.string.button_text_ok);
        // Written in lower case, but the comparison ignores case, so it matches the
        // "invalidPassword" string that sendLoginRequest accepts.
        if ("invalidpassword".equalsIgnoreCase(errorMessage)) {
            setTalrinoAnalyticsForError(true, "invalid password", errorMessage);
            CommonUtils.setAnalyticsForUsageError("Login", "password invalid", errorMessage);
            commonPopup.createDialog(getResources().getString(R.string.login_error_popup_title),
                    getResources().getString(R.string.errorMessageInvalidPassword), button,
                    null, true);
            commonPopup.setOnPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordField.setText("");
                    commonPopup.dismiss();
                }
            });
            if (commonPopup.isShowing() == false) {
                commonPopup.show();
            }
        } else if (errorMessage.contains("account is locked")) {
            commonPopup.createDialog(null, errorMessage,
                    button, null, true);
            commonPopup.setOnPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordField.setText("");
                    commonPopup.dismiss();
                }
            });
            if (commonPopup.isShowing() == false) {
                commonPopup.show();
            }
        } else {
            emailError.setVisibility(View.VISIBLE);
            emailError.setText(R.string.login_error_email_not_registered);
            CommonUtils.setAnalyticsForUsageError("Login", "email not registered", "invalidLogin");
            setTalrinoAnalyticsForError(true, "email not registered", errorMessage);
        }
    }

    public void afterLogin() {
        progressDialog(false);
        // Stops early if the fragment is detached, since every step below needs the activity.
        if (getActivity() == null)
            return;
        // Stores the email field's text as typed, not the lowercased value that was sent, or
        // clears the stored value with null when the switch is off.
        if (rmSwitch.isChecked()) {
            PreferenceManager.REMEMBER_ME.setStringValue(getActivity(), email.getText().toString());
        } else {
            PreferenceManager.REMEMBER_ME.setStringValue(getActivity(), null);
        }
        // Any of the first three origins returns RESULT_OK to the caller and closes. From wine
        // detail, it closes and opens the create-moment screen with the wine data nested under
        // "intentFromWineDetail". Every other case opens UserActivity in a new task.
        if (isFromOptionMenu || isFromReservationRescue || isFromDtLt) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (isFromWineDetails) {
            getActivity().finish();
            Bundle bundle = new Bundle();
            bundle.putString(WINE_DETAIL_DATA, wine);
            Intent intent = new Intent(getActivity(), WineJournalOnboardingCreateMomentActivity.class);
            intent.putExtra("intentFromWineDetail", bundle);
            startActivity(intent);
        } else {
            getActivity().finish();
            Intent intent = new Intent(getActivity(), UserActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // Set after every successful login. The biometric button reads it to decide whether to
        // offer the enable-fingerprint dialog.
        PreferenceManager.IS_RETURNING_USER.setBooleanValue(getActivity(), true);

        final String successMessage = getResources().getString(R.string.talk_login_success);
        CommonUtils.sendAccessibilityEvent(getView(), successMessage);
    }

    private void setTalrinoAnalytics() {
        HashMap<String,Object> paramHash = new HashMap<>();
        paramHash.put("tcg.loginAcct.Source","Email");

        paramHash.put("tcg.loginAcct.Result","Success");
        if (rmSwitch != null && rmSwitch.isChecked()) {
            paramHash.put("tcg.loginAcct.Remember","true");
        } else {
            paramHash.put("tcg.loginAcct.Remember","false");
        }

        TalrinoAnalyticUtils.setActionAnalyticWithParam("User Login Result",paramHash);
    }

    /**
     * For service errors the cause joins the server and app messages, for example "invalidPassword
     * invalid password". For validation errors it is only the app message.
     */
    private void setTalrinoAnalyticsForError(boolean isAppServiceError, String appMessage, String serviceMessage) {
        HashMap<String, Object> paramHash = new HashMap<>();
        paramHash.put("tcg.loginAcct.Source","Email");

       paramHash.put("tcg.loginAcct.Result", "Fail");
        if (isAppServiceError) {
            paramHash.put("tcg.loginAcct.FailCause", serviceMessage + " " + appMessage);
        } else {
            paramHash.put("tcg.loginAcct.FailCause", appMessage);
        }
        if (rmSwitch != null && rmSwitch.isChecked()) {
            paramHash.put("tcg.loginAcct.Remember", "true");
        } else {
            paramHash.put("tcg.loginAcct.Remember", "false");
        }

        TalrinoAnalyticUtils.setActionAnalyticWithParam("User Login Result",paramHash);
    }

    /**
     * Appends with a comma after the first entry, so calls with "a" then "b" leave "a,b".
     */
    private void setErrorAnalyticsMsg(String msg) {
        if ("".equalsIgnoreCase(errorAnalyticsMsg))
            errorAnalyticsMsg = msg;
        else
            errorAnalyticsMsg = errorAnalyticsMsg + "," + msg;
    }

    /**
     * If the network is available, logs out any facebook user from the application
     * and then calls the activity to start a new session.
     */
    public void checkFBSession() {
        // Works only when the host activity reports a network; it casts the host to
        // AuthenticationActivity.
        if (((AuthenticationActivity) getActivity()).getNetworkAvailableStatus()) {
        // Logs out any current Facebook session before asking the activity for a new login, and
        // passes along this fragment's arguments.
        LoginManager.getInstance().logOut();
        Bundle mCreateData = getArguments();
            ((AuthenticationActivity) getActivity()).getFBLogin(mCreateData);
        }
    }

    /**
     * Sets the listener that the social sign-in callback uses when a result is not "success".
     */
    public void setOnCreateAccountClickListener(OnCreateAccountClickListener onCreateAccountClickListener) {
        mCreateAccountClickListener = onCreateAccountClickListener;
    }

    /**
     * This will handle the onSuccess callback when user tries to Authenticate their Fingerprint
     * and triggers callback action to handle success fingerprint.
     */

    @Override
    public void onBiometricAuthenticationSuccess() {

        // Starts the stored-credential login on a successful biometric prompt.
        startFingerprintLoginProcess();
    }

    private void startFingerprintLoginProcess() {
        progressDialog(true);
        fingerPrint = true;

            try{
                // Records the login method as "Touch ID" before the request is sent.
                PreferenceManager.LOGIN_METHOD.setStringValue(getActivity(), "Touch ID");
                // The social flags decide the path. If either is set, the stored values go out as
                // a social login with email and id in the bundle, reusing the Google callback for
                // both providers. Otherwise they go through the ordinary email login.
                if(PreferenceManager.IS_GOOGLE_LOGIN.getBooleanValue(getContext()) || PreferenceManager.IS_FB_LOGIN.getBooleanValue(getContext())) {

                    Bundle mSocialData = new Bundle();
                    mSocialData.putString("email", emailStr);
                    mSocialData.putString("id", pwdStr);
                    LoginRequestUtils.getInstance(getContext())
                            .onRequestLoginWSocial(emailStr, pwdStr, mSocialData, loginGoogleAccountCallback, getActivity());
                } else {
                    sendLoginRequest(emailStr, pwdStr);

                }

            }catch (Exception e){
                // Any exception while starting the request hides progress and shows the
                // service-off dialog.
                progressDialog(false);
                CommonUtils.showServiceOffDialog(getActivity());
            }
    }

    /**
     * Failed fingerprint authentication needs no handling here.
     */

    @Override
    public void onBiometricAuthenticationFailure(boolean shouldDismiss) {

    }

    public interface FBLoginPopulatedListener {
        void onPrepopulatedFBData(Bundle data);
    }

    /**
     * In this code only onPrepopulatedFBData is called, with null, when a social sign-in result is
     * not "success".
     */
    public interface OnCreateAccountClickListener {
        void onPrepopulatedFBData(Bundle data);

        void onCreateAccountClick();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Signs the Google client out on every activity result, whatever the request code, before
        // handling it.
        mGoogleSignInClient.signOut();
        // Result of the Google sign-in request
        if (requestCode == 101) {
            // Shows progress while LoginRequestUtils processes the returned data;
            // loginGoogleAccountCallback hides it on both success and failure.
            progressDialog(true);
            LoginRequestUtils.getInstance(getContext()).handleSignInGoogleAccount(data, loginGoogleAccountCallback);
        }
    }
}
