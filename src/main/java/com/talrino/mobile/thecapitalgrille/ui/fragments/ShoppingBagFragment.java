/*
 * Shows the gift-card-by-mail shopping bag and lets the user edit, delete or check out its cards.
 * It reads two cached models: the gift card list, and the last order response whose pricing
 * summary fills the subtotal, shipping, total and bonus rows. It hands the card list to
 * ShoppingBagAdapter, which builds the rows into a LinearLayout. Deleting one card of several
 * resubmits the order through OrderService; on success the caches, the summary and the rows are
 * updated. Deleting the last card clears both caches and restarts the gift card flow instead.
 * Checkout first checks the total against a maximum and checks shipping addresses, and each
 * outcome is logged to Talrino analytics and AppsFlyer under one event name.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.appsflyer.AppsFlyerLib;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.OrderService;
import com.talrino.mobile.thecapitalgrille.ui.activity.GiftCardsActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.OrderGiftCardByMailActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.ShoppingBagAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.GiftCardByMailModel;
import com.talrino.mobile.thecapitalgrille.ui.model.GiftCardCreateOrders;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomCartView;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.CardDetails;
import com.dorvavio.droid.talrino.ui.model.CreateOrderModel;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.MenuItemModel;
import com.dorvavio.droid.talrino.ui.model.OrdersModel;
import com.dorvavio.droid.talrino.ui.model.PricingSummary;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class shows the shopping bag.
 */
public class ShoppingBagFragment extends CustomFragment implements
        View.OnClickListener, ShoppingBagAdapter.CartItemClickedListener {

    /**
     * Dialog type codes passed to showDialog; its positive-button switch picks the action by this
     * value, so the two constants must stay distinct.
     */
    private static final int REMOVE_ITEM = 0;
    private static final int NO_SHIPPING_ADDRESS = 1;
    public static final String IS_BACK_TO_GC_LANDING_SCREEN = "isLandingToLandingScreen";
    /**
     * Index of the row the user asked to delete. It is set in onDeleteItemClicked and read later,
     * after the confirm dialog and the network round trip, by updateOrderRequest and
     * mappingCreateOrderResponse, so the value used is whichever was set last.
     */
    private int positionItem = 0;
    private ShoppingBagAdapter shoppingBagAdapter;
    /**
     * True while the adapter shows rows in edit mode; editGiftCardList flips it and onResume
     * resets it to false.
     */
    private boolean isEditMode = false;
    private TextView shippingAmount;
    private TextView totalAmount;
    private TextView subTotalAmount;
    private TextView additionalBonusTxt;
    private TextView knifeSetBonusTxt;
    private LinearLayout itemListView;
    private TextView editTextView;
    /**
     * Refers to giftCardByMailModel's card list; it is reassigned after each reload or removal so
     * both names point at the same list.
     */
    private List<CardDetails> giftCardData;
    /**
     * Last cached order response; its pricing summary drives the displayed totals and the
     * maximum-amount check. It is re-read from CacheUtils in setGiftCardPricingSummary.
     */
    private OrdersModel orderDetailCache;
    private GiftCardByMailModel giftCardByMailModel;
    private ScrollView shoppingBagScroll;
    private LinearLayout knifeSetBonusLayout;
    private LinearLayout additionalBonusLayout;
    private LinearLayout alternateBonusLayout;
    private CustomCartView customCartView;
    /**
     * Subtotal price from the latest pricing summary, compared against GC_BILLING_ADDRESS_AMOUNT
     * to set the adapter's billing-address flag; it stays 0 when no summary has been read.
     */
    private float subGiftCardAmount = 0;
    /**
     * Created lazily once and reused; each showDialog call rebinds both button listeners, so the
     * positive action always follows the latest type.
     */
    private CommonPopupDialog dialogs;

    @Override
    protected int getActivityTitleRes() {
        // The title comes from this string resource; the other title hooks below return null, 0
        // and false.
        return R.string.shopping_bag_screen_title;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_shopping_bag,
                container, false);
        subTotalAmount = (TextView) rootView
                .findViewById(R.id.subtotal_item_price);
        shippingAmount = (TextView) rootView
                .findViewById(R.id.shipping_amount);
        totalAmount = (TextView) rootView
                .findViewById(R.id.gc_total_amount);
        editTextView = (TextView) rootView
                .findViewById(R.id.shopping_bag_edit_text);
        knifeSetBonusTxt = (TextView) rootView.findViewById(R.id.gc_bonus_knife_set);
        additionalBonusTxt = (TextView) rootView.findViewById(R.id.gc_additional_bonus);
        itemListView = (LinearLayout) rootView.findViewById(R.id.items_list_view);
        Button continueReviewOrderBtn = (Button) rootView.findViewById(R.id.continue_order_review);
        Button continueShoppingBtn = (Button) rootView.findViewById(R.id.continue_shopping);
        knifeSetBonusLayout = (LinearLayout) rootView.findViewById(R.id.gc_shopping_bag_order_knife_layout);
        additionalBonusLayout = (LinearLayout) rootView.findViewById(R.id.gc_shopping_bag_additional_bonus_layout);
        alternateBonusLayout = (LinearLayout) rootView.findViewById(R.id.gc_shopping_bag_alternate_bonus_layout);
        shoppingBagScroll = (ScrollView) rootView.findViewById(R.id.gc_shopping_bag_scroll);
        continueReviewOrderBtn.setOnClickListener(this);
        continueShoppingBtn.setOnClickListener(this);
        editTextView.setOnClickListener(this);

        // ADJUST_PAN is set on the host activity's window, so it applies to the whole window and
        // not only this fragment.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the layout's placeholder text with "1" and "10", which needs two format specifiers
        // in that string; setBonusDataToView later overwrites it when a non-knife bonus is
        // present.
        additionalBonusTxt.setText(String.format(additionalBonusTxt.getText().toString(), "1", "10"));
        shoppingBagAdapter = new ShoppingBagAdapter<>(getActivity(), this);
        orderDetailCache = CacheUtils.getInstance().getOrderDetailCache(getActivity());
        giftCardByMailModel = CacheUtils.getInstance().getGiftCardOrderCache(getActivity());
        // The bag is only built when the cached list has at least one card; otherwise the rows
        // stay empty.
        if (giftCardByMailModel != null && giftCardByMailModel.getGiftCardList().size() > 0) {
            giftCardData = giftCardByMailModel.getGiftCardList();
            shoppingBagAdapter.setDataAdapter(giftCardData);
            shoppingBagAdapter.setIsEditMode(isEditMode);
            // This must run before the billing flag is computed because it sets subGiftCardAmount;
            // for example a subtotal of 250 against a threshold of 200 gives true, and 150 gives
            // false.
            setGiftCardPricingSummary();
            boolean isSentToBillingAddress = subGiftCardAmount >= PreferenceManager.GC_BILLING_ADDRESS_AMOUNT.getIntegerValue(getActivity()) ?
                    true : false;
            shoppingBagAdapter.setIsSentToBillingAddress(isSentToBillingAddress);
            // The adapter inflates its rows directly into itemListView rather than a list view.
            shoppingBagAdapter.createView(itemListView);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only when edit mode was on is the bag re-read from the cache. This picks up changes
        // stored there while away, and edit mode is turned off before the adapter is refreshed.
        if (isEditMode) {
            isEditMode = false;
            editTextView.setText(R.string.edit_item_ordered_text);
            giftCardByMailModel = CacheUtils.getInstance().getGiftCardOrderCache(getActivity());
            giftCardData = giftCardByMailModel.getGiftCardList();
            setGiftCardPricingSummary();
            boolean isSentToBillingAddress = subGiftCardAmount >= PreferenceManager.GC_BILLING_ADDRESS_AMOUNT.getIntegerValue(getActivity()) ?
                    true : false;
            shoppingBagAdapter.setIsSentToBillingAddress(isSentToBillingAddress);
            shoppingBagAdapter.setIsEditMode(isEditMode);
            shoppingBagAdapter.setDataAdapter(giftCardData);
            shoppingBagAdapter.notifyDataSetChanged();
            // Returns the scroll to the top after the rows are redrawn.
            shoppingBagScroll.smoothScrollTo(0, 0);

        }
        // customCartView is null until onCreateOptionsMenu has run, so mappingCartCount guards it.
        mappingCartCount();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_base, menu);

        // The action_share item's action view is used as the cart badge. It is made non-clickable
        // so it only shows the count.
        MenuItem giftCardMenuItem = menu.findItem(R.id.action_share);
        customCartView = (CustomCartView) MenuItemCompat.getActionView(giftCardMenuItem);
        customCartView.setClickable(false);
    }

    /**
     * This method will display pricing details of order
     */
    private void setGiftCardPricingSummary() {

        // All three bonus rows are hidden first, so only bonuses in the current order reappear;
        // alternateBonusLayout is never made visible in this class.
        knifeSetBonusLayout.setVisibility(View.GONE);
        additionalBonusLayout.setVisibility(View.GONE);
        alternateBonusLayout.setVisibility(View.GONE);
        // Re-read on every call because the remove flow stores a new order response in the cache
        // before calling this.
        orderDetailCache = CacheUtils.getInstance().getOrderDetailCache(getActivity());
        if (orderDetailCache != null && orderDetailCache.getOrders() != null) {
            CreateOrderModel orders = orderDetailCache.getOrders();
            if (orders.getPricingSummary() != null) {
                PricingSummary pricingsummary = orders.getPricingSummary();
                subTotalAmount.setText(getDollarStringValue(pricingsummary
                        .getPrice()));
                // Only updated when a summary exists, so the previous value is kept otherwise.
                subGiftCardAmount = pricingsummary.getPrice();
                // An exact zero shows the free-shipping text; any other amount is formatted as
                // dollars, e.g. 7.95 becomes "$7.95".
                if (pricingsummary.getShippingAmount() == 0) {
                    shippingAmount.setText(getString(R.string.gc_free_shipping_text));
                } else {
                    shippingAmount.setText(getDollarStringValue(pricingsummary
                            .getShippingAmount()));
                }
                totalAmount.setText(getDollarStringValue(pricingsummary.getTotal()));
                shoppingBagAdapter.setPricingSummary(orders.getPricingSummary());

            }

            // Items whose price string is exactly "0" count as bonus items and are grouped by
            // name. The first one is stored with its own quantity, and each later one with the
            // same name adds 1 to that stored object. For example, three such items named X, each
            // with quantity 1, become one entry with quantity 3. The object changed is the item
            // inside the cached order's list.
            if (!orders.getItems().isEmpty()) {
                HashMap<String,MenuItemModel> bonusMenuItemList = new HashMap<>();
                for (int i = 0; i < orders.getItems().size(); i++) {
                    MenuItemModel item = orders.getItems().get(i);
                    if ("0".equalsIgnoreCase(item.getPrice())) {
                        String bonusItemName = item.getName();
                        if(!bonusMenuItemList.containsKey(bonusItemName)){
                            bonusMenuItemList.put(bonusItemName,item);
                        }else if(bonusMenuItemList.containsKey(bonusItemName)){
                            MenuItemModel menuItem = bonusMenuItemList.get(bonusItemName);
                            menuItem.setQuantity(menuItem.getQuantity() + 1);
                            bonusMenuItemList.put(bonusItemName, menuItem);
                        }
                    }
                }
                setBonusDataToView(bonusMenuItemList);
            }

        }
    }

    /**
     * For each grouped bonus, a name containing "knife set" in any case fills the knife row and
     * any other name fills the additional-bonus row. The text is the quantity, a space, then the
     * name, e.g. 2 and "Knife Set" give "2 Knife Set".
     */
    private void setBonusDataToView(HashMap<String,MenuItemModel> bonusMenuItemList) {
        if(!bonusMenuItemList.isEmpty() && bonusMenuItemList.size() > 0) {
            for( Map.Entry<String,MenuItemModel> values : bonusMenuItemList.entrySet()) {
                MenuItemModel item = values.getValue();
                int quantity = item.getQuantity();
                    String name = item.getName();
                    if (name.toLowerCase().contains("knife set")) {
                        knifeSetBonusTxt.setText(quantity + " " + name);
                        knifeSetBonusLayout.setVisibility(View.VISIBLE);
                    } else {
                        additionalBonusTxt.setText(quantity + " " + name);
                        additionalBonusLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }


    /**
     * This method toggles the editable state of Shopping Bag
     */
    private void editGiftCardList() {

        // Flips the mode and swaps the label between the edit and done texts, then has the adapter
        // redraw its rows for the new mode.
        if (isEditMode) {
            isEditMode = false;
            editTextView.setText(R.string.edit_item_ordered_text);
        } else {
            isEditMode = true;
            editTextView.setText(R.string.gc_done_text);
        }
        shoppingBagAdapter.setIsEditMode(isEditMode);
        shoppingBagAdapter.notifyDataSetChanged();

    }

    /**
     * This method will verify the shipping address of the order before
     * continuing to the order Review Screen.
     */
    private void continueToOrderReview() {

        // The cap comes from the gift card model, with 10000 used when it reports 0. For example,
        // a total of 10500 with a model value of 0 exceeds 10000, and the alert shows 10000 in its
        // message. A total equal to the cap is allowed.
        float totalAmount = orderDetailCache.getOrders().getPricingSummary().getTotal();
        int maximumCartAmount = giftCardByMailModel.getMaximumGCOrderTotal() != 0 ?
                giftCardByMailModel.getMaximumGCOrderTotal() : 10000;
        if (totalAmount <= maximumCartAmount) {
            // Below the billing-address threshold, the cards are checked through
            // CommonUtils.isFoundNoShippingAddress; at or above it, that check is skipped and the
            // user goes straight to review.
            if (orderDetailCache.getOrders().getPricingSummary().getPrice()
                    < PreferenceManager.GC_BILLING_ADDRESS_AMOUNT.getIntegerValue(getActivity())) {
                if (CommonUtils.isFoundNoShippingAddress(giftCardData)) {
                    // The dialog's OK button still continues to the review screen; only Cancel
                    // keeps the user here.
                    noShippingAddress();
                } else {
                    setTalrinoAnalytics(true, "");
                    sendNavigationData(FragmentNavigation.GIFT_CARD_ORDER_REVIEW, null);
                }
            } else {
                setTalrinoAnalytics(true, "");
                sendNavigationData(FragmentNavigation.GIFT_CARD_ORDER_REVIEW, null);
            }
        } else {
            // The failure is logged as an app validation error before the alert is shown.
            setTalrinoAnalyticsForError(false, "maximum amount exceeded", "");
            showAlertDialog(String.format(getString(R.string.gc_maximum_cart_amount), maximumCartAmount));
        }

    }

    /**
     * This method will back to Menu
     */
    private void backToMenu(boolean shouldOpenHome) {
        // True opens GiftCardsActivity with extraOpenHomeScreen, and false opens
        // OrderGiftCardByMailActivity with isBackToGiftCardLanding. Both then call finishAffinity,
        // which finishes this activity and those below it in the task that share its affinity.
        if (shouldOpenHome) {
            Bundle extras = new Bundle();
            extras.putBoolean("extraOpenHomeScreen", true);
            Intent gcIntent = new Intent(getActivity(), GiftCardsActivity.class);
            gcIntent.putExtras(extras);
            startActivity(gcIntent);
            getActivity().finishAffinity();
        } else {
            Intent giftCardLandingIntent = new Intent(getActivity(), OrderGiftCardByMailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isBackToGiftCardLanding", true);
            giftCardLandingIntent.putExtras(bundle);
            startActivity(giftCardLandingIntent);
            getActivity().finishAffinity();
        }

    }

    @Override
    public void onClick(View view) {
        // Routes the three clickable views registered in onCreateView; any other id is ignored.
        switch (view.getId()) {
            case R.id.continue_order_review:
                continueToOrderReview();
                break;
            case R.id.continue_shopping:
                continueShoppingBagButtonClicked();
                break;

            case R.id.shopping_bag_edit_text:
                editGiftCardList();
                break;
            default:
                break;
        }
    }

    /**
     * to navigate shopping bag to menu page
     */
    private void continueShoppingBagButtonClicked() {
        // Logs the same event name and keys as the checkout analytics, with the result "Continue
        // Shopping", to both Talrino analytics and AppsFlyer, then returns to the gift card
        // landing screen.
        HashMap<String, Object> eventValue = new HashMap<>();
        eventValue.put("tcg.pgcConfirm.Result",
                "Continue Shopping");
        eventValue.put("tcg.pgcConfirm.Country", "USA");
        eventValue.put("tcg.pgcConfirm.Coupon", "N");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(
                "Physical Gift Card Order \u2013 Order Confirm", eventValue);
        //start appsflyer custom event for continue shoping click
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Physical Gift Card Order \u2013 Order Confirm", eventValue);
        backToMenu(false);
    }

    /**
     * to display no shipping address dialog
     */
    private void noShippingAddress() {

        // This string is passed as the dialog's message, not its title, since showDialog takes the
        // title first and null is given for it.
        String title = getResources().getString(
                R.string.gc_no_shipping_address);
        String okText = getResources().getString(
                R.string.ok_button);
        String cancelText = getResources().getString(
                R.string.button_text_cancel);

        // With isServiceError false, the logged FailCause becomes "appValidation no shipping
        // address".
        setTalrinoAnalyticsForError(false, "no shipping address", "");

        showDialog(null, title, okText, cancelText, NO_SHIPPING_ADDRESS);
    }

    @Override
    public void onDeleteItemClicked(int position) {
        // The position is stored now because the dialog's confirm callback receives no position.
        positionItem = position;
        showDialog(null, getResources().getString(R.string.delete_card_item_dialog_message),
                getResources().getString(R.string.button_text_yes), getResources().getString(R.string.button_text_no), REMOVE_ITEM);

    }

    private void showDialog(String title, String message, String positiveText, String negativeText, final int type) {
        if (dialogs == null) {
            dialogs = new CommonPopupDialog(getActivity());
        }
        // The negative button only dismisses; all actions hang off the positive button.
        dialogs.setTitleColor(R.color.black);
        dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });
        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                // type is captured as final by the listener, so each dialog showing acts on the
                // code it was opened with.
                switch (type) {
                    case REMOVE_ITEM:
                        removeItemClicked();
                        break;

                    case NO_SHIPPING_ADDRESS:
                        // Confirming goes on to review without the success analytics that
                        // continueToOrderReview sends.
                        sendNavigationData(FragmentNavigation.GIFT_CARD_ORDER_REVIEW, null);
                        break;
                    default:
                        break;
                }
            }

        });
        dialogs.createDialog(title, message, positiveText, negativeText, true);
        dialogs.show();
    }

    /**
     * This method removes the selected item, leaving the bag when it was the last one
     */
    private void removeItemClicked() {
        // Removing the last card makes no network call: both caches are cleared and the home
        // screen opens. With more cards, the order is resubmitted first, and the row is removed
        // only after a successful response.
        if (giftCardData.size() == 1) {
            CacheUtils.getInstance().clearGiftCardOrderCache(getActivity());
            CacheUtils.getInstance().clearOrderDetailCache(getActivity());
            backToMenu(true);
        } else {
            requestOrder();
        }
    }

    /**
     * This method will Call the network service to update order
     */
    private void requestOrder() {

        // The progress dialog is shown before the request, so each callback branch below hides it
        // again.
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            progressDialog(true);
            updateOrderRequest();
        } else showOfflineModeDialog();
    }

    /**
     * This method will update order on network call to create order .
     */
    private void updateOrderRequest() {
        // The request is built from the full current card list together with positionItem; the
        // local list itself is not changed until the response succeeds.
        GiftCardCreateOrders giftCardOrder = new GiftCardCreateOrders(getActivity(), giftCardData);
        giftCardOrder.setOrderType(true, positionItem);

        try {
            OrderService.getInstance().createOrders(getActivity(),
                    giftCardOrder.getGiftCardOrders(), new ServiceCallBack.ServiceListener() {

                        @Override
                        public void onSuccess(Object response) {
                            // Hidden before the isAdded check so the progress dialog is closed
                            // even when the fragment has been detached.
                            progressDialog(false);
                            // The success callback can also arrive after the fragment is detached.
                            if (!isAdded()) {
                                return;
                            }
                            try {
                                // Any response with an "error" key goes to the error path whatever
                                // its value. A parse failure is only logged, so the bag stays as
                                // it was.
                                JSONObject jObj = new JSONObject(response.toString());
                                if (jObj.has("error")) {
                                    setupErrorResponse(response);
                                } else {
                                    mappingCreateOrderResponse(response);
                                }
                            } catch (JSONException e) {
                                Log.e("ERROR", "a json exception was thrown", e);
                            }
                        }

                        @Override
                        public void onFailure(String response) {
                            progressDialog(false);
                            // Analytics and the alert only run while the fragment is attached,
                            // since both need its resources or activity.
                            if (isAdded()) {
                                CommonUtils.setAnalyticsForUsageError("Shopping Bag", "Service error",
                                        "SERVER_ERROR");
                                setTalrinoAnalyticsForError(true, "Service/Connection Error",
                                        "SERVER_ERROR");
                                showAlertDialog(getResources().getString(
                                        R.string.service_off_message));
                            }
                        }

                    });
        } catch (Exception e) {
            // Covers exceptions thrown while building or sending the request, before any callback;
            // it mirrors onFailure but skips the Talrino error event.
            Log.e("ERROR", "an exception was thrown", e);
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError("Shopping Bag", "Service error",
                    "SERVER_ERROR");
            showAlertDialog(getResources().getString(
                    R.string.service_off_message));
        }

    }

    /**
     * This method will display error
     */
    private void setupErrorResponse(Object object) {
        // The error JSON is mapped to ErrorModel and logged with FailCause "code message", e.g.
        // code E1 and message Bad give "E1 Bad". The server's message is shown when
        // CommonUtils.hasErrorMessage finds one; otherwise the generic service-off dialog is used.
        CommonUtils.setAnalyticsForUsageError("Shopping Bag", "Service error",
                "SERVER_ERROR");
        ErrorModel errorModel = CommonUtils.convertJsonToClass(
                object.toString(), ErrorModel.class);
        setTalrinoAnalyticsForError(true, errorModel.getError().getMessage(), errorModel.getError().getCode());

        if (CommonUtils.hasErrorMessage(object
                .toString())) {
            showAlertDialog(errorModel.getError()
                    .getMessage());
        } else
            CommonUtils.showServiceOffDialog(getActivity());

    }

    /**
     * This method will display response on pricing details of Order
     */
    private void mappingCreateOrderResponse(Object object) {

        // A null mapping falls through to the same usage-error analytics and service-off alert as
        // a network failure.
        OrdersModel ordersModels = CommonUtils.convertJsonToClass(object.toString(),
                OrdersModel.class);

        if (ordersModels != null) {
            // The new response is cached first so setGiftCardPricingSummary, which re-reads the
            // cache, shows the new totals.
            CacheUtils.getInstance().setOrderDetailCache(getActivity(), ordersModels);
            // The bounds check avoids an IndexOutOfBoundsException if positionItem is outside the
            // list; the card is removed from the cached model's own list.
            if (giftCardByMailModel.getGiftCardList().size() > positionItem) {
                giftCardByMailModel.getGiftCardList().remove(positionItem);
            }

            giftCardData = giftCardByMailModel.getGiftCardList();

            // If nothing is left, both caches are cleared and the user is sent home, as
            // removeItemClicked does for a single card.
            if (giftCardData.isEmpty()) {
                CacheUtils.getInstance().clearOrderDetailCache(getActivity());
                CacheUtils.getInstance().clearGiftCardOrderCache(getActivity());
                backToMenu(true);
            } else {
                // The shortened model is stored, then the summary is redrawn. This also updates
                // subGiftCardAmount, which setShoppingBagPrice reads next.
                CacheUtils.getInstance().setGiftCardOrderCache(getActivity(), giftCardByMailModel);
                setGiftCardPricingSummary();
                if (orderDetailCache != null && orderDetailCache.getOrders() != null) {

                    setShoppingBagPrice(orderDetailCache.getOrders());
                }

                // The adapter drops the row at the same index after the model list has been
                // shortened.
                shoppingBagAdapter.removeItem(positionItem);
                if (giftCardData.size() == 1) {
                    // With one card left, the scroll jumps straight to the top.
                    shoppingBagScroll.scrollTo(0, 0);
                }
            }
            mappingCartCount();
        } else {
            CommonUtils.setAnalyticsForUsageError("Shopping Bag", "Service error",
                    "SERVER_ERROR");
            showAlertDialog(getResources().getString(
                    R.string.service_off_message));
        }

    }

    /**
     * on remove item network call to update gift cards and pricing summary
     * details
     */
    private void setShoppingBagPrice(CreateOrderModel orders) {
        if (orders.getPricingSummary() != null) {
            // Same rule as onViewCreated: a subtotal at or above GC_BILLING_ADDRESS_AMOUNT sets
            // the flag, e.g. 200 against 200 gives true.
            boolean isSentToBillingAddress = subGiftCardAmount >= PreferenceManager.GC_BILLING_ADDRESS_AMOUNT.getIntegerValue(getActivity()) ?
                    true : false;
            shoppingBagAdapter.setPricingSummary(orders.getPricingSummary());
            shoppingBagAdapter.setIsSentToBillingAddress(isSentToBillingAddress);
        }

    }

    @Override
    public void onEditItemClicked(int position) {
        Bundle extras = new Bundle();
        // The adapter's item is cast to Serializable to fit in the bundle, and it is sent with its
        // position under these two keys.
        extras.putSerializable("editGiftCardInBag", (Serializable) shoppingBagAdapter.getItem(position));
        extras.putInt("editGiftCardInBagPosition", position);
        sendNavigationData(FragmentNavigation.EDIT_GIFT_CARD_INFORMATION, extras);
    }

    private void mappingCartCount() {
        if (customCartView != null) {
            // Asks the cart badge to redraw its count.
            customCartView.updateView();
        }
    }

    /**
     * This method convert given object to currency format
     */
    private String getDollarStringValue(Object amount) {
        // NumberFormat.format(Object) needs a Number and throws IllegalArgumentException
        // otherwise; with the US locale, 25.5 becomes "$25.50".
        return NumberFormat
                .getCurrencyInstance(new Locale("en", "US")).format(
                        amount);
    }

    /**
     * Success sets only the Result key; a failure also adds FailCause. The same map goes to
     * Talrino analytics and AppsFlyer.
     */
    private void setTalrinoAnalytics(boolean success, String failure) {
        HashMap<String, Object> eventValue = new HashMap<>();
        if (success) {
            eventValue.put("tcg.pgcConfirm.Result", "Success");
        } else {
            eventValue.put("tcg.pgcConfirm.Result", "Fail");
            eventValue.put("tcg.pgcConfirm.FailCause", failure);
        }
        eventValue.put("tcg.pgcConfirm.Country", "USA");
        eventValue.put("tcg.pgcConfirm.Coupon", "N");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(
                "Physical Gift Card Order \u2013 Order Confirm", eventValue);
        //start appsflyer custom event for shoping bag pgc click
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Physical Gift Card Order \u2013 Order Confirm", eventValue);
    }

    private void setTalrinoAnalyticsForError(boolean isServiceError, String errorResponseMessage, String errorResponseCode) {
        HashMap<String, Object> event = new HashMap<>();
        event.put("tcg.pgcConfirm.Result", "Fail");
        // Service errors log "code message", and app checks log "appValidation " plus the message,
        // e.g. "appValidation maximum amount exceeded".
        event.put("tcg.pgcConfirm.FailCause", isServiceError ? errorResponseCode + " " + errorResponseMessage : "appValidation " + errorResponseMessage);
        event.put("tcg.pgcConfirm.Country", "USA");
        event.put("tcg.pgcConfirm.Coupon", "N");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Physical Gift Card Order \u2013 Order Confirm", event);
      //start appsflyer custom event for shoping bag pgc error
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Physical Gift Card Order \u2013 Order Confirm", event);
    }

}
