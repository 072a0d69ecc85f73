/*
 * Runs the change-password screen. Three masked fields are checked on the save action, and the
 * entered current password is compared with a locally stored encrypted copy before the new
 * password is sent through ProfileService. The save click in the options menu drives the flow. It
 * validates the form, then calls requestToAPIServer directly when the SHOW_REAUTHENTICATE_DIALOG
 * preference is true; otherwise it shows the re-authentication dialog, whose OK button (routed
 * through onClick) re-checks the password before making the same request. The request changes the
 * shared userInfo loaded in onViewCreated. The service callback then either commits the profile,
 * re-encrypts the stored password and closes the screen, or rolls the profile back and shows an
 * error.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.ReAuthenticateDialog;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.activity.SettingsActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomMenuItem;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;
import com.dorvavio.droid.modules.security.SimpleCrypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Fragment responsible for all business logic associated with change pass
 * Implementation
 */
public class ChangePassFragment extends CustomFragment implements View.OnClickListener {

    /**
     * Log tag used by every Log.e call in this fragment; the message constants that follow name
     * the checked crypto exceptions caught below.
     */
    public static final String ERROR = "ERROR";
    public static final String A_NO_SUCH_PADDING_EXCEPTION_WAS_THROWN = "a no such padding exception was thrown";
    public static final String A_NO_SUCH_ALGORITHM_EXCEPTION_WAS_THROWN = "a no such algorithm exception was thrown";
    public static final String AN_INVALID_KEY_EXCEPTION_WAS_THROWN = "an invalid key exception was thrown";
    public static final String A_BAD_PADDING_EXCEPTION_WAS_THROWN = "a bad padding exception was thrown";
    public static final String AN_ILLEGAL_BLOCK_SIZE_EXCEPTION_WAS_THROWN = "an illegal block size exception was thrown";
    /**
     * Label passed as the third argument to the usage-error analytics call on each failure path.
     */
    public static final String SERVER_ERROR = "SERVER_ERROR";
    public static final String SERVICE_ERROR = "Service error";
    /**
     * Used only for the re-authentication dialog: 8 to 30 characters with at least one digit, one
     * lowercase and one uppercase letter, and no whitespace, so "Passw0rd" passes while "Pass
     * w0rd1" fails on the space.
     */
    private static final Pattern mPasswordPattern = Pattern
            .compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?!.*\\s).{8,30}$");
    /**
     * Used for the three form fields: at least 8 characters with an uppercase letter, a digit and
     * a lowercase letter, no upper length bound, and whitespace allowed; "password1" fails for
     * lack of an uppercase letter.
     */
    private Pattern changePassPattern = Pattern.compile("^(?=.*?[A-Z])(?=.*?[0-9])(?=.*?[a-z]).{8,}$");
    /**
     * Created once per fragment instance in onCreateView and reused if the view is recreated.
     */
    private ReAuthenticateDialog reAuthenticateDialog = null;
    /**
     * Cast from the host activity, so this fragment assumes SettingsActivity hosts it; used for
     * the offline dialog.
     */
    private SettingsActivity settingsActivity;

    private LinearLayout viewUI;
    private EditText mCurrentPass;
    private EditText mNewPass;
    private EditText mConfirmNewPass;
    /**
     * Error labels under each field; checkPassValidation hides all three first and then shows the
     * ones whose checks fail.
     */
    private TextView mNewPassRedline;
    private TextView mConfirmPassRedline;
    private TextView mCurrentPassRedline;

    /**
     * Filled in onViewCreated from the profile JSON kept in preferences; userInfo is the object
     * whose password is replaced and sent to the server.
     */
    private UserProfileModel profileModel = null;
    private UserInfoModel userInfo = null;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        // Needed so onCreateOptionsMenu is called and the save action appears.
        setHasOptionsMenu(true);

        // Retrieve the root View by inflating the XML layout
        final View view = inflater.inflate(R.layout.fragment_change_pass, container, false);
        viewUI = view.findViewById(R.id.changePassParent);
        CommonUtils.setupUI(getActivity(), viewUI);

        settingsActivity = (SettingsActivity) getActivity();

        mCurrentPass = view.findViewById(R.id.currentPassField);
        mNewPass = view.findViewById(R.id.newPassField);
        mConfirmNewPass = view.findViewById(R.id.confirmNewPassField);

        // Masks all three fields whatever input type the layout declares.
        mCurrentPass.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        mNewPass.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        mConfirmNewPass.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        mCurrentPassRedline = view
                .findViewById(R.id.current_password_redline);
        mConfirmPassRedline = view
                .findViewById(R.id.confirm_pass_redline);
        mNewPassRedline = view
                .findViewById(R.id.new_pass_redline);
        if (reAuthenticateDialog == null) {
            reAuthenticateDialog = new ReAuthenticateDialog(getActivity());
        }
        // Routes the dialog's button clicks to onClick below, where the OK, close and link ids are
        // handled.
        reAuthenticateDialog.setOnClickListener(this);
        reAuthenticateDialog.createDialog();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stored profile JSON is parsed into UserProfileModel; userInfo has to be non-null
        // before a save, since requestToAPIServer and the success callback both dereference it.
        final String userInfoStr = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        profileModel = CommonUtils.convertJsonToClass(userInfoStr, UserProfileModel.class);
        userInfo = profileModel.getUserInfo();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_save, menu);
        final MenuItem item = menu.findItem(R.id.menu_edit);
        CustomMenuItem saveMenuItem;
        // The save entry is a custom action view, so its click listener is set on the view rather
        // than handled through onOptionsItemSelected.
        saveMenuItem = (CustomMenuItem) MenuItemCompat.getActionView(item);
        saveMenuItem.setTitle(item.getTitle());
        saveMenuItem.setMenuItemOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
                    try {
                        // Nothing is sent when validation fails; the red labels set inside
                        // checkPassValidation are the only feedback.
                        if (checkPassValidation()) {
                            // A true flag, which the success callback sets after a successful
                            // change, skips the re-authentication dialog; otherwise the request
                            // waits for the dialog's OK button.
                            if (PreferenceManager.SHOW_REAUTHENTICATE_DIALOG
                                    .getBooleanValue(getActivity())) {
                                requestToAPIServer();
                            } else {
                                reAuthenticateDialog.show();
                            }
                        }

                    } catch (IllegalBlockSizeException e) {
                        // Crypto failures while decrypting the stored password are only logged, so
                        // the save click then has no visible effect.
                        Log.e(ERROR, AN_ILLEGAL_BLOCK_SIZE_EXCEPTION_WAS_THROWN, e);
                    } catch (InvalidKeyException e) {
                        Log.e(ERROR, AN_INVALID_KEY_EXCEPTION_WAS_THROWN, e);
                    } catch (BadPaddingException e) {
                        Log.e(ERROR, A_BAD_PADDING_EXCEPTION_WAS_THROWN, e);
                    } catch (NoSuchAlgorithmException e) {
                        Log.e(ERROR, A_NO_SUCH_ALGORITHM_EXCEPTION_WAS_THROWN, e);
                    } catch (NoSuchPaddingException e) {
                        Log.e(ERROR, A_NO_SUCH_PADDING_EXCEPTION_WAS_THROWN, e);
                    }
                } else {
                    // Without a network nothing is validated or sent; the activity shows its
                    // offline dialog instead.
                    settingsActivity.showOfflineModeDialog();
                }
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.change_pass_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    /**
     * Returns true only when each field matches changePassPattern, new equals confirm, current
     * differs from new, and current equals the decrypted EP preference. The labels are set by
     * separate if statements in sequence, so a later check overwrites an earlier message on the
     * same label.
     */
    private boolean checkPassValidation() throws IllegalBlockSizeException, InvalidKeyException,
            BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {

        String currentPassword = mCurrentPass.getText().toString();
        String newPassword = mNewPass.getText().toString();
        String confirmPassword = mConfirmNewPass.getText().toString();

        Matcher currentPasswordValid = changePassPattern.matcher(mCurrentPass.getText().toString());
        Matcher newPasswordValid = changePassPattern.matcher(mNewPass.getText().toString());
        Matcher confirmPasswordValid = changePassPattern.matcher(mConfirmNewPass.getText().toString());

        mConfirmPassRedline.setVisibility(View.GONE);
        mNewPassRedline.setVisibility(View.GONE);
        mCurrentPassRedline.setVisibility(View.GONE);

        // Example: new "Abcdefg1" with an empty confirm field first sets the mismatch message,
        // then the empty-confirm check below replaces it with the confirm-new-password prompt.
        if (!newPassword.equals(confirmPassword)) {
            mConfirmPassRedline.setVisibility(View.VISIBLE);
            mConfirmPassRedline.setText(R.string.wrong_pass_do_not_match);
        }
        // Shares the confirm label, so when both this and the mismatch check hold, the
        // same-as-current message replaces the mismatch one.
        if (currentPassword.equals(newPassword)) {
            mConfirmPassRedline.setVisibility(View.VISIBLE);
            mConfirmPassRedline.setText(R.string.wrong_pass_same_as_new_pass);
        }
        if (!newPasswordValid.matches()) {
            mNewPassRedline.setVisibility(View.VISIBLE);
            mNewPassRedline.setText(R.string.wrong_pass_contain_characters);
        }

        if ("".equalsIgnoreCase(confirmPassword)) {
            mConfirmPassRedline.setVisibility(View.VISIBLE);
            mConfirmPassRedline.setText(R.string.wrong_pass_confirm_new_pass);
        }
        if ("".equalsIgnoreCase(newPassword)) {
            mNewPassRedline.setVisibility(View.VISIBLE);
            mNewPassRedline.setText(R.string.wrong_pass_enter_new_pass);
        }
        if ("".equalsIgnoreCase(currentPassword)) {
            mCurrentPassRedline.setVisibility(View.VISIBLE);
            mCurrentPassRedline.setText(R.string.wrong_pass_enter_current_pass);
        }
        // Only applies to non-empty input, so an empty current field keeps the
        // enter-current-password prompt set just above.
        if (!currentPasswordValid.matches() && !"".equalsIgnoreCase(currentPassword)) {
            mCurrentPassRedline.setVisibility(View.VISIBLE);
            mCurrentPassRedline.setText(R.string.incorrect_current_pass);
        }

        SimpleCrypto mSimpleCrypto = SimpleCrypto.getInstance();
        // The stored copy is decrypted here and again in the return expression; a crypto exception
        // from either call propagates to the save click handler.
        if (!"".equalsIgnoreCase(currentPassword)) {
            if (!currentPassword.equals(mSimpleCrypto.decrypt(
                    getActivity(), "ENCRYPTION_KEY_PLACEHOLDER",
                    PreferenceManager.EP.getStringValue(getActivity())))) {
                mCurrentPassRedline.setVisibility(View.VISIBLE);
                mCurrentPassRedline.setText(R.string.incorrect_current_pass);
            }
        }
        // Built from the matchers and string comparisons, not from label visibility, so the result
        // does not depend on which message ended up shown.
        return (currentPasswordValid.matches() && newPasswordValid.matches() &&
                confirmPasswordValid.matches() && newPassword.contentEquals(confirmPassword)
                && !currentPassword.contentEquals(newPassword) && currentPassword.equals(mSimpleCrypto.decrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER",
                PreferenceManager.EP.getStringValue(getActivity()))));
    }

    /**
     * ChangePassProfileServiceCallback implementation
     */
    ServiceCallBack.ServiceListener changePassProfileServiceCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object response) {
            // The response is cast to String and handed to commitUserProfileData; a null return
            // means the profile was accepted, and any other value is treated as an error message.
            String responseStr = (String) response;
            String errorMsg = ProfileService.getInstance()
                    .commitUserProfileData(getActivity(), responseStr);
            SimpleCrypto mSimpleCrypto;
            if (errorMsg == null) {
            try {
                mSimpleCrypto = SimpleCrypto.getInstance();
                // userInfo already carries the new password from requestToAPIServer, so EP now
                // holds the new password encrypted, which later validations decrypt and compare
                // against. If encryption throws, the exception is logged, EP keeps its previous
                // value, and the screen still closes below.
                PreferenceManager.EP.setStringValue(getActivity(), mSimpleCrypto.encrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER",
                        userInfo.getPassword()));
            } catch (NoSuchPaddingException e) {
                Log.e(ERROR, A_NO_SUCH_PADDING_EXCEPTION_WAS_THROWN, e);
            } catch (NoSuchAlgorithmException e) {
                Log.e(ERROR, A_NO_SUCH_ALGORITHM_EXCEPTION_WAS_THROWN, e);
            } catch (InvalidKeyException e) {
                Log.e(ERROR, AN_INVALID_KEY_EXCEPTION_WAS_THROWN, e);
            } catch (BadPaddingException e) {
                Log.e(ERROR, A_BAD_PADDING_EXCEPTION_WAS_THROWN, e);
            } catch (IllegalBlockSizeException e) {
                Log.e(ERROR, AN_ILLEGAL_BLOCK_SIZE_EXCEPTION_WAS_THROWN, e);
            }
            }

            if (errorMsg == null) {
                // Marks the user as re-authenticated so later saves skip the dialog, then closes
                // this screen by popping the back stack.
                PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(
                        getActivity(), true);
                progressDialog(false);
                getFragmentManager().popBackStackImmediate();
            } else {
                CommonUtils.setAnalyticsForUsageError("Password", "Change Password service error", SERVER_ERROR);
                editProfileErrorHandler(errorMsg);
            }
        }

        @Override
        public void onFailure(final String error) {
            // Transport failures pass null, so the choice between the alert and the service-off
            // dialog is left to CommonUtils.hasErrorMessage.
            CommonUtils.setAnalyticsForUsageError("Password", "Change Password service error", SERVER_ERROR);
            editProfileErrorHandler(null);
        }
    };

    /**
     * Reverts the profile through rollbackUserProfileData and hides progress. It then shows either
     * an alert with the server message, using the generic change-password text when that message
     * is empty, or the service-off dialog.
     */
    private void editProfileErrorHandler(String errorMsg) {
        ProfileService.getInstance().rollbackUserProfileData(getActivity());

        progressDialog(false);

        if (CommonUtils.hasErrorMessage(errorMsg)) {
            if (CommonUtils.isEmptyTextOrNull(errorMsg)) {
                errorMsg = getResources().getString(
                        R.string.common_error_msg_chang_pass);
            }
            showAlertDialog(errorMsg);
        } else {
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Full-string match of the password against the given pattern; the re-authentication path
     * calls it with mPasswordPattern.
     */
    public boolean isValidPassword(String password, Pattern passwordPattern) {

        Matcher passwordMatcher;
        passwordMatcher = passwordPattern.matcher(password);
        return passwordMatcher.matches();
    }

    @Override
    public void onClick(View v) {
        // Handles the re-authentication dialog buttons. Every id other than OK hides progress and
        // dismisses the dialog, and the link id also navigates to the forgot-password screen.
        switch (v.getId()) {
            case R.id.reauthenticate_dialog_ok_button:
                reAuthenticateDialogOkButtonClicked();
                break;
            case R.id.close_button:
                progressDialog(false);
                reAuthenticateDialog.dismiss();
                break;
            case R.id.reauthenticate_dialog_link:
                progressDialog(false);
                reAuthenticateDialog.dismiss();
                sendNavigationData(FragmentNavigation.FORGOT_PASSWORD, null);
                break;
            default:
                progressDialog(false);
                reAuthenticateDialog.dismiss();
                break;
        }

    }

    /**
     * Accepts the re-entered password only if it is non-empty, matches mPasswordPattern and equals
     * the decrypted EP value. On success its encrypted form is saved in REAUTHENTICATE before the
     * request is sent; otherwise the dialog gets a red border and stays open.
     */
    private void reAuthenticateDialogOkButtonClicked() {
        String passReentered = reAuthenticateDialog.getConfirmPass();
        SimpleCrypto mSimpleCrypto;

        try {
            mSimpleCrypto = SimpleCrypto.getInstance();
            if (!CommonUtils.isEmptyTextOrNull(passReentered)
                    && isValidPassword(passReentered, mPasswordPattern)
                    && passReentered
                    .equals(mSimpleCrypto.decrypt(getActivity(),
                            "ENCRYPTION_KEY_PLACEHOLDER", PreferenceManager.EP
                                    .getStringValue(getActivity())))) {

                PreferenceManager.REAUTHENTICATE.setStringValue(
                        getActivity(), mSimpleCrypto.encrypt(getActivity(),
                                "ENCRYPTION_KEY_PLACEHOLDER", passReentered));
                reAuthenticateDialog.dismiss();
                requestToAPIServer();

            } else {
                reAuthenticateDialog.setRedBorder();
            }

        } catch (NoSuchPaddingException e) {
            Log.e(ERROR, A_NO_SUCH_PADDING_EXCEPTION_WAS_THROWN, e);
        } catch (NoSuchAlgorithmException e) {
            Log.e(ERROR, A_NO_SUCH_ALGORITHM_EXCEPTION_WAS_THROWN, e);
        } catch (InvalidKeyException e) {
            Log.e(ERROR, AN_INVALID_KEY_EXCEPTION_WAS_THROWN, e);
        } catch (BadPaddingException e) {
            Log.e(ERROR, A_BAD_PADDING_EXCEPTION_WAS_THROWN, e);
        } catch (IllegalBlockSizeException e) {
            Log.e(ERROR, AN_ILLEGAL_BLOCK_SIZE_EXCEPTION_WAS_THROWN, e);
        }
    }

    private void requestToAPIServer() {

        // Progress is shown before the call and is hidden later by the success callback or by
        // editProfileErrorHandler.
        progressDialog(true);

        String newPassword = mNewPass.getText().toString();

        // The email is captured before clearNonMandatoryData and written back after it, so the
        // request carries the email and the new password whatever that call clears.
        final String email = userInfo.getEmail();

        try {
            // userInfo is changed in place and shared with the success callback, which reads the
            // new password back from it for re-encryption.
            userInfo.clearNonMandatoryData();
            userInfo.setPassword(newPassword);
            userInfo.setEmail(email);
            ProfileService.getInstance().changePassword(getActivity(),
                    userInfo, changePassProfileServiceCallback);
        } catch (BaseException e) {
            // A BaseException from building or sending the request takes the same error path as a
            // transport failure, passing null.
            Log.e(ERROR, "a base exception was thrown", e);
            CommonUtils.setAnalyticsForUsageError("Password", "API error", SERVER_ERROR);
            editProfileErrorHandler(null);
        }
    }
}
