/*
 * Lists saved credit cards. Each row shows a masked card label, the expiry, the holder's name, the
 * billing address and a default badge, which appears when the defaultCC text contains the card's
 * alias. An edit mode, switched with setIsEditMode, shows a delete button and an edit arrow on
 * every row. Taps on a row and on its delete button are passed by position to two listeners, which
 * must be set before a row can be tapped. setNewData swaps in a new list and redraws.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.ui.model.BillingAddress;
import com.dorvavio.droid.talrino.ui.model.CreditCardSubmitModel;

import java.util.List;

public class PaymentInfoCreditCardListAdapter extends CustomListAdapter {
    private CreditCardItemClickedListener creditCardItemClickedListener;
    protected boolean isEditMode = false;
    private OnClickDeleteButtonListener onClickDeleteButtonListener;
    /**
     * Searched as plain text for the card's alias. When it is null or empty, no row shows the
     * default badge.
     */
    private String defaultCC;
    protected int position;

    public PaymentInfoCreditCardListAdapter(final Context context,
                                            List<CreditCardSubmitModel> creditCardsList, String defaultCC) {
        super(context);
        this.creditCardsList = creditCardsList;
        this.defaultCC = defaultCC;
    }

    private List<CreditCardSubmitModel> creditCardsList;

    public void setCreditCardItemClickedListener(CreditCardItemClickedListener creditCardItemClickedListener) {
        this.creditCardItemClickedListener = creditCardItemClickedListener;
    }

    public void setOnClickDeleteButtonListener(OnClickDeleteButtonListener onClickDeleteButtonListener) {
        this.onClickDeleteButtonListener = onClickDeleteButtonListener;
    }

    @Override
    public int getCount() {
        return creditCardsList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.creditCardsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The item is read before the view is inflated or recycled, and every field below is bound
     * from it on each call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CreditCardSubmitModel creditCardSubmitModel = (CreditCardSubmitModel) this
                .getItem(position);
        CreditCardItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.credit_cards_list_view, null);
            holder = new CreditCardItemHolder();
            holder.creditCardDeleteIcon = (Button) convertView.findViewById(R.id.delete_button_card);
            holder.creditCardEditArrow = (ImageView) convertView.findViewById(R.id.editArrow);
            holder.creditCardNumber = (TextView) convertView
                    .findViewById(R.id.creditCardNumber);
            holder.creditCardName = (TextView) convertView
                    .findViewById(R.id.creditCardName);
            holder.creditCardBillingAddress = (TextView) convertView
                    .findViewById(R.id.creditCardAddress);
            holder.creditCardExpireDate = (TextView) convertView.findViewById(R.id.cc_expired_date_value);
            holder.imageCC = (ImageView) convertView
                    .findViewById(R.id.image_cc_payment_info);
            holder.creditCardInfoDefault = (TextView) convertView
                    .findViewById(R.id.cc_default_text);
            // Set only when the row is first inflated, so on a recycled row it holds the item the
            // row was created for, not the one now shown.
            holder.creditCardData = creditCardSubmitModel;

            convertView.setTag(holder);
        } else {
            holder = (CreditCardItemHolder) convertView.getTag();
        }
        // A null item leaves the row's text views as they were and skips straight to the click and
        // edit-mode setup.
        if (creditCardSubmitModel != null) {
            // credit card type
            String creditCardType;
            if (creditCardSubmitModel.getCardType() != null) {
                // Any casing of MASTERCARD becomes "MASTER". A null type becomes "". Other types
                // are used as given.
                if (creditCardSubmitModel.getCardType().equalsIgnoreCase("MASTERCARD")) {
                    creditCardType = "MASTER";
                } else {
                    creditCardType = creditCardSubmitModel.getCardType();
                }
            } else {
                creditCardType = "";
            }
            String creditCardNumber = creditCardType;

            // credit card number
            String creditCardNumberNextFour;
            if (creditCardSubmitModel.getCardAlias() != null) {
                creditCardNumberNextFour = creditCardSubmitModel.getCardAlias();
            } else {
                // When there is no alias, the last four characters of the token are used. The
                // token must then be non-null and at least four characters long, or substring
                // throws.
                creditCardNumberNextFour = creditCardSubmitModel.getPaymentCardToken().substring(creditCardSubmitModel.getPaymentCardToken().length() - 4);
            }
            // Example: type "Visa", no alias and a token ending in 1234 give "Visa ****1234". With
            // an alias, the alias follows the asterisks instead.
            creditCardNumber = creditCardNumber + " ****" + creditCardNumberNextFour;

            // credit card name
            String creditCardHolderName;
            if (creditCardSubmitModel.getNameOnCard() != null) {
                creditCardHolderName = creditCardSubmitModel.getNameOnCard();
            } else {
                creditCardHolderName = "";
            }

            //card address
            BillingAddress address = creditCardSubmitModel.getBillingAddress();

            //card alias
            String cardAlias;
            String profileCardAlias;
            StringBuilder builder = new StringBuilder();
            // Both this value and profileCardAlias below resolve the same way: the alias if
            // present, otherwise the token's last four characters.
            if (creditCardSubmitModel.getCardAlias() != null) {
                cardAlias = creditCardSubmitModel.getCardAlias();
            } else {
                cardAlias = creditCardSubmitModel.getPaymentCardToken().substring(
                        creditCardSubmitModel.getPaymentCardToken().length() - 4);
            }
            if (creditCardSubmitModel.getCardAlias() != null) {
                profileCardAlias = creditCardSubmitModel.getCardAlias();
            } else {
                profileCardAlias = cardAlias;
            }

            // Set card number, expiry, holder name and default badge
            holder.creditCardNumber.setText(creditCardNumber);
            // Month and year are joined as they are, with a slash and no padding.
            holder.creditCardExpireDate.setText(creditCardSubmitModel.getExpirationMonth() + "/" +
                    creditCardSubmitModel.getExpirationYear());
            holder.creditCardName.setText(creditCardHolderName);
            CommonUtils.setImageCreditCard(creditCardSubmitModel.getCardType(), holder.imageCC);
            // The double negation means the badge is shown only when defaultCC is non-empty and
            // contains the alias. It is a substring check, so an alias "1234" matches any
            // defaultCC that has "1234" anywhere in it.
            if (!(CommonUtils.isEmptyTextOrNull(defaultCC) || !defaultCC.contains(builder.append(profileCardAlias).toString()))) {
                holder.creditCardInfoDefault.setVisibility(View.VISIBLE);
            } else holder.creditCardInfoDefault.setVisibility(View.GONE);

            // Set billing address
            if (CommonUtils.isEmptyTextOrNull(address.getAddress2())) {
                holder.creditCardBillingAddress.setText(address.getAddress1() + ", " + address.getCity() +
                        ", " + address.getState() + " " + address.getZip());
            } else {
                holder.creditCardBillingAddress.setText(address.getAddress1() + ", " + address.getAddress2() +
                        ", " + address.getCity() + ", " + address.getState() + " " + address.getZip());
            }

        }

        // Reattached on every bind, so it reports this call's position, not the one the recycled
        // view first had.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                creditCardItemClickedListener.onCreditCardItemClick(position);

            }
        });
        // Set on every bind, so recycled rows always follow the current mode.
        if (isEditMode) {
            holder.creditCardDeleteIcon.setVisibility(View.VISIBLE);
            holder.creditCardEditArrow.setVisibility(View.VISIBLE);
        } else {
            holder.creditCardDeleteIcon.setVisibility(View.GONE);
            holder.creditCardEditArrow.setVisibility(View.GONE);
        }
        holder.creditCardDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDeleteButtonListener.onClickDeleteButton(position);
            }
        });

        return convertView;
    }

    public interface CreditCardItemClickedListener {
        void onCreditCardItemClick(int position);
    }

    public interface OnClickDeleteButtonListener {
        void onClickDeleteButton(int position);
    }

    private class CreditCardItemHolder {
        Button creditCardDeleteIcon;
        ImageView creditCardEditArrow;
        TextView creditCardNumber;
        TextView creditCardName;
        TextView creditCardExpireDate;
        CreditCardSubmitModel creditCardData;
        TextView creditCardBillingAddress;
        ImageView imageCC;
        TextView creditCardInfoDefault;
    }

    /**
     * Calls notifyDataSetChanged so that visible rows rebind and show or hide their delete and
     * edit controls at once.
     */
    public void setIsEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and redraws. getCount and getItem read from the new list from then on.
     */
    public void setNewData(List<CreditCardSubmitModel> creditCardsList) {
        this.creditCardsList = creditCardsList;
        notifyDataSetChanged();
    }
}
