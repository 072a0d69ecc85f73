/*
 * Collects a credit card and billing address, checks them, turns the card into a payment token,
 * and then either hands a payment result back to the calling activity or stores the card in the
 * user's profile. Arguments pick the mode: checkout payment, adding a card from settings, or
 * editing a saved card whose number is masked and locked. Text watchers and input filters keep the
 * card type, dash layout, CVV length, zip state and submit button in step as the user types or
 * scans a card with card.io. On submit, the chain runs validation, duplicate and limit checks, a
 * session or RSA token request, tokenization or a CORS call, an optional profile update, and
 * finally builds the result. The expiration month and year that the later requests read are filled
 * during validation, so validation must come first. Failed CORS attempts are counted in
 * preferences and can record a mobile pay block time.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CardAcknowledgementDialogFragment;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.interfaces.MobilePayListener;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.PaymentService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.cardvalidator.CardValidationResult;
import com.talrino.mobile.thecapitalgrille.ui.cardvalidator.RegexCardValidator;
import com.talrino.mobile.thecapitalgrille.ui.model.Card;
import com.talrino.mobile.thecapitalgrille.ui.model.CardUserInfo;
import com.talrino.mobile.thecapitalgrille.ui.model.CorsAccount;
import com.talrino.mobile.thecapitalgrille.ui.model.CorsModel;
import com.talrino.mobile.thecapitalgrille.ui.model.CorsResponseModel;
import com.talrino.mobile.thecapitalgrille.ui.model.CreditDebitCardDetails;
import com.talrino.mobile.thecapitalgrille.ui.model.UpdateCard;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.AutoAddTextWatcher;
import com.talrino.mobile.thecapitalgrille.util.CardAcknowledgementUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.MobilePayPaymentFragmentHelper;
import com.talrino.mobile.thecapitalgrille.util.MobilePayUtil;
import com.google.gson.JsonObject;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.AddressModel;
import com.dorvavio.droid.talrino.ui.model.BillingAddress;
import com.dorvavio.droid.talrino.ui.model.CreditCardSubmitModel;
import com.dorvavio.droid.talrino.ui.model.GetSecurityTokenModel;
import com.dorvavio.droid.talrino.ui.model.PayeezyRequestModel;
import com.dorvavio.droid.talrino.ui.model.PayeezyResponseModel;
import com.dorvavio.droid.talrino.ui.model.RSATokenModel;
import com.dorvavio.droid.talrino.ui.model.SessionTokenModel;
import com.dorvavio.droid.talrino.ui.model.TransactionCreditCardModel;
import com.dorvavio.droid.talrino.ui.model.TransactionModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;
import com.dorvavio.droid.talrino.ui.model.ValidateTokenModel;
import com.dorvavio.droid.talrino.ui.model.ValidateTokenReponseModel;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;

import io.card.payment.CardIOActivity;
import io.card.payment.CardType;
import io.card.payment.CreditCard;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, toggle, scroll and acknowledgement-dialog callbacks itself, so one onClick
 * and one onCheckedChanged dispatch on view ids for every control that uses them.
 */
public class AddCreditCardFragment extends CustomFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        NestedScrollView.OnScrollChangeListener,
        CardAcknowledgementDialogFragment.OnDialogButtonClickListener {

    /**
     * Argument keys read in onCreate: EDIT_CARD_FLAG switches to edit mode, FROM_SETTING_PAGE_FLAG
     * to the settings layout, and EDIT_CARD_DATA carries the saved card as a Serializable
     * CreditCardSubmitModel.
     */
    public static final String EDIT_CARD_FLAG = "editCardFlag";
    public static final String FROM_SETTING_PAGE_FLAG = "fromSettingPageFlag";
    public static final String EDIT_CARD_DATA = "editCardData";
    /**
     * Set as the submit label in edit mode. submitPaymentButtonAction compares the label with this
     * text to tell an update from an add, so changing one without the other changes the flow.
     */
    private static final String UPDATE_CARD_STRING = "UPDATE CARD";
    private static final String REACH_MAX_CARD = "You've already reached the maximum number of cards stored in your profile.";
    /**
     * Request codes: the scan result comes back to onActivityResult under 99, and the camera
     * permission answer comes back to onRequestPermissionsResult under 98.
     */
    private static final int MY_SCAN_REQUEST_CODE = 99;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 98;
    /**
     * checkSaveCardButton refuses to save a new card once the deduplicated saved list holds this
     * many cards or more.
     */
    private static final int SAVED_CARD_LIMIT = 5;
    /**
     * Used as the account type on every outgoing Card. corsServiceCall also writes it over the
     * card type just before the CORS request.
     */
    private static final String CARD_TYPE_CREDIT_CARD = "CREDIT";
    /**
     * Initial dash positions for AutoAddTextWatcher. setCCFieldAmexFormat and
     * setCCFieldDefaultFormat later replace them with {4, 10} or {4, 8, 12}.
     */
    private static final int[] DASH_POS_IN_NUMBER = new int[]{4, 8, 12};
    private SimpleTooltip cvvSimpleTooltip = null;
    private AddressModel selectedAddress;
    private EditText editTextCcNumber;
    private EditText editTextCcName;
    private EditText editTextCcExpDate;
    private EditText editTextCcCVVNumber;
    private TextView cancelPaymentButton;
    private Button submitPaymentButton;
    private CheckBox copyOverCheckbox;
    private SwitchCompat saveCardToMyAccountToggle;
    private SwitchCompat saveCardAsDefaultToggle;
    private ImageView cvvTooltipIcon;
    private ImageView ccCameraIcon;
    private ImageView ccImage;
    private SimpleTooltip.Builder cvvTooltipBuilder;
    /**
     * Comes from the orderIdData argument and is empty by default. It is only copied into the
     * result JSON.
     */
    private String orderId;
    /**
     * Filled by setCCExpDate from the expiry text. getCardInfo, getCorsModel and getUpdateCardData
     * read these values, so they stay null until validation or onAcceptButtonClicked has run.
     */
    private String expirationMonth;
    private String expirationYear;
    /**
     * Token of the profile's default card. In edit mode it is compared with ccPaymentToken to
     * decide whether the default toggle is locked on.
     */
    private String defaultCreditCardPaymentToken;
    /**
     * Cards from the stored profile, deduplicated in setUserInfo. They feed the duplicate and
     * limit checks in checkSaveCardButton.
     */
    private List<CreditCardSubmitModel> savedCardList;
    private EditText etAddress1AddCard;
    private EditText etAddress2AddCard;
    private EditText etZipCodeAddCard;
    private EditText etCityAddCard;
    private TextView tvStateAddCard, tvCountryAddCard;
    private CheckBox mCheckBoxcardAcknowledgement;
    private View mCheckBoxcardAcknowledgementLayout;

    private TextView invalidCCnumber;
    private TextView invalidCCname;
    private TextView invalidCCExpDate;
    private TextView invalidCCcvv;
    private TextView invalidCCZipCode;
    private TextView invalidCity;

    private TextView invalidAddress1, invalidAddress2;

    private LinearLayout saveCardFormLayout;
    private LinearLayout saveCardToggleContainer;

    /**
     * Views for edit specific
     **/
    private boolean isEditCard;
    private LinearLayout amountDueContainer;
    private TextView titleFromSettingPageText;
    private TextView amountDueText;
    private View copyOverLayout;

    /**
     * Read from preferences in setUserAndCardData. Guests get no save toggles, and when the
     * acknowledgement is mandated their checkbox is hidden and ticked.
     */
    private boolean isLogin = false;
    /**
     * onCheckedChanged turns saving on whenever default is switched on, and switches default off
     * whenever saving is switched off.
     */
    private boolean isSaveCardAsDefault;
    private boolean isSaveCardToAccount;
    private boolean hasSavedcardList;
    private boolean hasSavedCardDefault = false;
    private boolean isCvvTooltipShowing;
    private boolean isFromSetting;
    /**
     * True while the zip came from a copied address, and then zipCodeValidation skips the city and
     * state lookup. It is cleared when the zip text stops matching selectedAddress or the copy box
     * is unchecked.
     */
    private boolean isFromCopyAddress;

    /**
     * For payment purpose
     **/
    private String paymentAmountDue;
    /**
     * The saved card being edited. It is null outside edit mode, and its payment token seeds
     * ccPaymentToken.
     */
    private CreditCardSubmitModel creditCardSubmitModel;
    /**
     * Brand string shown through ccImage and sent to the services. It starts empty, becomes null
     * when the number field is emptied, and can be replaced by the tokenization response.
     */
    private String cardType = "";
    /**
     * Prefix patterns whose index is passed to CommonUtils.getCreditCardType. Index 2 also gets a
     * whole-text check for short input in controlCreditCardTypeAndImage.
     */
    private ArrayList<String> listOfPattern = CommonUtils.listOfCreditCardPattern();
    /**
     * The card's payment token. When editing it starts as the saved card's token, and it is later
     * replaced by the token from tokenization or the CORS response. It goes to the profile service
     * and into the result JSON.
     */
    private String ccPaymentToken;
    /**
     * Replaced by each successful token step. The CORS chain keeps the parsed session response,
     * while the RSA chain builds a new model that holds only the tokenized id and the stored
     * customer id.
     */
    private SessionTokenModel sessionTokenModel;
    private String userEmail;
    private String customerId;
    private String addressJson;
    /**
     * Kept as a field so the format methods can move its dash positions whenever the detected card
     * type changes.
     */
    private AutoAddTextWatcher autoAddDashCCNumber;
    /**
     * Result of RegexCardValidator for the latest number text. isValidRequiredFieldsFormat hands
     * it to the helper instead of checking the text again; in edit mode it is never computed and
     * the check is skipped.
     */
    private CardValidationResult cardValidationResult;
    private LinearLayout avsAddressLayout;
    private LinearLayout avsStateLayout;
    private LinearLayout avsCountryLayout;

    private ArrayAdapter<CharSequence> stateUsAdapter, stateCanadaAdapter;
    private ListPopupWindow stateList;
    private ListPopupWindow countryList;
    private boolean isListStateOpen;
    private boolean isListCountryOpen;

    /**
     * Country as displayed, set by the country list or the zip lookup. Comparing it
     * case-insensitively with "CANADA" selects the Canadian state list and the Canadian zip length
     * rules.
     */
    private String countryName = "";
    private String stateCode = "";

    /**
     * Taken from the site config in onCreate. True shows the address, city, state and country
     * fields and makes them required. False hides them, so only the zip is collected with the
     * card.
     */
    private boolean isFullAVS;

    /**
     * Set by zipCodeValidation, by a matching lookup, and directly in edit mode.
     * isValidRequiredFieldsFormat requires it together with the helper's format check.
     */
    private boolean isZipcodeValid;
    /**
     * Validation helper. Each of its checks receives the field together with that field's error
     * view.
     */
    private MobilePayPaymentFragmentHelper helper;
    private NestedScrollView rootScrollView;

    /**
     * Stored in onAttach and used for preference access in onActivityCreated and
     * resetShippingAddress.
     */
    private Context context;

    /**
     * Drops the whole inserted chunk if any character in it is not a digit. Typing or pasting
     * "12a4" inserts nothing, while "1234" passes unchanged, because returning null keeps the
     * source.
     */
    private InputFilter filterOnlyDigit = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!Character.isDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Accepts any chunk that contains a dash without looking at its other characters, so "12-34"
     * passes. A chunk without a dash is dropped if it has any non-digit.
     */
    private InputFilter filterOnlyDigitAndDash = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if(source.toString().contains("-")){
                    return null;
                }

                if (!Character.isDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Watcher used to listen on editText and other components for required field
     * Used to toggle the button submitPaymentButton active or not
     */
    private final TextWatcher requiredCCFieldWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            etCityAddCard.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("City. " + s.toString()));
            // Runs after every edit in any field attached by setRequiredFieldWatcher, so the
            // button state follows whichever field changed last.
            controlViewSubmitButton(isRequiredFieldFilled());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    private TextWatcher zipCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any zip text that differs from the copied address's zip ends copy mode, so the next
            // valid zip triggers the city and state lookup again.
            if (selectedAddress != null) {
                if (!s.toString().equalsIgnoreCase(selectedAddress.getZipcode())) {
                    isFromCopyAddress = false;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Validation runs after the change so it sees the final text. A valid zip may schedule
            // the lookup.
            zipCodeValidation(s.toString());

            etZipCodeAddCard.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Zip code text field. " + s.toString()));

        }
    };

    /**
     * Watcher on the card number: validates it, updates the card type image and inserts dashes
     */
    private TextWatcher creditCardTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String number = s.toString();
            // Recomputed on every change and kept for the later format check, before the type is
            // chosen.
            cardValidationResult = RegexCardValidator.isValid(number);
            // The type must be picked before controlCCFieldFormat so that the dash positions and
            // length limits follow the new brand.
            controlCreditCardTypeAndImage(number);
            controlCCFieldFormat();
            // Only dash-free text longer than four characters is reformatted here, as when a
            // number is pasted or set in one go. The setText inside insertDash re-enters this
            // watcher, and the contains check then stops a second insert.
            if (s.length() > 4 && !s.toString().contains("-")) {
                insertDash(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Copies a stored address into the billing fields. isFromCopyAddress is set before the zip
     * text so the zip watcher skips the city and state lookup; the fromAddAddress argument
     * defaults to true. Setting the texts also fires the field watchers, and the final call
     * refreshes the submit button after all six fields hold their new values.
     */
    public void updateAllAddressField(AddressModel selectedAddress) {
        isFromCopyAddress = getArguments().getBoolean("fromAddAddress", true);

        etAddress1AddCard.setText(selectedAddress.getAddressLine1());
        etAddress2AddCard.setText(selectedAddress.getAddressLine2());
        etZipCodeAddCard.setText(selectedAddress.getZipcode());
        etCityAddCard.setText(selectedAddress.getCity());
        tvCountryAddCard.setText(selectedAddress.getCountry());
        tvStateAddCard.setText(selectedAddress.getState());

        etZipCodeAddCard.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Zip code text field. " + selectedAddress.getZipcode()));
        tvCountryAddCard.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Country field. " + selectedAddress.getCountry()));
        tvStateAddCard.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("State. " + selectedAddress.getState()));

        controlViewSubmitButton(isRequiredFieldFilled());
    }

    /**
     * Adds Canadian length rules on top of MobilePayUtil.isValidZipCode. With a space the text
     * must be 7 characters, as in "K1A 0B1". Without a space it must be 6, as in "K1A0B1", or else
     * it passes only as five digits such as "12345". "K1A0B" under Canada fails both the length
     * test and the digit test.
     */
    private void zipCodeValidation(String s) {
        // Cleared first so that every failing path leaves the zip marked invalid.
        isZipcodeValid = false;

        boolean isValidZip = MobilePayUtil.isValidZipCode(s);

        if (isValidZip && "CANADA".equalsIgnoreCase(countryName) && s.contains(" ") && s.length() != 7) {
            isValidZip = false;
        } else if (isValidZip && "CANADA".equalsIgnoreCase(countryName) && !s.contains(" ") && s.length() != 6) {
            isValidZip = s.length() == 5 && TextUtils.isDigitsOnly(s);
        }


        if (isValidZip) {
            isZipcodeValid = true;
            if (!isFromCopyAddress) {
                // The Handler is bound to the looper of the calling thread, here the UI thread
                // where text watchers run. The lookup starts 200 ms later, and each valid change
                // posts its own delayed lookup.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        prepopulateCityState();

                    }
                }, 200);
            }
        }
    }

    /**
     * Reads the mode and payment data from the arguments, which must be present. The amount is
     * stored with a dollar sign prefix, or as "$00.00" when absent, and submitCreditCardPayment
     * strips the sign again. In edit mode the saved card's token becomes ccPaymentToken before any
     * view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Mobile Pay Helper
         */
        helper = new MobilePayPaymentFragmentHelper(getActivity());

        final SiteConfigModel model = CommonUtils.getSiteConfig(getContext());
        // A site config without a mobile pay section means partial AVS.
        isFullAVS = model.getMobilePay() != null && model.getMobilePay().isFullAVS();

        Bundle bundle = getArguments();
        paymentAmountDue = "$" + bundle.getString("amountDue", "00.00");
        orderId = bundle.getString("orderIdData", "");
        isFromSetting = bundle.getBoolean(FROM_SETTING_PAGE_FLAG, false);
        isEditCard = bundle.getBoolean(EDIT_CARD_FLAG, false);
        creditCardSubmitModel = (CreditCardSubmitModel) bundle.getSerializable(EDIT_CARD_DATA);
        if(creditCardSubmitModel != null) {
            ccPaymentToken = creditCardSubmitModel.getPaymentCardToken();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_credit_card, container, false);
    }

    /**
     * Finds every view and applies the mode before the card and zip watchers are attached in
     * onActivityCreated. Because of that order, the text written here in edit mode is not
     * reformatted or revalidated by those watchers.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        CommonUtils.setupHideKeyboardWhenToucheOutside(getActivity(), rootView);


        /**
         * Initialize views from the page
         */
        final LinearLayout mLinearLayout
                = rootView.findViewById(R.id.settle_check_payment_root_linear_layout);

        rootScrollView = rootView.findViewById(R.id.settle_check_payment_root_layout);

        amountDueContainer = rootView.findViewById(R.id.amount_container);
        titleFromSettingPageText = rootView.findViewById(R.id.title_from_setting_page);
        amountDueText = rootView.findViewById(R.id.total_amount_due_txt);

        saveCardToggleContainer = rootView.findViewById(R.id.save_card_toggle_container);
        copyOverLayout = rootView.findViewById(R.id.copy_over_shipping_address_layout);

        copyOverCheckbox = rootView.findViewById(R.id.copy_over_checkbox);
        ccImage = rootView.findViewById(R.id.add_cc_tab_cc_image);
        ccCameraIcon = rootView.findViewById(R.id.add_cc_tab_camera_icon);
        editTextCcNumber = rootView.findViewById(R.id.add_cc_tab_cc_number_input);
        editTextCcName = rootView.findViewById(R.id.add_cc_tab__name_input);
        editTextCcExpDate = rootView.findViewById(R.id.add_cc_tab_exp_date_input);
        editTextCcCVVNumber = rootView.findViewById(R.id.add_cc_tab_cvv_number_input);
        cvvTooltipIcon = rootView.findViewById(R.id.add_cc_tab_cvv_tooltip);

        // The AVS fields live in an included layout, so they are looked up inside avsLayout.
        View avsLayout = rootView.findViewById(R.id.add_card_avs_layout);
        avsAddressLayout = (LinearLayout) avsLayout.findViewById(R.id.avs_cc_address_layout);
        avsStateLayout = avsLayout.findViewById(R.id.avs_state_layout);
        avsCountryLayout = avsLayout.findViewById(R.id.avs_country_layout);

        etAddress1AddCard = (EditText) avsLayout.findViewById(R.id.avs_cc_address_1);
        etAddress2AddCard = (EditText) avsLayout.findViewById(R.id.avs_cc_address_2);
        etZipCodeAddCard = (EditText) avsLayout.findViewById(R.id.avs_zip_code_number_input);
        etCityAddCard = avsLayout.findViewById(R.id.avs_city_input);
        tvStateAddCard = avsLayout.findViewById(R.id.avs_state_input);
        tvCountryAddCard = avsLayout.findViewById(R.id.avs_country_input);

        TextView invalidGiftCardNumber = rootView.findViewById(R.id.invalid_gift_card_number);


        invalidCCnumber = rootView.findViewById(R.id.invalid_credit_card_number);
        invalidCCname = rootView.findViewById(R.id.invalid_credit_card_name_holder);
        invalidCCExpDate = rootView.findViewById(R.id.invalid_credit_card_exp_date);
        invalidCCcvv = rootView.findViewById(R.id.invalid_credit_card_cvv);
        invalidAddress1 = rootView.findViewById(R.id.invalid_credit_card_address1);
        invalidAddress2 = rootView.findViewById(R.id.invalid_credit_card_address2);
        invalidCity = rootView.findViewById(R.id.invalid_credit_card_city);
        invalidCCZipCode = rootView.findViewById(R.id.invalid_credit_card_postal_code);

        saveCardFormLayout = rootView.findViewById(R.id.add_cc_tab_save_card_layout);
        saveCardToMyAccountToggle = rootView.findViewById(R.id.save_card_to_account_toggle_button);
        saveCardAsDefaultToggle = rootView.findViewById(R.id.save_card_as_default_toggle_button);

        submitPaymentButton = rootView.findViewById(R.id.submit_payment_button);
        cancelPaymentButton = rootView.findViewById(R.id.cancel_payment_button);

        mCheckBoxcardAcknowledgement = rootView.findViewById(R.id.card_acknowledgement_checkbox);
        mCheckBoxcardAcknowledgementLayout = rootView.findViewById(R.id.checkbox_acknowledgement_layout);
        mCheckBoxcardAcknowledgement.setChecked(false);

        editTextCcName.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Name Text field. " + getActivity().getResources().getString(R.string.talk_edit_name_field)));
        editTextCcNumber.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Credit card number field. " + getActivity().getResources().getString(R.string.talk_credit_card_number)));
        editTextCcExpDate.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Expiration date field. " + getActivity().getResources().getString(R.string.talk_credit_card_exp)));
        etAddress1AddCard.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Address Line one text field. " + getActivity().getResources().getString(R.string.talk_credit_card_address)));
        etAddress2AddCard.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Address Line two text field. " + getActivity().getResources().getString(R.string.talk_credit_card_address)));
        etZipCodeAddCard.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Zip code text field. " + getActivity().getResources().getString(R.string.talk_credit_card_zip_code)));
        etCityAddCard.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("City. " + getActivity().getResources().getString(R.string.talk_credit_card_city)));
        tvStateAddCard.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("State. " + getActivity().getResources().getString(R.string.talk_credit_card_state)));
        tvCountryAddCard.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Country field. " + getActivity().getResources().getString(R.string.talk_credit_card_country)));

        /**
         * Hide copy address when address page was send by billing shipping
         */
        boolean isBillingShipping = getArguments().getBoolean("isBillingShipping");
        if (isBillingShipping) {
            copyOverLayout.setVisibility(View.GONE);
        }
        /**
         * Control of views changes when called from settings/profile module.
         */
        if (isFromSetting) {
            // Settings mode shows no amount and no save toggles, since that path stores the card
            // in the profile in every case.
            amountDueContainer.setVisibility(View.GONE);
            titleFromSettingPageText.setVisibility(View.VISIBLE);
            saveCardToggleContainer.setVisibility(View.GONE);
            copyOverLayout.setVisibility(View.GONE);

            /**
             * Edit card view changes
             **/
            if (isEditCard) {
                mCheckBoxcardAcknowledgementLayout.setVisibility(View.GONE);
                submitPaymentButton.setText(UPDATE_CARD_STRING);
                // Edit mode never shows the full number. The field holds the stored alias behind a
                // mask and is locked, and isValidRequiredFieldsFormat skips the number check in
                // edit mode.
                editTextCcNumber.setText("**** **** **** " + creditCardSubmitModel.getCardAlias());
                editTextCcNumber.setEnabled(false);
                ccCameraIcon.setVisibility(View.GONE);
                editTextCcName.setText(creditCardSubmitModel.getNameOnCard());
                // The expiry is rebuilt as month/year from the stored values so that setCCExpDate
                // can split it on the slash later.
                editTextCcExpDate.setText(creditCardSubmitModel.getExpirationMonth() + "/" +
                        creditCardSubmitModel.getExpirationYear());
                etAddress1AddCard.setText(creditCardSubmitModel.getBillingAddress().getAddress1());
                etAddress2AddCard.setText(creditCardSubmitModel.getBillingAddress().getAddress2());
                etZipCodeAddCard.setText(creditCardSubmitModel.getBillingAddress().getZip());
                etCityAddCard.setText(creditCardSubmitModel.getBillingAddress().getCity());
                tvStateAddCard.setText(creditCardSubmitModel.getBillingAddress().getState());
                // Only "US" maps to "United States", and every other stored code shows as
                // "Canada". getBillingAddress converts the display text back to a code.
                tvCountryAddCard.setText(
                        creditCardSubmitModel.getBillingAddress().getCountry().equalsIgnoreCase
                                ("US") ?
                                "United States" : "Canada");
                cardType = creditCardSubmitModel.getCardType();
                CommonUtils.setImageCreditCard(cardType, ccImage);
                // The zip watcher that would set this flag is attached later, so the prefilled zip
                // is marked valid here directly.
                isZipcodeValid = true;
            } else {
                submitPaymentButton.setText("ADD CARD");
            }
            cancelPaymentButton.setText("CANCEL");
        } else {
            amountDueContainer.setVisibility(View.VISIBLE);
            titleFromSettingPageText.setVisibility(View.GONE);
            saveCardToggleContainer.setVisibility(View.VISIBLE);

            submitPaymentButton.setText("SUBMIT PAYMENT");
            cancelPaymentButton.setText("CANCEL PAYMENT");
            // isLogin still holds its initial false at this point, because setUserAndCardData runs
            // later in onActivityCreated, so both save flags start false. setUserInfo later
            // switches them on for signed-in users who are adding a card.
            setSaveCardBooleanDefault();
        }


        setAccessibilityForEditProfile();

        etAddress1AddCard.setHint(getString(R.string.hint_edit_address_line_one_mandatory));
        etZipCodeAddCard.setHint(getString(R.string.eclub_zip_code_hint));
        etCityAddCard.setHint(getString(R.string.city));
        tvStateAddCard.setHint(getString(R.string.state_dropdown_hint_mandatory));
        tvCountryAddCard.setHint(getString(R.string.country));
    }


    /**
     * Adds one watcher per field that rewrites its accessibility description with the current
     * text, so a screen reader announces the entered value. This covers the number, name, expiry
     * and both address lines; zip and city descriptions are updated by the other watchers.
     */
    private void setAccessibilityForEditProfile() {

        editTextCcName.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            @Override
            public synchronized void afterTextChanged(Editable s) {
                editTextCcName.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Name Text field. " + s.toString()));
                super.afterTextChanged(s);
            }
        });

        editTextCcExpDate.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            @Override
            public synchronized void afterTextChanged(Editable s) {
                editTextCcExpDate.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Expiration date field. " + s.toString()));
                super.afterTextChanged(s);
            }
        });

        etAddress1AddCard.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            @Override
            public synchronized void afterTextChanged(Editable s) {
                etAddress1AddCard.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Address Line one text field. " + s.toString()));
                super.afterTextChanged(s);
            }
        });

        etAddress2AddCard.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            @Override
            public synchronized void afterTextChanged(Editable s) {
                etAddress2AddCard.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Address Line two text field. " + s.toString()));
                super.afterTextChanged(s);
            }
        });

        editTextCcNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            @Override
            public synchronized void afterTextChanged(Editable s) {
                editTextCcNumber.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Credit card number field, " + s.toString()));
                super.afterTextChanged(s);

            }
        });


    }

    /**
     * Wires the listeners and watchers in a fixed order. The toggle listeners are set before
     * setUserAndCardData, so the setChecked calls made there already run onCheckedChanged.
     * creditCardTextWatcher is added before autoAddDashCCNumber, so each change updates the type
     * and dash positions before the dash watcher runs. The checkbox listener exists before its
     * visibility is decided, so ticking it for guests also refreshes the button.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        rootScrollView.setOnScrollChangeListener(this);

        copyOverCheckbox.setOnClickListener(this);
        ccCameraIcon.setOnClickListener(this);
        cvvTooltipIcon.setOnClickListener(this);

        saveCardToMyAccountToggle.setOnCheckedChangeListener(this);
        saveCardAsDefaultToggle.setOnCheckedChangeListener(this);

        submitPaymentButton.setOnClickListener(this);
        cancelPaymentButton.setOnClickListener(this);

        // Underlines the cancel label by adding the flag to the paint flags it already has.
        cancelPaymentButton.setPaintFlags(cancelPaymentButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        setUserAndCardData();
        controlViewSaveCardToggleLayout();

        editTextCcNumber.setFilters(new InputFilter[]{filterOnlyDigit});
        editTextCcCVVNumber.setFilters(new InputFilter[]{filterOnlyDigit});

        // Initial CVV length is 4 for the cap__amex type and 3 for any other known type. While the
        // type is still unknown, as when adding a new card, the length is 4.
        if (!CommonUtils.isEmptyTextOrNull(cardType)) {
            if (cardType.equals(getString(R.string.cap__amex))) {
                editTextCcCVVNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            }else{
                editTextCcCVVNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            }
        }else{
            editTextCcCVVNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        }

        editTextCcCVVNumber.setTransformationMethod(new PasswordTransformationMethod());

        // The number field has two watchers. creditCardTextWatcher picks the type and format, and
        // autoAddDashCCNumber adds dashes while typing. The format methods change the dash
        // positions.
        autoAddDashCCNumber = new AutoAddTextWatcher(editTextCcNumber, "-", DASH_POS_IN_NUMBER);
        editTextCcNumber.addTextChangedListener(creditCardTextWatcher);
        editTextCcNumber.addTextChangedListener(autoAddDashCCNumber);

        // Adds the slash after the second character of the expiry, giving the month/year shape
        // that setCCExpDate splits.
        editTextCcExpDate.addTextChangedListener(new AutoAddTextWatcher(editTextCcExpDate, "/",
                new int[]{2}));

        // Numeric zip input of up to 7 characters until a country is chosen. Picking Canada swaps
        // in the alphanumeric filter.
        etZipCodeAddCard.setFilters(new InputFilter[]{MobilePayUtil.ONLY_NUMERIC, new InputFilter.LengthFilter(7)});

        setRequiredFieldWatcher();

        setAvailableTextToView();

        configureAVS();

        /**
         * Check card acknowledgement mandate status
         */
        mCheckBoxcardAcknowledgement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                controlViewSubmitButton(isRequiredFieldFilled());

            }
        });


        // With the acknowledgement mandate on and no edit in progress, signed-in users must tick
        // the box. Guests get it hidden and ticked, and the check-change listener then refreshes
        // the button.
        if (CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity()) && !isEditCard) {
            if (isLogin) {
                mCheckBoxcardAcknowledgementLayout.setVisibility(View.VISIBLE);
            } else {
                mCheckBoxcardAcknowledgementLayout.setVisibility(View.GONE);
                mCheckBoxcardAcknowledgement.setChecked(true);
            }
        } else {
            mCheckBoxcardAcknowledgementLayout.setVisibility(View.GONE);
        }
        // The stored shipping address backs the copy-over checkbox. If it yields null, copyAddress
        // does nothing.
        addressJson = PreferenceManager.SELECTED_SHIPPING_ADDRESS.getStringValue(context);
        selectedAddress = CommonUtils.convertJsonToClass(addressJson, AddressModel.class);


    }

    private void configureAVS() {

        if (isFullAVS) {
            setAvsFunctionalView();
        } else {
            /**
             * Use partial AVS
             */
            setPartialAvs();
        }
    }

    private void setAvailableTextToView() {
        amountDueText.setText(paymentAmountDue);
    }

    /**
     * Hides every AVS field except the zip. isRequiredFieldFilled and isValidRequiredFieldsFormat
     * also skip the address checks when isFullAVS is false, so the hidden fields are never
     * required.
     */
    private void setPartialAvs() {
        avsAddressLayout.setVisibility(View.GONE);
        etCityAddCard.setVisibility(View.GONE);
        avsStateLayout.setVisibility(View.GONE);
        avsCountryLayout.setVisibility(View.GONE);

    }

    /**
     * Builds the state and country popups, each 120 dp tall and anchored under its row, and wires
     * the zip lookup. The US state adapter is the default. Choosing Canada in the country list, or
     * a Canadian lookup result, switches stateList to the Canadian adapter.
     */
    private void setAvsFunctionalView() {

        stateList = new ListPopupWindow(getActivity());
        countryList = new ListPopupWindow(getActivity());
        stateList.setHeight(CommonUtils.convertDpToPixels(getActivity(), 120));
        countryList.setHeight(CommonUtils.convertDpToPixels(getActivity(), 120));

        stateUsAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.state_list, R.layout.list_item);

        stateCanadaAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.state_list_canada, R.layout.list_item);

        final ArrayAdapter<CharSequence> countryAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.country_list, R.layout.list_item);

        stateUsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateCanadaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        stateList.setAdapter(stateUsAdapter);
        stateList.setAnchorView(avsStateLayout);

        countryList.setAdapter(countryAdapter);
        countryList.setAnchorView(avsCountryLayout);

        // The zip watcher, and with it the automatic city and state lookup, exists only in full
        // AVS mode.
        etZipCodeAddCard.addTextChangedListener(zipCodeTextWatcher);

        etZipCodeAddCard.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter, Done or Next on the zip field runs the same validation and shows the zip
                // error when it fails. Returning false leaves the keyboard action unconsumed, so
                // its usual handling still happens.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    zipCodeValidation(etZipCodeAddCard.getText().toString());

                    if (!isZipcodeValid) {
                        CommonUtils.showHideInvalidInputAlert(false, invalidCCZipCode);
                    }
                }
                return false;
            }
        });

        avsStateLayout.setOnClickListener(stateClickListener);
        tvStateAddCard.setOnClickListener(stateClickListener);

        avsCountryLayout.setOnClickListener(countryClickListener);
        tvCountryAddCard.setOnClickListener(countryClickListener);

        // Applies the picked country. countryName starts as "", so the first pick always counts as
        // a change, and a change clears zip and city and writes the state hint back into the state
        // field. Canada switches the zip to capital letters and the alphanumeric filter; any other
        // country uses phone-style numeric input. Both keep the 7-character cap.
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tvCountryAddCard.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Country field. " + countryAdapter.getItem(position).toString()));
                tvCountryAddCard.setText(countryAdapter.getItem(position));

                String s = (String) countryAdapter.getItem(position);
                boolean isChangedCountry = !countryName.equalsIgnoreCase(s);

                countryName = s;
                if (countryName != null && "CANADA".equalsIgnoreCase(countryName)) {
                    stateList.setAdapter(stateCanadaAdapter);
                    etZipCodeAddCard.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                    etZipCodeAddCard.setFilters(new InputFilter[]{MobilePayUtil.ONLY_ALPHA_NUMERIC_CANADA, new InputFilter.LengthFilter(7)});
                } else {
                    stateList.setAdapter(stateUsAdapter);
                    etZipCodeAddCard.setInputType(InputType.TYPE_CLASS_PHONE);
                    etZipCodeAddCard.setFilters(new InputFilter[]{MobilePayUtil.ONLY_NUMERIC, new InputFilter.LengthFilter(7)});
                }
                countryList.dismiss();
                isListCountryOpen = false;

                if (isChangedCountry) {
                    etZipCodeAddCard.setText("");
                    etCityAddCard.setText("");
                    tvStateAddCard.setText(getString(R.string.state_dropdown_hint_mandatory));
                }
                controlViewSubmitButton(isRequiredFieldFilled());
            }
        });

        // stateList may hold either adapter, so the item is read from the adapter that matches the
        // current country. The chosen text becomes both stateCode and the visible state.
        stateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String s = "";
                if (countryName != null && "CANADA".equalsIgnoreCase(countryName)) {
                    s = (String) stateCanadaAdapter.getItem(position);
                } else {
                    s = (String) stateUsAdapter.getItem(position);
                }
                stateCode = s;
                tvStateAddCard.setText(s);
                stateList.dismiss();
                isListStateOpen = false;
                controlViewSubmitButton(isRequiredFieldFilled());
            }
        });
    }

    /**
     * The open flags record which popup this fragment last opened. Opening one list dismisses the
     * other. A tap while the flag is set only clears the flag, so the next tap shows the list
     * again.
     */
    private View.OnClickListener stateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isListStateOpen) {
                isListStateOpen = true;
                isListCountryOpen = false;

                stateList.show();
                countryList.dismiss();
            } else {
                isListStateOpen = false;
            }
        }
    };

    private View.OnClickListener countryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isListCountryOpen) {
                isListCountryOpen = true;
                isListStateOpen = false;

                countryList.show();
                stateList.dismiss();
            } else {
                isListCountryOpen = false;
            }
        }
    };


    /**
     * Must run before controlViewSaveCardToggleLayout, which reads the isLogin set here.
     */
    private void setUserAndCardData() {
        isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        setUserInfo();

    }

    /**
     * For signed-in users, loads the email, default card token and saved cards from the stored
     * profile JSON. Editing the default card checks and locks the default toggle, editing any
     * other card unchecks it, and adding a card turns both save flags on. hasSavedcardList is
     * computed before duplicates are removed.
     */
    private void setUserInfo() {
        if (isLogin) {
            UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()),
                    UserProfileModel.class);
            if (userProfileModel != null) {
                UserInfoModel userInfoModel = userProfileModel.getUserInfo();
                if (userInfoModel != null) {
                    userEmail = userInfoModel.getEmail();
                    defaultCreditCardPaymentToken = userInfoModel.getDefaultCreditCardPaymentToken();
                    savedCardList = userInfoModel.getCardsList();
                    hasSavedcardList = savedCardList != null && savedCardList.size() > 0;

                    if(isEditCard){
                        if(!TextUtils.isEmpty(defaultCreditCardPaymentToken)
                                && defaultCreditCardPaymentToken.equalsIgnoreCase(ccPaymentToken)){
                            isSaveCardAsDefault = true;
                            // Listeners are already attached, so this setChecked runs
                            // onCheckedChanged when the state changes, and that also checks the
                            // save toggle and re-enables this one. Disabling it afterwards keeps
                            // the default locked.
                            saveCardAsDefaultToggle.setChecked(true);
                            saveCardAsDefaultToggle.setEnabled(false);
                        }else {
                            isSaveCardAsDefault = false;
                            saveCardAsDefaultToggle.setChecked(false);
                        }
                    }else{
                        isSaveCardAsDefault = true;
                        saveCardAsDefaultToggle.setChecked(true);
                        isSaveCardToAccount = true;
                    }
                }
            }
              if(hasSavedcardList){
               savedCardList = com.dorvavio.droid.common.utils.CommonUtils.removeDuplicatedCard(savedCardList);
               }
        }
    }

    private void setSaveCardBooleanDefault() {
        isSaveCardAsDefault = isSaveCardToAccount = isLogin;
    }


    /**
     * Attaches the one shared watcher to the seven text fields that count toward
     * isRequiredFieldFilled. State and country are text views filled from the popups, whose click
     * handlers refresh the button themselves.
     */
    private void setRequiredFieldWatcher() {
        editTextCcNumber.addTextChangedListener(requiredCCFieldWatcher);
        editTextCcName.addTextChangedListener(requiredCCFieldWatcher);
        editTextCcExpDate.addTextChangedListener(requiredCCFieldWatcher);
        editTextCcCVVNumber.addTextChangedListener(requiredCCFieldWatcher);
        etZipCodeAddCard.addTextChangedListener(requiredCCFieldWatcher);
        etAddress1AddCard.addTextChangedListener(requiredCCFieldWatcher);
        etCityAddCard.addTextChangedListener(requiredCCFieldWatcher);
    }


    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    /**
     * Returns the add-card title resource only while a copied address is in use, and 0 otherwise.
     */
    @Override
    protected int getActivityTitleRes() {

        if (isFromCopyAddress){
            return R.string.add_credit_card_uppercase;
        }
          return 0;
    }



    @Override
    protected String getActivityTitle() {
        if (isEditCard) {
            return getString(R.string.edit_credit_card);
        }
        return getString(R.string.add_credit_card_uppercase);
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }


    /**
     * The keyboard is hidden for every tap before dispatching on the view id. Cancel finishes the
     * activity without setting a result, so the caller receives the platform default,
     * RESULT_CANCELED.
     */
    @Override
    public void onClick(View v) {

        /**
         * Hides keyboard from view
         **/
        CommonUtils.hideSoftKeyboard(getActivity());

        switch (v.getId()) {
            case R.id.copy_over_checkbox:
                copyAddress();
                break;
            case R.id.add_cc_tab_camera_icon:
                checkCameraPermission();
                break;
            case R.id.add_cc_tab_cvv_tooltip:
                showCvvTooltip();
                break;
            case R.id.submit_payment_button:
                submitPaymentButtonAction();
                break;
            case R.id.cancel_payment_button:
                getActivity().finish();
                break;
        }

    }

    /**
     * Checking the box copies the stored shipping address into the billing fields. Unchecking it
     * leaves the copied text in place but re-enables the zip lookup. Nothing happens when no
     * address was stored.
     */
    private void copyAddress() {
        if (selectedAddress != null) {
            if (copyOverCheckbox.isChecked()) {
                updateAllAddressField(selectedAddress);
            } else {
                isFromCopyAddress = false;
            }
        }
    }

    /**
     * Event triggered when submit button action being tapped
     */
    private void submitPaymentButtonAction() {

        // The label, not isEditCard, selects the path. Only edit mode sets it to
        // UPDATE_CARD_STRING, and that path may ask for the card acknowledgement before any
        // validation.
        if (submitPaymentButton.getText().toString().equalsIgnoreCase(UPDATE_CARD_STRING)) {

            checkMandateStatus();

        } else {
            checkCreditCardUsed();
        }
    }

    /**
     * When the acknowledgement is mandated and the saved card has not accepted it, shows the
     * dialog and stops; its buttons continue in onAcceptButtonClicked, onDeclineButtonClicked or
     * onAbortDeclineClicked. Otherwise the normal save path continues. It reads
     * creditCardSubmitModel, so it is reached only in edit mode.
     */
    private void checkMandateStatus() {

        if (CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity()) && !creditCardSubmitModel.isAccepted()) {
            CardAcknowledgementDialogFragment cardAcknowledgementDialogFragment = CardAcknowledgementDialogFragment.newInstance(
                    creditCardSubmitModel.getCardAlias(),
                    creditCardSubmitModel.getCardType(), String.valueOf(R.string.edit_credit_card));
            cardAcknowledgementDialogFragment.setOnDialogButtonClickListener(this);
            cardAcknowledgementDialogFragment.show(getFragmentManager(), "CardAcknowledgementDialogFragment");
        } else {
            checkCreditCardUsed();
        }

    }

    /**
     * Check Credit card usage
     */
    private void checkCreditCardUsed() {
        // Guests and forms that fail validation skip the saved-card checks and go straight to
        // submitPaymentCC, which runs the validation again.
        if (isLogin && isValidRequiredFieldsFormat()) {
            // check credit card type used or not

            checkSaveCardButton();
        } else {
            submitPaymentCC();
        }
    }

    /**
     * Check  save credit card button or not
     */
    private void checkSaveCardButton() {
        boolean isCardAlreadySaved = CommonUtils.isCardAlreadySaved(editTextCcNumber,
                cardType,
                hasSavedcardList,
                savedCardList);

        // Both checks apply only when the card is being saved and not edited. For example, with
        // five saved cards and the save toggle on, a new card is refused with REACH_MAX_CARD. With
        // the toggle off, the same card still goes on to payment.
        if (isSaveCardToAccount && isCardAlreadySaved && !isEditCard) {
            showModalPopUp("Credit card is already saved in profile");
        } else if (isSaveCardToAccount && hasSavedcardList && savedCardList.size() >= SAVED_CARD_LIMIT && !isEditCard) {
            showModalPopUp(REACH_MAX_CARD);
        } else {
            submitPaymentCC();
        }
    }

    /**
     * Function to call submit payment tap event
     */
    private void submitPaymentButtonTapEvent() {
        // Guests reach this point without prior validation, and validation also fills
        // expirationMonth and expirationYear, which the token requests read. tokenCall 1 selects
        // the update chain and 0 the add chain.
        if (isValidRequiredFieldsFormat()) {

            if (isEditCard) {
                //call profileValidateToken service
                getSessionToken(1);
            } else {

                if (!isEditCard) {
                    getSessionToken(0);
                }
            }

        }
    }

    /**
     * While the acknowledgement checkbox is visible, the button stays disabled until the box is
     * ticked, whatever the fields hold. When the checkbox is hidden, only the fields count.
     */
    private void controlViewSubmitButton(boolean isReqFieldFilled) {

        if (mCheckBoxcardAcknowledgementLayout.getVisibility() == View.VISIBLE) {
            if (mCheckBoxcardAcknowledgement.isChecked()) {
                setEnableButton(submitPaymentButton, isReqFieldFilled);
            } else {
                setEnableButton(submitPaymentButton, false);
            }
        } else {
            setEnableButton(submitPaymentButton, isReqFieldFilled);
        }
    }

    /**
     * Toggles the CVV tooltip. Each show builds a fresh tooltip from a new builder, and
     * isCvvTooltipShowing tracks only the toggles made through this method.
     */
    private void showCvvTooltip() {
        if (cvvSimpleTooltip != null && isCvvTooltipShowing) {
            isCvvTooltipShowing = false;
            cvvSimpleTooltip.dismiss();
        } else {
            setCvvTooltip();
            cvvSimpleTooltip = cvvTooltipBuilder.build();
            cvvSimpleTooltip.show();
            isCvvTooltipShowing = true;
            setFocusToTooltip();
        }
    }

    private void setFocusToTooltip() {
        // If the page is scrolled past 450 px, it scrolls back to 450 px. Smaller offsets are left
        // as they are.
        if (rootScrollView.getScrollY() > 450) {
            rootScrollView.scrollTo(0, 450);
        }
    }

    /**
     * Dismisses the tooltip if it is showing but leaves isCvvTooltipShowing set, so the next icon
     * tap runs the dismiss branch of showCvvTooltip instead of showing the tooltip.
     */
    public void hideCvvTooltip() {
        if (cvvSimpleTooltip != null && cvvSimpleTooltip.isShowing()) {
            cvvSimpleTooltip.dismiss();
        }
    }

    private void setCvvTooltip() {

        cvvTooltipBuilder = new SimpleTooltip.Builder(getActivity())
                .anchorView(cvvTooltipIcon)
                .contentView(R.layout.tooltip_cvv_layout)
                .gravity(Gravity.START)
                .animated(false)
                .transparentOverlay(true)
                .showArrow(false)
                .margin(R.dimen.margin_0dp);

    }

    /**
     * Keeps the two toggles consistent. Turning saving off forces default off and disables it, and
     * also hides and clears the acknowledgement. Turning saving on re-enables and checks default,
     * and shows the acknowledgement when it is mandated. Turning default on also turns saving on,
     * while turning default off leaves saving alone. The setChecked calls here re-enter this
     * method whenever they change a toggle's state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.save_card_to_account_toggle_button:

                isSaveCardToAccount = isChecked;

                if (!isChecked) {
                    saveCardAsDefaultToggle.setChecked(false);
                    saveCardAsDefaultToggle.setEnabled(false);
                    isSaveCardAsDefault = false;
                    mCheckBoxcardAcknowledgementLayout.setVisibility(View.GONE);
                    mCheckBoxcardAcknowledgement.setChecked(false);
                } else {
                    saveCardAsDefaultToggle.setEnabled(true);
                    saveCardAsDefaultToggle.setChecked(true);
                    isSaveCardAsDefault = isChecked;
                    if (CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity())) {
                        mCheckBoxcardAcknowledgementLayout.setVisibility(View.VISIBLE);
                    } else {
                        mCheckBoxcardAcknowledgementLayout.setVisibility(View.GONE);
                    }
                }
                controlViewSubmitButton(isRequiredFieldFilled());

                break;

            case R.id.save_card_as_default_toggle_button:
                isSaveCardAsDefault = isChecked;
                if(isChecked){

                    saveCardToMyAccountToggle.setChecked(true);
                    isSaveCardToAccount = true;
                }

                break;

        }
    }

    /**
     * Save toggles are offered only to signed-in users.
     */
    private void controlViewSaveCardToggleLayout() {

        if (isLogin) {

            saveCardFormLayout.setVisibility(View.VISIBLE);

        } else {

            saveCardFormLayout.setVisibility(View.GONE);

        }

    }


    /**
     * Tries every pattern against the first two characters, and when several match, the last index
     * wins. Up to four characters, text that matches pattern 2 as a whole overrides that choice. A
     * single character sets type 0 only for "4"; any other single character keeps the previous
     * type. Empty text sets cardType to null, and the image is updated in every case.
     */
    private void controlCreditCardTypeAndImage(String replace) {
        if (replace.length() >= 2) {
            for (int i = 0; i < listOfPattern.size(); i++) {
                if (replace.substring(0, 2).matches(listOfPattern.get(i))) {
                    cardType = CommonUtils.getCreditCardType(i);
                }
            }

            if (replace.length() <= 4 && replace.matches(listOfPattern.get(2))) {
                cardType = CommonUtils.getCreditCardType(2);
            }
        } else if (replace.length() == 1) {
            if (replace.equalsIgnoreCase("4")) {
                cardType = CommonUtils.getCreditCardType(0);
            }
        } else if (TextUtils.isEmpty(replace)) {
            cardType = null;
        }
        CommonUtils.setImageCreditCard(cardType, ccImage);
    }

    /**
     * Switches the dash positions and length limits. The cap__amex type gets the cap__amex layout,
     * and everything else, including no type, gets the default layout. It runs on every number
     * change, so the limits follow the latest type.
     */
    private void controlCCFieldFormat() {
        if (!CommonUtils.isEmptyTextOrNull(cardType)) {
            if (cardType.equals(getString(R.string.cap__amex))) {
                setCCFieldAmexFormat();
            } else {
                setCCFieldDefaultFormat();
            }
        } else {
            setCCFieldDefaultFormat();
        }
    }

    /**
     * Dash positions counted in the dash-free number: {4, 10} for cap__amex and {4, 8, 12}
     * otherwise. insertDash shifts each position by the dashes already inserted, so
     * "378282246310005" becomes "3782-822463-10005".
     */
    private int[] getCcFormat() {
        int[] formatArr = {4, 8, 12};
        if (!CommonUtils.isEmptyTextOrNull(cardType)) {
            if (cardType.equals(getString(R.string.cap__amex))) {
                formatArr = new int[]{4, 10};
            }
        }
        return formatArr;
    }

    /**
     * cap__amex layout: a 4-digit CVV, dashes after digits 4 and 10, and 17 characters in all,
     * which is 15 digits plus 2 dashes.
     */
    private void setCCFieldAmexFormat() {
        editTextCcCVVNumber.setFilters(new InputFilter[]
                {new InputFilter.LengthFilter(4)});
        autoAddDashCCNumber.setmArray_pos(4, 10);
        editTextCcNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});
    }

    /**
     * Default layout: a 3-digit CVV, dashes after digits 4, 8 and 12, and 19 characters in all,
     * which is 16 digits plus 3 dashes.
     */
    private void setCCFieldDefaultFormat() {
        editTextCcCVVNumber.setFilters(new InputFilter[]
                {new InputFilter.LengthFilter(3)});
        autoAddDashCCNumber.setmArray_pos(4, 8, 12);
        editTextCcNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
    }

    /**
     * Inserts dashes into dash-free text, and the + i accounts for the dashes already added. With
     * {4, 8, 12}, "4111111111111111" gets dashes at indexes 4, 9 and 14, giving
     * "4111-1111-1111-1111". A position at or past the current length is skipped, so "411111" gets
     * one dash. The cursor then moves to the end.
     */
    private void insertDash(String replace) {
        final int[] ccFormat = getCcFormat();
        for (int i = 0; i < ccFormat.length; i++) {
            if (ccFormat[i] < replace.length()) {
                replace =
                        new StringBuilder(replace).insert(ccFormat[i] + i, "-").toString();
            }
        }
        editTextCcNumber.setText(replace);
        editTextCcNumber.setSelection(replace.length());
    }

    /**
     * Disabled buttons are drawn at half opacity.
     */
    private void setEnableButton(Button button, boolean isRequiredFilled) {
        float alpha = isRequiredFilled ? 1 : 0.5f;

        button.setEnabled(isRequiredFilled);
        button.setAlpha(alpha);
    }

    /**
     * Function to check whether required field is filled or not
     */
    private boolean isRequiredFieldFilled() {

        // Checks only that fields are non-empty, not their format, and the address fields count
        // only in full AVS mode. Format checks happen on submit, in isValidRequiredFieldsFormat.
        boolean isCCFieldNotEmpty = isCardFieldFilled();
        boolean isAVSFilledValid = true;

        if (isFullAVS) {
            isAVSFilledValid = isFullAvsFilled();
        }
        return isCCFieldNotEmpty && isAVSFilledValid;
    }

    /**
     * Address line two is optional and is not checked here.
     */
    private boolean isFullAvsFilled() {
        return !etAddress1AddCard.getText().toString().isEmpty()
                && !etCityAddCard.getText().toString().isEmpty()
                && !tvStateAddCard.getText().toString().isEmpty()
                && !tvCountryAddCard.getText().toString().isEmpty();

    }

    /**
     * The zip is required in both AVS modes.
     */
    private boolean isCardFieldFilled() {
        return !editTextCcNumber.getText().toString().isEmpty()
                && !editTextCcName.getText().toString().isEmpty()
                && !editTextCcExpDate.getText().toString().isEmpty()
                && !editTextCcCVVNumber.getText().toString().isEmpty()
                && !etZipCodeAddCard.getText().toString().isEmpty();

    }

    /**
     * The first time the permission is missing, the preference is set before the request, so later
     * denials open the settings dialog instead of asking again. Once the permission is granted,
     * the scanner opens.
     */
    private void checkCameraPermission() {
        boolean isCameraAvailable = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        boolean isEverRequestPermissions = PreferenceManager.IS_EVER_REQUEST_CAMERA_PERMISSIONS.getBooleanValue(getActivity());

        if (!isCameraAvailable && !isEverRequestPermissions) {
            PreferenceManager.IS_EVER_REQUEST_CAMERA_PERMISSIONS.setBooleanValue(getActivity(), true);
            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        } else if (!isCameraAvailable) {
            showSettingsDialog();
        } else {
            showCreditCardScanner();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // REQUEST_PERMISSION is cleared whenever the camera request returns, whether it
                // was granted or not.
                PreferenceManager.REQUEST_PERMISSION.setBooleanValue(getActivity(), false);
                handlePermissionCameraResult(permissions, grantResults);
                break;
        }
    }

    /**
     * A granted camera permission re-runs checkCameraPermission, which now finds the permission
     * and opens the scanner. A denial does nothing further here.
     */
    private void handlePermissionCameraResult(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {

            String camera = Manifest.permission.CAMERA;

            if (camera.equalsIgnoreCase(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                checkCameraPermission();
            }
        }
    }

    /**
     * Offers to open this app's details page in the system settings. The URI scheme comes from the
     * package_txt string and its body from the app's package name.
     */
    private void showSettingsDialog() {
        String msgTitle = getResources().getString(R.string.camera_access_alert_title);
        String msg = getResources().getString(R.string.camera_access_alert_title);

        String positiveTxt = getResources().getString(R.string.action_settings);
        String negativeTxt = getResources().getString(R.string.cancel_text);

        final CommonPopupDialog dialogs = new CommonPopupDialog(getActivity());

        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts(getString(R.string.package_txt), getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });

        dialogs.createDialog(msgTitle, msg, positiveTxt, negativeTxt, false);
        dialogs.show();

    }


    /**
     * Opens card.io for credit card scanning using Camera.
     */
    private void showCreditCardScanner() {
        // this holds the extras to pass into the card.io activity
        Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);

        // hide the manual entry button, as we're only accepting scanning
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);

        // show cardholder name
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, true);

        // show CVV
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);

        // show postal code
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, true);

        // show expiry date
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);

        // automatically scan expiry date
        scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_EXPIRY, true);

        // keep application theme
        scanIntent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, true);

        // use the card.io logo
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, true);

        // hide the logo
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);

        // no card confirmation screen
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
        // The scan result comes back through onActivityResult with MY_SCAN_REQUEST_CODE.
        startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);

    }

    /**
     * Fills the form from a card.io scan. Setting each field fires its watchers, so the card type,
     * required-field state and zip checks update as if the values were typed. The expiry is
     * written as the month and year integers joined by a slash, without zero padding. A result
     * without the scan extra is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CreditCard scanResult;

        if (requestCode == MY_SCAN_REQUEST_CODE) {

            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {

                scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                // The number goes in first so that its watcher sets cardType, which
                // setScanResultCCNumber reads for the dash layout.
                setScanResultCCNumber(scanResult.cardNumber);
                // get the name on card
                if (scanResult.cardholderName != null) {
                    editTextCcName.setText(scanResult.cardholderName);
                }
                //get the credit card expired date
                if (scanResult.isExpiryValid()) {
                    String tempString = scanResult.expiryMonth + "/" + scanResult.expiryYear;
                    editTextCcExpDate.setText(tempString);
                }

                //get the credit card CVV number
                if (scanResult.cvv != null) {
                    editTextCcCVVNumber.setText(scanResult.cvv);
                }

                // get the postal code and copy to zipcode for partial avs
                if (scanResult.postalCode != null) {
                    etZipCodeAddCard.setText(scanResult.postalCode);
                }
            }
        }
    }

    /**
     * Writes the raw number first so creditCardTextWatcher picks cardType, then rebuilds the text
     * with dashes for that type and writes it again. A dash is appended when the built text
     * reaches 4, 9 or 14 characters by default, or 4 or 11 for cap__amex. For "4111111111111111"
     * this gives "4111-1111-1111-1111".
     */
    private void setScanResultCCNumber(String cardNumber) {
        editTextCcNumber.setText(cardNumber);
        StringBuilder ss = new StringBuilder();
        for (int i = 0; i < cardNumber.length(); i++) {
            ss.append(cardNumber.charAt(i));
            if (cardType.equals(getString(R.string.cap__amex))) {
                if (ss.length() == 4 || ss.length() == 11) {
                    ss.append("-");
                }
            } else {
                if (ss.length() == 4 || ss.length() == 9 || ss.length() == 14) {
                    ss.append("-");
                }
            }
        }
        editTextCcNumber.setText(ss.toString());

    }


    /**
     * Runs every check instead of stopping at the first failure, so each helper sees its own field
     * and error view. In edit mode the number check is skipped because the field holds only the
     * masked alias. A valid expiry also stores the month and year for the requests. Any failure
     * scrolls the page to the top.
     */
    private boolean isValidRequiredFieldsFormat() {
        /**
         * Validate the card fields and, with full AVS, the address fields
         */
        boolean isValidCCNumberFormat = isEditCard ? true : helper.isValidCCNumberFormat(cardValidationResult, invalidCCnumber);
        boolean isValidCCNameFormat = helper.isValidCCNameFormat(editTextCcName, invalidCCname);
        boolean isValidCvvCodeFormat = helper.isValidCvvFormat(cardType, editTextCcCVVNumber, invalidCCcvv);
        boolean isValidCCExpDateFormat = helper.isValidExpDateFormat(editTextCcExpDate, invalidCCExpDate);
        boolean isValidCCZipCodeFormat = helper.isValidZipCodeFormat(etZipCodeAddCard, invalidCCZipCode);
        // The zip needs both the helper's format check and the isZipcodeValid result from
        // zipCodeValidation or the lookup.
        isValidCCZipCodeFormat = isValidCCZipCodeFormat && isZipcodeValid;


        boolean isValidate = isValidCCNumberFormat && isValidCCNameFormat && isValidCvvCodeFormat
                && isValidCCExpDateFormat && isValidCCZipCodeFormat;

        if (!isZipcodeValid) {
            CommonUtils.showHideInvalidInputAlert(false, invalidCCZipCode);
        }

        // The expiry is split into month and year only after it passes its format check.
        if (isValidCCExpDateFormat) {
            setCCExpDate();
        }

        boolean isAvsAddressValid = true;
        if (isFullAVS) {
            boolean isValidAddress1 = helper.isValidAddress1(etAddress1AddCard, invalidAddress1);
            boolean isValidAddress2 = helper.isValidAddress2(etAddress2AddCard, invalidAddress2); // optional mandatory
            boolean isValidCity = helper.isValidCity(etCityAddCard, invalidCity);


            if (!isValidAddress1 || !isValidAddress2 || !isValidCity) {
                isAvsAddressValid = false;
            }

        }


        if (!isValidate || !isAvsAddressValid) {
            rootScrollView.fullScroll(View.FOCUS_UP);
        }

        if (isValidate && isAvsAddressValid) {
            return true;
        }
        return false;
    }

    /**
     * Sets user selected credit card expiration month and expiration year
     */
    private void setCCExpDate() {

        // Text such as "MM/YY" becomes expirationMonth "MM" and expirationYear "YY". The text must
        // contain a slash; without one, index 1 does not exist and the access throws.
        String[] creditMonthYear = editTextCcExpDate.getText().toString().split("/");
        expirationMonth = creditMonthYear[0];
        expirationYear = creditMonthYear[1];

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Interface for get session token from CORS end point
     * Returns SessionTokenModel if success, otherwise show modal error pops up
     */
    private ServiceCallBack.ServiceListener callbackGetSessionTokenModelCors = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object result) {

            String res = result.toString();
            // Success is detected by the word SUCCESS anywhere in the raw response, before
            // parsing. A parse that yields null is treated as an error as well.
            boolean isSuccessRes = res.contains("SUCCESS");
            if (isSuccessRes) {
                sessionTokenModel = CommonUtils.convertJsonToClass(result.toString(), SessionTokenModel.class);

                if (sessionTokenModel != null) {
                    corsServiceCall(sessionTokenModel);
                } else {
                    onErrorResponsePayment();
                }
            } else {
                onErrorResponsePayment();
            }

        }

        @Override
        public void onFailure(String error) {
            onErrorResponsePayment();
        }
    };


    /**
     * Session token callback used before updating a saved card
     * Calls the update card service on success, shows the service off dialog on failure
     */
    private ServiceCallBack.ServiceListener callbackGetSessionTokenModelUpdateCard = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object result) {

            String res = result.toString();
            boolean isSuccessRes = res.contains("SUCCESS");
            if (isSuccessRes) {
                sessionTokenModel = CommonUtils.convertJsonToClass(result.toString(), SessionTokenModel.class);
                callUpdateCardService();
            } else {
                onErrorResponsePayment();
            }

        }

        @Override
        public void onFailure(String error) {
            // A transport failure here shows the service-off dialog rather than the card error
            // popup.
            CommonUtils.showServiceOffDialog(getActivity());

        }
    };

    /**
     * Starts tokenization for an add (tokenCall 0) or an update (tokenCall 1). With RSA enabled in
     * the site config, an RSA token request leads to the tokenization call in payeezyServiceCall.
     * Otherwise a session token request leads to the CORS chain for adds, or to
     * callUpdateCardService for updates. The progress dialog shown here stays up until a later
     * step ends the chain.
     */
    private void getSessionToken(final int tokenCall) {
        // enters payment in add credit card will be called in this scenario

        progressDialog(true);

        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(getContext());
        final PaymentService service = PaymentService.getInstance();

        if (siteConfigModel.isAppRsaEnabled()) {

            GetSecurityTokenModel getSecurityTokenModel = new GetSecurityTokenModel();
            // The RSA request carries the transaction type profileRSAToken and an empty
            // correlation ID.
            getSecurityTokenModel.setTransactionType("profileRSAToken");
            getSecurityTokenModel.setCorrelationID("");

            try {
                service.getSecurityToken(getActivity(), getSecurityTokenModel, new ServiceCallBack.ServiceListener() {
                    @Override
                    public void onSuccess(Object o) {
                        RSATokenModel response = CommonUtils.convertJsonToClass(o.toString(), RSATokenModel.class);
                        if (response != null) {

                            // Card and address values are read from the views when the RSA token
                            // arrives, each through a fresh getCardInfo or getBillingAddress
                            // object.
                            String nameOnCard = getCardInfo().getNameOnCard();
                            String cardNumber = getCardInfo().getCardNumber();
                            String securityCode = getCardInfo().getSecurityCode();
                            String zipCode = getBillingAddress().getPostalCode();
                            String address = getBillingAddress().getAddress1();
                            String city = getBillingAddress().getCity();
                            String state = getBillingAddress().getState();
                            String country = getBillingAddress().getCountry();


                            PayeezyRequestModel payeezyRequestModel = null;

                            // Updates send the existing ccPaymentToken with no name or number, the
                            // CLAIM_CHECK_NONCE type and the partial AVS merchant ID. Adds send
                            // the dash-free number, the card type inferred by card.io,
                            // FORMAT_PRESERVING_MULTI_USE and the full AVS merchant ID.
                            if (isEditCard) {

                                payeezyRequestModel = CommonUtils.generatePayeezyRequestPayload(response, cardType, null, null, ccPaymentToken,
                                        securityCode, getCardInfo().getExpMonth(),
                                        getCardInfo().getExpYear(), zipCode, address, city,
                                        state, country, "CLAIM_CHECK_NONCE");

                                payeezyRequestModel.setMerchantId(CommonUtils.getPartialAVSmerchantID(getContext()));
                            } else {
                                // get the card type
                                CardType inferredCardType = CardType.fromCardNumber(cardNumber);
                                // This brand comes from card.io's CardType for the number,
                                // uppercased, and not from cardType.
                                String cardTypeName = inferredCardType.name.toUpperCase();

                                cardNumber = cardNumber.replaceAll("-", "");

                                payeezyRequestModel = CommonUtils.generatePayeezyRequestPayload(response, cardTypeName, nameOnCard, cardNumber, null,
                                        securityCode, getCardInfo().getExpMonth(),
                                        getCardInfo().getExpYear(), zipCode, address, city,
                                        state, country, "FORMAT_PRESERVING_MULTI_USE");

                                payeezyRequestModel.setMerchantId(CommonUtils.getFullAVSmerchantID(getContext()));
                            }

                            // The RSA response's API key and token id authorize the tokenization
                            // call, and tokenCall is passed along to choose the next step.
                            payeezyServiceCall(payeezyRequestModel, response.getApiKey(), response.getTokenId(), tokenCall);

                        } else {
                            progressDialog(false);
                            showModalPopUp(getString(R.string.card_error_message));
                        }
                    }

                    @Override
                    public void onFailure(String s) {
                        progressDialog(false);
                        showModalPopUp(getString(R.string.card_error_message));
                    }
                });
            } catch (Exception e) {
                progressDialog(false);
                showModalPopUp(getString(R.string.card_error_message));
                LOG.e("AddCreditCardFragment", e.toString());
            }
        } else {
            TransactionModel transactionModel = new TransactionModel();
            transactionModel.setAgentID("native");
            transactionModel.setCorrelationID("");

            ServiceCallBack.ServiceListener listener = null;

            // Only 0 and 1 select a listener.
            switch (tokenCall) {
                case 0:
                    listener = callbackGetSessionTokenModelCors;
                    break;
                case 1:
                    listener = callbackGetSessionTokenModelUpdateCard;
            }
            try {
                service.getPaymentSessionToken(getActivity(), transactionModel, listener);
            } catch (Exception e) {
                onErrorResponsePayment();
                LOG.e("AddCreditCardFragment", e.toString());
            }
        }
    }

    /**
     * Calling service payeezy token to populate tokenId
     *
     * @sessionID sent as the Bearer authorization
     */
    private void payeezyServiceCall(PayeezyRequestModel requestModel,
                                    String apiKey,
                                    String sessionID,
                                    final int tokenType) {
        // passing Bearer  in token string

        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
        // The request id is "MAPP" followed by the current day, month, four-digit year, hours,
        // minutes and seconds, 18 characters in all. Two requests made within the same second get
        // the same id.
        String requestId = "MAPP" + sdf.format(new Date());
        long timeStamp = System.currentTimeMillis();

        PaymentService service = PaymentService.getInstance();
        try {
            service.getPayeezyToken(getActivity(), requestModel, apiKey, "Bearer " + sessionID, requestId, timeStamp, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object o) {

                    PayeezyResponseModel payeezyResponseModel = CommonUtils.convertJsonToClass(o.toString(), PayeezyResponseModel.class);

                    if (payeezyResponseModel != null) {

                        //set payeezy tokenId into sessionToken
                        sessionTokenModel = new SessionTokenModel();
                        // The new model carries only the token id and the stored user id, and
                        // later steps read their session data from it.
                        sessionTokenModel.setSessionToken(payeezyResponseModel.getToken().getTokenId());

                        String customerID = PreferenceManager.PREF_USERID.getStringValue(getActivity());
                        sessionTokenModel.setCustomerID(customerID);
                        // Card type precedence: the type in the response first, then the current
                        // cardType if it is one of VISA, MASTERCARD, DISCOVER or AMEX, and
                        // otherwise VISA. For example, an empty cardType with no credit block
                        // becomes "VISA".
                        if (payeezyResponseModel.getCredit() != null && !TextUtils.isEmpty(payeezyResponseModel.getCredit().getCardType())) {
                            cardType = payeezyResponseModel.getCredit().getCardType();

                        } else if (TextUtils.isEmpty(cardType) || !("VISA".equalsIgnoreCase(cardType) ||
                                "MASTERCARD".equalsIgnoreCase(cardType)
                                || "DISCOVER".equalsIgnoreCase(cardType)
                                || "AMEX".equalsIgnoreCase(cardType))) {
                            cardType = "VISA";
                        }

                        // Updates validate the new nonce against the existing token. Adds keep the
                        // new token id as the card's token and then store the card in the profile,
                        // when coming from settings or when saving, or return the payment
                        // directly.
                        if (tokenType == 1) {
                            // New payment token is obtained from payeezy for update payment card
                            // use this token in profile/profileValidateToken => ValidateTokenRequest
                            validateToken(
                                    "profileValidateToken",
                                    sessionID,
                                    ccPaymentToken,
                                    payeezyResponseModel.getToken().getTokenId());
                        } else {
                            ccPaymentToken = payeezyResponseModel.getToken().getTokenId();

                            if (isFromSetting) {
                                callUpdateCardProfileService("add", false);
                            } else if (isSaveCardToAccount) {
                                callUpdateCardProfileService("add", false);
                            } else {
                                submitCreditCardPayment();
                            }
                        }

                    } else {

                        progressDialog(false);
                        showModalPopUp(getString(R.string.cc_validation_failed));
                    }

                }

                @Override
                public void onFailure(String s) {
                    progressDialog(false);
                    showModalPopUp(getString(R.string.cc_validation_failed));

                }
            });
        } catch (Exception e) {
            progressDialog(false);
            showModalPopUp(getString(R.string.card_error_message));
            LOG.e("AddCreditCardFragment", e.toString());
        }
    }

    /**
     * @transaction Type with the value profileValidateToken
     * @tokenProvider Value is UCOM
     * @tokenType Value is CLAIM_CHECK_NONCE
     * @tokenId Value is the token id from the RSA token response
     * @token Existing payment token
     * @nonce Value is tokenId from payeezy token response
     */
    private void validateToken(String transactionType, String tokenID, String token, String nonce) {
        // Links the nonce from tokenization to the existing card token. Only a SUCCESS status,
        // compared case-insensitively, moves on to the profile update with action update.
        ValidateTokenModel tokenModel = new ValidateTokenModel();
        tokenModel.setTransactionType(transactionType);
        tokenModel.setTokenProvider("UCOM");
        tokenModel.setTokenType("CLAIM_CHECK_NONCE");
        tokenModel.setTokenId(tokenID);
        tokenModel.setToken(token);
        tokenModel.setNonce(nonce);

        PaymentService service = PaymentService.getInstance();
        try {
            service.validateToken(getActivity(), tokenModel, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object o) {
                    ValidateTokenReponseModel reponseModel = CommonUtils.convertJsonToClass(o.toString(), ValidateTokenReponseModel.class);
                    if (reponseModel != null && "SUCCESS".equalsIgnoreCase(reponseModel.getStatus())) {
                        callUpdateCardProfileService("update", false);
                    } else {
                        progressDialog(false);
                        showModalPopUp(getString(R.string.cc_validation_failed));
                    }
                }

                @Override
                public void onFailure(String error) {
                    progressDialog(false);
                    showModalPopUp(getString(R.string.cc_validation_failed));
                }
            });
        } catch (Exception e) {
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Interface for calling CORS service
     * Handles the CorsResponseModel if success, otherwise counts the failed attempt
     */
    private ServiceCallBack.ServiceListener callbackCorsService = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object o) {

            String result = o.toString();
            boolean isGeneralFailure = CommonUtils.isResponseError(result);
            // A general error, or a CARD_VALIDATION_FAILED marker in a response that arrived as a
            // success, counts as a failed attempt, the same as a transport failure.
            if (isGeneralFailure || result.contains("CARD_VALIDATION_FAILED")) {
                checkErrorCountForChargeBack();
            } else {
                callbackCorsServiceResponseSuccess(o);
            }

        }

        @Override
        public void onFailure(String error) {
            checkErrorCountForChargeBack();
        }
    };

    /**
     * Keeps the earlier ccPaymentToken if the response has none, then follows the same branch as
     * the RSA add path.
     */
    private void callbackCorsServiceResponseSuccess(Object response) {
        CorsResponseModel corsResponseModel = CommonUtils.convertJsonToClass(response.toString(), CorsResponseModel.class);
        if (corsResponseModel != null && !CommonUtils.isEmptyTextOrNull(corsResponseModel.getPaymentToken())) {
            ccPaymentToken = corsResponseModel.getPaymentToken();
        }

        if (isFromSetting) {
            callUpdateCardProfileService("add", false);
        } else if (isSaveCardToAccount) {
            callUpdateCardProfileService("add", false);
        } else {
            submitCreditCardPayment();
        }
    }

    /**
     * Builds the payment result and returns it to the calling activity
     */
    private void submitCreditCardPayment() {
        // Builds the result JSON that the caller receives under "paymentResult", then finishes the
        // activity. Amounts come from paymentAmountDue without the dollar sign, so "$25.50"
        // becomes 25.5 for both requested and approved amounts, with a tip of 0.
        progressDialog(true);
        //set result data

        JsonObject res = new JsonObject();
        res.addProperty("authorizationID", "");
        res.addProperty("correlationID", sessionTokenModel.getCorrelationID());
        res.addProperty("customerId", sessionTokenModel.getCustomerID());
        res.addProperty("orderID", orderId);
        res.addProperty("responseCode", sessionTokenModel.getResponseCode());
        res.addProperty("responseMessage", sessionTokenModel.getResponseMessage());
        res.addProperty("status", sessionTokenModel.getStatus());
        res.addProperty("transType", "TGC");
        res.addProperty("transactionID", "");

        JsonObject paymentCard = new JsonObject();
        paymentCard.addProperty("address1", getCorsModel().getAccount().getBillingAddress().getAddress1());
        paymentCard.addProperty("address2", getCorsModel().getAccount().getBillingAddress().getAddress2());
        paymentCard.addProperty("approvedAmount", Float.valueOf(paymentAmountDue.replaceAll("\\$", "")));
        // The card alias is the last four characters of the dash-free number text, so
        // "4111111111111111" gives "1111"; the masked edit text "**** **** **** 1234" gives
        // "1234". The text must hold at least four characters, or substring throws.
        paymentCard.addProperty("cardAlias", getCorsModel().getAccount().getCard().getCardNumber().substring(getCorsModel().getAccount().getCard().getCardNumber().length() - 4));
        paymentCard.addProperty("cardType", getCorsModel().getAccount().getCard().getCardType());
        paymentCard.addProperty("city", getCorsModel().getAccount().getBillingAddress().getCity());
        paymentCard.addProperty("country", getCorsModel().getAccount().getBillingAddress().getCountry());
        paymentCard.addProperty("expMonth", getCorsModel().getAccount().getCard().getExpMonth());
        paymentCard.addProperty("expYear", getCorsModel().getAccount().getCard().getExpYear());
        paymentCard.addProperty("nameOnCard", getCorsModel().getAccount().getCard().getNameOnCard());
        paymentCard.addProperty("paymentToken", ccPaymentToken);
        paymentCard.addProperty("requestedAmount", Float.valueOf(paymentAmountDue.replaceAll("\\$", "")));
        paymentCard.addProperty("state", getCorsModel().getAccount().getBillingAddress().getState());
        paymentCard.addProperty("tipAmount", Double.valueOf(0.0));
        // LONGTERM when the card is being saved and ONETIME otherwise, as decided in getCorsModel.
        paymentCard.addProperty("tokenType", getCorsModel().getPaymentTokenType());
        paymentCard.addProperty("zip", getCorsModel().getAccount().getBillingAddress().getZip());

        res.add("paymentCard", paymentCard);
        // The stored shipping address selection is cleared before the activity finishes.
        resetShippingAddress();
        Intent intent = new Intent();
        intent.putExtra("paymentResult", res.toString());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Function to call when update credit card to profile
     */
    private void callUpdateCardService() {
        // Builds the update request for the edit chain from the form data plus the session token
        // and customer id in sessionTokenModel. A SUCCESS status leads to the profile update with
        // action update.
        UpdateCard updateCard = getUpdateCardData();
        String sessionToken = sessionTokenModel.getSessionToken();
        String customerID = sessionTokenModel.getCustomerID();

        updateCard.setSessionToken(sessionToken);
        updateCard.setCustomerID(customerID);

        try {
            PaymentService service = PaymentService.getInstance();
            service.updateCard(getActivity(), updateCard, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object response) {
                    SessionTokenModel sessionTokenModel = CommonUtils.convertJsonToClass(response.toString(), SessionTokenModel.class);
                    if (sessionTokenModel != null && sessionTokenModel.getStatus() != null
                            && sessionTokenModel.getStatus().equalsIgnoreCase("SUCCESS")) {
                        callUpdateCardProfileService("update", false);
                    } else {
                        progressDialog(false);
                        showModalPopUp(getString(R.string.card_error_message));
                    }
                }

                @Override
                public void onFailure(String error) {
                    progressDialog(false);
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            });
        } catch (BaseException e) {
            e.printStackTrace();
        }
    }


    /**
     * calling api profile update service
     */
    private void callUpdateCardProfileService(String action, final boolean isCardAcknowledgement) {
        // Sends add or update with the card token, the form's expiry, name and billing address,
        // and the default flag. On success the returned profile is stored when CommonUtils accepts
        // it. The acknowledgement path then finishes with RESULT_OK and no data, and every other
        // path continues to submitCreditCardPayment.
        CreditDebitCardDetails creditDebitCardDetails = new CreditDebitCardDetails();
        String customerID = PreferenceManager.PREF_USERID.getStringValue(getActivity());
        CardUserInfo userInfo = new CardUserInfo();
        userInfo.setEmail(userEmail);
        creditDebitCardDetails.setUserInfo(userInfo);
        creditDebitCardDetails.setUserId(customerID);


        TransactionCreditCardModel transaction = new TransactionCreditCardModel();
        transaction.setAction(action);
        transaction.setDefault(isSaveCardAsDefault);
        transaction.setExpirationMonth(getCardInfo().getExpMonth());
        transaction.setExpirationYear(getCardInfo().getExpYear());
        transaction.setNameOnCard(getCardInfo().getNameOnCard());
        transaction.setCardType(cardType);
        transaction.setCardToken(ccPaymentToken);
        transaction.setBillingAddress(getBillingAddress());

        //set acceptClietType
        String acceptClientType = (isFromSetting && !isEditCard) ? "app-profile-addcard" : "app-profile-editcard";
        transaction.setAcceptClientType(acceptClientType);
        // set Accept Value for card Acknowledgement
        String isAccept = CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity()) ? "true" : null;

        transaction.setIsAccepted(isAccept);

        creditDebitCardDetails.setTransaction(transaction);
        try {
            PaymentService service = PaymentService.getInstance();
            service.updateCardProfile(getActivity(), creditDebitCardDetails, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object response) {
                    UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(response.toString(), UserProfileModel.class);
                    String userProfile = CommonUtils.convertClassToJson(userProfileModel);

                    if (CommonUtils.isProfileResponseValid(userProfileModel)) {
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), userProfile);
                    }

                    if (isCardAcknowledgement) {
                        progressDialog(false);
                        resetShippingAddress();
                        Intent intent = new Intent();
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        submitCreditCardPayment();
                    }

                }

                @Override
                public void onFailure(String error) {
                    progressDialog(false);
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            });
        } catch (BaseException e) {
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Builds the billing address from the form on every call. The zip fills both zip and
     * postalCode, and the address lines fill both pairs of line fields. Country text "United
     * States", in any letter case, maps to "US", and anything else, including empty text, maps to
     * "CA".
     */
    private BillingAddress getBillingAddress() {
        BillingAddress billingAddress = new BillingAddress();
        billingAddress.setZip(etZipCodeAddCard.getText().toString());
        billingAddress.setPostalCode(etZipCodeAddCard.getText().toString());
        billingAddress.setAddress1(etAddress1AddCard.getText().toString());
        billingAddress.setAddress2(etAddress2AddCard.getText().toString());
        billingAddress.setLineOne(etAddress1AddCard.getText().toString());
        billingAddress.setLineTwo(etAddress2AddCard.getText().toString());
        billingAddress.setCity(etCityAddCard.getText().toString());
        billingAddress.setState(tvStateAddCard.getText().toString());

        String countryCode = "United States".equalsIgnoreCase(tvCountryAddCard.getText().toString()) ? "US" : "CA";
        billingAddress.setCountry(countryCode);
        return billingAddress;
    }

    /**
     * Function to retrieve user added card data
     */
    private Card getCardInfo() {

        // Reads the form fresh on each call. The number has its dashes removed, and the expiry
        // comes from the fields that setCCExpDate fills.
        Card card = new Card();
        card.setAccountType(CARD_TYPE_CREDIT_CARD);
        card.setCardNumber(editTextCcNumber.getText().toString().replaceAll("-", ""));
        card.setCardType(cardType);
        card.setExpMonth(expirationMonth);
        card.setExpYear(expirationYear);
        card.setNameOnCard(editTextCcName.getText().toString());
        card.setSecurityCode(editTextCcCVVNumber.getText().toString());

        return card;

    }


    /**
     * Function to call Api Cors
     */
    private void corsServiceCall(SessionTokenModel model) {

        // Keeps the session's customer id, then writes CREDIT over the card type on the outgoing
        // card before the CORS request.
        customerId = model.getCustomerID();
        CorsModel corsModel = getCorsModel();
        if (corsModel != null) {
            try {
                corsModel.getAccount().getCard().setCardType(CARD_TYPE_CREDIT_CARD);
                progressDialog(true);
                PaymentService service = PaymentService.getInstance();
                service.getCors(getActivity(), model, corsModel, callbackCorsService);
            } catch (BaseException e) {
                onErrorResponsePayment();
                e.printStackTrace();
            }
        }
    }

    /**
     * Function to retrieve cors model from billingaddress and card info
     */
    private CorsModel getCorsModel() {
        // Pairs the form's card with its billing address. Saving the card asks for a LONGTERM
        // token, and otherwise the token is ONETIME.
        CorsModel corsModel = new CorsModel();
        CorsAccount account = new CorsAccount();

        Card card = new Card();
        card.setAccountType(CARD_TYPE_CREDIT_CARD);
        card.setCardNumber(editTextCcNumber.getText().toString().replaceAll("-", ""));
        card.setCardType(cardType);
        card.setExpMonth(expirationMonth);
        card.setExpYear(expirationYear);
        card.setNameOnCard(editTextCcName.getText().toString());
        card.setSecurityCode(editTextCcCVVNumber.getText().toString());

        String paymentTokenType = isSaveCardToAccount ? "LONGTERM" : "ONETIME";

        account.setCard(card);
        account.setBillingAddress(getBillingAddress());

        corsModel.setPaymentTokenType(paymentTokenType);
        corsModel.setAccount(account);

        return corsModel;
    }

    /**
     * Builds the update request from the form. The country maps as in getBillingAddress, the card
     * is always saved to the profile, and the default flag is sent as the string "true" or
     * "false".
     */
    private UpdateCard getUpdateCardData() {
        String nameOnCard = editTextCcName.getText().toString();

        String paymentToken = ccPaymentToken;
        String securityCode = editTextCcCVVNumber.getText().toString();
        String zipCode = etZipCodeAddCard.getText().toString();
        String address = etAddress1AddCard.getText().toString();
        String address2 = etAddress2AddCard.getText().toString();
        String city = etCityAddCard.getText().toString();
        String state = tvStateAddCard.getText().toString();

        String countryTemp = "United States".equalsIgnoreCase(tvCountryAddCard.getText().toString()) ? "US" : "CA";
        String country = countryTemp;

        UpdateCard updateCard = new UpdateCard();
        updateCard.setAgentID("native");
        updateCard.setNameOnCard(nameOnCard);
        updateCard.setExpMonth(expirationMonth);
        updateCard.setExpYear(expirationYear);
        updateCard.setPaymentToken(paymentToken);
        updateCard.setSecurityCode(securityCode);
        updateCard.setAddressLine1(address);
        updateCard.setAddressLine2(address2);
        updateCard.setCity(city);
        updateCard.setCountry(country);
        updateCard.setState(state);
        updateCard.setZip(zipCode);
        updateCard.setCreditCardType(cardType);
        updateCard.setSaveToProfile("true");
        updateCard.setMakeDefault(isSaveCardAsDefault ? "true" : "false");

        return updateCard;
    }

    /**
     * Shows a popup with no title and a single OK button.
     */
    private void showModalPopUp(String msg) {
        CommonPopupDialog dialog = new CommonPopupDialog(getActivity());
        dialog.createDialog("", msg, getString(R.string.ok_button), null, false, getActivity());
        dialog.show();
    }

    /**
     * If error occurs hide progressDialog & show modal popup
     */
    private void onErrorResponsePayment() {
        // Ends a running chain with the card error popup and hides the progress dialog.
        showModalPopUp(getString(R.string.card_error_message));
        progressDialog(false);
    }


    /**
     * Without a network connection, the offline dialog is shown and no request starts.
     */
    private void submitPaymentCC() {
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            submitPaymentButtonTapEvent();
        } else {
            showOfflineModeDialog();
        }
    }

    /**
     * Initially set http request to Google to getFrom google location service
     * Given zipcode from user
     */
    private void prepopulateCityState() {

        // Hides the keyboard and shows progress. geoCoder or the mapping step hides the progress
        // again on each handled outcome.
        CommonUtils.hideSoftKeyboard(getActivity());

        String zipCode = etZipCodeAddCard.getText().toString();

        progressDialog(true);
        geoCoder(zipCode);
    }

    /**
     * Asks the location service for the zip's geocoding result. An empty results array, malformed
     * JSON or a failure marks the zip invalid.
     */
    private void geoCoder(String zipCode) {
        try {
            LocationService service = LocationService.getInstance();
            service.getLocationFromGoogle(getActivity(), zipCode, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        JSONArray resultsArray = (JSONArray) jsonObject.get("results");

                        if (resultsArray.length() > 0) {
                            mappingGetLocationFromGoogleData(jsonObject);
                        } else {
                            progressDialog(false);
                            CommonUtils.showHideInvalidInputAlert(false, invalidCCZipCode);
                        }

                    } catch (JSONException e) {
                        progressDialog(false);
                        CommonUtils.showHideInvalidInputAlert(false, invalidCCZipCode);
                    }
                }

                @Override
                public void onFailure(String error) {
                    progressDialog(false);
                    CommonUtils.showHideInvalidInputAlert(false, invalidCCZipCode);
                }
            });
        } catch (BaseException e) {

            progressDialog(false);
            CommonUtils.showHideInvalidInputAlert(false, invalidCCZipCode);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Reads address components from the first result only. Each component is matched by its types
     * text: locality gives the city, administrative_area_level_1 the state short name, country
     * both country forms, postal_code the zip, and administrative_area_level_2 a fallback city.
     * Because of the else-if order, a component is used only for the first listed type it matches.
     */
    private void mappingGetLocationFromGoogleData(JSONObject result) {

        try {
            //get "results" node value, which has content here
            JSONArray mArray = (JSONArray) result.get("results");

            //choose the first content
            //get "address_components" node, which has content here
            JSONArray mArray1 = mArray.getJSONObject(0).getJSONArray("address_components");

            String final_city = "";
            String final_state = "";
            String final_country = "";
            String final_postal_code = "";

            String final_country_full_detail = "";

            String final_locality = "";

            for (int i = 0; i < mArray1.length(); i++) {
                //retrieve the current JSONArray to check node
                JSONArray types = mArray1.getJSONObject(i).getJSONArray("types");

                if (types.toString().contains("locality")) {
                    final_city = mArray1.getJSONObject(i).getString("long_name");
                } else if (types.toString().contains("administrative_area_level_1")) {
                    final_state = (mArray1.getJSONObject(i).getString("short_name"));
                } else if (types.toString().contains("country")) {
                    final_country = mArray1.getJSONObject(i).getString("short_name");
                    final_country_full_detail = (mArray1.getJSONObject(i).getString("long_name"));
                } else if (types.toString().contains("postal_code")) {
                    final_postal_code = mArray1.getJSONObject(i).getString("long_name");
                } else if (types.toString().contains("administrative_area_level_2")) {
                    final_locality = mArray1.getJSONObject(i).getString("short_name");
                }
            }

            // When there is no locality, the level-2 area short name stands in as the city.
            if (TextUtils.isEmpty(final_city)) {
                final_city = final_locality;
            }

            // Fields are filled only when the lookup's postal code equals the typed zip, either
            // directly or with spaces removed, ignoring case. "K1A 0B1" from the lookup matches a
            // typed "K1A0B1"; any mismatch shows the zip error and leaves the fields as they are.
            if (final_postal_code.equalsIgnoreCase(etZipCodeAddCard.getText().toString())
                    || final_postal_code.replace(" ", "").equalsIgnoreCase(etZipCodeAddCard.getText().toString())) {
                setVisibilityContentByAddressData(final_country_full_detail, final_city, final_state, final_country);
            } else {
                progressDialog(false);
                CommonUtils.showHideInvalidInputAlert(false, invalidCCZipCode);
                return;
            }

        } catch (JSONException e) {
            progressDialog(false);
            CommonUtils.showHideInvalidInputAlert(isZipcodeValid, invalidCCZipCode);
        }

    }


    /**
     * Fills city, country and state only for US or CA results. Other countries leave the fields
     * untouched and only update the zip error from isZipcodeValid. The country field gets the long
     * name, which getBillingAddress later maps back to a code. Canada uses the Canadian state list
     * and capital-letter zip input; others use the US list and phone-style input. The zip filters
     * are not changed here.
     */
    private void setVisibilityContentByAddressData(String final_country_full_detail,
                                                   String final_city,
                                                   String final_state,
                                                   String final_country
    ) {


        if ("US".equalsIgnoreCase(final_country) || "CA".equalsIgnoreCase(final_country)) {
            String cityString;

            // Both accented forms of the Quebec city name become the plain "Quebec City".
            if ("Qu".concat("\u00E9").concat("bec").equalsIgnoreCase(final_city) || "Qu".concat("\u00E9").concat("bec City").equalsIgnoreCase(final_city)) {
                cityString = "Quebec City";
            } else {
                cityString = final_city;
            }

            etCityAddCard.setText(cityString);
            tvCountryAddCard.setText(final_country_full_detail);
            countryName = final_country_full_detail;
            stateCode = final_state;

            if ("CA".equalsIgnoreCase(final_country)) {
                stateList.setAdapter(stateCanadaAdapter);
                etZipCodeAddCard.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            } else {
                stateList.setAdapter(stateUsAdapter);
                etZipCodeAddCard.setInputType(InputType.TYPE_CLASS_PHONE);
            }

            tvStateAddCard.setText(final_state);
            // A matched lookup confirms the zip even when zipCodeValidation had not marked it
            // valid.
            isZipcodeValid = true;

            tvCountryAddCard.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Country field. " + final_country_full_detail));
            tvStateAddCard.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("State. " + final_state));
            CommonUtils.showHideInvalidInputAlert(true, invalidCCZipCode);
            controlViewSubmitButton(isRequiredFieldFilled());

        } else {
            CommonUtils.showHideInvalidInputAlert(isZipcodeValid, invalidCCZipCode);
        }

        progressDialog(false);
    }

    /**
     * Counts failed attempts in preferences, so the count lasts across sessions, and nothing here
     * resets it. A threshold of 0 disables blocking. With a threshold of 3, the first two failures
     * show the card error, and the third stores the current time as the block time and lets
     * MobilePayUtil decide through mobilePayCallBack.
     */
    private void checkErrorCountForChargeBack() {
        int counter = PreferenceManager.M_PAY_ATTEMPT.getIntegerValue(getActivity());
        counter += 1;
        PreferenceManager.M_PAY_ATTEMPT.setIntegerValue(getActivity(), counter);
        final int maximum = MobilePayUtil.getAttemptThreshold(getActivity());

        if (maximum != 0) {
            if (counter >= maximum) {
                PreferenceManager.M_PAY_BLOCKED_TIME.setLongValue(getActivity(),
                        Calendar.getInstance().getTimeInMillis()
                );
                MobilePayUtil.checkAvailabilityToEnterMobilePay(getActivity(), mobilePayCallBack);
            } else {
                onErrorResponsePayment();
            }
        } else {
            onErrorResponsePayment();
        }
    }

    /**
     * onAvailableToEnterCode keeps the user on the form with the normal error.
     * onFailureToEnterCode clears the stored mobile pay data and closes the activity once OK is
     * tapped.
     */
    MobilePayListener.EnterMobilePayInterface mobilePayCallBack = new MobilePayListener.EnterMobilePayInterface() {

        @Override
        public void onAvailableToEnterCode() {
            onErrorResponsePayment();
        }

        @Override
        public void onFailureToEnterCode() {
            progressDialog(false);
            CommonUtils.resetPaymentDataMobilePay(getActivity());
            final String message = getString(R.string.card_error_message);
            final CommonPopupDialog dialogs = new CommonPopupDialog(getActivity());
            dialogs.createDialog("", message, getString(R.string.ok_button), null, false, getActivity());
            dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogs.dismiss();
                    getActivity().finish();
                }
            });

            dialogs.show();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    /**
     * Accepting the acknowledgement skips validation and tokenization. The expiry is split first
     * because this path has not validated the form, and the profile update with
     * isCardAcknowledgement true then finishes the activity with RESULT_OK.
     */
    @Override
    public void onAcceptButtonClicked() {
        setCCExpDate();
        progressDialog(true);
        callUpdateCardProfileService("update", true);

    }

    /**
     * Declining removes the saved card, identified by its token and type, and sends an empty type
     * when none is stored.
     */
    @Override
    public void onDeclineButtonClicked() {
        try {
            progressDialog(true);
            TransactionCreditCardModel transaction = getTransactionCard(creditCardSubmitModel);
            PaymentService service = PaymentService.getInstance();
            service.removeCreditCard(getActivity(), transaction, removeCardCallback);
        } catch (Exception e) {
            progressDialog(false);
            Log.e("ERROR", "an exception was thrown", e);
        }

    }

    /**
     * Backing out of the decline step checks the mandate again, so the dialog reappears while the
     * card still has not accepted.
     */
    @Override
    public void onAbortDeclineClicked() {
        checkMandateStatus();
    }

    private TransactionCreditCardModel getTransactionCard(CreditCardSubmitModel editCardData) {
        TransactionCreditCardModel transactionCardModel = new TransactionCreditCardModel();
        transactionCardModel.setCardToken(editCardData.getPaymentCardToken());
        transactionCardModel.setCardType(editCardData.getCardType() != null ? editCardData.getCardType() : "");
        return transactionCardModel;
    }

    private ServiceCallBack.ServiceListener removeCardCallback = new ServiceCallBack.ServiceListener() {

        @Override
        public void onSuccess(Object response) {
            String userProfile = ProfileService.getInstance().commitUserProfileData(getActivity(), response.toString());
            // When the removal response carries no error message, the profile is fetched again.
            // When it does carry one, the service-off dialog is shown.
            if (userProfile == null) {
                try {
                    ProfileService.getInstance().getUserInfo(getActivity(), userProfileCallback);
                } catch (Exception e) {
                    progressDialog(false);
                    Log.e("ERROR", "an exception was thrown", e);
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            } else {
                progressDialog(false);
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }

        @Override
        public void onFailure(String error) {
            // A failed removal only hides the progress dialog, and no message is shown.
            progressDialog(false);
        }


    };

    /**
     * Ignores results that arrive after the fragment has left its activity. Otherwise it stores
     * the fresh profile and returns it to the caller under USER_PROFILE with RESULT_OK.
     */
    ServiceCallBack.ServiceListener userProfileCallback = new ServiceCallBack.ServiceListener() {

        @Override
        public void onSuccess(Object response) {

            if (getActivity() == null || !isAdded()) {
                return;
            }

            PreferenceManager.USER_PROFILE.setStringValue(getActivity(), response.toString());
            progressDialog(false);

            Intent intent = new Intent();
            intent.putExtra("USER_PROFILE", response.toString());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }

        @Override
        public void onFailure(String error) {
            if (getActivity() == null || !isAdded()) {
                return;
            }

            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    };

    /**
     * Clears the stored address selection, setting the position to 0 and the address JSON to
     * empty, so a later form reads no stored shipping address to copy.
     */
    private void resetShippingAddress() {
        PreferenceManager.SELECTED_ADDRESS_POSITION.setIntegerValue(context, 0);
        PreferenceManager.SELECTED_SHIPPING_ADDRESS.setStringValue(context, "");
    }



    enum PaymentTabState {
        SAVED_CC,
        ADD_GC,
        ADD_CC
    }


    /**
     * Registered on rootScrollView in onActivityCreated; scroll positions are not used here.
     */
    @Override
    public void onScrollChange(NestedScrollView nestedScrollView,
                               int x,
                               int y,
                               int oldX,
                               int oldY) {

    }
}
