/*
 * Runs a password reset screen with two routes: an emailed reset link, or an answer to the
 * account's challenge question. The email is first checked on the device. For the question route,
 * the profile service then verifies the guest. Its reply either reveals the question and answer
 * field or switches the screen to a no-question state, where the submit button sends the reset
 * email instead. Submitting an answer posts the question id, the answer and the email; a reply
 * with a reset token navigates to the reset password web screen, and any other reply shows an
 * inline error. Service errors record analytics and end in the service-off dialog, while email
 * check outcomes go through showAlert.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.AccountService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.ForgotPasswordQuestion;
import com.talrino.mobile.thecapitalgrille.ui.model.VerifyModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassFragment extends CustomFragment implements View.OnClickListener {
    /**
     * A question equal to the word "null", in any case, is treated the same as a missing question.
     */
    private static final String NULL_STRING = "null";
    private static final String TRUE_STRING = "true";
    /**
     * Alert type codes read by showAlert's switch; they only need to be distinct.
     */
    private static final int EMAIL_EMPTY = 0;
    private static final int EMAIL_INVALID = 1;
    private static final int EMAIL_NOT_FOUND = 2;
    private static final int SUCCESS = 6;
    private static final String VERIFY_GUEST = "verifyGuest";
    /**
     * If a server error message equals either text, the first compared ignoring case and the
     * second exactly, the screen switches to the no-question state instead of ending in the
     * service-off dialog.
     */
    private static final String FIRST_ERROR_QUESTION = "You don't have a challenge question added in your profile. Please use Reset Password Via Email for password reset.";
    private static final String SECOND_ERROR_QUESTION = "We'll need an answer to a challenge question to complete your profile. Simply use Reset Password Via Email to continue the process.";
    private static final String VALIDATE_ANSWER = "validateAnswer";
    private EditText mAnswerField, mEmailField;
    private TextView mQuestion;
    private TextView mErrorEmail;
    private TextView mErrorAnswer;
    /**
     * True only after setQuestion has shown a non-empty question. It decides whether submit
     * validates an answer or sends the reset email.
     */
    private boolean isHaveAQuestion = false;
    private Button answerQuestionBtn;
    private Button submitBtn;
    private LinearLayout mQuestionChallenge;
    private LinearLayout mQuestionEditLayout;
    private TextView mNoQuestion;
    /**
     * Address sent by sendResetPasswordByEmail. onClickResetByMailBtn copies it from the field
     * just before sending.
     */
    private String email;
    /**
     * Verify reply kept so that the later validateAnswer request can include its question id.
     */
    private ForgotPasswordQuestion forgotPasswordQuestion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_pass, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button resetMailBtn = view.findViewById(R.id.resetByMailBtn);
        answerQuestionBtn = view.findViewById(R.id.answerQuestionBtn);
        submitBtn = view.findViewById(R.id.forgotPassSendSubmitBtn);

        submitBtn.setOnClickListener(this);
        answerQuestionBtn.setOnClickListener(this);
        resetMailBtn.setOnClickListener(this);

        mQuestionChallenge = view.findViewById(R.id.layout_question_forgot_pass);
        mQuestionEditLayout = view.findViewById(R.id.question_field_layout);
        mAnswerField = view.findViewById(R.id.forgot_password_answer);
        mEmailField = view.findViewById(R.id.forgot_password_email);
        mQuestion = view.findViewById(R.id.forgot_pass_question);
        mErrorEmail = view.findViewById(R.id.forgot_pass_email_error);
        mErrorAnswer = view.findViewById(R.id.forgot_pass_answer_error);
        mNoQuestion = view.findViewById(R.id.forgot_pass_no_question);
        CommonUtils.sendAccessibilityEvent(view, getString(R.string.forgot_password_title));
        // The watcher only hooks afterTextChanged. There, the accessibility description is
        // updated with the current text.
        mEmailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public synchronized void afterTextChanged(Editable s) {
                // The delegate is replaced on every edit, so screen readers read out the email as
                // currently typed.
                mEmailField.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate(
                        "Email Text field. " + s.toString()));
            }
        });
    }

    /**
     * Example: a null question, "" or "NULL" leads to the no-question state with submit labelled
     * as send. Any other text shows the question field.
     */
    public void setQuestionLayout(String question) {
        if (CommonUtils.isEmptyTextOrNull(question) || NULL_STRING.equalsIgnoreCase(question)) {
            showNoQuestionError();
        } else {
            showQuestionLayout(question);
        }
    }

    @Override
    public void onClick(View v) {
        // The answer and reset buttons hide the keyboard after starting their action. Submit hides
        // it inside forgotPasswordSendSubmitBtnClicked.
        switch (v.getId()) {

            case R.id.answerQuestionBtn:
                onClickAnswerQuestionBtn();
                hideSoftKey();
                break;
            case R.id.forgotPassSendSubmitBtn:
                forgotPasswordSendSubmitBtnClicked();
                break;
            case R.id.resetByMailBtn:
                onClickResetByMailBtn();
                hideSoftKey();
                break;
            default:
                break;
        }
    }

    private void forgotPasswordSendSubmitBtnClicked() {
        // With no question on screen, submit acts as reset by email, which matches the send label
        // that showNoQuestionError gives it.
        if (isHaveAQuestion) {
            onForgotPassSubmitClicked();
        } else {
            onClickResetByMailBtn();
        }
        hideSoftKey();
    }

    private void hideSoftKey() {
        if (getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mEmailField.getWindowToken(), 0);
        }
    }

    private void onForgotPassSubmitClicked() {
        // An empty answer only shows the inline error and sends no request.
        if (!TextUtils.isEmpty(mAnswerField.getText().toString())) {
            mErrorAnswer.setVisibility(View.GONE);
            if (isHaveAQuestion) { // Send validate answer
                sendValidateAnswer();
            } else { // Send Reset Password email
                sendResetPasswordByEmail();
            }
        } else {
            mErrorAnswer.setVisibility(View.VISIBLE);
            mErrorAnswer.setText(R.string.error_forgot_pass_answer_empty);
        }
    }

    private void onClickAnswerQuestionBtn() {
        if (isEmailValid()) {
            // The button is recoloured to mark the chosen route only after the email passes the
            // device check; then the guest is verified.
            answerQuestionBtn.setBackgroundColor(getResources().getColor(R.color.tcg_brown));
            answerQuestionBtn.setTextColor(getResources().getColor(R.color.white));
            onVerifyGuest();
        }
    }

    private void onClickResetByMailBtn() {
        if (isEmailValid()) {
            email = mEmailField.getText().toString();
            sendResetPasswordByEmail();
        }
    }

    // Check for email format
    private boolean isEmailValid() {
        // Check for valid email
        String email = mEmailField.getText().toString();
        if (!CommonUtils.isEmptyTextOrNull(email)) {
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                hideInlineError(mErrorEmail);
                return true;
            } else { // INVALID EMAIL ADDRESS
                setTalrinoAnalytics("invalid email");
                CommonUtils.setAnalyticsForUsageError("Forgot Password", "Invalid email", "INVALID");
                showAlert(EMAIL_INVALID);
            }
        } else { // EMAIL IS EMPTY
            setTalrinoAnalytics("not entered");
            CommonUtils.setAnalyticsForUsageError("Forgot Password", "Empty email", "INVALID");
            showAlert(EMAIL_EMPTY);

        }
        return false;
    }

    private void showNoQuestionError() {
        // Both states disable the answer button so verification is not requested again. Clearing
        // isHaveAQuestion here makes submit fall back to reset by email.
        answerQuestionBtn.setEnabled(false);
        mQuestionChallenge.setVisibility(View.VISIBLE);
        mQuestionEditLayout.setVisibility(View.GONE);
        mNoQuestion.setVisibility(View.VISIBLE);
        submitBtn.setText(getResourceString(R.string.forgot_password_send));
        mNoQuestion.setText(getResourceString(R.string.error_forgot_pass_no_question));
        isHaveAQuestion = false;
    }

    private void showQuestionLayout(String question) {
        answerQuestionBtn.setEnabled(false);
        mQuestionChallenge.setVisibility(View.VISIBLE);
        mQuestionEditLayout.setVisibility(View.VISIBLE);
        // isHaveAQuestion is set by setQuestion, not here, and only for a non-empty question.
        submitBtn.setText(getResourceString(R.string.forgot_password_submit_btn));
        mNoQuestion.setVisibility(View.GONE);
        setQuestion(question);
    }

    private String getResourceString(int resourceId) {
        Context context = getActivity();
        // Returns "" when detached, so late service replies can still update the labels without a
        // context.
        return context != null ? context.getString(resourceId) : "";
    }

    private void setQuestion(String question) {
        // An empty question still falls back to the no-question state here.
        if (!CommonUtils.isEmptyTextOrNull(question)) {
            isHaveAQuestion = true;
            mQuestion.setVisibility(View.VISIBLE);
            mQuestion.setText(question);
        } else {
            showNoQuestionError();
        }
    }

    private void hideInlineError(TextView error) {
        error.setVisibility(View.GONE);
    }

    private VerifyModel getVerifyUserModel(String action) {
        VerifyModel model = new VerifyModel();
        String email = mEmailField.getText().toString();
        // Builds the request body by action. verifyGuest sends only the login email, and
        // validateAnswer sends question id, answer and email. Any other action gives an empty
        // model. validateAnswer needs forgotPasswordQuestion, which is set by a successful verify
        // reply.
        if (VERIFY_GUEST.equalsIgnoreCase(action)) {
            model.setLogin(email);
        } else if (VALIDATE_ANSWER.equalsIgnoreCase(action)) {
            model.setQuestionId(forgotPasswordQuestion.getQuestionId());
            model.setAnswer(mAnswerField.getText().toString());
            model.setEmailId(email);
        }
        return model;

    }

    private void sendResetPasswordByEmail() {
        progressDialog(true);
        try {
            // Sends the email field, not the text box, and reports through fpCallback.
            AccountService.getInstance().resetPasswordByEmail(getActivity()
                    , email, fpCallback);
        } catch (BaseException e) {
            // dismisProgressDialog also records a server error and shows the service-off dialog.
            dismisProgressDialog();
            Log.e("ERROR", "a base exception was thrown", e);
        }
    }

    private void onVerifyGuest() {
        progressDialog(true);
        try {
            String json = CommonUtils.convertClassToJson(getVerifyUserModel(VERIFY_GUEST));
            // On success, setNavigationQuestionLayout closes the progress dialog. Any failure goes
            // to the service-off path.
            ProfileService.getInstance().verifyUser(getActivity(), json, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object model) {
                    setNavigationQuestionLayout(model);
                }

                @Override
                public void onFailure(String message) {
                    dismisProgressDialog();
                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            dismisProgressDialog();
        }
    }

    private void setNavigationQuestionLayout(Object model) {
        try {
            // A reply with "error" goes to handleError. One with "guestExist" is converted and
            // shows the question step only when the guest exists; otherwise nothing more is shown.
            // A reply with neither key, or text that is not a JSON object, ends in the service-off
            // dialog.
            JSONObject jsonModel = new JSONObject(model.toString());
            // Closed before branching so that no path leaves the dialog open.
            progressDialog(false);
            if (jsonModel.has("error")) {
                handleError(model.toString());
            } else if (jsonModel.has("guestExist")) {
                forgotPasswordQuestion = CommonUtils.convertJsonToClass(
                        model.toString(), ForgotPasswordQuestion.class);
                if (forgotPasswordQuestion != null && forgotPasswordQuestion.isGuestExist()) {
                    setQuestionLayout(forgotPasswordQuestion.getQuestionName());
                }
            } else {
                dismisProgressDialog();
            }
        } catch (JSONException e) {
            Log.e("ERROR", "a json exception was thrown", e);
            dismisProgressDialog();
        }
    }

    private void sendValidateAnswer() {
        // No request is sent once the fragment is detached, when getActivity would return null.
        if (isAdded()) {
            try {
                progressDialog(true);
                ProfileService.getInstance().resetPasswordBySecurity(getActivity(),
                        CommonUtils.convertClassToJson(getVerifyUserModel(VALIDATE_ANSWER)), new ServiceCallBack.ServiceListener() {
                            @Override
                            public void onSuccess(Object model) {
                                setNavigationAfterResetPassword(model);
                            }

                            @Override
                            public void onFailure(String message) {
                                dismisProgressDialog();
                            }
                        });
            } catch (BaseException e) {
                Log.e("ERROR", "a base exception was thrown", e);
                dismisProgressDialog();
            }
        }
    }

    private void setNavigationAfterResetPassword(Object model) {
        try {
            JSONObject jsonObject = new JSONObject(model.toString());
            // The token travels to RESET_PASSWORD_WEB in a Bundle under the same key. A reply
            // without it counts as a wrong answer, shown inline and not as a service error.
            if (jsonObject.has("resetPasswordToken")) {
                final String token = jsonObject.getString("resetPasswordToken");
                final Bundle data = new Bundle();
                data.putString("resetPasswordToken", token);
                progressDialog(false);
                sendNavigationData(FragmentNavigation.RESET_PASSWORD_WEB, data);
            } else {

                progressDialog(false);
                mErrorAnswer.setVisibility(View.VISIBLE);
                mErrorAnswer.setText(R.string.error_forgot_pass_invalid_answer);
            }
        } catch (JSONException e) {
            // Text that is not a JSON object ends in the service-off dialog.
            progressDialog(false);
            dismisProgressDialog();
            Log.e("ERROR", "a json exception was thrown", e);
        }
    }

    /**
     * Shared failure exit for verify, validate and reset errors. It closes the dialog, records a
     * server error event and shows the service-off dialog.
     */
    private void dismisProgressDialog() {
        progressDialog(false);
        CommonUtils.setAnalyticsForUsageError("Forgot Password", "Forgot Password service error", "SERVER_ERROR");
        CommonUtils.showServiceOffDialog(getActivity());
    }

    private void handleError(String error) {
        // An empty error string, malformed JSON or a missing error object all end in the
        // service-off dialog. Otherwise the code and message decide the outcome.
        if (!CommonUtils.isEmptyTextOrNull(error)) try {
            ErrorModel errorModel = CommonUtils.convertJsonToClass(error, ErrorModel.class);
            if (errorModel != null && errorModel.getError() != null) {
                setNavigationByErrorMessage(errorModel.getError().getCode(),
                        errorModel.getError().getMessage());
            } else {
                dismisProgressDialog();
            }
        } catch (JsonSyntaxException e) {
            Log.e("ERROR", "a json syntax exception was thrown", e);
            dismisProgressDialog();
        }
        else {
            dismisProgressDialog();
        }
    }

    private void setNavigationByErrorMessage(String code, String message) {
        // The message checks run before the code check. Example: code
        // "atg.droplet.DropletException" with any other message shows the email not found alert
        // with invalid email analytics. Every other code leads to the service-off dialog.
        if (message.equalsIgnoreCase(FIRST_ERROR_QUESTION) || message.equals(SECOND_ERROR_QUESTION)) {
            showNoQuestionError();
        } else if ("atg.droplet.DropletException".equalsIgnoreCase(code)) {
            progressDialog(false);
            setTalrinoAnalytics("invalid email");
            CommonUtils.setAnalyticsForUsageError("Forgot Password", "Invalid email", "INVALID");
            showAlert(EMAIL_NOT_FOUND);
        } else {
            dismisProgressDialog();
        }
    }

    /**
     * Replies to the reset email request. Success records "entered" and shows the SUCCESS alert.
     * Any failure is reported as email not found, not as a service outage.
     */
    ServiceCallBack.ServiceListener fpCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object model) {
            progressDialog(false);
            setTalrinoAnalytics("entered");
            showAlert(SUCCESS);
        }

        @Override
        public void onFailure(String message) {
            progressDialog(false);
            setTalrinoAnalytics("invalid email");
            CommonUtils.setAnalyticsForUsageError("Forgot Password", "Invalid email", "INVALID");
            showAlert(EMAIL_NOT_FOUND);
        }
    };

    /**
     * Shows a popup dialog whose title and message depend on the alert type.
     *
     * @param showAlertType type of alert to show.
     */
    private void showAlert(final int showAlertType) {
        // The title stays null except for SUCCESS, and an unknown type shows an empty message. OK
        // pops the back stack only for SUCCESS while attached, which leaves this screen after the
        // email is sent.
        progressDialog(false);
        String message = "";
        String title = null;
        switch (showAlertType) {
            case SUCCESS:
                title = getResources().getString(R.string.reset_password_dialog_title);
                message = getResources().getString(R.string.forgot_password_dialog_message_success);
                break;
            case EMAIL_EMPTY:
                message = getResources().getString(R.string.error_forgot_pass_empty_email);
                break;
            case EMAIL_INVALID:
                message = getResources().getString(R.string.error_forgot_pass_invalid_email);
                break;
            case EMAIL_NOT_FOUND:
                message = getResources().getString(R.string.forgot_password_dialog_message_fail);
                break;
            default:
                break;
        }
        final CommonPopupDialog dialog = new CommonPopupDialog(getActivity());
        dialog.createDialog(title, message, "OK", null, true);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showAlertType == SUCCESS && getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void setTalrinoAnalytics(String status) {
        // Sends one action event with the status under a single key: "entered" after success, "not
        // entered" for an empty email, and "invalid email" for a bad format or an unknown address.
        HashMap<String, Object> extraMap = new HashMap<>();
        extraMap.put("tcg.forgotPassword.Email", status);
        TalrinoAnalyticUtils.setActionAnalyticWithParam(
                "User Forgot Password", extraMap);
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.forgot_password_title;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

}
