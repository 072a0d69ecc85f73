/*
 * Runs the gift card order lookup screen: the user types a confirmation number, picks email or
 * phone from a popup list, fills in the matching field and taps the lookup button. A tap runs
 * validateFields, which checks both inputs locally and shows inline errors. Only when both pass
 * does it call getOrderStatusService, and the reply comes back through giftStatusCallback, which
 * either navigates to the order status result screen with the raw response or shows an error.
 * searchOptionType and isValidOptionType, set by the popup, decide which field is validated, and
 * gData is the shared analytics map that each path fills before setTalrinoAnalytics sends it.
 * listPopupWindow is built in onActivityCreated, so the search option click listener set in
 * onViewCreated depends on that lifecycle order.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.app.ActivityCompat;

import com.appsflyer.AppsFlyerLib;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.GiftCardService;
import com.talrino.mobile.thecapitalgrille.ui.adapters.SearchOptionLookUpOrderAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.talrino.mobile.thecapitalgrille.util.SpannableTextUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.GiftCards;
import com.dorvavio.droid.talrino.ui.model.ItemsGiftCards;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order lookup screen: the user enters a confirmation number, picks email or phone as the second
 * key, and the fragment validates both locally before calling GiftCardService. Analytics for each
 * outcome are collected in gData and sent by setTalrinoAnalytics.
 */
public class GCOrderLookUpFragment extends CustomFragment implements View.OnClickListener {
    private EditText mConfirmationNumberId, mEmailAddress, mPhoneNumberEditText;
    private Button mLookUpOrderButton;
    private ImageView arrowLookUpOrder;
    private ListPopupWindow listPopupWindow;
    private LinearLayout mSearchOption, mLayoutConfirmationError, mLayoutSearchOptionError;
    /**
     * Index of the chosen search option, 0 for email and 1 for phone, as set by the popup; it
     * starts at 2, which no popup row sets, so validateFields takes its default branch until a
     * choice is made.
     */
    private int searchOptionType = 2;
    /**
     * Set to true together with searchOptionType on the first popup choice and never set back to
     * false in this class; while it is false, validateSearchOption reports that no option is
     * selected.
     */
    private boolean isValidOptionType = false;
    private View line;
    private TextView mConfirmationErrorTextView, mSearchOptionErrorTextView, mHintTextLookUp, footerText;
    /**
     * Holds the last server error message read from a lookup response.
     */
    private String errorMessage;
    /**
     * Analytics payload for the current attempt; each validation failure and each service request
     * replaces it with a new map, and the callback adds Result and FailCause to it. It stays null
     * until one of those paths runs.
     */
    private HashMap<String, Object> gData;

    /**
     * Only inflates the layout; views are bound in onViewCreated, and the popup and footer are set
     * up later in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gc_order_look_up_view, container, false);
    }


    /**
     * Handles display search option
     */
    private void setSearchOption() {
        // Both input fields start hidden with no hint, so nothing can be typed until an option is
        // picked from the popup.
        hideTextView();
        arrowLookUpOrder.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
        // The popup is anchored to the search option row and is modal, so a tap outside dismisses
        // it instead of reaching the views below.
        listPopupWindow = new ListPopupWindow(getActivity());
        SearchOptionLookUpOrderAdapter adapter = new SearchOptionLookUpOrderAdapter();
        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setAnchorView(mSearchOption);
        listPopupWindow.setModal(true);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSearchOption.setBackgroundColor(getResources().getColor(R.color.tcg_edittext_form));
                // Position 0 maps to email and 1 to phone, and the same index is stored in
                // searchOptionType, which validateFields switches on; any other position leaves
                // the state unchanged but still dismisses the popup.
                switch (position) {
                    case 0:
                        view.setBackgroundColor(getResources().getColor(R.color.middle_gray));
                        showEditTextByEmail();
                        isValidOptionType = true;
                        searchOptionType = position;
                        break;
                    case 1:
                        view.setBackgroundColor(getResources().getColor(R.color.middle_gray));
                        showEditTextByPhoneNumber();
                        isValidOptionType = true;
                        searchOptionType = position;
                        break;
                    default:
                        break;
                }
                listPopupWindow.dismiss();
                // The lookup button is made visible after any row click.
                mLookUpOrderButton.setVisibility(View.VISIBLE);
            }
        });
        // Resets the arrow whenever the popup closes, whether by a row click or a tap outside; the
        // search option click listener switches it to the up arrow when the popup is shown.
        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowLookUpOrder.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
            }
        });
    }

    /**
     * Binds every view and attaches the text watchers and click listeners; no input is read here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mLayoutConfirmationError = (LinearLayout) view.findViewById(R.id.layout_confirmation_number_error);
        mConfirmationErrorTextView = (TextView) view.findViewById(R.id.confirmation_number_error);
        mConfirmationNumberId = (EditText) view.findViewById(R.id.confirmation_number_id);
        footerText = (TextView) view.findViewById(R.id.text_footer_look_up);
        // Initial accessibility description comes from a string resource; the watcher below
        // replaces it as the user types.
        mConfirmationNumberId.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate(getActivity().getResources()
                .getString(R.string.talk_confirmation_number)));
        mLayoutSearchOptionError = (LinearLayout) view.findViewById(R.id.layout_search_option_error);
        mSearchOptionErrorTextView = (TextView) view.findViewById(R.id.search_option_error);
        mSearchOption = (LinearLayout) view.findViewById(R.id.search_option_order);
        mHintTextLookUp = (TextView) view.findViewById(R.id.hint_text_look_up);
        arrowLookUpOrder = (ImageView) view.findViewById(R.id.arrow_look_up_order);
        line = view.findViewById(R.id.line);
        mEmailAddress = (EditText) view.findViewById(R.id.email_address);
        mPhoneNumberEditText = (EditText) view.findViewById(R.id.phone_number_id);

        // PhoneNumberFormattingTextWatcher formats the confirmation number as it is typed; before
        // delegating to it, the override resets the accessibility description to the current text
        // passed through CommonUtils.formatPhoneNumber.
        mConfirmationNumberId.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            @Override
            public synchronized void afterTextChanged(Editable editable) {
                mConfirmationNumberId.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Confirmation Number. "
                        + CommonUtils.formatPhoneNumber(editable.toString())));
                super.afterTextChanged(editable);
            }
        });

        mPhoneNumberEditText.addTextChangedListener(new TextWatcher() {
            // Guards against re-entry: formatting edits the Editable, which fires afterTextChanged
            // again inside the outer call, and this flag turns that nested call into a no-op.
            private boolean mFormatting;
            // Count of characters inserted by the latest change, captured in beforeTextChanged; 0
            // means the change was a pure deletion.
            private int mAfter;

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                mAfter = after;
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                if (!mFormatting) {
                    mFormatting = true;
                    // Skipping deletions means removing a separator is not immediately undone by
                    // reformatting.
                    if (mAfter != 0) { // only format when characters were added
                        PhoneNumberUtils.formatNanpNumber(text);
                        CommonUtils.appendFormatConvertedPhoneString(mPhoneNumberEditText, text);
                    }
                    mFormatting = false;
                }
            }
        });
        // The fragment itself handles the lookup button through onClick.
        mLookUpOrderButton = (Button) view.findViewById(R.id.look_up_order_button);
        mLookUpOrderButton.setOnClickListener(this);

        // Hides the keyboard before showing the popup created in setSearchOption; listPopupWindow
        // is null until onActivityCreated has run.
        mSearchOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                listPopupWindow.show();
                arrowLookUpOrder.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setSingleLine(false);
        // Lato regular typeface loaded from assets, used to style the clickable part of the
        // footer.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
                getResources().getString(R.string.font_lato_regular));
        // The text of the clicked span is passed to showModalGiftCardCall as the phone number, so
        // the footer text itself decides which number is dialled.
        footerText.setText(SpannableTextUtils.addClickablePart(getActivity(),
                footerText.getText().toString(), new SpannableTextUtils.OnSpannableTextClickListener() {
                    @Override
                    public void OnSpannableTextClick(String text) {
                        showModalGiftCardCall(getActivity(), text);
                    }
                }, R.color.tcg_brown, true, typeface, true, false));
        // Builds listPopupWindow and hides both inputs; this must run before the first tap on
        // mSearchOption, whose listener shows this popup.
        setSearchOption();
    }

    /**
     * Only the lookup button is routed here; the search option row and the popup have their own
     * listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.look_up_order_button:
                // Within validateFields, BaseException can only come from the service call in
                // getOrderStatusService; it is logged, and the keyboard is hidden either way.
                try {
                    validateFields();
                } catch (BaseException e) {
                    Log.e("ERROR", "a base exception was thrown", e);
                }
                hideSoftKeyboard();
                break;
            default:
                break;
        }
    }

    /**
     * Hide the keyboard
     */
    private void hideSoftKeyboard() {
        // getActivity returns null once the fragment is detached, so the guard prevents a
        // NullPointerException; the keyboard is hidden through the window tokens of both input
        // fields.
        if (getActivity() != null) {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPhoneNumberEditText.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(mEmailAddress.getWindowToken(), 0);
        }
    }

    /**
     * Displays modal for gift card call
     *
     * @param context Context
     * @param phoneNumber String
     */
    private void showModalGiftCardCall(Context context, final String phoneNumber) {
        // The dialog shows the number as its message; Call logs the action to both analytics
        // services with the number and the source screen, then dials, while Cancel only closes the
        // dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(phoneNumber);
        alertDialogBuilder.setPositiveButton(R.string.call_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final HashMap<String, Object> data = new HashMap<>();
                        data.put("tcg.gcServiceCall.From", "Order lookup");
                        data.put("tcg.gcServiceCall.Number", phoneNumber);
                        TalrinoAnalyticUtils.setActionAnalyticWithParam("Gift Card Call Customer Service", data);
                        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Gift Card Call Customer Service", data);
                        startCall(phoneNumber);
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.cancel_menu_title,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Do call phone number
     * @param phoneNumber String
     */
    private void startCall(String phoneNumber) {
        // ACTION_CALL dials directly and needs CALL_PHONE; without that grant no call starts, and
        // PermissionsUtil's settings dialog is shown instead of a runtime permission request.
        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        } else {
            PermissionsUtil.getUtil().showSettingsDialog(getActivity(), Manifest.permission.CALL_PHONE);
        }
    }

    /**
     * Show edit text by search option Email
     */
    private void showEditTextByEmail() {
        mEmailAddress.setVisibility(View.VISIBLE);
        mPhoneNumberEditText.setVisibility(View.GONE);
        mHintTextLookUp.setText(R.string.gift_card_email_field);
        line.setVisibility(View.VISIBLE);
        // Clearing the field means switching options, or reselecting email, discards whatever was
        // typed before.
        mEmailAddress.setText("");
    }

    /**
     * Show edit text by search option Phone
     */
    private void showEditTextByPhoneNumber() {
        mPhoneNumberEditText.setVisibility(View.VISIBLE);
        mEmailAddress.setVisibility(View.GONE);
        mHintTextLookUp.setText(R.string.gift_card_phone_field);
        line.setVisibility(View.VISIBLE);
        // As with email, choosing phone again empties the phone field.
        mPhoneNumberEditText.setText("");
    }

    /**
     * Hide all text views
     */
    private void hideTextView() {
        mEmailAddress.setVisibility(View.GONE);
        mPhoneNumberEditText.setVisibility(View.GONE);
        mHintTextLookUp.setText("");
        line.setVisibility(View.GONE);
    }

    /**
     * Validates fields before executing search
     * @throws BaseException
     */
    private void validateFields() throws BaseException {
        // Reads the raw texts; the confirmation number is trimmed only inside
        // validateConfirmationNumber, and getOrderStatusService sends the untrimmed text.
        String trimmedAutomationId = mConfirmationNumberId.getText().toString();
        String emailAddressValue = mEmailAddress.getText().toString();
        String mPhoneNumberValue = mPhoneNumberEditText.getText().toString();
        // Visibility shows which input is active, since only the field for the chosen option is
        // made visible.
        boolean isEmailEnabled = mEmailAddress.getVisibility() == View.VISIBLE;
        boolean isPhoneEnabled = mPhoneNumberEditText.getVisibility() == View.VISIBLE;

        // Both checks run before the combined test, so a blank confirmation number and a bad email
        // or phone show their errors at the same time.
        boolean isValidId = validateConfirmationNumber(trimmedAutomationId);
        // Chooses the service: a visible, non-empty email means an email lookup, and anything else
        // means a phone lookup. With phone chosen, the email field is hidden, so this is false.
        boolean isEmailSearch = !TextUtils.isEmpty(emailAddressValue) && isEmailEnabled;
        boolean isValidSearchOption = false;
        switch (searchOptionType) {
            case 0:
                isValidSearchOption = validateSearchOption(emailAddressValue, isValidOptionType, isEmailEnabled, searchOptionType);
                break;
            case 1:
                isValidSearchOption = validateSearchOption(mPhoneNumberValue, isValidOptionType, isPhoneEnabled, searchOptionType);
                break;
            // Covers searchOptionType 2, before any choice; isValidOptionType is still false then,
            // so validateSearchOption shows the not-selected error and returns false.
            default:
                isValidSearchOption = validateSearchOption(emailAddressValue, isValidOptionType, false, searchOptionType);
                break;
        }
        if (isValidId && isValidSearchOption) {
            getOrderStatusService(isEmailSearch);
        }
    }

    /**
     * Validate confirmation number field
     *
     * @param number String
     * @return boolean
     */
    private boolean validateConfirmationNumber(String number) {
        // A value made only of spaces, such as "   ", trims to empty and is rejected; a valid
        // value hides any earlier confirmation error.
        boolean isValid = false;
        if (!TextUtils.isEmpty(number.trim())) {
            isValid = true;
            mLayoutConfirmationError.setVisibility(View.GONE);
        } else {
            mConfirmationErrorTextView.setText(R.string.tcg_look_up_error_blank_confirmation_number);
            mLayoutConfirmationError.setVisibility(View.VISIBLE);
        }
        return isValid;
    }

    /**
     * Valid search option for email or phone
     *
     * @param optionField String
     * @param optionSelected boolean
     * @param isOptionVisible boolean
     * @param optionType int
     * @return boolean
     */
    private boolean validateSearchOption(String optionField, boolean optionSelected,
                                         boolean isOptionVisible, int optionType) {
        // Checks run in this order: no option chosen; then the chosen field's format when the
        // field is visible; otherwise an option is chosen but its field is hidden, which passes
        // and clears the error.
        if (!optionSelected) {
            mSearchOptionErrorTextView.setText(R.string.tcg_gift_card_option_type_not_selected);
            mLayoutSearchOptionError.setVisibility(View.VISIBLE);
            // This failure starts a new gData with no Search key, because no option has been
            // chosen.
            gData = new HashMap<>();
            gData.put("tcg.gcOrderLookup.Result", "Fail");
            gData.put("tcg.gcOrderLookup.FailCause", "appValidation option not selected");
            setTalrinoAnalytics();
        } else if (isOptionVisible) {
            switch (optionType) {
                case 0:
                    return validateEmail(optionField);
                case 1:
                    return validatePhone(optionField);
                // An optionType other than 0 or 1 with a visible field is rejected with the
                // not-selected message and sends no analytics.
                default:
                    mLayoutSearchOptionError.setVisibility(View.VISIBLE);
                    mSearchOptionErrorTextView.setText(R.string.tcg_gift_card_option_type_not_selected);
                    return false;
            }
        } else {
            mLayoutSearchOptionError.setVisibility(View.GONE);
            return true;
        }
        // Reached only from the not-selected branch, which falls out of the if chain.
        return false;
    }

    /**
     * Validates email address
     *
     * @param emailText String
     * @return boolean
     */
    private boolean validateEmail(String emailText) {
        if (!TextUtils.isEmpty(emailText.trim())) {
            if (Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
                mLayoutSearchOptionError.setVisibility(View.GONE);
                return true;
            } else {
                mSearchOptionErrorTextView.setText(R.string.tcg_look_up_error_email_format);
                mLayoutSearchOptionError.setVisibility(View.VISIBLE);
                setErrorAnalytics("appValidation invalid email","email",false, "");
                return false;
            }
        } else {
            mSearchOptionErrorTextView.setText(R.string.tcg_look_up_error_email_empty);
            mLayoutSearchOptionError.setVisibility(View.VISIBLE);
            setErrorAnalytics("appValidation empty email","email",false, "");
            return false;
        }
    }

    /**
     * Validates phone number
     *
     * @param phoneNumber String
     * @return boolean
     */
    private boolean validatePhone(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber.trim())) {
            // Counts digits only: "(212) 555-0100" becomes "2125550100", ten digits, which passes
            // this check and must then also match Patterns.PHONE as typed. "555-0100" keeps seven
            // digits and fails with the format error.
            String numbersValue = phoneNumber.replaceAll("\\D", "");
            if (numbersValue.length() < 10) {
                mSearchOptionErrorTextView.setText(R.string.tcg_look_up_error_phone_format);
                mLayoutSearchOptionError.setVisibility(View.VISIBLE);
                setErrorAnalytics("appValidation invalid phone number","phone",false, "");
                return false;
            }
            if (Patterns.PHONE.matcher(phoneNumber).matches()) {
                mLayoutSearchOptionError.setVisibility(View.GONE);
                return true;
            } else {
                mSearchOptionErrorTextView.setText(R.string.tcg_look_up_error_phone_format);
                mLayoutSearchOptionError.setVisibility(View.VISIBLE);
                setErrorAnalytics("appValidation invalid phone number","phone",false, "");
                return false;
            }
        } else {
            mSearchOptionErrorTextView.setText(R.string.tcg_look_up_error_phone_empty);
            mLayoutSearchOptionError.setVisibility(View.VISIBLE);
            setErrorAnalytics("appValidation empty phone number","phone",false, "");
            return false;
        }
    }

    /**
     * Send error data to analytics
     * @param cause String
     * @param search String
     * @param addString boolean
     * @param subString String
     */
    private void setErrorAnalytics(String cause, String search, boolean addString, String subString) {
        // Each call starts a fresh map, dropping data from any earlier attempt. With addString
        // true the cause is prefixed, so subString "X" and cause "Y" give "X Y"; every caller here
        // passes false and an empty prefix.
        gData = new HashMap<>();
        gData.put("tcg.gcOrderLookup.Result", "Fail");
        gData.put("tcg.gcOrderLookup.Search", search);
        if (addString) {
            gData.put("tcg.gcOrderLookup.FailCause", subString + " " + cause);
        } else {
            gData.put("tcg.gcOrderLookup.FailCause", cause);
        }

        setTalrinoAnalytics();
    }

    /**
     * Execute service for looking up the order status of the specified id
     *
     * @param isEmailSelected boolean
     * @throws BaseException
     */
    private void getOrderStatusService(boolean isEmailSelected) throws BaseException {
        // Re-reads both fields rather than reusing the values checked in validateFields.
        String automationIdValue = mConfirmationNumberId.getText().toString();
        String selectedValue = (isEmailSelected) ? mEmailAddress.getText().toString() :
                mPhoneNumberEditText.getText().toString();

        // Shows the progress dialog before the request; each giftStatusCallback path dismisses it.
        progressDialog(true);
        if (isEmailSelected) {

            // gData is reset with only the Search key, and the callback adds Result and FailCause
            // to this same map.
            gData = new HashMap<>();
            gData.put("tcg.gcOrderLookup.Search", "email");
            GiftCardService.getInstance().getGiftCardOrderStatusEmail(getActivity(),
                    giftStatusCallback, automationIdValue, selectedValue);
        } else {
            gData = new HashMap<>();
            gData.put("tcg.gcOrderLookup.Search", "phone");
            GiftCardService.getInstance().getGiftCardOrderStatusPhone(getActivity(),
                    giftStatusCallback, automationIdValue, selectedValue);
        }
    }

    /**
     * Handles the lookup reply. onSuccess treats a body with an "error" key as a failed lookup;
     * onFailure parses the error text as JSON and shows its message. Both dismiss the progress
     * dialog first, so it closes even when parsing throws.
     */
    ServiceCallBack.ServiceListener giftStatusCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object object) {
            try {
                progressDialog(false);
                // The body is parsed once here to test for "error" and again by
                // convertJsonToClass; a body that is not JSON throws JSONException and ends in the
                // service-off dialog.
                if (new JSONObject(object.toString()).has("error")) {
                    gData.put("tcg.gcOrderLookup.Result", "Fail");
                    ErrorModel errorModel = CommonUtils.convertJsonToClass(object.toString(),
                            ErrorModel.class);
                    // Only a parsed error that carries a message shows the inline confirmation
                    // error; any other error body is handled as a server fault with the
                    // service-off dialog.
                    if (errorModel != null && errorModel.getError() != null && CommonUtils.hasErrorMessage(
                            object.toString())) {
                        errorMessage = errorModel.getError().getMessage();
                        // The inline text is the fixed confirmation-number string resource, not
                        // the server message, which is only kept in errorMessage.
                        mConfirmationErrorTextView.setText(R.string.tcg_look_up_error_blank_confirmation_number);
                        updateDataByErrorCode(errorModel);
                        setTalrinoAnalytics();
                        mLayoutConfirmationError.setVisibility(View.VISIBLE);
                    } else {
                        gData.put("tcg.gcOrderLookup.FailCause",
                                "SERVER_ERROR invalid confirmation number");
                        setTalrinoAnalytics();
                        CommonUtils.setAnalyticsForUsageError("Look Up Gift Card Order",
                                "Invalid confirmation number", "SERVER_ERROR");
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                } else {
                    // A reply without "error" is read as GiftCards, and only the first item of its
                    // list decides the outcome.
                    GiftCards cardsData = CommonUtils.convertJsonToClass(object.toString(),
                            GiftCards.class);
                    if ( cardsData != null ) {
                        setViewByItemGiftCardData(cardsData.getItems().get(0), object);
                    } else {
                        // A body that does not map to GiftCards is shown as an invalid
                        // confirmation number.
                        gData.put("tcg.gcOrderLookup.Result", "Fail");
                        gData.put("tcg.gcOrderLookup.FailCause", "SERVER_ERROR appValidation no phone");
                        mConfirmationErrorTextView.setText(R.string.tcg_look_up_error_blank_confirmation_number);
                        mLayoutConfirmationError.setVisibility(View.VISIBLE);
                    }
                }

            } catch (JSONException e) {
                Log.e("ERROR", "a json exception was thrown", e);
                progressDialog(false);
                CommonUtils.setAnalyticsForUsageError("Look Up Gift Card Order", "Service error",
                        "SERVER_ERROR");
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }

        @Override
        public void onFailure(String error) {
            try {
                progressDialog(false);
                CommonUtils.setAnalyticsForUsageError("Look Up Gift Card Order", "Service error",
                        "SERVER_ERROR");

                // The failure text is expected to be JSON such as {"error":{"message":...}};
                // without an "error" key, nothing is shown beyond the usage-error analytics
                // already sent.
                JSONObject errorJsonObject = new JSONObject(error);

                if (errorJsonObject.has("error")) {
                    JSONObject errorobj = (JSONObject) errorJsonObject.get("error");
                    errorMessage = errorobj.getString("message");
                    mConfirmationErrorTextView.setText(errorMessage);
                    mLayoutConfirmationError.setVisibility(View.VISIBLE);
                    // This branch starts a new gData, so the Search key set in
                    // getOrderStatusService is not included.
                    gData = new HashMap<>();
                    gData.put("tcg.gcOrderLookup.Result", "Fail");
                    gData.put("tcg.gcOrderLookup.FailCause", "SERVER_ERROR " + errorobj.getString(
                            "message"));
                    setTalrinoAnalytics();

                }

            } catch (JSONException e) {
                Log.e("ERROR", "a json exception was thrown", e);
                // When the failure text is not JSON, the raw text is added to the map from
                // getOrderStatusService, so Search is kept here.
                gData.put("tcg.gcOrderLookup.Result", "Fail");
                gData.put("tcg.gcOrderLookup.FailCause", "SERVER_ERROR " + error);
                setTalrinoAnalytics();
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }

        // A non-null giftcards value on the first item counts as success.
        private void setViewByItemGiftCardData(ItemsGiftCards item, Object object) {
            if ( item.getGiftcards() != null ) {
                mLayoutConfirmationError.setVisibility(View.GONE);
                gData.put("tcg.gcOrderLookup.Result", "Success");
                setTalrinoAnalytics();

                Bundle bundle = new Bundle();
                // The confirmation number is copied into the bundle before the field is cleared;
                // reversing these lines would pass an empty value. The raw response string travels
                // as resultData.
                bundle.putString("confirmationNumberId", mConfirmationNumberId.getText().toString());
                bundle.putString("resultData", object.toString());
                mConfirmationNumberId.setText("");
                sendNavigationData(FragmentNavigation.GIFT_CARD_ORDER_STATUS_RESULT, bundle);
            } else {
                gData.put("tcg.gcOrderLookup.Result", "Fail");
                gData.put("tcg.gcOrderLookup.FailCause", "SERVER_ERROR invalid confirmation");
                setTalrinoAnalytics();
                mConfirmationErrorTextView.setText(R.string.tcg_look_up_error_blank_confirmation_number);
                mLayoutConfirmationError.setVisibility(View.VISIBLE);
            }
        }

        private void updateDataByErrorCode(ErrorModel errorModel) {
            // A case-insensitive match on this one error code maps to a fixed
            // INVALID_CONFIRMATION_NUMBER cause; any other code is written as the code plus the
            // same suffix.
            if ("atg.droplet.DropletException".equalsIgnoreCase(errorModel.getError().getCode())) {
                gData.put("tcg.gcOrderLookup.FailCause", "INVALID_CONFIRMATION_NUMBER Confirmation Number Is Invalid");
            } else {
                gData.put("tcg.gcOrderLookup.FailCause", errorModel.getError()
                        .getCode().toString() + " Confirmation Number Is Invalid");
            }
        }

    };

    /**
     * Sends the current gData to TalrinoAnalyticUtils under "Gift Card Look Up Order" and to
     * AppsFlyer under the event name "Gift Card Call Customer Service"; callers must fill gData
     * first.
     */
    private void setTalrinoAnalytics() {
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Gift Card Look Up Order", gData);
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Gift Card Call Customer Service", gData);
    }

    @Override
    public void onResume() {
        super.onResume();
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
        return R.string.tcg_look_up_header;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }
}
