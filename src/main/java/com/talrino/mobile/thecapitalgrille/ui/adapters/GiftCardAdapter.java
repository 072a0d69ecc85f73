/*
 * Fills one list row per gift card order, recycling row views through a GiftCardHolder kept in
 * each view's tag. getView reads the Order at the position and formats its submit timestamp into a
 * purchase date. It maps the order's status string onto one of five status texts. It fills card
 * name, price, tracking number and recipient from only the first entry of the order's card details
 * list. The adapter holds the caller's list by reference, so getCount and getItem see any change
 * to it once notifyDataSetChanged is called.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.Order;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Adapter that shows the gift card orders, one {@link Order} per row.
 */
public class GiftCardAdapter extends BaseAdapter {

    /**
     * Order status values, matched case-insensitively in getView; a status equal to none of them
     * leaves the status text blank.
     */
    private static final String SUBMITTED = "SUBMITTED";
    private static final String PROCESSING = "PROCESSING";
    private static final String PARTIALLY_FULFILLED = "PARTIALLY_FULFILLED";
    private static final String PARTIALLY_PROCESSING = "PARTIALLY_PROCESSING";
    private static final String REMOVED = "REMOVED";
    private static final String NO_PENDING_ACTION = "NO_PENDING_ACTION";
    private static final String SEND_TO_FULFILLMENT_FAILED = "SEND_TO_FULFILLMENT_FAILED";
    private static final String FULFILLMENT_FAILED = "FULFILLMENT_FAILED";
    //Members
    Context context;
    Fragment fragment;
    /**
     * Backing list, not copied; getView also writes each order's formatted date back into it.
     */
    List<Order> giftCardsModels;

    public GiftCardAdapter(Context context, Fragment fragment, List<Order> giftCardsModels) {
        this.context = context;
        this.fragment = fragment;
        this.giftCardsModels = giftCardsModels;
    }


    /**
     * get count
     *
     * @return the amount
     */
    @Override
    public int getCount() {
        return giftCardsModels.size();
    }

    /**
     * get item
     *
     * @param position my position
     * @return an instance of {@link Order}
     */
    @Override
    public Object getItem(int position) {
        return giftCardsModels.get(position);
    }

    /**
     * get item id
     *
     * @param position my position
     * @return the id of the item
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the order itself.
        return position;
    }


    /**
     * get the instance view
     *
     * @param position    my position
     * @param convertView my view
     * @param parent      my parent
     * @return the view
     */
    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        GiftCardHolder giftHolder;
        // A fresh row is inflated and its child views are looked up once, while a recycled row
        // brings its holder back from the tag. Because of that, every field below must be set on
        // each call, or the row would keep showing the previous order's values.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gift_card, null);
            giftHolder = new GiftCardHolder();
            giftHolder.purchasedDate = (TextView) convertView.findViewById(R.id.purchased_date);
            giftHolder.orderConfirmationCode = (TextView) convertView.findViewById(R.id.order_confirmation_code);
            giftHolder.orderStatus = (TextView) convertView.findViewById(R.id.order_status);
            giftHolder.cardTittle = (TextView) convertView.findViewById(R.id.title_card);
            giftHolder.cardPrice = (TextView) convertView.findViewById(R.id.card_price);
            giftHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
            giftHolder.address = (TextView) convertView.findViewById(R.id.address);
            giftHolder.trackingNumber = (TextView) convertView.findViewById(R.id.fedex_number);
            giftHolder.arrowList = (ImageView) convertView.findViewById(R.id.arrow_list);
            convertView.setTag(giftHolder);
        } else {
            giftHolder = (GiftCardHolder) convertView.getTag();
        }

        Order giftModel = (Order) getItem(position);
        // The submit timestamp in milliseconds is read through an English calendar and formatted
        // as weekday, month and day, for example "Monday, March 4". The next lines store it on the
        // order and show it upper-cased as "PURCHASED: MONDAY, MARCH 4".
        SimpleDateFormatterUS dateFormatter = new SimpleDateFormatterUS("EEEE, MMMM d");
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(giftModel.getSubmittedDateTimeStamp());
        String actualDate = dateFormatter.format(calendar.getTime());
        giftModel.setDate(actualDate);
        giftHolder.purchasedDate.setText("PURCHASED: " + giftModel.getDate().toUpperCase());
        giftHolder.orderConfirmationCode.setText("ORDER CONFIRMATION: " + giftModel.getOrderId());

        // Removed and fulfillment-failed orders both read as cancelled, a failed hand-off to
        // fulfillment as pending, no pending action as shipped, and processing or either partial
        // state as in progress. A null status matches none of these, since equalsIgnoreCase
        // returns false for null.
        if (REMOVED.equalsIgnoreCase(giftModel.getStatus()) || FULFILLMENT_FAILED.equalsIgnoreCase(giftModel.getStatus())) {
            giftHolder.orderStatus.setText(R.string.order_history_cancelled);
        } else if (SEND_TO_FULFILLMENT_FAILED.equalsIgnoreCase(giftModel.getStatus())) {
            giftHolder.orderStatus.setText(R.string.order_history_pending);
        } else if (NO_PENDING_ACTION.equalsIgnoreCase(giftModel.getStatus())) {
            giftHolder.orderStatus.setText(R.string.order_history_shipped);
        } else if (SUBMITTED.equalsIgnoreCase(giftModel.getStatus())) {
            giftHolder.orderStatus.setText(R.string.order_history_submitted);
        } else if (PROCESSING.equalsIgnoreCase(giftModel.getStatus()) || PARTIALLY_FULFILLED.equalsIgnoreCase(giftModel.getStatus()) || PARTIALLY_PROCESSING.equalsIgnoreCase(giftModel.getStatus())) {
            giftHolder.orderStatus.setText(R.string.order_history_in_progress);
        } else {
            giftHolder.orderStatus.setText("");
        }

        // Only the first card details entry is shown; a null or empty list blanks the card fields.
        if (giftModel.getCardDetailsList() != null && giftModel.getCardDetailsList().size() > 0) {
            giftHolder.cardTittle.setText(giftModel.getCardDetailsList().get(0).getCardName());
            // The amount is first rounded to at most two decimals, then parsed back and printed
            // with exactly two. So 25.5 becomes "25.5" and then "$25.50", and 19.999 becomes "20"
            // and then "$20.00".
            DecimalFormat twoDigits = new DecimalFormat("##.##");
            String amount = twoDigits.format(giftModel.getCardDetailsList().get(0).getAmount());
            String cardPrice = String.format("$%.2f", CommonUtils.parseFloat(amount));
            giftHolder.cardPrice.setText(cardPrice);

            // Visibility is set in both branches because a recycled row may still be showing
            // another order's tracking id.
            if (giftModel.getTrackingId() != null) {
                giftHolder.trackingNumber.setVisibility(View.VISIBLE);
                giftHolder.trackingNumber.setText(giftModel.getTrackingId());
            } else {
                giftHolder.trackingNumber.setVisibility(View.GONE);
            }

            // Recipient name and street, city and state come from the first card's shipping
            // address. A missing first name, last name or street becomes an empty string, and the
            // parts are joined as "first last" and "street, city, state".
            if (giftModel.getCardDetailsList().get(0).getShippingAddress() != null) {
                String firstName = giftModel.getCardDetailsList().get(0).getShippingAddress().getFirstName() != null ? giftModel.getCardDetailsList().get(0).getShippingAddress().getFirstName() : "";
                String lastName = giftModel.getCardDetailsList().get(0).getShippingAddress().getLastName() != null ? giftModel.getCardDetailsList().get(0).getShippingAddress().getLastName() : "";
                String address1 = giftModel.getCardDetailsList().get(0).getShippingAddress() != null && giftModel.getCardDetailsList().get(0).getShippingAddress().getAddress1() != null ? giftModel.getCardDetailsList().get(0).getShippingAddress().getAddress1() : "";
                String city = giftModel.getCardDetailsList().get(0).getShippingAddress() != null ? giftModel.getCardDetailsList().get(0).getShippingAddress().getCity() : "";
                String state = giftModel.getCardDetailsList().get(0).getShippingAddress() != null ? giftModel.getCardDetailsList().get(0).getShippingAddress().getState() : "";

                giftHolder.userName.setText(firstName + " " + lastName);
                giftHolder.address.setText(address1 + ", " + city + ", " + state);
            } else {
                giftHolder.userName.setText("");
                giftHolder.address.setText("");
            }
        } else {
            // Without card details the card, price, tracking and recipient texts are cleared, so a
            // recycled row does not keep another order's values.
            giftHolder.cardTittle.setText("");
            giftHolder.cardPrice.setText("");
            giftHolder.trackingNumber.setText("");
            giftHolder.userName.setText("");
            giftHolder.address.setText("");
        }

        return convertView;
    }

    /*View holder for a gift card order row*/
    private class GiftCardHolder {
        TextView purchasedDate;
        TextView orderConfirmationCode;
        TextView orderStatus;
        TextView cardTittle;
        TextView cardPrice;
        TextView userName;
        TextView address;
        TextView trackingNumber;
        ImageView arrowList;
    }
}
