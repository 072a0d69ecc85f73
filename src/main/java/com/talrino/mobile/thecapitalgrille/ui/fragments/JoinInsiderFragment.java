/*
 * Collects an email and a date of birth, validates them, and runs a chain of service calls that
 * enrolls the user in the insider program. On submit, isInsiderFormValid updates the error views
 * and analytics; doJoinInsider then saves email and DOB as JSON in preferences and asks
 * ProfileService whether the email is already enrolled. A success flag leads to the
 * already-insider screen; otherwise signupInsider posts an EClubModel, and on success
 * checkInsiderAccount tries a sign-in with the stored email and an empty password, whose error
 * code sets the registered flag for the confirmation screen. The progress dialog opened in
 * doJoinInsider stays up between calls, and the branches that end the flow with a dialog or
 * navigation hide it.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.AccountService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.activity.StaticContentActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomButton;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomSelectableFontEditText;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.SpannableTextUtils;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.EClubModel;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.GuestInfoModel;
import com.dorvavio.droid.talrino.ui.model.VerifySuccessModel;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinInsiderFragment extends CustomFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener {
    /**
     * Keys of the JSON map saved to preferences in doJoinInsider; checkInsiderAccount reads the
     * email back under EMAIL_INSIDER.
     */
    public static final String EMAIL_INSIDER = "emailId";
    public static final String DOB_INSIDER = "date_of_birth";

    private CustomButton submitButton;
    private TextView mDateText;
    private LinearLayout mDateTextLayout;
    private TextView mErrorMessageText;
    private TextView mErrorMessageDob;
    private TextView mFooterNotice;
    /**
     * Holds the date chosen in mDateListener, which is then formatted into mDateText.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private CustomSelectableFontEditText mEmailField;
    /**
     * Created lazily at the start of each validation pass and set to null at its end, so each
     * submit starts empty; validateEmail appends to it and relies on it being non-null.
     */
    private StringBuilder errorMessage;
    /**
     * Trimmed email captured during validation and sent by doJoinInsider, so the verify call uses
     * the value that was checked.
     */
    private String email;
    /**
     * Comma-joined validation failures for one pass, reset at the start of isInsiderFormValid and
     * sent as the analytics fail cause.
     */
    private String errorAnalyticsMsg = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_join_insider, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        submitButton = view.findViewById(R.id.submit_join_insider);
        mEmailField = view.findViewById(R.id.email);
        mErrorMessageText = view.findViewById(R.id.insider_error_text);
        mErrorMessageDob = view.findViewById(R.id.insider_error_dob);
        mDateText = (TextView) view.findViewById(R.id.create_account_date);
        mDateTextLayout = (LinearLayout) view.findViewById(R.id.create_account_date_layout);
        mDateTextLayout.setContentDescription(getActivity().getResources().getString(R.string.talk_date_of_birth_field));
        mFooterNotice = (TextView) view.findViewById(R.id.footer_join_insider);
        mEmailField.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate(getActivity().getResources().getString(R.string.talk_email_edit_box)));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDateTextLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Without LinkMovementMethod, the clickable spans in the footer would not receive taps,
        // and OnSpannableTextClick would never run.
        mFooterNotice.setMovementMethod(LinkMovementMethod.getInstance());
        Typeface lato_regular = Typeface.createFromAsset(getActivity().getAssets(),
                getResources().getString(R.string.font_lato_regular));
        // The footer text is rebuilt as spannable text with this fragment as the click listener
        // for its clickable parts.
        mFooterNotice.setText(SpannableTextUtils.addClickablePart(getActivity(), mFooterNotice.getText().toString(),
                this, R.color.black, false, lato_regular, false, false), TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_join_insider:
                // The keyboard is hidden and the request sent only after validation passes; on
                // failure the keyboard stays and the error views show.
                if(isInsiderFormValid()) {
                    onKeyBoardHide();
                    doJoinInsider();
                }
                break;
            case R.id.create_account_date_layout:
                showDatePicker();
                break;
        }
    }

    /**
     * Both checks always run, so a single tap updates both error views. For example, an empty
     * email and an unset date give the analytics cause "appValidation empty email,appValidation
     * empty Date Of Birth". The method returns true only when the email matches the pattern and
     * the date text differs from the placeholder.
     */
    private boolean isInsiderFormValid() {
        boolean isFormValid;
        boolean isEmailValid = false;
        boolean isDobValid;

        errorAnalyticsMsg = "";

        if (errorMessage == null) {
            errorMessage = new StringBuilder();
        }

        email = mEmailField.getText().toString().trim();

        String dob = mDateText.getText().toString().trim();
        // An empty email appends its message without a newline, and validateEmail is skipped, so
        // that method's own empty-email branch is not reached from here.
        if (CommonUtils.isEmptyTextOrNull(email)) {
            errorMessage.append(getString(R.string.reg_error_email_empty_insider));
            mErrorMessageText.setVisibility(View.VISIBLE);
            setErrorAnalyticsMsg("appValidation empty email");
            CommonUtils.sendAccessibilityEvent(mErrorMessageText, getString(R.string.reg_error_email_empty_insider));
        } else {
            isEmailValid = validateEmail(email);
        }

        // The date counts as set once its text no longer equals the placeholder string, compared
        // without regard to case; no range check is made on the date.
        isDobValid = !dob.equalsIgnoreCase(getString(R.string.join_insider_dob_format_date));

        //in case either of the method for validating fails the flow will fail
        isFormValid = isEmailValid && isDobValid;

        if (!isDobValid) {
            mErrorMessageDob.setText(getString(R.string.insider_error_dob_empty));
            setErrorAnalyticsMsg("appValidation empty Date Of Birth");
            CommonUtils.sendAccessibilityEvent(mErrorMessageDob, getString(R.string.insider_error_dob_empty));
        }
        // A valid date hides the DOB error view again, which clears an error left from an earlier
        // attempt.
        mErrorMessageDob.setVisibility(isDobValid ? View.GONE : View.VISIBLE);

        // If only the date fails, errorMessage is empty and the email error text is cleared, while
        // validateEmail has already hidden that view.
        if (!isFormValid) {
            final String error = errorMessage.toString();
            mErrorMessageText.setText(error);
            // Passing false makes the fail cause the joined validation messages with no error-code
            // prefix.
            setTalrinoAnalyticsError(false, errorAnalyticsMsg, "");
        }

        // Reset so the next pass creates a fresh builder instead of appending to this one.
        errorMessage = null;

        return isFormValid;
    }

    private void doJoinInsider() {
        progressDialog(true);
        final String dob = mDateText.getText().toString().trim();

        // LinkedHashMap keeps the email entry before the date entry in the saved JSON.
        LinkedHashMap<String,String> emailDobMap = new LinkedHashMap<>();
        emailDobMap.put(EMAIL_INSIDER, email);
        emailDobMap.put(DOB_INSIDER, dob);
        String json = CommonUtils.convertClassToJson(emailDobMap);
        //Saving insider details in preferences for the sign up service
        PreferenceManager.EMAIL_INSIDER.setStringValue(getActivity(), json);
        try {
            ProfileService.getInstance().verifyInsider(getActivity(), email, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object result) {
                    JSONObject errorBody;
                    try {
                        // The response must be a JSON object; any other text throws JSONException
                        // and is handled like a service failure.
                        errorBody = new JSONObject(result.toString());
                        // A body with an "error" key hides the progress dialog and shows the
                        // service error dialog.
                        if (!errorBody.has("error")) {
                            checkVerifyInsiderForSetNavigation(result);
                        } else {
                            progressDialog(false);
                            setErrorToObject(result.toString());
                            CommonUtils.setAnalyticsForUsageError("Join Insider", "Service error","API_ERROR");
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    } catch (JSONException exception) {
                        Log.e("ERROR", "an exception was thrown", exception);
                        progressDialog(false);
                        CommonUtils.setAnalyticsForUsageError("Join Insider", "Invalid response error","SERVER_ERROR");
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                }

                @Override
                public void onFailure(String message) {
                    progressDialog(false);
                    setErrorToObject(message);
                    CommonUtils.setAnalyticsForUsageError("Join Insider", "Service error","API_ERROR");
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            });

        } catch (BaseException exception) {
            progressDialog(false);
            Log.e("ERROR", "a base exception was thrown", exception);
            CommonUtils.setAnalyticsForUsageError("Join Insider", "API error","API_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * A parsed model whose success flag is true means the email is already enrolled, so the flow
     * stops there; a false flag continues to sign-up with the dialog still showing.
     */
    private void checkVerifyInsiderForSetNavigation(Object result) {
        VerifySuccessModel verifySuccessModel = CommonUtils
                .convertJsonToClass(result.toString(), VerifySuccessModel.class);

        if (verifySuccessModel != null) {
            if(verifySuccessModel.isSuccess()) {
                progressDialog(false);
                // Recorded as a failure with customErrorMsg true, so the cause reads "SERVER_ERROR
                // Already Insider".
                setTalrinoAnalyticsError(true, "Already Insider", "SERVER_ERROR");
                sendNavigationData(FragmentNavigation.ALREADY_INSIDER, null);
            } else {
                signupInsider();
            }
        }
    }

    /**
     * Builds the sign-up payload from the email field, read again, and the date reshaped by
     * getDobFormatted, then posts it. Success moves on to checkInsiderAccount.
     */
    private void signupInsider() {
        String dateOfBirth = getDobFormatted();
        String emailID = mEmailField.getText().toString().trim();
        GuestInfoModel guestInfoModel = new GuestInfoModel();
        EClubModel eclubModel = new EClubModel();

        guestInfoModel.setEmail(emailID);
        guestInfoModel.setDateOfBirth(dateOfBirth);
        // The guest id and transactional status are looked up by email, so both depend on the same
        // trimmed value set as the guest's email.
        guestInfoModel.setGuestId(CommonUtils.getGuestId(getActivity(), emailID));
        //Setting Transactional Status
        guestInfoModel.setTransactional(CommonUtils.getTransactionalStatus(getActivity(), emailID));

        eclubModel.setSource("DARDENMOBILEAPP");
        eclubModel.setStatus("Active");
        eclubModel.setScenario("cg_mapp_header");
        eclubModel.setChannel("DARDENMOBILEAPP");
        eclubModel.setDateOfBirth(dateOfBirth);
        // The timestamp records the moment of the request in the pattern given here.
        SimpleDateFormatterUS sd = new SimpleDateFormatterUS("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
        String currentDate = sd.format(new Date());
        eclubModel.setTimestamp(currentDate);
        eclubModel.setGuestInfo(guestInfoModel);

        try {
            ProfileService.getInstance().signUpInsider(getActivity(), eclubModel, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object result) {
                    JSONObject errorBody;
                    try {
                        errorBody = new JSONObject(result.toString());
                        if (!errorBody.has("error")) {
                            // Sign-up success does not navigate; it moves on to the sign-in probe
                            // with the progress dialog still up.
                            checkInsiderAccount();
                        } else {
                            progressDialog(false);
                            setTalrinoAnalyticsError(true, "Service/Connection error", "SERVER_ERROR");
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    } catch (JSONException exception) {
                        Log.e("ERROR", "a json exception was thrown", exception);
                        progressDialog(false);
                        setTalrinoAnalyticsError(true, "Service/Connection error","SERVER_ERROR");
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                }

                @Override
                public void onFailure(String message) {
                    progressDialog(false);
                    setTalrinoAnalyticsError(true, "Service/Connection error", "SERVER_ERROR");
                    CommonUtils.setAnalyticsForUsageError("Join Insider", "Join Insider service error", "SERVER_ERROR");
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            });

        } catch (BaseException exception) {
            progressDialog(false);
            Log.e("ERROR", "a base exception was thrown", exception);
            CommonUtils.setAnalyticsForUsageError("Join Insider", "API error", "API_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
        }

    }

    /**
     * Tries a sign-in with the stored email and an empty password. Here an error response is the
     * expected result and carries whether the email already has an account. If the stored map
     * cannot be read, the email sent is the empty string.
     */
    private void checkInsiderAccount() {
        try {
            LinkedHashMap emailDobMap =  CommonUtils.convertJsonToClass(
                    PreferenceManager.EMAIL_INSIDER.getStringValue(getActivity()),
                    LinkedHashMap.class);
            String email = emailDobMap!=null? (String) emailDobMap.get(EMAIL_INSIDER):"";
            AccountService.getInstance().signIn(getActivity(), email, "", new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object result) {

                    JSONObject errorBody;
                    try {
                        errorBody = new JSONObject(result.toString());
                        // Only an error body leads on to navigation; a response without "error"
                        // leaves the screen and dialog as they are.
                        if (errorBody.has("error")) {
                            mappingErrorDataFromService(result);
                        }
                    } catch (JSONException exception) {
                        progressDialog(false);
                        Log.e("ERROR", "a json exception was thrown", exception);
                    }
                }

                @Override
                public void onFailure(String message) {
                    progressDialog(false);
                    setErrorToObject(message);
                    CommonUtils.setAnalyticsForUsageError("Join Insider", "Service error", "SERVER_ERROR");
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            });

        } catch (BaseException exception) {
            Log.e("ERROR", "a base exception was thrown", exception);
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError("Join Insider","Join Insider error", "SERVER_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
        }

    }

    /**
     * Turns the sign-in error into the confirmation screen's argument: "invalidLogin" gives
     * isRegistered false, "invalidPassword" gives true, and any other code leaves the key out. It
     * navigates even when the model is null, with an empty bundle.
     */
    private void mappingErrorDataFromService(Object result) {
        try {
            ErrorModel errorModel = CommonUtils.convertJsonToClass(result.toString(), ErrorModel.class);
            final Bundle bundle = new Bundle();
            if (errorModel != null) {
                // Success analytics are sent here because reaching this point means sign-up
                // already succeeded.
                setTalrinoAnalytics();
                String errorCode = errorModel.getError().getCode();
                if ("invalidLogin".equalsIgnoreCase(errorCode)) {
                    bundle.putBoolean("isRegistered", false);
                } else if ("invalidPassword".equalsIgnoreCase(errorCode)) {
                    bundle.putBoolean("isRegistered", true);
                }
            }
            progressDialog(false);
            sendNavigationData(FragmentNavigation.INSIDER_CONFIRMATION, bundle);
        } catch (JsonSyntaxException e) {
            Log.e("ERROR", "a json syntax exception was thrown", e);
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError("Join Insider", "API error","API_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * A span whose text is "Legal Notices", in any case, opens static content type 2 and records a
     * legal-notice event; any other span opens type 0.
     */
    @Override
    public void OnSpannableTextClick(String text) {
        final Intent intent = new Intent(getActivity(), StaticContentActivity.class);
        if ("Legal Notices".equalsIgnoreCase(text)) {
            CommonUtils.setAnalyticsForLegalNotices("Insider");
            intent.putExtra("staticContentType", 2);
        } else {
            intent.putExtra("staticContentType", 0);
        }

        startActivity(intent);
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.insider_header_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    /**
     * Hands the date text view to the inherited showDatePicker overload.
     */
    private void showDatePicker() {
        showDatePicker(mDateText);
    }

    /**
     * Checks for emptiness on the trimmed text but matches the address pattern on the argument as
     * given. Each failure appends its message with a trailing newline, adds an analytics entry and
     * announces the error for accessibility. The email error view is shown or hidden to match the
     * result.
     */
    private boolean validateEmail(String email) {

        boolean isEmailValid;
        if (email != null && !"".equalsIgnoreCase(email.trim())) {
            if (Patterns.EMAIL_ADDRESS.matcher(email)
                    .matches()) {
                isEmailValid = true;
            } else {
                errorMessage.append(getString(R.string.insider_error_email_invalid)
                        + "\n");
                setErrorAnalyticsMsg("appValidation invalid email");
                CommonUtils.sendAccessibilityEvent(mErrorMessageText, getString(R.string.insider_error_email_invalid));
                isEmailValid = false;
            }
        } else {
            errorMessage.append(getString(R.string.reg_error_email_empty)
                    + "\n");
            setErrorAnalyticsMsg("appValidation empty email");
            CommonUtils.sendAccessibilityEvent(mErrorMessageText, getString(R.string.reg_error_email_empty));
            isEmailValid = false;
        }

        mErrorMessageText.setVisibility(isEmailValid ? View.GONE : View.VISIBLE);
        return isEmailValid;
    }


    protected void onKeyBoardHide() {
        // Skipped when the fragment is detached, since getActivity() would then give no window to
        // query.
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEmailField.getWindowToken(), 0);
        }
    }

    private void setTalrinoAnalytics() {
        HashMap<String, Object> talrinoAnalyticMap = new HashMap<String, Object>();
        talrinoAnalyticMap.put("tcg.Insider.Result", "Success");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Insider Sign Up Result", talrinoAnalyticMap);

    }

    /**
     * With customErrorMsg true the cause is prefixed by the error code, so (true,
     * "Service/Connection error", "SERVER_ERROR") gives "SERVER_ERROR Service/Connection error";
     * with false only cause is used and error is ignored.
     */
    private void setTalrinoAnalyticsError(boolean customErrorMsg, String cause, String error) {
        HashMap<String, Object> talrinoAnalyticMap = new HashMap<String, Object>();
        talrinoAnalyticMap.put("tcg.Insider.Result", "Fail");
        if(customErrorMsg) {
            talrinoAnalyticMap.put("tcg.Insider.FailCause", error + " " + cause);
        } else {
            talrinoAnalyticMap.put("tcg.Insider.FailCause", cause);
        }
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Insider Sign Up Result", talrinoAnalyticMap);
    }


    /**
     * Derives an error code for analytics: an empty message gives "SERVER_ERROR", otherwise the
     * code parsed from the ErrorModel JSON is used. Any exception while parsing, including a null
     * model, falls back to "SERVER_ERROR". For example, a body with code "invalidLogin" yields
     * "invalidLogin Service/Connection error".
     */
    private void setErrorToObject(String message) {
        String errorCode;
        if ("".equalsIgnoreCase(message)) {
            errorCode = "SERVER_ERROR";
            setTalrinoAnalyticsError(true, "Service/Connection error", errorCode);
        } else {
            try {
                ErrorModel errorModel =  CommonUtils.convertJsonToClass(message, ErrorModel.class);
                errorCode = errorModel.getError().getCode();
                setTalrinoAnalyticsError(true, "Service/Connection error", errorCode );
            } catch (Exception exception) {
                Log.e("ERROR", "an exception was thrown", exception);
                errorCode = "SERVER_ERROR";
                setTalrinoAnalyticsError(true, "Service/Connection error", errorCode);
            }
        }
    }

    /**
     * Joins entries with commas: "appValidation invalid email" followed by "appValidation empty
     * Date Of Birth" becomes "appValidation invalid email,appValidation empty Date Of Birth".
     */
    private void setErrorAnalyticsMsg(String errorMsg) {
        if ("".equalsIgnoreCase(errorAnalyticsMsg)) {
            errorAnalyticsMsg = errorMsg;
        } else {
            errorAnalyticsMsg = errorAnalyticsMsg + "," + errorMsg;
        }
    }


    /**
     * Receives the picked date, stores it in mCalendar through CommonUtils, and shows it as
     * MM/dd/yyyy text, which validation compares against the placeholder.
     */
    DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            CommonUtils.setDateListener(year, monthOfYear, dayOfMonth, mCalendar);
            updateDateText();
        }

        private void updateDateText() {
            SimpleDateFormatterUS sdf = new SimpleDateFormatterUS("MM/dd/yyyy");
            mDateText.setText(sdf.format(mCalendar.getTime()));
            // The layout's content description is updated so screen readers announce the chosen
            // date.
            mDateTextLayout.setContentDescription(mDateText.getText() + ". double tap to pick your date of birth");
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, the screen the user came from is read from preferences and sent with
        // the start event.
        String from = PreferenceManager.IS_FROM_FOR_ANALYTICS.getStringValue(getActivity());
        HashMap<String, Object> talrinoAnalyticMap = new HashMap<String, Object>();
        talrinoAnalyticMap.put("tcg.Insider.From", from);
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Start Insider Sign Up", talrinoAnalyticMap);
        TalrinoAnalyticUtils.setStateAnalytic("Insider", null);
    }

    /**
     * Re-parses the MM/dd/yyyy text and writes the day without a leading zero, so "03/07/1990"
     * becomes "03/7/1990". Text that fails to parse, such as the placeholder, is returned
     * unchanged.
     */
    public String getDobFormatted() {
        String dob = mDateText.getText().toString().trim();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat outPutFormat = new SimpleDateFormat("MM/d/yyyy");
        String formattedDate;
        try {
            Date dateObj = dateFormat.parse(dob);
            formattedDate = outPutFormat.format(dateObj);
        } catch (ParseException e) {
            return dob;
        }
        return formattedDate;
    }
}
