/*
 * Lists saved payment cards as rows showing card type, masked alias and expiry. A tick marks the
 * card whose payment token matches the default card id. setSelectedPos changes that default, and
 * the change takes effect when rows are next bound.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.dorvavio.droid.talrino.ui.model.CreditCardSubmitModel;

/**
 * The adapter class of the list view of GiftCart.
 **/
public class ExpressSettingsPayAdapter extends CustomListAdapter {

    private String defaultCard;

    public ExpressSettingsPayAdapter(Context context, String defaultCardId) {
        super(context);
        defaultCard = defaultCardId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup listView) {
        ExpressSettingsPaymentHolder holder;
        CreditCardSubmitModel dataCard = (CreditCardSubmitModel) getItem(position);

        if (convertView == null) {
            holder = new ExpressSettingsPaymentHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.express_payment_list_gift_card_orders, null);
            holder.tickMark = (ImageView) convertView.findViewById(R.id.tick_mark);
            holder.cardName = (TextView) convertView.findViewById(R.id.credit_card_name);
            holder.cardNumber = (TextView) convertView.findViewById(R.id.credit_card_number);
            holder.expDate = (TextView) convertView.findViewById(R.id.exp_card);
            convertView.setTag(holder);
        } else {
            holder = (ExpressSettingsPaymentHolder) convertView.getTag();
        }
        holder.cardName.setText(dataCard.getCardType());
        // Only the alias follows three asterisks, e.g. alias "1234" gives "***1234"; the expiry
        // reads "Exp ", then the month, "/" and the year.
        holder.cardNumber.setText("***" + dataCard.getCardAlias());
        holder.expDate.setText("Exp " + dataCard.getExpirationMonth() + "/" + dataCard.getExpirationYear());
        // When no default is set, the tick image is left as it was; otherwise a token that
        // matches, ignoring case, gets the tick and every other row has it cleared.
        if (defaultCard != null && !defaultCard.isEmpty()) {
            if (defaultCard.equalsIgnoreCase(dataCard.getPaymentCardToken()) && !"".equalsIgnoreCase(defaultCard)) {
                holder.tickMark.setImageResource(R.drawable.checklist_gift_thank_you);
            } else {
                holder.tickMark.setImageResource(0);
            }
        }
        return convertView;
    }

    private class ExpressSettingsPaymentHolder {
        private TextView cardName;
        private TextView cardNumber;
        private TextView expDate;
        private ImageView tickMark;
    }

    /**
     * Set the default Card_Id
     * @param cardId The default Card_Id
     */
    public void setSelectedPos(String cardId) {
        // Takes effect when rows are next bound.
        defaultCard = cardId;
    }
}
