/*
 * Lets a signed-in user change the account email: two input fields are checked against Android's
 * email pattern and against each other, then the lowercased address is sent to the profile
 * service. The save action in the options menu starts the flow. It goes straight to the request
 * when the SHOW_REAUTHENTICATE_DIALOG, IS_FB_LOGIN or IS_GOOGLE_LOGIN preference is true, and
 * otherwise opens a password dialog whose OK button leads to the same request. The service
 * callback either commits the response and writes the new email into the cached profile JSON, or
 * rolls the profile back and shows an error. The fragment's own click listener serves the dialog's
 * buttons.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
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
import com.talrino.mobile.thecapitalgrille.ui.activity.StaticContentActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomMenuItem;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.SpannableTextUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.modules.security.SimpleCrypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Acts as the listener for clickable spans in the info label and for the re-authentication
 * dialog's buttons.
 */
public class EmailFragment extends CustomFragment implements
        SpannableTextUtils.OnSpannableTextClickListener,
        View.OnClickListener {

    private LinearLayout viewUI;
    private EditText emailText, confirmEmailText;
    private SettingsActivity settingsActivity;
    /**
     * Set lazily in requestToAPIServer; the callback and error handler use it, so they rely on a
     * request having been made first.
     */
    private ProfileService profileService = null;
    private TextView emailInfoLabel, emailAlert;
    private ReAuthenticateDialog reAuthenticateDialog = null;
    private final static String TERMS_AND_CONDITIONS = "Terms and Conditions.";
    /**
     * A password must have a digit, a lowercase letter and an uppercase letter, no whitespace, and
     * 8 to 30 characters. For example "Abcdefg1" matches, while "abcdefg1" fails for lack of an
     * uppercase letter.
     */
    private static final Pattern mPasswordPattern = Pattern.compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?!.*\\s).{8,30}$");

    /**
     * Screen name passed to every analytics call in this class.
     */
    private final static String EDIT_EMAIL = "Edit Email";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*Enabling to access overflow menu*/
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_email, container, false);
        viewUI = (LinearLayout) view.findViewById(R.id.emailParent);
        CommonUtils.setupUI(getActivity(), viewUI);
        settingsActivity = (SettingsActivity) getActivity();
        emailText = (EditText) view.findViewById(R.id.newEmailField);
        emailInfoLabel = (TextView) view.findViewById(R.id.emailInfoLabel);
        emailInfoLabel.setMovementMethod(LinkMovementMethod.getInstance());
        // Makes parts of the label text clickable, with this fragment as the click target; the
        // LinkMovementMethod set just above lets those spans receive taps.
        CharSequence spannedText = SpannableTextUtils.addClickablePart(getActivity(), emailInfoLabel.getText().toString(), this, R.color.black);
        emailInfoLabel.setText(spannedText, TextView.BufferType.SPANNABLE);
        confirmEmailText = (EditText) view.findViewById(R.id.confirmNewEmailField);
        emailAlert = (TextView) view.findViewById(R.id.email_alert);
        // The dialog is built once per fragment instance, but its listener and createDialog are
        // applied again each time the view is created.
        if (reAuthenticateDialog == null) {
            reAuthenticateDialog = new ReAuthenticateDialog(getActivity());
        }
        reAuthenticateDialog.setOnClickListener(this);
        reAuthenticateDialog.createDialog();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_save, menu);
        MenuItem item = menu.findItem(R.id.menu_edit);
        // The item uses a custom action view, so taps go to the listener set on that view. The
        // cast assumes the menu's action view is a CustomMenuItem.
        CustomMenuItem customMenuItem = (CustomMenuItem) MenuItemCompat.getActionView(item);
        customMenuItem.setTitle(item.getTitle());
        customMenuItem.setMenuItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: network, then field validation, then either a direct
                // request or the password dialog.
                if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
                    if (validateText() != false) {
                        // A successful save sets SHOW_REAUTHENTICATE_DIALOG to true, so later
                        // saves skip the dialog.
                        if (PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.getBooleanValue(getActivity()) || PreferenceManager.IS_FB_LOGIN.getBooleanValue(getActivity()) || PreferenceManager.IS_GOOGLE_LOGIN.getBooleanValue(getActivity())) {
                            requestToAPIServer();
                        } else {
                            reAuthenticateDialog.show();
                        }
                    }
                } else {

                    settingsActivity.showOfflineModeDialog();
                }
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void OnSpannableTextClick(String clickedText) {
        // The terms link opens content type 2 and records a legal-notice analytics event; any
        // other clicked span opens type 0.
        Intent intent = new Intent(getActivity(), StaticContentActivity.class);
        if (TERMS_AND_CONDITIONS.equalsIgnoreCase(clickedText)) {
            CommonUtils.setAnalyticsForLegalNotices(EDIT_EMAIL);
            intent.putExtra("staticContentType", 2);
        } else {
            intent.putExtra("staticContentType", 0);
        }
        startActivity(intent);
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
        // The title comes from this resource, since getActivityTitle returns null.
        return R.string.edit_email_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    private boolean validateText() {
        boolean isfilled = true;
        emailAlert.setVisibility(View.GONE);
        StringBuilder stringBuilder = new StringBuilder();
        String emailName = emailText.getText().toString();
        String confirmEmailName = confirmEmailText.getText().toString();
        // These two flags feed only the mismatch check below.
        boolean contains = !(emailName.isEmpty()) && !(confirmEmailName.isEmpty());
        boolean isValid = isValidEmail(emailName) && isValidEmail(confirmEmailName);
        // Fires whenever the first field is empty, whatever the confirmation holds.
        if (emailName.isEmpty() || emailName.isEmpty() && !confirmEmailName.isEmpty()) {
            stringBuilder.append(getString(R.string.reg_error_email_empty));
            isfilled = false;
        }
        if (!emailName.isEmpty() && isValidEmail(emailName) && confirmEmailName.isEmpty()) {
            stringBuilder.append(getString(R.string.email_confirmation_alert));
            isfilled = false;
        }
        // Reports an invalid email when the first field is non-empty and invalid, whatever the
        // confirmation holds, or when the first field is valid and the confirmation is non-empty
        // but invalid.
        if ((!isValidEmail(emailName)) && !emailName.isEmpty() && confirmEmailName.isEmpty() ||
                (!isValidEmail(emailName)) && !emailName.isEmpty() && !confirmEmailName.isEmpty() ||
                isValidEmail(emailName) && (!emailName.isEmpty()) && (!isValidEmail(confirmEmailName)) && (!confirmEmailName.isEmpty())) {
            stringBuilder.append(getString(R.string.reg_error_email_invalid));
            isfilled = false;
        }
        if (contains && isValid && !emailName.equalsIgnoreCase(confirmEmailName)) {
            stringBuilder.append(getString(R.string.email_confirmation_not_match_alert));
            isfilled = false;
        }
        if (!isfilled) {
            emailAlert.setVisibility(View.VISIBLE);
            emailAlert.setText(stringBuilder.toString());
        }
        return isfilled;
    }

    private boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private String getEmail() {
        // The same lowercased value goes both to the server and into the cached profile.
        return emailText.getText().toString().toLowerCase();
    }

    public boolean isValidPassword(String password, Pattern pattern) {
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    ServiceCallBack.ServiceListener emailProfileServiceCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object response) {
            try {
                // A null result from the commit counts as success; anything else sends the raw
                // response to the error handler.
                if (profileService.commitUserProfileData(getActivity(), response.toString()) == null) {
                    progressDialog(false);
                    UserProfileModel profileModel = null;
                    String userProfileInfo = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
                    // With no cached profile, nothing is updated locally.
                    if (userProfileInfo != null) {
                        profileModel = CommonUtils.convertJsonToClass(userProfileInfo, UserProfileModel.class);
                    }
                    if (profileModel != null) {
                        profileModel.getUserInfo().setEmail(getEmail());
                    }
                    // The updated profile is written back only when the helper accepts it.
                    if (CommonUtils.isProfileResponseValid(profileModel)) {
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), CommonUtils.convertClassToJson(profileModel));
                    }
                    // Records that re-authentication is done, then leaves the screen.
                    PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(getActivity(), true);
                    getFragmentManager().popBackStackImmediate();
                } else {
                    String errorData = response.toString();
                    editProfileErrorHandler(errorData);
                }
            } catch (Exception e) {
                Log.e("ERROR", "an exception was thrown", e);
                progressDialog(false);
                CommonUtils.setAnalyticsForUsageError(EDIT_EMAIL, "Invalid response", "SERVER_ERROR");
                if (isAdded()) {
                    showAlertDialog(getActivity().getResources().getString(R.string.service_off_message));
                }
            }

        }

        @Override
        public void onFailure(String message) {
            // The failure message is dropped; the handler gets an empty error with no JSON to
            // parse.
            editProfileErrorHandler("");
        }
    };

    /**
     * Always logs analytics and hides the progress. Rollback and dialogs happen only while
     * attached. An error JSON with a message shows that message with the "Hmmm&hellip;l" sequence
     * replaced by "L"; an error JSON without one shows a generic failure text; otherwise the
     * service-off dialog appears.
     */
    private void editProfileErrorHandler(String serviceError) {
        CommonUtils.setAnalyticsForUsageError(EDIT_EMAIL, EDIT_EMAIL + " service error", "SERVER_ERROR");
        progressDialog(false);
        if (isAdded()) {
            profileService.rollbackUserProfileData(getActivity());
            if (CommonUtils.hasErrorMessage(serviceError)) {
                ErrorModel errorModel = CommonUtils.convertJsonToClass(serviceError, ErrorModel.class);
                String errorInfo = !CommonUtils.isEmptyTextOrNull(errorModel.getError().getMessage()) ?
                        errorModel.getError().getMessage().replace("Hmmm&hellip;l", "L") :
                        getResources().getString(R.string.edit_profile_update_data_fail_msg);
                showAlertDialog(errorInfo);
            } else {
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }
    }

    private void requestToAPIServer() {
        // Progress is shown before the call; success, the error handler and the dialog's close
        // paths each hide it again.
        progressDialog(true);
        if (profileService == null) {
            profileService = ProfileService.getInstance();
        }
        try {
            // A BaseException thrown while sending goes to the same error handler as a failed
            // response.
            profileService.setEmail(getActivity(), getEmail(), emailProfileServiceCallback);
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            editProfileErrorHandler("");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the OK button moves the flow forward; the close button, the link and any other view
        // dismiss the dialog and hide the progress.
        switch (v.getId()) {
            case R.id.reauthenticate_dialog_ok_button:
                reAuthenticationOkButtonClicked();
                break;
            case R.id.close_button:
                progressDialog(false);
                reAuthenticateDialog.dismiss();
                break;
            case R.id.reauthenticate_dialog_link:
                progressDialog(false);
                reAuthenticateDialog.dismiss();
                // Dismisses first, then navigates to the forgot-password screen.
                sendNavigationData(FragmentNavigation.FORGOT_PASSWORD, null);
                break;
            default:
                progressDialog(false);
                reAuthenticateDialog.dismiss();
                break;
        }
    }

    /**
     * The entered password must be non-empty, match the password pattern and equal the stored EP
     * preference after decryption; if it does not, the dialog border turns red. Crypto exceptions
     * are only logged, so the dialog stays open and no request is sent.
     */
    private void reAuthenticationOkButtonClicked() {
        String confirmPass = reAuthenticateDialog.getConfirmPass();
        try {
            SimpleCrypto sc = SimpleCrypto.getInstance();
            if (!CommonUtils.isEmptyTextOrNull(confirmPass) && isValidPassword(confirmPass, mPasswordPattern) && confirmPass.equals(sc.decrypt(getActivity(), "<ENCRYPTION_KEY>", PreferenceManager.EP.getStringValue(getActivity())))) {
                validateConfirmTextAndPass(confirmPass);
            } else {
                reAuthenticateDialog.setRedBorder();
            }
        } catch (NoSuchPaddingException e) {
            Log.e("ERROR", "a no such padding exception was thrown" , e);
        } catch (NoSuchAlgorithmException e) {
            Log.e("ERROR", "a no such algorithm exception was thrown" , e);
        } catch (InvalidKeyException e) {
            Log.e("ERROR", "an invalid key exception was thrown" , e);
        } catch (BadPaddingException e) {
            Log.e("ERROR", "a bad padding exception was thrown" , e);
        } catch (IllegalBlockSizeException e) {
            Log.e("ERROR", "an illegal block size exception was thrown" , e);
        }

    }

    /**
     * Repeats the non-empty and pattern checks, stores the password encrypted under the
     * REAUTHENTICATE preference, closes the dialog and sends the request. Crypto exceptions
     * propagate to reAuthenticationOkButtonClicked, which logs them.
     */
    private void validateConfirmTextAndPass(String confirmPass) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        if (!"".equalsIgnoreCase(confirmPass) && isValidPassword(confirmPass, mPasswordPattern)) {
            PreferenceManager.REAUTHENTICATE.setStringValue(getActivity(),
                    SimpleCrypto.getInstance().encrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER", confirmPass));
            reAuthenticateDialog.dismiss();
            requestToAPIServer();
        } else {
            reAuthenticateDialog.setRedBorder();
        }
    }
}
