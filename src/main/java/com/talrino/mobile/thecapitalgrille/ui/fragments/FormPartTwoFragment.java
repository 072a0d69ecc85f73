/*
 * Collects and checks the guest's contact details, then posts them with the visit data from step
 * one through PrivateDiningService. onViewCreated binds the views and then reads the arguments,
 * fills the header and prefills from the stored profile, in that order because the header needs
 * the arguments. A press on submit checks the network first, then validates all four required
 * fields, then builds the nested submit model from the same fields. The service callback shows
 * either the service-off dialog or ConfirmationDialog, which reuses the step-one FormModel.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.ConfirmationDialog;
import com.talrino.mobile.thecapitalgrille.network.service.PrivateDiningService;
import com.talrino.mobile.thecapitalgrille.ui.model.FormModel;
import com.talrino.mobile.thecapitalgrille.ui.model.NotificationInfoModel;
import com.talrino.mobile.thecapitalgrille.ui.model.PrivateDiningInfoModel;
import com.talrino.mobile.thecapitalgrille.ui.model.PrivateDiningSubmitModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;

/**
 * Private dining request, step two: the guest's contact details and comments. Together with the
 * date, time and guest count of step one (argument "formOneData") the request is sent to
 * /privatedining, and the confirmation dialog follows.
 */
public class FormPartTwoFragment extends CustomFragment implements View.OnClickListener {

    private static final String TAG = "FormPartTwoFragment";
    private static final String RESTAURANT_KEY = "restaurantName";
    private static final String FORM_ONE_KEY = "formOneData";
    /**
     * A phone number is valid only when it has exactly this many digits once every non-digit is
     * stripped: "(123) 456-7890" passes, while "+1 123 456 7890" has eleven digits and fails.
     */
    private static final int PHONE_DIGITS = 10;

    /**
     * Both fields come from the arguments and stay null when the bundle or a key is missing, so
     * setHeaderView, getPostData and showConfirmation each test them before use.
     */
    private RestaurantDetail restaurantDetails;
    private FormModel formOneData;
    private TextView mRestaurantName;
    private TextView mVisitSummary;
    private EditText mFirstName, mLastName, mEmailAddress, mPhoneNumber, mComments;
    private TextView mFirstNameError, mLastNameError, mEmailError, mPhoneError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_form_part_two, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRestaurantName = (TextView) view.findViewById(R.id.form_two_restaurant_name);
        mVisitSummary = (TextView) view.findViewById(R.id.form_two_visit_summary);
        mFirstName = (EditText) view.findViewById(R.id.form_two_first_name);
        mLastName = (EditText) view.findViewById(R.id.form_two_last_name);
        mEmailAddress = (EditText) view.findViewById(R.id.form_two_email);
        mPhoneNumber = (EditText) view.findViewById(R.id.form_two_phone);
        mComments = (EditText) view.findViewById(R.id.form_two_comments);
        mFirstNameError = (TextView) view.findViewById(R.id.form_two_first_name_error);
        mLastNameError = (TextView) view.findViewById(R.id.form_two_last_name_error);
        mEmailError = (TextView) view.findViewById(R.id.form_two_email_error);
        mPhoneError = (TextView) view.findViewById(R.id.form_two_phone_error);
        Button submitButton = (Button) view.findViewById(R.id.form_two_submit_button);
        submitButton.setOnClickListener(this);

        // This must run before setHeaderView, which reads the two fields it fills.
        getArgumentDetails();
        setHeaderView();
        prefillFromProfile();
    }

    /** The activity appends new arguments to a reused instance, so they are read on each view. */
    private void getArgumentDetails() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        restaurantDetails = (RestaurantDetail) bundle.getSerializable(RESTAURANT_KEY);
        formOneData = (FormModel) bundle.getSerializable(FORM_ONE_KEY);
    }

    private void setHeaderView() {
        // An empty or missing restaurant name leaves the header text as the layout set it.
        // Likewise, the summary is formatted only when step-one data exists.
        if (restaurantDetails != null && !CommonUtils.isEmptyTextOrNull(restaurantDetails.getName())) {
            mRestaurantName.setText(restaurantDetails.getName());
        }
        if (formOneData != null) {
            mVisitSummary.setText(getString(R.string.form_two_visit_summary, formOneData.getDate(),
                    formOneData.getTime(), formOneData.getGuest()));
        }
    }

    private void prefillFromProfile() {
        // Prefill happens only for a logged-in session. The stored profile JSON is parsed, and a
        // null model or null user info leaves every field empty.
        if (!PreferenceManager.LOGIN.getBooleanValue(getActivity())) {
            return;
        }
        UserProfileModel profileModel = CommonUtils.convertJsonToClass(
                PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
        if (profileModel == null || profileModel.getUserInfo() == null) {
            return;
        }
        UserInfoModel userInfo = profileModel.getUserInfo();
        // Only names and email come from the profile; the phone field is never prefilled.
        if (userInfo.getName() != null) {
            mFirstName.setText(userInfo.getName().getFirstname());
            mLastName.setText(userInfo.getName().getLastname());
        }
        if (userInfo.getEmail() != null) {
            mEmailAddress.setText(userInfo.getEmail().trim());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.form_two_submit_button) {
            CommonUtils.hideSoftKeyboard(getActivity());
            // The network check comes before validation, so an offline press shows the offline
            // dialog and leaves the error views as they were.
            if (!com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
                showOfflineModeDialog();
            } else if (isFormValid()) {
                submitPrivateDiningForm();
            }
        }
    }

    /** Shows every field's error at once and returns whether all fields are valid. */
    private boolean isFormValid() {
        // All four results are computed and every error view is updated before they are combined,
        // so a bad first name does not hide the state of the other fields.
        boolean isFirstNameValid = !text(mFirstName).isEmpty();
        boolean isLastNameValid = !text(mLastName).isEmpty();
        // The trimmed email must fully match Android's Patterns.EMAIL_ADDRESS.
        boolean isEmailValid = Patterns.EMAIL_ADDRESS.matcher(text(mEmailAddress)).matches();
        boolean isPhoneValid = digitsOf(text(mPhoneNumber)).length() == PHONE_DIGITS;
        CommonUtils.showHideInvalidInputAlert(isFirstNameValid, mFirstNameError);
        CommonUtils.showHideInvalidInputAlert(isLastNameValid, mLastNameError);
        CommonUtils.showHideInvalidInputAlert(isEmailValid, mEmailError);
        CommonUtils.showHideInvalidInputAlert(isPhoneValid, mPhoneError);
        return isFirstNameValid && isLastNameValid && isEmailValid && isPhoneValid;
    }

    private PrivateDiningSubmitModel getPostData() {
        PrivateDiningInfoModel diningInfo = new PrivateDiningInfoModel();
        // These request flags are sent as fixed string literals, not booleans.
        diningInfo.setDateOfBirthMandatory("false");
        diningInfo.setMandateDateOfVisit("true");
        diningInfo.setNationalAccounts("false");
        diningInfo.setFirstName(text(mFirstName));
        diningInfo.setLastName(text(mLastName));
        diningInfo.setEmail(text(mEmailAddress));
        // Only the digits are sent, so "(123) 456-7890" goes out as "1234567890".
        diningInfo.setPhoneNumber(digitsOf(text(mPhoneNumber)));
        diningInfo.setComments(text(mComments));
        // The entered email is also sent as the share-via address.
        diningInfo.setShareViaEmailIds(text(mEmailAddress));
        if (restaurantDetails != null && restaurantDetails.getAddress() != null) {
            diningInfo.setZipCode(restaurantDetails.getAddress().getZipCode());
        }
        // Without step-one data, the date, time and guest fields stay unset in the request.
        if (formOneData != null) {
            diningInfo.setDateOfVisit(formOneData.getDate());
            diningInfo.setTimeOfVisit(formOneData.getTime());
            diningInfo.setNumberOfGuests(formOneData.getGuest());
        }
        NotificationInfoModel notificationInfo = new NotificationInfoModel();
        notificationInfo.setPrivateDiningInfo(diningInfo);

        // The request nests PrivateDiningInfoModel inside NotificationInfoModel inside this model.
        PrivateDiningSubmitModel submitModel = new PrivateDiningSubmitModel();
        submitModel.setNotificationType("email");
        submitModel.setNumOfPreferences("0");
        submitModel.setNotificationInfo(notificationInfo);
        return submitModel;
    }

    private void submitPrivateDiningForm() {
        try {
            // The progress dialog opens before the call, and each callback path and the catch
            // close it.
            progressDialog(true);
            PrivateDiningService.getInstance().SubmitPrivateDiningForm(getActivity(), getPostData(),
                    new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object result) {
                            progressDialog(false);
                            // A null result still leads to the confirmation; only a non-null
                            // result that CommonUtils.isResponseError flags takes the error path.
                            // The isAdded check skips building the dialog once the fragment is
                            // detached.
                            if (result != null && CommonUtils.isResponseError(result.toString())) {
                                showErrorMessage(result.toString());
                            } else if (isAdded()) {
                                showConfirmation();
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            progressDialog(false);
                            showErrorMessage(errorMessage);
                        }
                    });
        } catch (BaseException e) {
            Log.e(TAG, "a base exception was thrown", e);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /** The confirmation reads the restaurant, step one's date, time and guests, and the guest's contact details. */
    private void showConfirmation() {
        // When step-one data exists, that same FormModel object receives the name, phone and
        // email, so formOneData carries them afterwards.
        FormModel formModel = formOneData != null ? formOneData : new FormModel();
        // First and last name are joined with a single space.
        formModel.setName(text(mFirstName) + " " + text(mLastName));
        // The phone is shown trimmed but as typed, not reduced to digits as in getPostData.
        formModel.setPhoneNumber(text(mPhoneNumber));
        formModel.setEmail(text(mEmailAddress));
        new ConfirmationDialog(getActivity(), restaurantDetails, formModel, true).show();
    }

    /** Like the multi-city form, any failure shows the generic service-off message. */
    private void showErrorMessage(String response) {
        // Callbacks can arrive after the fragment is detached, hence the isAdded guard before
        // using the activity.
        if (isAdded()) {
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Every field read is trimmed, so whitespace-only input fails the non-empty checks.
     */
    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Removes every non-digit character, which reduces "12-34 x" to "1234".
     */
    private static String digitsOf(String value) {
        return value.replaceAll("\\D", "");
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.form_title;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }
}
