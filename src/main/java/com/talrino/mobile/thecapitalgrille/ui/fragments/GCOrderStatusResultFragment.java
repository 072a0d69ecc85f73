/*
 * Shows the result of a gift card order from the fragment arguments, which hold a confirmation
 * code string and an order JSON that is parsed into GiftCards. setOrderStatusListView runs from
 * onActivityCreated, after onViewCreated has bound every view field. It splits the order's cards
 * into bonus cards and priced cards, fills the pricing summary, and shows the bonus card name and
 * count. It then gives the priced cards to an expandable list adapter that keeps one group open at
 * a time. The back button opens MainActivity.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.GiftCardOrderStatusResultAdapter;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.ui.model.AddressModel;
import com.dorvavio.droid.talrino.ui.model.GiftCardOrderResult;
import com.dorvavio.droid.talrino.ui.model.GiftCards;
import com.dorvavio.droid.talrino.ui.model.ItemsGiftCards;

import java.util.ArrayList;
import java.util.List;

public class GCOrderStatusResultFragment extends CustomFragment implements View.OnClickListener {

    private TextView mOrderId, mBonusCardsContent, mShippingTotal, mTotal, mSubtotal, mDiscount, mTotalBonusCard, mBonusCardPrice;
    private ExpandableListView mOrderResultListItem;

    /**
     * Format used for every money field, so a value of 12.5 is shown as "$12.50".
     */
    public static final String DECIMAL_FORMAT = "$%.2f";
    /**
     * Argument key for the confirmation code that is written into mOrderId.
     */
    public static final String GIFT_CARD_CONFIRMATION_ID = "confirmationNumberId";
    /**
     * Argument key for the order JSON that is parsed into GiftCards.
     */
    public static final String GIFT_CARD_RESULT_DATA = "resultData";

    /**
     * Both lists belong to the fragment instance and are cleared at the start of each call of
     * setOrderStatusListView, so they hold only the cards of the current order.
     */
    private List<GiftCardOrderResult> tempGiftCards = new ArrayList<>();
    private List<GiftCardOrderResult> tempBonusGiftCards = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gc_order_status_result, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mOrderResultListItem = view.findViewById(R.id.gift_card_order_status_result_content);
        Button backToHomeButton = view.findViewById(R.id.back_to_home_order_button);
        mShippingTotal = view.findViewById(R.id.shipping_total_price);
        mTotal = view.findViewById(R.id.total_gift_card_order_price);
        mDiscount = view.findViewById(R.id.discount_price);
        mSubtotal = view.findViewById(R.id.subtotal_price);
        mOrderId = view.findViewById(R.id.order_code);
        mTotalBonusCard = view.findViewById(R.id.card_bonus_value);
        mBonusCardPrice = view.findViewById(R.id.bonus_price);
        mBonusCardsContent = view.findViewById(R.id.bonus_text);
        backToHomeButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the view fields that setOrderStatusListView writes to are
        // already assigned.
        setOrderStatusListView();
    }

    private void setOrderStatusListView() {
        Bundle gcOrderStatusResultDataBundle = getArguments();
        // Without arguments, no text is set and the list gets no adapter.
        if (gcOrderStatusResultDataBundle == null) {
            return;
        }
        tempGiftCards.clear();
        tempBonusGiftCards.clear();

        String orderCode = gcOrderStatusResultDataBundle.getString(GIFT_CARD_CONFIRMATION_ID);
        // If parsing yields null, both card lists stay empty and the pricing views keep their
        // layout text, but the adapter is still set below with the empty list.
        GiftCards giftCardResultData = CommonUtils.convertJsonToClass(
                gcOrderStatusResultDataBundle.getString(GIFT_CARD_RESULT_DATA), GiftCards.class);

        // Separate bonus gift cards from the regular ones in the response
        if (giftCardResultData != null) {
            // Loop all the items
            for (int i = 0; i < giftCardResultData.getItems().size(); i++) {
                int cardCount = giftCardResultData.getItems().get(i).getGiftcards().size();

                // Loop all the Gift Card
                for (int j = 0; j < cardCount; j++) {

                    GiftCardOrderResult giftCard = giftCardResultData.getItems().get(i).getGiftcards().get(j);
                    String giftCardId = giftCard.getId();
                    // The price is truncated to int before the zero tests, so 0.75 counts as 0 and
                    // 10.99 counts as 10.
                    int giftCardPrice = (int) giftCard.getPrice();
                    AddressModel address = giftCard.getAddress();

                    // Bonus cards go to their own list instead of the result list
                    if (giftCardId.equalsIgnoreCase("gcprd10032") && giftCardPrice == 0 && address == null) {
                        giftCard.setName(giftCard.getName());
                        // A card counts as a bonus card only when its id matches the fixed value
                        // ignoring case, its truncated price is 0 and it has no address of its
                        // own. A zero-price card that fails any of these tests falls past the
                        // else-if and is left out of both lists.
                        tempBonusGiftCards.add(giftCard);
                    } else if (giftCardPrice != 0) {
                        // Only add Non-Bonus card
                        giftCard.setAddress(giftCardResultData.getItems().get(i).getAddress());
                        giftCard.setMethod(giftCardResultData.getItems().get(i).getMethod());
                        giftCard.setTrackingNumber(giftCardResultData.getItems().get(i).getTrackingNumber());
                        // The adapter receives only the cards and not their items, so each priced
                        // card has just been given its enclosing item's address, method and
                        // tracking number.
                        tempGiftCards.add(giftCard);
                    }
                }
            }
        }

        // The order code is written only when a pricing summary exists, together with the four
        // amounts.
        if (giftCardResultData != null && giftCardResultData.getPricingSummary() != null) {
            float shippingTotal = giftCardResultData.getPricingSummary().getShippingAmount();
            float total = giftCardResultData.getPricingSummary().getTotal();
            float discount = giftCardResultData.getPricingSummary().getDiscount();
            float subtotal = giftCardResultData.getPricingSummary().getPrice();

            mOrderId.setText(orderCode);
            mShippingTotal.setText(String.format(DECIMAL_FORMAT, shippingTotal));
            mTotal.setText(String.format(DECIMAL_FORMAT, total));
            mSubtotal.setText(String.format(DECIMAL_FORMAT, subtotal));
            mDiscount.setText(String.format(DECIMAL_FORMAT, discount));
        }

        //Display the bonus card details if any
        if (!tempBonusGiftCards.isEmpty()) {
            // Each pass writes the same views, so the last bonus card's name is the one left on
            // screen and the count is the list size. For example, three bonus cards show the third
            // card's name and "3".
            for (int i = 0; i < tempBonusGiftCards.size(); i++) {
                // bonus_text is shown only when there is more than one bonus card, and is hidden
                // for exactly one.
                if (tempBonusGiftCards.size() > 1) {
                    mBonusCardsContent.setVisibility(View.VISIBLE);
                    mBonusCardPrice.setText(tempBonusGiftCards.get(i).getName());
                    mTotalBonusCard.setText(String.valueOf(tempBonusGiftCards.size()));
                } else {
                    mBonusCardsContent.setVisibility(View.GONE);
                    mBonusCardPrice.setText(tempBonusGiftCards.get(i).getName());
                    mTotalBonusCard.setText(String.valueOf(tempBonusGiftCards.size()));
                }

            }
        }

        GiftCardOrderStatusResultAdapter gcOrderStatusResultAdapter
                = new GiftCardOrderStatusResultAdapter(getActivity(), tempGiftCards);
        mOrderResultListItem.setAdapter(gcOrderStatusResultAdapter);
        mOrderResultListItem.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                CommonUtils.setListViewHeight(expandableListView, groupPosition);
                // Returning false lets the list run its own expand or collapse after the height
                // helper has been called with the clicked group.
                return false;
            }
        });

        mOrderResultListItem.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Last group expanded through this listener. It starts at -1, so the first expansion
            // passes -1 to collapseGroup.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousItem) {
                    // Collapsing the previously expanded group keeps one group open at a time. The
                    // height helper is called afterwards so it sees the new expansion state.
                    mOrderResultListItem.collapseGroup(previousItem);
                    CommonUtils.setListViewHeight(mOrderResultListItem);
                    previousItem = groupPosition;
                }
            }
        });

        // A single priced card is expanded up front. This also goes through the expand listener,
        // which records group 0.
        if (tempGiftCards.size() == 1) {
            mOrderResultListItem.expandGroup(0);
        }

        // Called last so the helper runs with the adapter set and any initial expansion applied.
        CommonUtils.setListViewHeight(mOrderResultListItem);
    }

    @Override
    protected int getActivityIconRes() {
        // No activity icon on this page
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.gift_card_order_result_header_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_to_home_order_button:
                // Back to Main activity
                Intent mainActivityIntent = new Intent(getActivity(), MainActivity.class);
                // MainActivity is started with a plain intent, and this fragment's activity is not
                // finished here.
                startActivity(mainActivityIntent);
                break;
        }
    }
}
