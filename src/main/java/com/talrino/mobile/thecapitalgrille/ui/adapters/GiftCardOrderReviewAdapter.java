/*
 * Backs an expandable list in the gift card order review and confirmation screens, where each
 * group is one card item with a single detail child. getGroupView builds the numbered header, the
 * expand arrow and a delete button that is shown only in edit mode. getChildView fills the card
 * image, name, amount, recipient and shipping address, and through setShippingMethodView a
 * shipping method name resolved against the cached site configuration. Callers set edit mode, the
 * billing-address flag and the ItemClickedListener through setters. Delete and edit taps are
 * passed to that listener with the group position.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.ui.adapters.ExpandListAdapter;
import com.dorvavio.droid.talrino.ui.model.AddressModel;
import com.dorvavio.droid.talrino.ui.model.CardDetails;
import com.dorvavio.droid.talrino.ui.model.PricingSummary;
import com.dorvavio.droid.talrino.util.PicassoUtil;
import com.dorvavio.droid.models.response.siteSettings.ShippingMethod;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * This class contains methods for creating and managing views related to
 * GiftCard Order review page
 *
 */
public class GiftCardOrderReviewAdapter extends ExpandListAdapter {

    private PricingSummary pricingSummary;
    /**
     * When true, group headers show the delete button and a tap on a detail row is reported as an
     * edit; it is read only while rows are bound, so a change shows up when rows are bound again.
     */
    private boolean isEditMode = false;
    private ItemClickedListener itemClickedListener;
    private float amount;
    /**
     * Set by setIsSentToBillingAddress; when true every detail row shows the
     * sent-to-billing-address text instead of the card's own shipping address.
     */
    private boolean isBillingShipping;
    /**
     * Fixed at construction; selects the by-mail header text for every group and puts a " - "
     * separator before the group number.
     */
    private boolean isGCOrderConfirmation = false;

    public GiftCardOrderReviewAdapter(Context context, boolean isGCOrderConfirmation) {
        super(context);
        this.isGCOrderConfirmation = isGCOrderConfirmation;
    }

    /**
     * Keeps the group header's views in the row's tag so findViewById runs only when a header is
     * first inflated.
     */
    private class OrderReviewHolder{

        TextView gcOrderReviewHeader;
        ImageView gcOrderReviewArrow;
        RelativeLayout deleteButton;
        LinearLayout gcOrderReviewHeaderLayout;
    }

    /**
     * Keeps the detail row's views in the row's tag so lookups happen once per inflated row rather
     * than on every bind.
     */
    private class OrderReviewChildHolder{

        TextView giftCardName;
        TextView gcOrderName;
        TextView gcAmount;
        TextView gcOrderReviewShippingAddress;
        TextView gcOrderReviewShippingMethod;
        ImageView gcImage;
        LinearLayout gcOrderDetailLayout;
        LinearLayout gcShippingAddressLayout;
    }

    @Override
    public int getGroupCount() {
        return mItemsList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each card has exactly one detail child, so one detail row appears under each header.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mItemsList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the group item itself; getChildView casts it to CardDetails, so the list
        // must hold CardDetails objects.
        return mItemsList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0, since the only child position is 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        OrderReviewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are cached; otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.gift_card_order_review, null);
            holder = new OrderReviewHolder();
            holder.gcOrderReviewHeader = (TextView) convertView.findViewById(R.id.gc_order_review_card_header);
            holder.gcOrderReviewArrow = (ImageView) convertView.findViewById(R.id.gc_order_review_arrow);
            holder.deleteButton = (RelativeLayout) convertView.findViewById(R.id.delete_item_ordered);
            holder.gcOrderReviewHeaderLayout = (LinearLayout) convertView.findViewById(R.id.gc_order_review_gc_layout);
            convertView.setTag(holder);
        } else {
            holder = (OrderReviewHolder) convertView.getTag();
        }

        // The by-mail text is used on confirmation or when there is a single card, and the general
        // gift card text otherwise; a 1-based number is appended only when there are several
        // cards. On confirmation with three cards, the second header is the by-mail text plus " -
        // 2"; on review with three cards, it is the gift card text plus " 2".
        String header = getContext().getResources().getString(R.string.gc_gift_card_txt);
        if(isGCOrderConfirmation || getGroupCount() == 1)
            header = getContext().getResources().getString(R.string.gc_gift_card_by_mail_txt);
        if(getGroupCount() > 1 && isGCOrderConfirmation)
            header += " - "+(groupPosition+1);
        else if (getGroupCount() > 1)
            header += " "+(groupPosition+1);

        holder.gcOrderReviewHeader.setText(header);
        if (isExpanded) {
            holder.gcOrderReviewArrow.setImageResource(R.drawable.arrow_up);
        } else {
            holder.gcOrderReviewArrow.setImageResource(R.drawable.down_arrow);
        }

        // Visibility is set in both branches because a recycled header may still carry the state
        // from its previous position.
        if(isEditMode){
        	holder.deleteButton.setVisibility(View.VISIBLE);
        }else{
        	holder.deleteButton.setVisibility(View.GONE);
        }

        // The listener is attached again on every bind so that it captures this call's
        // groupPosition and not the position the recycled row last showed. itemClickedListener
        // must be set through setItemClicked before a tap, because it is called without a null
        // check.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickedListener.onDeleteItemClicked(groupPosition);
            }
        });
        return convertView;
    }

    /**
     * Gift card summary.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        OrderReviewChildHolder holder;
        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.gift_card_order_review_detail, null);
            holder = new OrderReviewChildHolder();
            holder.giftCardName = (TextView) convertView.findViewById(R.id.menu_item_title);
            holder.gcAmount = (TextView) convertView.findViewById(R.id.gc_order_review_card_amount);
            holder.gcOrderName = (TextView) convertView.findViewById(R.id.gc_order_review_name);
            holder.gcOrderReviewShippingAddress = (TextView) convertView.findViewById(R.id.gc_order_review_shipping_address);
            holder.gcOrderReviewShippingMethod = (TextView) convertView.findViewById(R.id.gc_order_review_shipping_method);
            holder.gcImage = (ImageView) convertView.findViewById(R.id.gift_card_image);
            holder.gcOrderDetailLayout = (LinearLayout)convertView.findViewById(R.id.item_order_detail);
            holder.gcShippingAddressLayout = (LinearLayout)convertView.findViewById(R.id.gc_review_shipping_address_layout);
            convertView.setTag(holder);
        } else {
            holder = (OrderReviewChildHolder) convertView.getTag();
        }

        // Fetches this group's CardDetails; the filling below runs only for a non-null item.
        CardDetails cardObject = (CardDetails) getChild(groupPosition, childPosition);

        if(cardObject != null)
        {
            // When there is no image URL, the bundled card drawable is set, which also replaces
            // any image left from a recycled row.
            if(cardObject.getCardImageURL() != null){
                PicassoUtil.getInstance().loadImage(getContext(), holder.gcImage, cardObject.getCardImageURL());
            }else{
                holder.gcImage.setImageResource(R.drawable.card);
            }

            if(!CommonUtils.isEmptyTextOrNull(cardObject.getCardName()))
                holder.giftCardName.setText(cardObject.getCardName().trim());

            // The amount is formatted as US dollars by getDollarStringValue.
            holder.gcAmount.setText(getDollarStringValue(cardObject.getAmount()));
            // When the billing flag is set or the card has no shipping address, the
            // sent-to-billing message is shown and the recipient name is hidden.
            if(isBillingShipping || cardObject.getShippingAddress() == null)
            {
                holder.gcOrderReviewShippingAddress.setText(getContext().getResources().getString(R.string.gc_shipping_address_sent_to_billing_address));
                holder.gcOrderName.setVisibility(View.GONE);
            }else if (cardObject.getShippingAddress() != null) {
                AddressModel shppingAddress = cardObject.getShippingAddress();
                String address = null;
                String name = "";
                String shippingAddress = "";
                if (!CommonUtils.isEmptyTextOrNull(shppingAddress.getAddressLine1()))
                    address = shppingAddress.getAddressLine1();
                else
                	address = shppingAddress.getAddress1();

                if (!CommonUtils.isEmptyTextOrNull(shppingAddress.getAddressLine2()) && shppingAddress.getAddressLine2().trim().length() > 0)
                    address += ", "+shppingAddress.getAddressLine2();
                else if (!CommonUtils.isEmptyTextOrNull(shppingAddress.getAddress2()) && shppingAddress.getAddress2().trim().length() > 0)
                    address += ", "+shppingAddress.getAddress2();
                if (!CommonUtils.isEmptyTextOrNull(shppingAddress.getCity()))
                    address += ", "+shppingAddress.getCity();
                if (!CommonUtils.isEmptyTextOrNull(shppingAddress.getState()))
                    address += ", "+ shppingAddress.getState();
                if(!CommonUtils.isEmptyTextOrNull(shppingAddress.getZipcode()))
                    address += ", " +shppingAddress.getZipcode();
                else if(!CommonUtils.isEmptyTextOrNull(shppingAddress.getPostalCode()))
                	address += ", " +shppingAddress.getPostalCode();
                // A company name, when present, goes on its own line above the street text.
                if(!TextUtils.isEmpty(shppingAddress.getCompanyName())){
                    shippingAddress += shppingAddress.getCompanyName()+"\n";
                }
                // The recipient name is the first name, then a space and the last name, with a
                // null part left out; the name view is shown only when the result is non-empty.
                if(shppingAddress.getFirstName() != null){
                    name += shppingAddress.getFirstName();
                }
                if(shppingAddress.getLastName() != null){
                    name += " "+shppingAddress.getLastName();
                }
                if(!"".equalsIgnoreCase(name)){
                    holder.gcOrderName.setText(name);
                    holder.gcOrderName.setVisibility(View.VISIBLE);
                }
                shippingAddress += address;

                holder.gcOrderReviewShippingAddress.setText(shippingAddress);
                holder.gcShippingAddressLayout.setVisibility(View.VISIBLE);
            }

            // The shipping method text is resolved even when the address falls back to the billing
            // message.
            setShippingMethodView(holder,cardObject);
        }

        // The row click is attached again on each bind for this groupPosition and reports an edit
        // only in edit mode; outside edit mode a tap does nothing here.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                if(isEditMode){
                    itemClickedListener.onEditItemClicked(groupPosition);
                }
            }
        });
        return convertView;
    }
    
    /**
     * Keeps only the text before the first "Gift Card" in the card name, so "Premium Gift Card
     * Holiday" shows "Premium". split drops trailing empty strings, so a name that is exactly
     * "Gift Card" yields an empty array and the view keeps its earlier text.
     */
    private void setCardNameToHolderView(OrderReviewChildHolder holder,CardDetails cartItem){

        if(cartItem.getCardName().contains("Gift Card")){
            String[] noDefault = cartItem.getCardName().split("Gift Card");
            if(noDefault.length > 0){
                String name = noDefault[0].trim();
                holder.giftCardName.setText(name);
            }
        }else{
            holder.giftCardName.setText(cartItem.getCardName().trim());
        }
    }

    /**
     * set Shipping Method To Holder view for bean
     *
     * @param holder
     * @param cardBean
     */
    private void setShippingMethodView(OrderReviewChildHolder holder,CardDetails cardBean ){

        // Runs only when the card has a shipping method; otherwise the method view is left as it
        // was.
        if(cardBean.getShippingMethod()!=null){
            SiteConfigModel siteConfigModel = CacheUtils.getInstance().getSiteConfigCache(getContext());
            ShippingMethod shipping = cardBean.getShippingMethod();
            String shippingValue = null;
            String shippingMethod = "";
            // The match key is the method id when one is present, else its name. The card's own
            // trimmed name is the display text if no configured method matches.
            if(!CommonUtils.isEmptyTextOrNull(shipping.getShippingMethodId())){
                shippingValue = shipping.getShippingMethodId();
            }else{
                shippingValue = shipping.getName();
            }
            shippingMethod = shipping.getName().trim();
            boolean foundShippingId = false;
            // Scans the cached site configuration's shipping methods in order and stops at the
            // first one whose trimmed id (or name, when the id is empty) equals the key ignoring
            // case. That entry's trimmed name becomes the display text.
            for(int i = 0; !foundShippingId && i < siteConfigModel.getShippingMethods().size(); i++){

                ShippingMethod mShipping = siteConfigModel.getShippingMethods().get(i);
                String mShippingValue = null;
                if(!CommonUtils.isEmptyTextOrNull(mShipping.getShippingMethodId())){
                    mShippingValue = mShipping.getShippingMethodId();
                }else{
                    mShippingValue = mShipping.getName();
                }
                mShippingValue = mShippingValue.trim();
                if(shippingValue.equalsIgnoreCase(mShippingValue)){
                    shippingMethod = mShipping.getName().trim();
                    foundShippingId = true;
                }
            }
            holder.gcOrderReviewShippingMethod.setText(shippingMethod);
        }
    }

    public void setGiftCardTotalAmount(float amount) {
        this.amount = amount;
    }

    public void setIsSentToBillingAddress(boolean isBilling) {
        this.isBillingShipping = isBilling;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Callback for taps on a card item; both methods receive the card's group position.
     */
    public interface ItemClickedListener{
        void onEditItemClicked(int position);
        void onDeleteItemClicked(int position);
    }
    public void setIsEditMode(boolean isEdit){
        isEditMode = isEdit;
    }

    public void setItemClicked(ItemClickedListener listener){
        this.itemClickedListener = listener;
    }

    public void setPricingSummary(PricingSummary pricingSummary){
        this.pricingSummary = pricingSummary;
    }

    /**
     * get dollar value as string format
     *
     * @param priceObject
     * @return
     */
    private String getDollarStringValue(Object priceObject) {
        // Formats with US currency rules, so 25.5 becomes "$25.50"; NumberFormat.format(Object)
        // accepts Number values and throws IllegalArgumentException for other types.
        NumberFormat df = NumberFormat.getCurrencyInstance(new Locale("en", "US"));
        return df.format(priceObject);
    }
}
