/*
 * Shows submitted payment cards in a RecyclerView, one row per card, each with a brand logo and a
 * masked label built from the card alias. onCreateViewHolder inflates the row, and
 * PaymentCardViewHolder looks up its image and text views once. onBindViewHolder then reads the
 * card at that position and fills those views.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.ui.model.CreditCardSubmitModel;

import java.util.List;
import java.util.Locale;

public class CardAcknowledgementAdapter extends RecyclerView.Adapter<CardAcknowledgementAdapter.PaymentCardViewHolder> {

    /**
     * Read on every bind and for the item count, so it must not be null.
     */
    private List<CreditCardSubmitModel> creditCardSubmitModelList;
    private Context context;

    public CardAcknowledgementAdapter(Context context, List<CreditCardSubmitModel> creditCardSubmitModelList) {
        this.context = context;
        this.creditCardSubmitModelList = creditCardSubmitModelList;
    }

    @Override
    public PaymentCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View paymentCardsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_card_details_acknowledgement, null);
        return new PaymentCardViewHolder(paymentCardsView);
    }

    @Override
    public void onBindViewHolder(PaymentCardViewHolder holder, int position) {
        String typeCard = "";
        CreditCardSubmitModel creditCardSubmitModel = creditCardSubmitModelList.get(position);
        // A null entry is skipped entirely, so the row keeps whatever a recycled holder showed
        // before.
        if (!CommonUtils.isNull(creditCardSubmitModel)) {
                String cardType = creditCardSubmitModel.getCardType();
                // The type is upper-cased with Locale.US so the match against the brand string
                // resources does not change with the device locale. An unmatched type keeps the
                // previous image and leaves the brand name empty.
                if (cardType.toUpperCase(Locale.US).equals(context.getString(R.string.cap__visa))) {
                    holder.cardImage.setImageResource(R.drawable.visa);
                    typeCard = "Visa";
                } else if (cardType.toUpperCase(Locale.US).equals(context.getString(R.string.cap__mastercard))) {
                    holder.cardImage.setImageResource(R.drawable.master);
                    typeCard = "Mastercard";
                } else if (cardType.toUpperCase(Locale.US).equals(context.getString(R.string.cap__amex))) {
                    holder.cardImage.setImageResource(R.drawable.amex);
                    typeCard = "Amex";
                } else if (cardType.toUpperCase(Locale.US).equals(context.getString(R.string.cap__discover))) {
                    holder.cardImage.setImageResource(R.drawable.ic_discover_card);
                    typeCard = "Discover";
                }
                // The label is the brand name, a space, four degree signs as a mask, then the
                // alias; for Visa with alias 1234 it reads Visa °°°°1234.
                holder.cardDetailsText.setText(typeCard + " \u00B0\u00B0\u00B0\u00B0" + creditCardSubmitModel.getCardAlias());
        }
    }

    @Override
    public int getItemCount() {
        return creditCardSubmitModelList.size();
    }

    public class PaymentCardViewHolder extends RecyclerView.ViewHolder {

        private ImageView cardImage;
        private TextView cardDetailsText;

        public PaymentCardViewHolder(View view) {
            super(view);
            cardImage = view.findViewById(R.id.card_acknowledgement_image);
            cardDetailsText = view.findViewById(R.id.card_acknowledgement_number);
        }
    }

}
