/*
 * Drives the first screen of ordering physical gift cards by mail: it loads card designs from
 * GiftCardService, lets the user pick a design, an optional greeting card, a preset or custom
 * value and a quantity, then hands those choices on through sendNavigationData. The service
 * callback stores the design list and mappingData fills the form from the design at
 * selectedDesignPosition; the design selector page reports picks back through
 * updateSelectedGiftCardDesign. Continue is gated by validateAllField, which needs the key in
 * keyActiveContinueBtn to be present in mapValidate and a non-zero amount. Pressing continue runs
 * isInvalidAmount, then validateShippingBillingAddress, which either shows the order-exceed panel
 * or calls continueToNextStep, and each outcome is reported to two analytics trackers.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.GiftCardService;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.GiftCardByMailModel;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.CreateOrderModel;
import com.dorvavio.droid.talrino.ui.model.GiftCardDesign;
import com.dorvavio.droid.talrino.ui.model.GreetingGiftCards;
import com.dorvavio.droid.talrino.ui.model.OrdersModel;
import com.dorvavio.droid.talrino.util.PicassoUtil;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener for every row and button wired in onCreateView; the view and its
 * loaded data are kept across onCreateView calls until cancelCreateOrder clears mRootView.
 */
public class OrderGiftCardByMailFragment extends CustomFragment implements View.OnClickListener {

    /**
     * Values put under "selectionType" when opening the design selector page, telling it whether
     * giftCardData holds card designs (0) or greeting cards (1).
     */
    public static final int SELECT_CARD_DESIGN = 0;
    public static final int SELECT_GREETING_DESIGN = 1;
    /**
     * Label used as the last entry of the value dialog; picking it reveals the custom amount
     * field, and the analytics loops skip it by testing contains("Custom").
     */
    private static final String CUSTOM_AMOUNT = "Custom Amount";
    private static final String TAG = OrderGiftCardByMailFragment.class.getSimpleName();
    private View mRootView;
    private LinearLayout giftCardParentLayout;
    private LinearLayout selectCardValueLayout;
    private LinearLayout selectCardDesignLayout;
    private LinearLayout selectGreetingDesignButtonLayout;
    private LinearLayout customCardValueLayout;
    private LinearLayout orderTotalExceedLayout;
    /**
     * Card designs from the service; each design carries its own greeting cards, preset values and
     * custom amount limits.
     */
    private List<GiftCardDesign> giftCardByMailList;
    private List<GreetingGiftCards> greetingGiftCardsList;
    /**
     * Entries for the value dialog: each preset value formatted as US dollars in ascending order,
     * with CUSTOM_AMOUNT as the last slot when custom amounts are allowed. Example: values 50 and
     * 100 give {"$50.00", "$100.00", "Custom Amount"}.
     */
    private String[] cardValue;
    private TextView customAmountError;
    private TextView cardValueText;
    private TextView cardQuantityText;
    private TextView orderExceedText;
    private Button decreaseCardQtyButton;
    private Button continueTotalExceed;
    private Button continueButton;
    private GiftCardService giftCardService;
    private PicassoUtil picassoUtil;
    /**
     * Number of cards ordered; the decrease button never takes it below 1.
     */
    private int giftCardQuantity = 1;
    /**
     * Keys of the selections made so far ("giftCardDesign", "greetingCardDesign");
     * validateAllField enables continue only when it holds keyActiveContinueBtn.
     * updateSelectedGiftCardDesign appends on each pick, so a key can appear more than once.
     */
    private List<String> mapValidate = new ArrayList<>();
    /**
     * Key that must be in mapValidate before continue is enabled: the greeting key when the
     * current design offers more than one greeting card, otherwise the design key.
     */
    private String keyActiveContinueBtn = "giftCardDesign";
    private int selectedDesignPosition = 0;
    private int selectedGreetingPosition = 0;
    /**
     * Set once the user has picked from the selector page; until then, with more than one option,
     * mappingData and setGcGreetingImage show placeholder names and images.
     */
    private boolean isGCDesignSelected = false;
    private boolean isGCGreetingSelected = false;
    private ImageView gcDesignArrowBtn;
    private ImageView gcGreetingImage;
    private ImageView gcGreetingArrowBtn;
    private ImageView gcDesignImage;
    private TextView gcDesignNameText;
    private TextView gcGreetingNameText;
    private EditText customCardValueEditText;
    private TextView customAmountHint;
    /**
     * True when the chosen design's minimum and maximum custom amounts are equal;
     * setGiftCardDesign then leaves the custom slot out of cardValue.
     */
    private boolean disableCustomAmount = false;
    /**
     * Ceiling on this order's total and on the cart total including it; replaced in onCreateView
     * by the site config maximum.
     */
    private int maxCardAmount = 1000;
    /**
     * Bounds for a custom amount, taken from the current design; these starting values hold only
     * until a design is mapped.
     */
    private int minimalCustomAmount = 25;
    private int maxCustomAmount = 1000;
    /**
     * Set when the user moves on to order details; with it set, onCreateView does not inflate the
     * layout again until cancelCreateOrder resets it together with mRootView.
     */
    private boolean isContinueButtonClicked = false;
    /**
     * Receives the gift card list request started in onCreateView. Both outcomes close the
     * progress dialog first, and UI work is done only while the fragment is attached, since the
     * reply can arrive after it has left.
     */
    private ServiceCallBack.ServiceListener giftCardServiceCallBack = new ServiceCallBack.ServiceListener() {

        @Override
        public void onSuccess(Object result) {
            progressDialog(false);
            if (result != null && result instanceof String) {
                // The reply is a JSON string; anything else, or a model without gift cards, leaves
                // the form hidden as onCreateView set it.
                GiftCardByMailModel model = CommonUtils.convertJsonToClass(result.toString(), GiftCardByMailModel.class);
                if (model != null && model.getGiftCards() != null) {
                    mappingGiftCardByMailList(model);
                }
            }
        }

        private void mappingGiftCardByMailList(GiftCardByMailModel model) {
            giftCardByMailList = model.getGiftCards();
            // An empty list leaves the parent layout hidden, because mappingData reads an entry
            // from the list.
            if (!giftCardByMailList.isEmpty() && isAdded()) {
                mappingData();
            }
        }

        @Override
        public void onFailure(String error) {
            progressDialog(false);
            if (isAdded()) {
                CommonUtils.setAnalyticsForUsageError("Order Gift Card By Mail", "Service error", "SERVER_ERROR");
                // The dialog's only button drops the loaded data and leaves this screen for the
                // menus.
                final CommonPopupDialog serviceOffDialog = new CommonPopupDialog(getActivity());
                serviceOffDialog.createDialog(null, getString(R.string.service_off_message),
                        getActivity().getResources().getString(R.string.button_text_ok), null, true);
                serviceOffDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearAllData();
                        serviceOffDialog.dismiss();
                        sendNavigationData(FragmentNavigation.BACK_TO_MENUS, null);
                    }
                });

                //prevent from showing the error dialog more than once
                if (!serviceOffDialog.isShowing()) {
                    serviceOffDialog.show();
                }
            }
        }

        // Drops the design list, the selection keys and the service and image helper references
        // before the fragment navigates away.
        private void clearAllData() {
            if (mapValidate != null) {
                mapValidate.clear();
                mapValidate = null;
            }

            if (giftCardByMailList != null) {
                giftCardByMailList.clear();
                giftCardByMailList = null;
            }

            giftCardService = null;
            picassoUtil = null;
        }
    };
    /**
     * Watches the custom amount field while it is shown; attached when the custom slot is picked
     * and removed when a preset value or a new design is chosen.
     */
    private TextWatcher showHideCustomAmountHint = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The hint with the allowed range shows only while the field is empty.
            if (s.length() > 0) {
                customAmountHint.setVisibility(View.GONE);
            } else {
                customAmountHint.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Passing false only hides the order-exceed panel and restores the continue button, so
            // an edited amount has to be confirmed again with continue.
            validateShippingBillingAddress(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds and wires the view only on first creation; when the fragment comes back after
        // continue, the existing view and selections are reused.
        if ((mRootView == null) && !isContinueButtonClicked) {
            mRootView = inflater.inflate(R.layout.fragment_ogc_by_mail_default, container, false);
            giftCardParentLayout = (LinearLayout) mRootView.findViewById(R.id.gc_by_mail_parent);
            selectCardDesignLayout = (LinearLayout) mRootView.findViewById(R.id.select_card_design_button_layout);
            selectGreetingDesignButtonLayout = (LinearLayout) mRootView.findViewById(R.id.select_greeting_design_button_layout);
            selectCardValueLayout = (LinearLayout) mRootView.findViewById(R.id.select_card_value_layout_button);
            customCardValueLayout = (LinearLayout) mRootView.findViewById(R.id.custom_card_value_layout);
            orderTotalExceedLayout = (LinearLayout) mRootView.findViewById(R.id.order_exceed_layout);
            customAmountError = (TextView) mRootView.findViewById(R.id.empty_custom_amount_alert);
            cardValueText = (TextView) mRootView.findViewById(R.id.card_value_text);
            cardQuantityText = (TextView) mRootView.findViewById(R.id.gift_card_quantity_text);
            orderExceedText = (TextView) mRootView.findViewById(R.id.order_exceed_text);
            decreaseCardQtyButton = (Button) mRootView.findViewById(R.id.decrease_quantity_button);
            Button increaseCardQtyButton = (Button) mRootView.findViewById(R.id.increase_quantity_button);
            continueTotalExceed = (Button) mRootView.findViewById(R.id.continue_order_exceed);
            continueButton = (Button) mRootView.findViewById(R.id.continue_button);
            Button cancelButton = (Button) mRootView.findViewById(R.id.cancel_button);
            gcDesignNameText =  (TextView) mRootView.findViewById(R.id.gc_design_name);
            gcGreetingNameText = (TextView) mRootView.findViewById(R.id.gc_greeting_name);
            gcDesignImage = (ImageView) mRootView.findViewById(R.id.gc_design_image);
            gcDesignArrowBtn = (ImageView) mRootView.findViewById(R.id.gc_design_arrow_btn);
            gcGreetingImage = (ImageView) mRootView.findViewById(R.id.gc_greeting_image);
            gcGreetingArrowBtn = (ImageView) mRootView.findViewById(R.id.gc_arrow_greeting_arrow_btn);
            customCardValueEditText = (EditText) mRootView.findViewById(R.id.custom_amount_edit_text);
            customAmountHint = (TextView) mRootView.findViewById(R.id.gc_custom_amount_hint);

            selectCardDesignLayout.setOnClickListener(this);
            selectGreetingDesignButtonLayout.setOnClickListener(this);
            selectCardValueLayout.setOnClickListener(this);
            decreaseCardQtyButton.setOnClickListener(this);
            increaseCardQtyButton.setOnClickListener(this);
            continueButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            continueTotalExceed.setOnClickListener(this);

            customAmountError.setVisibility(View.GONE);
            customCardValueLayout.setVisibility(View.GONE);
            orderTotalExceedLayout.setVisibility(View.GONE);

            // A freshly built form starts at one card.
            giftCardQuantity = 1;
            cardQuantityText.setText(String.valueOf(giftCardQuantity));

            CacheUtils cacheUtils =  CacheUtils.getInstance();
            // The site config maximum order total replaces the default of 1000 used by
            // isInvalidAmount.
            maxCardAmount = cacheUtils.getSiteConfigCache(getActivity()).getMaximumGCOrderTotal();

            if (null == picassoUtil) {
                picassoUtil = PicassoUtil.getInstance();
            }

            // A null service reference means the list has not been requested yet: the request is
            // sent with the form hidden behind a progress dialog until the callback maps it.
            // Otherwise the data already held is mapped again.
            if (null == giftCardService) {
                giftCardService = GiftCardService.getInstance();
                try {
                    // show progressDialog
                    progressDialog(true);
                    giftCardParentLayout.setVisibility(View.GONE);
                    giftCardService.getGiftCardList(getActivity(), giftCardServiceCallBack);
                } catch (BaseException e) {
                    // A request that cannot be started closes the progress dialog and leaves the
                    // form hidden.
                    progressDialog(false);
                    LOG.e(TAG, e);
                }
            } else {
                mappingData();
            }
        }
        // reset the order-exceed state
        orderTotalExceedLayout.setVisibility(View.GONE);
        continueButton.setVisibility(View.VISIBLE);
        return mRootView;
    }

    /**
     * Fills the form from the design at selectedDesignPosition: decides which selection key gates
     * continue, builds the value list and default value, shows design and greeting images or
     * placeholders, loads the custom amount limits, then re-runs validateAllField.
     */
    private void mappingData() {
        giftCardParentLayout.setVisibility(View.VISIBLE);

        // if serve only one GC design,
        // hide right arrow in the first item
        // that cannot click
        if (giftCardByMailList.size() == 1) {
            gcDesignArrowBtn.setVisibility(View.GONE);
            selectCardDesignLayout.setClickable(false);
        }

        // greeting design selection is hidden
        gcGreetingArrowBtn.setVisibility(View.GONE);
        selectGreetingDesignButtonLayout.setVisibility(View.GONE);
        selectGreetingDesignButtonLayout.setClickable(false);

        if (!giftCardByMailList.isEmpty()) {
            GiftCardDesign firstItem = giftCardByMailList.get(selectedDesignPosition);
            // A design without greetings keeps the previously held greeting list.
            if (!firstItem.getChildren().isEmpty() && firstItem.getChildren().size() > 0) {
                greetingGiftCardsList = firstItem.getChildren();
            }

            // With a single greeting there is nothing to choose, so the design key alone enables
            // continue; it is added only when no key is recorded yet.
            if (firstItem.getChildren().size() == 1) {
                keyActiveContinueBtn = "giftCardDesign";
                if (mapValidate.isEmpty()) {
                    mapValidate.add(keyActiveContinueBtn);
                }
            } else if (firstItem.getChildren().size() > 1) {
                // With one design and several greetings, the design counts as chosen, but continue
                // still waits for the greeting key.
                if (giftCardByMailList.size() == 1) {
                    if (mapValidate.isEmpty()) {
                        mapValidate.add("giftCardDesign");
                    }
                }
                gcGreetingArrowBtn.setVisibility(View.VISIBLE);
                selectGreetingDesignButtonLayout.setVisibility(View.VISIBLE);
                selectGreetingDesignButtonLayout.setClickable(true);
                keyActiveContinueBtn = "greetingCardDesign";
            } else {
                // A design with no greetings records whatever key is current, so continue is
                // enabled for it.
                mapValidate.add(keyActiveContinueBtn);
            }

            ArrayList giftCardValues = firstItem.getGiftCardValues();
            // Sorting in place lists the values from lowest to highest in the dialog; the raw list
            // relies on its elements being comparable numbers.
            Collections.sort(giftCardValues);
            int tempGiftValue, i;
            int cardHundredValuePosition = 0;
            tempGiftValue = giftCardValues.size();
            // One extra slot is reserved for CUSTOM_AMOUNT, which mappingData fills in for every
            // design it maps.
            cardValue = new String[tempGiftValue + 1];
            for (i = 0; i < tempGiftValue; i++) {
                String dollarStringValue = getDollarStringValue(giftCardValues.get(i));
                cardValue[i] = dollarStringValue;
                // The value 100 becomes the default; without a 100, the lowest value at index 0 is
                // shown. Example: sorted {25, 50, 100, 250} format to "$25.00" through "$250.00"
                // and the default is index 2, "$100.00".
                if (((Number) giftCardValues.get(i)).floatValue() == 100) {
                    cardHundredValuePosition = i;
                }
            }
            cardValueText.setText(cardValue[cardHundredValuePosition]);
            // The accessibility description is rebuilt from the shown value whenever that value
            // changes.
            selectCardValueLayout.setContentDescription(String.format(getActivity().getResources().getString(R.string.talk_gift_card_value), cardValueText.getText()));
            cardValue[cardValue.length - 1] = CUSTOM_AMOUNT;
            // With several designs and none chosen yet, placeholder texts stand in for the design
            // and greeting names, while the current design's image is still loaded.
            if (!isGCDesignSelected && giftCardByMailList.size() != 1) {
                picassoUtil.loadImage(getActivity(), gcDesignImage, firstItem.getGiftCardImg());
                gcGreetingImage.setBackgroundResource(R.drawable.greeting_card);

                gcDesignNameText.setText(getString(R.string.order_gift_card_select_gift_card_design));
                gcGreetingNameText.setText(getString(R.string.order_gift_card_greeting_card_design));
            } else {
                picassoUtil.loadImage(getActivity(), gcDesignImage, firstItem.getGiftCardImg());
                if (!CommonUtils.isEmptyTextOrNull(firstItem.getDisplayName())) {
                    gcDesignNameText.setText(firstItem.getDisplayName());
                }else {
                    gcDesignNameText.setText(getString(R.string.order_gift_card_select_gift_card_design));
                }

                // The greeting image and name come from setGcGreetingImage only when there are
                // greetings to show.
                if (greetingGiftCardsList != null && !greetingGiftCardsList.isEmpty()) {
                    setGcGreetingImage(firstItem);
                } else {
                    gcGreetingImage.setBackgroundResource(R.drawable.greeting_card);
                    gcGreetingNameText.setText(getString(R.string.order_gift_card_greeting_card_design));
                }
            }

            // The hint formats these limits into gc_custom_amount_text, for example 25 and 1000.
            minimalCustomAmount = firstItem.getMinAmount();
            maxCustomAmount = firstItem.getMaxAmount();
            customAmountHint.setText(String.format(getResources().getString(R.string.gc_custom_amount_text), minimalCustomAmount, maxCustomAmount));
        }
        validateAllField();
    }

    /**
     * Shows the selected greeting card once one is chosen, or when it is the only one; with
     * several unchosen greetings the placeholder image stays. A missing image or name falls back
     * to the placeholder image or the default text.
     */
    private void setGcGreetingImage(GiftCardDesign firstItem) {
        if (!isGCGreetingSelected && greetingGiftCardsList.size() != 1) {
            gcGreetingImage.setBackgroundResource(R.drawable.greeting_card);
        } else {
            GreetingGiftCards greeting = firstItem.getChildren().get(selectedGreetingPosition);
            if (!CommonUtils.isEmptyTextOrNull(greeting.getImage())) {
                picassoUtil.loadImage(getActivity(), gcGreetingImage, greeting.getImage());
            } else {
                gcGreetingImage.setBackgroundResource(R.drawable.greeting_card);
            }
            if (!CommonUtils.isEmptyTextOrNull(greeting.getDisplayName())) {
                gcGreetingNameText.setText(greeting.getDisplayName());
            } else {
                gcGreetingNameText.setText(getString(R.string.order_gift_card_greeting_card_design));
            }
        }
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.gift_card_option_result);
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_base, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View currentView) {
        // Every clickable row and button wired in onCreateView routes here by view id; other ids
        // are ignored.
        switch (currentView.getId()) {
            case R.id.select_card_value_layout_button:
                openCardValueDialog();
                break;
            case R.id.select_card_design_button_layout:
                openCardDesignSelectorPage();
                break;
            case R.id.select_greeting_design_button_layout:
                selectGreetingDesignClicked();
                break;
            case R.id.decrease_quantity_button:
                decreaseCardQty();
                break;
            case R.id.increase_quantity_button:
                increaseCardQty();
                break;
            case R.id.continue_button:
                continueButtonClicked();
                break;
            case R.id.continue_order_exceed:
                continueOrderExceedClicked();
                break;
            case R.id.cancel_button:
                cancelButtonClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the greeting selector only once the "giftCardDesign" key is recorded, so a greeting
     * cannot be chosen before a design.
     */
    private void selectGreetingDesignClicked() {
        if (!mapValidate.isEmpty()) {
            boolean hasDesign = false;
            for (int i = 0; i < mapValidate.size(); i++) {
                if ("giftCardDesign".equalsIgnoreCase(mapValidate.get(i))) {
                    hasDesign = true;
                }
            }

            if (hasDesign) {
                openGreetingDesignSelectorPage();
            }
        }
    }

    /**
     * Continue needs a network connection; with one, amount limits are checked first, and only a
     * valid amount reaches the order-total check, run with true so it can proceed to the next
     * step.
     */
    private void continueButtonClicked() {
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            if (!isInvalidAmount()) {
                validateShippingBillingAddress(true);
            }
        } else {
            showOfflineModeDialog();
        }
    }

    /**
     * Records the cancel in both analytics trackers, then navigates to the cancel destination.
     */
    private void cancelButtonClicked() {
        HashMap<String, Object> analyticCancelMap = new HashMap<>();
        analyticCancelMap.put("tcg.pgcCreate.From", "Gift Card Overview");
        analyticCancelMap.put("tcg.pgcCreate.Result", "Cancel");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Physical Gift Card Order - Create", analyticCancelMap);
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Physical Gift Card Order \u2013 Create", analyticCancelMap);
        cancelOGCByMail();
    }

    /**
     * Continuing from the order-exceed panel skips the billing threshold check, though
     * continueToNextStep still checks the amount limits.
     */
    private void continueOrderExceedClicked() {
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            continueToNextStep();
        } else {
            showOfflineModeDialog();
        }
    }

    /**
     * Lists cardValue in a dialog. Picking the last slot opens the custom field with its hint
     * watcher and keyboard; when custom amounts are disabled the last slot is an ordinary preset
     * and is just shown. Any other pick hides the custom field and its error and re-runs the
     * non-click check.
     */
    public void openCardValueDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.order_gift_card_select_value)).setItems(cardValue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cardValueText.setText(cardValue[which]);
                selectCardValueLayout.setContentDescription(String.format(getActivity().getResources().getString(R.string.talk_gift_card_value), cardValueText.getText()));
                if (which == cardValue.length - 1) {
                    if (!disableCustomAmount) {
                        // The field is cleared each time the custom slot is picked, so a custom
                        // amount has to be typed again.
                        customCardValueEditText.setText("");
                        customCardValueLayout.setVisibility(View.VISIBLE);
                        selectCardValueLayout.setBackgroundResource(R.color.tcg_brown_edit_text);
                        customAmountHint.setVisibility(View.VISIBLE);
                        customCardValueEditText.addTextChangedListener(showHideCustomAmountHint);

                        // focus and show keyboard on TextField
                        if (getActivity() != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Forces the soft keyboard up for the custom field before giving it
                            // focus.
                            imm.toggleSoftInputFromWindow(customCardValueEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                            customCardValueEditText.requestFocus();
                        }
                    } else {
                        cardValueText.setText(cardValue[which]);
                    }
                } else {
                    customAmountError.setVisibility(View.GONE);
                    customCardValueLayout.setVisibility(View.GONE);
                    selectCardValueLayout.setBackgroundResource(R.drawable.edit_text_shadow);

                    // hide android keyboard
                    CommonUtils.hideSoftKeyboard(getActivity());

                    // Removing the watcher stops text changes in the hidden field from touching
                    // the hint or the exceed panel.
                    customCardValueEditText.removeTextChangedListener(showHideCustomAmountHint);
                    validateShippingBillingAddress(false);
                }
            }
        });
        builder.show();
    }

    public void openCardDesignSelectorPage() {
        // a new card design resets the greeting selection
        selectedGreetingPosition = 0;
        isGCGreetingSelected = false;

        // Passes the full design list to the selector page; its choice comes back through
        // updateSelectedGiftCardDesign.
        Bundle bundle = new Bundle();
        bundle.putInt("selectionType", SELECT_CARD_DESIGN);
        // The cast needs the list from the model to be a Serializable implementation such as
        // ArrayList, otherwise it throws ClassCastException.
        bundle.putSerializable("giftCardData", (Serializable) giftCardByMailList);
        sendNavigationData(FragmentNavigation.OGC_BY_MAIL_SELECT_GIFT_DESIGN, bundle);
    }

    /**
     * Sends only the greeting cards of the current design to the same selector page, marked with
     * SELECT_GREETING_DESIGN.
     */
    public void openGreetingDesignSelectorPage() {
        Bundle bundle = new Bundle();
        bundle.putInt("selectionType", SELECT_GREETING_DESIGN);
        bundle.putSerializable("giftCardData", (Serializable) greetingGiftCardsList);
        sendNavigationData(FragmentNavigation.OGC_BY_MAIL_SELECT_GIFT_DESIGN, bundle);
    }

    /**
     * Stops at one card; the button is dimmed to half opacity at that minimum, and every press
     * re-runs the non-click check.
     */
    private void decreaseCardQty() {
        if (giftCardQuantity > 1) {
            giftCardQuantity--;
            cardQuantityText.setText(String.valueOf(giftCardQuantity));
        }

        if (giftCardQuantity == 1) {
            decreaseCardQtyButton.setAlpha(0.5f);
        }
        validateShippingBillingAddress(false);
    }

    /**
     * No upper bound is applied here; large quantities are caught by the order total checks in
     * isInvalidAmount.
     */
    private void increaseCardQty() {
        giftCardQuantity++;
        cardQuantityText.setText(String.valueOf(giftCardQuantity));
        decreaseCardQtyButton.setAlpha(1f);
        validateShippingBillingAddress(false);
    }

    /**
     * Hands the choices to the order detail page and logs a success event when isInvalidAmount
     * passes; otherwise logs a failure event and stays on this screen.
     */
    private void continueToNextStep() {
        HashMap<String, Object> analyticCreateInputMap = new HashMap<>();
        String giftCardItem = "0";

        if (!isInvalidAmount()) {
            // The amount handed on is the shown preset text, e.g. "$1,000.00", the typed custom
            // amount, or "0" for an empty custom field; commas are removed below, giving
            // "$1000.00".
            String amount = cardValueText.getText().toString();
            String amountOpt = "";
            String exactAmt = "";
            boolean customAmountSelected = false;

            if (customCardValueLayout.getVisibility() == View.VISIBLE) {
                if (!"".equalsIgnoreCase(customCardValueEditText.getText().toString())) {
                    amount = customCardValueEditText.getText().toString();
                } else {
                    amount = giftCardItem;
                }
                amountOpt = CUSTOM_AMOUNT;
                customAmountSelected = true;
            }

            String selectedGreetingId = "";
            if (greetingGiftCardsList != null && !greetingGiftCardsList.isEmpty()) {
                selectedGreetingId = greetingGiftCardsList.get(selectedGreetingPosition).getId();
            }

            if (amount.contains(",")) {
                amount = amount.replace(",", "");
            }

            Bundle bundle = new Bundle();
            bundle.putInt("giftCardQuantity", giftCardQuantity);
            bundle.putString("giftCardAmount", amount);
            bundle.putString("giftCardGreetingCardId", selectedGreetingId);
            // The whole design object travels in the bundle alongside the quantity, amount and
            // greeting id.
            bundle.putSerializable("giftCardDesignObj", giftCardByMailList.get(selectedDesignPosition));
            // A giftCardType given to this fragment is passed through unchanged.
            if (getArguments() != null && getArguments().containsKey("giftCardType")) {
                bundle.putString("giftCardType", getArguments().getString("giftCardType"));
            }

            isContinueButtonClicked = true;

            //get cardValue
            for (int i = 0; i < cardValue.length; i++) {
                if (!cardValue[i].contains("Custom")) {
                    exactAmt += cardValue[i].split("\\.")[0];
                }
                if (i != cardValue.length - 2 && i != cardValue.length - 1) {
                    exactAmt += ",";
                }
            }

            // Splitting on the decimal point drops cents for analytics: "$100.00" is reported as
            // "$100" in both amount fields, and a custom "250" as option "Custom Amount" with
            // exact amount "$250".
            String exactAmtTemp[] = amount.split("\\.");
            analyticCreateInputMap.put("tcg.pgcCreate.AmountOption", customAmountSelected?amountOpt:exactAmtTemp[0]);
            analyticCreateInputMap.put("tcg.pgcCreate.ExactAmount", customAmountSelected?"$"+exactAmtTemp[0]:exactAmtTemp[0]);
            analyticCreateInputMap.put("tcg.pgcCreate.Quantity", giftCardQuantity);
            setTalrinoAnalytics(true,analyticCreateInputMap,"");
            sendNavigationData(FragmentNavigation.OGC_BY_MAIL_INPUT_ORDER_DETAIL, bundle);
        } else {
            String amount = cardValueText.getText().toString();
            String exactAmt = "";
            boolean customAmountSelected = false;

            if (customCardValueLayout.getVisibility() == View.VISIBLE) {
                if (!"".equalsIgnoreCase(customCardValueEditText.getText().toString())) {
                    amount = customCardValueEditText.getText().toString();
                } else {
                    amount = giftCardItem;
                }
                customAmountSelected = true;
            }

            if (amount.contains(",")) {
                amount = amount.replace(",", "");
            }

            //get cardValue
            for (int i = 0; i < cardValue.length; i++) {
                // Joins the value list for the failure event, skipping the custom slot but not the
                // separator before it: {"$50.00", "$100.00", "Custom Amount"} gives
                // "$50.00,$100.00,".
                if (!cardValue[i].contains("Custom"))
                exactAmt += cardValue[i];
                if (i != cardValue.length - 1) {
                    exactAmt += ",";
                }
            }

            // For a custom amount the typed amount is reported as the option; otherwise the joined
            // value list is.
            analyticCreateInputMap.put("tcg.pgcCreate.AmountOption", customAmountSelected?amount:exactAmt);
            analyticCreateInputMap.put("tcg.pgcCreate.ExactAmount", amount);
            analyticCreateInputMap.put("tcg.pgcCreate.Quantity", giftCardQuantity);
            setTalrinoAnalyticsForError(false,analyticCreateInputMap,"invalid amount","");
        }
    }

    private void cancelOGCByMail() {
        sendNavigationData(FragmentNavigation.OGC_BY_MAIL_DEFAULT_CANCEL, null);
    }

    /**
     * Formats a number as US dollars, e.g. 25 becomes "$25.00" and 1000 becomes "$1,000.00";
     * callers strip ".00" for messages.
     */
    private String getDollarStringValue(Object value) {
        return NumberFormat.getCurrencyInstance(new Locale("en", "US")).format(value);
    }

    /**
     * Disables both continue buttons when no selection key is recorded, when the key in
     * keyActiveContinueBtn is missing, or when the current amount parses to zero, as an empty
     * custom field does; otherwise enables them.
     */
    private void validateAllField() {
        // true disables the continue buttons
        boolean isEnableContinueBtn = mapValidate.isEmpty();
        if (!isEnableContinueBtn) {
            isEnableContinueBtn = true;
            for (int i = 0; i < mapValidate.size(); i++) {
                if (mapValidate.get(i).equalsIgnoreCase(keyActiveContinueBtn)) {
                    isEnableContinueBtn = false;
                }
            }
        }

        String amount = cardValueText.getText().toString();
        if (customCardValueLayout.getVisibility() == View.VISIBLE) {
            if (!"".equalsIgnoreCase(customCardValueEditText.getText().toString())) {
                amount = customCardValueEditText.getText().toString();
            } else {
                amount = "0";
            }
        }
        // Comparing the raw bits with 0 treats only exactly positive zero as a missing amount; "0"
        // or an empty custom field gives 0.0f.
        if (Float.floatToRawIntBits(getDollarValue(amount)) == 0) {
            isEnableContinueBtn = true;
        }

        if (isEnableContinueBtn) {
            continueButton.setAlpha(0.5f);
            continueButton.setClickable(false);

            // for order exceed (validate amount before go to next step)
            continueTotalExceed.setAlpha(0.5f);
            continueTotalExceed.setClickable(false);
        } else {
            setContinueButtonActive();
        }
    }

    /**
     * Restores full opacity and clickability on both buttons; setGiftCardDesign calls this
     * directly, and a later validateAllField may disable them again.
     */
    private void setContinueButtonActive() {
        // if form valid
        continueButton.setBackgroundResource(R.color.tcg_brown);
        continueButton.setAlpha(1);
        continueButton.setClickable(true);

        // for order exceed (validate amount before go to next step)
        continueTotalExceed.setAlpha(1);
        continueTotalExceed.setClickable(true);
    }

    /**
     * Adds this order's total to the cart total and, on a click, either shows the order-exceed
     * panel or moves on; any other call just hides the panel. Example: "$100.00" times 3 is 300,
     * plus 150 already in the cart gives 450, which is compared with GC_BILLING_ADDRESS_AMOUNT.
     */
    private void validateShippingBillingAddress(boolean isClickButton) {
        String amount = cardValueText.getText().toString();
        if (customCardValueLayout.getVisibility() == View.VISIBLE) {
            if (!"".equalsIgnoreCase(customCardValueEditText.getText().toString())) {
                amount = customCardValueEditText.getText().toString();
            } else {
                amount = "0";
            }
        }
        // The cast truncates cents from the product: "$25.50" times 3 is 76.5, counted as 76.
        int orderTotal = (int) (getDollarValue(amount) * giftCardQuantity);
        float totalInCart = getOrderTotalInCart(orderTotal);

        if (isClickButton) {
            // A total equal to the threshold also shows the panel, since the test is greater than
            // or equal.
            if (totalInCart >= PreferenceManager.GC_BILLING_ADDRESS_AMOUNT.getIntegerValue(getActivity())) {
                String textExceed = orderExceedText.getText().toString();
                // The panel text is the layout string with the threshold formatted into it.
                textExceed = String.format(textExceed, PreferenceManager.GC_BILLING_ADDRESS_AMOUNT.getIntegerValue(getActivity()));
                orderExceedText.setText(textExceed);

                orderTotalExceedLayout.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.GONE);
            } else {
                continueToNextStep();
            }
        } else {
            // Any change to value or quantity hides the panel again, so the next continue press
            // checks the total anew.
            orderTotalExceedLayout.setVisibility(View.GONE);
            continueButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true and shows customAmountError when a custom amount is empty, zero or outside the
     * design's limits, or when this order or the cart including it exceeds maxCardAmount; the
     * custom-amount failure is also logged to analytics. A later error text overwrites an earlier
     * one.
     */
    private boolean isInvalidAmount() {
        customAmountError.setVisibility(View.GONE);
        String amount = cardValueText.getText().toString();
        boolean containError = false;

        if (customCardValueLayout.getVisibility() == View.VISIBLE) {
            if ( "".equalsIgnoreCase(customCardValueEditText.getText().toString())) {
                amount = "0";
            } else {
                amount = customCardValueEditText.getText().toString();
            }

            float value = getDollarValue(amount);
            // Limits are shown without cents, e.g. 25 becomes "$25" and 1000 becomes "$1,000".
            String minAmount = getDollarStringValue(minimalCustomAmount).replace(".00", "");
            String maxAmount = getDollarStringValue(maxCustomAmount).replace(".00", "");

            // Example with limits 25 and 1000: a custom 20 or 1500 fails, while 25 and 1000 pass.
            if (Float.floatToRawIntBits(value) == 0 || value < minimalCustomAmount || value > maxCustomAmount) {
                String error = String.format(getString(R.string.gc_custom_invalid_amount_error), minAmount, maxAmount);
                customAmountError.setText(error);
                customAmountError.setVisibility(View.VISIBLE);

                HashMap<String, Object> analyticCreateInputMap = new HashMap<>();
                String exactAmt;
                exactAmt = cardValueText.getText().toString();

                if (customCardValueLayout.getVisibility() == View.VISIBLE) {

                    if ("".equalsIgnoreCase(customCardValueEditText.getText().toString())) {
                        exactAmt = "0";
                    } else {
                        exactAmt = customCardValueEditText.getText().toString();
                    }
                    amount = exactAmt;
                }

                if (amount.contains(",")) {
                    amount = amount.replace(",", "");
                }

                analyticCreateInputMap.put("tcg.pgcCreate.AmountOption", CUSTOM_AMOUNT);
                analyticCreateInputMap.put("tcg.pgcCreate.ExactAmount", amount);
                analyticCreateInputMap.put("tcg.pgcCreate.Quantity", giftCardQuantity);
                setTalrinoAnalyticsForError(false,analyticCreateInputMap,"invalid custom amount","");
                containError = true;
            }
        }

        // For a preset the shown text such as "$100.00" is parsed; for a custom value the typed
        // amount is used even when it already failed above.
        int orderTotal = (int) (getDollarValue(amount) * (giftCardQuantity));
        float totalInCart = getOrderTotalInCart(orderTotal);

        // Example with maxCardAmount 1000: a custom 600 with quantity 2 gives 1200 and fails; 400
        // with 500 already in the cart gives 900 and passes. The cart message replaces the order
        // message when the cart total is over.
        if ((totalInCart > maxCardAmount) || (orderTotal > maxCardAmount)) {
            String maxAmount = getDollarStringValue(maxCardAmount).replace(".00", "");
            String error = String.format(getString(R.string.gc_custom_amount_max_amount_error), maxAmount);

            if (totalInCart > maxCardAmount) {
                error = String.format(getString(R.string.gc_custom_amount_max_amount_cart_error), maxAmount);
            }

            customAmountError.setText(error);
            customAmountError.setVisibility(View.VISIBLE);
            containError = true;
        }
        return containError;
    }

    /**
     * Adds the price in the cached order's pricing summary to the given total; with no cached
     * order, orders or summary the total comes back unchanged.
     */
    private float getOrderTotalInCart(int orderPrice) {
        float orderTotal = orderPrice;
        OrdersModel order = CacheUtils.getInstance().getOrderDetailCache(getActivity());
        if (order != null && order.getOrders() != null) {
            CreateOrderModel createOrder = order.getOrders();
            if (createOrder.getPricingSummary() != null) {
                float priceInCart = createOrder.getPricingSummary().getPrice();
                orderTotal = orderPrice + priceInCart;
            }
        }
        return orderTotal;
    }

    /**
     * Parses a dollar string into a float after removing commas, reading the part after "$" when
     * one is present. Example: "$1,000.00" becomes "$1000.00", splits into "" and "1000.00", and
     * gives 1000.0; "250" gives 250.0; empty or null gives 0. The remaining text must be a valid
     * float for Float.valueOf.
     */
    private float getDollarValue(String cardValue) {
        float dollarValue = 0;
        if (!CommonUtils.isEmptyTextOrNull(cardValue)) {
            cardValue = cardValue.replaceAll(",", "");
            if (cardValue.contains("$")) {
                String stringValue[] = cardValue.split("\\$");
                // A string such as "$" yields fewer than two parts, so the value stays 0.
                if (stringValue.length > 1) {
                    dollarValue = Float.valueOf(stringValue[1]);
                }
            } else if (!CommonUtils.isEmptyTextOrNull(cardValue)) {
                dollarValue = Float.valueOf(cardValue);
            }
        }
        return dollarValue;
    }

    /**
     * Receives the selector page result. A true "selectionType" records a design pick and rebuilds
     * the form for that design; otherwise it records a greeting pick and its position. Each pick
     * appends its key to mapValidate, then validateAllField sets the continue state.
     */
    public void updateSelectedGiftCardDesign(Bundle data) {
        if (data != null && data.containsKey("selectionType")) {
            if (data.getBoolean("selectionType", false)) {
                mapValidate.add("giftCardDesign");
                selectedDesignPosition = data.getInt("selectedPosition");
                isGCDesignSelected = true;
                setGiftCardDesign();
            } else {
                mapValidate.add("greetingCardDesign");
                isGCGreetingSelected = true;
                selectedGreetingPosition = data.getInt("selectedPosition");
            }
        }
        validateAllField();
    }

    /**
     * Rebuilds the form for a newly chosen design: name, image, greeting selector visibility,
     * continue key and custom limits. It hides the custom field and rebuilds cardValue, adding the
     * custom slot only when minimum and maximum differ; the shown value resets to 100 when
     * offered, else to the lowest.
     */
    private void setGiftCardDesign() {
        GiftCardDesign firstItem = giftCardByMailList.get(selectedDesignPosition);
        gcDesignNameText.setText(firstItem.getDisplayName());
        picassoUtil.loadImage(getActivity(), gcDesignImage, firstItem.getGiftCardImg());

        ArrayList giftCardValues = firstItem.getGiftCardValues();
        Collections.sort(giftCardValues);

        greetingGiftCardsList = firstItem.getChildren();
        boolean hasGreetingChoice = greetingGiftCardsList.size() > 1;
        keyActiveContinueBtn = hasGreetingChoice ? "greetingCardDesign" : "giftCardDesign";
        gcGreetingArrowBtn.setVisibility(hasGreetingChoice ? View.VISIBLE : View.GONE);
        selectGreetingDesignButtonLayout.setVisibility(hasGreetingChoice ? View.VISIBLE : View.GONE);
        selectGreetingDesignButtonLayout.setClickable(hasGreetingChoice);

        customCardValueLayout.setVisibility(View.GONE);
        customCardValueEditText.removeTextChangedListener(showHideCustomAmountHint);
        setContinueButtonActive();

        int tempGiftValue, i;
        int defaultPosition = 0;
        tempGiftValue = giftCardValues.size();
        int minAmout = firstItem.getMinAmount();
        int maxAmount = firstItem.getMaxAmount();
        minimalCustomAmount = minAmout;
        maxCustomAmount = maxAmount;
        customAmountHint.setText(String.format(getResources().getString(R.string.gc_custom_amount_text), minimalCustomAmount, maxCustomAmount));
        // Equal limits, e.g. 50 and 50, leave no range to type in, so the dialog offers presets
        // only.
        if (minAmout != maxAmount) {
            disableCustomAmount = false;
            cardValue = new String[tempGiftValue + 1];
            cardValue[cardValue.length - 1] = CUSTOM_AMOUNT;
        } else {
            disableCustomAmount = true;
            cardValue = new String[tempGiftValue];
        }

        for (i = 0; i < tempGiftValue; i++) {
            String dollarStringValue = getDollarStringValue(giftCardValues.get(i));
            cardValue[i] = dollarStringValue;
            if (((Number) giftCardValues.get(i)).floatValue() == 100) {
                defaultPosition = i;
            }
        }

        String first = cardValue[defaultPosition];
        cardValueText.setText(first);
    }

    /**
     * Completes the event with source, result and country and sends it to both trackers; the
     * Talrino event name uses a hyphen and the AppsFlyer one an en dash.
     */
    private void setTalrinoAnalytics(boolean success, HashMap<String, Object> analyticCreateInputMap,String failCause){
        analyticCreateInputMap.put("tcg.pgcCreate.From","Gift Card Overview");
        if(success){
            analyticCreateInputMap.put("tcg.pgcCreate.Result","Success");
        }else{
            analyticCreateInputMap.put("tcg.pgcCreate.Result","Fail");
            analyticCreateInputMap.put("tcg.pgcCreate.FailCause",failCause);
        }
        analyticCreateInputMap.put("tcg.pgcCreate.Country","USA");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Physical Gift Card Order - Create",analyticCreateInputMap);
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Physical Gift Card Order \u2013 Create", analyticCreateInputMap);
    }

    /**
     * Always reports a failure; the cause is prefixed with preString when isPreString is true,
     * otherwise with "appValidation", e.g. "appValidation invalid amount".
     */
    private void setTalrinoAnalyticsForError(boolean isPreString, HashMap<String, Object> analyticCreateInputMap,String failCause,String preString){
        analyticCreateInputMap.put("tcg.pgcCreate.From","Gift Card Overview");
        analyticCreateInputMap.put("tcg.pgcCreate.Result","Fail");
        analyticCreateInputMap.put("tcg.pgcCreate.FailCause",isPreString?preString+" "+failCause:"appValidation"+" "+failCause);
        analyticCreateInputMap.put("tcg.pgcCreate.Country", "USA");

        TalrinoAnalyticUtils.setActionAnalyticWithParam("Physical Gift Card Order - Create",analyticCreateInputMap);
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Physical Gift Card Order \u2013 Create", analyticCreateInputMap);
    }

    /**
     * Clearing both fields lets the next onCreateView inflate a fresh layout; the design list and
     * service reference remain, so that build maps the held data instead of fetching it again.
     */
    public void cancelCreateOrder(){
        // rebuild the view the next time it is shown
        mRootView = null;
        isContinueButtonClicked = false;
    }
}
