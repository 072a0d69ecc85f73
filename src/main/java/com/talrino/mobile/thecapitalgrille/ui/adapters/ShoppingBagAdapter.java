/*
 * Builds gift card rows for a shopping bag straight into a caller-supplied ViewGroup and keeps
 * them bound to an item list. setDataAdapter must run before createView, which inflates one row
 * per item, binds it through setRowData and stores its holder in the row's tag.
 * notifyDataSetChanged and removeItem then rebind the existing rows by index. The edit-mode flag,
 * the sent-to-billing flag and the pricing summary are shared state read only during binding, so
 * changes need a rebind to show. Row and delete taps go to CartItemClickedListener with the row's
 * bound position.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.ui.model.AddressModel;
import com.dorvavio.droid.talrino.ui.model.CardDetails;
import com.dorvavio.droid.talrino.ui.model.MessageInfo;
import com.dorvavio.droid.talrino.ui.model.NameModel;
import com.dorvavio.droid.talrino.ui.model.PricingSummary;
import com.dorvavio.droid.talrino.util.PicassoUtil;
import com.dorvavio.droid.models.response.siteSettings.ShippingMethod;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShoppingBagAdapter<T> {

    /**
     * Stays null until setDataAdapter runs; createView calls isEmpty on it, so createView before
     * setDataAdapter throws a NullPointerException.
     */
    private List<T> mItemsList = null;
    private Context mContext;
    private CartItemClickedListener cartItemClickedListener;
    /**
     * Set by createView; removeItem and notifyDataSetChanged read it, so both require createView
     * to have run first.
     */
    private ViewGroup mParentView;
    /**
     * Screen density, used in setRowData to turn dp sizes into pixels.
     */
    private float scale;
    private boolean isGiftCardEditMode = false;
    private boolean isBillingShipping = false;
    private PricingSummary pricingSummary;

    public ShoppingBagAdapter(Context context, CartItemClickedListener listener) {
        this.mContext = context;
        scale = context.getResources().getDisplayMetrics().density;
        this.cartItemClickedListener = listener;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list don't
     * reach it; rows already on screen are not rebuilt.
     */
    public void setDataAdapter(List<T> items) {
        if (mItemsList == null) {
            mItemsList = new ArrayList<>();
        } else {
            mItemsList.clear();
        }
        mItemsList.addAll(items);
    }

    /**
     * Out-of-range positions are ignored. Item i is always drawn by child view i, so the item and
     * its child are removed together, then the remaining rows are rebound so their click listeners
     * capture their new indexes.
     */
    public void removeItem(int position) {
        if (mItemsList != null && (position > -1 && position < mItemsList.size())) {
            mItemsList.remove(position);
            mParentView.removeViewAt(position);
            mParentView.invalidate();
            mParentView.destroyDrawingCache();
            notifyDataSetChanged(position);
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a bad position once a list is set; the result is cast
     * to CardDetails by setRowData.
     */
    public Object getItem(int position) {
        return mItemsList != null ? mItemsList.get(position) : null;
    }

    /**
     * <p>Rebinds every row in the parent view to its item.</p>
     */
    public void notifyDataSetChanged() {
        notifyDataSetChanged(0);
    }

    /**
     * Rebinds child i to item i using the holder createView stored in the tag, then scrolls the
     * parent to y = scroll pixels; the public overload passes 0, returning to the top.
     */
    private void notifyDataSetChanged(int scroll) {
        for (int index = 0; index < mParentView.getChildCount(); index++) {
            final View afterView = mParentView.getChildAt(index);
            final CartItemHolder holder = (CartItemHolder) afterView.getTag();
            setRowData(afterView, holder, index);

        }
        mParentView.scrollTo(0, scroll);
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Rows are appended without clearing the parent, so a second call adds a second set of rows.
     */
    public void createView(ViewGroup parent) {
        mParentView = parent;
        if (!mItemsList.isEmpty()) {
            for (int i = 0; i < mItemsList.size(); i++) {
                final CartItemHolder holder = new CartItemHolder();
                // Inflated with attachToRoot false so the row can be bound before addView attaches
                // it.
                final View childView = LayoutInflater.from(getContext()).inflate(R.layout.items_in_bag, parent, false);
                holder.deleteItemOrder = (RelativeLayout) childView.findViewById(R.id.delete_item_ordered);
                holder.giftCardImage = (ImageView) childView.findViewById(R.id.gc_card_design);
                holder.giftCardName = (TextView) childView.findViewById(R.id.gift_card_name);
                holder.toTextView = (TextView) childView.findViewById(R.id.gift_card_to);
                holder.fromTextView = (TextView) childView.findViewById(R.id.gift_card_from);
                holder.messageTextView = (TextView) childView.findViewById(R.id.gift_card_message);
                holder.giftCardAmount = (TextView) childView.findViewById(R.id.gift_card_amount);
                holder.shippingNameView = (TextView) childView.findViewById(R.id.gc_billing_address_name);
                holder.shippingAddressView = (TextView) childView.findViewById(R.id.gc_billing_address_address);
                holder.shippingMethodView = (TextView) childView.findViewById(R.id.gc_shipping_method);
                setRowData(childView, holder, i);
                // notifyDataSetChanged reads this tag to rebind without repeating the findViewById
                // lookups.
                childView.setTag(holder);
                parent.addView(childView);
            }
        }
    }

    /**
     * <p> Binds the item at the given position to the row and sets the row's click listeners </p>
     *
     * @param view     - view in which the data should be set
     * @param holder   - holder of the row's child views
     * @param position - the selected position
     */
    private void setRowData(View view, final CartItemHolder holder, final int position) {
        holder.deleteItemOrder.setOnClickListener(null);
        view.setOnClickListener(null);
        // Each listener captures the position fixed at bind time, which is why removeItem rebinds
        // every row afterwards.
        holder.deleteItemOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartItemClickedListener.onDeleteItemClicked(position);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartItemClickedListener.onEditItemClicked(position);
            }
        });
        // Items must be CardDetails for this cast to succeed.
        CardDetails giftCardDetails = (CardDetails) getItem(position);
        ViewGroup.LayoutParams layoutParams = holder.giftCardImage.getLayoutParams();
        // In edit mode the card image becomes a 20x20 dp delete icon and the row and delete area
        // become clickable; otherwise both are unclickable.
        if (isGiftCardEditMode) {
            holder.deleteItemOrder.setClickable(true);
            view.setClickable(true);
            holder.giftCardImage.setImageResource(R.drawable.delete_card);
            // Converts dp to pixels, rounded to nearest: at density 2.0, 20 * 2.0 + 0.5 = 40.5,
            // truncated to 40.
            layoutParams.width = (int) (20 * scale + 0.5f);
            layoutParams.height = (int) (20 * scale + 0.5f);
        } else {
            holder.deleteItemOrder.setClickable(false);
            view.setClickable(false);
            if (giftCardDetails.getCardImageURL() != null) {
                PicassoUtil.getInstance().loadImage(getContext(), holder.giftCardImage, giftCardDetails.getCardImageURL());
            } else {
                holder.giftCardImage.setImageResource(R.drawable.card);
            }
            // At density 1.5 the 68x42 dp card becomes 102.5 → 102 by 63.5 → 63 pixels.
            layoutParams.width = (int) (68 * scale + 0.5f);
            layoutParams.height = (int) (42 * scale + 0.5f);
        }
        holder.giftCardImage.setLayoutParams(layoutParams);
        // All three message views are hidden first so a rebound row doesn't keep text from a
        // previous item; each is shown again only if its value is non-blank after trimming.
        holder.toTextView.setVisibility(View.GONE);
        holder.fromTextView.setVisibility(View.GONE);
        holder.messageTextView.setVisibility(View.GONE);
        if (giftCardDetails != null) {
            if (!CommonUtils.isEmptyTextOrNull(giftCardDetails.getCardName())) {
                holder.giftCardName.setText(giftCardDetails.getCardName());
            }
            if (giftCardDetails.getMessageInfo() != null) {

                MessageInfo messageInfo = giftCardDetails.getMessageInfo();
                if (messageInfo.getTo() != null && messageInfo.getTo().trim().length() > 0) {
                    holder.toTextView.setText(getContext().getString(R.string.gc_to_text) + ": " + messageInfo.getTo());
                    holder.toTextView.setVisibility(View.VISIBLE);
                }
                if (messageInfo.getFrom() != null && messageInfo.getFrom().trim().length() > 0) {
                    holder.fromTextView.setText(getContext().getString(R.string.gc_from_text) + ": " + messageInfo.getFrom());
                    holder.fromTextView.setVisibility(View.VISIBLE);
                }

                if (messageInfo.getMessage() != null && messageInfo.getMessage().trim().length() > 0) {
                    holder.messageTextView.setText(messageInfo.getMessage());
                    holder.messageTextView.setVisibility(View.VISIBLE);
                }

            }
            // The per-card address is shown only when the order is not sent to the billing address
            // and the card has one; otherwise the name is hidden and a fixed notice replaces the
            // address.
            if (!isBillingShipping && giftCardDetails.getShippingAddress() != null) {
                holder.shippingNameView.setVisibility(View.VISIBLE);
                setShippingAddress(holder, giftCardDetails.getShippingAddress());
            } else {
                holder.shippingNameView.setVisibility(View.GONE);
                holder.shippingAddressView.setText(getContext().getResources().getString(R.string.gc_shipping_address_sent_to_billing_address));
            }
            if (giftCardDetails.getShippingMethod() != null) {

                ShippingMethod shippingMethod = giftCardDetails.getShippingMethod();
                String shippingPriceText;
                // Free if the order summary shipping is zero, the method's own amount is zero, or
                // its detail text marks it free; for example, summary 5.0 with method amount 0
                // still counts as free.
                if ((pricingSummary != null && pricingSummary.getShippingAmount() == 0)
                        || ((shippingMethod.getShippingAmount() == 0) || getFreeStatusFromCardDetail(shippingMethod))) {
                    shippingPriceText = getContext().getResources().getString(R.string.gc_free_shipping_text);
                } else {
                    // Two decimals with a literal dollar sign: 7.5 becomes "$7.50".
                    shippingPriceText = String.format("$%.2f", shippingMethod.getShippingAmount());
                }
                String shippingCategory = shippingMethod.getName();

                // With an empty method name the view is not updated and keeps whatever text it
                // already had.
                if ((!CommonUtils.isEmptyTextOrNull(shippingCategory))) {
                    holder.shippingMethodView.setText(shippingCategory);
                }
            }
            // Amount goes through getDollarStringValue, so it always uses US currency formatting.
            holder.giftCardAmount.setText(getDollarStringValue(giftCardDetails.getAmount()));
        }
    }

    /**
     * Name comes from the nested NameModel first, falling back to the flat first and last name
     * fields when empty. The address lines prefer getAddressLine1/2 over getAddress1/2, and the
     * zip prefers getZipcode over getPostalCode.
     */
    private void setShippingAddress(CartItemHolder holder, AddressModel address) {
        String FirstName = "";
        String LastName = "";
        NameModel nameModel;
        if (address.getName() != null) {
            nameModel = address.getName();
            if (nameModel.getFirstname() != null) {
                FirstName = nameModel.getFirstname();
            }
            if (nameModel.getLastname() != null) {
                LastName = nameModel.getLastname();
            }
        }
        if ("".equalsIgnoreCase(FirstName) && !CommonUtils.isEmptyTextOrNull(address.getFirstName())) {
            FirstName = address.getFirstName();
        }
        if ("".equalsIgnoreCase(LastName) && !CommonUtils.isEmptyTextOrNull(address.getLastName())) {
            LastName = address.getLastName();
        }
        String addressone = "";
        if (!CommonUtils.isEmptyTextOrNull(address.getAddressLine1())) {
            addressone = address.getAddressLine1();
        } else {
            addressone = address.getAddress1();
        }
        if (CommonUtils.isEmptyTextOrNull(addressone)) {
            addressone = "";
        }
        String city = "";
        if (address.getCity() != null) {
            city = address.getCity();
        }
        String state = "";
        if (address.getState() != null) {
            state = address.getState();
        }
        String postalCode = "";
        if (address.getZipcode() != null) {
            postalCode = address.getZipcode();
        } else if (address.getPostalCode() != null) {
            postalCode = address.getPostalCode();
        }
        String companyName = "";
        // With both names empty, the displayed name is a single space.
        String name = FirstName + " " + LastName;
        String addressLine = "";

        if (!CommonUtils.isEmptyTextOrNull(addressone)) {
            addressLine += addressone + ", ";
        }
        String addressTwo = "";
        if (!CommonUtils.isEmptyTextOrNull(address.getAddressLine2())) {
            addressTwo = address.getAddressLine2();
        } else {
            addressTwo = address.getAddress2();
        }
        if (!CommonUtils.isEmptyTextOrNull(addressTwo)) {
            addressLine += addressTwo + ", ";
        }

        if (!CommonUtils.isEmptyTextOrNull(city)) {
            addressLine += city + ", ";
        }

        if (!CommonUtils.isEmptyTextOrNull(state)) {
            addressLine += state + ", ";
        }
        if (!CommonUtils.isEmptyTextOrNull(postalCode)) {
            addressLine += postalCode;
        }
        // A company name, when present, goes on its own line above the address.
        if (!CommonUtils.isEmptyTextOrNull(address.getCompanyName())) {
            companyName = address.getCompanyName() + "\n";
        }
        holder.shippingNameView.setText(name);
        holder.shippingAddressView.setText(companyName + addressLine);
    }

    /**
     * Only read during binding; call notifyDataSetChanged to apply it to rows already shown.
     */
    public void setIsEditMode(boolean isEditCardAction) {
        this.isGiftCardEditMode = isEditCardAction;
    }

    /**
     * Positions passed here are item indexes as of the row's last binding.
     */
    public interface CartItemClickedListener {
        void onEditItemClicked(int position);

        void onDeleteItemClicked(int position);
    }

    /**
     * Caches a row's child views so rebinding skips lookups.
     */
    public class CartItemHolder {
        private RelativeLayout deleteItemOrder;
        private ImageView giftCardImage;
        private TextView giftCardName;
        private TextView toTextView;
        private TextView fromTextView;
        private TextView messageTextView;
        private TextView giftCardAmount;
        private TextView shippingNameView;
        private TextView shippingAddressView;
        private TextView shippingMethodView;
    }

    /**
     * A summary with zero shipping makes every card's shipping count as free on the next binding.
     */
    public void setPricingSummary(PricingSummary pricingSummary) {
        this.pricingSummary = pricingSummary;
    }

    /**
     * True hides each card's own shipping address in favor of the billing-address notice.
     */
    public void setIsSentToBillingAddress(boolean isbillingAddress) {
        this.isBillingShipping = isbillingAddress;

    }

    /***
     * Returns the formatted dollar value
     *
     * @param dollarValue value to be formatted
     * @return formatted dollar string
     */
    private String getDollarStringValue(Object dollarValue) {
        // Fixed US locale gives a "$" prefix and comma grouping whatever the device locale: 1234.5
        // becomes "$1,234.50". NumberFormat.format(Object) throws IllegalArgumentException for
        // non-Number values.
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("en", "US"));
        return format.format(dollarValue);
    }

    /**
     * @return true if the part of the shipping method detail after "-" is the free shipping text
     */
    public boolean getFreeStatusFromCardDetail(ShippingMethod value) {
        // The detail is split on "-" and only the second segment is checked, trimmed and compared
        // ignoring case with the free shipping string resource; "Ground - " followed by that text
        // returns true, and any third segment is ignored.
        if (getContext() != null && value != null && !CommonUtils.isEmptyTextOrNull(value.getDetail())) {
            String[] details = value.getDetail().split("-");
            if (details.length > 1 && details[1].trim().equalsIgnoreCase(getContext().getResources().getString(R.string.gc_free_shipping_text))) {
                return true;
            }
        }
        return false;
    }
}
