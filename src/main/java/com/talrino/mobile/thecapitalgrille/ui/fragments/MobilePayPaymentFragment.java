/*
 * Loads the ongoing check and the user's cards from preferences into two adapters, keeps the
 * chosen cards in fields and settles the check through PaymentService. Adapter callbacks set
 * selectedCard and selectedGiftCard, and refreshView redraws amounts and sections from them.
 * payClicked enforces the order: a gift card that covers everything pays alone, a partial one
 * first switches to split mode, and otherwise a credit card, its address under full AVS, and
 * possibly a CVV are required. submitPayment builds one PaymentDetails entry per card; success
 * navigates to the confirmation, and failure counts toward locking the payment code.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.PaymentService;
import com.talrino.mobile.thecapitalgrille.ui.activity.AddCreditCardActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.SavedCreditCardAdapter;
import com.talrino.mobile.thecapitalgrille.ui.adapters.SettleCheckGiftCardAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.GiftCardBalanceResModel;
import com.talrino.mobile.thecapitalgrille.ui.model.LockCheckRequestModel;
import com.talrino.mobile.thecapitalgrille.ui.model.MobilePayOrder;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.InputCVVDialog;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.MobilePayPaymentFragmentHelper;
import com.talrino.mobile.thecapitalgrille.util.MobilePayUtil;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.CreditCardSubmitModel;
import com.dorvavio.droid.talrino.ui.model.GiftCardModel;
import com.dorvavio.droid.talrino.ui.model.GiftCardSubmitModel;
import com.dorvavio.droid.talrino.ui.model.PaymentDetails;
import com.dorvavio.droid.talrino.ui.model.SubmitMobilePayModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Mobile pay "select payment" screen: pays the amount due of the ongoing check (ON_GOING_PAYMENT)
 * with a saved credit card, a gift card, a gift card plus a credit card for the rest (split
 * payment) or a new card from AddCreditCardActivity. Payments go to /mobilepay/order/{code}/payments;
 * a code that fails too often is locked through /mobilepay/lockcheck.
 */
public class MobilePayPaymentFragment extends CustomFragment implements View.OnClickListener,
        SavedCreditCardAdapter.OnSavedCreditCardClickListener, SettleCheckGiftCardAdapter.OnSavedGiftCardClickListener {

    private static final String TAG = "MobilePayPaymentFragment";
    /**
     * The request code that onActivityResult matches to recognize AddCreditCardActivity's result.
     */
    private static final int REQUEST_ADD_CREDIT_CARD = 301;
    /**
     * A logged-in user with this many saved cards or more cannot open the add-card screen.
     */
    private static final int MAX_SAVED_CARDS = 5;

    private MobilePayPaymentFragmentHelper helper;
    private MobilePayOrder mobilePayOrder;
    private UserInfoModel userInfo;
    private boolean isLogin;
    private boolean isFullAvs;

    private final List<CreditCardSubmitModel> savedCardList = new ArrayList<>();
    private final List<GiftCardModel> giftCardList = new ArrayList<>();
    private SavedCreditCardAdapter savedCardAdapter;
    private SettleCheckGiftCardAdapter scGCAdapter;

    /**
     * Set by the adapter callbacks; null means no credit card is chosen and payClicked asks for a
     * payment method.
     */
    private CreditCardSubmitModel selectedCard;
    /**
     * This flag is only consulted when isFullAvs is true.
     */
    private boolean isSelectedCardAddressAvailable;
    private GiftCardModel selectedGiftCard;
    /**
     * Only payClicked turns this on, when the selected gift card falls short. Unselecting the gift
     * card, loadPaymentData and openConfirmation turn it off.
     */
    private boolean isSplitPaymentMode;
    /**
     * Set through setFromBackButton and consumed once by the next onResume.
     */
    private boolean isFromBackButton;

    private TextView tvAmountDue;
    private TextView tvGiftCardHeader;
    private RecyclerView rvGiftCards;
    private TextView tvSplitMessage;
    private View creditCardSection;
    private RecyclerView rvSavedCards;
    private ImageView ivCvvHint;
    private Button btnPay;
    private InputCVVDialog inputCVVDialog;
    private SimpleTooltip cvvSimpleTooltip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new MobilePayPaymentFragmentHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mobile_pay_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvAmountDue = (TextView) view.findViewById(R.id.mobile_pay_payment_amount_due);
        tvGiftCardHeader = (TextView) view.findViewById(R.id.mobile_pay_payment_gift_card_header);
        rvGiftCards = (RecyclerView) view.findViewById(R.id.mobile_pay_payment_gift_card_list);
        tvSplitMessage = (TextView) view.findViewById(R.id.mobile_pay_payment_split_message);
        creditCardSection = view.findViewById(R.id.mobile_pay_payment_credit_card_section);
        rvSavedCards = (RecyclerView) view.findViewById(R.id.mobile_pay_payment_credit_card_list);
        ivCvvHint = (ImageView) view.findViewById(R.id.mobile_pay_payment_cvv_hint_icon);
        btnPay = (Button) view.findViewById(R.id.mobile_pay_payment_pay_button);
        // The layout managers are set before loadPaymentData attaches the adapters.
        rvGiftCards.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvSavedCards.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.findViewById(R.id.mobile_pay_payment_add_gift_card).setOnClickListener(this);
        view.findViewById(R.id.mobile_pay_payment_add_credit_card).setOnClickListener(this);
        ivCvvHint.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        loadPaymentData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from split mode (see MobilePayActivity.onBackPressed) returns to choosing the gift
        // card again.
        if (isFromBackButton) {
            // The flag is reset first so the gift card selection is cleared only once per back
            // press.
            isFromBackButton = false;
            if (scGCAdapter != null) {
                scGCAdapter.unSelectAllGiftCard();
                scGCAdapter.setSelected(false);
            }
            selectedGiftCard = null;
        }
        // addGiftCardFromWebview may reload the data and rebuild the adapters, so refreshView must
        // run after it.
        addGiftCardFromWebview();
        refreshView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses an open CVV tooltip so it does not outlive the visible screen.
        hideCvvTooltip();
    }

    /** Reads the ongoing check and, for a logged-in user, the saved credit and gift cards. */
    private void loadPaymentData() {
        // When the preference is missing or does not parse, mobilePayOrder is null and the amount
        // due and payment code fall back to 0 and null.
        mobilePayOrder = CommonUtils.convertJsonToClass(PreferenceManager.ON_GOING_PAYMENT.getStringValue(getActivity()),
                MobilePayOrder.class);
        isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(getActivity());
        // Full AVS is on only when the site config, its mobile pay section and the flag are all
        // present.
        isFullAvs = siteConfig != null && siteConfig.getMobilePay() != null && siteConfig.getMobilePay().isFullAVS();
        // The lists and user are reset so repeated calls rebuild from the profile instead of
        // appending duplicates.
        savedCardList.clear();
        giftCardList.clear();
        userInfo = null;
        if (isLogin) {
            UserProfileModel profileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()),
                    UserProfileModel.class);
            if (profileModel != null && profileModel.getUserInfo() != null) {
                userInfo = profileModel.getUserInfo();
                if (userInfo.getCardsList() != null) {
                    savedCardList.addAll(CommonUtils.removeDuplicatedCard(userInfo.getCardsList()));
                }
                if (userInfo.getGiftCards() != null) {
                    for (GiftCardModel giftCard : userInfo.getGiftCards()) {
                        // Only gift cards with a positive balance are listed, with their selection
                        // flag reset.
                        if (getGiftCardBalance(giftCard) > 0) {
                            giftCard.setSelected(false);
                            giftCardList.add(giftCard);
                        }
                    }
                }
            }
        }
        float amountDue = getAmountDue();
        // A reload drops any gift card choice and leaves split mode, even when it was called after
        // a payment attempt.
        scGCAdapter = null;
        selectedGiftCard = null;
        setSplitPaymentMode(false);
        if (!giftCardList.isEmpty()) {
            scGCAdapter = new SettleCheckGiftCardAdapter(getActivity(), giftCardList, amountDue);
            scGCAdapter.setOnSavedCreditCardClickListener(this);
            rvGiftCards.setAdapter(scGCAdapter);
        }
        savedCardAdapter = null;
        selectedCard = null;
        if (!savedCardList.isEmpty()) {
            int defaultCardPos = getDefaultCardPosition();
            // With no default card, the position is -1, so the adapter gets false and position 0;
            // a default at index 2 gives true and 2.
            savedCardAdapter = new SavedCreditCardAdapter(getActivity(), defaultCardPos >= 0, Math.max(defaultCardPos, 0),
                    savedCardList, this, isFullAvs, amountDue);
            savedCardAdapter.setOnSavedCreditCardClickListener(this);
            rvSavedCards.setAdapter(savedCardAdapter);
        }
    }

    /**
     * Returns the index of the first card flagged default or whose token matches the profile's
     * default token, ignoring case, or -1. Boolean.TRUE.equals keeps a null flag from throwing.
     */
    private int getDefaultCardPosition() {
        String defaultToken = userInfo != null ? userInfo.getDefaultCreditCardPaymentToken() : null;
        for (int i = 0; i < savedCardList.size(); i++) {
            CreditCardSubmitModel card = savedCardList.get(i);
            if (Boolean.TRUE.equals(card.isDefaultList())
                    || (defaultToken != null && defaultToken.equalsIgnoreCase(card.getPaymentCardToken()))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A gift card added in the web view and not stored in the profile is kept for this payment
     * only (see BuyGiftCardWebview).
     */
    private void addGiftCardFromWebview() {
        String objJson = PreferenceManager.GIFTCARD_BALANCE_FROM_WEBVIEW.getStringValue(getActivity());
        if (CommonUtils.isEmptyTextOrNull(objJson)) {
            return;
        }
        // The preference is emptied before parsing, so one web-view result is handled once, even
        // if it fails to parse.
        PreferenceManager.GIFTCARD_BALANCE_FROM_WEBVIEW.setStringValue(getActivity(), "");
        GiftCardBalanceResModel responseModel = CommonUtils.convertJsonToClass(objJson, GiftCardBalanceResModel.class);
        if (responseModel == null) {
            return;
        }
        if (responseModel.getBalance() == 0) {
            CommonUtils.showDialogConfirmation(getString(R.string.settle_check_giftcard_zero_title),
                    getString(R.string.gift_card_zero_balance_message), getActivity());
            return;
        }
        if (responseModel.isAlreadyExist()) {
            CommonUtils.showDialogConfirmation("", getString(R.string.gift_card_already_exist), getActivity());
            return;
        }
        // A card saved to the profile comes back with the reloaded profile.
        loadPaymentData();
        for (GiftCardModel giftCard : giftCardList) {
            if (responseModel.getGiftCardNumber() != null && responseModel.getGiftCardNumber().equalsIgnoreCase(giftCard.getCardNumber())) {
                return;
            }
        }
        // A card not found in the profile lives only in giftCardList, which the next
        // loadPaymentData rebuilds from the profile. A null card number never matches, so it
        // always lands here.
        GiftCardModel temporaryCard = new GiftCardModel();
        temporaryCard.setCardNumber(responseModel.getGiftCardNumber());
        temporaryCard.setGiftCardBalance(responseModel.getBalance());
        // Both balance forms are set. getGiftCardBalance reads the numeric one first.
        temporaryCard.setBalance(String.valueOf(responseModel.getBalance()));
        giftCardList.add(temporaryCard);
        // The adapter is null when no gift card was listed before this one.
        if (scGCAdapter == null) {
            scGCAdapter = new SettleCheckGiftCardAdapter(getActivity(), giftCardList, getAmountDue());
            scGCAdapter.setOnSavedCreditCardClickListener(this);
            rvGiftCards.setAdapter(scGCAdapter);
        } else {
            scGCAdapter.setGiftCardModelList(giftCardList);
            scGCAdapter.notifyDataSetChanged();
        }
    }

    private void refreshView() {
        // Guards calls made before onViewCreated has bound the views.
        if (tvAmountDue == null) {
            return;
        }
        float amountDue = getAmountDue();
        tvAmountDue.setText(CommonUtils.formatCurrency(amountDue));
        // The gift card header and list are shown only when an adapter exists, which requires at
        // least one listed card.
        boolean hasGiftCards = scGCAdapter != null;
        tvGiftCardHeader.setVisibility(hasGiftCards ? View.VISIBLE : View.GONE);
        rvGiftCards.setVisibility(hasGiftCards ? View.VISIBLE : View.GONE);
        if (scGCAdapter != null) {
            scGCAdapter.setSplitMode(isSplitPaymentMode);
            scGCAdapter.notifyDataSetChanged();
        }
        // With an amount due of 80 and a gift card balance of 50, the message shows 50 on the gift
        // card and 30 remaining.
        if (isSplitPaymentMode && selectedGiftCard != null) {
            float giftCardAmount = getGiftCardBalance(selectedGiftCard);
            tvSplitMessage.setText(getString(R.string.mobile_pay_payment_split_message,
                    CommonUtils.formatCurrency(giftCardAmount), CommonUtils.formatCurrency(getRemainingAmount())));
            tvSplitMessage.setVisibility(View.VISIBLE);
        } else {
            tvSplitMessage.setVisibility(View.GONE);
        }
        // A gift card that covers the whole check needs no credit card.
        boolean giftCardCoversAll = selectedGiftCard != null && getGiftCardBalance(selectedGiftCard) >= amountDue;
        creditCardSection.setVisibility(giftCardCoversAll ? View.GONE : View.VISIBLE);
        rvSavedCards.setVisibility(savedCardAdapter != null ? View.VISIBLE : View.GONE);
        if (savedCardAdapter != null) {
            // In split mode the card list is told only the remainder after the gift card;
            // otherwise it gets the full amount due.
            savedCardAdapter.setPaymentAmountDue(isSplitPaymentMode ? getRemainingAmount() : amountDue);
            savedCardAdapter.notifyDataSetChanged();
        }
        // The button always shows the full amount due, split mode or not.
        btnPay.setText(getString(R.string.mobile_pay_payment_pay, CommonUtils.formatCurrency(amountDue)));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mobile_pay_payment_pay_button) {
            payClicked();
        } else if (id == R.id.mobile_pay_payment_add_credit_card) {
            addCreditCardClicked();
        } else if (id == R.id.mobile_pay_payment_add_gift_card) {
            addGiftCardClicked();
        } else if (id == R.id.mobile_pay_payment_cvv_hint_icon) {
            showCvvTooltip();
        }
    }

    private void payClicked() {
        hideCvvTooltip();
        if (!com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            showOfflineModeDialog();
            return;
        }
        float amountDue = getAmountDue();
        // The comparison uses the amount due including the tip, and the gift card then pays alone
        // with no credit card.
        if (selectedGiftCard != null && getGiftCardBalance(selectedGiftCard) >= amountDue) {
            submitPayment(null, null, null);
            return;
        }
        // A first press with a partial gift card only switches to split mode; a second press
        // continues to the credit card checks.
        if (selectedGiftCard != null && !isSplitPaymentMode) {
            // The gift card does not cover the check: the rest goes on a credit card.
            setSplitPaymentMode(true);
            refreshView();
            return;
        }
        if (selectedCard == null) {
            showAlertDialog(getString(R.string.mobile_pay_payment_select_method));
            return;
        }
        // Under full AVS the chosen card must have a billing address, which the adapter reports
        // through isSavedCardReady.
        if (isFullAvs && !isSelectedCardAddressAvailable) {
            showAlertDialog(getString(R.string.mobile_pay_payment_save_address));
            return;
        }
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(getActivity());
        // When CVV authentication is on, payment waits for the code from the dialog.
        if (siteConfig != null && siteConfig.isEnableCVVAuthentication()) {
            showInputCvvDialog();
        } else {
            submitPayment(selectedCard, null, null);
        }
    }

    private void showInputCvvDialog() {
        // No dialog without a fragment manager, and no second dialog while one is added.
        if (getFragmentManager() == null || (inputCVVDialog != null && inputCVVDialog.isAdded())) {
            return;
        }
        // The card is captured now, so a later change of selection does not change the card
        // charged from the dialog.
        final CreditCardSubmitModel card = selectedCard;
        inputCVVDialog = new InputCVVDialog();
        inputCVVDialog.setValue(true, card.getCardType(), card.getCardAlias(), new InputCVVDialog.OnDialogClickListener() {
            @Override
            public void onClickChangePayment() {
                // The dialog closes and the card list stays open for another choice.
            }

            @Override
            public void onClickPay(String cvv) {
                submitPayment(card, null, cvv);
            }
        });
        inputCVVDialog.show(getFragmentManager(), "InputCVVDialog");
    }

    private void addCreditCardClicked() {
        if (!com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            showOfflineModeDialog();
        } else if (isLogin && savedCardList.size() >= MAX_SAVED_CARDS) {
            showAlertDialog(getString(R.string.max_cc_limit));
        } else {
            // In split mode the new card is offered only the remainder. The "amountDue" extra uses
            // Locale.US and two decimals, so 30.5 becomes "30.50" with a dot.
            float amount = isSplitPaymentMode ? getRemainingAmount() : getAmountDue();
            Intent intent = new Intent(getActivity(), AddCreditCardActivity.class);
            intent.putExtra("orderIdData", getPaymentCode());
            intent.putExtra("amountPayment", amount);
            intent.putExtra("amountDue", String.format(Locale.US, "%.2f", amount));
            startActivityForResult(intent, REQUEST_ADD_CREDIT_CARD);
        }
    }

    private void addGiftCardClicked() {
        Bundle bundle = new Bundle();
        // The URL comes from CommonUtils.getGiftCardURL for the current login state, and the card
        // it adds is picked up by addGiftCardFromWebview on a later onResume.
        bundle.putString("URL", CommonUtils.getGiftCardURL(true, isLogin, getActivity()));
        bundle.putString("TITLE", "ADD GIFT CARD");
        bundle.putBoolean("PROFILE", false);
        sendNavigationData(FragmentNavigation.ADD_GIFTCARD_WEBVIEW, bundle);
    }

    /**
     * AddCreditCardFragment returns the new card as "paymentResult"; it pays the amount left.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request code with data is handled.
        if (requestCode != REQUEST_ADD_CREDIT_CARD || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String paymentResult = data.getStringExtra("paymentResult");
        if (CommonUtils.isEmptyTextOrNull(paymentResult)) {
            // The card was only stored in the profile: show it in the list.
            loadPaymentData();
            refreshView();
            return;
        }
        try {
            // Gson's parse and cast errors are RuntimeExceptions caught below. A missing
            // "paymentCard" yields null, which getString turns into null fields instead of an
            // exception.
            JsonObject result = JsonParser.parseString(paymentResult).getAsJsonObject();
            JsonObject paymentCard = result.getAsJsonObject("paymentCard");
            CreditCardSubmitModel newCard = new CreditCardSubmitModel();
            newCard.setPaymentCardToken(getString(paymentCard, "paymentToken"));
            newCard.setCardType(getString(paymentCard, "cardType"));
            newCard.setCreditCardType(getString(paymentCard, "cardType"));
            newCard.setCardAlias(getString(paymentCard, "cardAlias"));
            newCard.setNameOnCard(getString(paymentCard, "nameOnCard"));
            newCard.setExpirationMonth(getString(paymentCard, "expMonth"));
            newCard.setExpirationYear(getString(paymentCard, "expYear"));
            // Passing the customer id makes submitPayment send this card as a new creditCard
            // rather than a vaulted one.
            submitPayment(newCard, getString(result, "customerId"), null);
        } catch (RuntimeException e) {
            LOG.e(TAG, e.toString());
            failureServiceHandler();
        }
    }

    private static String getString(JsonObject object, String key) {
        // Returns null for a null object, an absent key or a JSON null, and the value's string
        // form otherwise.
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    /**
     * Sends the gift card part (if a gift card is selected) and the credit card part. The tip goes
     * with the last payment.
     *
     * @param card       saved or new credit card, null when the gift card pays everything
     * @param customerId set for a card just entered, which is sent as creditCard instead of vaultedCard
     * @param cvv        security code from InputCVVDialog, or null
     */
    private void submitPayment(CreditCardSubmitModel card, String customerId, String cvv) {
        // The amount due is treated as including the tip. With a due of 85 and a tip of 5, the
        // check part is 80; a gift card balance of 50 then pays 50 and the credit card 30 plus the
        // 5 tip.
        final float tip = mobilePayOrder != null ? mobilePayOrder.getTip() : 0;
        // the check's part; the tip is sent as its own amount
        final float amountDue = getAmountDue() - tip;
        final String userId = PreferenceManager.PREF_USERID.getStringValue(getActivity());
        List<PaymentDetails> paymentDetails = new ArrayList<>();
        // The gift card never pays more than the check part. For a due of 45 with a tip of 5, a
        // balance of 50 is charged 40, plus the 5 tip because no credit card is used.
        final float giftCardAmount = selectedGiftCard != null ? Math.min(getGiftCardBalance(selectedGiftCard), amountDue) : 0;
        final float cardAmount = card != null ? amountDue - giftCardAmount : 0;

        // A gift card entry is added only for a positive amount.
        if (selectedGiftCard != null && giftCardAmount > 0) {
            GiftCardSubmitModel giftCard = new GiftCardSubmitModel();
            giftCard.setGiftCardNumber(selectedGiftCard.getCardNumber());
            giftCard.setAmount(formatAmount(giftCardAmount));
            giftCard.setAuthAmount(formatAmount(giftCardAmount));
            giftCard.setTipAmount(formatAmount(card == null ? tip : 0));
            PaymentDetails detail = new PaymentDetails();
            detail.setGiftCard(giftCard);
            detail.setAmount(formatAmount(giftCardAmount));
            detail.setTipAmount(formatAmount(card == null ? tip : 0));
            detail.setMakePayment("true");
            detail.setUserId(userId);
            paymentDetails.add(detail);
        }
        if (card != null) {
            CreditCardSubmitModel ccSubmitModel = new CreditCardSubmitModel();
            ccSubmitModel.setPaymentCardToken(card.getPaymentCardToken());
            ccSubmitModel.setCardType(card.getCardType());
            ccSubmitModel.setCreditCardType(card.getCardType());
            ccSubmitModel.setCardAlias(card.getCardAlias());
            ccSubmitModel.setNameOnCard(card.getNameOnCard());
            ccSubmitModel.setAmount(formatAmount(cardAmount));
            ccSubmitModel.setAuthAmount(formatAmount(cardAmount));
            ccSubmitModel.setTipAmount(formatAmount(tip));
            if (cvv != null) {
                ccSubmitModel.setPaymentCVV(cvv);
            }
            PaymentDetails detail = new PaymentDetails();
            // A just-entered card goes as creditCard with the customer id and card-on-file false.
            // A saved card goes as vaultedCard carrying its accepted flag, with card-on-file true.
            if (customerId != null) {
                detail.setCreditCard(ccSubmitModel);
                detail.setCustomerId(customerId);
                detail.setCardOnFile(false);
            } else {
                ccSubmitModel.setAccepted(card.isAccepted());
                detail.setVaultedCard(ccSubmitModel);
                detail.setCardOnFile(true);
            }
            detail.setAmount(formatAmount(cardAmount));
            detail.setTipAmount(formatAmount(tip));
            detail.setMakePayment("true");
            detail.setUserId(userId);
            paymentDetails.add(detail);
        }
        // Empty only when no card is given and the gift card amount is 0, for example with a zero
        // amount due.
        if (paymentDetails.isEmpty()) {
            showAlertDialog(getString(R.string.mobile_pay_payment_select_method));
            return;
        }
        SubmitMobilePayModel submitModel = new SubmitMobilePayModel();
        submitModel.setPaymentDetails(paymentDetails);
        // The email is sent only when a profile was loaded.
        if (userInfo != null) {
            submitModel.setEmailId(userInfo.getEmail());
        }

        final CreditCardSubmitModel usedCard = card;
        // The gift card counts as used only when it was charged something.
        final GiftCardModel usedGiftCard = giftCardAmount > 0 ? selectedGiftCard : null;
        try {
            progressDialog(true);
            PaymentService.getInstance().submitMobilePayPayment(getActivity(), getPaymentCode(), submitModel,
                    new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object response) {
                            progressDialog(false);
                            String body = response != null ? response.toString() : "";
                            if (CommonUtils.isResponseError(body)) {
                                paymentFailed(body);
                            } else {
                                // When the gift card paid alone, the amount shown includes the
                                // tip: 40 plus 5 gives 45.
                                openConfirmation(body, usedCard, usedGiftCard, usedCard == null ? giftCardAmount + tip : giftCardAmount);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            progressDialog(false);
                            paymentFailed(error);
                        }
                    });
        } catch (BaseException e) {
            LOG.e(TAG, e.toString());
            failureServiceHandler();
        }
    }

    private void openConfirmation(String response, CreditCardSubmitModel usedCard, GiftCardModel usedGiftCard, float giftCardAmount) {
        if (!isAdded()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("orderId", getPaymentCode());
        bundle.putBoolean("isUsedCC", usedCard != null);
        bundle.putBoolean("isUsedGC", usedGiftCard != null);
        bundle.putString("ccResponseMod", response);
        // Both response keys carry the same response body.
        bundle.putString("gcResponseMod", response);
        if (usedCard != null) {
            bundle.putString("mobilePayTokenCC", usedCard.getPaymentCardToken());
            String nameOnCard = usedCard.getNameOnCard() != null ? usedCard.getNameOnCard().trim() : "";
            // The name on card is split at its first space: "Jane Q Doe" gives "Jane" and "Q Doe",
            // and a name without a space becomes the first name with an empty last name.
            int space = nameOnCard.indexOf(' ');
            bundle.putString("ccFirstName", space > 0 ? nameOnCard.substring(0, space) : nameOnCard);
            bundle.putString("ccLastName", space > 0 ? nameOnCard.substring(space + 1).trim() : "");
        }
        if (usedGiftCard != null) {
            bundle.putString("mobilePayTokenGC", usedGiftCard.getCardNumber());
            bundle.putFloat("appliedGcBalance", giftCardAmount);
            // The remaining balance subtracts the applied amount, so with the gift-only example,
            // 50 minus 45 gives 5.
            bundle.putFloat("gcBalanceAfterPayment", getGiftCardBalance(usedGiftCard) - giftCardAmount);
        }
        // Split mode is cleared before leaving, so a return to this fragment starts without it.
        isSplitPaymentMode = false;
        sendNavigationData(FragmentNavigation.SETTLE_CHECK_CONFIRMATION, bundle);
    }

    /**
     * Records the failure for this payment code. Once the code reaches the attempt threshold the
     * check is locked on the server and the lock dialog is shown; otherwise the error is shown.
     */
    private void paymentFailed(String response) {
        if (!isAdded()) {
            return;
        }
        String paymentCode = getPaymentCode();
        // Without a payment code, no failure is recorded and the code can never be locked.
        if (!CommonUtils.isEmptyTextOrNull(paymentCode)) {
            MobilePayUtil.setErrorMobilePayToDatabase(getActivity(), paymentCode);
            if (MobilePayUtil.isPaymentCodeBlocked(getActivity(), paymentCode)) {
                lockCheck(paymentCode);
                return;
            }
        }
        // A response that CommonUtils.hasErrorMessage recognizes shows the decline message;
        // anything else, including null, shows the service-off dialog.
        if (response != null && CommonUtils.hasErrorMessage(response)) {
            showAlertDialog(getString(R.string.mobile_pay_payment_declined));
        } else {
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    private void lockCheck(String paymentCode) {
        LockCheckRequestModel lockCheckRequestModel = new LockCheckRequestModel();
        lockCheckRequestModel.setPaymentCode(paymentCode);
        // Both outcomes show the locked dialog, so the user sees the lock whatever the server
        // answers.
        ServiceCallBack.ServiceListener listener = new ServiceCallBack.ServiceListener() {
            @Override
            public void onSuccess(Object response) {
                progressDialog(false);
                showLockedDialog();
            }

            @Override
            public void onFailure(String error) {
                progressDialog(false);
                showLockedDialog();
            }
        };
        try {
            progressDialog(true);
            PaymentService.getInstance().mobilepayLockCheck(getActivity(), lockCheckRequestModel, listener);
        } catch (BaseException e) {
            LOG.e(TAG, e.toString());
            progressDialog(false);
            showLockedDialog();
        }
    }

    private void showLockedDialog() {
        if (!isAdded()) {
            return;
        }
        CommonUtils.showLockCheckDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the lock dialog resets the mobile pay data and returns to the home
                // page.
                CommonUtils.resetPaymentDataMobilePay(getActivity());
                CommonUtils.setNavigationToHomePage(getContext());
            }
        });
    }

    /** Ends a service call that failed: closes the progress dialog and shows the service-off dialog. */
    public void failureServiceHandler() {
        progressDialog(false);
        if (isAdded()) {
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /** Called by SavedCreditCardAdapter whenever the selected card or its billing address changes. */
    public void isSavedCardReady(CreditCardSubmitModel savedCreditCard, boolean isAddressAvailable) {
        // The adapter's report overrides any earlier selection, address flag included.
        this.selectedCard = savedCreditCard;
        this.isSelectedCardAddressAvailable = isAddressAvailable;
    }

    @Override
    public void onCreditCardItemSelected(int creditCardPos) {
        // An out-of-range position is ignored and the previous selection is kept.
        if (creditCardPos >= 0 && creditCardPos < savedCardList.size()) {
            selectedCard = savedCardList.get(creditCardPos);
        }
    }

    @Override
    public void onCreditCardItemUnselected(int creditCardPos) {
        selectedCard = null;
    }

    @Override
    public void onGiftCardItemSelected(int givenPosition) {
        // An out-of-range position keeps the previous gift card, but the view is still refreshed.
        if (givenPosition >= 0 && givenPosition < giftCardList.size()) {
            selectedGiftCard = giftCardList.get(givenPosition);
        }
        refreshView();
    }

    @Override
    public void onGiftCardItemUnselected(int givenPosition) {
        selectedGiftCard = null;
        // Dropping the gift card also leaves split mode, so the full amount goes back to the card
        // list.
        setSplitPaymentMode(false);
        refreshView();
    }

    private void showCvvTooltip() {
        // A second tap on the hint icon dismisses the tooltip it opened.
        if (cvvSimpleTooltip != null && cvvSimpleTooltip.isShowing()) {
            cvvSimpleTooltip.dismiss();
        } else {
            SimpleTooltip.Builder builder = new SimpleTooltip.Builder(getActivity());
            MobilePayUtil.setCvvTooltip(builder, ivCvvHint);
            cvvSimpleTooltip = builder.build();
            cvvSimpleTooltip.show();
        }
    }

    public void hideCvvTooltip() {
        if (cvvSimpleTooltip != null && cvvSimpleTooltip.isShowing()) {
            cvvSimpleTooltip.dismiss();
        }
    }

    private float getAmountDue() {
        return mobilePayOrder != null ? mobilePayOrder.getAmountDue() : 0;
    }

    private float getRemainingAmount() {
        float giftCardAmount = selectedGiftCard != null ? getGiftCardBalance(selectedGiftCard) : 0;
        // The result is clamped at zero: a due of 30 with a gift card balance of 50 gives 0, not
        // -20.
        return Math.max(0, getAmountDue() - giftCardAmount);
    }

    private String getPaymentCode() {
        return mobilePayOrder != null ? mobilePayOrder.getPaymentCode() : null;
    }

    private static float getGiftCardBalance(GiftCardModel giftCard) {
        float balance = giftCard.getGiftCardBalance();
        // A numeric balance of 0 falls back to parsing the string balance: 0 with "25.00" gives
        // 25.
        if (balance == 0 && !CommonUtils.isEmptyTextOrNull(giftCard.getBalance())) {
            balance = CommonUtils.parseFloat(giftCard.getBalance());
        }
        return balance;
    }

    private static String formatAmount(float amount) {
        // Locale.US keeps a dot as the decimal separator, so 30 becomes "30.00".
        return String.format(Locale.US, "%.2f", amount);
    }

    public MobilePayPaymentFragmentHelper getHelper() {
        return helper;
    }

    public SavedCreditCardAdapter getSavedCardAdapter() {
        return savedCardAdapter;
    }

    public SettleCheckGiftCardAdapter getScGCAdapter() {
        return scGCAdapter;
    }

    public boolean isSplitPaymentMode() {
        return isSplitPaymentMode;
    }

    public void setSplitPaymentMode(boolean splitPaymentMode) {
        // Only the flag changes; the screen shows it after the next refreshView.
        this.isSplitPaymentMode = splitPaymentMode;
    }

    public void setFromBackButton(boolean fromBackButton) {
        // The flag is read by the next onResume, which clears the gift card selection.
        this.isFromBackButton = fromBackButton;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.mobile_pay_payment_title;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }
}
