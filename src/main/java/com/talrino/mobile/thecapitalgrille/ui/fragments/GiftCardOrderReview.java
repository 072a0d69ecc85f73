/*
 * Shows a gift card order either as an editable review before payment or as a read-only
 * confirmation after it, chosen by the isGiftCardPayment argument read in onCreateView. In review
 * mode the cards and prices come from the CacheUtils gift card and order detail caches, and
 * editing, deleting and the order update service rewrite those caches, after which the list is
 * rebuilt from them. In confirmation mode the order is fetched by id and split into shipped cards
 * and bonus items. A guest can then create an account through a chain of calls: geocode the zip
 * code, find the nearest restaurant, sign up, load the profile and optionally join the e-club. The
 * progress dialog opened before that chain is closed by whichever step ends it, and fields such as
 * positionItem, pricingSummary and giftCardData carry state between the callbacks.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.AccountService;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.OrderService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.activity.GiftCardPaymentActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.GiftCardOrderReviewAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.GiftCardByMailModel;
import com.talrino.mobile.thecapitalgrille.ui.model.GiftCardCreateOrders;
import com.talrino.mobile.thecapitalgrille.ui.model.Restaurants;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomExpandableListView;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.AddressModel;
import com.dorvavio.droid.talrino.ui.model.AddressUserRegister;
import com.dorvavio.droid.talrino.ui.model.CardDetails;
import com.dorvavio.droid.talrino.ui.model.CardInfoModel;
import com.dorvavio.droid.talrino.ui.model.CreateAccount;
import com.dorvavio.droid.talrino.ui.model.CreateOrderModel;
import com.dorvavio.droid.talrino.ui.model.CreateOrders;
import com.dorvavio.droid.talrino.ui.model.EClubModel;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.GiftCardOrderResult;
import com.dorvavio.droid.talrino.ui.model.GiftCards;
import com.dorvavio.droid.talrino.ui.model.GuestInfoModel;
import com.dorvavio.droid.talrino.ui.model.ItemsGiftCards;
import com.dorvavio.droid.talrino.ui.model.MenuItemModel;
import com.dorvavio.droid.talrino.ui.model.NameModel;
import com.dorvavio.droid.talrino.ui.model.NameUserModel;
import com.dorvavio.droid.talrino.ui.model.OrdersModel;
import com.dorvavio.droid.talrino.ui.model.PaymentInfoModel;
import com.dorvavio.droid.talrino.ui.model.PhoneModel;
import com.dorvavio.droid.talrino.ui.model.PhoneNumberModel;
import com.dorvavio.droid.talrino.ui.model.PricingSummary;
import com.dorvavio.droid.talrino.ui.model.Restaurant;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoRegister;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftCardOrderReview extends CustomFragment implements View.OnClickListener, GiftCardOrderReviewAdapter.ItemClickedListener {

    /**
     * Cards shown in the list; in review mode it is replaced by the cached list, in confirmation
     * mode filterGifCardData appends one entry per shipped card.
     */
    private List<CardDetails> giftCardData = new ArrayList<>();
    private CustomExpandableListView listView;
    private GiftCardOrderReviewAdapter giftCardOrderReviewAdapter;
    private LinearLayout giftCardOrderReviewLayout;
    private LinearLayout knifeSetBonusLayout;
    private LinearLayout bonusAdditionalLayout;
    private LinearLayout bonusAlternateLayout;
    private TextView editTextView;
    private TextView subTotalAmount;
    private TextView totalAmount;
    private TextView knifeSetBonusTxt;
    private TextView additionalBonusTxt;
    private TextView shippingAmount;
    private TextView shippingTextView;

    /**
     * Dialog type codes passed to showDialog, whose button listeners switch on them to pick the
     * follow-up action; they are separate from the activity request code below even where the
     * values coincide.
     */
    private static final int CANCEL_ORDER_BUTTON = 1;
    private static final int REMOVE_ITEM = 2;
    private static final int BACK_TO_HOME = 3;
    private static final int BACK_TO_HOME_LOGIN = 4;
    private static final int NO_SHIPPING_ADDRESS = 5;
    /**
     * Order id, taken from the arguments in confirmation mode or from the cached order detail in
     * review mode; used for the order details request, the confirmation header and analytics.
     */
    private String orderId;

    /**
     * True when the fragment shows a placed order instead of the review; set once in onCreateView
     * and read by the adapter, the title and mappingDataView.
     */
    private boolean isGCOrderConfirmation = false;
    /**
     * Toggled by the Edit/Done control; onResume reloads the list from the caches only while it is
     * true, which covers the return from the edit screen.
     */
    private boolean isEditMode = false;
    /**
     * Prices of the current order; the subtotal, total, shipping line, billing address threshold
     * and analytics all read from it.
     */
    private PricingSummary pricingSummary;

    /**
     * Request code for the payment activity; onActivityResult matches on it.
     */
    public static final int REQUEST_CODE_GOTO_PAYMENT = 1;

    /**
     * Error code from the sign-up error response that gets the "email already registered" dialog
     * instead of the generic message.
     */
    public static final String USER_ALREADY_EXISTS = "userAlreadyExists";
    /**
     * Password rule: 8 to 30 characters with at least one digit, one lowercase and one uppercase
     * letter and no whitespace, e.g. "Abcdefg1" matches while "abcdefg1" fails for lack of an
     * uppercase letter.
     */
    private static final Pattern mPwdPattern = Pattern.compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?!.*\\s).{8,30}$");

    /**
     * Cached gift card by mail model; its card list is the one removed from after a delete and its
     * maximum order total bounds checkout.
     */
    private GiftCardByMailModel giftCardByMailModel;
    /**
     * Position of the card last chosen for edit or delete; onResume re-expands it, and the delete
     * service and the list removal both use it.
     */
    private int positionItem;
    private EditText mPasswordField;
    private EditText mConfirmPasswordField;
    private TextView mDateText;
    private TextView mDateTextError;
    /**
     * Holds the last picked date of birth so the picker reopens on it; starts at the current time.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private TextView mPasswordError;
    private TextView mZipCodeError;
    private SwitchCompat isCreateEClubFlag;
    /**
     * Restaurant id sent with the sign-up; replaced by the first result of the nearest restaurant
     * search when that search returns any.
     */
    private String mPreferredRestaurantId = "700879";

    /**
     * Bonus items from the fetched order, keyed by name with their counts summed; only filled in
     * confirmation mode and, when non-empty, used by mappingDataView before the cached bonus list.
     */
    private HashMap<String, GiftCardOrderResult> tempBonusGiftCard;

    /**
     * Public key constant, not read within this class.
     */
    public static final String CANCEL_GIFT_CARD = "cancelGiftCard";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout lookups are kept in fields because later methods (mappingDataView, onResume, the
        // service callbacks) update these views after the layout is built.
        View root = inflater.inflate(R.layout.fragment_gift_card_order_review, container, false);
        giftCardOrderReviewLayout = root.findViewById(R.id.gc_order_review_parent_view);
        knifeSetBonusLayout = root.findViewById(R.id.gc_shopping_bag_order_knife_layout);
        bonusAdditionalLayout = root.findViewById(R.id.gc_shopping_bag_discount_additional_layout);
        bonusAlternateLayout = root.findViewById(R.id.gc_alternate_discount_layout);
        listView = root.findViewById(R.id.gc_order_review_list);
        editTextView = root.findViewById(R.id.gc_order_review_edit);
        subTotalAmount = root.findViewById(R.id.subtotal_item_price);
        shippingAmount = root.findViewById(R.id.shipping_amount);
        totalAmount = root.findViewById(R.id.gc_total_amount);
        knifeSetBonusTxt = root.findViewById(R.id.gc_bonus_knife_set);
        additionalBonusTxt = root.findViewById(R.id.gc_additional_bonus);
        shippingTextView = root.findViewById(R.id.gc_order_shipping_txt);

        Button continuePayment = root.findViewById(R.id.gc_order_review_continue_to_payment);
        Button cancelOrder = root.findViewById(R.id.gc_order_review_cancel_order);

        continuePayment.setOnClickListener(this);
        cancelOrder.setOnClickListener(this);
        editTextView.setOnClickListener(this);

        // The arguments must be read before the adapter is built, since the adapter receives
        // isGCOrderConfirmation in its constructor.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("isGiftCardPayment")) {
                isGCOrderConfirmation = arguments.getBoolean("isGiftCardPayment", false);
            }
            if (arguments.containsKey("giftCardOrderId")) {
                orderId = arguments.getString("giftCardOrderId");
            }
        }

        giftCardOrderReviewAdapter = new GiftCardOrderReviewAdapter(getActivity(), isGCOrderConfirmation);
        giftCardOrderReviewAdapter.setItemClicked(this);

        // Remeasures the list for the tapped group before the default expand or collapse runs;
        // returning false leaves that default handling in place.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                CommonUtils.setListViewHeight(listView, groupPosition);
                return false;
            }
        });
        // This listener will expand one item at a time
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Group expanded last, shared across calls of this listener; starts at -1 before any
            // group has been opened.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapsing the previous group and remeasuring keeps one group open and the list
                // height matched to it, as the list sits inside a layout that needs an explicit
                // height.
                if (groupPosition != previousItem) {
                    listView.collapseGroup(previousItem);
                    CommonUtils.setListViewHeight(listView);
                    previousItem = groupPosition;
                }
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Confirmation mode hides the content until the order details arrive, so no empty totals
        // show; mappingOrderDetails makes it visible again.
        if (isGCOrderConfirmation) {
            giftCardOrderReviewLayout.setVisibility(View.GONE);
            progressDialog(true);
            // The email comes from the stored profile or, for a guest, from the
            // giftCardGuestProfile argument; it stays empty when neither exists and is sent
            // together with orderId.
            UserInfoModel userInformation = getUserInformation();
            String email = "";
            if (userInformation != null) {
                email = userInformation.getEmail();
            }
            try {
                OrderService.getInstance().getOrderDetails(getActivity(), email, orderId, new ServiceCallBack.ServiceListener() {
                    @Override
                    public void onSuccess(Object object) {
                        progressDialog(false);
                        checkResponseObjectFromOrderDetailService(object, view);
                    }

                    @Override
                    public void onFailure(String error) {
                        progressDialog(false);
                        CommonUtils.setAnalyticsForUsageError("Confirmation / Order Review", "Gift Card Review service error", "SERVER_ERROR");
                        showAlertDialog(getActivity().getResources().getString(R.string.service_off_message));
                    }
                });
            } catch (BaseException ex) {
                // Only the progress dialog is closed here; no alert is shown for this exception.
                progressDialog(false);
                Log.e("ERROR", "a base exception was thrown", ex);
            }
        } else {
            // Review mode builds everything from the caches written by the earlier order steps,
            // with no network call.
            giftCardByMailModel = CacheUtils.getInstance().getGiftCardOrderCache(getActivity());
            if (giftCardByMailModel != null) {
                if (giftCardByMailModel.getGiftCardList() != null) {
                    giftCardData = giftCardByMailModel.getGiftCardList();
                }
            }

            OrdersModel orderDetailCache = CacheUtils.getInstance().getOrderDetailCache(getActivity());
            boolean isSentToBillingAddress = false;
            if (orderDetailCache != null) {
                if (orderDetailCache.getOrders() != null) {
                    orderId = orderDetailCache.getOrders().getOrderId();
                    pricingSummary = orderDetailCache.getOrders().getPricingSummary();

                }
            }
            if (pricingSummary != null) {
                // A subtotal at or above the GC_BILLING_ADDRESS_AMOUNT setting marks the order as
                // sent to the billing address; e.g. with a setting of 500 a price of 500 gives
                // true and 499 gives false.
                if (pricingSummary.getPrice() >= PreferenceManager.GC_BILLING_ADDRESS_AMOUNT.getIntegerValue(getActivity())) {
                    isSentToBillingAddress = true;
                }
            }
            if (pricingSummary != null) {
                giftCardOrderReviewAdapter.setGiftCardTotalAmount(pricingSummary.getPrice());
            }

            // Adapter data, billing flag and pricing are all set before the adapter is attached
            // and the height measured, so the first drawing already uses them.
            giftCardOrderReviewAdapter.appendData(giftCardData);
            giftCardOrderReviewAdapter.setIsSentToBillingAddress(isSentToBillingAddress);
            giftCardOrderReviewAdapter.setPricingSummary(pricingSummary);
            listView.setAdapter(giftCardOrderReviewAdapter);
            CommonUtils.setListViewHeight(listView);
            // Fills the bonus rows and the totals from the cached order detail.
            mappingDataView();
        }
    }


    /**
     * Check response from order details service
     *
     * @param objectResponse response from the service
     * @param view           root view for find views
     */
    private void checkResponseObjectFromOrderDetailService(Object objectResponse, View view) {
        // Only a String body is parsed; a null or non-String result counts as a service error,
        // while a String that fails to convert to GiftCards is ignored without a message.
        if (objectResponse != null && objectResponse instanceof String) {
            GiftCards giftCards = CommonUtils.convertJsonToClass(objectResponse.toString(), GiftCards.class);
            if (giftCards != null) {
                mappingOrderDetails(view, giftCards);
            }
        } else {
            CommonUtils.setAnalyticsForUsageError("Confirmation / Order Review", "Gift Card Review service error", "SERVER_ERROR");
            showAlertDialog(getResources().getString(R.string.service_off_message));
        }
    }


    /**
     * Mapping order detail response to view
     *
     * @param view       root view for find views
     * @param giftCards GiftCards object for mapping to view
     */
    private void mappingOrderDetails(View view, GiftCards giftCards) {
        // Also resets the bonus map so each mapping starts from empty counts.
        pricingSummary = giftCards.getPricingSummary();
        tempBonusGiftCard = new HashMap<>();
        List<ItemsGiftCards> itemList = giftCards.getItems();
        if (itemList != null && !itemList.isEmpty()) {
            for (int i = 0; i < itemList.size(); i++) {
                ItemsGiftCards itemsGiftCards = itemList.get(i);
                List<GiftCardOrderResult> giftcards = itemsGiftCards.getGiftcards();
                filterGifCardData(giftcards, itemsGiftCards);
            }
        }
        giftCardOrderReviewAdapter.appendData(giftCardData);
        giftCardOrderReviewAdapter.setPricingSummary(pricingSummary);
        // Unlike the review path this reads getPrice without a null check, so the response is
        // expected to carry a pricing summary.
        boolean isSentToBillingAddress = pricingSummary.getPrice() >= PreferenceManager.GC_BILLING_ADDRESS_AMOUNT.getIntegerValue(getActivity());
        giftCardOrderReviewAdapter.setIsSentToBillingAddress(isSentToBillingAddress);
        // Adapter data and flags are set before attaching, as in onViewCreated.
        listView.setAdapter(giftCardOrderReviewAdapter);
        CommonUtils.setListViewHeight(listView);

        // Switches the layout to its confirmation form, then fills bonuses and totals;
        // mappingDataView sees isGCOrderConfirmation set and uses the bonus map built above.
        mappingOrderConfirmationView(view, giftCards.getPaymentInfo());
        mappingDataView();
        // Opens the first card's details so the confirmation shows one card expanded.
        listView.expandGroup(0);
        giftCardOrderReviewLayout.setVisibility(View.VISIBLE);
        // Sends the order analytics once the confirmation is displayed.
        setTalrinoAnalytics();
    }

    /**
     * Filter gift card order item
     *
     * @param giftcard            list of gift card data
     * @param itemsGiftCards item list of gift card
     */
    private void filterGifCardData(List<GiftCardOrderResult> giftcard, ItemsGiftCards itemsGiftCards) {
        if (giftcard != null && !giftcard.isEmpty()) {
            for (int j = 0; j < giftcard.size(); j++) {
                GiftCardOrderResult giftCardOrderResult = giftcard.get(j);
                // A result is treated as a bonus item when its parent item has neither an address
                // nor a shipping method, or when its own price is 0; every other result becomes a
                // shipped card row.
                if ((itemsGiftCards.getAddress() == null && itemsGiftCards.getMethod() == null) || giftCardOrderResult.getPrice() == 0) {
                    String giftName = giftCardOrderResult.getName();

                    // Bonus results with the same name are merged: the first object is stored and
                    // each repeat adds 1 to its quantity, so two "Knife Set" results with quantity
                    // 1 end up as one entry of quantity 2. The stored result object itself is
                    // changed.
                    if (!tempBonusGiftCard.containsKey(giftName)) {  //check if item have in Order list yet, if not put Item class into HashMap
                        tempBonusGiftCard.put(giftName, giftCardOrderResult);
                    } else if (tempBonusGiftCard.containsKey(giftName)) { // if item have in Order list, get Item in Order list and increase more quantity then update HashMap
                        GiftCardOrderResult orderItem = tempBonusGiftCard.get(giftName);
                        orderItem.setQuantity(orderItem.getQuantity() + 1);
                        tempBonusGiftCard.put(giftName, orderItem);
                    }
                } else {
                    CardDetails details = new CardDetails();
                    details.setShippingAddress(itemsGiftCards.getAddress());
                    details.setAmount(giftCardOrderResult.getPrice());
                    details.setCardName(giftCardOrderResult.getName());
                    String shippingMethodId = itemsGiftCards.getMethod();
                    boolean isShippingMethodAdded = false;
                    CacheUtils.getInstance();
                    // The shipping method id from the order is matched against the site config
                    // list, trimmed and case-insensitively; the loop stops at the first match, and
                    // with no match the card keeps no shipping method.
                    SiteConfigModel siteConfigModel = CacheUtils.getSiteConfigCache(getActivity());
                    for (int i = 0; !isShippingMethodAdded && i < siteConfigModel.getShippingMethods().size(); i++) {
                        if (siteConfigModel.getShippingMethods().get(i).getShippingMethodId().trim().equalsIgnoreCase(shippingMethodId)) {
                            details.setShippingMethod(siteConfigModel.getShippingMethods().get(i));
                            isShippingMethodAdded = true;
                        }
                    }
                    if (giftCardOrderResult.getImageURL() != null) {
                        details.setCardImageURL(giftCardOrderResult.getImageURL());
                    }
                    // Appends to giftCardData, which the caller then passes to the adapter.
                    giftCardData.add(details);
                }
            }
        }
    }

    /**
     * find & setting value for knife & bonus sections and pricing summary
     */
    private void mappingDataView() {
        // All bonus rows are hidden first so that rows shown by an earlier call disappear when
        // their bonus is no longer in the order; setBonusSection shows them again as needed.
        knifeSetBonusLayout.setVisibility(View.GONE);
        bonusAdditionalLayout.setVisibility(View.GONE);
        bonusAlternateLayout.setVisibility(View.GONE);
        HashMap<String, MenuItemModel> tempBonusList = null;
        // In review mode the bonus list is rebuilt from the cached order detail on every call,
        // which also refreshes pricingSummary from that cache.
        if (!isGCOrderConfirmation) {
            OrdersModel orderDetailCache = CacheUtils.getInstance().getOrderDetailCache(getActivity());
            if (orderDetailCache != null) {
                if (orderDetailCache.getOrders() != null) {
                    CreateOrderModel orders = orderDetailCache.getOrders();

                    pricingSummary = orders.getPricingSummary();

                    if (!orders.getItems().isEmpty()) {

                        tempBonusList = new HashMap<>();
                        for (int i = 0; i < orders.getItems().size(); i++) {

                            MenuItemModel menuItemModel = orders.getItems().get(i);
                            int Qty = 1;
                            // Only items whose price string is exactly "0" count as bonuses;
                            // repeats with the same name add 1 to the quantity of the first stored
                            // item, which is changed in place.
                            if ("0".equalsIgnoreCase(menuItemModel.getPrice())) {
                                String itemName = menuItemModel.getName();

                                if (!tempBonusList.containsKey(itemName)) {  //check if item have in Order list yet, if not put Item class into HashMap
                                    tempBonusList.put(itemName, menuItemModel);
                                } else if (tempBonusList.containsKey(itemName)) { // if item have in Order list, get Item in Order list and increase more quantity then update HashMap
                                    MenuItemModel orderItem = tempBonusList.get(itemName);
                                    orderItem.setQuantity(orderItem.getQuantity() + Qty);
                                    tempBonusList.put(itemName, orderItem);                                }
                            }

                        }
                    }
                }
            }
        }
        // The fetched order's bonus map wins when it has entries; otherwise the cached bonus list
        // is used, so each call draws bonuses from one source only.
        HashMap<String, GiftCardOrderResult> orderMenuList = tempBonusGiftCard;
        if (orderMenuList != null && !orderMenuList.isEmpty()) {
            if (orderMenuList.size() > 0) {
                for (Map.Entry entry : orderMenuList.entrySet()) {

                    GiftCardOrderResult menuItemModel = (GiftCardOrderResult) entry.getValue();
                    int Qty = menuItemModel.getQuantity();
                    setBonusSection(menuItemModel.getName(), Qty);
                }
            }
        }else{
            if (tempBonusList != null && !tempBonusList.isEmpty()) {
                if (tempBonusList.size() > 0) {
                    for (Map.Entry entry : tempBonusList.entrySet()) {

                        MenuItemModel menuItemModel = (MenuItemModel) entry.getValue();
                        int Qty = menuItemModel.getQuantity();
                        setBonusSection(menuItemModel.getName(), Qty);
                    }
                }
            }
        }

        // Totals are left as they are when no pricing summary is known.
        if (pricingSummary != null) {
            if (isGCOrderConfirmation) {
                shippingTextView.setText(getActivity().getResources().getString(R.string.shipping_total_text));
            } else {
                shippingTextView.setText(getActivity().getResources().getString(R.string.gc_shipping_text));
            }
            // Subtotal is the item price and total includes shipping, both as US dollar text.
            subTotalAmount.setText(getDollarText(pricingSummary.getPrice()));
            totalAmount.setText(getDollarText(pricingSummary.getTotal()));
            // A shipping amount of 0 shows the free shipping text in place of "$0.00".
            if (pricingSummary.getShippingAmount() == 0) {
                shippingAmount.setText(getString(R.string.gc_free_shipping_text));
            } else {
                shippingAmount.setText(getDollarText(pricingSummary.getShippingAmount()));
            }

        }
    }

    /**
     * setting bonus section
     *
     * @param name     name of the bonus item
     * @param quantity quantity of the bonus item
     */
    private void setBonusSection(String name, int quantity) {
        // Names containing "knife set" in any letter case go to the knife row; every other bonus
        // goes to the additional bonus row. The text is the count, a space and the name, e.g. "2
        // Knife Set".
        if (name.toLowerCase().contains("knife set")) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(quantity).append(" ")
                    .append(name);
            knifeSetBonusTxt.setText(stringBuilder.toString());
            knifeSetBonusLayout.setVisibility(View.VISIBLE);
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(quantity).append(" ")
                    .append(name);
            additionalBonusTxt.setText(stringBuilder.toString());
            bonusAdditionalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mapping order confirmation views
     *
     * @param view            root view for findViewById
     * @param paymentInfoList payment information from order detail response
     */
    private void mappingOrderConfirmationView(View view, List<PaymentInfoModel> paymentInfoList) {
        // These views are looked up from the root view on demand because they are used only in
        // confirmation mode; the password, date and zip error views are kept in fields for the
        // sign-up chain.
        TextView headerTitle = view.findViewById(R.id.gc_order_review_header_title);
        LinearLayout paymentLayout = view.findViewById(R.id.gc_order_confirmation_payment_layout);
        LinearLayout buttonLayout = view.findViewById(R.id.gc_order_confirmation_button_layout);
        LinearLayout createAccountForm = view.findViewById(R.id.gc_order_confirmation_create_account_form);
        Button createAccountButton = view.findViewById(R.id.gc_order_confirmation_create_account_btn);
        Button backToHomeButton = view.findViewById(R.id.gc_order_confirmation_back_to_home);
        mPasswordError = view.findViewById(R.id.gc_create_account_password_error);
        mPasswordField = view.findViewById(R.id.gc_create_account_password);
        mConfirmPasswordField = view.findViewById(R.id.gc_create_account_confirm_password);
        mDateText = view.findViewById(R.id.create_account_date);
        mDateTextError = view.findViewById(R.id.create_account_dob_error);
        LinearLayout dateLayout = view.findViewById(R.id.create_account_date_layout);
        mZipCodeError = view.findViewById(R.id.create_account_zip_code_error);
        isCreateEClubFlag = view.findViewById(R.id.gc_set_e_club);
        TextView payAddressOne = view.findViewById(R.id.gc_order_review_cc_address1);
        TextView payAddressTwo = view.findViewById(R.id.gc_order_review_cc_address2);
        TextView payCityAddress = view.findViewById(R.id.gc_order_review_cc_city);
        TextView payCardNumber = view.findViewById(R.id.gc_order_review_cc_number);
        // Hides the review controls (edit toggle and continue/cancel buttons) and shows the
        // payment summary with the back-to-home button; the second address line stays hidden
        // unless setPaymentAddressToView shows it.
        editTextView.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
        payAddressTwo.setVisibility(View.GONE);
        paymentLayout.setVisibility(View.VISIBLE);
        backToHomeButton.setVisibility(View.VISIBLE);
        backToHomeButton.setOnClickListener(this);
        // The account form, its button and the date field listener are set up only for users who
        // are not logged in, so the create account click cannot occur for a logged-in user.
        if (!PreferenceManager.LOGIN.getBooleanValue(getActivity())) {
            createAccountForm.setVisibility(View.VISIBLE);
            createAccountButton.setVisibility(View.VISIBLE);
            createAccountButton.setOnClickListener(this);
            dateLayout.setOnClickListener(this);
        }

        headerTitle.setText(getActivity().getResources().getString(R.string.gc_order_confirmation_text) + " " + orderId);

        isCreateEClubFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        // Only the first payment entry is shown, as card type and number in the
        // gc_order_confirmation_payment_text format and the card's billing address.
        if (paymentInfoList != null && !paymentInfoList.isEmpty()) {
            PaymentInfoModel paymentInfoModel = paymentInfoList.get(0);
            if (paymentInfoModel != null && paymentInfoModel.getCardInfo() != null) {
                CardInfoModel cardInfo = paymentInfoModel.getCardInfo();
                payCardNumber.setText(String.format(getString(R.string.gc_order_confirmation_payment_text), cardInfo.getType(), cardInfo.getCardNumber()));
                AddressModel billingAddress = cardInfo.getBillingAddress();
                if (billingAddress != null) {
                    setPaymentAddressToView(billingAddress, payAddressOne, payAddressTwo);
                    payCityAddress.setText(getCityAddress(billingAddress));
                }
            }
        }
    }

    /**
     * Setting address view for specific layout
     *
     * @param billingAddress view from order detail response
     * @param addressLine1   view to be updated
     * @param addressLine2   view to be updated
     */
    private void setPaymentAddressToView(AddressModel billingAddress, TextView addressLine1, TextView addressLine2) {
        // Each line is set only when non-empty; the second line is also made visible, as
        // mappingOrderConfirmationView hides it beforehand.
        if (!TextUtils.isEmpty(billingAddress.getAddress1())) {
            addressLine1.setText(billingAddress.getAddress1());
        }
        if (!TextUtils.isEmpty(billingAddress.getAddress2())) {
            addressLine2.setText(billingAddress.getAddress2());
            addressLine2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * validate password
     *
     * @param password        field password
     * @param confirmPassword field confirm password
     * @return true if is valid, false if is invalid
     */
    private boolean validatePassword(String password, String confirmPassword) {
        // Checks in order: empty password, pattern, then confirmation empty or different, and
        // shows one matching message in the shared error view; only a matching pattern with an
        // equal confirmation returns true.
        Boolean isRegex = isValidPwd(password, mPwdPattern);
        if (!CommonUtils.isEmptyTextOrNull(password)) {
            if (isRegex) {
                if (confirmPassword != null && confirmPassword.equals(password)) {
                    mPasswordError.setVisibility(View.GONE);
                    return true;
                } else {
                    if (CommonUtils.isEmptyTextOrNull(confirmPassword)) {
                        mPasswordError.setVisibility(View.VISIBLE);
                        mPasswordError.setText(R.string.reg_error_conf_pass_empty);
                        return false;
                    } else {
                        mPasswordError.setVisibility(View.VISIBLE);
                        mPasswordError.setText(R.string.reg_error_password_not_match);
                        return false;
                    }
                }
            } else {
                //password not match regex
                mPasswordError.setVisibility(View.VISIBLE);
                mPasswordError.setText(R.string.reg_error_password_invalid);
                return false;
            }
        } else {
            //password empty
            mPasswordError.setVisibility(View.VISIBLE);
            mPasswordError.setText(R.string.login_error_pwdd_empty);
            return false;
        }
    }

    /**
     * check regex of password
     *
     * @param password check regex input
     * @param regex    check regex pattern
     * @return true if is a valid, false if is invalid
     */
    private boolean isValidPwd(String password, Pattern regex) {
        Matcher matcher = regex.matcher(password);
        return matcher.matches();
    }

    /**
     * validate DoB
     *
     * @param dobDate date of birth
     * @return true if is valid, false if is invalid
     */
    private boolean validateDoB(String dobDate) {
        // Rejects null and the literal text "MM/DD/YYYY" in any case; any other text, such as a
        // date written by the picker, passes.
        if (dobDate != null && !"MM/DD/YYYY".equalsIgnoreCase(dobDate)) {
            mDateTextError.setVisibility(View.GONE);
            return true;
        } else {
            mDateTextError.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * Format an amount as US dollars
     *
     * @param total amount of bill
     * @return format text with convert number
     */
    private String getDollarText(Object total) {
        // Formats any Number the NumberFormat accepts with the US currency symbol and two
        // decimals, e.g. 25.5 becomes "$25.50".
        return NumberFormat.getCurrencyInstance(new Locale("en", "US")).format(total);
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        // Title depends on the mode set in onCreateView.
        return getString(isGCOrderConfirmation ? R.string.confirmation_title : R.string.order_review_title);
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on return from the edit screen while edit mode is on: the adapter is cleared and
        // refilled from the caches the edit screen updated, then the edited card is expanded
        // again.
        if (isEditMode) {
            giftCardOrderReviewAdapter.clear();
            giftCardByMailModel = CacheUtils.getInstance().getGiftCardOrderCache(getActivity());
            boolean isSentToBillingAddress = false;
            if (giftCardByMailModel != null) {
                if (giftCardByMailModel.getGiftCardList() != null) {
                    giftCardData = giftCardByMailModel.getGiftCardList();
                    giftCardOrderReviewAdapter.appendData(giftCardData);
                }
            }
            OrdersModel orderDetailCache = CacheUtils.getInstance().getOrderDetailCache(getActivity());
            if (orderDetailCache != null) {
                if (orderDetailCache.getOrders() != null) {
                    pricingSummary = orderDetailCache.getOrders().getPricingSummary();
                    // Reads getPricingSummary without a null check, so in this path the cached
                    // order must carry a pricing summary.
                    if (orderDetailCache.getOrders().getPricingSummary().getPrice() >= PreferenceManager.GC_BILLING_ADDRESS_AMOUNT.getIntegerValue(getActivity())) {
                        isSentToBillingAddress = true;
                    }
                    giftCardOrderReviewAdapter.setIsSentToBillingAddress(isSentToBillingAddress);
                    giftCardOrderReviewAdapter.setPricingSummary(pricingSummary);
                }
            }
            CommonUtils.setListViewHeight(listView);
            // The height is measured twice, first for the whole list and then for the group at
            // positionItem, before that group is expanded.
            CommonUtils.setListViewHeight(listView, positionItem);
            listView.expandGroup(positionItem);
            mappingDataView();
        }
    }

    @Override
    public void onClick(View view) {
        // One listener serves the review buttons, the edit toggle and the confirmation controls;
        // the ids decide the action.
        switch (view.getId()) {
            case R.id.gc_order_review_cancel_order:
                cancelOrders();
                break;
            case R.id.gc_order_review_edit:
                deleteOrderItem();
                break;
            case R.id.gc_order_review_continue_to_payment:
                openGiftCardPayment();
                break;
            case R.id.gc_order_confirmation_create_account_btn:
                onCreateAccountClick();
                break;
            case R.id.gc_order_confirmation_back_to_home:
                backToHomePage(false);
                break;
            case R.id.create_account_date_layout:
                showDatePicker();
                break;
        }
    }

    /**
     * Open Gift Card payment screen
     */
    private void openGiftCardPayment() {
        // Checkout is refused when the order total is above the cached maximum; e.g. with a
        // maximum of 1000 a total of 1000 goes on and 1000.01 shows the limit alert with the
        // maximum filled in.
        int maximumGCOrderTotal =  giftCardByMailModel.getMaximumGCOrderTotal();

        if(pricingSummary.getTotal()<=maximumGCOrderTotal){
            OrdersModel orderDetailCache = CacheUtils.getInstance().getOrderDetailCache(getActivity());
            boolean isSentToBillingAddress = false;
            if (orderDetailCache.getOrders().getPricingSummary().getPrice() >= PreferenceManager.GC_BILLING_ADDRESS_AMOUNT.getIntegerValue(getActivity())) {
                isSentToBillingAddress = true;
            }
            // Orders under the billing threshold ship per card, so a card with no shipping address
            // first gets a confirmation dialog; orders at or above it go straight to payment.
            if (!isSentToBillingAddress) {
                if (CommonUtils.isFoundNoShippingAddress(giftCardData)) {
                    noShippingAddress();
                } else {
                    openPaymentFragment();
                }
            } else {
                openPaymentFragment();
            }
        } else{
            showAlertDialog(getString(R.string.gc_maximum_cart_amount, maximumGCOrderTotal));
        }
    }

    /**
     * Ask for confirmation when a gift card has no shipping address.
     */
    private void noShippingAddress() {
        // Positive button continues to payment through the NO_SHIPPING_ADDRESS case in showDialog;
        // the negative button only closes the dialog.
        showDialog(null, getResources().getString(R.string.gc_no_shipping_address), getResources().getString(R.string.ok_button), getResources().getString(R.string.button_text_cancel), NO_SHIPPING_ADDRESS);
    }

    /**
     * Cancel order and return back to gift card landing screen
     */
    private void cancelOrders() {
        // Cancelling has no confirmation step; it clears the caches and leaves at once.
        backToGiftCardLandingPage();
    }

    /**
     * Return back to home with login status
     *
     * @param isLoginSuccess for check about login status
     */
    private void backToHomePage(boolean isLoginSuccess) {
        // Restarts MainActivity as the only activity of a new task, so this screen and the payment
        // flow cannot be returned to with back; the flag tells MainActivity whether to open the
        // login screen.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("openLoginScreen", isLoginSuccess);
        bundle.putSerializable("action", null);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * on create account
     */
    private void onCreateAccountClick() {

        // Both validations run before the check so that date and password errors can show
        // together.
        String password = mPasswordField.getText().toString();
        String confirmPassword = mConfirmPasswordField.getText().toString();

        boolean isDoBValid = validateDoB(mDateText.getText().toString());
        boolean isPasswordValid = validatePassword(password, confirmPassword);

        if (isDoBValid && isPasswordValid) {
            CommonUtils.hideSoftKeyboard(getActivity()); //hide keyboard
            // The chain started here ends in one of the service callbacks, each of which closes
            // the progress dialog opened now.
            if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
                progressDialog(true);
                geoCoder(getZipCode());
            } else {
                showOfflineModeDialog();
            }

        }
    }

    /**
     * back to Gift Card landing screen
     */
    private void backToGiftCardLandingPage() {
        // Both order caches are cleared before leaving so a later order starts empty.
        clearGiftCardByMailCache();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLandingToLandingScreen", true);
        bundle.putBoolean("landingFromGCOrder", false);
        sendNavigationData(FragmentNavigation.BACK_TO_MENUS, bundle);
    }

    /**
     * show popup dialog
     *
     * @param title           title of dialog
     * @param message         message of dialog
     * @param positiveMessage button positive message
     * @param negative        button negative message
     * @param type            type of the dialog
     */
    private void showDialog(String title, String message, String positiveMessage, String negative, final int type) {
        // The negative button acts only for CANCEL_ORDER_BUTTON; for every other type it just
        // dismisses. The positive button handles REMOVE_ITEM, BACK_TO_HOME and
        // NO_SHIPPING_ADDRESS, and dismisses without further action for any other type.
        final CommonPopupDialog dialogs = new CommonPopupDialog(getActivity());
        dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs.dismiss();
                if (type == CANCEL_ORDER_BUTTON) {
                    backToGiftCardLandingPage();
                }
            }
        });
        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs.dismiss();
                switch (type) {
                    case REMOVE_ITEM:
                        removeItemClicked();
                        break;
                    case BACK_TO_HOME:
                        backToHomePage(false);
                        break;
                    case NO_SHIPPING_ADDRESS:
                        openPaymentFragment();
                        break;
                }
            }
        });
        dialogs.createDialog(title, message, positiveMessage, negative, false);
        // Not cancelable, so the dialog closes only through one of its buttons.
        dialogs.getDialog().setCancelable(false);
        dialogs.show();
    }

    /**
     * Remove the selected item; going back to landing page when it is the last one
     */
    private void removeItemClicked() {
        // Deleting the only card abandons the order and leaves; otherwise the order is resent
        // without the card at positionItem.
        if (giftCardData.size() == 1) {
            backToGiftCardLandingPage();
        } else {
            giftCardUpdateOrderService(true);
        }
    }

    /**
     * button Edit/Done clicked <br>
     * toggles edit mode of the order list
     */
    private void deleteOrderItem() {
        // Flips between edit and done; the adapter redraws with or without its per-item edit and
        // delete controls.
        if (isEditMode) {
            isEditMode = false;
            editTextView.setText(R.string.edit_item_ordered_text);
        } else {
            editTextView.setText(R.string.gc_done_text);
            isEditMode = true;
        }
        giftCardOrderReviewAdapter.setIsEditMode(isEditMode);
        giftCardOrderReviewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEditItemClicked(int positionItem) {
        // Stores the position so onResume can reopen the same group after the edit screen returns.
        this.positionItem = positionItem;
        GiftCardOrderReviewAdapter mAdapter = giftCardOrderReviewAdapter;
        Bundle bundle = new Bundle();
        // The card at that position is passed to the edit screen together with its index.
        bundle.putSerializable("editGiftCardInBag", (Serializable) mAdapter.getGroup(positionItem));
        bundle.putInt("editGiftCardInBagPosition", positionItem);
        sendNavigationData(FragmentNavigation.EDIT_GIFT_CARD_INFORMATION, bundle);
    }

    @Override
    public void onDeleteItemClicked(int positionItem) {
        // The position is kept so the REMOVE_ITEM confirmation and the update service act on this
        // card.
        this.positionItem = positionItem;
        showDialog(null, getResources().getString(R.string.delete_card_item_dialog_message), getResources().getString(R.string.button_text_yes), getResources().getString(R.string.no_button), REMOVE_ITEM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GOTO_PAYMENT) {
            // A result code of 93 from the payment activity makes this screen clear the order
            // caches and return to the gift card landing screen; other results leave the review as
            // it is.
            if (resultCode == 93) {
                backToGiftCardLandingPage();
            }
        }
    }

    /**
     * Send request API create orders
     *
     * @param isRemoveItem for remove item in list or call payment service
     */
    private void giftCardUpdateOrderService(final boolean isRemoveItem) {

        // The request is built from the current cards, with setOrderType given the remove flag and
        // positionItem so the update can leave out the chosen card.
        GiftCardCreateOrders giftCardCreateOrders = new GiftCardCreateOrders(getActivity(), giftCardData);
        giftCardCreateOrders.setOrderType(isRemoveItem, positionItem);
        CreateOrders createOrders = giftCardCreateOrders.getGiftCardOrders();
        // Address validation is requested, not skipped, for this update.
        createOrders.setIgnoreAddressValidation(false);

        progressDialog(true);

        try {
            OrderService.getInstance().createOrders(getActivity(), createOrders, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object object) {
                    progressDialog(false);
                    // A String body is parsed further; any other result is shown as a service
                    // error.
                    if (object != null && object instanceof String) {
                        mappingCreateOrderResponse(object, isRemoveItem);
                    } else {
                        CommonUtils.setAnalyticsForUsageError("Confirmation / Order Review", "Gift Card Review service error", "SERVER_ERROR");
                        showAlertDialog(getResources().getString(R.string.service_off_message));
                    }
                }

                @Override
                public void onFailure(String error) {
                    progressDialog(false);
                    CommonUtils.setAnalyticsForUsageError("Confirmation / Order Review", "Gift Card Review service error", "SERVER_ERROR");
                    showAlertDialog(getResources().getString(R.string.service_off_message));
                }
            });
        } catch (BaseException ex) {
            Log.e("ERROR", "a base exception was thrown", ex);
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError("Confirmation / Order Review", "Gift Card Review service error", "SERVER_ERROR");
            showAlertDialog(getResources().getString(R.string.service_off_message));
        }
    }

    /**
     * Mapping data response from API create order
     *
     * @param response     response data from API
     * @param isRemoveItem for identify between remove item or payment
     */
    private void mappingCreateOrderResponse(Object response, boolean isRemoveItem) {
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            // An error body is checked first; a body with orders is cached and drives navigation;
            // a body with neither key causes no further action, and a JSON parse failure is only
            // logged.
            if (jsonObject.has("error")) {
                ErrorModel errorModel = CommonUtils.convertJsonToClass(response.toString(), ErrorModel.class);
                if (errorModel != null && errorModel.getError() != null && CommonUtils.hasErrorMessage(response.toString())) {
                    CommonUtils.setAnalyticsForUsageError("Confirmation / Order Review", "Gift Card Review service error", "SERVER_ERROR");
                    showAlertDialog(errorModel.getError().getMessage());
                } else {
                    com.talrino.mobile.thecapitalgrille.util.CommonUtils.showServiceOffDialog(getActivity());
                }
            } else if (jsonObject.has("orders")) {
                OrdersModel orderDetailModel = CommonUtils.convertJsonToClass(response.toString(), OrdersModel.class);
                if (orderDetailModel != null) {
                    // The new order detail is cached before navigation, so the mappingDataView
                    // call that follows reads the updated prices and bonuses from it.
                    CacheUtils.getInstance().setOrderDetailCache(getActivity(), orderDetailModel);
                    setNavigationByOrderDetail(isRemoveItem, orderDetailModel);
                } else {
                    CommonUtils.setAnalyticsForUsageError("Confirmation / Order Review", "Gift Card Review service error", "SERVER_ERROR");
                    showAlertDialog(getResources().getString(R.string.service_off_message));
                }
            }
        } catch (JSONException ex) {
            Log.e("ERROR", "a json exception was thrown", ex);
        }
    }

    /**
     * Manage navigation for create/update order from API
     *
     * @param isRemoveItem      for remove item in list or call payment service
     * @param orderDetailsModel order details data
     */
    private void setNavigationByOrderDetail(boolean isRemoveItem, OrdersModel orderDetailsModel) {
        if (isRemoveItem) {
            // The card is removed from the cached model at positionItem and the model is saved
            // back to the cache.
            giftCardByMailModel.getGiftCardList().remove(positionItem);
            CacheUtils.getInstance().setGiftCardOrderCache(getActivity(), giftCardByMailModel);
            // The list is empty after the removal only when the last card went; then the order is
            // abandoned.
            if (giftCardData.isEmpty()) {
                backToGiftCardLandingPage();
            } else {
                mappingDataView();

                if (orderDetailsModel.getOrders() != null) {
                    if (orderDetailsModel.getOrders().getPricingSummary() != null) {
                        // The billing address flag is recomputed from the new subtotal, because
                        // removing a card can move the order below the threshold.
                        boolean isSentToBillingAddress = orderDetailsModel.getOrders().getPricingSummary().getPrice() >= PreferenceManager.GC_BILLING_ADDRESS_AMOUNT.getIntegerValue(getActivity());
                        giftCardOrderReviewAdapter.setIsSentToBillingAddress(isSentToBillingAddress);
                    }
                }
                giftCardOrderReviewAdapter.notifyDataSetChanged();
                CommonUtils.setListViewHeight(listView);
            }
        } else {
            // For a non-remove call the updated order goes straight to payment.
            openPaymentFragment();
        }
    }

    /**
     * open new activity Payment card.
     */
    private void openPaymentFragment() {
        Intent intent = new Intent(getActivity(), GiftCardPaymentActivity.class);
        Bundle bundle = new Bundle();
        // The payment activity is told it is in gift card payment mode; its result comes back to
        // onActivityResult under REQUEST_CODE_GOTO_PAYMENT.
        bundle.putBoolean("isGiftCardPayment", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_GOTO_PAYMENT);
    }

    /**
     * Create account service
     */
    private void createAccountService() {
        String dob = mDateText.getText().toString().trim();
        String password = mPasswordField.getText().toString() != null ? mPasswordField.getText().toString().trim() : "";
        // Default zip code, replaced by the profile zip code when one is present.
        String zipCode = "32164";
        // Nothing is sent when no user information is found, either in the stored profile or in
        // the guest argument.
        UserInfoModel userInfoModel = getUserInformation();
        if (userInfoModel != null) {
            NameModel nameModel = userInfoModel.getName();
            CreateAccount createAccountModel = new CreateAccount();
            UserInfoRegister userInfo = new UserInfoRegister();
            NameUserModel name = new NameUserModel();
            name.setPrefix("");
            name.setFirstname(nameModel.getFirstname());
            name.setLastname(nameModel.getLastname());
            name.setSuffix("");
            userInfo.setName(name);

            if (userInfoModel.getAddress() != null) {
                AddressUserRegister addressModel = new AddressUserRegister();
                AddressModel address = userInfoModel.getAddress();

                // Only non-empty address parts are copied; the country field is filled from the
                // country code, and only when a country name is present.
                if (!CommonUtils.isEmptyTextOrNull(address.getAddressLine1())) {
                    addressModel.setAddress1(address.getAddressLine1());
                }

                if (!CommonUtils.isEmptyTextOrNull(address.getAddressLine2())) {
                    addressModel.setAddress2(address.getAddressLine2());
                }

                if (!CommonUtils.isEmptyTextOrNull(address.getCity())) {
                    addressModel.setCity(address.getCity());
                }

                if (!CommonUtils.isEmptyTextOrNull(address.getState())) {
                    addressModel.setState(address.getState());
                }

                if (!CommonUtils.isEmptyTextOrNull(address.getZipcode())) {
                    addressModel.setZipcode(address.getZipcode());
                    zipCode = address.getZipcode();
                }

                if (!CommonUtils.isEmptyTextOrNull(address.getCountry())) {
                    addressModel.setCountry(address.getCountryCode());
                }
                userInfo.setAddress(addressModel);
            }
            userInfo.setEmail(userInfoModel.getEmail());
            userInfo.setDateofbirth(dob);
            userInfo.setZipcode(zipCode);
            // Uses the restaurant id left by the nearest restaurant search, or the default when
            // the search found none or failed.
            userInfo.setPreferredRestaurantId(mPreferredRestaurantId);
            userInfo.setChannel("DARDENMOBILEAPP");
            userInfo.setSignupSource("cg_mapp_signup");

            PhoneModel phone = userInfoModel.getPhone();
            PhoneNumberModel phoneNumberModel = new PhoneNumberModel();
            // An empty phone object is still sent when the profile has no phone.
            if (phone != null) {
                phoneNumberModel.setPhonenumber(phone.getPhonenumber());
                phoneNumberModel.setType(phone.getType());
                phoneNumberModel.setExtension("");
            }
            userInfo.setPhone(phoneNumberModel);
            userInfo.setPassword(password);
            createAccountModel.setUserinfo(userInfo);
            createAccountModel.setNotificationId("");
            createAccountModel.setSiteId("The%20Capital%20Grille%20Mobile%20Site");
            // The email opt-in value is set only when the e-club switch is on; otherwise it stays
            // unset.
            if (isCreateEClubFlag.isChecked()) {
                createAccountModel.setPrimaryEmailOptin("P");
            }

            try {
                AccountService.getInstance().signUp(getActivity(), createAccountModel, new ServiceCallBack.ServiceListener() {
                    @Override
                    public void onSuccess(Object object) {
                        // The progress dialog stays open on success because mappingSignUpResponse
                        // continues the chain.
                        if (object != null && object instanceof String) {
                            mappingSignUpResponse(object);
                        } else {
                            progressDialog(false);
                            CommonUtils.setAnalyticsForUsageError("Confirmation / Order Review", "Gift Card Review service error", "SERVER_ERROR");
                            showAlertDialog(getResources().getString(R.string.service_off_message));
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        progressDialog(false);
                        CommonUtils.setAnalyticsForUsageError("Confirmation / Order Review", "Gift Card Review service error", "SERVER_ERROR");
                        showAlertDialog(getResources().getString(R.string.service_off_message));
                    }
                });
            } catch (BaseException e) {
                Log.e("ERROR", "a base exception was thrown", e);
                progressDialog(false);
                CommonUtils.setAnalyticsForUsageError("Confirmation / Order Review", "Gift Card Review service error", "SERVER_ERROR");
                showAlertDialog(getResources().getString(R.string.service_off_message));
            }
        }
    }

    /**
     * Mapping SignUp Response data
     *
     * @param response data from sign up response
     */
    private void mappingSignUpResponse(Object response) {
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            // An error body goes to errorHandler, which closes the progress dialog; a userId is
            // stored as the user id preference with the after-login flag, and the profile is
            // fetched next.
            if (jsonObject.has("error")) {
                CommonUtils.setAnalyticsForUsageError("Confirmation / Order Review", "Gift Card Review service error", "SERVER_ERROR");
                errorHandler(response.toString());
            } else if (jsonObject.has("userId")) {
                final String token = jsonObject.get("userId").toString();
                PreferenceManager.PREF_USERID.setStringValue(getActivity(), token);
                PreferenceManager.IS_AFTER_LOGIN.setBooleanValue(getActivity(), true);
                getUserProfileData();

            }
        } catch (JSONException e) {
            progressDialog(false);
            Log.e("ERROR", "a json exception was thrown", e);
        }
    }

    /**
     * Used for service getting profile information
     */
    private void getUserProfileData() {
        try {
            ProfileService.getInstance().getUserInfo(getActivity(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object object) {
                    try {
                        UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(object.toString(), UserProfileModel.class);
                        String profileJson = CommonUtils.convertClassToJson(userProfileModel);
                        // The profile JSON is stored only when the response passes the validity
                        // check, but the login flag and preferred restaurant id are set either
                        // way.
                        if (CommonUtils.isProfileResponseValid(userProfileModel)) {
                            PreferenceManager.USER_PROFILE.setStringValue(getActivity(), profileJson);
                        }

                        PreferenceManager.LOGIN.setBooleanValue(getActivity(), true);
                        PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(getActivity(), mPreferredRestaurantId);
                        // With the e-club switch on, the success dialog waits for the e-club call;
                        // otherwise it shows now and leads home through BACK_TO_HOME.
                        if (isCreateEClubFlag.isChecked()) {
                            signUpEClub();
                        } else {
                            progressDialog(false);
                            String messageDialog = getResources().getString(R.string.gc_order_confirmation_success_create_account);
                            String okButton = getResources().getString(R.string.gc_order_confirmation_success_create_account_button);
                            showDialog(null, messageDialog, okButton, null, BACK_TO_HOME);
                        }
                    } catch (JsonSyntaxException e) {
                        Log.e("ERROR", "a json syntax exception was thrown", e);
                        progressDialog(false);
                        CommonUtils.setAnalyticsForUsageError("Confirmation / Order Review", "Gift Card Review service error", "SERVER_ERROR");
                        com.talrino.mobile.thecapitalgrille.util.CommonUtils.showServiceOffDialog(getActivity());
                    }
                }

                @Override
                public void onFailure(String error) {
                    CommonUtils.setAnalyticsForUsageError("Confirmation / Order Review", "Gift Card Review service error", "SERVER_ERROR");
                    try {
                        // errorHandler closes the progress dialog itself; the catch covers an
                        // IllegalStateException it raises.
                        errorHandler(error);
                    } catch (IllegalStateException illegalException) {
                        Log.e("ERROR", "an illegal state exception was thrown", illegalException);
                        progressDialog(false);
                        com.talrino.mobile.thecapitalgrille.util.CommonUtils.showServiceOffDialog(getActivity());
                    }
                }
            });
        } catch (Exception ex) {
            Log.e("ERROR", "an exception was thrown", ex);
            progressDialog(false);
            com.talrino.mobile.thecapitalgrille.util.CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * error handling from response
     *
     * @param error handling error data and display ui dialog
     */
    private void errorHandler(String error) {

        try {
            // A null model leaves the code empty, so it falls through to the message check or the
            // generic service dialog.
            ErrorModel errorModel = CommonUtils.convertJsonToClass(error, ErrorModel.class);
            String errorCode = "";
            String message = "";
            if (errorModel != null) {
                errorCode = errorModel.getError().getCode();
                message = errorModel.getError().getMessage();
            }
            // An existing account gets its own dialog with type BACK_TO_HOME_LOGIN; other errors
            // show the server message when one is present, otherwise the generic service dialog.
            if (errorCode.equalsIgnoreCase(USER_ALREADY_EXISTS)) {
                showDialog(null, getResources().getString(R.string.gc_reg_error_email_registered), getResources().getString(R.string.ok_button), null, BACK_TO_HOME_LOGIN);
            } else if (com.dorvavio.droid.common.utils.CommonUtils.hasErrorMessage(error)) {
                showAlertDialog(message);
            } else {
                com.talrino.mobile.thecapitalgrille.util.CommonUtils.showServiceOffDialog(getActivity());
            }
        } catch (JsonSyntaxException ex) {
            Log.e("ERROR", "a json syntax exception was thrown", ex);
            com.talrino.mobile.thecapitalgrille.util.CommonUtils.showServiceOffDialog(getActivity());
        }
        // Runs after every branch, including the caught parse error, so the progress dialog from
        // the sign-up chain is always closed here.
        progressDialog(false);
    }

    /**
     * Service signup eClub
     */
    private void signUpEClub() {
        UserInfoModel userInfoModel = getUserInformation();
        EClubModel eClubModel = new EClubModel();
        eClubModel.setSource("DARDENMOBILEAPP");
        eClubModel.setChannel("DARDENMOBILEAPP");
        eClubModel.setScenario("cg_mapp_signup");
        eClubModel.setStatus("Active");
        // Timestamp in year-month-day, then T and hours, minutes, seconds and milliseconds, from
        // the current time.
        SimpleDateFormatterUS dateFormat = new SimpleDateFormatterUS("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Date date = new Date();
        String timestamp = dateFormat.format(date);
        eClubModel.setTimestamp(timestamp);
        GuestInfoModel guestInfoModel = new GuestInfoModel();
        if (userInfoModel != null) {
            guestInfoModel.setEmail(userInfoModel.getEmail());
            // Guest id and transactional status are looked up by the user's email; the guest info
            // stays empty when no user information exists.
            String guestId = CommonUtils.getGuestId(getActivity(), userInfoModel.getEmail());
            guestInfoModel.setGuestId(guestId);
            guestInfoModel.setTransactional(CommonUtils.getTransactionalStatus(getActivity(), userInfoModel.getEmail()));

        }
        eClubModel.setGuestInfo(guestInfoModel);
        final String messageDialog = getResources().getString(R.string.gc_order_confirmation_success_create_account);
        final String okButton = getResources().getString(R.string.gc_order_confirmation_success_create_account_button);

        try {
            // The account already exists at this point, so success, failure and a thrown exception
            // all end with the same success dialog and the way home.
            ProfileService.getInstance().signUpInsider(getActivity(), eClubModel, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object data) {
                    progressDialog(false);
                    showDialog(null, messageDialog, okButton, null, BACK_TO_HOME);
                }

                @Override
                public void onFailure(String error) {
                    progressDialog(false);
                    showDialog(null, messageDialog, okButton, null, BACK_TO_HOME);
                }
            });
        } catch (BaseException ex) {
            Log.e("ERROR", "a base exception was thrown", ex);
            progressDialog(false);
            showDialog(null, messageDialog, okButton, null, BACK_TO_HOME);
        }
    }


    /**
     * clear gift card order and order detail cache
     */
    private void clearGiftCardByMailCache() {
        // Clears both the card list cache and the order detail cache used in review mode.
        CacheUtils.getInstance().clearGiftCardOrderCache(getActivity());
        CacheUtils.getInstance().clearOrderDetailCache(getActivity());
    }


    /**
     * Prefers the user info of the stored profile; when that is missing or has no user info, falls
     * back to the giftCardGuestProfile argument, and returns null when neither exists.
     */
    private UserInfoModel getUserInformation() {
        UserInfoModel userInfoModel = null;
        UserProfileModel userInfo = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);

        if (userInfo != null && userInfo.getUserInfo() != null) {
            userInfoModel = userInfo.getUserInfo();
        } else {
            if (getArguments() != null) {
                Bundle arguments = getArguments();
                if (arguments.containsKey("giftCardGuestProfile")) {
                    userInfoModel = (UserInfoModel) arguments.getSerializable("giftCardGuestProfile");
                }
            }
        }
        return userInfoModel;
    }

    /**
     * Open date picker
     */
    private void showDatePicker() {
        // The picker opens on the date held in mCalendar, i.e. the last picked date or today.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), mDateListener,
                mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH));
        final Calendar calendar = Calendar.getInstance();
        // latest selectable birth date is 13 years ago
        calendar.add(Calendar.YEAR, -13);
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Set selected Date of Birth
     */
    private DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months and Calendar.MONTH are both zero-based, so the month passes
            // through unchanged; the date is shown as MM/dd/yyyy, which validateDoB accepts.
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormatterUS dateFormat = new SimpleDateFormatterUS("MM/dd/yyyy");
            mDateText.setText(dateFormat.format(mCalendar.getTime()));
        }
    };

    /**
     * Look up the location of a zip code, then search the nearest restaurant
     *
     * @param zipcode zip code to look up
     */
    private void geoCoder(String zipcode) {
        try {
            LocationService.getInstance().getLocationFromGoogle(getActivity(), zipcode, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object object) {
                    // Latitude and longitude are read from the first element of results, under
                    // geometry.location; an empty results array is treated as a service error.
                    String locationLatLong[] = {object.toString()};
                    try {
                        JSONObject obj = new JSONObject(locationLatLong[0]);
                        if (((JSONArray) obj.get("results")).length() > 0) {
                            double lng = ((JSONArray) obj.get("results")).getJSONObject(0)
                                    .getJSONObject("geometry").getJSONObject("location")
                                    .getDouble("lng");

                            double lat = ((JSONArray) obj.get("results")).getJSONObject(0)
                                    .getJSONObject("geometry").getJSONObject("location")
                                    .getDouble("lat");
                            String latitude = String.valueOf(lat);
                            String longitude = String.valueOf(lng);
                            // The progress dialog stays open because the restaurant search
                            // continues the chain.
                            searchRestaurantLocationByLatLong(latitude, longitude);
                        } else {
                            progressDialog(false);
                            CommonUtils.setAnalyticsForUsageError("Confirmation / Order Review", "Gift Card Review service error", "SERVER_ERROR");
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    } catch (JSONException ex) {
                        Log.e("ERROR", "a json exception was thrown", ex);
                        progressDialog(false);
                        CommonUtils.setAnalyticsForUsageError("Confirmation / Order Review", "Gift Card Review service error", "SERVER_ERROR");
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                }

                @Override
                public void onFailure(String error) {
                    progressDialog(false);
                    CommonUtils.setAnalyticsForUsageError("Confirmation / Order Review", "Gift Card Review service error", "SERVER_ERROR");
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            });
        } catch (BaseException ex) {
            Log.e("ERROR", "a base exception was thrown", ex);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    private void searchRestaurantLocationByLatLong(String latitude, String longitude) {
        try {
            // Takes the first restaurant returned for these coordinates as the preferred one.
            LocationService.getInstance().searchRestaurantByLatLong(getActivity(), latitude, longitude, 0, 1, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object object) {
                    Restaurants mRestaurants = CommonUtils.convertJsonToClass(object.toString(), Restaurants.class);
                    List<Restaurant> newRestaurants = mRestaurants.getRestaurants();
                    // With no restaurants the previous mPreferredRestaurantId is kept; the account
                    // is created in every case, including failure and exceptions, so the lookup
                    // never blocks sign-up.
                    if (!newRestaurants.isEmpty()) {
                        mZipCodeError.setVisibility(View.GONE);
                        Restaurant selectedRestaurantId = newRestaurants.get(0);
                        mPreferredRestaurantId = selectedRestaurantId.getId();
                    }
                    createAccountService();
                }

                @Override
                public void onFailure(String error) {
                    createAccountService();
                }
            });
        } catch (Exception ex) {
            Log.e("ERROR", "an exception was thrown", ex);
            createAccountService();
        }
    }


    /**
     * Set Talrino order analytics for order placed
     */
    private void setTalrinoAnalytics() {
        // The analytics map holds fixed values for coupon and pay location plus the order id; it
        // is sent only when a pricing summary exists, with the order total as the lifetime value.
        HashMap<String, Object> map = new HashMap<>();
        map.put("tcg.toGoOrder.CouponUsed", "couponN");
        map.put("tcg.toGoOrder.OrderID", orderId);
        map.put("tcg.toGoOrder.PayLocation", "PayOnline");

        if (pricingSummary != null) {
            TalrinoAnalyticUtils.setVisitorLifetimeValueTrackingAnalytic(new BigDecimal(pricingSummary.getTotal()), map);
        }
    }

    /**
     * Zip code from the user's address, or the default when there is no user, no address or an
     * empty zip code; used as the geocoding input.
     */
    public String getZipCode() {
        UserInfoModel userInfoModel = getUserInformation();
        String zipCode = "32164";
        if (userInfoModel != null) {
            if (userInfoModel.getAddress() != null && !CommonUtils.isEmptyTextOrNull(userInfoModel.getAddress().getZipcode())) {
                zipCode = userInfoModel.getAddress().getZipcode();
            }
        }
        return zipCode;
    }

    /**
     * Joins the non-empty parts with ", ", e.g. city "Austin", state "TX" and postal code "78701"
     * give "Austin, TX, 78701".
     */
    public String getCityAddress(AddressModel billingAddress) {
        String strCityAddress = "";
        if (!TextUtils.isEmpty(billingAddress.getCity())) {
            strCityAddress = billingAddress.getCity();
        }
        if (!TextUtils.isEmpty(billingAddress.getState())) {
            strCityAddress = strCityAddress + ", " + billingAddress.getState();
        }
        if (!TextUtils.isEmpty(billingAddress.getPostalCode())) {
            strCityAddress = strCityAddress + ", " + billingAddress.getPostalCode();
        }
        return strCityAddress;
    }

}
