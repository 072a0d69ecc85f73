/*
 * Lets the user add a new phone number to their profile or edit an existing one, then saves it
 * through the profile service. onCreateView loads the cached profile and site config, builds the
 * list of phone types the user does not have yet, and wires the type dropdown. onViewCreated then
 * reads the fragment arguments to pick add or edit mode and fill the form. Tapping the save action
 * validates the number and either sends the request at once or first asks for the password in a
 * re-authentication dialog, whose buttons report back through onClick. The service callback
 * commits the response, may send a second DEFAULT request, and pops the fragment on success.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.MenuItemCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.ReAuthenticateDialog;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.activity.SettingsActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.CommonListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomMenuItem;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.PhoneModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;
import com.dorvavio.droid.modules.security.SimpleCrypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Also acts as the click listener for the re-authentication dialog's buttons (see onClick).
 */
public class PhoneFragment extends CustomFragment implements View.OnClickListener {

    private View rootView = null;

    /**
     * Flag to indicate whether the view is Add/Edit Phone
     */
    private boolean isAddPhoneNumber = false;

    /**
     * True while the phone type popup is taken to be open; the layout tap sets it and choosing an
     * item clears it.
     */
    private boolean isListPhoneOpen = false;

    private UserProfileModel profileModel = null;

    private UserInfoModel userInfo = null;

    /**
     * Phone being edited; in add mode onViewCreated replaces it with an empty PhoneModel, and
     * getPhoneData fills it from the form before each request.
     */
    private PhoneModel phoneObj = null;

    /**
     * ProfileService responsible for editing the profile.
     */
    private ProfileService profileService = null;

    private ReAuthenticateDialog reAuthenticateDialog = null;

    private LinearLayout viewUI;

    /**
     * The user's existing phones from the cached profile; used to remove types already taken and
     * to decide whether the default switch is locked.
     */
    private List<PhoneModel> phones = null;

    private SwitchCompat flagDefaultPhoneSwitch = null;

    private RelativeLayout mDefaultPhoneNumberContent = null;

    private EditText editPhone;

    /**
     * Phone type values offered in the dropdown: filled from the site config, then narrowed by
     * setDropdownPhoneArgument.
     */
    private List<String> phoneType = new ArrayList<>();

    private ListPopupWindow phoneTypeList;

    private TextView phoneTypeTextView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // sets HasOptionsMenu so that we can modify the toolbar
        setHasOptionsMenu(true);
        setSingleLine(false);

        rootView = inflater.inflate(R.layout.fragment_phone, container, false);
        viewUI = rootView.findViewById(R.id.phoneParent);

        CommonUtils.setupUI(getActivity(), viewUI);

        mDefaultPhoneNumberContent = rootView.findViewById(R.id.default_phone_content);
        editPhone = rootView.findViewById(R.id.phoneNumberField);
        flagDefaultPhoneSwitch = rootView.findViewById(R.id.phone_number_switch);

        editPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // Order matters: setPhoneTypeData needs the switch found above and builds phoneType, and
        // setDropdownPhoneArgument then filters that list and finds phoneTypeTextView, which
        // setPhoneData writes to later.
        setPhoneTypeData();
        setDropdownPhoneArgument();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CommonUtils.sendAccessibilityEvent(getView(), getResources().getString(R.string.add_phone_label));

        // Expects the caller to pass arguments with the "isAddPhoneNumber" flag and, for editing,
        // the phone under "userInfoPhoneDataKey".
        isAddPhoneNumber = getArguments().getBoolean("isAddPhoneNumber");

        phoneObj = (PhoneModel) getArguments().getSerializable("userInfoPhoneDataKey");

        // Edit mode with a phone fills the form; otherwise the default-phone row is hidden and an
        // empty model is created so getPhoneData always has an object to fill.
        if (!isAddPhoneNumber && phoneObj != null) {
            setPhoneData();
        } else {
            mDefaultPhoneNumberContent.setVisibility(View.GONE);
            phoneObj = new PhoneModel();
        }

        // Disable switch (default on) when there is only one phone and it is the default one.
        if (!isAddPhoneNumber && (userInfo.getDefaultPhoneId() + "").equalsIgnoreCase(phoneObj.getPhoneId())
                && phones.size() == 1) {
            // Example: default id 7, this phone's id "7" and a single phone, so the switch stays
            // on and cannot be changed, keeping one default phone.
            flagDefaultPhoneSwitch.setClickable(false);
        }
    }

    /**
     * Reads the profile JSON saved in preferences and keeps userInfo and phones for the later
     * steps of the fragment.
     */
    public void setPhoneTypeData() {
        String userInfoJson = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        profileModel = CommonUtils.convertJsonToClass(userInfoJson, UserProfileModel.class);
        userInfo = profileModel.getUserInfo();
        phones = userInfo.getPhones();

        SiteConfigModel cacheSiteConfig = CacheUtils.getSiteConfig(getActivity());
        String phone;

        if (cacheSiteConfig != null) {

            phoneType = new ArrayList<>();

            // Copies each phone type value from the site config in order; if there is no cached
            // config, phoneType stays the empty list from the field initializer and no dropdown is
            // wired.
            for (int i = 0; i < cacheSiteConfig.getPhoneTypes().size(); i++) {
                phone = cacheSiteConfig.getPhoneTypes().get(i).getValue();
                phoneType.add(phone);
            }
        }

        // With no phones yet, the new phone is forced to be the default: the switch is checked and
        // locked; otherwise it starts off and can be toggled.
        if (phones == null || phones.isEmpty()) {
            flagDefaultPhoneSwitch.setChecked(true);
            flagDefaultPhoneSwitch.setClickable(false);
        } else {
            flagDefaultPhoneSwitch.setChecked(false);
            flagDefaultPhoneSwitch.setClickable(true);
        }
    }

    /**
     * Fills the edit form; a null or empty stored number shows an empty field.
     */
    private void setPhoneData() {
        String phoneNumber;

        if (!CommonUtils.isEmptyTextOrNull(phoneObj.getPhonenumber())) {
            phoneNumber = phoneObj.getPhonenumber();
        } else {
            phoneNumber = "";
        }

        editPhone.setText(phoneNumber);

        // The default id is turned into a string and compared ignoring case with the phone's id; a
        // match locks the switch on.
        if (String.valueOf(userInfo.getDefaultPhoneId()).equalsIgnoreCase(phoneObj.getPhoneId())) {
            flagDefaultPhoneSwitch.setChecked(true);
            flagDefaultPhoneSwitch.setClickable(false);
        }

        // Overwrites the first free type that setDropdownPhoneArgument put here earlier, so an
        // edited phone shows its own type.
        phoneTypeTextView.setText(phoneObj.getType());
    }

    /**
     * Builds the type popup anchored to the type row, offering only the types not used by the
     * user's other phones.
     */
    private void setDropdownPhoneArgument() {
        phoneTypeList = new ListPopupWindow(getActivity());
        phoneTypeTextView = rootView.findViewById(R.id.phone_type_list_item);
        LinearLayout phoneTypeLayout = rootView.findViewById(R.id.phone_type_layout);

        // Offer only the phone types the user does not have yet
        if (phones != null) {
            for (int i = 0; i < phones.size(); i++) {
                String phone = phones.get(i).getType();
                // Removes the first equal entry, if any. Example: site types Home, Mobile, Work
                // and a user with a Mobile phone leave Home and Work, and Home is preselected.
                phoneType.remove(phone);
            }
        }

        // When every type is already used, no adapter or click listener is set, so the dropdown
        // cannot be opened.
        if (!phoneType.isEmpty()) {
            final String firstItem = phoneType.get(0);

            final CommonListAdapter phoneTypeAdapterList = new CommonListAdapter(getActivity());

            phoneTypeAdapterList.appendData(phoneType, true);

            phoneTypeTextView.setText(firstItem);
            phoneTypeList.setAdapter(phoneTypeAdapterList);
            phoneTypeList.setAnchorView(phoneTypeLayout);
            phoneTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                    phoneTypeTextView.setText(phoneTypeAdapterList.getItem(position).toString());
                    phoneTypeList.dismiss();
                    isListPhoneOpen = false;
                }
            });

            phoneTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap while the flag is set only clears it, so the following tap shows the
                    // popup again.
                    if (!isListPhoneOpen) {
                        isListPhoneOpen = true;
                        phoneTypeList.show();
                    } else {
                        isListPhoneOpen = false;
                    }
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_save, menu);

        MenuItem updateMenuItem = menu.findItem(R.id.menu_edit);
        // The save item's action view is a CustomMenuItem; it gets the menu item's title so the
        // custom view shows the same label.
        CustomMenuItem customMenuItem = (CustomMenuItem) MenuItemCompat.getActionView(updateMenuItem);
        customMenuItem.setTitle(updateMenuItem.getTitle());

        customMenuItem.setMenuItemOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                // hide the software keyboard when saving
                CommonUtils.hideSoftKeyboard(getActivity());

                // check if network is available
                if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
                    // Validation and saving run only when a network is available; otherwise the
                    // activity's offline dialog is shown.
                    validatePhoneData();
                } else {
                    ((SettingsActivity) getActivity()).showOfflineModeDialog();
                }

            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected int getActivityTitleRes() {

        // isAddPhoneNumber is read from the arguments in onViewCreated, so the title follows the
        // mode chosen there.
        if (isAddPhoneNumber) {
            return R.string.settings_add_phone_title;
        } else {
            return R.string.settings_edit_phone_title;
        }
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    /**
     * Accepts an optional one- or two-digit country code with a plus and a trailing space, an area
     * code with optional parentheses, and space, dot or dash separators; "(555) 123-4567" and
     * "5551234567" both match.
     */
    public static final Pattern sPattern = Pattern
        .compile("^(\\+\\d{1,2}\\s)?\\(?\\d{3}\\)?[\\s.-]?\\d{3}[\\s.-]?\\d{4}$");

    private boolean isValid(String phoneNumber) {
        return sPattern.matcher(phoneNumber).matches();
    }

    private PhoneModel getPhoneData() {
        phoneObj.setIsDefault(flagDefaultPhoneSwitch.isChecked());
        phoneObj.setType(phoneTypeTextView.getText().toString());
        // The extension is always sent as "1".
        phoneObj.setExtension("1");
        // Only whitespace is stripped, so "(555) 123-4567" is sent as "(555)123-4567", keeping the
        // parentheses and dash.
        String phoneNumber = editPhone.getText().toString().replaceAll("\\s+", "");
        phoneObj.setPhonenumber(String.valueOf(phoneNumber));
        return phoneObj;
    }

    /**
     * Both alerts are hidden first, so only the one for the current failure shows.
     */
    private void validatePhoneData() {
        // Hide alerts
        TextView phoneNumberEmptyAlert = rootView.findViewById(R.id.phone_number_empty_alert);
        TextView phoneNumberRegexAlert = rootView.findViewById(R.id.phone_number_regex_alert);
        phoneNumberEmptyAlert.setVisibility(View.GONE);
        phoneNumberRegexAlert.setVisibility(View.GONE);
        // Initialize values
        String phoneNumber = editPhone.getText().toString();

        // The pattern check comes first; a matching number shorter than 14 characters then shows
        // the empty alert. Example: "555-123-4567" (12 characters) matches but shows that alert,
        // while "(555) 123-4567" (14) passes.
        if (!isValid(phoneNumber)) {
            phoneNumberRegexAlert.setVisibility(View.VISIBLE);
        } else if (phoneNumber.length() < 14) {
            phoneNumberEmptyAlert.setVisibility(View.VISIBLE);
        } else if (isValid(phoneNumber)) {
            if (reAuthenticateDialog == null) {
                reAuthenticateDialog = new ReAuthenticateDialog(getActivity());
            }
            // The password prompt is skipped when SHOW_REAUTHENTICATE_DIALOG is set, which
            // onSuccess does after a save, or when either social-login flag is set.
            if (PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.getBooleanValue(getActivity())
                || PreferenceManager.IS_FB_LOGIN.getBooleanValue(getActivity()) || PreferenceManager.IS_GOOGLE_LOGIN
                    .getBooleanValue(getActivity())) {
                requestToAPIServer();
            } else {
                // The dialog's link, OK and close buttons all call back into this fragment's
                // onClick.
                reAuthenticateDialog.setOnClickListener(this);
                reAuthenticateDialog.createDialog();
                reAuthenticateDialog.show();
            }
        }
    }

    /**
     * Requires at least one digit, one lower-case and one upper-case letter, no whitespace, and 8
     * to 30 characters: "Passw0rd" passes, "password1" fails.
     */
    private static final Pattern mPasswordPattern = Pattern
        .compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?!.*\\s).{8,30}$");

    public boolean isValidPassword(final String password, Pattern passwordPattern) {
        return passwordPattern.matcher(password).matches();
    }

    @Override
    public void onClick(View view) {

        // The forgot-password link dismisses the dialog and navigates away; OK checks the
        // password; close and any other id just hide the progress and dismiss.
        switch (view.getId()) {
            case R.id.reauthenticate_dialog_link:
                progressDialog(false);
                reAuthenticateDialog.dismiss();
                sendNavigationData(FragmentNavigation.FORGOT_PASSWORD, null);
                break;
            case R.id.reauthenticate_dialog_ok_button:
                reAuthenticateDialogOkButtonClicked();
                break;
            case R.id.close_button:
                progressDialog(false);
                reAuthenticateDialog.dismiss();
                break;
            default:
                progressDialog(false);
                reAuthenticateDialog.dismiss();
                break;
        }
    }

    /**
     * Accepts the password only if it is non-empty, fits the password pattern and equals the
     * decrypted value stored under EP; it then stores an encrypted copy under REAUTHENTICATE and
     * sends the request, and otherwise marks the field red.
     */
    private void reAuthenticateDialogOkButtonClicked() {
        String enterPass = reAuthenticateDialog.getConfirmPass();

        try {
            SimpleCrypto simpleCrypto = SimpleCrypto.getInstance();

            if (!"".equals(enterPass) && isValidPassword(enterPass, mPasswordPattern) && enterPass
                .equals(simpleCrypto.decrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER",
                    PreferenceManager.EP.getStringValue(getActivity())))) {

                PreferenceManager.REAUTHENTICATE.setStringValue(getActivity(),
                    simpleCrypto.encrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER", enterPass));
                reAuthenticateDialog.dismiss();
                requestToAPIServer();
            } else {
                reAuthenticateDialog.setRedBorder();
            }
        } catch (NoSuchPaddingException e) {
            // Crypto failures are only logged, so the dialog stays open and no request is sent.
            Log.e("ERROR", "a no such padding exception was thrown", e);
        } catch (NoSuchAlgorithmException e) {
            Log.e("ERROR", "a no such algorithm exception was thrown", e);
        } catch (InvalidKeyException e) {
            Log.e("ERROR", "an invalid key exception was thrown", e);
        } catch (BadPaddingException e) {
            Log.e("ERROR", "a bad padding exception was thrown", e);
        } catch (IllegalBlockSizeException e) {
            Log.e("ERROR", "an illegal block size exception was thrown", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // phoneTypeList is created in onCreateView, so this expects the view to have been created.
        phoneTypeList.dismiss();
    }

    private void requestToAPIServer() {
        // The progress shown here is hidden by the callback or by editProfileErrorHandler.
        progressDialog(true);

        if (profileService == null) {
            profileService = ProfileService.getInstance();
        }
        try {

            // Add mode sends an ADD action and edit mode an UPDATE action, both with the current
            // form values and the same callback.
            if (isAddPhoneNumber) {
                profileService.updateContactNumber(getActivity(), ProfileService.UserInfoType.PHONE, getPhoneData(),
                    phoneServiceCallback, ProfileService.ActionType.ADD);
            } else {
                profileService.updateContactNumber(getActivity(), ProfileService.UserInfoType.PHONE, getPhoneData(),
                    phoneServiceCallback, ProfileService.ActionType.UPDATE);
            }

        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            // A service exception before sending goes through the same error path as a failed
            // response, with no server message.
            editProfileErrorHandler(null);
        }
    }

    /**
     * Phone response from server.
     */
    ServiceCallBack.ServiceListener phoneServiceCallback = new ServiceCallBack.ServiceListener() {

        @Override
        public void onSuccess(Object object) {
            try {
                // Stores that re-authentication is done, so later saves skip the password dialog.
                PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(getActivity(), true);

                // Replaces "[[]]" with "[]" in the raw response before it is committed;
                // commitUserProfileData returns null on success or an error message.
                String rawObj = object.toString().replace("[[]]", "[]");

                String hasErrorMessage = profileService
                    .commitUserProfileData(getActivity(), rawObj);

                if (hasErrorMessage == null) {
                    UserProfileModel userProfile = CommonUtils
                        .convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()),
                            UserProfileModel.class);

                    // If users change their `isDefault` Phone number, do update default phone.
                    if (!isAddPhoneNumber && flagDefaultPhoneSwitch.isChecked() && !String
                        .valueOf(userProfile.getUserInfo().getDefaultPhoneId())
                        .equalsIgnoreCase(phoneObj.getPhoneId())) {
                        // An edited phone switched to default whose id differs from the committed
                        // default id gets a second DEFAULT request with the same callback.
                        // Example: default id 3, edited phone "5": once the committed profile
                        // reports 5, the next callback pops the fragment.
                        profileService.updateContactNumber(getActivity(), ProfileService.UserInfoType.PHONE,
                            getPhoneData(),
                            phoneServiceCallback, ProfileService.ActionType.DEFAULT);
                    } else {
                        progressDialog(false);
                        getFragmentManager().popBackStackImmediate();
                    }
                } else {
                    editProfileErrorHandler(hasErrorMessage);
                }
            } catch (Exception e) {
                // Any exception while handling the response, including JSON conversion, hides the
                // progress, logs an analytics error and shows the service-off message.
                Log.e("ERROR", "an exception was thrown", e);
                progressDialog(false);
                CommonUtils.setAnalyticsForUsageError("Add / Edit Phone", "Phone service error", "SERVER_ERROR");
                showAlertDialog(getActivity().getResources().getString(R.string.service_off_message));
            }

        }

        @Override
        public void onFailure(String message) {
            editProfileErrorHandler(null);
        }
    };

    /**
     * With a message that CommonUtils.hasErrorMessage accepts and the fragment still attached, the
     * committed profile data is rolled back and the message is shown, falling back to the generic
     * failure text when it is empty. Otherwise the service-off dialog is shown. onFailure and the
     * exception path pass null.
     */
    private void editProfileErrorHandler(String hasError) {
        CommonUtils.setAnalyticsForUsageError("Add / Edit", "Phone service error", "SERVER_ERROR");
        progressDialog(false);
        if (isAdded() && CommonUtils.hasErrorMessage(hasError)) {
            profileService.rollbackUserProfileData(getActivity());
            showAlertDialog(CommonUtils.isEmptyTextOrNull(hasError)
                ? getResources().getString(R.string.edit_profile_update_data_fail_msg) : hasError);
        } else {
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

}
