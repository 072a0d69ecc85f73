/*
 * Shows the outcome of a finished mobile pay check payment and lets a guest keep the card on a
 * profile. Payment tokens and the payment response come from the fragment arguments, and the order
 * comes from the cached preference or saved state; together they fill the totals, tip, discount,
 * used-card, saved-payment and loyalty sections. Guests can email a receipt, log in, or create an
 * account; log-in and sign-up both send the mobile pay token, and sign-up first needs a five-digit
 * zip to geocode and find a nearby restaurant. A successful profile fetch may post an insider
 * subscription, stores the profile and login flags, and then removes cards past the fifth through
 * a callback chain driven by cardsToDelete and deleteCardEnqueue.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.AccountService;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.PaymentService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.activity.MobilePayActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.UserActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.SavedPaymentAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.CreateAccountAfterPaymentModel;
import com.talrino.mobile.thecapitalgrille.ui.model.MobilePayLoyaltyInfoModel;
import com.talrino.mobile.thecapitalgrille.ui.model.MobilePayOrder;
import com.talrino.mobile.thecapitalgrille.ui.model.MobilePayPaymentInfoModel;
import com.talrino.mobile.thecapitalgrille.ui.model.PaymentInfo;
import com.talrino.mobile.thecapitalgrille.ui.model.PaymentOrderModel;
import com.talrino.mobile.thecapitalgrille.ui.model.PaymentOrderResponseModel;
import com.talrino.mobile.thecapitalgrille.ui.model.PricingSummaryOrders;
import com.talrino.mobile.thecapitalgrille.ui.model.Restaurants;
import com.talrino.mobile.thecapitalgrille.ui.model.SentReceiptRequestModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SignInAfterPaymentModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.LoginRequestUtils;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.AddressUserRegister;
import com.dorvavio.droid.talrino.ui.model.CreditCardSubmitModel;
import com.dorvavio.droid.talrino.ui.model.EClubModel;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.GuestInfoModel;
import com.dorvavio.droid.talrino.ui.model.NameUserModel;
import com.dorvavio.droid.talrino.ui.model.Restaurant;
import com.dorvavio.droid.talrino.ui.model.Subscription;
import com.dorvavio.droid.talrino.ui.model.Subscriptions;
import com.dorvavio.droid.talrino.ui.model.TransactionCreditCardModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoRegister;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;
import com.dorvavio.droid.modules.security.SimpleCrypto;

import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click and switch listener: onClick dispatches on the view id, and
 * onCheckedChanged only reacts to the insider switch.
 */
public class MobilePayConfirmationFragment extends CustomFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Whole-string match for one or more letters from any script, spaces, dots, apostrophes or
     * hyphens, so "Anne-Marie O'Neil" passes and "J0hn" fails on the digit.
     */
    private static final String NAME_PATTERN = "^[\\p{L} .'-]+$";
    private static final String EMAIL_PATTERN = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";
    /**
     * Needs at least eight characters with at least one digit, one lowercase and one uppercase
     * letter, so "Passw0rd" passes and "password1" fails for lack of an uppercase letter.
     */
    private static final String PWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).{8,}$";

    /**
     * Holds the picked birth date; the picker always takes its month and day from here, even
     * before anything has been picked, when it still holds the current date.
     */
    private Calendar dobCalendar = Calendar.getInstance();
    private Restaurants restaurants;
    private UserInfoModel userInfo;
    private MobilePayOrder mobilePayOrder;
    private PaymentInfo ccPaymentInfo;
    private PaymentInfo gcPaymentInfo;
    private PaymentOrderModel paymentOrders;
    /**
     * Replaced by deleteCreditCards with the cards past the limit and read at index
     * deleteCardEnqueue while the delete chain runs.
     */
    private List<CreditCardSubmitModel> cardsToDelete;

    private LinearLayout previouslyAppliedTip;
    private LinearLayout lytAdjustment;
    private LinearLayout lytUsedCC;
    private LinearLayout lytUsedGC;
    private LinearLayout lytRewards;
    private LinearLayout lytSuccessLogin;
    private LinearLayout lytSaveCard;
    private LinearLayout lytInsider;
    private LinearLayout lytNonLoginUser;
    private LinearLayout lytLoginTabContent;
    private LinearLayout lytCreateAccountTabContent;
    private View vAdjustmentSeparator;
    private TextView tvThanksLoginMessage;
    private TextView tvPaymenConfirmationSecondMessage;
    private TextView tvPaymenConfirmationCode;
    private TextView tvSubTotalNumber;
    private TextView tvTaxNumber;
    private TextView tvCheckTotalNumber;
    private TextView tvTipNumber;
    private TextView tvTotalPaymentNumber;
    private TextView tvAdjustmenttext;
    private TextView tvAdjustmentNumber;
    private TextView previousTipAmount;
    private TextView endingGC;
    private TextView balanceTextGC;
    private TextView balanceNumberGC;
    private TextView endingCC;
    private TextView expCC;
    private TextView balanceNumberCC;
    private TextView tvEmailConfirmationMessage;
    private TextView tvHiUsername;
    private TextView tvMyAccountLink;
    private TextView btnLoginTab;
    private TextView btnCreateAccountTab;
    private TextView tvRewardsMessage;
    private TextView invalidEmailConfirmationFormat;
    private TextView invalidLogInEmptyEmail;
    private TextView invalidLogInEmailFormat;
    private TextView invalidLogInEmptyPassword;
    private TextView invalidLogInEmailPassNotMatch;
    private TextView invalidLogInEmailNotRegistered;
    private TextView invalidCreateAccountFirstNameEmpty;
    private TextView invalidCreateAccountLastNameEmpty;
    private TextView invalidCreateAccountFirstNameFormat;
    private TextView invalidCreateAccountLastNameFormat;
    private TextView invalidCreateAccountEmailEmpty;
    private TextView invalidCreateAccountEmailFormat;
    private TextView invalidCreateAccountEmailRegistered;
    private TextView invalidCreateAccountPasswordEmpty;
    private TextView invalidCreateAccountPasswordFormat;
    private TextView invalidCreateAccountDateOfBirth;
    private TextView invalidCreateAccountPostalCodeEmpty;
    private TextView invalidCreateAccountPostalCode;
    private TextView tvCreateAccountDateOfBirthText;
    private TextView tvCreateAccountDateOfBirthInput;

    private ImageView imgLoginTabArrow;
    private ImageView imgCreateAccountTabArrow;
    private ImageView usedCcImage;

    private EditText etEmailConfirmation;
    private EditText etLoginEmail;
    private EditText etLoginPassword;
    private EditText etCreateAccountFirstName;
    private EditText etCreateAccountLastName;
    private EditText etCreateAccountEmail;
    private EditText etCreateAccountPassword;
    private EditText etCreateAccountZipCode;

    private Button btnSendEmailConfirmation;
    private Button btnLogin;
    private Button btnCreateAccount;
    private Button btnReturnHome;

    private SwitchCompat joinInsiderToggleButton;
    private RecyclerView savedPaymentListView;

    /**
     * Picks which token the log-in and sign-up requests send: the credit card token with card
     * retention when true, otherwise the gift card token without it.
     */
    private boolean isUsedCC;
    private boolean isUsedGC;
    /**
     * Set once the user picks a date; until then the picker opens 22 years back.
     */
    private boolean isDobSet;
    /**
     * Reread from preferences in onCreate and onResume; it decides the guest versus logged-in
     * layout and how userProfileCallback handles errors.
     */
    private boolean isLogin;
    /**
     * Starts true and follows the insider switch; it drives the insider row on the success layout
     * and the email opt-in on sign-up.
     */
    private boolean isJoinInsider = true;
    /**
     * Set when the profile holds at most five distinct cards after log-in, or after sign-up; it
     * shows or hides the saved-card row.
     */
    private boolean isCardSaved;

    private String paymentTokenCC;
    private String paymentTokenGC;
    private String orderId;
    private String city;
    private String state;
    private String zipCode;
    private String ccFirstName;
    private String ccLastName;
    private String emailCreateAccount;
    private String userName;
    private String passwordCreateAccount;
    private String transactionId;
    private String mPrefferedRestaurantId;

    /**
     * Sum of the approved tips on the mobile pay credit and gift card entries, added to the order
     * balance to form the shown total.
     */
    private float approvedTipAmount;
    private float appliedGcBalance;
    private float gcBalanceAfterPayment;
    /**
     * Index in cardsToDelete of the card being removed; reset to zero at the start of a chain and
     * advanced only by requestProfileCallback.
     */
    private int deleteCardEnqueue;
    private static final String REACH_MAX_CARD =
            "You've already reached the maximum number of cards stored in your profile.";

    private static final String THANKS_FOR_LOGIN = "Thanks for logging in";
    private static final String THANKS_FOR_SIGN_UP = "Thanks for signing up";

    private static final String ZIP_CODE = "zipCode";
    private static final String LOCATION = "location";
    private static final String RESULTS = "results";
    private static final String SHORT_NAME = "short_name";

    /**
     * Chooses the ZIP_CODE or LOCATION restaurant lookup in mappingRestaurantDetail; every path in
     * this class resets it to false.
     */
    private boolean isChangeLocation;

    /**
     * Set only when the create-account form is submitted; onSuccessProfileService uses it to pick
     * the sign-up confirmation over plain card cleanup, and getUserInfo and
     * confirmationSuccesCreateAccount clear it.
     */
    private boolean isCreateAccount = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read first because they set the payment info and the tip total that the
        // views and analytics rely on later.
        getBundleFromPaymentPage();
        getUserProfile();
        // The ongoing-payment cache wins when present; saved state is only a fallback for a
        // re-created fragment, because the cache is emptied a few lines below.
        getMobilePayDataCache();
        if (mobilePayOrder == null && savedInstanceState != null) {
            String savedOrder = savedInstanceState.getString("mobilePayOrder");
            if (!CommonUtils.isEmptyTextOrNull(savedOrder)) {
                mobilePayOrder = CommonUtils.convertJsonToClass(savedOrder, MobilePayOrder.class);
            }
        }
        cardsToDelete = new ArrayList<>();
        // Clears the ongoing-payment cache after it has been read, so it is consumed once;
        // onSaveInstanceState keeps the order alive across re-creation.
        PreferenceManager.ON_GOING_PAYMENT.setStringValue(getActivity(),"");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the order as JSON because the preference it came from was cleared in onCreate and
        // cannot restore it again.
        super.onSaveInstanceState(outState);
        if (mobilePayOrder != null) {
            outState.putString("mobilePayOrder", CommonUtils.convertClassToJson(mobilePayOrder));
        }
    }

    /**
     * Runs on every resume; when logged in it fetches the profile again from the server and clears
     * isCreateAccount, so the profile callback takes the card-cleanup path rather than the sign-up
     * confirmation.
     */
    private void getUserInfo() {
        isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        if (isLogin) {
            isCreateAccount = false;
            getUserProfileData();
        }
    }

    /**
     * Reads only the locally cached profile JSON with no network call; userInfo stays as it was
     * when logged out or when the cache does not parse.
     */
    private void getUserProfile() {
        isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        if (isLogin){
            UserProfileModel response = CommonUtils.convertJsonToClass(
                    PreferenceManager.USER_PROFILE.getStringValue(getActivity()),
                    UserProfileModel.class);

            if (response != null){
                this.userInfo = response.getUserInfo();
            }
        }
    }

    /**
     * Without arguments every token, flag and amount keeps its default, and paymentOrders stays
     * null, which skips the pricing section in setAvailableTextToView.
     */
    private void getBundleFromPaymentPage() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            paymentTokenCC = arguments.getString("mobilePayTokenCC");
            paymentTokenGC = arguments.getString("mobilePayTokenGC");
            orderId = arguments.getString("orderId");

            isUsedCC = arguments.getBoolean("isUsedCC");
            isUsedGC = arguments.getBoolean("isUsedGC");

            // Both response models arrive as JSON strings; only the one matching the payment
            // method is parsed below.
            String ccResponseModel = arguments.getString("ccResponseMod");
            String gcResponseModel = arguments.getString("gcResponseMod");

            appliedGcBalance = arguments.getFloat("appliedGcBalance");
            gcBalanceAfterPayment = arguments.getFloat("gcBalanceAfterPayment");

            // The cardholder names are read only for a credit card payment; they prefill the
            // create-account name fields for guests.
            if (isUsedCC) {
                ccFirstName = arguments.getString("ccFirstName");
                ccLastName = arguments.getString("ccLastName");
            }

            // When a credit card was used the credit card response is parsed, otherwise the gift
            // card one.
            PaymentOrderResponseModel model = CommonUtils.convertJsonToClass(isUsedCC ? ccResponseModel : gcResponseModel,
                    PaymentOrderResponseModel.class);

            if (model != null && model.getOrders() != null){
                paymentOrders = model.getOrders();
                if (paymentOrders != null && paymentOrders.getPaymentInfo() != null) {
                    List<PaymentInfo> paymentInfoList = paymentOrders.getPaymentInfo();
                    transactionId = paymentOrders.getTransactionId();
                    getCardPaymentInfo(paymentInfoList);
                }
            }
        }
    }

    /**
     * Keeps the last credit entry and the last gift entry whose source system is MOBILEPAY in any
     * letter case; entries from other source systems are ignored.
     */
    private void getCardPaymentInfo(List<PaymentInfo> paymentInfoList) {
        String cardType;
        String sourceSystem;

        for (int i = 0 ; i < paymentInfoList.size() ; i++) {
            cardType = paymentInfoList.get(i).getType();
            sourceSystem = paymentInfoList.get(i).getSourceSystem();

            // The type check is a lowercase substring test, so any type containing "credit" or
            // "gift" counts.
            if (cardType.toLowerCase().contains("credit") && "MOBILEPAY".equalsIgnoreCase(sourceSystem)) {
                ccPaymentInfo = paymentInfoList.get(i);
            } else if (cardType.toLowerCase().contains("gift") && "MOBILEPAY".equalsIgnoreCase(sourceSystem)) {
                gcPaymentInfo = paymentInfoList.get(i);
            }
        }
        if (ccPaymentInfo != null){
            // Tips from both cards add up, so a credit card tip of 5.00 plus a gift card tip of
            // 2.50 leaves approvedTipAmount at 7.50.
            approvedTipAmount += ccPaymentInfo.getCardInfo().getApprovedTipAmount();
        }

        if (gcPaymentInfo != null){
            approvedTipAmount += gcPaymentInfo.getCardInfo().getApprovedTipAmount();
        }
    }

    /**
     * Leaves mobilePayOrder null when the cache is empty, and onCreate then tries saved state.
     */
    private void getMobilePayDataCache() {
        String responseCache = PreferenceManager.ON_GOING_PAYMENT.getStringValue(getActivity());

        if (!CommonUtils.isEmptyTextOrNull(responseCache)) {
            mobilePayOrder = CommonUtils.convertJsonToClass(responseCache, MobilePayOrder.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mobile_pay_confirmation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Taps outside a text field anywhere in the inflated view close the soft keyboard.
        CommonUtils.setupHideKeyboardWhenToucheOutside(getActivity(), view);

        tvPaymenConfirmationSecondMessage = view.findViewById(R.id.confirmation_second_message);
        tvPaymenConfirmationCode = view.findViewById(R.id.confirmation_payment_code);
        tvSubTotalNumber = view.findViewById(R.id.confirmation_payment_subtotal);
        tvTaxNumber = view.findViewById(R.id.confirmation_payment_tax);
        tvCheckTotalNumber = view.findViewById(R.id.confirmation_payment_checktotal);
        tvTipNumber = view.findViewById(R.id.confirmation_payment_tip);
        tvTotalPaymentNumber = view.findViewById(R.id.confirmation_payment_total);
        tvAdjustmenttext = view.findViewById(R.id.confirmation_adjustment_text);
        tvAdjustmentNumber = view.findViewById(R.id.confirmation_adjustment_number);
        lytAdjustment = view.findViewById(R.id.confirmation_adjustment_layout);
        vAdjustmentSeparator = view.findViewById(R.id.confirmation_adjustment_separator);
        previouslyAppliedTip = view.findViewById(R.id.previous_tip_amount_layout);
        previousTipAmount = view.findViewById(R.id.previous_tip_amount);
        savedPaymentListView = view.findViewById(R.id.confirmation_saved_payment_list_view);

        lytUsedCC = view.findViewById(R.id.confirmation_used_cc_layout);
        lytUsedGC = view.findViewById(R.id.confirmation_used_gc_layout);
        endingGC = view.findViewById(R.id.used_gc_ending);
        endingCC = view.findViewById(R.id.used_cc_ending);
        balanceTextGC = view.findViewById(R.id.used_gc_balance_text);
        balanceNumberGC = view.findViewById(R.id.confirmation_gc_balance_number);
        expCC = view.findViewById(R.id.used_cc_exp);
        balanceNumberCC = view.findViewById(R.id.confirmation_cc_balance_number);
        usedCcImage = view.findViewById(R.id.used_credit_card_image);

        lytRewards = view.findViewById(R.id.confirmation_rewards_layout);
        tvRewardsMessage = view.findViewById(R.id.confirmation_rewards_text);

        tvEmailConfirmationMessage = view.findViewById(R.id.confirmation_email_receipt_message);
        etEmailConfirmation = view.findViewById(R.id.confirmation_email_input);
        btnSendEmailConfirmation = view.findViewById(R.id.confirmation_send_email_button);
        invalidEmailConfirmationFormat = view.findViewById(R.id.invalid_email_confirmation_format);

        lytSuccessLogin = view.findViewById(R.id.confirmation_success_login_layout);
        tvHiUsername = view.findViewById(R.id.confirmation_success_login_hi_username);
        tvThanksLoginMessage = view.findViewById(R.id.confirmation_success_login_thanks_message);
        lytSaveCard = view.findViewById(R.id.confirmation_success_login_save_card_layout);
        lytInsider = view.findViewById(R.id.confirmation_success_login_tcg_insider_layout);
        tvMyAccountLink = view.findViewById(R.id.confirmation_success_login_my_account_link);

        lytNonLoginUser = view.findViewById(R.id.confirmation_non_logged_in_user_tab_layout);
        btnLoginTab = view.findViewById(R.id.confirmation_tab_log_in_button);
        imgLoginTabArrow = view.findViewById(R.id.confirmation_tab_log_in_arrow);

        lytLoginTabContent = view.findViewById(R.id.confirmation_tab_log_in_tab_content);
        btnCreateAccountTab = view.findViewById(R.id.confirmation_tab_create_account_button);
        imgCreateAccountTabArrow = view.findViewById(R.id.confirmation_tab_create_account_arrow);
        lytCreateAccountTabContent = view.findViewById(R.id.confirmation_tab_create_account_content);

        etLoginEmail = view.findViewById(R.id.confirmation_login_tab_email_input);
        etLoginPassword = view.findViewById(R.id.confirmation_login_tab_password_input);
        btnLogin = view.findViewById(R.id.confirmation_log_in_tab_log_in_button);

        etCreateAccountFirstName = view.findViewById(R.id.confirmation_create_account_tab_first_name_input);
        etCreateAccountLastName = view.findViewById(R.id.confirmation_create_account_tab_last_name_input);
        etCreateAccountEmail = view.findViewById(R.id.confirmation_create_account_tab_email_input);
        etCreateAccountPassword = view.findViewById(R.id.confirmation_create_account_tab_password_input);
        tvCreateAccountDateOfBirthText = view.findViewById(R.id.confirmation_create_account_tab_dob_text);
        tvCreateAccountDateOfBirthInput = view.findViewById(R.id.confirmation_create_account_tab_dob_input);
        etCreateAccountZipCode = view.findViewById(R.id.confirmation_create_account_tab_zip_code_input);
        // The watcher is attached as soon as the field is found, so every edit of the zip field
        // can start a geocode lookup.
        etCreateAccountZipCode.addTextChangedListener(zipCodeWatcher);
        btnCreateAccount = view.findViewById(R.id.confirmation_create_account_tab_create_account_button);

        invalidLogInEmptyEmail = view.findViewById(R.id.invalid_log_in_empty_email);
        invalidLogInEmailFormat = view.findViewById(R.id.invalid_log_in_email_format);
        invalidLogInEmptyPassword = view.findViewById(R.id.invalid_log_in_empty_password);
        invalidLogInEmailPassNotMatch = view.findViewById(R.id.invalid_log_in_email_password_not_match);
        invalidLogInEmailNotRegistered = view.findViewById(R.id.invalid_log_in_email_not_registered);

        invalidCreateAccountFirstNameEmpty = view.findViewById(R.id.invalid_create_account_first_name_empty);
        invalidCreateAccountLastNameEmpty = view.findViewById(R.id.invalid_create_account_last_name_empty);
        invalidCreateAccountFirstNameFormat = view.findViewById(R.id.invalid_create_account_first_name_format);
        invalidCreateAccountLastNameFormat = view.findViewById(R.id.invalid_create_account_last_name_format);
        invalidCreateAccountEmailEmpty = view.findViewById(R.id.invalid_create_account_empty_email);
        invalidCreateAccountEmailFormat = view.findViewById(R.id.invalid_create_account_email_format);
        invalidCreateAccountEmailRegistered = view.findViewById(R.id.invalid_create_account_registered_email);
        invalidCreateAccountPasswordEmpty = view.findViewById(R.id.invalid_create_account_empty_password);
        invalidCreateAccountPasswordFormat = view.findViewById(R.id.invalid_create_account_password_format);
        invalidCreateAccountDateOfBirth = view.findViewById(R.id.invalid_create_account_dob_empty);
        invalidCreateAccountPostalCodeEmpty = view.findViewById(R.id.invalid_create_account_postal_code_empty);
        invalidCreateAccountPostalCode = view.findViewById(R.id.invalid_create_account_postal_code);

        joinInsiderToggleButton = view.findViewById(R.id.confirmation_join_insider_toggle_switch);
        btnReturnHome = view.findViewById(R.id.confirmation_return_home_button);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are attached here, after onViewCreated has looked up every view.
        btnSendEmailConfirmation.setOnClickListener(this);
        btnLoginTab.setOnClickListener(this);
        btnCreateAccountTab.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnCreateAccount.setOnClickListener(this);
        btnReturnHome.setOnClickListener(this);
        tvCreateAccountDateOfBirthText.setOnClickListener(this);
        tvCreateAccountDateOfBirthInput.setOnClickListener(this);
        joinInsiderToggleButton.setOnCheckedChangeListener(this);

        // Order matters: setAvailableTextToView fills tvAdjustmentNumber through
        // setAdjustmentView, and the analytics call that follows reads that text.
        controlViewLogUser();
        controlViewLoyaltiRewards();
        controlViewUseGC();
        controlViewUseCC();
        setAvailableTextToView();

        setMobilePayConfirmationAnalytic();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a login made while the fragment was paused and refreshes the profile from the
        // server when logged in.
        getUserInfo();
        TalrinoAnalyticUtils.setTrackAction(getString(R.string.settle_check_confirmation_title), "Play Store Rate Us");
        // The rating prompt is requested on every resume.
        CommonUtils.showRattingAppDialog(getActivity());
    }

    /**
     * Reads mobilePayOrder and paymentOrders.getPricingSummary() directly, so both must be set by
     * the time onActivityCreated calls it.
     */
    private void setMobilePayConfirmationAnalytic(){
        HashMap<String, Object> analyticData;
        analyticData = TalrinoAnalyticUtils.setDataStateAnalytic(getContext(),
                CommonUtils.isGPSEnabled(getContext()),
                "mobile pay|pay your check|order confirmation", "mobile pay");
        String paymentType;
        // When neither mobile pay card entry was found the type falls through to "gift card".
        if (ccPaymentInfo != null && gcPaymentInfo != null)
            paymentType = "credit card and gift card";
        else if (ccPaymentInfo != null)
            paymentType = "credit card";
        else
            paymentType = "gift card";

        analyticData.put("talrino.tcg.orderConfirmation.toGoPaymentType",paymentType);
        analyticData.put("talrino.tcg.orderConfirmation.orderType", "mobile pay");
        // Total is order balance plus approved tip; a balance of 80.00 with a 12.00 tip reports
        // 92.00.
        analyticData.put("talrino.tcg.orderConfirmation.totalamount", mobilePayOrder.getBalance() + approvedTipAmount);
        // Sends whatever text the adjustment view holds, set by setAdjustmentView when a discount
        // exists or left as laid out otherwise.
        analyticData.put("talrino.tcg.orderConfirmation.CouponAmount", tvAdjustmentNumber.getText().toString());
        analyticData.put("talrino.tcg.orderConfirmation.salesTax", paymentOrders.getPricingSummary().getTax());
        analyticData.put("talrino.tcg.orderConfirmation.isTipAdded", "1");
        analyticData.put("talrino.tcg.orderConfirmation.tipAmount", approvedTipAmount);
        analyticData.put("talrino.tcg.payment.mobilePay", "1");
        analyticData.put("talrino.tcg.orderConfirmation.purchase", "1");
        String creditCardType = (ccPaymentInfo != null) ? ccPaymentInfo.getCardInfo().getType() : "";
        analyticData.put("talrino.tcg.orderConfirmation.creditCardType", creditCardType);
        analyticData.put("talrino.tcg.orderConfirmation.restaurantid", PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getContext()));
        analyticData.put("talrino.tcg.payment.storedpayment", "payment method name");
        TalrinoAnalyticUtils.setStateAnalytic("mobile pay|pay your check|order confirmation", analyticData);
    }

    /**
     * The used gift card row appears only when a gift card paid and the order's saved payments
     * hold no gift card entry; it shows the token ending, the balance left after payment and the
     * amount applied.
     */
    private void controlViewUseGC() {
        MobilePayPaymentInfoModel savedGC = CommonUtils.getSavedPaymentGCMobile(mobilePayOrder.getSavedPaymentInfo());
        String concatString;
        if (isUsedGC && savedGC == null) {
            concatString = "Gift Card ending " + CommonUtils.getCardEnding(paymentTokenGC);
            lytUsedGC.setVisibility(View.VISIBLE);
            endingGC.setText(concatString);

            concatString = "Balance " + CommonUtils.formatCurrency(gcBalanceAfterPayment);
            balanceTextGC.setText(concatString);
            balanceNumberGC.setText(CommonUtils.formatCurrency(appliedGcBalance));
        } else
            lytUsedGC.setVisibility(View.GONE);
    }

    /**
     * Hidden when no credit card was used or no mobile pay credit entry was found; otherwise shows
     * the card ending, expiry, charged amount and card brand image.
     */
    private void controlViewUseCC() {
        String concatString;

        if (!isUsedCC || ccPaymentInfo == null) {
            lytUsedCC.setVisibility(View.GONE);
        } else {
            String expMonth =  ccPaymentInfo.getCardInfo().getExpMonth();
            String expMonth1 =  ccPaymentInfo.getCardInfo().getExpirationMonth();
            String expYear = ccPaymentInfo.getCardInfo().getExpYear();
            String expYear1 =  ccPaymentInfo.getCardInfo().getExpirationYear();
            String cardType =  ccPaymentInfo.getCardInfo().getType();
            // Each expiry part falls back to the alternate field when the first is empty or null.
            expMonth = CommonUtils.isEmptyTextOrNull(expMonth) ? expMonth1 : expMonth;
            expYear = CommonUtils.isEmptyTextOrNull(expYear) ? expYear1 : expYear;
            // Charged amount includes the tip, so 45.00 approved plus a 9.00 tip shows 54.00.
            float ccBalance = ccPaymentInfo.getCardInfo().getApprovedAmount() + ccPaymentInfo.getCardInfo().getApprovedTipAmount();
            String defaultCard;

            // Labels the card as the default only when logged in and the profile's default token
            // equals the used token ignoring case; the default token is assigned inside the
            // condition.
            if (isLogin && userInfo != null
                    && !CommonUtils.isEmptyTextOrNull(defaultCard = userInfo.getDefaultCreditCardPaymentToken())
                    && paymentTokenCC.equalsIgnoreCase(defaultCard)){
                concatString = "Default Card ending " + CommonUtils.getCardEnding(paymentTokenCC);
            }else {
                concatString = "Card ending " + CommonUtils.getCardEnding(paymentTokenCC);
            }

            String expired = "Exp "+ expMonth + "/" +  expYear;

            lytUsedCC.setVisibility(View.VISIBLE);
            endingCC.setText(concatString);
            expCC.setText(expired);
            balanceNumberCC.setText(CommonUtils.formatCurrency(ccBalance));

            CommonUtils.setImageCreditCard(cardType, usedCcImage);
        }
    }

    /**
     * Pricing lines are filled only when the order, the payment orders and their pricing summary
     * all exist.
     */
    private void setAvailableTextToView() {
        String tipPerCheck;

        if (mobilePayOrder != null && paymentOrders != null && paymentOrders.getPricingSummary() != null){
            PricingSummaryOrders pricingSummary = paymentOrders.getPricingSummary();

            // Confirmation code joins the transaction id and the check number with a hyphen, for
            // example "Payment Confirmation #T1-42".
            tipPerCheck = "Payment Confirmation #" + transactionId + "-" +
                    mobilePayOrder.getCheckNumber();
            tvPaymenConfirmationCode.setText(tipPerCheck);

            tvSubTotalNumber.setText(CommonUtils.formatCurrency(pricingSummary.getSubTotal()));
            tvTaxNumber.setText(CommonUtils.formatCurrency(pricingSummary.getTax()));
            // Check total is subtotal plus tax, so 40.00 and 3.20 give 43.20.
            tvCheckTotalNumber.setText(CommonUtils.formatCurrency(pricingSummary.getSubTotal() + pricingSummary.getTax()));
            tvTipNumber.setText(CommonUtils.formatCurrency(approvedTipAmount));
            // Paid total is the order balance plus the tip approved in this payment, not subtotal
            // plus tax.
            tvTotalPaymentNumber.setText(CommonUtils.formatCurrency(mobilePayOrder.getBalance() + approvedTipAmount));

            setAdjustmentView(pricingSummary);
            setSavedPaymentInfo();
            float previousAppliedTip = getPreviousAppliedTip();

            // The previous-tip row appears only when saved payments carry a nonzero tip sum.
            if(previousAppliedTip != 0) {
                previouslyAppliedTip.setVisibility(View.VISIBLE);
                previousTipAmount.setText(CommonUtils.formatCurrency(previousAppliedTip));
            } else {
                previouslyAppliedTip.setVisibility(View.GONE);
            }
        }

        // Runs outside the pricing check, so guest name prefill happens even when pricing data is
        // missing.
        if (isUsedCC && !isLogin){
            etCreateAccountFirstName.setText(ccFirstName);
            etCreateAccountLastName.setText(ccLastName);
        }
    }

    /**
     * Sums tipAmount over every saved payment on the order. A null list gives zero.
     */
    private float getPreviousAppliedTip(){
        float savedTipAmount = 0;

        if (mobilePayOrder.getSavedPaymentInfo() != null) {
            for (int i = 0; i < mobilePayOrder.getSavedPaymentInfo().size(); i++){
                savedTipAmount += mobilePayOrder.getSavedPaymentInfo().get(i).getTipAmount();
            }
        }

        return savedTipAmount;
    }

    /**
     * Discount entries are summed with null entries counted as zero, so [5.0, null, 2.5] gives
     * 7.5.
     */
    private void setAdjustmentView(PricingSummaryOrders pricingSummary) {
        String concatString;
        float totalDiscount = 0;
        if (pricingSummary != null && pricingSummary.getDiscount() != null && pricingSummary.getDiscount().length > 0) {
            for (int i = 0; i < pricingSummary.getDiscount().length; i++) {
                float discountValue =  pricingSummary.getDiscount()[i] != null ?
                        pricingSummary.getDiscount()[i].floatValue() : 0;
                totalDiscount = totalDiscount + discountValue;
            }
        }

        String discVoucherNo = "";

        // Keeps the last non-null coupon name, which becomes the label next to "1 Disc".
        if (mobilePayOrder.getCouponName() != null && mobilePayOrder.getCouponName().size() > 0){
            for (int i = 0; i < mobilePayOrder.getCouponName().size(); i++){
                if (mobilePayOrder.getCouponName().get(i) != null){
                    discVoucherNo = mobilePayOrder.getCouponName().get(i);
                }
            }
        }

        // With no positive discount the adjustment row and its separator are left as the layout
        // defines them.
        if (totalDiscount > 0) {
            lytAdjustment.setVisibility(View.VISIBLE);
            concatString = "1 Disc " + discVoucherNo;
            tvAdjustmenttext.setText(concatString);
            tvAdjustmentNumber.setText(getResources().getString(R.string.settle_check_adjustment_with_hyphen, CommonUtils.formatCurrency(totalDiscount)));

            vAdjustmentSeparator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing for a null or empty saved-payment list, so the list keeps its layout
     * visibility.
     */
    private void setSavedPaymentInfo() {
        if (mobilePayOrder.getSavedPaymentInfo() != null && mobilePayOrder.getSavedPaymentInfo().size() > 0) {
            List<MobilePayPaymentInfoModel> paymentList = mobilePayOrder.getSavedPaymentInfo();
            SavedPaymentAdapter adapter = new SavedPaymentAdapter(getActivity(), paymentList);

            // Vertical scrolling is disabled so the list does not scroll on its own inside the
            // page.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };

            savedPaymentListView.setLayoutManager(layoutManager);
            savedPaymentListView.setAdapter(adapter);
            savedPaymentListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The rewards row starts hidden and is shown only when the loyalty preference flag is set and
     * the order's loyalty data has estimated points and a current balance other than "0".
     */
    private void controlViewLoyaltiRewards() {
        Boolean isCheckLoyalty = PreferenceManager.SET_LOYALTY.getBooleanValue(getActivity());
        String concatString;
        lytRewards.setVisibility(View.GONE);

        if (mobilePayOrder != null && isCheckLoyalty) {

            MobilePayLoyaltyInfoModel loyalty = mobilePayOrder.getLoyalty();

            if (loyalty != null && loyalty.getEstimatedLoyaltyPoints() != null && loyalty.getCurrentBalance() != null
                    && !"0".equalsIgnoreCase(loyalty.getCurrentBalance())) {

                String estimatedLoyaltyPoints = loyalty.getEstimatedLoyaltyPoints();
                String currentBalance = loyalty.getCurrentBalance();

                lytRewards.setVisibility(View.VISIBLE);
                concatString = getResources().getString(R.string.confirmation_rewards_message,estimatedLoyaltyPoints,currentBalance);
                tvRewardsMessage.setText(concatString);
            }
        }

        // Both flags are written whatever was shown, so the loyalty flag must be set again before
        // another confirmation can show rewards.
        PreferenceManager.SET_LOYALTY.setBooleanValue(getActivity(), false);
        PreferenceManager.OVERRIDE_PROFILE_LOYALTY.setBooleanValue(getActivity(), true);
    }

    /**
     * The greeting name depends on the message: THANKS_FOR_SIGN_UP contains "signing" and takes
     * the typed first name, while THANKS_FOR_LOGIN takes the profile first name.
     */
    private void showSuccesLoginLayout(String createOrLogInMessage){

        if (createOrLogInMessage.toLowerCase().contains("signing")){
            userName = etCreateAccountFirstName.getText().toString();
        } else {
            // With no profile the name becomes empty; with a profile that lacks a first name,
            // userName keeps whatever value it already had.
            if (userInfo != null){
                if (userInfo.getName() != null && userInfo.getName().getFirstname() != null){
                    userName = userInfo.getName().getFirstname();
                }
            }else {
                userName = "";
            }
        }

        String userWelcome = "Hi, " + userName;
        lytSuccessLogin.setVisibility(View.VISIBLE);
        tvHiUsername.setText(userWelcome);
        tvThanksLoginMessage.setText(createOrLogInMessage);

        if (isCardSaved){
            lytSaveCard.setVisibility(View.VISIBLE);
        } else {
            lytSaveCard.setVisibility(View.GONE);
        }

        if (isJoinInsider){
            lytInsider.setVisibility(View.VISIBLE);
        } else {
            lytInsider.setVisibility(View.GONE);
        }

        tvMyAccountLink.setOnClickListener(this);

        ((MobilePayActivity) getActivity()).refreshUserData();
        deleteCreditCardFromProfile();
    }

    /**
     * Needs userInfo to be set; the progress dialog stays up while deletions run and closes here
     * at once when nothing is to be deleted.
     */
    private void deleteCreditCardFromProfile(){
        progressDialog(true);
        // Delete credit card if total more than 5.
        List<CreditCardSubmitModel> cardsToDelete = getMoreThanLimitCards(
                com.dorvavio.droid.common.utils.CommonUtils.removeDuplicatedCard(userInfo.getCardsList()));

        if(cardsToDelete.size() > 0){
            deleteCreditCards(cardsToDelete);
        }else {
            progressDialog(false);
        }
    }

    /**
     * Keeps the first five cards and returns the rest in order, so seven cards yield those at
     * indexes 5 and 6; a null list or five or fewer cards give an empty list.
     */
    private List<CreditCardSubmitModel> getMoreThanLimitCards(List<CreditCardSubmitModel> cards){
        List<CreditCardSubmitModel> cardsToDelete = new ArrayList<>();

        if (cards != null) {
            final int limit = 5;

            if (cards.size() > limit) {
                for (int i = limit; i < cards.size(); i++) {
                    cardsToDelete.add(cards.get(i));
                }
            }
        }

        return cardsToDelete;
    }

    /**
     * Stores the list on the field and resets the index so the chain of callbacks can walk it one
     * card at a time.
     */
    private void deleteCreditCards(List<CreditCardSubmitModel> cardsToDelete){
        this.cardsToDelete = cardsToDelete;
        this.deleteCardEnqueue = 0;
        deleteCreditCard();
    }

    /**
     * Builds the delete request from the card token and type, with a null type sent as an empty
     * string.
     */
    private TransactionCreditCardModel getTransactionCard(CreditCardSubmitModel card) {
        TransactionCreditCardModel creditCardModel;

        creditCardModel = new TransactionCreditCardModel();
        creditCardModel.setCardToken(card.getPaymentCardToken());
        String cardType = (card.getCardType() != null) ? card.getCardType() : "";
        creditCardModel.setCardType(cardType);

        return creditCardModel;
    }

    /**
     * The title comes from the confirmation string; the zero resource ids below leave title and
     * icon to that string.
     */
    @Override
    protected String getActivityTitle() {
        return getString(R.string.settle_check_confirmation_title);
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any action, including taps that match no case.
        CommonUtils.hideSoftKeyboard(getActivity());

        switch (view.getId()) {
            case R.id.confirmation_tab_log_in_button:
                showLoginTabContentLayout();
                break;
            case R.id.confirmation_tab_create_account_button:
                showCreateAccountTabContentLayout();
                break;
            case R.id.confirmation_send_email_button:
                TalrinoAnalyticUtils.setTrackAction(getString(R.string.settle_check_confirmation_title), "send email");
                sendEmail();
                break;
            case R.id.confirmation_create_account_tab_dob_input:
            case R.id.confirmation_create_account_tab_dob_text:
                showDOBDatePicker();
                break;
            case R.id.confirmation_log_in_tab_log_in_button:
                loginButtonClicked();
                break;
            case R.id.confirmation_create_account_tab_create_account_button:
                createAccountButtonClicked();
                break;
            case R.id.confirmation_return_home_button:
                CommonUtils.setNavigationToHomePage(getActivity());
                break;
            case R.id.confirmation_success_login_my_account_link:
                goToProfilePage();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the profile screen with isShowMessage set.
     */
    private void goToProfilePage(){
        Intent intent = new Intent(getActivity(), UserActivity.class);
        intent.putExtra("isShowMessage", true);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.confirmation_join_insider_toggle_switch){
            isJoinInsider = isChecked;
        }
    }

    /**
     * The picker's year is 22 years back until a date is picked, after which it is the picked
     * year; month and day always come from dobCalendar.
     */
    private void showDOBDatePicker() {
        Calendar minCalendar = Calendar.getInstance();
        minCalendar.add(Calendar.YEAR, -22);

        Calendar calendar = isDobSet ? dobCalendar : minCalendar;
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = dobCalendar.get(Calendar.MONTH);
        int currentDayOfMonth = dobCalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dobDatePickerDialog = new DatePickerDialog(getActivity(), dobDateListener,
                currentYear, currentMonth, currentDayOfMonth);

        // user min 13 years old
        Calendar maxCalendar = Calendar.getInstance();
        // Latest selectable date is 13 years before today, so the user must be at least 13.
        maxCalendar.add(Calendar.YEAR, -13);
        DatePicker datePicker = dobDatePickerDialog.getDatePicker();
        datePicker.setMaxDate(maxCalendar.getTimeInMillis());

        dobDatePickerDialog.setTitle("Show Calendar");
        dobDatePickerDialog.show();
    }

    /**
     * Writes the picked values into dobCalendar through CommonUtils.setDateListener, then
     * refreshes the shown text.
     */
    private DatePickerDialog.OnDateSetListener dobDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            CommonUtils.setDateListener(year, monthOfYear, dayOfMonth, dobCalendar);
            updateDOBText();
        }
    };

    /**
     * Formats as MM/dd/yyyy, so month 3 day 5 shows as "03/05" followed by the four-digit year;
     * this text is what validation and sign-up read.
     */
    private void updateDOBText() {
        SimpleDateFormatterUS sdf = new SimpleDateFormatterUS("MM/dd/yyyy");
        String dobValue = sdf.format(dobCalendar.getTime());
        tvCreateAccountDateOfBirthInput.setText(dobValue);
        isDobSet = true;
    }

    /**
     * Sends the request only when every field is filled and valid; isCreateAccount is set first so
     * the later profile callback shows the sign-up confirmation.
     */
    private void createAccountButtonClicked(){
        hideAllInvalidInlineAlertCreateAccountFields();
        boolean isFilledAndValidCreateAccountFields = isFilledAndValidCreateAccountFields();
        if (isFilledAndValidCreateAccountFields){
            isCreateAccount = true;
            callCreateAccountService();
        }
    }

    /**
     * Only the server-side "already registered" alert is reset; validation shows or hides the
     * others each time.
     */
    private void hideAllInvalidInlineAlertCreateAccountFields(){
        invalidCreateAccountEmailRegistered.setVisibility(View.GONE);
    }

    /**
     * Validation also shows or hides the inline alerts, and the request goes out only when the
     * fields pass.
     */
    private void loginButtonClicked(){
        hideAllInvalidInlineAlertLoginFields();
        boolean isFilledAndValidLogInFields = isFilledAndValidLoginFields();
        boolean isFilledAndValidLogInFields1 = isFilledAndValidLoginFields();
        if (isFilledAndValidLogInFields && isFilledAndValidLogInFields1){
            callLogInService();
        }
    }

    /**
     * Only the two server-side alerts are reset; the empty and format alerts are recomputed by
     * validation.
     */
    private void hideAllInvalidInlineAlertLoginFields(){
        invalidLogInEmailPassNotMatch.setVisibility(View.GONE);
        invalidLogInEmailNotRegistered.setVisibility(View.GONE);
    }

    /**
     * Logged-in users get the emailed-receipt message with their address or "your email" and no
     * guest tabs; guests get the guest message and the log-in/create-account tabs.
     */
    private void controlViewLogUser(){
        if (isLogin){
            String contactMessage, concatString;
            tvPaymenConfirmationSecondMessage.setText("We have emailed you a receipt.");
            if (userInfo!= null && !CommonUtils.isEmptyTextOrNull(userInfo.getEmail())){
                contactMessage = userInfo.getEmail();
            } else {
                contactMessage = "your email";
            }

            concatString = getString(R.string.settle_check_email_confirmation_message_logged_in, contactMessage);
            tvEmailConfirmationMessage.setText(concatString);
            lytNonLoginUser.setVisibility(View.GONE);
        } else {
            tvPaymenConfirmationSecondMessage.setText("It was our pleasure to serve you.");
            tvEmailConfirmationMessage.setText(getString(R.string.settle_check_email_confirmation_message_guest));
            lytNonLoginUser.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both tabs are reset before one is highlighted and its content shown, so at most one tab is
     * open at a time.
     */
    private void showLoginTabContentLayout(){
        hideAllNonLoggedInUserTabContent();
        btnLoginTab.setBackground(getResources().getDrawable(R.color.tcg_primary_color));
        btnLoginTab.setTextColor(getResources().getColor(R.color.tcg_brown_soft_lighter));
        imgLoginTabArrow.setVisibility(View.VISIBLE);
        lytLoginTabContent.setVisibility(View.VISIBLE);
    }

    private void showCreateAccountTabContentLayout(){
        hideAllNonLoggedInUserTabContent();
        btnCreateAccountTab.setBackground(getResources().getDrawable(R.color.tcg_primary_color));
        btnCreateAccountTab.setTextColor(getResources().getColor(R.color.tcg_brown_soft_lighter));
        imgCreateAccountTabArrow.setVisibility(View.VISIBLE);
        lytCreateAccountTabContent.setVisibility(View.VISIBLE);
    }

    /**
     * Returns both tabs to their unselected backgrounds, colors and hidden arrows and closes both
     * contents.
     */
    private void hideAllNonLoggedInUserTabContent(){
        btnLoginTab.setBackground(getResources().getDrawable(R.drawable.tcg_brown_border_left));
        btnLoginTab.setTextColor(getResources().getColor(R.color.tcg_primary_color));
        imgLoginTabArrow.setVisibility(View.GONE);
        lytLoginTabContent.setVisibility(View.GONE);

        btnCreateAccountTab.setBackground(getResources().getDrawable(R.drawable.tcg_brown_border));
        btnCreateAccountTab.setTextColor(getResources().getColor(R.color.tcg_primary_color));
        imgCreateAccountTabArrow.setVisibility(View.GONE);
        lytCreateAccountTabContent.setVisibility(View.GONE);
    }

    /**
     * The format alert follows the validity, and the receipt request is sent only for a valid
     * address.
     */
    private void sendEmail() {
        String email = etEmailConfirmation.getText().toString();
        boolean isValidEmail = isValidEmailAddressFormat(email);
        CommonUtils.showHideInvalidInputAlert(isValidEmail, invalidEmailConfirmationFormat);

        if (isValidEmail) {
            sentEmailReceipt();
        }
    }

    /**
     * Confirmation popup with the check image, shown after the receipt service accepts the
     * request.
     */
    private void showReceiptSentPopUp() {
        Drawable checkPopupDrawable = getResources().getDrawable(R.drawable.check_popup);
        CommonPopupDialog commonDialog = new CommonPopupDialog(getActivity());
        commonDialog.createDialogWithImage(checkPopupDrawable, "EMAIL SENT", "Copy of receipt sent to your email",
                null, null, true, getActivity());
        commonDialog.show();
    }

    /**
     * Every field gets its empty alert, and format alerts only for filled fields, so an empty
     * field never shows both; the date of birth has no format check.
     */
    private boolean isFilledAndValidCreateAccountFields(){
        String firstName = etCreateAccountFirstName.getText().toString();
        String lastName = etCreateAccountLastName.getText().toString();
        String email = etCreateAccountEmail.getText().toString();
        String password = etCreateAccountPassword.getText().toString();
        String dateOfBirth = tvCreateAccountDateOfBirthInput.getText().toString();
        String postalCode = etCreateAccountZipCode.getText().toString();

        final boolean isFilledInputFirstName = !CommonUtils.isEmptyTextOrNull(firstName);
        final boolean isFilledInputLastName = !CommonUtils.isEmptyTextOrNull(lastName);
        final boolean isFilledInputEmail = !CommonUtils.isEmptyTextOrNull(email);
        final boolean isFilledInputPassword = !CommonUtils.isEmptyTextOrNull(password);
        final boolean isFilledInputDateOfBirth = !CommonUtils.isEmptyTextOrNull(dateOfBirth);
        final boolean isFilledInputPostalCode = !CommonUtils.isEmptyTextOrNull(postalCode);

        final boolean isFilledFields = isFilledInputFirstName &&
                isFilledInputLastName &&
                isFilledInputEmail &&
                isFilledInputPassword &&
                isFilledInputDateOfBirth &&
                isFilledInputPostalCode;

        final boolean isValidInputFirstName = isValidNameFormat(firstName);
        final boolean isValidInputLastName = isValidNameFormat(lastName);
        final boolean isValidInputEmail = isValidEmailAddressFormat(email);
        final boolean isValidInputPassword = isValidPasswordFormat(password);
        // Zip validity also depends on the lookup result held in isValidZipCode, not only on the
        // typed text.
        final boolean isValidInputPostalCode = isValidZipCodeFormat(postalCode);

        final boolean isValidFields =
                isValidInputFirstName &&
                        isValidInputLastName &&
                        isValidInputEmail &&
                        isValidInputPassword &&
                        isValidInputPostalCode;

        CommonUtils.showHideInvalidInputAlert(isFilledInputFirstName, invalidCreateAccountFirstNameEmpty);
        CommonUtils.showHideInvalidInputAlert(isFilledInputLastName, invalidCreateAccountLastNameEmpty);
        CommonUtils.showHideInvalidInputAlert(isFilledInputEmail, invalidCreateAccountEmailEmpty);
        CommonUtils.showHideInvalidInputAlert(isFilledInputPassword, invalidCreateAccountPasswordEmpty);
        CommonUtils.showHideInvalidInputAlert(isFilledInputDateOfBirth, invalidCreateAccountDateOfBirth);
        CommonUtils.showHideInvalidInputAlert(isFilledInputPostalCode, invalidCreateAccountPostalCodeEmpty);

        if (isFilledInputFirstName) {
            CommonUtils.showHideInvalidInputAlert(isValidInputFirstName, invalidCreateAccountFirstNameFormat);
        }
        if (isFilledInputLastName) {
            CommonUtils.showHideInvalidInputAlert(isValidInputLastName, invalidCreateAccountLastNameFormat);
        }
        if (isFilledInputEmail) {
            CommonUtils.showHideInvalidInputAlert(isValidInputEmail, invalidCreateAccountEmailFormat);
        }
        if (isFilledInputPassword) {
            CommonUtils.showHideInvalidInputAlert(isValidInputPassword, invalidCreateAccountPasswordFormat);
        }
        if (isFilledInputPostalCode) {
            CommonUtils.showHideInvalidInputAlert(isValidInputPostalCode, invalidCreateAccountPostalCode);
        }

        return (isFilledFields && isValidFields);
    }

    /**
     * Empty or null input is rejected before any regex match.
     */
    private boolean isValidEmailAddressFormat(String email){
        return !CommonUtils.isEmptyTextOrNull(email) && email.matches(EMAIL_PATTERN);
    }

    private boolean isValidPasswordFormat(String password){
        return !CommonUtils.isEmptyTextOrNull(password) && password.matches(PWORD_PATTERN);
    }

    private boolean isValidNameFormat(String name){
        return !CommonUtils.isEmptyTextOrNull(name) && name.matches(NAME_PATTERN);
    }

    /**
     * Needs 2 to 6 characters plus a lookup that has marked the zip valid, so "12345" passes only
     * after geocoding and the restaurant search have succeeded.
     */
    private boolean isValidZipCodeFormat (String postalCode){
        final boolean isValidPostalCodeLength = !CommonUtils.isEmptyTextOrNull(postalCode) &&
                postalCode.length() >= 2 && postalCode.length() <= 6;
        return isValidPostalCodeLength && isValidZipCode;
    }

    /**
     * Password is only checked for being non-empty; the strength pattern applies to sign-up only.
     */
    private boolean isFilledAndValidLoginFields(){
        String email = etLoginEmail.getText().toString();
        String password = etLoginPassword.getText().toString();

        final boolean isFilledInputEmail = !CommonUtils.isEmptyTextOrNull(email);
        final boolean isFilledInputPassword = !CommonUtils.isEmptyTextOrNull(password);
        final boolean isValidInputEmail = isValidEmailAddressFormat(email);

        CommonUtils.showHideInvalidInputAlert(isFilledInputEmail, invalidLogInEmptyEmail);
        CommonUtils.showHideInvalidInputAlert(isFilledInputPassword, invalidLogInEmptyPassword);

        if (isFilledInputEmail) {
            CommonUtils.showHideInvalidInputAlert(isValidInputEmail, invalidLogInEmailFormat);
        }

        return isFilledInputEmail && isFilledInputPassword && isValidInputEmail;
    }


    /**
     * Parses the error body; "userAlreadyExists" shows and focuses the inline alert, while any
     * other code or unparsable body shows the service-off dialog.
     */
    private void callbackCreateAccountResponseError(String response){
        ErrorModel response400 = CommonUtils.convertJsonToClass(response, ErrorModel.class);
        if (response400 != null && response400.getError() != null && response400.getError().getCode() != null){
            String errorCode = response400.getError().getCode();
            switch (errorCode){
                case "userAlreadyExists":
                    invalidCreateAccountEmailRegistered.setVisibility(View.VISIBLE);
                    invalidCreateAccountEmailRegistered.requestFocus();
                    progressDialog(false);
                    break;
                default: failureServiceHandler();
            }
        } else {
            failureServiceHandler();
        }
    }

    /**
     * A userId in the response is stored and triggers the profile fetch handled by
     * userProfileCallback; without one nothing further runs and the progress dialog stays up.
     */
    private void callbackCreateAccountResponseSuccess(Object result){
        try {
            JSONObject resultObject = new JSONObject(result.toString());

            if (resultObject.has("userId")) {

                String userId = resultObject.get("userId").toString();

                //Set User ID Preference
                PreferenceManager.PREF_USERID.setStringValue(getActivity(), userId);
                CommonUtils.setAnalyticsForLoginWithFacebook();
                getUserProfileData();
            }
        } catch (JSONException e) {
            failureServiceHandler();
            e.printStackTrace();
        }
    }

    /**
     * Round-trips the response through UserProfileModel, saves it only when isProfileResponseValid
     * accepts it, and returns the parsed model either way.
     */
    private UserProfileModel storeUserProfileToLocalMemory(Object result){
        UserProfileModel lastSavedProfileModel;

        lastSavedProfileModel =
                CommonUtils.convertJsonToClass(result.toString(), UserProfileModel.class);
        String userProfileJson = CommonUtils.convertClassToJson(lastSavedProfileModel);

        if (CommonUtils.isProfileResponseValid(lastSavedProfileModel)) {
            PreferenceManager.USER_PROFILE.setStringValue(getActivity(), userProfileJson);
        }

        return lastSavedProfileModel;
    }

    private ServiceCallBack.ServiceListener callbackCreateAccountService = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object result) {
            // A success callback can still carry an error body, so the text is checked before it
            // is treated as a new account.
            if (CommonUtils.isResponseError(result.toString()))
                callbackCreateAccountResponseError(result.toString());
            else
                callbackCreateAccountResponseSuccess(result);

        }

        @Override
        public void onFailure(String error) {
            failureServiceHandler();
        }
    };

    /**
     * Password and email are kept in fields because onSuccessProfileService encrypts the password
     * later and getUpdateUserProfileData reads the email.
     */
    private void callCreateAccountService(){
        try {
            progressDialog(true);

            CreateAccountAfterPaymentModel createAccountModel = getCreateAccountModel();
            passwordCreateAccount = etCreateAccountPassword.getText().toString();
            emailCreateAccount = etCreateAccountEmail.getText().toString();
            AccountService.getInstance().signUpAfterPayment(getActivity(), createAccountModel, callbackCreateAccountService);
        } catch (Exception e) {
            failureServiceHandler();
            LOG.e("callCreateAccountService", e.toString());
        }
    }

    /**
     * City, state and user zip come from the geocode and restaurant lookups, while the address zip
     * is the typed text; the preferred restaurant id comes from the restaurant search.
     */
    private CreateAccountAfterPaymentModel getCreateAccountModel(){
        CreateAccountAfterPaymentModel createAccountModel = new CreateAccountAfterPaymentModel();

        UserInfoRegister userInfo = new UserInfoRegister();
        NameUserModel name = new NameUserModel();
        AddressUserRegister address = new AddressUserRegister();

        name.setFirstname(etCreateAccountFirstName.getText().toString());
        name.setPrefix("");
        name.setSuffix("");
        name.setLastname(etCreateAccountLastName.getText().toString());

        address.setFirstName(etCreateAccountFirstName.getText().toString());
        address.setLastName(etCreateAccountLastName.getText().toString());
        address.setAddress1("");
        address.setAddress2("");
        address.setCity(city);
        address.setState(state);
        address.setZipcode(etCreateAccountZipCode.getText().toString());
        address.setCountry("US");

        userInfo.setDateofbirth(tvCreateAccountDateOfBirthInput.getText().toString());
        userInfo.setEmail(etCreateAccountEmail.getText().toString());
        userInfo.setZipcode(zipCode);
        userInfo.setPassword(etCreateAccountPassword.getText().toString());
        userInfo.setName(name);
        userInfo.setAddress(address);
        userInfo.setPreferredRestaurantId(mPrefferedRestaurantId);
        userInfo.setChannel("DARDENMOBILEAPP");
        userInfo.setSignupSource("cg_mapp_signup");

        createAccountModel.setUserinfo(userInfo);
        createAccountModel.setNotificationId("");
        createAccountModel.setSiteId("The%20Capital%20Grille%20Mobile%20Site");
        createAccountModel.setMobilePay(true);
        // Primary email opt-in "P" is set only when the insider switch is on.
        if (isJoinInsider) {
            createAccountModel.setPrimaryEmailOptin("P");
        }

        // A credit card token is sent with retention on, a gift card token with retention off.
        if (isUsedCC){
            createAccountModel.setMobilePayToken(paymentTokenCC);
            createAccountModel.setRetainCard(true);
        } else {
            createAccountModel.setMobilePayToken(paymentTokenGC);
            createAccountModel.setRetainCard(false);
        }

        return createAccountModel;
    }

    /**
     * Two codes map to inline alerts with the progress dialog closed; any other value, including a
     * raw unparsed error string, shows the service-off dialog.
     */
    private void loginErrorHandler(String errorCode) {
        switch (errorCode){
            case "invalidPassword":
                progressDialog(false);
                invalidLogInEmailPassNotMatch.setVisibility(View.VISIBLE);
                break;
            case "invalidLogin":
                progressDialog(false);
                invalidLogInEmailNotRegistered.setVisibility(View.VISIBLE);
                break;
            default:
                failureServiceHandler();
                break;
        }
    }

    /**
     * Reloads userInfo from the cached profile before counting cards, because checkSavedCCSize
     * decides the saved-card row that showSuccesLoginLayout then shows.
     */
    private void callbackLoginResponseSuccess() {
        getUserProfile();
        checkSavedCCSize();
        lytNonLoginUser.setVisibility(View.GONE);
        showSuccesLoginLayout(THANKS_FOR_LOGIN);
    }

    /**
     * Counts distinct cards; five or fewer mark the card as saved, more than five show the limit
     * popup and leave isCardSaved unchanged.
     */
    private void checkSavedCCSize(){
        if ((userInfo != null) && (userInfo.getCardsList() != null)){
            List<CreditCardSubmitModel> values =
                    com.dorvavio.droid.common.utils.CommonUtils.removeDuplicatedCard(userInfo.getCardsList());

            if (values.isEmpty() || values.size() <= 5) {
                isCardSaved = true;
            } else {
                showCommonPopUp("",REACH_MAX_CARD);
            }
        }
    }

    /**
     * On failure the error body is parsed for a code; when that fails the raw string itself goes
     * to loginErrorHandler.
     */
    private ServiceCallBack.ServiceListener callbackLogInService = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object result) {
            callbackLoginResponseSuccess();
            progressDialog(false);
        }

        @Override
        public void onFailure(String error) {
            ErrorModel errorModel = CommonUtils.convertJsonToClass(error, ErrorModel.class);
            if (errorModel != null && errorModel.getError() != null && errorModel.getError().getCode() != null) {
                String errorCode = errorModel.getError().getCode();
                loginErrorHandler(errorCode);
            }else{
                loginErrorHandler(error);
            }
        }
    };

    /**
     * The sign-in model is handed to the LoginRequestUtils instance before the request, which gets
     * the email and password from that same model.
     */
    private void callLogInService(){
        try {
            progressDialog(true);
            SignInAfterPaymentModel loginModel = getLogInModel();
            String password = loginModel.getPassword();
            String userName = loginModel.getEmailId();

            LoginRequestUtils loginRequestUtils = LoginRequestUtils.getInstance(getActivity());
            loginRequestUtils.setSignInModel(loginModel);

            loginRequestUtils.onRequestLogin(userName, password, callbackLogInService);
        } catch (Exception e) {
            failureServiceHandler();
            LOG.e("callLogInService", e.toString());
        }
    }

    /**
     * A credit card payment asks for the card to be kept and made default; a gift card payment
     * asks for neither.
     */
    private SignInAfterPaymentModel getLogInModel(){
        SignInAfterPaymentModel loginModel = new SignInAfterPaymentModel();

        loginModel.setEmailId(etLoginEmail.getText().toString());
        loginModel.setPassword(etLoginPassword.getText().toString());
        loginModel.setMobilepay(true);

        if (isUsedCC){
            loginModel.setMobilePayToken(paymentTokenCC);
            loginModel.setMarkCardAsDefault(true);
            loginModel.setRetaincard(true);
        } else {
            loginModel.setMobilePayToken(paymentTokenGC);
            loginModel.setMarkCardAsDefault(false);
            loginModel.setRetaincard(false);
        }

        return loginModel;
    }

    /**
     * Posts the receipt request against the orderId from the arguments; a BaseException shows the
     * service-off dialog.
     */
    private void sentEmailReceipt(){
        SentReceiptRequestModel model = getSentReceiptObject();
        try {
            progressDialog(true);
            PaymentService.getInstance().sendEmailReceipt(getActivity(),
                    orderId, model, callbackSentReceiptService);
        } catch (BaseException e) {
            failureServiceHandler();
            e.printStackTrace();
        }
    }

    /**
     * The request carries the typed address, the order's check number and the type "email".
     */
    private SentReceiptRequestModel getSentReceiptObject(){
        SentReceiptRequestModel model = new SentReceiptRequestModel();
        model.setEmailId(etEmailConfirmation.getText().toString());
        model.setCheckNumber(mobilePayOrder.getCheckNumber());
        model.setType("email");
        return model;
    }

    private ServiceCallBack.ServiceListener callbackSentReceiptService = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object result) {
            // After a receipt is sent, the same address is copied into the create-account email
            // field; the progress dialog closes on both branches.
            if (!CommonUtils.isResponseError(result.toString())) {
                showReceiptSentPopUp();
                String email = etEmailConfirmation.getText().toString();
                etCreateAccountEmail.setText(email);
            } else {
                failureServiceHandler();
            }
            progressDialog(false);
        }

        @Override
        public void onFailure(String error) {
            failureServiceHandler();
        }
    };

    /**
     * Shared fallback: closes the progress dialog and shows the service-off dialog.
     */
    private void failureServiceHandler(){
        progressDialog(false);
        CommonUtils.showServiceOffDialog(getActivity());
    }

    /**
     * Single-button popup with an OK label and no image.
     */
    private void showCommonPopUp(String title, String message) {
        CommonPopupDialog commonDialog = new CommonPopupDialog(getActivity());
        commonDialog.createDialog(title, message, getString(R.string.button_text_ok),
                null, false , getActivity());
        commonDialog.show();
    }

    private TextWatcher zipCodeWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Only exactly five digits start a lookup; "12345" qualifies, while "1234" or
            // "12345-6789" only reset isChangeLocation.
            if (s.length() > 0 && Pattern.compile("^\\d{5}$").matcher(s).matches()) {
                progressDialog(true);
                // Each matching edit posts its own delayed lookup on the current looper with
                // nothing cancelled, and the runnable reads the Editable when it runs, so it sends
                // the text present 200 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        geoCoder(s.toString());
                    }
                }, 200);
            } else {
                isChangeLocation = false;
            }
        }
    };

    /**
     * A BaseException ends the lookup with the dialog closed, a usage-error event and the
     * service-off dialog.
     */
    private void geoCoder(String param) {
        try {
            LocationService.getInstance().getLocationFromGoogle(getActivity(),
                    param, locationFromGoogleCallBack);
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError("Create Account", "Create Account service error",
                    "SERVER_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
            isChangeLocation = false;
        }
    }

    private ServiceCallBack.ServiceListener locationFromGoogleCallBack = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object result) {
            try {
                JSONObject jsonObject = new JSONObject(result.toString());
                // A "results" key that is missing or not an array raises JSONException or
                // ClassCastException; only JSONException is caught here.
                JSONArray jsonArray = (JSONArray) jsonObject.get(RESULTS);

                // An empty results array marks the zip invalid without showing any dialog.
                if (jsonArray.length() > 0) {
                    mappingRestaurantDetail(jsonObject);
                } else {
                    showErrorZipCode();
                    isChangeLocation = false;
                }
            } catch (JSONException e) {
                Log.e("ERROR", "a json exception was thrown", e);
                progressDialog(false);
                CommonUtils.setAnalyticsForUsageError("Create Account", "Create Account service error",
                        "SERVER_ERROR");
                CommonUtils.showServiceOffDialog(getActivity());
                isChangeLocation = false;
            }
        }

        @Override
        public void onFailure(String error) {
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError("Create Account", "Create Account service error",
                    "SERVER_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
            isChangeLocation = false;
        }

        // Closes the progress dialog and marks the zip invalid so sign-up validation fails.
        private void showErrorZipCode() {
            progressDialog(false);
            isValidZipCode = false;

        }
    };

    /**
     * Written by the geocode and restaurant search callbacks and read by isValidZipCodeFormat; it
     * keeps its last value until another lookup finishes.
     */
    private boolean isValidZipCode = false;

    private void mappingRestaurantDetail(JSONObject jsonObject) {
        try {

            double latitude = CommonUtils.getLongOrLatFromResponse(jsonObject, "lat");
            double longitude = CommonUtils.getLongOrLatFromResponse(jsonObject, "lng");

            HashMap<String, String> hashMapLocation = CommonUtils.getValueFromMappingRestaurantDetail(jsonObject);

            progressDialog(false);

            // Only a "us" country value, in any case, is accepted; anything else marks the zip
            // invalid.
            if ("us".equalsIgnoreCase(hashMapLocation.get("countryValue"))) {

                if (!isChangeLocation) {
                    city = hashMapLocation.get("cityValue");
                    state = hashMapLocation.get("stateValue");
                    zipCode = hashMapLocation.get("zipcodeValue");

                    // Moves the cursor to a position equal to the length of the returned zip
                    // value.
                    if (!hashMapLocation.get("zipcodeValue").isEmpty()) {
                        etCreateAccountZipCode.setSelection(hashMapLocation.get("zipcodeValue").length());
                    }

                    searchRestaurantLocationByLatLong(Double.toString(latitude), Double.toString(longitude), ZIP_CODE);
                } else {
                    searchRestaurantLocationByLatLong(Double.toString(latitude), Double.toString(longitude), LOCATION);
                }

                isChangeLocation = false;
                // Marked valid as soon as the geocode succeeds; the restaurant search it started
                // can set it to false later.
                isValidZipCode = true;
            } else {
                isValidZipCode = false;
            }
        } catch (JSONException e) {
            Log.e("ERROR", "a json exception was thrown", e);
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError("Create Account", "Create Account service error",
                    "SERVER_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
            isChangeLocation = false;
        }
    }

    /**
     * The isFrom tag decides what the result feeds: ZIP_CODE sets the preferred restaurant,
     * LOCATION filters the list, and an empty tag shows the no-locations alert.
     */
    private void searchRestaurantLocationByLatLong(String lat, String lng, final String isFrom) {

        try {
            LocationService.getInstance().searchRestaurantByLatLong(getActivity(),lat, lng, 0, 20, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object result) {
                    progressDialog(false);

                    restaurants = CommonUtils.convertJsonToClass(result.toString(), Restaurants.class);

                    if (!CommonUtils.isEmptyTextOrNull(isFrom)) {
                        if (ZIP_CODE.equalsIgnoreCase(isFrom)) {
                            isShowPrefferedLocation(true);
                        } else if (LOCATION.equalsIgnoreCase(isFrom)) {
                            collectRestaurantData();
                        }
                    } else {
                        CommonUtils.setAnalyticsForUsageError("Create Account", "Locations not found", "SERVER_ERROR");
                        showAlertDialog("We can't find any locations that match your search. Want to try again?");
                    }
                }

                @Override
                public void onFailure(String error) {
                    progressDialog(false);
                    // A failed search marks the zip invalid before showing the service-off dialog.
                    isShowPrefferedLocation(false);
                    CommonUtils.setAnalyticsForUsageError("Create Account", "Search restaurant service error", "SERVER_ERROR");
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            });
        } catch (Exception e) {
            Log.e("ERROR", "an exception was thrown", e);
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError("Create Account", "API error", "API_ERROR");
            showAlertDialog("Something went wrong, Please try again later.");
        }
    }

    /**
     * On success the first restaurant supplies the city, overwriting the geocoded one, and the
     * preferred restaurant id; an empty list or a failed search marks the zip invalid.
     */
    private void isShowPrefferedLocation(Boolean determineType) {
        if (determineType) {
            List<Restaurant> restaurantList = restaurants.getRestaurants();
            if (!restaurantList.isEmpty()) {
                Restaurant restaurant = restaurantList.get(0);
                city = restaurant.getAddress().getCity();
                mPrefferedRestaurantId = restaurant.getId();
                isValidZipCode = true;
            } else {
                isValidZipCode = false;
            }
        } else {
            isValidZipCode = false;
        }
    }

    /**
     * Rebuilds the restaurants field from entries whose address state equals the empty string
     * ignoring case; an empty list leaves the field untouched.
     */
    private void collectRestaurantData() {
        List<Restaurant> restaurantExist = new ArrayList<>();
        Restaurants restaurants = new Restaurants();
        List<Restaurant> restaurantList = this.restaurants.getRestaurants();

        if (!restaurantList.isEmpty()) {

            for (int i = 0; i < restaurantList.size(); i++) {
                if (restaurantList.get(i).getAddress().getState().equalsIgnoreCase("")) {
                    restaurantExist.add(restaurantList.get(i));
                }
            }

            restaurants.setRestaurants(restaurantExist);
            this.restaurants = restaurants;
        }
    }

    /**
     * Remote profile fetch whose result goes to userProfileCallback; a thrown exception closes the
     * progress dialog and shows the service-off dialog.
     */
    private void getUserProfileData(){
        progressDialog(true);

        try {
            ProfileService.getInstance().getUserInfo(getActivity(), userProfileCallback);
        } catch (Exception e) {
            Log.e("ERROR", "an exception was thrown", e);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    private ServiceCallBack.ServiceListener userProfileCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object responseResult) {
            try {
                JSONObject jsonObject = new JSONObject(responseResult.toString());
                if (!jsonObject.has("error")) {

                    // During sign-up isLogin is still false because LOGIN is only set in
                    // onSuccessProfileService, so a guest with the switch on gets the profile
                    // stored and the insider subscription posted first.
                    if (joinInsiderToggleButton != null && joinInsiderToggleButton.isChecked() && !isLogin) {
                        UserProfileModel lastSavedClass = storeUserProfileToLocalMemory(responseResult);
                        signUpInsider(lastSavedClass);
                        progressDialog(false);
                    } else {
                        onSuccessProfileService(responseResult);
                    }

                } else {
                    // An error body or a failed call signs a guest out, while a logged-in user
                    // only has the progress dialog closed.
                    if (!isLogin) {
                        onSignout();
                    } else {
                        progressDialog(false);
                    }
                }
            } catch (JSONException e) {
                Log.e("ERROR", "a json exception was thrown", e);
                progressDialog(false);
                CommonUtils.setAnalyticsForUsageError("Create Account", "Service error",
                        "SERVER_ERROR");
            }
        }

        @Override
        public void onFailure(String error) {
            if (!isLogin) {
                onSignout();
            } else {
                progressDialog(false);
            }
        }
    };

    /**
     * The subscription result goes to setSubscriptionCallback; a BaseException just closes the
     * progress dialog.
     */
    private void signUpInsider(UserProfileModel userProfile) {
        try {
            ProfileService.getInstance().signUpInsider(getActivity(), getEclubModel(userProfile), setSubscriptionCallback);
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
        }
    }

    /**
     * Uses the stored profile's email and birth date, reformatted by getDobFormatted, and looks up
     * the guest id and transactional status for that email.
     */
    private EClubModel getEclubModel(UserProfileModel userProfile){
        String dateOfBirth = getDobFormatted(userProfile.getUserInfo().getDateOfBirth());
        String emailId = userProfile.getUserInfo().getEmail();
        GuestInfoModel guestModel = new GuestInfoModel();
        EClubModel eClubModel = new EClubModel();
        guestModel.setEmail(emailId);
        guestModel.setDateOfBirth(dateOfBirth);
        guestModel.setGuestId(CommonUtils.getGuestId(getActivity(), emailId));
        guestModel.setTransactional(CommonUtils.getTransactionalStatus(getActivity(), emailId));

        eClubModel.setSource("DARDENMOBILEAPP");
        eClubModel.setStatus("Active");
        eClubModel.setScenario("cg_mapp_header");
        eClubModel.setChannel("DARDENMOBILEAPP");
        eClubModel.setDateOfBirth(dateOfBirth);
        // Timestamp is the current time in this pattern, with milliseconds and a zone offset.
        SimpleDateFormatterUS currentSdf = new SimpleDateFormatterUS("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
        String currentDate = currentSdf.format(new Date());
        eClubModel.setTimestamp(currentDate);

        eClubModel.setGuestInfo(guestModel);

        return eClubModel;
    }

    private ServiceCallBack.ServiceListener setSubscriptionCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object responseData) {

            try {
                JSONObject jsonObject = new JSONObject(responseData.toString());

                // A clean subscription response is passed on as the profile response; an error
                // body or a failed call falls back to the profile cached just before the
                // subscription was posted, so sign-up still completes.
                if (!jsonObject.has("error")) {
                    onSuccessProfileService(responseData);
                } else {
                    updateAfterRequestSetSubscription();
                }
            } catch (JSONException e) {
                Log.e("ERROR", "a json exception was thrown", e);
                progressDialog(false);
                CommonUtils.setAnalyticsForUsageError("Create Account", "Service error",
                        "SERVER_ERROR");
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }

        @Override
        public void onFailure(String error) {
            updateAfterRequestSetSubscription();
        }

        private void updateAfterRequestSetSubscription() {
            progressDialog(false);

            String userProfileCache = PreferenceManager.USER_PROFILE.getStringValue(getActivity());

            onSuccessProfileService(userProfileCache);
        }
    };

    /**
     * A captured sign-up password is encrypted and stored in EP, and an encryption error is only
     * logged; then the profile and login flags are stored and the activity result is set to OK.
     */
    private void onSuccessProfileService(Object response){
        try {
            String password;
            if (!CommonUtils.isEmptyTextOrNull(passwordCreateAccount)) {
                try {
                    SimpleCrypto simpleCrypto = SimpleCrypto.getInstance();
                    password = simpleCrypto.encrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER",
                            passwordCreateAccount);
                    PreferenceManager.EP.setStringValue(getActivity(), password);
                } catch (GeneralSecurityException e) {
                    Log.e("ERROR", "a general security exception was thrown", e);
                }
            }

            storeUserProfileToLocalMemory(response);

            PreferenceManager.LOGIN.setBooleanValue(getActivity(), true);
            PreferenceManager.IS_AFTER_LOGIN.setBooleanValue(getActivity(), true);
            PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(getActivity(), mPrefferedRestaurantId);

            getActivity().setResult(Activity.RESULT_OK);

            // Reloads userInfo from the just-stored cache, which deleteCreditCardFromProfile and
            // the success layout read.
            getUserProfile();

            // The sign-up path shows the confirmation, which also starts card cleanup; otherwise
            // cleanup starts directly.
            if (isCreateAccount) {
                confirmationSuccesCreateAccount();
            } else {
                deleteCreditCardFromProfile();
                progressDialog(false);
            }
        }catch (JsonSyntaxException e) {
            Log.e("ERROR", "a json syntax exception was thrown", e);
            CommonUtils.setAnalyticsForUsageError("Create Account", "Invalid response",
                    "SERVER_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
            progressDialog(false);
        }
    }

    /**
     * Marks the card as saved whatever payment method was used, clears the sign-up flag and
     * replaces the guest tabs with the success layout.
     */
    private void confirmationSuccesCreateAccount(){
        progressDialog(false);

        isCardSaved = true;
        isCreateAccount = false;
        lytNonLoginUser.setVisibility(View.GONE);
        showSuccesLoginLayout(THANKS_FOR_SIGN_UP);
    }

    /**
     * Parses MM/dd/yyyy and writes the day without a leading zero, so "03/05/yyyy" becomes
     * "03/5/yyyy"; text that does not parse is returned unchanged.
     */
    public String getDobFormatted(String alertDate) {
        SimpleDateFormat fromUser = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat myFormat = new SimpleDateFormat("MM/d/yyyy");
        String reformattedStr = "";
        try {
            reformattedStr = myFormat.format(fromUser.parse(alertDate));
        } catch (ParseException e) {
            return alertDate;
        }
        return reformattedStr;
    }

    /**
     * Reached only after a failed profile fetch for a guest; a clean sign-out clears the stored
     * profile, cookie and vault flag, then shows the service-off dialog.
     */
    private ServiceCallBack.ServiceListener userSignOutCallBack = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object responseResult) {
            try {
                progressDialog(false);
                JSONObject jsonObject = new JSONObject(responseResult.toString());
                if (!jsonObject.has("error")) {
                    PreferenceManager.USER_PROFILE.setStringValue(getActivity(), null);
                    PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), null);
                    PreferenceManager.EVER_CREATE_VAULT_BEFORE.setBooleanValue(getActivity(), false);
                    CommonUtils.showServiceOffDialog(getActivity());
                } else {
                    // Error bodies and failures go through the create-account error handler, so
                    // "userAlreadyExists" still shows its inline alert.
                    callbackCreateAccountResponseError(responseResult.toString());
                }
            } catch (JSONException e) {
                progressDialog(false);
                Log.e("ERROR", "a json exception was thrown", e);
                CommonUtils.setAnalyticsForUsageError("Create Account", "Sign out service error",
                        "SERVER_ERROR");
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }

        @Override
        public void onFailure(String error) {
            callbackCreateAccountResponseError(error);
        }
    };

    /**
     * A BaseException while signing out closes the dialog, records an API error and shows the
     * service-off dialog.
     */
    private void onSignout() {
        try {
            AccountService.getInstance().signOut(getActivity(), userSignOutCallBack);
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError("Create Account", "API error",
                    "API_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Builds email and text subscription blocks with one entry each, whose statuses follow the
     * insider switch when it exists, plus the sign-up email and the stored user id.
     */
    private UserProfileModel getUpdateUserProfileData() {


        UserProfileModel userProfileModel = new UserProfileModel();
        Subscriptions subscriptionsEmail;
        Subscriptions subscriptionsText;
        List<Subscription> emailSubscriptionlist = new ArrayList<>();
        List<Subscription> textSubscriptionlist = new ArrayList<>();

        subscriptionsEmail = new Subscriptions();
        subscriptionsText = new Subscriptions();
        Subscription subscription = new Subscription();
        Subscription subscription1 = new Subscription();

        subscriptionsEmail.setSource("cg_mapp_signup");
        subscriptionsText.setSource("cg_mapp_signup");

        if (joinInsiderToggleButton != null) {
            subscription.setStatus(joinInsiderToggleButton.isChecked());
            subscription1.setStatus(joinInsiderToggleButton.isChecked());

            subscriptionsEmail.setEmailSubscriptionStatus(joinInsiderToggleButton.isChecked());
            subscriptionsText.setTextSubscriptionStatus(joinInsiderToggleButton.isChecked());
        }
        emailSubscriptionlist.add(subscription);
        textSubscriptionlist.add(subscription1);

        subscriptionsEmail.setSubscriptions(emailSubscriptionlist);
        subscriptionsText.setSubscriptions(textSubscriptionlist);

        userProfileModel.setEmailSubscriptions(subscriptionsEmail);
        userProfileModel.setTextSubscriptions(subscriptionsText);
        userProfileModel.setEmail(emailCreateAccount);
        userProfileModel.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));

        return userProfileModel;
    }

    /**
     * Deleting credit card process
     **/

    private void deleteCreditCard() {
        // Removes the card at the current index; a BaseException closes the dialog, rolls back
        // profile data if the fragment is still attached, and ends the chain.
        CreditCardSubmitModel creditCardSubmitModel = cardsToDelete.get(deleteCardEnqueue);
        TransactionCreditCardModel transactionCreditCardModel =
                getTransactionCard(creditCardSubmitModel);
        try {
            progressDialog(true);
            PaymentService.getInstance().removeCreditCard(getActivity(),
                    transactionCreditCardModel, removeCardCallback);
        } catch (BaseException e) {
            progressDialog(false);
            if (isAdded()) {
                PaymentService.getInstance().rollbackUserProfileData(getActivity());
            }
        }
    }

    /*
        Handle request delete credit card
         */
    private ServiceCallBack.ServiceListener removeCardCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object result) {
            try {
                // A null return from commitUserProfileData leads to a profile refetch whose
                // callback moves on to the next card; any other return ends the chain here.
                String model =
                        ProfileService.getInstance().commitUserProfileData(getActivity(), result.toString());
                if (model == null) {
                    try {
                        ProfileService.getInstance().getUserInfo(getActivity(), requestProfileCallback);
                    } catch (Exception e) {
                        progressDialog(false);
                        Log.e("ERROR", "an exception was thrown", e);
                    }
                } else {
                    progressDialog(false);
                }
            } catch (Exception e) {
                progressDialog(false);
                Log.e("ERROR", "an exception was thrown", e);
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }

        @Override
        public void onFailure(String error) {
            // A failed delete closes the dialog and stops the chain without trying later cards.
            progressDialog(false);
        }
    };

    private ServiceCallBack.ServiceListener requestProfileCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object result) {
            // Advances the index after each refetch; with two cards, index 0 is deleted, 1 is
            // below 2 so index 1 is deleted, then 2 ends the chain; the fetched profile itself is
            // not used.
            deleteCardEnqueue++;
            if (deleteCardEnqueue < cardsToDelete.size()) {
                deleteCreditCard();
            } else {
                progressDialog(false);
            }
        }

        @Override
        public void onFailure(String error) {
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    };

}
