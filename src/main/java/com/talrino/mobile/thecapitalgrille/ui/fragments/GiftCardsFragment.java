/*
 * Lists the signed-in user's recent orders, loaded through OrderService, and opens a payment
 * confirmation screen for the tapped order. Loading runs as a chain: getRecentOrderList fetches
 * the order list, then getRecentOrderListDetails and getOrderDetailsData fetch one order's details
 * at a time. downloadedOrderDetails is the shared cursor into recentOrderList, and each handled
 * response starts the next fetch. Gift card orders get card details and a pricing summary
 * attached, and unusable ones are removed by skipGetOrderDetails. When the cursor reaches the end
 * of the list, the adapter is set and analytics is sent; a failure switches to the empty layout.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.appsflyer.AppsFlyerLib;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.OrderService;
import com.talrino.mobile.thecapitalgrille.ui.activity.GiftCardPaymentActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.GiftCardAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.Order;
import com.talrino.mobile.thecapitalgrille.ui.model.Orders;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.CardDetails;
import com.dorvavio.droid.talrino.ui.model.GiftCardOrderResult;
import com.dorvavio.droid.talrino.ui.model.GiftCards;
import com.dorvavio.droid.talrino.ui.model.ItemsGiftCards;
import com.dorvavio.droid.models.response.siteSettings.ShippingMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftCardsFragment extends Fragment
        implements View.OnClickListener{

    private TextView emptyListText;
    private Button buyNewGiftCardButton;
    private ListView giftCardList;
    private ProgressBar progressDialogView;
    /**
     * Orders from the last list response. Detail fetches annotate or remove entries in place, and
     * the adapter and item click handler use this same list.
     */
    private List<Order> recentOrderList;
    /**
     * Index of the order whose details are being fetched. It is reset to 0 for each list load and
     * advanced after each handled detail response. When an entry is removed it stays unchanged, so
     * it then points at the next order.
     */
    private int downloadedOrderDetails = 0;
    /**
     * True from onCreateView until onDestroy; service callbacks touch no views while it is false.
     */
    private boolean isActivityExist;
    /**
     * Set once either the filled list or the empty layout has been reached. Analytics is sent only
     * after that.
     */
    private boolean isDoneRendering = false;
    /**
     * True between onPause and onResume, which keeps the analytics event from being sent while
     * paused.
     */
    private boolean isInBackground = false;
    /**
     * Profile parsed from preferences in onCreateView; when it is null, no orders are requested.
     */
    UserProfileModel profileModel;

    protected static final int GIFT_CARDS = 1;
    /**
     * Order type, compared ignoring case, that marks an order whose details are parsed as gift
     * cards.
     */
    private static final String GIFTCARD = "giftcard";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The profile is read before the views exist so that onViewCreated can decide whether to
        // load orders.
        profileModel = CommonUtils.convertJsonToClass(
                PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
        View rootView = inflater.inflate(R.layout.fragment_gift_card_list, container, false);
        isActivityExist = true;

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        giftCardList = view.findViewById(R.id.gift_card_list);
        emptyListText = view.findViewById(R.id.empty_list_text);
        buyNewGiftCardButton = view.findViewById(R.id.buy_new_gift_card_button);
        progressDialogView = view.findViewById(R.id.progress_reservation_item);

        buyNewGiftCardButton.setOnClickListener(this);
        giftCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent confirmIntent = new Intent(getActivity(), GiftCardPaymentActivity.class);
                confirmIntent.putExtra("IS_TO_CONFIRMATION", true);
                confirmIntent.putExtra("isGiftCardPayment", true);
                // position indexes recentOrderList directly because the adapter was built from
                // that same list.
                confirmIntent.putExtra("giftCardOrderId", recentOrderList.get(position).getOrderId());
                getActivity().startActivity(confirmIntent);
            }
        });

        if (profileModel != null) {
            // Without a stored profile the progress bar is never shown and the list stays
            // unfilled.
            getRecentOrderList();
        }
    }

    private void showProgressBar(boolean isShow){
        if(isShow){
            progressDialogView.setVisibility(View.VISIBLE);
        }else{
            progressDialogView.setVisibility(View.GONE);
        }
    }

    private void showButton(boolean isShow){
        if(isShow){
            buyNewGiftCardButton.setVisibility(View.VISIBLE);
        }else{
            buyNewGiftCardButton.setVisibility(View.GONE);
        }
    }

    private void setData(List<Order> recentOrderList) {
        // An empty list, for example after every order was removed by skipGetOrderDetails, shows
        // the empty layout instead.
        if(!recentOrderList.isEmpty()){
            GiftCardAdapter giftCardAdapter = new GiftCardAdapter(getActivity(), this, recentOrderList);
            giftCardList.setAdapter(giftCardAdapter);

            showButton(true);
        } else {
            showEmptyListLayout();
        }
    }

    private void showEmptyListLayout() {
        showProgressBar(false);

        showButton(true);
        giftCardList.setVisibility(View.GONE);
        emptyListText.setVisibility(View.VISIBLE);
        // Within this class setTalrinoAnalyticsData is called only from the end of the detail
        // chain, so the empty-layout paths send no event.
        isDoneRendering = true;
    }

    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.buy_new_gift_card_button:
                onClickBuyNewGiftCardButton();
                break;
        }
    }

    private void onClickBuyNewGiftCardButton(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://m.thecapitalgrille.com/gift-cards"));
        startActivity(intent);
    }

   public void getRecentOrderList(){
        showProgressBar(true);
        // The cursor restarts at 0 because a new order list replaces the old one.
        downloadedOrderDetails = 0;

        try {
           OrderService.getInstance().getRecentOrder(getActivity(), profileModel.getUserId(), new ServiceCallBack.ServiceListener() {
               @Override
               public void onSuccess(Object response) {
                   if(isActivityExist){
                       Orders  data = CommonUtils.convertJsonToClass(response.toString(), Orders.class);

                       recentOrderList = data.getOrders();

                       // A non-empty list starts the detail chain at index 0; a null or empty list
                       // goes straight to the empty layout.
                       if(recentOrderList != null && !recentOrderList.isEmpty()) {
                           getRecentOrderListDetails(profileModel.getUserInfo().getEmail());
                       } else {
                           showEmptyListLayout();
                       }
                   }
               }

               @Override
               public void onFailure(String errorMessage) {
                   if(isActivityExist){
                       showEmptyListLayout();
                   }
               }
           });

        } catch(BaseException e) {
            if(isActivityExist){
                Log.e("ERROR", "a base exception was thrown", e);
                showEmptyListLayout();
            }
       }

   }

    public void getRecentOrderListDetails(final String emailAddress){
        // While the cursor is inside the list, the order at the cursor is fetched. Once the cursor
        // equals the size, for example 3 after orders 0, 1 and 2 are handled, the chain ends.
        if(downloadedOrderDetails < recentOrderList.size()) {
            getOrderDetailsData(emailAddress,
                    recentOrderList.get(downloadedOrderDetails).getOrderId(),
                    recentOrderList.get(downloadedOrderDetails).getOrderType(),
                    recentOrderList.get(downloadedOrderDetails).getStatus());
        } else {
            // This branch only hides progress and sends analytics. The adapter is set by the
            // caller, which checks the same end condition after this returns.
            showProgressBar(false);
            isDoneRendering = true;
            setTalrinoAnalyticsData();
        }
    }

    public void getOrderDetailsData(String emailAddress, final String orderId, final String orderType, final String orderStatus) {

        try {
            OrderService.getInstance().getOrderDetails(getActivity(), emailAddress, orderId, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object response) {
                    if(isActivityExist) {
                        // Orders of any other type are not parsed and stay unchanged; they only
                        // advance the cursor.
                        if (GIFTCARD.equalsIgnoreCase(orderType)) {
                            GiftCards giftCardOrderResponse = CommonUtils.convertJsonToClass(response.toString(), GiftCards.class);

                            if (giftCardOrderResponse != null && giftCardOrderResponse.getItems() != null) {
                                List<ItemsGiftCards> allItems = giftCardOrderResponse.getItems();
                                List<CardDetails> giftCardList = new ArrayList<>();

                                if (!allItems.isEmpty()) {
                                    for (int i = 0; i < allItems.size(); i++) {
                                        ItemsGiftCards giftCardItems = allItems.get(i);
                                        // Only items with an address or a shipping method
                                        // contribute cards. Each of their gift cards becomes one
                                        // CardDetails carrying that item's address and method, so
                                        // an item with two cards yields two CardDetails with the
                                        // same address.
                                        if(giftCardItems.getAddress() != null || giftCardItems.getMethod() != null) {
                                            List<GiftCardOrderResult> tempGiftCards = giftCardItems.getGiftcards();
                                            if (tempGiftCards != null) {
                                                if (!tempGiftCards.isEmpty()) {
                                                    for (int j = 0; j < tempGiftCards.size(); j++) {
                                                        GiftCardOrderResult giftCard = tempGiftCards.get(j);
                                                        ShippingMethod shippingMethod = new ShippingMethod();
                                                        shippingMethod.setDetail(giftCardItems.getMethod());
                                                        CardDetails cardDetails = new CardDetails();
                                                        cardDetails.setShippingAddress(giftCardItems.getAddress());
                                                        cardDetails.setShippingMethod(shippingMethod);
                                                        cardDetails.setAmount(giftCard.getPrice());
                                                        cardDetails.setCardName(giftCard.getName());
                                                        cardDetails.setGiftCardId(giftCard.getId());
                                                        cardDetails.setQuantity(giftCard.getQuantity());
                                                        // Optional fields are copied only when they are
                                                        // non-empty; otherwise CardDetails keeps its own
                                                        // value.
                                                        if(!CommonUtils.isEmptyTextOrNull(giftCard.getImageURL())) {
                                                            cardDetails.setCardImageURL(giftCard.getImageURL());
                                                        }

                                                        if(!CommonUtils.isEmptyTextOrNull(giftCard.getSubCategoryRefId())) {
                                                            cardDetails.setGreetingCardId(giftCard.getSubCategoryRefId());
                                                        }

                                                        if(!CommonUtils.isEmptyTextOrNull(giftCard.getCatalogRefId())) {
                                                            cardDetails.setCatalogRefId(giftCard.getCatalogRefId());
                                                        }

                                                        giftCardList.add(cardDetails);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // The response is written into the order at the cursor, because
                                // the cursor is advanced only after this block.
                                recentOrderList.get(downloadedOrderDetails)
                                        .setPaymentSummary(giftCardOrderResponse.getPricingSummary());
                                recentOrderList.get(downloadedOrderDetails).setCardDetailsList(giftCardList);
                                recentOrderList.get(downloadedOrderDetails).setOrderType(orderType);
                                recentOrderList.get(downloadedOrderDetails).setStatus(orderStatus);
                            } else {
                                // Unusable order details: drop this order and continue with the next one
                                skipGetOrderDetails();
                                return;
                            }
                        }

                        // The cursor is advanced and the next fetch starts, and that response
                        // arrives later through its own callback. The end check below therefore
                        // sees the new cursor and is true only after the last order.
                        downloadedOrderDetails++;
                        getRecentOrderListDetails(profileModel.getUserInfo().getEmail());

                        if(downloadedOrderDetails == recentOrderList.size()) {
                            setData(recentOrderList);
                        }
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    if(isActivityExist) {
                        showEmptyListLayout();
                    }
                }
            });
        } catch(BaseException e) {
            if(isActivityExist){
                Log.e("ERROR", "a base exception was thrown", e);
                showEmptyListLayout();
            }
        }
    }

    public void skipGetOrderDetails() {
        // Removing at the cursor without advancing it makes the same index point at the following
        // order. For example, removing index 1 of 3 leaves 2 orders, and the chain resumes with
        // the former third order at index 1.
        recentOrderList.remove(downloadedOrderDetails);
        getRecentOrderListDetails(profileModel.getUserInfo().getEmail());

        // If the removed order was the last one, the cursor now equals the size and the remaining
        // orders are shown.
        if(downloadedOrderDetails == recentOrderList.size()) {
            setData(recentOrderList);
        }
    }

    @Override
    public void onDestroy() {
        // Cleared before the super call, so responses still in flight find it false and leave the
        // views alone.
        isActivityExist = false;
        super.onDestroy();
    }

    public void setTalrinoAnalyticsData() {

        HashMap<String, Object> talrinoParam = new HashMap<>();
        // The count is the number of orders left after removals, or 0 when no list was loaded.
        talrinoParam.put("tcg.profileDetails.GiftCards", recentOrderList != null ? recentOrderList.size() : 0);

        // The event needs rendering done, the fragment not paused and getUserVisibleHint true.
        // Otherwise it is dropped, not deferred.
        if(isDoneRendering && !isInBackground && getUserVisibleHint()) {
            TalrinoAnalyticUtils.setActionAnalyticWithParam("View Profile Gift Cards",
                    talrinoParam);

            // The same event name and parameters go to both analytics services.
            AppsFlyerLib.getInstance().trackEvent(getActivity(), "View Profile Gift Cards", talrinoParam);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isInBackground = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isInBackground = false;
    }
}
