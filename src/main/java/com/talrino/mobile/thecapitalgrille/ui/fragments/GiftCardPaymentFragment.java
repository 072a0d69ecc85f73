/*
 * Runs checkout for a mailed gift card order. It reads the cached order and the stored profile
 * JSON, shows the price breakdown and any free bonus items, and lists saved cards, preselecting
 * the express checkout card or the default card. Tapping a card, or returning from a card entry
 * screen, writes a payment into paymentDetails and adjusts amountDue. Pay Now validates the
 * contact form, may ask for a CVV, and checks the card's billing address. It then reuses or
 * recreates the order through OrderService before submitting payment with submitOrderCallback.
 * Lifecycle flags (isOnActivityResult, isDestroyView, isPaused) control whether views are rebuilt
 * and whether the progress dialog may be shown.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.appsflyer.AppsFlyerLib;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.OrderService;
import com.talrino.mobile.thecapitalgrille.network.service.PaymentService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.activity.AddCreditCardActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.CreditCardListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.GiftCardByMailModel;
import com.talrino.mobile.thecapitalgrille.ui.model.GiftCardCreateOrders;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomDialog;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomMenuItem;
import com.talrino.mobile.thecapitalgrille.ui.view.InputCVVDialog;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CardAcknowledgementUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.AddressModel;
import com.dorvavio.droid.talrino.ui.model.BillingAddress;
import com.dorvavio.droid.talrino.ui.model.CardDetails;
import com.dorvavio.droid.talrino.ui.model.CreateOrderModel;
import com.dorvavio.droid.talrino.ui.model.CreateOrders;
import com.dorvavio.droid.talrino.ui.model.CreditCardSubmitModel;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.MenuItemModel;
import com.dorvavio.droid.talrino.ui.model.NameModel;
import com.dorvavio.droid.talrino.ui.model.OrdersModel;
import com.dorvavio.droid.talrino.ui.model.PaymentCardModel;
import com.dorvavio.droid.talrino.ui.model.PaymentDetails;
import com.dorvavio.droid.talrino.ui.model.PhoneModel;
import com.dorvavio.droid.talrino.ui.model.PricingSummary;
import com.dorvavio.droid.talrino.ui.model.SubmitOrderModel;
import com.dorvavio.droid.talrino.ui.model.TransactionDetailModel;
import com.dorvavio.droid.talrino.ui.model.TransactionModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCardPaymentFragment extends CustomFragment
        implements View.OnClickListener, CreditCardListAdapter.CreditCardItemClickedListener {

    /**
     * Bundle key set to true in the bundle sent to the order review screen after a successful
     * payment.
     */
    public static final String IS_GIFT_CARD_PAYMENT = "isGiftCardPayment";

    public static final String IS_BILLING_SHIPPING = "isBillingShipping";

    /**
     * Bundle key for the order id sent to the order review screen; the value is the server id held
     * in orderId at submit time.
     */
    public static final String GIFT_CARD_ORDER_ID = "giftCardOrderId";

    /**
     * Bundle key for the UserInfoModel built by getGuestProfile and sent to the review screen.
     */
    public static final String GIFT_CARD_GUEST_PROFILE = "giftCardGuestProfile";

    /**
     * Error ids returned by validateText; isValidateGiftCardForm matches each one, ignoring case,
     * to decide which inline error to show.
     */
    private static final String FIRST_NAME = "firstName";

    private static final String LAST_NAME = "lastName";

    private static final String EMAIL_ADDRESS = "emailAddress";

    private static final String CONFIRM_EMAIL_ADDRESS = "confirmEmailAddress";

    private static final String PHONE_NUMBER = "phoneNumber";

    private static final String PAYMENT_METHOD = "paymentMethod";

    /**
     * Key used both in the session token bundle and in the AddCreditCardActivity intent to pass
     * orderId.
     */
    public static final String ORDER_ID_DATA_KEY = "orderIdData";

    public static final String SESSION_TOKEN = "sessionToken";

    /**
     * Carries the order total formatted by amountFormatter with two decimals, not the remaining
     * amountDue field, e.g. 75.5f is sent as "75.50".
     */
    public static final String AMOUNT_DUE_KEY = "amountDue";

    public static final String UPDATE_ADDRESS_CC_KEY_BUNDLE = "updateAddressCC";

    /**
     * Intent extra carrying the raw float total to AddCreditCardActivity, alongside the formatted
     * AMOUNT_DUE_KEY string.
     */
    public static final String AMOUNT_PAYMENT = "amountPayment";

    /**
     * Request code for AddCreditCardActivity; onActivityResult reads the PAYMENT_RESULT extra and
     * routes on paymentType.
     */
    public static final int START_BAMS_VIEW = 8;

    /**
     * Request code whose result onActivityResult treats as an edited card, reloading the profile
     * before refreshing the card list.
     */
    public static final int UPDATE_ADDRESS_CC = 9;

    /**
     * A first word of letters only, then optional words that each follow exactly one whitespace
     * character and may also contain dots and apostrophes. "John Jr." passes; "O'Neil" fails
     * because the apostrophe sits in the first word; "Mary  Ann" with two spaces fails.
     */
    private static final Pattern namePattern = Pattern.compile("^[a-zA-Z]+(\\s[a-zA-Z\\.\\']+)*$");

    /**
     * Accepts any run of digits, parentheses, whitespace and hyphens, including an empty one, so
     * validateText checks length separately. "(555) 123-4567" passes and "555.123" fails.
     */
    private static final Pattern phoneNumberPattern = Pattern.compile("^[\\d\\(\\)\\s\\-]*$");

    private static final Pattern emailPattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    /**
     * Extra in a returned intent holding JSON that onActivityResult parses into
     * TransactionDetailModel.
     */
    public static final String PAYMENT_RESULT = "paymentResult";

    /**
     * Request code for the login screen started from the options menu; a RESULT_OK with it
     * switches this screen to logged-in mode.
     */
    public static final int REQUEST_CODE_PAYMENT_GIFT_CARD_LOGIN = 1;

    private View rootView = null;

    /**
     * Parsed from the USER_PROFILE preference; setArgumentsData, updateSavedCreditCardList and
     * setCreditCardListData each replace it with a fresh parse.
     */
    private UserProfileModel profileModel = null;

    /**
     * Pricing of the cached order, null until setGiftCardPricingSummary finds one; many later
     * steps read getTotal() from it.
     */
    private PricingSummary pricingSummary = null;

    /**
     * Set from profileModel only when that parse has user info; hideOrShowNoPhoneNumber and the
     * phone checks depend on whether it is null.
     */
    private UserInfoModel userInfo = null;

    private TextView amountDueTxt, subTotalItemTxt, shippingAmountTxt, totalAmountTxt, additionalBonusTxt,
            knifeSetBonusTxt, loginHeaderTxt, noCreditCardsListText, enterNewCreditCardTxt, requiredField;

    private ScrollView paymentScrollView;

    private LinearLayout formNotLoginUser, addNewCreditCards, additionalBonusLayout, alternateBonusLayout, knifeSetBonusLayout;

    private Button buttonPayNow;

    private CreditCardListAdapter creditCardListAdapter;

    private ListView creditCardListView;

    private EditText editFirstName, editLastName, editEmailAddress, editConfirmEmailAddress, editPhoneNumber;

    private TextView firstNameErrorMessage, lastNameErrorMessage, emailAddressErrorMessage,
            confirmEmailAddressErrorMessage, phoneNumberErrorMessage, emptyPaymentMethod;

    /**
     * Payments for the order. Index 0 is the entry whose CVV, transaction type and billing address
     * are used at submit time; onCreditCardItemClick appends, validateCreditCard removes, and the
     * card entry results replace index 0.
     */
    private List<PaymentDetails> paymentDetails = new ArrayList<>();

    /**
     * Cards backing the list view. The preselected or default card is swapped to index 0, and
     * addNewCreditCardClicked refuses to add more once it holds 5.
     */
    private List<CreditCardSubmitModel> mFundingCardsCC = new ArrayList<>();

    /**
     * Token of the card the adapter marks as default; validateGiftCardCreditCard sets it to the
     * preselected card's token, or null when no card was preselected.
     */
    private String defaultCC;

    /**
     * Keyed by card token, it keeps authTransID, transType and status of a deselected payment that
     * had an authorization. Selecting that card again rebuilds the payment from these values
     * instead of making a new vaulted entry.
     */
    private HashMap<String, HashMap<String, String>> temporaryCCPayment = new HashMap<>();

    private boolean isLoginUser = false;

    /**
     * Set when login completes on this screen. continueCreateGiftCardOrderService then recreates
     * the order instead of reusing the cached one, and onResume keeps isCardAcknowledgementMode.
     */
    private boolean isGiftCardAfterLogin = false;

    /**
     * Once true, onCreateView returns the existing rootView and onViewCreated skips reloading, so
     * typed values and selections survive the return from another activity.
     */
    private boolean isOnActivityResult = false;

    /**
     * Total minus the amount assigned to the selected card. Zero means the order is covered. The
     * checks use Float.floatToRawIntBits, so only +0.0f counts as zero.
     */
    private float amountDue = 0f;

    /**
     * Starts as the cached order's id and is replaced by the id in a createOrders response before
     * payment is submitted.
     */
    private String orderId = "";

    // Distinguishes a card being saved to the profile (SAVEDCARD) from a card used only for this order (CREDITCARD)
    private String paymentType = null;

    /**
     * Last request code seen by onActivityResult; onResume applies its own login refresh only
     * while it is still 0.
     */
    private int mRequestCode = 0;

    /**
     * Set in onStop and onDestroy, cleared in onResume and onActivityResult; while true,
     * showHideProgressDialog does nothing.
     */
    private boolean isDestroyView = false;

    /**
     * Set in onPause so that onResume runs its refresh only when returning from a pause, not on
     * the first resume.
     */
    private boolean isPaused = false;

    /**
     * Comma-joined validation causes built by validateText and sent to analytics when the form
     * fails.
     */
    private String errorAnalyticsMsg = "";

    /**
     * Tells the session token success handler to open the edit card screen with bundleUpdateCC
     * instead of a card entry screen; it is cleared there.
     */
    private boolean isUpdateCard = false;

    /**
     * Created on the first CVV request and then reused, so its click listener is the one attached
     * at creation.
     */
    private InputCVVDialog inputCVVDialog;

    /**
     * Last CVV entered; requestToAPIServer copies it onto the first payment's vaulted card.
     */
    private String cvvValue;

    private Bundle bundleUpdateCC;

    /**
     * Created once in onViewCreated; showHideProgressDialog expects it to exist.
     */
    private ProgressDialog mProgressDialog;

    // Card Acknowledgement
    private boolean isCardAcknowledgementMode;

    /**
     * Only assigned when the login menu is inflated for a guest; onResume checks it for null
     * before use.
     */
    private MenuItem loginItem;

    private CustomMenuItem loginView;

    /**
     * On success, records purchase analytics, opens the order review, and offers the rating
     * dialog; an exception in any of these steps ends in the generic error alert. On failure,
     * shows the alert first and then tries to read a code and message from the error body for
     * analytics.
     */
    private ServiceCallBack.ServiceListener submitOrderCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object response) {
            try {
                showHideProgressDialog(false);
                // Must run before openGiftCardOrderReview, which clears the gift card cache that
                // the analytics product string and count read.
                setTalrinoAnalytics();
                openGiftCardOrderReview();
                CommonUtils.showRattingAppDialog(getActivity());
                TalrinoAnalyticUtils.setTrackAction(getString(R.string.gc_payment_title), "Play Store Rate Us");
            } catch (Exception ex) {
                Log.e("ERROR", "an exception was thrown", ex);
                errorHandler();
            }
        }

        @Override
        public void onFailure(String error) {
            errorHandler();
            try {
                // If parsing throws JsonSyntaxException, the catch below records a generic server
                // error cause instead.
                ErrorModel errorList = CommonUtils.convertJsonToClass(error, ErrorModel.class);
                if (errorList != null && errorList.getError() != null) {
                    setTalrinoAnalyticsForError(true, errorList.getError().getMessage(), errorList.getError().getCode());
                }
            } catch (JsonSyntaxException je) {
                Log.e("ERROR", "a json syntax exception was thrown", je);
                setTalrinoAnalyticsForError(true, "Service/Connection error", "SERVER_ERROR");
            }
        }
    };

    public GiftCardPaymentFragment() {}

    @Override
    protected int getActivityTitleRes() {
        return R.string.gc_payment_title;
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!isOnActivityResult) {
            rootView = inflater.inflate(R.layout.gc_payment_fragment, container, false);
            amountDueTxt = rootView.findViewById(R.id.payment_amount_due);
            subTotalItemTxt = rootView.findViewById(R.id.subtotal_item_price);
            shippingAmountTxt = rootView.findViewById(R.id.shipping_amount);
            totalAmountTxt = rootView.findViewById(R.id.gc_total_amount);
            additionalBonusTxt = rootView.findViewById(R.id.gc_additional_bonus);
            knifeSetBonusTxt = rootView.findViewById(R.id.gc_bonus_knife_set);
            loginHeaderTxt = rootView.findViewById(R.id.gc_payment_login_text);
            noCreditCardsListText = rootView.findViewById(R.id.noSavedCardsListText);
            enterNewCreditCardTxt = rootView.findViewById(R.id.payment_add_new_cc_text);
            requiredField = rootView.findViewById(R.id.required_field_text);
            paymentScrollView = rootView.findViewById(R.id.payment_scrollview);
            formNotLoginUser = rootView.findViewById(R.id.gc_payment_not_login);
            // Error Message Fields
            firstNameErrorMessage = rootView.findViewById(R.id.empty_first_name_alert);
            lastNameErrorMessage = rootView.findViewById(R.id.empty_last_name_alert);
            emailAddressErrorMessage = rootView.findViewById(R.id.empty_email_address_alert);
            confirmEmailAddressErrorMessage = rootView.findViewById(R.id.empty_confirm_email_address_alert);
            phoneNumberErrorMessage = rootView.findViewById(R.id.empty_phone_number_alert);
            emptyPaymentMethod = rootView.findViewById(R.id.gc_empty_paymentMethod);
            // Bonus Items Layout
            knifeSetBonusLayout = rootView.findViewById(R.id.gc_order_knife_layout);
            additionalBonusLayout = rootView.findViewById(R.id.gc_additional_bonus_layout);
            alternateBonusLayout = rootView.findViewById(R.id.gc_alternate_bonus_layout);
            // Payment Method Fields
            addNewCreditCards = rootView.findViewById(R.id.addNewCC);
            creditCardListView = rootView.findViewById(R.id.credit_card_items);
            buttonPayNow = rootView.findViewById(R.id.buttonPayNow);
            CommonUtils.setupUI(getActivity(), formNotLoginUser);
            editFirstName = rootView.findViewById(R.id.payment_first_name_text);
            editLastName = rootView.findViewById(R.id.payment_last_name_text);
            editEmailAddress = rootView.findViewById(R.id.payment_email_address_text);
            editConfirmEmailAddress = rootView.findViewById(R.id.payment_confirm_email_address_text);
            editPhoneNumber = rootView.findViewById(R.id.payment_phone_number_text);
            // Listeners and Click events
            addNewCreditCards.setOnClickListener(this);
            buttonPayNow.setOnClickListener(this);
            // Reformats typed digits into (XXX) XXX-XXXX.
            editPhoneNumber.addTextChangedListener(new PhoneTextFormattingTextWatcher());
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isOnActivityResult) {
            isLoginUser = PreferenceManager.LOGIN.getBooleanValue(getActivity());
            if (!isLoginUser) {
                enterNewCreditCardTxt.setText(getString(R.string.enter_new_credit_cards));
            }
            setArgumentsData();
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.common_progress_message));
        }
    }

    // Card Acknowledgement
    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        // Clears the destroyed flag before hiding the dialog so that the dismiss is not skipped.
        isDestroyView = false;
        showHideProgressDialog(false);
        super.onResume();

        // Card Acknowledgement
        if (isPaused) {
            // Handles a login that finished without a result reaching onActivityResult: the
            // preference now says logged in, the guest menu exists, and no result code has been
            // recorded. The screen switches to logged-in mode the same way the login result branch
            // does.
            if (PreferenceManager.LOGIN.getBooleanValue(getActivity()) && loginItem != null && mRequestCode == 0) {
                this.isLoginUser = true;
                this.isGiftCardAfterLogin = true;
                loginItem.setVisible(false);
                loginView.setVisibility(View.GONE);
                updateSavedCreditCardList();
                hideOrShowNoPhoneNumber();
                resetErrorMessage();
                enterNewCreditCardTxt.setText(getString(R.string.add_credit_cards));
            } else if (isCardAcknowledgementMode) {
                setArgumentsData();
            }
            // Acknowledgement mode ends here unless login happened on this screen, so a later
            // resume does not reload again.
            if (!isGiftCardAfterLogin) {
                isCardAcknowledgementMode = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Together with onStop, this stops showHideProgressDialog from touching the dialog after
        // the view is gone.
        isDestroyView = true;
        super.onDestroy();
    }

    @Override
    public void onStop() {
        isDestroyView = true;
        super.onStop();
    }

    /**
     * Rebuilds the card list from scratch. It empties mFundingCardsCC, reparses the profile, makes
     * a new adapter marked with the profile's default token, and loads pricing. It then copies
     * every saved card while noting the express checkout and default indexes. After preselection
     * and duplicate removal it hands the list to the adapter and binds the adapter to the list
     * view.
     */
    private void setArgumentsData() {
        mFundingCardsCC.clear();
        profileModel = CommonUtils
                .convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
        boolean isProfileResponseValid = profileModel != null && profileModel.getUserInfo() != null;

        // Reset ListView when doing Log in and Gift Card Payment screen.
        noCreditCardsListText.setVisibility(View.VISIBLE);
        defaultCC = profileModel != null && profileModel.getUserInfo() != null ? profileModel.getUserInfo().getDefaultCreditCardPaymentToken() : "";
        creditCardListAdapter = new CreditCardListAdapter(getActivity(), defaultCC);
        creditCardListAdapter.setCreditCardItemClickedListener(this);
        creditCardListAdapter.clear();

        // Setup for Gift Card Pricing Model
        setGiftCardPricingSummary();

        if (isProfileResponseValid) {
            userInfo = profileModel.getUserInfo();
            if (userInfo.getCardsList() != null && userInfo.getCardsList().size() > 0) {
                String useDefaultSelectedCard = "";
                String expressCheckoutCC = "";
                noCreditCardsListText.setVisibility(View.GONE);
                String defaultDigitCard = userInfo.getDefaultCreditCardPaymentToken();
                // Example: with three cards where the express token matches index 1 and the
                // default token matches index 2, expressCheckoutCC is "1" and
                // useDefaultSelectedCard is "2". If several cards match a token, the last index
                // wins.
                for (int i = 0; i < userInfo.getCardsList().size(); i++) {
                    if (userInfo.getExpressCheckoutSettings() != null) {
                        String expressTokenCard = userInfo.getExpressCheckoutSettings().getCreditCard();
                        if (!CommonUtils.isEmptyTextOrNull(expressTokenCard)
                                && expressTokenCard.equalsIgnoreCase(userInfo.getCardsList().get(i).getPaymentCardToken())) {
                            expressCheckoutCC = Integer.toString(i);
                        }
                    }
                    if (!CommonUtils.isEmptyTextOrNull(defaultDigitCard)
                            && defaultDigitCard.equalsIgnoreCase(userInfo.getCardsList().get(i).getPaymentCardToken())) {
                        useDefaultSelectedCard = Integer.toString(i);
                    }
                    mFundingCardsCC.add(userInfo.getCardsList().get(i));
                }
                // Runs before duplicate removal because the recorded indexes refer to the list as
                // built in this loop.
                validateGiftCardCreditCard(expressCheckoutCC, useDefaultSelectedCard);
                mFundingCardsCC = com.dorvavio.droid.common.utils.CommonUtils.removeDuplicatedCard(mFundingCardsCC);
                creditCardListAdapter.appendData(mFundingCardsCC, true);
            } else {
                mFundingCardsCC = com.dorvavio.droid.common.utils.CommonUtils.removeDuplicatedCard(mFundingCardsCC);
                creditCardListAdapter.appendData(mFundingCardsCC, false);
                noCreditCardsListText.setVisibility(View.VISIBLE);
            }
        } else {
            mFundingCardsCC = com.dorvavio.droid.common.utils.CommonUtils.removeDuplicatedCard(mFundingCardsCC);
            creditCardListAdapter.appendData(mFundingCardsCC, false);
            noCreditCardsListText.setVisibility(View.VISIBLE);
        }

        hideOrShowNoPhoneNumber();
        creditCardListView.setAdapter(creditCardListAdapter);
    }

    /**
     * Hides all bonus rows, then fills subtotal, shipping (free-shipping text when the amount is
     * 0) and total from the cached order. It resets amountDue to the full total and records the
     * cached order id. Items priced "0" are grouped by name into bonus lines.
     */
    private void setGiftCardPricingSummary() {
        knifeSetBonusLayout.setVisibility(View.GONE);
        additionalBonusLayout.setVisibility(View.GONE);
        alternateBonusLayout.setVisibility(View.GONE);
        OrdersModel orders = CacheUtils.getInstance().getOrderDetailCache(getActivity());
        if (orders != null && orders.getOrders() != null) {
            CreateOrderModel createOrdersModel = orders.getOrders();
            this.orderId = createOrdersModel.getOrderId();
            if (createOrdersModel.getPricingSummary() != null) {
                this.pricingSummary = createOrdersModel.getPricingSummary();
                subTotalItemTxt.setText(getDollarStringValue(pricingSummary.getPrice()));
                if (pricingSummary.getShippingAmount() == 0) {
                    shippingAmountTxt.setText(getString(R.string.gc_free_shipping_text));
                } else {
                    shippingAmountTxt.setText(getDollarStringValue(pricingSummary.getShippingAmount()));
                }
                totalAmountTxt.setText(getDollarStringValue(pricingSummary.getTotal()));
                // Nothing is paid yet, so amountDue becomes the full total, e.g. 150 shows as
                // $150.00.
                setAmountDue(pricingSummary.getTotal(), 0.0f);
            }
            if (!createOrdersModel.getItems().isEmpty()) {
                HashMap<String, MenuItemModel> tempGiftCardBonus = new HashMap<>();
                for (int i = 0; i < createOrdersModel.getItems().size(); i++) {
                    MenuItemModel menuItemModel = createOrdersModel.getItems().get(i);
                    // The price is compared as the exact string "0", so an item priced "0.00" is
                    // not treated as a bonus.
                    if ("0".equalsIgnoreCase(menuItemModel.getPrice())) {
                        String itemName = menuItemModel.getName();
                        // The first item with a name is kept with its own quantity; each later
                        // item with the same name adds 1 to that stored item, whatever its own
                        // quantity. Two "Knife Set" items of quantity 1 display as "2 Knife Set".
                        if (!tempGiftCardBonus.containsKey(itemName)) {
                            tempGiftCardBonus.put(itemName, menuItemModel);
                        } else if (tempGiftCardBonus.containsKey(itemName)) {
                            MenuItemModel item = tempGiftCardBonus.get(itemName);
                            item.setQuantity(item.getQuantity() + 1);
                            tempGiftCardBonus.put(itemName, item);
                        }
                    }
                }
                if (!tempGiftCardBonus.isEmpty() && tempGiftCardBonus.size() > 0) {
                    for (Map.Entry<String, MenuItemModel> entry : tempGiftCardBonus.entrySet()) {
                        MenuItemModel value = entry.getValue();
                        String displayValue = value.getQuantity() + " " + value.getName();
                        // Lines whose text contains "knife set", ignoring case, go to the knife
                        // row and all others to the additional row. Each row shows only the last
                        // line written to it, in HashMap order; the alternate bonus row stays
                        // hidden.
                        if (displayValue.toLowerCase().contains("knife set")) {
                            knifeSetBonusTxt.setText(displayValue);
                            knifeSetBonusLayout.setVisibility(View.VISIBLE);
                        } else {
                            additionalBonusTxt.setText(displayValue);
                            additionalBonusLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Preselects one card: the express checkout index wins over the default index. The chosen card
     * gets a new vaulted payment for the full total appended to paymentDetails, amountDue drops to
     * 0, and the card is swapped to index 0. With cards [A, B, C] and express index "2", the list
     * becomes [C, B, A].
     */
    private void validateGiftCardCreditCard(String expressCheckoutCC, String defaultCC) {
        CreditCardSubmitModel creditCard = null;
        this.defaultCC = null;
        int position = 0;
        if (!CommonUtils.isEmptyTextOrNull(expressCheckoutCC)) {
            position = Integer.parseInt(expressCheckoutCC);
            creditCard = mFundingCardsCC.get(position);
        } else if (!CommonUtils.isEmptyTextOrNull(defaultCC)) {
            position = Integer.parseInt(defaultCC);
            creditCard = mFundingCardsCC.get(position);
        }

        if (creditCard != null && pricingSummary != null) {
            PaymentDetails paymentDetail = new PaymentDetails();
            CreditCardSubmitModel ccSubmitModel = new CreditCardSubmitModel();
            // Amounts here come from float-to-string concatenation, e.g. 50f gives "50.0", unlike
            // the two-decimal strings from amountFormatter.
            ccSubmitModel.setAmount(pricingSummary.getTotal() + "");
            ccSubmitModel.setAuthAmount(pricingSummary.getTotal() + "");
            ccSubmitModel.setTipAmount("0.00");
            ccSubmitModel.setPaymentCardToken(creditCard.getPaymentCardToken());
            ccSubmitModel.setCreditCardType(creditCard.getCardType());
            paymentDetail.setMakePayment("true");
            // Card Acknowledgement
            ccSubmitModel.setAccepted(creditCard.isAccepted());
            paymentDetail.setVaultedCard(ccSubmitModel);
            paymentDetails.add(paymentDetail);
            setAmountDue(pricingSummary.getTotal(), pricingSummary.getTotal());

            creditCard.setAmount(pricingSummary.getTotal() + "");
            creditCard.setAuthAmount(pricingSummary.getTotal() + "");
            mFundingCardsCC.set(position, creditCard);
            // Swap, not a move: the card that was first takes the chosen card's old slot, so the
            // other cards keep their positions.
            if (position != 0) {
                CreditCardSubmitModel tempCard = mFundingCardsCC.get(0);
                mFundingCardsCC.set(position, tempCard);
                mFundingCardsCC.set(0, creditCard);
            }
            // Only a preselected card marks defaultCC. Without one, defaultCC stays null and the
            // adapter is told nothing is selected.
            this.defaultCC = ccSubmitModel.getPaymentCardToken();
            creditCardListAdapter.setIsCardSelected(true);
        } else {
            creditCardListAdapter.setIsCardSelected(false);
        }
        creditCardListAdapter.setDefaultCard(this.defaultCC);
        creditCardListAdapter.setIsExpressCheckout(false);
    }

    private void setAmountDue(float totalAmount, float paidAmount) {
        // Example: total 100 and paid 100 give 0, shown as "$0.00"; total 100 and paid 0 give
        // "$100.00".
        amountDue = totalAmount - paidAmount;
        amountDueTxt.setText(getDollarStringValue(amountDue));
    }

    /**
     * Logged-in user with phones: the contact form is hidden. Logged-in user without phones: the
     * form shows name and email prefilled and locked, with confirm email hidden but filled so it
     * matches. Guest: the form and required note show, with name fields hidden and set to "guest"
     * so that they pass name validation.
     */
    private void hideOrShowNoPhoneNumber() {
        formNotLoginUser.setVisibility(View.GONE);
        requiredField.setVisibility(View.GONE);
        if (isLoginUser && userInfo != null) {
            if (userInfo.getPhones().isEmpty()) {
                loginHeaderTxt.setVisibility(View.GONE);
                formNotLoginUser.setVisibility(View.VISIBLE);
                editFirstName.setVisibility(View.VISIBLE);
                editLastName.setVisibility(View.VISIBLE);
                editFirstName.setText(userInfo.getName().getFirstname());
                editFirstName.setAlpha(0.7f);
                editFirstName.setEnabled(false);
                editFirstName.setFocusable(false);
                editLastName.setText(userInfo.getName().getLastname());
                editLastName.setAlpha(0.7f);
                editLastName.setEnabled(false);
                editLastName.setFocusable(false);
                editEmailAddress.setText(userInfo.getEmail());
                editEmailAddress.setAlpha(0.7f);
                editEmailAddress.setEnabled(false);
                editEmailAddress.setFocusable(false);
                editConfirmEmailAddress.setText(userInfo.getEmail());
                editConfirmEmailAddress.setAlpha(0.7f);
                editConfirmEmailAddress.setEnabled(false);
                editConfirmEmailAddress.setFocusable(false);
                editConfirmEmailAddress.setVisibility(View.GONE);
            }
        } else if (!isLoginUser) {
            formNotLoginUser.setVisibility(View.VISIBLE);
            requiredField.setVisibility(View.VISIBLE);
            editFirstName.setVisibility(View.GONE);
            editLastName.setVisibility(View.GONE);
            editFirstName.setText("guest");
            editLastName.setText("guest");
        }
    }

    /**
     * Validates the contact form and, unless called for adding a card, the payment; every earlier
     * error is hidden first. For a logged-in user without a phone, name errors are never shown. On
     * failure it logs the joined causes to analytics and scrolls to the top.
     */
    private boolean isValidateGiftCardForm(boolean isAddNewCreditCardClicked) {
        String firstName = editFirstName.getText().toString().trim();
        String lastName = editLastName.getText().toString().trim();
        String emailAddress = editEmailAddress.getText().toString().trim();
        String confirmEmailAddress = editConfirmEmailAddress.getText().toString().trim();
        String phoneNumber = editPhoneNumber.getText().toString().trim();

        List<String> errors = validateText(firstName, lastName, emailAddress, confirmEmailAddress, phoneNumber,
                isAddNewCreditCardClicked);
        resetErrorMessage();
        CommonUtils.hideSoftKeyboard(getActivity());
        if (!errors.isEmpty()) {
            boolean hasNoPhone = false;
            for (int i = 0; i < errors.size(); i++) {
                // This check does not depend on the error, so any error at all sets hasNoPhone for
                // such a user.
                if (isLoginUser && userInfo != null && userInfo.getPhones().isEmpty()) {
                    hasNoPhone = true;
                } else {
                    if (FIRST_NAME.equalsIgnoreCase(errors.get(i))) {
                        firstNameErrorMessage.setVisibility(View.VISIBLE);
                    }
                    if (LAST_NAME.equalsIgnoreCase(errors.get(i))) {
                        lastNameErrorMessage.setVisibility(View.VISIBLE);
                    }
                }
                if (EMAIL_ADDRESS.equalsIgnoreCase(errors.get(i))) {
                    emailAddressErrorMessage.setVisibility(View.VISIBLE);
                }
                if (CONFIRM_EMAIL_ADDRESS.equalsIgnoreCase(errors.get(i))) {
                    confirmEmailAddressErrorMessage.setVisibility(View.VISIBLE);
                }
                if (PHONE_NUMBER.equalsIgnoreCase(errors.get(i))) {
                    phoneNumberErrorMessage.setVisibility(View.VISIBLE);
                }
                if (PAYMENT_METHOD.equalsIgnoreCase(errors.get(i))) {
                    errorEmptyPaymentMethods();
                }
            }
            // Logged in users without a phone only need a valid phone number
            if (hasNoPhone && phoneNumberErrorMessage.getVisibility() != View.VISIBLE) {
                return true;
            }
            setTalrinoAnalyticsForError(false, errorAnalyticsMsg, "");
            paymentScrollView.smoothScrollTo(0, 0);
            return false;
        }
        return true;
    }

    private void resetErrorMessage() {
        firstNameErrorMessage.setVisibility(View.GONE);
        lastNameErrorMessage.setVisibility(View.GONE);
        emailAddressErrorMessage.setVisibility(View.GONE);
        confirmEmailAddressErrorMessage.setVisibility(View.GONE);
        phoneNumberErrorMessage.setVisibility(View.GONE);
        emptyPaymentMethod.setVisibility(View.GONE);
    }

    private boolean isValid(String text, Pattern pattern) {
        // matches() needs the whole string to fit the pattern, not just a part of it.
        return pattern.matcher(text).matches();
    }

    /**
     * Each field adds at most one error id and sets the matching message text; causes are joined
     * into errorAnalyticsMsg in field order. Confirm email fails when the email is empty or the
     * two differ ignoring case, always using the empty-confirm message.
     */
    private List<String> validateText(String firstName, String lastName, String emailAddress, String confirmEmailAddress, String phoneNumber,
            boolean isAddNewCreditCardClicked) {
        errorAnalyticsMsg = "";
        List<String> errorMessages = new ArrayList<>();
        if (firstName == null || "".equalsIgnoreCase(firstName)) {
            errorMessages.add(FIRST_NAME);
            firstNameErrorMessage.setText(R.string.empty_first_name_alert);
            setErrorAnalyticsMsg("appValidation empty first name");
        } else if (!isValid(firstName, namePattern)) {
            errorMessages.add(FIRST_NAME);
            firstNameErrorMessage.setText(R.string.invalid_first_name_alert);
            setErrorAnalyticsMsg("appValidation invalid first name");
        }
        if (lastName == null || "".equalsIgnoreCase(lastName)) {
            errorMessages.add(LAST_NAME);
            lastNameErrorMessage.setText(R.string.empty_last_name_alert);
            setErrorAnalyticsMsg("appValidation empty last name");
        } else if (!isValid(lastName, namePattern)) {
            errorMessages.add(LAST_NAME);
            lastNameErrorMessage.setText(R.string.invalid_last_name_alert);
            setErrorAnalyticsMsg("appValidation invalid last name");
        }
        if (emailAddress == null || "".equalsIgnoreCase(emailAddress)) {
            errorMessages.add(EMAIL_ADDRESS);
            emailAddressErrorMessage.setText(R.string.reg_error_email_empty);
            setErrorAnalyticsMsg("appValidation empty email");
        } else if (!isValid(emailAddress, emailPattern)) {
            errorMessages.add(EMAIL_ADDRESS);
            emailAddressErrorMessage.setText(R.string.reg_error_email_invalid);
            setErrorAnalyticsMsg("appValidation invalid email");
        }
        if (confirmEmailAddress == null || "".equalsIgnoreCase(emailAddress) || !confirmEmailAddress.equalsIgnoreCase(emailAddress)) {
            errorMessages.add(CONFIRM_EMAIL_ADDRESS);
            confirmEmailAddressErrorMessage.setText(R.string.reg_error_confirm_email_empty);
            setErrorAnalyticsMsg("appValidation empty confirm email");
        }
        // Length includes formatting characters, so "(555) 123-4567" is 14 characters and passes;
        // any input shorter than 10 characters gets the empty-or-short message.
        if (CommonUtils.isEmptyTextOrNull(phoneNumber) || phoneNumber.length() < 10) {
            errorMessages.add(PHONE_NUMBER);
            phoneNumberErrorMessage.setText(R.string.phone_number_empty_alert);
            setErrorAnalyticsMsg("appValidation empty or not 10-digit phone number");
        } else if (!isValid(phoneNumber, phoneNumberPattern)) {
            errorMessages.add(PHONE_NUMBER);
            phoneNumberErrorMessage.setText(getString(R.string.phone_number_regex_alert));
            setErrorAnalyticsMsg("appValidation empty phone number");
        }
        // Add-card flows skip the payment check because the card being added becomes the payment.
        if (!isAddNewCreditCardClicked) {
            if (Float.floatToRawIntBits(amountDue) != 0) {
                errorMessages.add(PAYMENT_METHOD);
            }
        }
        return errorMessages;
    }

    private String getDollarStringValue(Object text) {
        // NumberFormat.format accepts any Number, e.g. 25.5f gives "$25.50".
        return NumberFormat.getCurrencyInstance(new Locale("en", "US")).format(text);
    }

    /**
     * Submits payment for orderId. A logged-in user under the card acknowledgement mandate whose
     * last payment uses an unaccepted vaulted card is sent to payment settings instead, and
     * nothing is submitted. Otherwise the first payment gets the CVV and transaction type "TGC",
     * and the order is sent as "payOnline".
     */
    private void requestToAPIServer() {
        // Card Acknowledgement
        if (isLoginUser && CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity())) {
            if (!paymentDetails.isEmpty() && paymentDetails.get(paymentDetails.size() - 1).getVaultedCard() != null
                    && !paymentDetails.get(paymentDetails.size() - 1).getVaultedCard().isAccepted()) {
                PreferenceManager.IS_CARD_ACKNOWLEDGEMENT_UPDATE_DIALOG_SHOWED.setBooleanValue(getActivity(), false);
                CardAcknowledgementUtils.showPaymentSettingsDialog(getActivity());
                isCardAcknowledgementMode = true;
                return;
            }
        }

        showHideProgressDialog(true);
        try {
            SubmitOrderModel submitOrderModel = new SubmitOrderModel();
            submitOrderModel.setOrderId(orderId);
            // Only a vaulted card carries the CVV; a card entered this session already holds its
            // authorization fields.
            if (paymentDetails.get(0).getVaultedCard() != null) {
                paymentDetails.get(0).getVaultedCard().setPaymentCVV(cvvValue);
            }
            paymentDetails.get(0).setTransType("TGC");
            submitOrderModel.setPaymentDetails(paymentDetails);
            submitOrderModel.setPaymentOption("payOnline");
            OrderService.getInstance().submitOrders(getActivity(), submitOrderModel, submitOrderCallback);
        } catch (BaseException be) {
            Log.e("ERROR", "a base exception was thrown", be);
            errorHandler();
        }
    }

    /**
     * Goes on only when amountDue is zero and a payment exists. A card with no billing address
     * leads nowhere here; one whose address lacks address1 goes to the edit card flow instead of
     * creating the order.
     */
    private void createGiftCardOrderService() {
        // Checking for CC Address before doing anything.
        if (isValidAmountDue()) {
            BillingAddress cardAddress = getCCBilingAddress();
            if (cardAddress != null) {
                if (cardAddress.getAddress1() == null) {
                    updateAddressForCC();
                } else {
                    continueCreateGiftCardOrderService(cardAddress);
                }
            }
        }
    }

    /**
     * Decides whether the cached order can be paid as is. Reuse happens only for a logged-in user
     * under the billing-address threshold who has a phone (or no parsed profile). Every gift card
     * must also have a shipping address, and login must not have happened on this screen.
     * Otherwise a new order is built from the cached gift cards, and its id is used for payment.
     */
    private void continueCreateGiftCardOrderService(BillingAddress creditCardAddress) {
        OrdersModel ordersModel = CacheUtils.getInstance().getOrderDetailCache(getActivity());
        boolean isSendShippingAddress = checkBillingShipingByOrderModel(ordersModel);
        GiftCardByMailModel cachedGiftCardOrders = CacheUtils.getInstance().getGiftCardOrderCache(getActivity());
        List<CardDetails> cardDetails = cachedGiftCardOrders.getGiftCardList();
        // A null profileModel short-circuits the phone check, so only a parsed profile with no
        // phones forces recreation.
        if (isLoginUser && !isSendShippingAddress && (profileModel == null || !profileModel.getUserInfo().getPhones().isEmpty())) {
            boolean isNotUsingShippingAddress = false;
            // Stops at the first gift card with no shipping address; one such card means the
            // card's billing address is attached to the new order.
            for (int i = 0; !isNotUsingShippingAddress && i < cardDetails.size(); i++) {
                if (cardDetails.get(i).getShippingAddress() == null) {
                    isNotUsingShippingAddress = true;
                }
            }

            if (!isNotUsingShippingAddress && !isGiftCardAfterLogin) { requestToAPIServer(); } else {
                GiftCardCreateOrders giftCardCreateOrders = new GiftCardCreateOrders(getActivity(), cardDetails);
                if (isNotUsingShippingAddress) {
                    giftCardCreateOrders.setBillingAddress(creditCardAddress);
                }
                giftCardRequestOrder(giftCardCreateOrders.getGiftCardOrders());
            }
        } else {
            GiftCardCreateOrders giftCardCreateOrders = new GiftCardCreateOrders(getActivity(), cardDetails);
            // At or above the billing-address threshold, the new order is marked to use the card's
            // billing address.
            if (isSendShippingAddress) {
                giftCardCreateOrders.setIsSentToBillingAddress(isSendShippingAddress);
                giftCardCreateOrders.setBillingAddress(creditCardAddress);
            }

            if (!isLoginUser) {
                // Guests supply their name, email and phone through the form values.
                giftCardCreateOrders.updateUserInformation(getGuestProfile());
            }
            // A logged-in user with no saved phone sends the phone typed into the form.
            if (profileModel != null && profileModel.getUserInfo().getPhones().isEmpty()) {
                giftCardCreateOrders.setPhoneNumber(editPhoneNumber.getText().toString().trim());
            }
            giftCardRequestOrder(giftCardCreateOrders.getGiftCardOrders());
        }
    }

    /**
     * Packs the selected card for the edit card screen and sets isUpdateCard, so the session token
     * success opens that screen.
     */
    private void updateAddressForCC() {
        bundleUpdateCC = new Bundle();
        Serializable paymentInfoCreditCardDataKey = getSelectedCreditCard();
        bundleUpdateCC.putSerializable("paymentInfoCreditCardDataKey", paymentInfoCreditCardDataKey);
        isUpdateCard = true;
        getSessionToken(false);
    }

    /**
     * Looks up the listed card matching the first payment's card token, ignoring case. Returns
     * null when there is no match. This expects paymentDetails to be non-empty.
     */
    private Serializable getSelectedCreditCard() {
        PaymentDetails firstPayment = paymentDetails.get(0);
        CreditCardSubmitModel firstCard = firstPayment.getVaultedCard() != null ? firstPayment.getVaultedCard() : firstPayment.getCreditCard();
        String cardTokenKey = firstCard.getPaymentCardToken();
        for (int i = 0; i < mFundingCardsCC.size(); i++) {
            CreditCardSubmitModel creditCard = mFundingCardsCC.get(i);
            if (creditCard.getPaymentCardToken().equalsIgnoreCase(cardTokenKey)) {
                return creditCard;
            }
        }
        return null;
    }

    /**
     * A card entered this session carries its own billing address. A vaulted payment holds only
     * the token, so the full card is looked up in mFundingCardsCC, ignoring case. Null is returned
     * when there is no payment or no match.
     */
    private BillingAddress getCCBilingAddress() {
        BillingAddress creditCardAddress = null;
        if (paymentDetails != null && !paymentDetails.isEmpty()) {
            PaymentDetails paymentDetail = paymentDetails.get(0);
            if (paymentDetail.getCreditCard() != null) {
                creditCardAddress = paymentDetail.getCreditCard().getBillingAddress();
            } else if (paymentDetail.getVaultedCard() != null) {
                CreditCardSubmitModel vaultedCard = null;
                String keyToken = paymentDetail.getVaultedCard().getPaymentCardToken();
                for (int i = 0; vaultedCard == null && i < mFundingCardsCC.size(); i++) {
                    CreditCardSubmitModel creditCard = mFundingCardsCC.get(i);
                    if (creditCard.getPaymentCardToken().equalsIgnoreCase(keyToken)) {
                        vaultedCard = creditCard;
                        creditCardAddress = vaultedCard.getBillingAddress();
                    }
                }
            }
        }
        return creditCardAddress;
    }

    /**
     * True when the order subtotal reaches the integer GC_BILLING_ADDRESS_AMOUNT preference; with
     * a threshold of 500, a price of exactly 500 returns true.
     */
    private boolean checkBillingShipingByOrderModel(OrdersModel ordersModel) {
        if (ordersModel != null && ordersModel.getOrders() != null) {
            CreateOrderModel createOrders = ordersModel.getOrders();
            if (createOrders.getPricingSummary() != null && createOrders.getPricingSummary()
                    .getPrice() >= PreferenceManager.GC_BILLING_ADDRESS_AMOUNT.getIntegerValue(getActivity())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a String response is inspected further; any other type or a failure ends in the generic
     * error alert.
     */
    private void giftCardRequestOrder(CreateOrders createOrders) {
        showHideProgressDialog(true);
        try {
            OrderService.getInstance().createOrders(getActivity(), createOrders, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object response) {
                    if (response instanceof String) {
                        checkResponseCreateOrderService(response);
                    } else {
                        errorHandler();
                    }
                }

                @Override
                public void onFailure(String error) {
                    errorHandler();
                }
            });
        } catch (BaseException be) {
            Log.e("ERROR", "a base exception was thrown", be);
            errorHandler();
        }
    }

    /**
     * A body with "error" shows the alert. A body with "orders" takes the new order id and submits
     * payment. With neither key no branch runs. A JSON parse error only hides the progress dialog,
     * without an alert.
     */
    private void checkResponseCreateOrderService(Object response) {
        try {
            JSONObject responseObject = new JSONObject(response.toString());
            if (responseObject.has("error")) {
                errorHandler();
            } else if (responseObject.has("orders")) {
                OrdersModel ordersModel = CommonUtils.convertJsonToClass(response.toString(), OrdersModel.class);
                if (ordersModel != null && ordersModel.getOrders() != null) {
                    orderId = ordersModel.getOrders().getOrderId();
                    requestToAPIServer();
                } else {
                    errorHandler();
                }
            }
        } catch (JSONException je) {
            showHideProgressDialog(false);
            Log.e("ERROR", "a json exception was thrown", je);
        }
    }

    /**
     * Clears the saved cookie for guests and the gift card order cache. It builds the review
     * profile from the form, copies the billing address of the paying card into an AddressModel,
     * and navigates to the order review.
     */
    private void openGiftCardOrderReview() {
        CreditCardSubmitModel selectedCard = null;
        if (!isLoginUser) {
            PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), null);
        }
        CacheUtils.getInstance().clearGiftCardOrderCache(getActivity());
        // Built from the form fields for every user; for guests the names are then replaced by the
        // card's billing names.
        UserInfoModel guestUserInfo = getGuestProfile().getUserInfo();
        if (!paymentDetails.isEmpty()) {
            PaymentDetails paymentDetail = paymentDetails.get(0);
            if (paymentDetail.getCreditCard() != null) {
                selectedCard = paymentDetail.getCreditCard();
            } else if (paymentDetail.getVaultedCard() != null) {
                CreditCardSubmitModel vaultedCard = paymentDetail.getVaultedCard();
                for (int i = 0; selectedCard == null && i < mFundingCardsCC.size(); i++) {
                    if (mFundingCardsCC.get(i).getPaymentCardToken()
                            .equalsIgnoreCase(vaultedCard.getPaymentCardToken())) {
                        selectedCard = mFundingCardsCC.get(i);
                    }
                }
            }
            if (selectedCard != null && selectedCard.getBillingAddress() != null) {
                BillingAddress billingAddress = selectedCard.getBillingAddress();
                AddressModel addressModel = new AddressModel();
                if (!isLoginUser) {
                    guestUserInfo.getName().setFirstname(billingAddress.getFirstName());
                    guestUserInfo.getName().setLastname(billingAddress.getLastName());
                }
                // Each address part prefers the newer field name and falls back to the older one,
                // e.g. addressLine1 over address1 and postalCode over zip.
                if (!CommonUtils.isEmptyTextOrNull(billingAddress.getAddressLine1())) {
                    addressModel.setAddressLine1(billingAddress.getAddressLine1());
                } else if (!CommonUtils.isEmptyTextOrNull(billingAddress.getAddress1())) {
                    addressModel.setAddressLine1(billingAddress.getAddress1());
                }
                if (!CommonUtils.isEmptyTextOrNull(billingAddress.getAddressLine2())) {
                    addressModel.setAddressLine2(billingAddress.getAddressLine2());
                } else if (!CommonUtils.isEmptyTextOrNull(billingAddress.getAddress2())) {
                    addressModel.setAddressLine2(billingAddress.getAddress2());
                }
                if (!CommonUtils.isEmptyTextOrNull(billingAddress.getCity())) {
                    addressModel.setCity(billingAddress.getCity());
                }
                if (!CommonUtils.isEmptyTextOrNull(billingAddress.getPostalCode())) {
                    addressModel.setZipcode(billingAddress.getPostalCode());
                } else if (!CommonUtils.isEmptyTextOrNull(billingAddress.getZip())) {
                    addressModel.setZipcode(billingAddress.getZip());
                }
                if (!CommonUtils.isEmptyTextOrNull(billingAddress.getState())) {
                    addressModel.setState(billingAddress.getState());
                }
                if (!CommonUtils.isEmptyTextOrNull(billingAddress.getCountry())) {
                    addressModel.setCountry(billingAddress.getCountry());
                }
                guestUserInfo.setAddress(addressModel);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_GIFT_CARD_PAYMENT, true);
        bundle.putString(GIFT_CARD_ORDER_ID, orderId);
        bundle.putSerializable(GIFT_CARD_GUEST_PROFILE, guestUserInfo);
        sendNavigationData(FragmentNavigation.GIFT_CARD_ORDER_REVIEW, bundle);
    }

    /**
     * Uses the untrimmed form values, types the phone as "Primary", and leaves the address empty
     * for the caller to fill.
     */
    private UserProfileModel getGuestProfile() {
        String firstName = editFirstName.getText().toString();
        String lastName = editLastName.getText().toString();
        String emailAddress = editEmailAddress.getText().toString();
        String phone = editPhoneNumber.getText().toString();

        UserProfileModel guestProfileModel = new UserProfileModel();
        UserInfoModel userInfoModel = new UserInfoModel();
        NameModel nameModel = new NameModel();
        nameModel.setFirstname(firstName);
        nameModel.setLastname(lastName);

        PhoneModel phoneModel = new PhoneModel();
        phoneModel.setPhonenumber(phone);
        phoneModel.setType("Primary");

        userInfoModel.setName(nameModel);

        userInfoModel.setPhone(phoneModel);
        userInfoModel.setEmail(emailAddress);
        guestProfileModel.setUserInfo(userInfoModel);
        return guestProfileModel;
    }

    /**
     * Nonzero due with a payment present shows the select-payment alert. No payment at all fails,
     * and shows the inline message only when the user has no card list. Otherwise the inline
     * message is hidden and the check passes.
     */
    private boolean isValidAmountDue() {
        String message = getString(R.string.gc_payment_select_payment_method);
        boolean isValid = true;
        if (Float.floatToRawIntBits(amountDue) != 0 && !paymentDetails.isEmpty()) {
            showAlertDialog(message);
            isValid = false;
        } else if (paymentDetails.isEmpty()) {
            if (userInfo == null || userInfo.getCardsList() == null) {
                emptyPaymentMethod.setVisibility(View.VISIBLE);
            }
            isValid = false;
        } else {
            emptyPaymentMethod.setVisibility(View.GONE);
        }
        return isValid;
    }

    /**
     * Credit Card Manipulation Logic
     */
    private boolean validateCreditCard(CreditCardSubmitModel ccSubmitModel, boolean deselectCard) {
        boolean isCardFound = false;
        if (paymentDetails != null && !paymentDetails.isEmpty()) {
            for (int i = 0; !isCardFound && i < paymentDetails.size(); i++) {
                PaymentDetails paymentDetail = paymentDetails.get(i);
                CreditCardSubmitModel cardSubmitModel;
                if (paymentDetail.getCreditCard() != null) {
                    cardSubmitModel = paymentDetail.getCreditCard();
                } else if (paymentDetail.getVaultedCard() != null) {
                    cardSubmitModel = paymentDetail.getVaultedCard();
                } else {
                    continue;
                }
                String cardTokenKey = cardSubmitModel.getPaymentCardToken();
                if (deselectCard && cardTokenKey.equalsIgnoreCase(ccSubmitModel.getPaymentCardToken())) {
                    updateAmountDue(ccSubmitModel);
                    ccSubmitModel.setAmount(null);
                    ccSubmitModel.setAuthAmount(null);
                    creditCardListAdapter.setIsCardSelected(false);
                    isCardFound = true;
                } else if (!deselectCard && !CommonUtils.isEmptyTextOrNull(cardSubmitModel.getAmount())) {
                    // Example: card A holds 100 with amountDue 0; clicking card B releases A's
                    // payment here and sets amountDue to 100 for B to take.
                    amountDue = CommonUtils.parseFloat(cardSubmitModel.getAmount());
                    isCardFound = true;
                }
                if (isCardFound) {
                    setCurrentPaymentDetail(paymentDetail, cardTokenKey);
                    amountDueTxt.setText(getDollarStringValue(amountDue));
                    // Removal happens inside the loop, but isCardFound ends it at once, so no
                    // later index is skipped.
                    paymentDetails.remove(i);
                }
            }
        }
        return isCardFound;
    }

    private void updateAmountDue(CreditCardSubmitModel cardSubmitModel) {
        // Adds the released amount back, e.g. a payment of "100.0" with amountDue 0 gives 100.
        if (!CommonUtils.isEmptyTextOrNull(cardSubmitModel.getAmount())) {
            amountDue += CommonUtils.parseFloat(cardSubmitModel.getAmount());
        }
    }

    private void setCurrentPaymentDetail(PaymentDetails paymentDetail, String cardTokenKey) {
        // Only payments with an authorization id are kept; plain vaulted selections are rebuilt
        // from the card on the next tap.
        if (!CommonUtils.isEmptyTextOrNull(paymentDetail.getAuthTransID())) {
            HashMap<String, String> paymentInformation = new HashMap<>();
            paymentInformation.put("authTransID", paymentDetail.getAuthTransID());
            paymentInformation.put("transType", paymentDetail.getTransType());
            paymentInformation.put("status", paymentDetail.getStatus());
            temporaryCCPayment.put(cardTokenKey, paymentInformation);
        }
    }

    /**
     * Runs after login. It merges the profile's saved cards behind any card already listed, so a
     * card a guest added stays. It then preselects the express or default card and removes
     * duplicates.
     */
    private void updateSavedCreditCardList() {
        int size = 0;
        boolean isCardSaved = false;
        // Called with false, which records AddCard as "Yes".
        setTalrinoAnalyticsForAddNewCreditCard(false);
        String profileDetails = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        // Reset the selection when the amount due is already covered.
        if (Float.floatToRawIntBits(amountDue) == 0) {
            // A covered amount is released first, so that the preselection below can assign the
            // full total to one card.
            giftCardResetAmountDue();
            if (paymentDetails != null && !paymentDetails.isEmpty()) {
                paymentDetails.remove(0);
            }
        }

        if (!CommonUtils.isEmptyTextOrNull(profileDetails)) {
            profileModel = CommonUtils.convertJsonToClass(profileDetails, UserProfileModel.class);
            boolean isProfileResponseValid = profileModel != null && profileModel.getUserInfo() != null;
            if (isProfileResponseValid) {
                if (mFundingCardsCC != null && !mFundingCardsCC.isEmpty()) {
                    size = mFundingCardsCC.size();
                }
                userInfo = profileModel.getUserInfo();
                defaultCC = !CommonUtils.isEmptyTextOrNull(profileModel.getUserInfo().getDefaultCreditCardPaymentToken()) ?
                        profileModel.getUserInfo().getDefaultCreditCardPaymentToken() : "";
                if (userInfo.getCardsList() != null && userInfo.getCardsList().size() > 0) {
                    String expressCheckoutCC = "";
                    String useDefaultSelectedCard = "";
                    for (int i = 0; i < userInfo.getCardsList().size(); i++) {
                        isCardSaved = true;
                        mFundingCardsCC.add(userInfo.getCardsList().get(i));
                        if (userInfo.getExpressCheckoutSettings() != null) {
                            String expressCard = userInfo.getExpressCheckoutSettings().getCreditCard();
                            if (!CommonUtils.isEmptyTextOrNull(expressCard)
                                    && expressCard.equalsIgnoreCase(userInfo.getCardsList().get(i).getPaymentCardToken())) {
                                // Indexes are offset by the cards already listed. With one guest
                                // card listed and the default at profile index 1,
                                // useDefaultSelectedCard becomes "2".
                                expressCheckoutCC = Integer.toString(size + i);
                            }
                        }
                        if (!CommonUtils.isEmptyTextOrNull(defaultCC)
                                && defaultCC.equalsIgnoreCase(userInfo.getCardsList().get(i).getPaymentCardToken())) {
                            useDefaultSelectedCard = Integer.toString(size + i);
                        }
                    }
                    validateGiftCardCreditCard(expressCheckoutCC, useDefaultSelectedCard);
                    mFundingCardsCC = com.dorvavio.droid.common.utils.CommonUtils.removeDuplicatedCard(mFundingCardsCC);
                }
            }
        }
        if (isCardSaved) {
            creditCardListAdapter.notifyDataSetChanged();
        }
        if (mFundingCardsCC != null && !mFundingCardsCC.isEmpty()) {
            noCreditCardsListText.setVisibility(View.GONE);
        }
    }

    /**
     * Asks whether to save the card. Yes requests a session token for the saved-card screen. No
     * requests one for a one-time card, after form validation unless the user is logged in with a
     * saved phone.
     */
    public void showSavedCardNotificationDialog() {
        CustomDialog customDialog = new CustomDialog();
        customDialog.setContext(getActivity());
        customDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onBackPressed(boolean fromInterceptedDialog) {
                // Does Nothing in this fragment.
            }

            @Override
            public void onPositiveButtonClicked() {
                paymentType = FragmentNavigation.SAVEDCARD.name();
                getSessionToken(true);
            }

            @Override
            public void onNegativeButtonClicked() {
                if ((isLoginUser && profileModel != null && !profileModel.getUserInfo().getPhones().isEmpty())
                        || isValidateGiftCardForm(true)) {
                    paymentType = FragmentNavigation.CREDITCARD.name();
                    getSessionToken(false);
                }
            }
        });
        customDialog.setTitle("");
        customDialog.setMessage(R.string.saved_card_confirmation_message);
        customDialog.setPositiveButtonText(R.string.button_text_yes);
        customDialog.setNegativeButtonText(R.string.button_text_no);
        customDialog.show(getFragmentManager(), "");
    }

    /**
     * Puts the full total back as due and clears amounts on every listed card; pricingSummary must
     * be set.
     */
    private void giftCardResetAmountDue() {
        setAmountDue(pricingSummary.getTotal(), 0.0f);
        for (int i = 0; i < mFundingCardsCC.size(); i++) {
            CreditCardSubmitModel ccSubmitModel = mFundingCardsCC.get(i);
            ccSubmitModel.setAmount(null);
            ccSubmitModel.setAuthAmount(null);
            mFundingCardsCC.set(i, ccSubmitModel);
        }
        mFundingCardsCC = com.dorvavio.droid.common.utils.CommonUtils.removeDuplicatedCard(mFundingCardsCC);
    }

    /**
     * Guests also get the login action; logged-in users see only the hamburger menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Get menu resources from Hamburger menu
        inflater.inflate(R.menu.menu_hamburger, menu);

        // If not login user, set Login menu.
        if (!isLoginUser) {
            inflater.inflate(R.menu.menu_login, menu);
            final MenuItem menuItem = menu.findItem(R.id.menu_login);
            loginViewModeler(menuItem);
        }
    }

    /**
     * Stores the item and its custom action view so the login branches can hide both. A tap opens
     * authentication with a nested bundle flag and waits for REQUEST_CODE_PAYMENT_GIFT_CARD_LOGIN.
     */
    private void loginViewModeler(MenuItem menuItem) {
        loginItem = menuItem;
        loginView = (CustomMenuItem) MenuItemCompat.getActionView(menuItem);

        loginView.setTitle(getString(R.string.gc_login_button_header));
        loginView.setMenuItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.setAnalyticsForLoginFrom("Gift Card Payment");
                Bundle intentFromOptionMenu = new Bundle();
                intentFromOptionMenu.putBoolean("fromOptionMenu", true);
                Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
                intent.putExtra("intentFromOptionMenu", intentFromOptionMenu);
                startActivityForResult(intent, REQUEST_CODE_PAYMENT_GIFT_CARD_LOGIN);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        // To know to which request code is in use.
        mRequestCode = 0;
        mRequestCode = requestCode;
        // Keeps onCreateView and onViewCreated from rebuilding the screen, and lets the progress
        // dialog show again.
        isOnActivityResult = true;
        isDestroyView = false;

        // The login code only comes from the menu tap, which is set up only for guests, so
        // loginItem and loginView exist here.
        if (requestCode == REQUEST_CODE_PAYMENT_GIFT_CARD_LOGIN && resultCode == Activity.RESULT_OK) {
            isLoginUser = true;
            isGiftCardAfterLogin = true;
            loginItem.setVisible(false);
            loginView.setVisibility(View.GONE);
            updateSavedCreditCardList();
            hideOrShowNoPhoneNumber();
            resetErrorMessage();
            enterNewCreditCardTxt.setText(getString(R.string.add_credit_cards));

            // Card Acknowledgement
            if (CardAcknowledgementUtils.hasNotAcceptedCard(getActivity())) {
                PreferenceManager.IS_CARD_ACKNOWLEDGEMENT_UPDATE_DIALOG_SHOWED.setBooleanValue(getActivity(), false);
                CardAcknowledgementUtils.showPaymentSettingsDialog(getActivity());
                isCardAcknowledgementMode = true;
            }
        } else if (requestCode == START_BAMS_VIEW && dataIntent != null) {
            TransactionDetailModel transactionDetailModel = CommonUtils
                    .convertJsonToClass(dataIntent.getExtras().getString(PAYMENT_RESULT), TransactionDetailModel.class);
            // SAVEDCARD means the card was stored to the profile, so the profile is reloaded
            // first; CREDITCARD means a one-time card, which is attached and sent straight into
            // the order flow.
            if (this.paymentType.equals(FragmentNavigation.SAVEDCARD.name())) {
                updateUserProfileData(transactionDetailModel);
            } else {
                setSubmitOrderData(transactionDetailModel);
            }
        } else if (requestCode == UPDATE_ADDRESS_CC && dataIntent != null) {
            TransactionDetailModel transactionDetailModel = CommonUtils
                    .convertJsonToClass(dataIntent.getExtras().getString(PAYMENT_RESULT), TransactionDetailModel.class);
            updateUserProfileData(transactionDetailModel);
        }
    }

    /**
     * Turns a one-time card's transaction into a payment of type credit card with its
     * authorization id, type and status. It puts that payment at index 0 of paymentDetails and
     * starts order creation without waiting for Pay Now.
     */
    private void setSubmitOrderData(TransactionDetailModel transDetails) {
        showHideProgressDialog(true);
        float amountRequested = pricingSummary != null ? pricingSummary.getTotal() : 0.0f;
        // If a card already covered the total, amounts are reset first so this card takes the full
        // total.
        if (Float.floatToRawIntBits(amountDue) == 0) {
            giftCardResetAmountDue();
        }

        PaymentDetails paymentInfo = new PaymentDetails();
        paymentInfo.setAuthTransID(transDetails.getAuthorizationID());
        paymentInfo.setTransType(transDetails.getTransType());
        paymentInfo.setStatus(transDetails.getStatus());
        paymentInfo.setMakePayment("true");

        PaymentCardModel recentPaymentCard = transDetails.getPaymentCard();

        BillingAddress addressModel = new BillingAddress();
        addressModel.setAddress1(recentPaymentCard.getAddress1());
        addressModel.setAddress2(recentPaymentCard.getAddress2());
        addressModel.setCity(recentPaymentCard.getCity());
        addressModel.setState(recentPaymentCard.getState());
        addressModel.setPostalCode(recentPaymentCard.getZip());
        addressModel.setCountry(recentPaymentCard.getCountry());

        // Only the first two space-separated words are used: "Mary Ann Smith" gives first name
        // "Mary" and last name "Ann".
        if (!TextUtils.isEmpty(recentPaymentCard.getNameOnCard()) && recentPaymentCard.getNameOnCard().contains(" ")) {
            String[] fullName = recentPaymentCard.getNameOnCard().trim().split(" ");
            if (fullName != null && fullName.length > 1) {
                addressModel.setFirstName(fullName[0]);
                addressModel.setLastName(fullName[1]);
            }
        }

        CreditCardSubmitModel vaultedCard = new CreditCardSubmitModel();
        vaultedCard.setBillingAddress(addressModel);
        // A requested or approved amount of 0 falls back to the order total, formatted with two
        // decimals, e.g. 75.5f gives "75.50".
        if (recentPaymentCard.getRequestedAmount() == 0) {
            vaultedCard.setAmount(amountFormatter(amountRequested));
        } else {
            vaultedCard.setAmount(amountFormatter(recentPaymentCard.getRequestedAmount()));
        }
        if (recentPaymentCard.getApprovedAmount() == 0) {
            vaultedCard.setAuthAmount(amountFormatter(amountRequested));
        } else {
            vaultedCard.setAuthAmount(amountFormatter(recentPaymentCard.getApprovedAmount()));
        }
        vaultedCard.setTipAmount("0.00");
        vaultedCard.setPaymentCardToken(recentPaymentCard.getPaymentToken());
        vaultedCard.setCreditCardType(recentPaymentCard.getCardType());
        vaultedCard.setExpirationMonth(recentPaymentCard.getExpMonth());
        vaultedCard.setExpirationYear(recentPaymentCard.getExpYear());
        vaultedCard.setCardAlias(recentPaymentCard.getCardAlias());
        vaultedCard.setNickName(recentPaymentCard.getNameOnCard().trim());

        paymentInfo.setCreditCard(vaultedCard);
        // For Guest Card added to Arraylist
        if (!isLoginUser && !mFundingCardsCC.isEmpty()) {
            mFundingCardsCC.set(0, vaultedCard);
        } else {
            mFundingCardsCC.add(vaultedCard);
        }

        creditCardListAdapter.notifyDataSetChanged();
        noCreditCardsListText.setVisibility(View.GONE);
        emptyPaymentMethod.setVisibility(View.GONE);
        if (!CommonUtils.isEmptyTextOrNull(vaultedCard.getAmount())) {
            creditCardListAdapter.setIsCardSelected(true);
            // Subtracts the card's amount, e.g. due 100 and amount "100.00" leave 0.
            setAmountDue(amountDue, CommonUtils.parseFloat(vaultedCard.getAmount()));
        }

        if (paymentDetails != null && !paymentDetails.isEmpty()) {
            paymentDetails.set(0, paymentInfo);
        } else if (paymentDetails != null) {
            paymentDetails.add(paymentInfo);
        }
        createGiftCardOrderService();
    }

    /**
     * Runs after a saved card is stored and the profile is refetched. It gives the new card a
     * vaulted payment for the full total at index 0 of paymentDetails and zeroes amountDue. If the
     * card is the profile default, the list is rebuilt from the profile; otherwise the matching
     * card is replaced or the new card appended.
     */
    private void setCreditCardListData(TransactionDetailModel transDetails) {
        CreditCardSubmitModel vaultedCard = new CreditCardSubmitModel();
        PaymentCardModel paymentCard = transDetails.getPaymentCard();
        BillingAddress modelBilAdress = new BillingAddress();
        modelBilAdress.setAddress1(paymentCard.getAddress1());
        modelBilAdress.setAddress2(paymentCard.getAddress2());
        modelBilAdress.setCity(paymentCard.getCity());
        modelBilAdress.setState(paymentCard.getState());
        modelBilAdress.setPostalCode(paymentCard.getZip());
        modelBilAdress.setCountry(paymentCard.getCountry());

        vaultedCard.setBillingAddress(modelBilAdress);
        vaultedCard.setPaymentCardToken(paymentCard.getPaymentToken());
        vaultedCard.setCreditCardType(paymentCard.getCardType());
        vaultedCard.setExpirationMonth(paymentCard.getExpMonth());
        vaultedCard.setExpirationYear(paymentCard.getExpYear());
        vaultedCard.setCardAlias(paymentCard.getCardAlias());
        vaultedCard.setNickName(paymentCard.getNameOnCard());
        vaultedCard.setNameOnCard(paymentCard.getNameOnCard());

        // Reset the selection when the amount due is already covered.
        if (Float.floatToRawIntBits(amountDue) == 0) {
            giftCardResetAmountDue();
        }

        if (pricingSummary != null) {
            vaultedCard.setAmount((pricingSummary.getTotal() + ""));
            vaultedCard.setAuthAmount((pricingSummary.getTotal() + ""));
        }

        PaymentDetails paymentInfo = new PaymentDetails();
        CreditCardSubmitModel vaultedCards = new CreditCardSubmitModel();
        vaultedCards.setAmount(vaultedCard.getAmount());
        vaultedCards.setAuthAmount(vaultedCard.getAmount());
        vaultedCards.setTipAmount("0.00");
        vaultedCards.setPaymentCardToken(vaultedCard.getPaymentCardToken());
        vaultedCards.setCreditCardType(paymentCard.getCardType());
        paymentInfo.setMakePayment("true");
        // Card Acknowledgement
        vaultedCards.setAccepted(vaultedCard.isAccepted());
        paymentInfo.setVaultedCard(vaultedCards);

        // Passing amountDue as both arguments always leaves zero due.
        setAmountDue(amountDue, amountDue);

        if (paymentDetails != null && !paymentDetails.isEmpty()) {
            paymentDetails.set(0, paymentInfo);
        } else if (paymentDetails != null) {
            paymentDetails.add(paymentInfo);
        }

        noCreditCardsListText.setVisibility(View.GONE);
        String profileResponse = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        if (!CommonUtils.isEmptyTextOrNull(profileResponse)) {
            profileModel = CommonUtils.convertJsonToClass(profileResponse, UserProfileModel.class);
            boolean isValidResponse = profileModel != null && profileModel.getUserInfo() != null;
            if (isValidResponse) {
                userInfo = profileModel.getUserInfo();
                String defaultCardToken = "";
                defaultCardToken = !CommonUtils.isEmptyTextOrNull(profileModel.getUserInfo()
                        .getDefaultCreditCardPaymentToken()) ? profileModel.getUserInfo().getDefaultCreditCardPaymentToken() : defaultCardToken;
                if (!CommonUtils.isEmptyTextOrNull(defaultCardToken) && defaultCardToken.equalsIgnoreCase(vaultedCard.getPaymentCardToken())) {
                    setFundingCreditCard(defaultCardToken, vaultedCard);
                } else {
                    boolean isCardReplaced = false;
                    for (int i = 0; !isCardReplaced && i < mFundingCardsCC.size(); i++) {
                        if (mFundingCardsCC.get(i).getPaymentCardToken().equalsIgnoreCase(vaultedCard.getPaymentCardToken())) {
                            mFundingCardsCC.set(i, vaultedCard);
                            isCardReplaced = true;
                        }
                    }
                    if (!isCardReplaced) {
                        mFundingCardsCC.add(vaultedCard);
                    }
                }
            }
        }
        creditCardListAdapter.notifyDataSetChanged();
        showHideProgressDialog(false);
    }

    /**
     * Rebuilds the list from the profile's saved cards. The default card receives the amount, and
     * the adapter and defaultCC point to it. It is swapped to index 0: with cards [A, B, C] and
     * default C, the list becomes [C, B, A].
     */
    private void setFundingCreditCard(String defaultCardToken, CreditCardSubmitModel creditCardSubmitModel) {
        mFundingCardsCC.clear();
        creditCardListAdapter.clear();
        String useDefaultSelectedCard = "";
        for (int i = 0; i < userInfo.getCardsList().size(); i++) {
            CreditCardSubmitModel vaultedCard = userInfo.getCardsList().get(i);
            if (!CommonUtils.isEmptyTextOrNull(defaultCardToken) && defaultCardToken.equalsIgnoreCase(vaultedCard.getPaymentCardToken())) {
                vaultedCard.setAmount(creditCardSubmitModel.getAmount());
                vaultedCard.setAuthAmount(creditCardSubmitModel.getAmount());
                defaultCC = defaultCardToken;
                creditCardListAdapter.setDefaultCard(defaultCardToken);
                useDefaultSelectedCard = Integer.toString(i);
            }
            mFundingCardsCC.add(vaultedCard);
        }
        if (!CommonUtils.isEmptyTextOrNull(useDefaultSelectedCard)) {
            int positionIndex = Integer.parseInt(useDefaultSelectedCard);
            if (positionIndex != 0) {
                CreditCardSubmitModel defaultCard = mFundingCardsCC.get(0);
                CreditCardSubmitModel setToDefaultCard = mFundingCardsCC.get(Integer.parseInt(useDefaultSelectedCard));
                mFundingCardsCC.set(Integer.parseInt(useDefaultSelectedCard), defaultCard);
                mFundingCardsCC.set(0, setToDefaultCard);
            }
        }
    }

    private String amountFormatter(float amount) {
        // String.format uses the default locale, so a comma decimal separator is turned into a
        // dot: 1234.5 gives "1234,50" in such a locale and ends as "1234.50".
        return String.format("%.2f", amount).replace(",", ".");
    }

    /**
     * Logs a usage error, hides the progress dialog, and shows the alert only while the fragment
     * is attached, since getString needs a context.
     */
    private void errorHandler() {
        // Custom Analytics Service Error.
        CommonUtils.setAnalyticsForUsageError("Payment", "Gift Card Payment service error",
                "SERVER_ERROR");
        showHideProgressDialog(false);
        if (isAdded()) {
            showAlertDialog(getString(R.string.error_completing_request));
        }
    }

    /**
     * Requests a payment session token, then navigates with the order id, token and formatted
     * total. EDITCARD wins while isUpdateCard is set (and clears it); otherwise isSaveCreditCard
     * picks SAVEDCARD or CREDITCARD. Any exception while building the bundle shows the generic
     * error.
     */
    private void getSessionToken(final boolean isSaveCreditCard) {
        showHideProgressDialog(true);
        try {
            TransactionModel requestTransaction = new TransactionModel();
            requestTransaction.setAgentID("native");
            requestTransaction.setCorrelationID("");
            PaymentService.getInstance().getSessionToken(getActivity(), requestTransaction, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object transactionID) {
                    showHideProgressDialog(false);
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString(ORDER_ID_DATA_KEY, orderId);
                        bundle.putString(SESSION_TOKEN, transactionID.toString());
                        bundle.putString(AMOUNT_DUE_KEY, amountFormatter(pricingSummary.getTotal()));
                        if (isUpdateCard) {
                            isUpdateCard = false;
                            bundle.putBundle(UPDATE_ADDRESS_CC_KEY_BUNDLE, bundleUpdateCC);
                            sendNavigationData(FragmentNavigation.EDITCARD, bundle);
                        } else if (isSaveCreditCard) {
                            sendNavigationData(FragmentNavigation.SAVEDCARD, bundle);
                        } else {
                            sendNavigationData(FragmentNavigation.CREDITCARD, bundle);
                        }
                    } catch (Exception ex) {
                        Log.e("ERROR", "an exception was thrown", ex);
                        errorHandler();
                    }
                }

                @Override
                public void onFailure(String error) {
                    errorHandler();
                }
            });
        } catch (BaseException be) {
            Log.e("ERROR", "a base exception was thrown", be);
            errorHandler();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonPayNow:
                buttonPayNowClicked();
                break;
            case R.id.addNewCC:
                addNewCreditCardClicked();
                break;
            default:
                // Does Nothing
                break;
        }
    }

    /**
     * Shows the CVV prompt for the first payment, creating the dialog only once. It is not
     * shown again while already added or when the selected card is not in the list.
     */
    private void controlInputCVVDialog() {
        if (getFragmentManager() == null) return;

        // The null check covers only the list, so an empty list would fail here.
        CreditCardSubmitModel firstCard = paymentDetails != null ? (paymentDetails.get(0).getVaultedCard() != null
                ? paymentDetails.get(0).getVaultedCard() : paymentDetails.get(0).getCreditCard()) : null;
        String cardType = firstCard != null ? firstCard.getCreditCardType() : "";
        String cardAlias = firstCard != null ? firstCard.getCardAlias() : "";

        // The listener is attached only here, so later calls change just the card type and alias
        // shown.
        if (inputCVVDialog == null) {
            inputCVVDialog = new InputCVVDialog();
            inputCVVDialog.setValue(false, cardType, cardAlias, new InputCVVDialog.OnDialogClickListener() {
                @Override
                public void onClickChangePayment() {
                    TalrinoAnalyticUtils.setTrackAction("Gift Card By Mail", "change payment");
                }

                @Override
                public void onClickPay(String cvv) {
                    // Stores the CVV and runs the order flow, which ends in requestToAPIServer
                    // attaching cvvValue to the first payment.
                    TalrinoAnalyticUtils.setTrackAction("Gift Card By Mail", "pay");
                    cvvValue = cvv;
                    createGiftCardOrderService();
                }
            });
            inputCVVDialog.setCancelable(false);
        }

        if (inputCVVDialog != null && inputCVVDialog.isAdded()) return;

        // The prompt is skipped when the first payment's token matches no listed card.
        if (getFragmentManager() != null && !inputCVVDialog.isAdded() && getSelectedCreditCard() != null) {
            inputCVVDialog.setCardType(cardType);
            inputCVVDialog.setCardAlias(cardAlias);
            inputCVVDialog.show(getFragmentManager(), inputCVVDialog.getTag());
            TalrinoAnalyticUtils.trackActionShowCVVModal("Gift Card By Mail");
        }
    }

    /**
     * Guests, users without a parsed profile, and logged-in users with no saved or typed phone go
     * through form validation and then the order flow. Other logged-in users go to the address
     * check, then the CVV prompt when the site config enables it, or straight to the order flow.
     */
    private void buttonPayNowClicked() {
        if (!isLoginUser || profileModel == null || (profileModel.getUserInfo().getPhones().isEmpty()
                && editPhoneNumber.getText().toString().isEmpty())) {
            CommonUtils.hideSoftKeyboard(getActivity());
            if (isValidateGiftCardForm(false)) {
                createGiftCardOrderService();
            }
        } else {
            BillingAddress cardAddress = getCCBilingAddress();
            if (cardAddress != null) {
                if (cardAddress.getAddress1() == null) {
                    updateAddressForCC();
                } else if (CommonUtils.getSiteConfig(getActivity().getApplicationContext()).isEnableCVVAuthentication()) {
                    // Card Acknowledgement
                    if (isLoginUser && CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity())) {
                        if (!paymentDetails.isEmpty() && paymentDetails.get(paymentDetails.size() - 1).getVaultedCard() != null
                                && !paymentDetails.get(paymentDetails.size() - 1).getVaultedCard().isAccepted()) {
                            PreferenceManager.IS_CARD_ACKNOWLEDGEMENT_UPDATE_DIALOG_SHOWED.setBooleanValue(getActivity(), false);
                            CardAcknowledgementUtils.showPaymentSettingsDialog(getActivity());
                            isCardAcknowledgementMode = true;
                            return;
                        }
                    }
                    controlInputCVVDialog();
                } else {
                    createGiftCardOrderService();
                }
            } else {
                // No billing address found means no usable payment is selected.
                errorEmptyPaymentMethods();
            }
        }
    }

    /**
     * Users with a card list get an alert asking them to pick a card; others see the inline
     * empty-payment message.
     */
    private void errorEmptyPaymentMethods() {
        if (userInfo != null && userInfo.getCardsList() != null) {
            showAlertDialog(getString(R.string.gc_payment_select_payment_method));
        } else {
            emptyPaymentMethod.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Blocks adding a card while offline and when 5 or more cards are listed; with 4 listed, the
     * card entry screen opens.
     */
    private void addNewCreditCardClicked() {
        CommonUtils.hideSoftKeyboard(getActivity());
        if (!com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            showOfflineModeDialog();
        } else if (mFundingCardsCC.size() < 5) {
            setNavigationToCreditCard();
        } else {
            showAlertDialog(getResources().getString(R.string.max_cc_limit));
        }
    }

    /**
     * Logged-in users with a phone go to card entry only while an amount is still due, so the tap
     * does nothing once a card covers the order. Others must pass the form check first.
     */
    private void setNavigationToCreditCard() {
        if (isLoginUser && userInfo != null && !userInfo.getPhones().isEmpty()) {
            if (Float.floatToRawIntBits(amountDue) != 0) {
                goToAddCreditCardPage();
            }
        } else if (isValidateGiftCardForm(true)) {
            goToAddCreditCardPage();
        }
    }

    private void goToAddCreditCardPage() {
        // Marks the result as a one-time card so onActivityResult attaches it directly instead of
        // reloading the profile.
        paymentType = FragmentNavigation.CREDITCARD.name();
        Intent intent = new Intent(getActivity(), AddCreditCardActivity.class);
        intent.putExtra(ORDER_ID_DATA_KEY, orderId);
        intent.putExtra(AMOUNT_PAYMENT, pricingSummary.getTotal());
        intent.putExtra(AMOUNT_DUE_KEY, amountFormatter(pricingSummary.getTotal()));
        startActivityForResult(intent, START_BAMS_VIEW);
    }

    /**
     * Tapping the selected card deselects it and returns its amount to amountDue. Tapping another
     * card releases the current selection, gives the tapped card the full due amount, adds its
     * payment and zeroes amountDue. Example: A holds 100; tapping B releases A, sets B to "100.0",
     * and leaves 0 due.
     */
    @Override
    public void onCreditCardItemClick(CreditCardSubmitModel creditCardSubmitModel, int clickedPosition) {
        boolean isCardFound = validateCreditCard(creditCardSubmitModel, true);
        if (!isCardFound) {
            isCardFound = validateCreditCard(creditCardSubmitModel, false);
            if (isCardFound) {
                setSelectedCreditCardToDefault();
            }
            creditCardSubmitModel.setAuthAmount(Float.toString(amountDue));
            creditCardSubmitModel.setAmount(Float.toString(amountDue));
            PaymentDetails paymentInfo = new PaymentDetails();
            paymentInfo.setMakePayment("true");
            // A card deselected after authorization gets its earlier authorization restored as a
            // credit card payment instead of a new vaulted one.
            if (temporaryCCPayment.containsKey(creditCardSubmitModel.getPaymentCardToken())) {
                HashMap<String, String> paymentInformation = temporaryCCPayment.get(creditCardSubmitModel.getPaymentCardToken());
                paymentInfo.setAuthTransID(paymentInformation.get("authTransID"));
                paymentInfo.setTransType(paymentInformation.get("transType"));
                paymentInfo.setStatus(paymentInformation.get("status"));
                paymentInfo.setCreditCard(creditCardSubmitModel);
                creditCardListAdapter.setIsCardSelected(true);
            } else {
                CreditCardSubmitModel submitModel = new CreditCardSubmitModel();
                submitModel.setAmount(creditCardSubmitModel.getAmount());
                submitModel.setAuthAmount(creditCardSubmitModel.getAmount());
                submitModel.setTipAmount("0.00");
                submitModel.setPaymentCardToken(creditCardSubmitModel.getPaymentCardToken());
                submitModel.setCreditCardType(creditCardSubmitModel.getCardType());
                // Card Acknowledgement
                submitModel.setAccepted(creditCardSubmitModel.isAccepted());
                submitModel.setCardAlias(creditCardSubmitModel.getCardAlias());
                paymentInfo.setVaultedCard(submitModel);
                creditCardListAdapter.setIsCardSelected(true);
            }
            setAmountDue(amountDue, amountDue);
            paymentDetails.add(paymentInfo);
        }
        creditCardListAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the amount on the first listed card that has one, so that only the newly tapped card
     * shows an amount.
     */
    private void setSelectedCreditCardToDefault() {
        boolean isDefaultCardSelected = false;
        for (int i = 0; !isDefaultCardSelected && i < mFundingCardsCC.size(); i++) {
            CreditCardSubmitModel ccModel = mFundingCardsCC.get(i);
            if (!CommonUtils.isEmptyTextOrNull(ccModel.getAmount())) {
                ccModel.setAmount(null);
                ccModel.setAuthAmount(null);
                isDefaultCardSelected = true;
            }
        }
    }

    /***********************************************************************************************
     ***************************************** PROFILE UPDATE **************************************
     **********************************************************************************************/

    /**
     * Update local data with the current user information.
     */
    private void updateUserProfileData(final TransactionDetailModel transactionDetails) {
        showHideProgressDialog(true);
        try {
            ProfileService.getInstance().getUserInfo(getActivity(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object response) {
                    UserProfileModel profileResponse = CommonUtils.convertJsonToClass(response.toString(), UserProfileModel.class);
                    String cacheProfileResponse = CommonUtils.convertClassToJson(profileResponse);
                    boolean isValidResponse = CommonUtils.isProfileResponseValid(profileResponse);
                    if (isValidResponse) {
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), cacheProfileResponse);
                    }
                    setCreditCardListData(transactionDetails);
                }

                @Override
                public void onFailure(String error) {
                    updateProfileErrorHandler(getString(R.string.cannot_load_user_profile_msg));
                }
            });
        } catch (Exception ex) {
            Log.e("ERROR", "an exception was thrown", ex);
            updateProfileErrorHandler(getString(R.string.cannot_load_user_profile_msg));
        }
    }

    /**
     * Error handler for user profile update
     */
    private void updateProfileErrorHandler(String submit_payment_error_msg) {
        showHideProgressDialog(false);
        if (isAdded()) {
            PaymentService.getInstance().rollbackUserProfileData(getActivity());
            if (submit_payment_error_msg == null || "".equalsIgnoreCase(submit_payment_error_msg)) {
                submit_payment_error_msg = getActivity().getResources().getString(R.string.edit_profile_update_data_fail_msg);
            }
            showAlertDialog(submit_payment_error_msg);
        }
    }

    /**
     * Does nothing while the view is marked destroyed; otherwise it needs mProgressDialog from
     * onViewCreated.
     */
    private void showHideProgressDialog(boolean isShown) {
        if (!isDestroyView) {
            if (isShown) {
                mProgressDialog.show();
            } else {
                mProgressDialog.dismiss();
            }
        }
    }

    /***********************************************************************************************
     ********************************************* ANALYTICS ***************************************
     **********************************************************************************************/

    /**
     * Analytics event for a successful gift card payment.
     */
    private void setTalrinoAnalytics() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tcg.pgcPurchase.Result", "Success");
        params.put("tcg.pgcPurchase.OrderID", orderId);
        params.put("tcg.purchaseid", orderId);
        String products = filterGiftsForAnalytics();
        GiftCardByMailModel byMailModel = CacheUtils.getInstance().getGiftCardOrderCache(getActivity());
        params.put("&&products", products);
        if (pricingSummary != null) {
            params.put("tcg.purchase", byMailModel.getGiftCardList().size());
        }
        if (getArguments() != null && getArguments().containsKey("giftCardType")) {
            if ("united states".equalsIgnoreCase(getArguments().getString("giftCardType"))) {
                params.put("tcg.pgcPurchase.Country", "USA");
            } else if ("canada".equalsIgnoreCase(getArguments().getString("giftCardType"))) {
                params.put("tcg.pgcPurchase.Country", "Canada");
            }
        } else {
            params.put("tcg.pgcPurchase.Country", "USA");
        }
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Physical Gift Card Order - Purchase", params);
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Physical Gift Card Order - Purchase", params);
    }

    /**
     * Analytics event for a failed gift card payment.
     */
    private void setTalrinoAnalyticsForError(boolean isFromService, String error, String code) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tcg.pgcPurchase.Result", "Fail");
        if (isFromService) {
            error = code + " " + error;
        } else {
            error = "appValidation " + error;
        }
        params.put("tcg.pgcPurchase.FailCause", error);
        params.put("tcg.pgcPurchase.OrderID", orderId);
        params.put("tcg.purchaseid", orderId);
        String products = filterGiftsForAnalytics();
        GiftCardByMailModel byMailModel = CacheUtils.getInstance().getGiftCardOrderCache(getActivity());
        params.put("&&products", products);
        if (pricingSummary != null) {
            params.put("tcg.purchase", byMailModel.getGiftCardList().size());
        }
        if (getArguments() != null && getArguments().containsKey("giftCardType")) {
            if ("united states".equalsIgnoreCase(getArguments().getString("giftCardType"))) {
                params.put("tcg.pgcPurchase.Country", "USA");
            } else if ("canada".equalsIgnoreCase(getArguments().getString("giftCardType"))) {
                params.put("tcg.pgcPurchase.Country", "Canada");
            }
        } else {
            params.put("tcg.pgcPurchase.Country", "USA");
        }
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Physical Gift Card Order - Purchase", params);
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Physical Gift Card Order - Purchase", params);
    }

    private String filterGiftsForAnalytics() {
        // Product string: ;name;number of gift cards;total price
        GiftCardByMailModel byMailModel = CacheUtils.getInstance().getGiftCardOrderCache(getActivity());
        if (byMailModel != null) {
            // Example: three gift cards and a total of 150 give ";pGC - TCG Gift Card;3;150.0".
            return ";pGC - TCG Gift Card;" + byMailModel.getGiftCardList().size() + ";" + pricingSummary.getTotal();
        }
        return null;
    }

    private void setErrorAnalyticsMsg(String message) {
        // Joins causes with commas: "appValidation empty email" followed by "appValidation empty
        // phone number" gives both separated by a comma.
        if ("".equalsIgnoreCase(errorAnalyticsMsg)) {
            errorAnalyticsMsg = message;
        } else {
            errorAnalyticsMsg += "," + message;
        }
    }

    /**
     * Analytics event for Update Payment Settings - with or without added Credit Card.
     */
    private void setTalrinoAnalyticsForAddNewCreditCard(boolean isClickedYes) {
        // The flag maps inversely: true records AddCard "No" and false records "Yes".
        HashMap<String, Object> params = new HashMap<>();
        if (isClickedYes) {
            params.put("tcg.paymentUpdate.AddCard", "No");
        } else {
            params.put("tcg.paymentUpdate.AddCard", "Yes");
        }
        params.put("tcg.paymentUpdate.Default", "Credit Card");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Update Payment Settings", params);
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Update Payment Settings", params);
    }

    /**
     * Formats the phone number as (XXX) XXX-XXXX while the user types.
     */
    private class PhoneTextFormattingTextWatcher implements TextWatcher {
        /**
         * Count of characters being inserted, taken from beforeTextChanged; it is 0 for pure
         * deletions, so deleting text is not reformatted.
         */
        private int mAfter;
        /**
         * Guards against reentry, since each setText below fires this watcher again.
         */
        private boolean mFormatting;

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            mAfter = after;
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            if (!mFormatting) {
                mFormatting = true;
                // Only format when characters were added
                if (mAfter != 0) {
                    // When the platform rewrites ten digits into three hyphen groups, the area
                    // code is wrapped: 5551234567 becomes 555-123-4567 and then (555) 123-4567.
                    PhoneNumberUtils.formatNanpNumber(editable);
                    String[] parts = editable.toString().split("-");
                    if (parts.length == 3) {
                        editPhoneNumber.setText("(" + parts[0] + ") " + parts[1] + "-" + parts[2]);
                    } else {
                        // Builds the format step by step while typing. "5" becomes "(5", "(5551"
                        // becomes "(555) 1", and "(555) 1234" becomes "(555) 123-4". A leading "1"
                        // is treated as a country code and closed as "(1) ".
                        String text = editable.toString();
                        int length = editable.length();
                        boolean hasCountryCode = length > 2 && "(1".equalsIgnoreCase(text.substring(0, 2));
                        if (length == 1 && "1".equalsIgnoreCase(text)) {
                            editPhoneNumber.setText("(" + text + ") ");
                        } else if (length == 1) {
                            editPhoneNumber.setText("(" + text);
                        } else if (length == 3 && hasCountryCode) {
                            editPhoneNumber.setText(text.substring(0, 2) + ") " + text.substring(length - 1));
                        } else if (length == 5 && !hasCountryCode) {
                            editPhoneNumber.setText(text.substring(0, 4) + ") " + text.substring(length - 1));
                        } else if (length == 6 && !hasCountryCode) {
                            editPhoneNumber.setText(text.substring(0, 5) + " " + text.substring(length - 1));
                        } else if (length == 8 && hasCountryCode) {
                            editPhoneNumber.setText(text.substring(0, 7) + "-" + text.substring(length - 1));
                        } else if (length == 10 && !hasCountryCode) {
                            editPhoneNumber.setText(text.substring(0, 9) + "-" + text.substring(length - 1));
                        } else {
                            // Rewrites unchanged text in the other cases; mFormatting stops the
                            // resulting callback from formatting again.
                            editPhoneNumber.setText(text);
                        }
                    }
                    // Each setText moves the cursor, so it is placed back at the end of the
                    // formatted number.
                    int textLength = editPhoneNumber.getText().length();
                    editPhoneNumber.setSelection(textLength, textLength);
                }
                mFormatting = false;
            }
        }
    }
}
