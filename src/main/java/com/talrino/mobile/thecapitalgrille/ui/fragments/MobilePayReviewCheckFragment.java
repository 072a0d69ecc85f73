/*
 * Shows the review step of a mobile check payment: check totals, coupon adjustments, earlier tips,
 * a tip picker, a rewards phone number, and buttons to pay as a guest or after logging in. The
 * in-progress order is parsed from the ON_GOING_PAYMENT preference into mobilePayOrder. Each tip
 * change writes it back through CommonUtils.storeDataPaymentMobilePayToPreference and then redraws
 * the totals. A restaurant lookup on first creation decides whether the loyalty flow runs, and
 * that flow may send the profile's mobile number or a typed number to the server. The payment
 * buttons lead to startGettingPaymentDetails, which refreshes the check and moves on to payment
 * only while checkForSubmitPayment is set. Flags such as isTipSelected, isFragmentPaused,
 * actionDone and isAfterLogin carry state between lifecycle callbacks, view listeners and network
 * callbacks.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.PaymentService;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MobilePayActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.SavedPaymentAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.MobilePayOrder;
import com.talrino.mobile.thecapitalgrille.ui.model.MobilePayPaymentInfoModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomBackButtonHandlerEditText;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.MobilePayUtil;
import com.talrino.mobile.thecapitalgrille.util.SpannableTextUtils;
import com.talrino.mobile.thecapitalgrille.util.USPhoneNumberFormatter;
import com.google.gson.JsonObject;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.PhoneModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Implements View.OnClickListener so one onClick switch serves every tappable view registered in
 * setListenersView. Implements OnSpannableTextClickListener so the clickable phrase in the rewards
 * prompt can open the phone entry row.
 */
public class MobilePayReviewCheckFragment extends CustomFragment implements View.OnClickListener, SpannableTextUtils.OnSpannableTextClickListener {


    /**
     * Keys naming the six tip options; tipPercentage holds one of them, and the select, highlight
     * and update switches branch on it. FIFTH_PERCENT has no view here, so each switch treats it
     * as a no-op, and updateTipValue leaves the tip at zero for it.
     */
    public static final String FIRST_PERCENT = "firstPercent";
    public static final String SECOND_PERCENT = "secondPercent";
    public static final String THIRD_PERCENT = "thirdPercent";
    public static final String FOURTH_PERCENT = "fourthPercent";
    public static final String FIFTH_PERCENT = "fifthPercent";
    public static final String SIXTH_PERCENT = "sixthPercent";
    /**
     * Used to reject a custom tip that starts with a decimal point, and by the input filter to
     * detect a lone point.
     */
    public static final String STRING_DOT = ".";

    /**
     * JSON property names in the body sent by updateRewardsNumber and removeRewardsNumber; isApply
     * is sent as the string true or false, not as a JSON boolean.
     */
    private static final String REWARDS_NUMBER = "rewardsNumber";
    private static final String IS_APPLY = "isApply";

    /**
     * Accepts an optional one- or two-digit country code followed by a space, optional parentheses
     * around the area code, and an optional space, dot or hyphen between groups. For example,
     * (123) 456-7890 and 123.456.7890 match, while 123-45-6789 fails because the middle group
     * needs three digits.
     */
    private static final Pattern phonePattern = Pattern.compile("^(\\+\\d{1,2}\\s)?\\(?\\d{3}\\)?[\\s.-]?\\d{3}[\\s.-]?\\d{4}$");
    /**
     * Request code passed to startActivityForResult in openLoginPage and matched in
     * onActivityResult.
     */
    private static final int REQUEST_LOGIN = 200;

    private TextView amountDueText;
    private CustomBackButtonHandlerEditText tipAmountEditText;
    private LinearLayout tipPercentageLayout1, tipPercentageLayout2, tipPercentageLayout3, tipPercentageLayout4;
    private FrameLayout tipPercentageLayoutCustom;
    private TextView tipPercentageText1, tipPercentageText2, tipPercentageText3, tipPercentageText4, tipPercentageTextCustom;
    private TextView tipPriceText2, tipPriceText3, tipPriceText4;
    private ImageView tipTooltip;
    private ImageView editPaymentCode;
    private TextView subtotalText, taxText, checkTotalText, tipText;
    private LinearLayout previouslyAppliedTip;
    private TextView previousTipAmount, adjustmentText, adjustmentNumber;
    private LinearLayout adjustmentLayout;
    private TextView paymentTotalText;
    private View adjustmentSeparator;
    private RecyclerView savedPaymentListView;
    private LinearLayout loyaltySection;
    private TextView estimatedPointsText;
    private TextView enterPhoneNumberText;
    private LinearLayout enterPhoneNumberLayout;
    private EditText phoneNumberEditText;
    private TextView errorRewardsNumberText;
    private ImageView deletePhoneNumber, deleteLoginPhoneNumber;
    private Typeface fontTypeFace;
    private LinearLayout rewardsLoginNumberLayout;
    private TextView rewardsLoginNumberText;
    private Button continueGuestButton;
    private TextView orTextView;
    private Button loginButton;
    private TextView cancelText;
    private TextView paymentCodeText;
    /**
     * Key of the current tip option, empty until something is selected; updateTipValue does
     * nothing while it is empty.
     */
    private String tipPercentage = "";
    /**
     * Toggle state read by onSelectTip; onPause sets it so that controlTipViewOnResume re-applies
     * the saved option.
     */
    private boolean isTipSelected = false;

    /**
     * True from onPause, or from tapping the payment code edit button, until the end of onResume.
     * It decides whether onResume rechecks the loyalty number and rebuilds the tip from the order.
     */
    private boolean isFragmentPaused = false;
    /**
     * Tip amounts for the 0%, 18%, 20% and 22% options, filled by setDefaultTipOptions and read by
     * populateTip and updateTipValue.
     */
    private float mTipPercentage1;
    private float mTipPercentage2;
    private float mTipPercentage3;
    private float mTipPercentage4;
    private float mTipPercentage6;
    /**
     * Working copy of the in-progress order; setMobilePayData replaces a failed parse with an
     * empty order.
     */
    private MobilePayOrder mobilePayOrder;
    private String estimatedLoyaltyPoints;

    /**
     * Filled by rewardsAvailable from the restaurant lookup together with estimatedLoyaltyPoints;
     * setLoyaltyEstimatedView shows the points section only when both allow it.
     */
    private boolean isLoyaltyEnabled;
    private boolean isTooltipShowing = false;
    private SimpleTooltip tipSimpleTooltip;
    private SimpleTooltip.Builder tipTooltipBuilder;
    private boolean isLogin;
    private boolean isAfterLogin;
    private NestedScrollView rootScrollView;
    /**
     * When true, a successful payment details fetch goes on to the threshold check and the payment
     * screen; when false, the fetch only refreshes the stored order. onResume resets it.
     */
    private boolean checkForSubmitPayment = false;
    /**
     * Set in onCreate and cleared by checkForLoyalty, so the restaurant lookup runs once per
     * fragment instance even if the view is rebuilt.
     */
    private boolean isFirstCreate;
    private RestaurantDetail restaurantDetail;
    private String rewardsNumberCached;
    /**
     * Every tap goes to this fragment's onClick. LinkMovementMethod is needed so that the
     * ClickableSpan added by addClickablePart on the prompt text receives touches.
     */
    private void setListenersView() {
        editPaymentCode.setOnClickListener(this);
        tipTooltip.setOnClickListener(this);
        deletePhoneNumber.setOnClickListener(this);
        continueGuestButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        tipPercentageLayout1.setOnClickListener(this);
        tipPercentageLayout2.setOnClickListener(this);
        tipPercentageLayout3.setOnClickListener(this);
        tipPercentageLayout4.setOnClickListener(this);
        tipPercentageLayoutCustom.setOnClickListener(this);
        deleteLoginPhoneNumber.setOnClickListener(this);

        enterPhoneNumberText.setMovementMethod(LinkMovementMethod.getInstance());

    }
    /**
     * Mobile number found in the stored profile by checkForUserLoyaltyNumber.
     */
    private String userRewardsNumber;
    private List<String> tipPercentageList = Arrays.asList(FIRST_PERCENT,SECOND_PERCENT,THIRD_PERCENT,FOURTH_PERCENT,FIFTH_PERCENT,SIXTH_PERCENT);
    /**
     * True after confirmCustomTip accepts a positive amount. It switches the input filter into
     * re-format mode until a touch or focus change on the field resets it.
     */
    private boolean actionDone;
    /**
     * One-shot flag set before a formatted amount is put into the custom field; the input filter
     * consumes it on the next insert that matches the field's text.
     */
    private boolean clearFocusCustomTipEditText;
    private boolean isFirstCheckLoyaltyNumber;
    private boolean tipBackButtonPressed;
    private static final String EXCEPTION_THROWN_MESSAGE = "An exception has thrown";

    /**
     * onCreate runs once per instance, while onViewCreated can run again after the view is
     * destroyed, so the first-create flag is set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstCreate = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mobile_pay_review_check, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootScrollView = view.findViewById(R.id.review_check_root_nestedscroll_layout);
        amountDueText = view.findViewById(R.id.total_amount_due_txt);
        paymentCodeText = view.findViewById(R.id.payment_code);
        editPaymentCode = view.findViewById(R.id.edit_payment_code);
        tipAmountEditText = view.findViewById(R.id.tip_amount_edit_text);
        tipPercentageLayout1 = view.findViewById(R.id.tip_percentage_layout1);
        tipPercentageLayout2 = view.findViewById(R.id.tip_percentage_layout2);
        tipPercentageLayout3 = view.findViewById(R.id.tip_percentage_layout3);
        tipPercentageLayout4 = view.findViewById(R.id.tip_percentage_layout4);
        tipPercentageLayoutCustom = view.findViewById(R.id.tip_percentage_layout6);
        tipPercentageText1 = view.findViewById(R.id.tip_percentage1);
        tipPercentageText2 = view.findViewById(R.id.tip_percentage2);
        tipPercentageText3 = view.findViewById(R.id.tip_percentage3);
        tipPercentageText4 = view.findViewById(R.id.tip_percentage4);
        tipPercentageTextCustom = view.findViewById(R.id.tip_percentage6);
        tipPriceText2 = view.findViewById(R.id.tip_price2);
        tipPriceText3 = view.findViewById(R.id.tip_price3);
        tipPriceText4 = view.findViewById(R.id.tip_price4);
        tipTooltip = view.findViewById(R.id.tip_tooltip);
        subtotalText = view.findViewById(R.id.payment_subtotal);
        taxText = view.findViewById(R.id.payment_tax);
        checkTotalText = view.findViewById(R.id.payment_checktotal);
        tipText = view.findViewById(R.id.payment_tip);
        previouslyAppliedTip = view.findViewById(R.id.previous_tip_amount_layout);
        previousTipAmount = view.findViewById(R.id.previous_tip_amount);
        adjustmentText = view.findViewById(R.id.adjustment_info_text);
        adjustmentNumber = view.findViewById(R.id.payment_adjustment_number);
        adjustmentLayout = view.findViewById(R.id.adjustment_layout);
        paymentTotalText = view.findViewById(R.id.payment_total);
        adjustmentSeparator = view.findViewById(R.id.adjustment_separator);
        savedPaymentListView = view.findViewById(R.id.saved_payment_list_view);
        loyaltySection = view.findViewById(R.id.loyalty_section);
        estimatedPointsText = view.findViewById(R.id.estimated_points_text);
        enterPhoneNumberText = view.findViewById(R.id.enter_phone_text);
        enterPhoneNumberLayout = view.findViewById(R.id.rewards_phone_number_layout);
        errorRewardsNumberText = view.findViewById(R.id.error_rewards_number);
        phoneNumberEditText = view.findViewById(R.id.rewards_phone_number);
        deletePhoneNumber = view.findViewById(R.id.delete_rewards_number);
        deleteLoginPhoneNumber = view.findViewById(R.id.delete_login_rewards_number);
        rewardsLoginNumberLayout = view.findViewById(R.id.rewards_login_phone_number);
        rewardsLoginNumberText = view.findViewById(R.id.rewards_phone_number_text);
        continueGuestButton = view.findViewById(R.id.continue_guest);
        orTextView = view.findViewById(R.id.or_text);
        loginButton = view.findViewById(R.id.login_saved_cards);
        cancelText = view.findViewById(R.id.cancel_review_check);

        // Loaded once and reused each time the rewards prompt is rebuilt as a spannable.
        fontTypeFace = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.font_lato_std));
        String tcg_terms_of_service_txt = enterPhoneNumberText.getText().toString();

        // Turns the matching phrase of the prompt into a brown clickable span whose clicks reach
        // OnSpannableTextClick.
        SpannableStringBuilder ssb = SpannableTextUtils.addClickablePart(getActivity(), tcg_terms_of_service_txt, this, R.color.tcg_brown, false, fontTypeFace,false, false);

        enterPhoneNumberText.setText(ssb, TextView.BufferType.SPANNABLE);

        // allow to click enter button on keyboard
        phoneNumberEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        cancelText.setText(CommonUtils.getSpanText(getActivity().getString(R.string.button_text_cancel), true));

        // setMobilePayData must run first because mapping, tip setup and the loyalty check all
        // read mobilePayOrder. setTipView runs after mappingMobilePayData, so its setTipFeeValue
        // call writes the tip and amount texts last.
        setMobilePayData();
        setListenersView();
        mappingMobilePayData();
        setTipView();
        setPhoneNumberFormatting();
        checkForLoyalty();

    }

    /**
     * setDefaultTipOptions must run before populateTip, which compares the saved tip with the
     * option amounts computed there. The argument is one percent of the tip base: a base of 50.00
     * gives 0.5, so the options become 0.00, 9.00, 10.00 and 11.00.
     */
    private void setTipView() {
        //Set Default tip options.
        setDefaultTipOptions(getTotalPaymentForTip() / 100f);
        //set custom tip option if there is any tip selected before.
        populateTip();
        //set custom tip option formatting logic
        inputTipFormatting();
    }

    /**
     * Parses the order saved in the ON_GOING_PAYMENT preference; a missing or unparseable value
     * gives an empty order, so later code can call its getters.
     */
    private void setMobilePayData() {
        mobilePayOrder = CommonUtils.convertJsonToClass(PreferenceManager.ON_GOING_PAYMENT.getStringValue(getActivity()), MobilePayOrder.class);
        if(mobilePayOrder == null){
            mobilePayOrder = new MobilePayOrder();
        }
    }

    /**
     * Previously applied tips are summed over savedPaymentInfo, and their row appears only when
     * the sum is not zero. The amount due fills both the header and the payment total.
     */
    private void mappingMobilePayData() {
        if (mobilePayOrder != null) {
            float previouslyAppliedTipAmount = 0f;
            if (mobilePayOrder.getSavedPaymentInfo() != null && mobilePayOrder.getSavedPaymentInfo().size() > 0){
                previouslyAppliedTipAmount = getPreviousAppliedTip();
            }
            if (previouslyAppliedTipAmount != 0f){
                previouslyAppliedTip.setVisibility(View.VISIBLE);
                previousTipAmount.setText(CommonUtils.formatCurrency(previouslyAppliedTipAmount));
            }
            amountDueText.setText(CommonUtils.formatCurrency(mobilePayOrder.getAmountDue()));
            paymentCodeText.setText(mobilePayOrder.getPaymentCode());
            subtotalText.setText(CommonUtils.formatCurrency(mobilePayOrder.getSubTotal()));
            taxText.setText(CommonUtils.formatCurrency(mobilePayOrder.getTax()));
            checkTotalText.setText(CommonUtils.formatCurrency(mobilePayOrder.getCheckTotal()));
            paymentTotalText.setText(CommonUtils.formatCurrency(mobilePayOrder.getAmountDue()));

            setAdjustmentView();
            setSavedPaymentInfo();
        }
    }

    /**
     * Adds the tip of each saved payment; tips of 5.00 and 3.50 return 8.50. The caller checks
     * that the list is non-null and non-empty first.
     */
    private float getPreviousAppliedTip() {
        float amount = 0f;
        for(int i=0; i < mobilePayOrder.getSavedPaymentInfo().size();i++ ){
            amount += mobilePayOrder.getSavedPaymentInfo().get(i).getTipAmount();
        }
        return amount;
    }

    /**
     * Sums every non-null coupon discount and keeps the last non-null coupon name. For discounts
     * [5.0, null, 2.5] and names [A, B], the row reads 1 Disc B, with 7.5 formatted into the
     * settle_check_adjustment_with_hyphen string. Nothing is shown when the sum is zero or less.
     */
    private void setAdjustmentView() {
        Float couponDiscount = 0.0f;
        String couponName = "";
        if (mobilePayOrder.getCouponDiscount() != null && mobilePayOrder.getCouponDiscount().size() > 0) {
            for (int i = 0; i < mobilePayOrder.getCouponDiscount().size(); i++) {
                couponDiscount = mobilePayOrder.getCouponDiscount().get(i) != null ? couponDiscount + mobilePayOrder.getCouponDiscount().get(i) : couponDiscount;
            }
        }

        if (mobilePayOrder.getCouponName() != null && mobilePayOrder.getCouponName().size() > 0) {
            for (int i = 0; i < mobilePayOrder.getCouponName().size(); i++) {
                couponName = mobilePayOrder.getCouponName().get(i) != null ? mobilePayOrder.getCouponName().get(i) : couponName;
            }
        }

        String adjustmentTitle = "1 Disc " + couponName;

        if (couponDiscount > 0.0f) {
            adjustmentLayout.setVisibility(View.VISIBLE);
            adjustmentSeparator.setVisibility(View.VISIBLE);
            adjustmentText.setText(adjustmentTitle);
            adjustmentNumber.setText(getResources().getString(R.string.settle_check_adjustment_with_hyphen, CommonUtils.formatCurrency(couponDiscount)));
        }
    }

    /**
     * The layout manager refuses vertical scrolling and nested scrolling is off, so the list lays
     * out every row inside the enclosing NestedScrollView and drags go to that outer view. The
     * list stays hidden when there are no saved payments.
     */
    private void setSavedPaymentInfo() {
        if (mobilePayOrder.getSavedPaymentInfo() != null && mobilePayOrder.getSavedPaymentInfo().size() > 0) {
            List<MobilePayPaymentInfoModel> savedPaymentList = mobilePayOrder.getSavedPaymentInfo();
            SavedPaymentAdapter adapter = new SavedPaymentAdapter(getActivity(), savedPaymentList);

            LinearLayoutManager llm = new LinearLayoutManager(getActivity()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            savedPaymentListView.setNestedScrollingEnabled(false);
            savedPaymentListView.setLayoutManager(llm);
            savedPaymentListView.setAdapter(adapter);
            savedPaymentListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parameter is one percent of the tip base, not a percentage; each option amount is that
     * value multiplied by its percent.
     */
    private void setDefaultTipOptions(float tipPercentage) {
        tipPercentageText1.setText(getString(R.string.settle_check_no_grautuity_txt));
        tipPercentageText2.setText("18%");
        tipPercentageText3.setText("20%");
        tipPercentageText4.setText("22%");
        float grautuityValue = tipPercentage * 0;
        float value2Tips= tipPercentage * 18;
        float value3Tips= tipPercentage * 20;
        float value4Tips= tipPercentage * 22;
        mTipPercentage1 = grautuityValue;
        mTipPercentage2 = value2Tips;
        mTipPercentage3 = value3Tips;
        mTipPercentage4 = value4Tips;
        tipPriceText2.setText(CommonUtils.formatCurrency(grautuityValue));
        tipPriceText2.setText(CommonUtils.formatCurrency(value2Tips));
        tipPriceText3.setText(CommonUtils.formatCurrency(value3Tips));
        tipPriceText4.setText(CommonUtils.formatCurrency(value4Tips));
    }

    /**
     * The base comes from the order's subtotal and tax, with a zero delivery fee. The cached site
     * config's include-tax and include-delivery-fee flags choose which parts
     * CommonUtils.getTotalPaymentForTip counts.
     */
    private float getTotalPaymentForTip() {
        SiteConfigModel siteConfig = CacheUtils.getSiteConfig(getActivity());
        float subtotal = mobilePayOrder != null? mobilePayOrder.getSubTotal():0f;
        float taxAmount = mobilePayOrder != null? mobilePayOrder.getTax():0f;
        return CommonUtils.getTotalPaymentForTip(subtotal, taxAmount, 0f, siteConfig.isIncludeTaxForTip(), siteConfig.isIncludeDeliveryFeeForTip());
    }

    /**
     * Rebuilds the tip picker from the order. Amounts are compared as formatted currency strings,
     * so a tip of 10.00 on a base of 50.00 matches the 20% option by text, and any other positive
     * tip goes into the custom field. With no tip, isTipSelected is cleared so onSelectTip takes
     * its select branch, and the 20% option becomes the default and is saved.
     */
    private void populateTip() {
        deselectTipOption();
        if (mobilePayOrder != null && mobilePayOrder.getTip() > 0) {
            String tipValue = CommonUtils.formatCurrency(mobilePayOrder.getTip());
            String tipIn1Percentage = CommonUtils.formatCurrency(mTipPercentage1);
            String tipIn2Percentage = CommonUtils.formatCurrency(mTipPercentage2);
            String tipIn3Percentage = CommonUtils.formatCurrency(mTipPercentage3);
            String tipIn4Percentage = CommonUtils.formatCurrency(mTipPercentage4);
            if (tipValue.equalsIgnoreCase(tipIn1Percentage)) {
                selectFirstPercentTipLayout();
            } else if (tipValue.equalsIgnoreCase(tipIn2Percentage)) {
                selectSecondPercentTipLayout();
            } else if (tipValue.equalsIgnoreCase(tipIn3Percentage)) {
                selectThirdPercentTipLayout();
            } else if (tipValue.equalsIgnoreCase(tipIn4Percentage)) {
                selectFourthPercentTipLayout();
            } else {
                // Arms the input filter's one-shot branch for the insert that follows.
                clearFocusCustomTipEditText = true;
                tipAmountEditText.setText(CommonUtils.formatCurrency(mobilePayOrder.getTip()));
            }
            setTipFeeValue();
        } else {
            isTipSelected = false;
            onSelectTip(THIRD_PERCENT);
            updateTipValue();
        }
    }

    /**
     * Wraps USPhoneNumberFormatter so that any edit also hides the invalid-number message; the
     * other two overrides only delegate.
     */
    private void setPhoneNumberFormatting() {


        phoneNumberEditText.addTextChangedListener(new USPhoneNumberFormatter(getActivity(), phoneNumberEditText) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                errorRewardsNumberText.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
            }
        });
    }
    private void checkForLoyalty() {
        if(isFirstCreate){
            isFirstCreate = false;
            checkRestaurantRewards(mobilePayOrder.getRestaurantId());
        }
    }

    /**
     * Shows progress and requests the restaurant's details. On success, rewardsAvailable takes
     * over and is responsible for hiding the progress. A failure hides it with no message, and a
     * synchronous exception shows the service-off dialog.
     */
    private void checkRestaurantRewards(String restaurantId) {
        try {
            progressDialog(true);
            LocationService.getInstance().getRestaurantDetails(getActivity(), restaurantId, false, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object responseBody) {
                    rewardsAvailable(responseBody.toString());
                }

                @Override
                public void onFailure(String errorMsg) {
                    progressDialog(false);
                }
            });
        } catch (Exception e) {
            Log.i("ERROR", EXCEPTION_THROWN_MESSAGE, e);
            CommonUtils.showServiceOffDialog(getActivity());
            progressDialog(false);
        }
    }

    /**
     * The loyalty flow continues only if the restaurant parses, the order has a loyalty block,
     * loyalty is enabled and the estimated points are non-empty. Every other path hides the
     * progress here.
     */
    private void rewardsAvailable(String responseBody) {
        try {

            restaurantDetail = CommonUtils.convertResponseStringToJsonClass(getActivity(), responseBody, RestaurantDetail.class);

            if (restaurantDetail != null && mobilePayOrder.getLoyalty() != null) {
                isLoyaltyEnabled = restaurantDetail.isLoyaltyEnabled();
                estimatedLoyaltyPoints = mobilePayOrder.getLoyalty().getEstimatedLoyaltyPoints();
                if (isLoyaltyEnabled && !CommonUtils.isEmptyTextOrNull(estimatedLoyaltyPoints)) {
                    checkForUserLoyaltyNumber(isAfterLogin);
                } else {
                    progressDialog(false);
                }
            } else {
                progressDialog(false);
            }
        } catch (Exception e) {
            Log.i("ERROR", EXCEPTION_THROWN_MESSAGE, e);
            progressDialog(false);
        }
    }
    /**
     * Without a stored profile, the order's own loyalty number is shown. With a profile, the first
     * mobile phone is compared case-insensitively with the order's number. If they differ, it is
     * sent with updateRewardsNumber as a check only, unless the call follows a login; otherwise
     * the order's number is shown. Does nothing when the order has no loyalty block.
     */
    private void checkForUserLoyaltyNumber(boolean isAfterLogin) {
        if(mobilePayOrder != null && mobilePayOrder.getLoyalty() != null) {
            String loyaltyNumber = mobilePayOrder.getLoyalty().getLoyaltyNumber();
            UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
            if (userProfileModel == null || userProfileModel.getUserInfo() == null) {
                setLoyaltyNumberToView(loyaltyNumber);
                progressDialog(false);
                return;
            }
            // Null when the profile lists no mobile phone, which falls through to showing the
            // order's number.
            userRewardsNumber = getPhoneNumber(userProfileModel);
            if(!CommonUtils.isEmptyTextOrNull(userRewardsNumber) && userRewardsNumber != null && !userRewardsNumber.equalsIgnoreCase(loyaltyNumber)){
                updateRewardsNumber(userRewardsNumber, !isAfterLogin);
            }else {
                setLoyaltyNumberToView(loyaltyNumber);
                progressDialog(false);
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (!isFragmentPaused) {
            if(tipAmountEditText.getText().toString().isEmpty())
            isTipSelected = true;
        }
        isFragmentPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        if(isFragmentPaused){
            checkForUserLoyaltyNumber(isAfterLogin);
        }
        setLoyaltyEstimatedView();
        controlTipViewOnResume();
        isFragmentPaused = false;
        checkForSubmitPayment = false;
        startGettingPaymentDetails();
        setViewBasedOnUser();
    }

    /**
     * Shows the estimated points only when the restaurant has loyalty enabled and the order
     * carries a non-empty estimate; rewardsAvailable supplies both values.
     */
    private void setLoyaltyEstimatedView() {
        if(isLoyaltyEnabled && !CommonUtils.isEmptyTextOrNull(estimatedLoyaltyPoints)) {
            loyaltySection.setVisibility(View.VISIBLE);
            estimatedPointsText.setText(getResources().getString(R.string.settle_check_tcg_points, estimatedLoyaltyPoints));
        }else{
            loyaltySection.setVisibility(View.GONE);
        }
    }

    /**
     * If isTipSelected was set, it is cleared so onSelectTip takes its select branch for the saved
     * tipPercentage, and the amount is recomputed and stored. Otherwise, after a pause,
     * populateTip rebuilds the tip from the order.
     */
    private void controlTipViewOnResume() {
            if (isTipSelected) {
                isTipSelected = false;
                onSelectTip(tipPercentage);
                updateTipValue();
            } else {
                if (isFragmentPaused) {
                    populateTip();
                }
            }
    }

    /**
     * Redraws the tip line and both amount-due texts from the order; callers change the tip first
     * and call this last.
     */
    private void setTipFeeValue() {
        if (mobilePayOrder != null) {
            tipText.setText(CommonUtils.formatCurrency(mobilePayOrder.getTip()));
            amountDueText.setText(CommonUtils.formatCurrency(mobilePayOrder.getAmountDue()));
            paymentTotalText.setText(CommonUtils.formatCurrency(mobilePayOrder.getAmountDue()));
        }
    }

    /**
     * Resets all five option tiles to the bordered brown style; the 0% tile has no price text to
     * recolor.
     */
    private void deselectTipOption() {
        tipPercentageLayout1.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_border_brown));
        tipPercentageText1.setTextColor(ContextCompat.getColor(getActivity(), R.color.tcg_brown));

        tipPercentageLayout2.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_border_brown));
        tipPercentageText2.setTextColor(ContextCompat.getColor(getActivity(), R.color.tcg_brown));
        tipPriceText2.setTextColor(ContextCompat.getColor(getActivity(), R.color.tcg_brown));

        tipPercentageLayout3.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_border_brown));
        tipPercentageText3.setTextColor(ContextCompat.getColor(getActivity(), R.color.tcg_brown));
        tipPriceText3.setTextColor(ContextCompat.getColor(getActivity(), R.color.tcg_brown));

        tipPercentageLayout4.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_border_brown));
        tipPercentageText4.setTextColor(ContextCompat.getColor(getActivity(), R.color.tcg_brown));
        tipPriceText4.setTextColor(ContextCompat.getColor(getActivity(), R.color.tcg_brown));

        tipPercentageLayoutCustom.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_border_brown));
        tipPercentageTextCustom.setTextColor(ContextCompat.getColor(getActivity(), R.color.tcg_brown));
    }


    /**
     * Walks all six keys. The matching key is selected if nothing was selected or if a different
     * option was. A second tap on the already selected option only clears isTipSelected, leaving
     * its highlight and tipPercentage in place, so updateTipValue still applies it. Each
     * non-matching key is de-highlighted. The method also hides the keyboard and the custom
     * field's cursor and leaves confirmed mode.
     */
    private void onSelectTip(String selectedTip) {
        actionDone = false;
        tipAmountEditText.setCursorVisible(false);
        CommonUtils.hideSoftKeyboard(getActivity());
        for (int x = 0; x < tipPercentageList.size(); x++) {
            if (selectedTip.equalsIgnoreCase(tipPercentageList.get(x))) {
                if (!isTipSelected) {
                    isTipSelected = true;
                    tipPercentage = selectedTip;
                    highlightTip(selectedTip);
                } else {
                    isTipSelected = false;
                    if (!selectedTip.equalsIgnoreCase(tipPercentage)) {
                        isTipSelected = true;
                        tipPercentage = selectedTip;
                        highlightTip(selectedTip);
                    }
                }
            } else {
                deHighlightTip(tipPercentageList.get(x));
            }
        }
    }

    /**
     * Clears the custom tip text on every call, so choosing any option empties the custom field
     * before the chosen tile is styled.
     */
    private void deHighlightTip(String tipPercentage) {
        tipAmountEditText.setText("");
        switch (tipPercentage) {
            case FIRST_PERCENT:
                tipPercentageLayout1.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_border_brown));
                tipPercentageText1.setTextColor(ContextCompat.getColor(getActivity(), R.color.tcg_brown));
                break;
            case SECOND_PERCENT:
                tipPercentageLayout2.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_border_brown));
                tipPercentageText2.setTextColor(ContextCompat.getColor(getActivity(), R.color.tcg_brown));
                tipPriceText2.setTextColor(ContextCompat.getColor(getActivity(), R.color.tcg_brown));
                break;
            case THIRD_PERCENT:
                tipPercentageLayout3.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_border_brown));
                tipPercentageText3.setTextColor(ContextCompat.getColor(getActivity(), R.color.tcg_brown));
                tipPriceText3.setTextColor(ContextCompat.getColor(getActivity(), R.color.tcg_brown));
                break;
            case FOURTH_PERCENT:
                tipPercentageLayout4.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_border_brown));
                tipPercentageText4.setTextColor(ContextCompat.getColor(getActivity(), R.color.tcg_brown));
                tipPriceText4.setTextColor(ContextCompat.getColor(getActivity(), R.color.tcg_brown));
                break;
            case FIFTH_PERCENT:
                break;
            case SIXTH_PERCENT:
                tipPercentageLayoutCustom.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_border_brown));
                tipPercentageTextCustom.setTextColor(ContextCompat.getColor(getActivity(), R.color.tcg_brown));
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches to the per-option select method; each of those also records its key in
     * tipPercentage.
     */
    private void highlightTip(String tipPercentage) {
        switch (tipPercentage) {
            case FIRST_PERCENT:
                selectFirstPercentTipLayout();
                break;
            case SECOND_PERCENT:
                selectSecondPercentTipLayout();
                break;
            case THIRD_PERCENT:
                selectThirdPercentTipLayout();
                break;
            case FOURTH_PERCENT:
                selectFourthPercentTipLayout();
                break;
            case FIFTH_PERCENT:
                break;
            case SIXTH_PERCENT:
                selectSixthPercentTipLayout();
                break;
            default:
                break;
        }
    }

    /**
     * Preset options hide the custom amount field and show the tip line in its place.
     */
    private void selectFirstPercentTipLayout() {
        tipAmountEditText.setVisibility(View.GONE);
        tipText.setVisibility(View.VISIBLE);
        tipPercentageLayout1.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_shape_brown));
        tipPercentageText1.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        tipPercentage = FIRST_PERCENT;
    }

    private void selectSecondPercentTipLayout() {

        tipAmountEditText.setVisibility(View.GONE);
        tipText.setVisibility(View.VISIBLE);
        tipPercentageLayout2.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_shape_brown));
        tipPercentageText2.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        tipPriceText2.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        tipPercentage = SECOND_PERCENT;
    }

    private void selectThirdPercentTipLayout() {
        tipAmountEditText.setVisibility(View.GONE);
        tipText.setVisibility(View.VISIBLE);
        tipPercentageLayout3.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_shape_brown));
        tipPercentageText3.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        tipPriceText3.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        tipPercentage = THIRD_PERCENT;
    }

    private void selectFourthPercentTipLayout() {

        tipAmountEditText.setVisibility(View.GONE);
        tipText.setVisibility(View.VISIBLE);
        tipPercentageLayout4.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_shape_brown));
        tipPercentageText4.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        tipPriceText4.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        tipPercentage = FOURTH_PERCENT;
    }

    /**
     * The custom option empties the amount field and shows it, focuses it, and asks for the soft
     * keyboard with SHOW_IMPLICIT.
     */
    private void selectSixthPercentTipLayout() {

        tipAmountEditText.setText("");
        tipAmountEditText.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.VISIBLE);
        tipPercentageLayoutCustom.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_shape_brown));
        tipPercentageTextCustom.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        tipPercentage = SIXTH_PERCENT;
        tipAmountEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(tipAmountEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Maps the current key to its precomputed amount, saves it in the order and the stored payment
     * data, then redraws the totals. For the custom and fifth keys the amount stays zero, so
     * selecting the custom option zeroes the tip until confirmCustomTip stores a typed amount.
     */
    private void updateTipValue() {
        if (!tipPercentage.isEmpty()) {
            float tipAmount = 0;
            switch (tipPercentage) {
                case FIRST_PERCENT:
                    tipAmount = mTipPercentage1;
                    break;
                case SECOND_PERCENT:
                    tipAmount = mTipPercentage2;
                    break;
                case THIRD_PERCENT:
                    tipAmount = mTipPercentage3;
                    break;
                case FOURTH_PERCENT:
                    tipAmount = mTipPercentage4;
                    break;
                case FIFTH_PERCENT:
                    break;

                default:
                    break;
            }
            mobilePayOrder.setTip(tipAmount);
            tipAmountEditText.setHint("$0.00");
            CommonUtils.storeDataPaymentMobilePayToPreference(mobilePayOrder, mobilePayOrder.getPaymentCode(), mobilePayOrder.getTip(), getActivity());
            setTipFeeValue();
        }
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.settle_check_review_check);
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Toggles the tooltip using isTooltipShowing; showing builds a new one, then caps the
            // scroll offset through setFocusToTooltip.
            case R.id.tip_tooltip:
                if (tipSimpleTooltip != null && isTooltipShowing) {
                    isTooltipShowing = false;
                    tipSimpleTooltip.dismiss();
                } else {
                    showTipTooltip();
                    setFocusToTooltip();
                }
                break;
            // Sets the plain prompt string, then reads it back to rebuild the clickable span, and
            // clears and hides the entry row and its error.
            case R.id.delete_rewards_number:
                CommonUtils.hideSoftKeyboard(getActivity());
                enterPhoneNumberText.setText(R.string.settle_check_tcg_enter_phone_number);
                enterPhoneNumberText.setText(SpannableTextUtils.addClickablePart(getActivity(), enterPhoneNumberText.getText().toString(), this,
                        R.color.tcg_brown, false, fontTypeFace, false, false), TextView.BufferType.SPANNABLE);
                phoneNumberEditText.setText("");
                enterPhoneNumberLayout.setVisibility(View.GONE);
                errorRewardsNumberText.setVisibility(View.GONE);
                break;
            // The current tip is stored before navigateToPayment, which may first submit a typed
            // rewards number.
            case R.id.continue_guest:
                CommonUtils.storeDataPaymentMobilePayToPreference(mobilePayOrder, mobilePayOrder.getPaymentCode(), mobilePayOrder.getTip(), getActivity());
                navigateToPayment();
                break;
            case R.id.cancel_review_check:
                 CommonUtils.showPopUpCancelDialog(getActivity());
                break;
            case R.id.tip_percentage_layout1:
                selectTip(FIRST_PERCENT);
                break;
            case R.id.tip_percentage_layout2:
                selectTip(SECOND_PERCENT);
                break;
            case R.id.tip_percentage_layout3:
                selectTip(THIRD_PERCENT);
                break;
            case R.id.tip_percentage_layout4:
                selectTip(FOURTH_PERCENT);
                break;
            case R.id.tip_percentage_layout6:
                selectTip(SIXTH_PERCENT);
                break;
            // Logged-in users go straight to navigateToPayment; others open the login screen, and
            // onActivityResult continues the flow.
            case R.id.login_saved_cards:
                CommonUtils.storeDataPaymentMobilePayToPreference(mobilePayOrder, mobilePayOrder.getPaymentCode(), mobilePayOrder.getTip(), getActivity());
                if(!isLogin){
                    openLoginPage();
                }else {
                    navigateToPayment();
                }
                break;
            // Marking the fragment paused and the tip unselected makes the next onResume recheck
            // loyalty and rebuild the tip from the order. onPause then leaves isTipSelected alone
            // because isFragmentPaused is already true.
            case R.id.edit_payment_code:
                CommonUtils.hideSoftKeyboard(getActivity());
                isFragmentPaused = true;
                isTipSelected = false;
                ((MobilePayActivity) getActivity()).setShouldNavigateToHomePage(true);
                sendNavigationData(FragmentNavigation.SETTLE_CHECK_lANDING_SCREEN, null);
                break;
            // Sends the displayed number with isApply false.
            case R.id.delete_login_rewards_number:
                removeRewardsNumber();
                break;
        }
    }


    /**
     * Same path as a tile tap: update the selection state and styling, then save the resulting
     * amount.
     */
    private void selectTip(String tipPercentage) {

        onSelectTip(tipPercentage);
        updateTipValue();
    }
    /**
     * A typed rewards number takes precedence. When the entry row is visible and non-empty,
     * payment continues only if the number matches phonePattern and updateRewardsNumber succeeds;
     * an invalid number just shows the error. Otherwise, the payment details are fetched with
     * submission enabled.
     */
    private void navigateToPayment() {
        if (enterPhoneNumberLayout.getVisibility() == View.VISIBLE &&  !TextUtils.isEmpty(phoneNumberEditText.getText().toString())) {
            if (checkValidPhoneNumberRewards()) {
                updateRewardsNumber(phoneNumberEditText.getText().toString(), false);
            }
        } else {
            checkForSubmitPayment = true;
            startGettingPaymentDetails();
        }
    }
    /**
     * Scrolls back up to an offset of 450 only when the page is further down; smaller offsets are
     * left alone.
     */
    private void setFocusToTooltip() {
        if(rootScrollView.getScrollY() > 450) {
            rootScrollView.scrollTo(0, 450);
        }
    }

    @Override
    public void OnSpannableTextClick(String clickableText) {
        if (clickableText.equalsIgnoreCase(getResources().getString(R.string.settle_check_tcg_enter_your_phone_number))) {
            enterPhoneNumberText.setText(R.string.settle_check_tcg_enter_phone_number_below);
            enterPhoneNumberLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Builds a fresh tooltip from a new builder on each call; isTooltipShowing is what onClick
     * reads to decide whether to dismiss it.
     */
    public void showTipTooltip() {
        setTipTooltip();
        isTooltipShowing = true;
        tipSimpleTooltip = tipTooltipBuilder.build();
        tipSimpleTooltip.show();
    }
    /**
     * Dismisses only a tooltip that is actually showing, keeping the flag in step.
     */
    public void hideTipTooltip() {
        if (tipSimpleTooltip != null && tipSimpleTooltip.isShowing()) {
            tipSimpleTooltip.dismiss();
            isTooltipShowing = false;
        }
    }
    /**
     * Anchors the tooltip layout at the end side of the info icon, with no arrow, no animation and
     * a transparent overlay.
     */
    private void setTipTooltip() {
        tipTooltipBuilder = new SimpleTooltip.Builder(getActivity());
        tipTooltipBuilder
                .anchorView(tipTooltip)
                .contentView(R.layout.settle_check_tip_tooltip)
                .showArrow(false)
                .gravity(Gravity.END)
                .animated(false)
                .transparentOverlay(true)
                .margin(R.dimen.margin_0dp);
    }

    /**
     * The login options travel as a nested Bundle under intentFromOptionMenu, not as top-level
     * extras.
     */
    private void openLoginPage() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromOptionMenu", true);
        Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
        intent.putExtra("intentFromOptionMenu", bundle);
        startActivityForResult(intent, REQUEST_LOGIN);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_LOGIN) {
                isAfterLogin = true;
                afterLoginEvent();
            }
        }
    }

    /**
     * Sets submission before the loyalty check, so the paths that reach setLoyaltyNumberToView, or
     * a successful updateRewardsNumber, end in a fetch that moves on to payment.
     */
    private void afterLoginEvent() {
        checkForSubmitPayment = true;
        checkForUserLoyaltyNumber(isAfterLogin);

    }


    /**
     * Installs the amount filter, the Done and back-key handlers, and the focus and touch
     * listeners that reset actionDone and isTipSelected when the user returns to the field.
     */
    private void inputTipFormatting() {
        setTipInputFilter();
        setTipEditorAction();
        setTipOnFocus();
        setTipOntouch();
    }
    /**
     * Logged-in users see only the main button, relabelled as continue; guests also see the
     * continue-as-guest button and the divider text.
     */
    private void setViewBasedOnUser() {
        if(!isLogin){
            continueGuestButton.setVisibility(View.VISIBLE);
            orTextView.setVisibility(View.VISIBLE);
        }else {
            continueGuestButton.setVisibility(View.GONE);
            orTextView.setVisibility(View.GONE);
            loginButton.setText(getResources().getString(R.string.continue_button));
        }
    }

    /**
     * Returns the number of the first phone whose type is mobile, ignoring case, or null when
     * there is none. Expects the profile's user info and phone list to be present.
     */
    private String getPhoneNumber(UserProfileModel userProfileModel) {
        List<PhoneModel> phoneModel = userProfileModel.getUserInfo().getPhones();
        String phoneNumber = null;
        for (int i = 0; i < phoneModel.size(); i++) {
            PhoneModel phoneObj = phoneModel.get(i);
            String eType = phoneObj.getType();
            String phone = phoneObj.getPhonenumber();
            if ("mobile".equalsIgnoreCase(eType)) {
                phoneNumber = phone;
                break;
            }
        }
        return phoneNumber;
    }

    /**
     * Shows or hides the inline error to match the result.
     */
    private boolean validatePhoneNumber(String phoneNumber) {
        boolean isValid = isValid(phoneNumber, phonePattern);
        if (isValid) {
            errorRewardsNumberText.setVisibility(View.GONE);
            return true;
        } else {
            errorRewardsNumberText.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * Matches the whole string, not a substring.
     */
    private boolean isValid(String regex, Pattern pattern) {
        return pattern.matcher(regex).matches();
    }


    /**
     * Hides the keyboard only when the number passes; a failure leaves the keyboard and the error
     * visible.
     */
    private boolean checkValidPhoneNumberRewards(){
        boolean isPhoneNumberValid = validatePhoneNumber(phoneNumberEditText.getText().toString());
        if (isPhoneNumberValid) {
            CommonUtils.hideSoftKeyboard(getActivity());
            return true;
        }
        return false;
    }
    /**
     * Returns false so the EditText still handles the touch itself for focus and cursor placement,
     * and performClick keeps accessibility click handling in step. Touching the field leaves
     * confirmed mode, so the filter applies its typing rules again.
     */
    private void setTipOntouch() {
        tipAmountEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tipAmountEditText.performClick();
                isTipSelected = false;
                if(CommonUtils.isEmptyTextOrNull(tipAmountEditText.getText().toString())){
                    tipAmountEditText.setHint("$0.00");
                }
                tipAmountEditText.setCursorVisible(true);
                actionDone = false;
                return false;
            }
        });
    }

    /**
     * Gaining focus resets the same flags as a touch, covering focus that arrives without one.
     */
    private void setTipOnFocus() {
        tipAmountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    isTipSelected = false;
                    tipAmountEditText.setCursorVisible(true);
                    actionDone = false;
                }
            }
        });
    }

    /**
     * Both the keyboard Done action and the back key confirm the typed tip; the back key clears
     * focus from the field first. Returning false from onEditorAction keeps the default Done
     * handling.
     */
    private void setTipEditorAction() {


        tipAmountEditText.setOnEditorActionListener(new TextView.OnEditorActionListener
                () {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirmCustomTip();
                }
                return false;
            }
        });

        tipAmountEditText.setOnBackPressListener(new CustomBackButtonHandlerEditText.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                tipAmountEditText.clearFocus();
                confirmCustomTip();
            }
        });
    }

    /**
     * Parses the typed text after removing dollar signs and commas. A lone $, a leading point or a
     * zero amount empties the field and shows the hint. A positive amount such as 12.5 sets
     * actionDone, so the setText that follows is replaced by the field's own text re-formatted as
     * currency. The order then takes the parsed amount, the stored data is updated and the totals
     * are redrawn.
     */
    private void confirmCustomTip() {
        String customTipEntered = tipAmountEditText.getText().toString();
        float tippedAmount = CommonUtils.parseFloat(customTipEntered.replaceAll("[$,]", ""));
        if (customTipEntered.equalsIgnoreCase("$") || customTipEntered.startsWith(STRING_DOT) || tippedAmount == 0.0f) {
            tipAmountEditText.setText("");
            customTipEntered = "";
        }
        if (!CommonUtils.isEmptyTextOrNull(customTipEntered) && !STRING_DOT.equalsIgnoreCase(customTipEntered) && tippedAmount > 0.0f) {
            actionDone = true;
            clearFocusCustomTipEditText = true;
            tipAmountEditText.setText(CommonUtils.formatCurrency(mobilePayOrder.getTip()));
        } else {
            tipAmountEditText.setHint("$0.00");
        }
        // Stored even when the field was cleared, so a zero entry replaces any earlier custom tip.
        mobilePayOrder.setTip(tippedAmount);
        tipAmountEditText.setCursorVisible(false);
        CommonUtils.storeDataPaymentMobilePayToPreference(mobilePayOrder, mobilePayOrder.getPaymentCode(), mobilePayOrder.getTip(), getActivity());
        if(isTipSelected){
            isTipSelected = false;
        }
        setTipFeeValue();
    }

    /**
     * DigitsKeyListener(false, true) allows only unsigned digits and a decimal point; the override
     * applies its own rules first.
     */
    private void setTipInputFilter() {
        // Keeps the custom tip to two decimals and re-formats it as currency once it has been confirmed
        tipAmountEditText.setFilters(new InputFilter[]{
                new DigitsKeyListener(false, true) {
                    // Limits on the length of the whole-number part and on the number of digits
                    // after the point.
                    int beforeDecimal = 999, afterDecimal = 2;

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // textAfterKeystroke is the text as it would read after this keystroke if the
                        // characters are appended. For example, "12.3" plus "4" gives "12.34",
                        // which is accepted, while "12.34" plus "5" gives "12.345", which is
                        // rejected.
                        String textAfterKeystroke = tipAmountEditText.getText().toString() + source.toString();
                        // The field's text before this keystroke, used by the re-format branches.
                        String textWithoutSymbol = tipAmountEditText.getText().toString();
                        // Typing rules apply only while not in confirmed mode; once
                        // confirmCustomTip has set actionDone, any insert is replaced by the
                        // current field text re-formatted.
                        if (!actionDone) {
                            // One-shot branch armed by clearFocusCustomTipEditText: when the
                            // incoming text equals the field's current text, the current text is
                            // returned re-formatted as currency and the flag is cleared.
                            if (clearFocusCustomTipEditText && textWithoutSymbol.equalsIgnoreCase(source.toString())) {
                                clearFocusCustomTipEditText = false;
                                textWithoutSymbol = textWithoutSymbol.replaceAll("[$,]", "");
                                textWithoutSymbol = CommonUtils.formatCurrency(CommonUtils.parseFloat(textWithoutSymbol));
                                return textWithoutSymbol;
                            }

                            // A lone point becomes 0., and a field that would read just 0 rejects
                            // the zero.
                            if (STRING_DOT.equals(textAfterKeystroke)) {
                                return "0" + STRING_DOT;
                            } else if ("0".equals(textAfterKeystroke)) {
                                return "";
                            } else {
                                // Without a point, text longer than 999 characters turns the
                                // keystroke into a point. With a point, more than two digits after
                                // it rejects the keystroke, so 12.34 stays as it is when a 5 is
                                // typed.
                                if (textAfterKeystroke.indexOf('.') == -1) {
                                    if (textAfterKeystroke.length() > beforeDecimal) {

                                        return STRING_DOT;
                                    }
                                } else {
                                    textAfterKeystroke = textAfterKeystroke.substring(textAfterKeystroke.indexOf('.') + 1);
                                    if (textAfterKeystroke.length() > afterDecimal) {

                                        return "";
                                    }
                                }
                            }
                        } else {
                            // Confirmed mode ignores the source and returns the field's current
                            // text with $ and commas removed, parsed, and formatted again.
                            textWithoutSymbol = textWithoutSymbol.replaceAll("[$,]", "");
                            textWithoutSymbol = CommonUtils.formatCurrency(CommonUtils.parseFloat(textWithoutSymbol));
                            return textWithoutSymbol;
                        }
                        // Accepted keystrokes still pass through DigitsKeyListener's own
                        // filtering.
                        return super.filter(source, start, end, dest, dstart, dend);
                    }
                }
        });
    }
    /**
     * Normalizes the number with CommonUtils.getPhoneNumberFormatted, inserts dashes, and sends it
     * with isApply true. On success, the returned order is stored with this screen's payment code
     * and tip, the profile-override flag is cleared and the number is shown; payment submission
     * follows unless justCheck is set. Progress is hidden on each callback path.
     */
    private void updateRewardsNumber(final String rewardsNumber, boolean justCheck) {
        String deshPhoneNumber =  getPhoneNumberWithDash(CommonUtils.getPhoneNumberFormatted(rewardsNumber));
        JsonObject updateProfileRequestObj = new JsonObject();
        updateProfileRequestObj.addProperty(REWARDS_NUMBER, deshPhoneNumber);
        updateProfileRequestObj.addProperty(IS_APPLY, "true");
        try {
            progressDialog(true);
            PaymentService.getInstance().updateAndRemoveRewardsNumber(getActivity(), updateProfileRequestObj.toString(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object responseBody) {
                    MobilePayOrder mobilePayOrderResponse = CommonUtils.convertJsonToClass(responseBody.toString(), MobilePayOrder.class);
                    // An unparseable response changes nothing except hiding the progress.
                    if(mobilePayOrderResponse != null && mobilePayOrder != null){
                        CommonUtils.storeDataPaymentMobilePayToPreference(mobilePayOrderResponse, mobilePayOrder.getPaymentCode(), mobilePayOrder.getTip(), getActivity());
                        PreferenceManager.OVERRIDE_PROFILE_LOYALTY.setBooleanValue(getActivity(), false);
                        setLoyaltyNumberToView(rewardsNumber);
                        if(!justCheck){
                            checkForSubmitPayment = true;
                            startGettingPaymentDetails();
                        }
                    }
                    progressDialog(false);
                }

                @Override
                public void onFailure(String errorMsg) {
                    // For a real submit, an error body with a message shows the inline error,
                    // other bodies show the raw text in an alert, and an empty message shows the
                    // service-off dialog.
                    if(!justCheck){
                        if (!CommonUtils.isEmptyTextOrNull(errorMsg)) {
                            ErrorModel errorModel = CommonUtils.convertJsonToClass(errorMsg, ErrorModel.class);
                            if (errorModel != null && errorModel.getError() != null && !CommonUtils.isEmptyTextOrNull(errorModel.getError().getMessage())) {
                                errorRewardsNumberText.setVisibility(View.VISIBLE);
                            }else{
                                showAlertDialog(errorMsg);
                            }
                        }else {
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    }else{
                        // A check-only failure keeps the order's own number on screen.
                        setLoyaltyNumberToView(mobilePayOrder.getLoyalty().getLoyaltyNumber());
                    }
                    progressDialog(false);
                }
            });
        } catch (Exception e) {
            LOG.e("ERROR", "an exception was thrown", e);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());

        }
    }

    /**
     * Inserts a dash after the third character and another after the sixth: 1234567890 becomes
     * 123-4567890 and then 123-456-7890. Empty or null input gives an empty string; the substrings
     * need at least six characters.
     */
    private String getPhoneNumberWithDash(String numberWithoutDash) {
        String newRewardsNumber = "";
        if(!CommonUtils.isEmptyTextOrNull(numberWithoutDash)){
            newRewardsNumber = numberWithoutDash.substring(0, 3) + "-" + numberWithoutDash.substring(3);
            newRewardsNumber = newRewardsNumber.substring(0, 7) + "-" + newRewardsNumber.substring(7);
        }
        return newRewardsNumber;
    }

    private void removeRewardsNumber() {
        // Strips the dashes from the displayed number and adds them back, so the body has the same
        // shape as in updateRewardsNumber, with isApply false.
        String deshPhoneNumber = getPhoneNumberWithDash(rewardsLoginNumberText.getText().toString().replace("-", ""));
        JsonObject updateProfileRequestObj = new JsonObject();
        updateProfileRequestObj.addProperty(REWARDS_NUMBER, deshPhoneNumber);
        updateProfileRequestObj.addProperty(IS_APPLY, "false");
        try {
            progressDialog(true);
            PaymentService.getInstance().updateAndRemoveRewardsNumber(getActivity(), updateProfileRequestObj.toString(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object responseBody) {
                    // On success, both loyalty preference flags are cleared, the number row is
                    // hidden and the clickable prompt is restored; its anonymous listener behaves
                    // like OnSpannableTextClick. Failures show the raw message in an alert.
                    progressDialog(false);
                    MobilePayOrder mobilePayOrderResponse = CommonUtils.convertJsonToClass(responseBody.toString(), MobilePayOrder.class);
                    if(mobilePayOrderResponse != null && mobilePayOrder != null){
                        CommonUtils.storeDataPaymentMobilePayToPreference(mobilePayOrderResponse, mobilePayOrder.getPaymentCode(), mobilePayOrder.getTip(), getActivity());
                        PreferenceManager.SET_LOYALTY.setBooleanValue(getActivity(), false);
                        PreferenceManager.OVERRIDE_PROFILE_LOYALTY.setBooleanValue(getActivity(), false);
                        rewardsLoginNumberLayout.setVisibility(View.GONE);
                        enterPhoneNumberText.setVisibility(View.VISIBLE);
                        enterPhoneNumberText.setText(R.string.settle_check_tcg_enter_phone_number);
                        enterPhoneNumberText.setText(SpannableTextUtils.addClickablePart(getActivity(), enterPhoneNumberText.getText().toString(), new SpannableTextUtils.OnSpannableTextClickListener() {
                            @Override
                            public void OnSpannableTextClick(String clickableText) {
                                if (clickableText.equalsIgnoreCase(getResources().getString(R.string.settle_check_tcg_enter_your_phone_number))) {
                                    enterPhoneNumberText.setText(R.string.settle_check_tcg_enter_phone_number_below);
                                    enterPhoneNumberLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        },
                                R.color.tcg_brown, false, fontTypeFace, false, false), TextView.BufferType.SPANNABLE);

                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    progressDialog(false);
                    showAlertDialog(errorMsg);
                }
            });
        } catch (Exception e) {
            LOG.e("ERROR", "an exception was thrown", e);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * A non-empty number sets SET_LOYALTY, hides the prompt and shows the number with dashes; an
     * empty one clears the flag and restores the clickable prompt. After a login, either branch
     * continues to a payment details fetch with submission enabled.
     */
    public void setLoyaltyNumberToView(String loyaltyNumber) {
        if(!CommonUtils.isEmptyTextOrNull(loyaltyNumber)){
            PreferenceManager.SET_LOYALTY.setBooleanValue(getActivity(), true);
            enterPhoneNumberText.setVisibility(View.GONE);
            rewardsLoginNumberLayout.setVisibility(View.VISIBLE);
            String loyaltyNumberDash = getPhoneNumberWithDash(loyaltyNumber);
            rewardsNumberCached = loyaltyNumberDash;
            rewardsLoginNumberText.setText(loyaltyNumberDash);
        }else{
            PreferenceManager.SET_LOYALTY.setBooleanValue(getActivity(), false);
            enterPhoneNumberText.setVisibility(View.VISIBLE);
            rewardsLoginNumberLayout.setVisibility(View.GONE);
            // The plain string is set first so that getText returns it as the source for the
            // clickable span.
            enterPhoneNumberText.setText(R.string.settle_check_tcg_enter_phone_number);
            enterPhoneNumberText.setText(SpannableTextUtils.addClickablePart(getActivity(), enterPhoneNumberText.getText().toString(), this, R.color.tcg_brown, false, fontTypeFace, false, false), TextView.BufferType.SPANNABLE);
        }
        if(isAfterLogin) {
            checkForSubmitPayment = true;
            startGettingPaymentDetails();
        }
    }

    /**
     * When offline, the offline dialog is shown. A payment code blocked according to MobilePayUtil
     * shows the lock dialog, whose button goes home. Only otherwise is the check fetched.
     */
    private void startGettingPaymentDetails() {
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            if (MobilePayUtil.isPaymentCodeBlocked(getActivity(), paymentCodeText.getText().toString())) {
                CommonUtils.showLockCheckDialog(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.setNavigationToHomePage(getContext());
                    }
                });
            } else {
                requestPaymentDataMobilePay();
            }
        } else {
            showOfflineModeDialog();
        }
    }

    /**
     * Fetches the check for the displayed payment code; an empty code does nothing and shows no
     * progress.
     */
    private void requestPaymentDataMobilePay() {
        String paymentCode = paymentCodeText.getText().toString();
        if (!paymentCode.isEmpty()) {
            try {
                progressDialog(true);
                PaymentService.getInstance().getPaymentMobilePayDetails(getActivity(), paymentCode, new ServiceCallBack.ServiceListener() {
                    @Override
                    public void onSuccess(Object responseBody) {
                        // The service can report an error inside a success body: a parsed error
                        // with a message opens showPaymentCheckedAlert, and anything else opens
                        // the service-off dialog.
                        if (CommonUtils.isResponseError(responseBody.toString())) {
                            ErrorModel errorModel = CommonUtils.convertJsonToClass(responseBody.toString(), ErrorModel.class);
                            if (errorModel != null && errorModel.getError() != null && CommonUtils.hasErrorMessage(responseBody.toString())) {
                                showPaymentCheckedAlert();
                            } else {
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                            progressDialog(false);
                        } else {
                            MobilePayOrder mobilePayOrderResponse = CommonUtils.convertJsonToClass(responseBody.toString(), MobilePayOrder.class);
                            // A check locked for suspected fraud sends the user home through the
                            // lock dialog without storing anything.
                            if (mobilePayOrderResponse != null && mobilePayOrderResponse.isCheckLockedForFraudSuspicion()) {
                                CommonUtils.showLockCheckDialog(getActivity(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommonUtils.setNavigationToHomePage(getContext());
                                    }
                                });
                            } else {
                                if (mobilePayOrderResponse != null && mobilePayOrder != null) {
                                    // The fresh order is stored together with this screen's
                                    // payment code and tip.
                                    CommonUtils.storeDataPaymentMobilePayToPreference(mobilePayOrderResponse, mobilePayOrder.getPaymentCode(), mobilePayOrder.getTip(), getActivity());
                                }
                                if (checkForSubmitPayment) {
                                    // Reads the order back from ON_GOING_PAYMENT rather than using
                                    // the parsed response, then compares its amount due with
                                    // MAX_THRESHOLD. With a threshold of 500, 512.30 shows the
                                    // over-threshold popup, while 500.00 continues. A missing
                                    // stored order counts as zero and continues.
                                    mobilePayOrderResponse = CommonUtils.convertJsonToClass(PreferenceManager.ON_GOING_PAYMENT.getStringValue(getActivity()), MobilePayOrder.class);
                                    int thresholdValue = PreferenceManager.MAX_THRESHOLD.getIntegerValue(getActivity());
                                    float amountDue = mobilePayOrderResponse != null ? mobilePayOrderResponse.getAmountDue() : 0;
                                    if (amountDue > thresholdValue) {
                                        MobilePayUtil.showAmountOverThresholdPopUp(getActivity());
                                        progressDialog(false);
                                    } else {
                                        sendNavigationData(FragmentNavigation.SETTLE_CHECK_PAYMENT, null);
                                    }
                                } else {
                                    progressDialog(false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // A failure carrying an error message opens the alert only when the parsed
                        // message field is non-empty; a failure without one shows the service-off
                        // dialog.
                        progressDialog(false);
                        if (errorMsg != null && com.dorvavio.droid.common.utils.CommonUtils.hasErrorMessage(errorMsg)) {
                            ErrorModel errorModel = CommonUtils.convertJsonToClass(errorMsg.toString(), ErrorModel.class);
                            if (errorModel != null && errorModel.getError() != null && !CommonUtils.isEmptyTextOrNull(errorModel.getError().getMessage())) {
                                showPaymentCheckedAlert();
                            }
                        } else {
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    }
                });
            } catch (Exception e) {
                LOG.e("ERROR", "an exception was thrown", e);
                progressDialog(false);
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }
    }
    /**
     * Its single OK button clears the stored mobile pay data, returns to the home page and
     * dismisses the dialog.
     */
    private void showPaymentCheckedAlert() {
        String message = getResources().getString(R.string.payment_checked_message);
        final String homeString = getResources().getString(R.string.settle_check_ok);
        final CommonPopupDialog dialog = new CommonPopupDialog(getActivity());
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.resetPaymentDataMobilePay(getActivity());
                CommonUtils.setNavigationToHomePage(getContext());
                dialog.dismiss();
            }
        });
        dialog.createDialog(null, message, homeString, null, false);
        dialog.show();
    }

}
