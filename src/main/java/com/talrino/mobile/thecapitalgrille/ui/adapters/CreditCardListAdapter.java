/*
 * Lists saved payment cards, one row per CreditCardSubmitModel, and marks which cards carry an
 * amount and which one is the default card. getView inflates a row holder or reuses one and hides
 * the default label and right arrow. mappingCreditCardData then fills in the masked number,
 * amount, check icon and background, and wires a click listener. The default card token and the
 * express checkout and card selected flags come from setters and are read on each bind. The
 * setters do not refresh the list, so the caller must notify the adapter before rows already on
 * screen change.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.ui.model.CreditCardSubmitModel;

import java.text.NumberFormat;
import java.util.Locale;

public class CreditCardListAdapter extends CustomListAdapter {
    /**
     * The callback receives the model at the clicked position and that position.
     */
    public interface CreditCardItemClickedListener {
        void onCreditCardItemClick(CreditCardSubmitModel creditCardItem, int position);
    }

    /**
     * Payment card token of the default card, matched against each row's token while ignoring
     * case.
     */
    private String defaultCard;
    private CreditCardItemClickedListener creditCardItemClickedListener;
    /**
     * Both flags start false until their setters are called.
     */
    private boolean isExpressCheckout;
    private boolean isCardSelected;

    public CreditCardListAdapter(Context context, String defaultCreditCard) {
        super(context);
        defaultCard = defaultCreditCard;
    }

    /**
     * Child row holder
     */
    private class CreditCardItemHolder {
        RelativeLayout creditCardListLayout;
        ImageView creditCardCheckIcon;
        TextView creditCardNumber;
        TextView creditCardCount;
        TextView defaultCreditCard;
        RelativeLayout rightArrowIcon;
    }

    @Override
    public View getView(
            final int position,
            View convertView,
            ViewGroup parent) {

        CreditCardItemHolder holder;
        CreditCardSubmitModel itemModel =
                (CreditCardSubmitModel) getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).
                    inflate(R.layout.credit_card_saved_view, null);

            holder = new CreditCardItemHolder();

            holder.creditCardListLayout = convertView.findViewById
                    (R.id.credit_card_list_layout);

            holder.creditCardCheckIcon = convertView.findViewById
                    (R.id.cc_check_icon);

            holder.creditCardNumber = convertView.findViewById
                    (R.id.cc_number);

            holder.creditCardCount = convertView.findViewById
                    (R.id.cc_count);

            holder.defaultCreditCard = convertView.findViewById
                    (R.id.default_card);

            holder.rightArrowIcon = convertView.findViewById
                    (R.id.right_arrow);

            //by default not showing check icon
            holder.creditCardCheckIcon.setVisibility(View.GONE);
            convertView.setTag(holder);

        } else {
            holder = (CreditCardItemHolder) convertView.getTag();
        }

        //by default not showing default credit card
        holder.defaultCreditCard.setVisibility(View.GONE);
        //by default hiding right arrow icon
        holder.rightArrowIcon.setVisibility(View.INVISIBLE);

        // Every branch below sets the check icon, amount text and background, so a recycled row
        // shows no state left over from its previous card.
        mappingCreditCardData(holder, itemModel, position);

        return convertView;
    }

    private void mappingCreditCardData(CreditCardItemHolder holder,
                                       final CreditCardSubmitModel itemModel, final int position) {
        // A null model leaves a recycled row with the text, icon and listener it last had, apart
        // from the label and arrow hidden in getView.
        if (itemModel != null) {
            String cardTypeStr = "";
            String cardAliasStr = "";
            // getCardType is preferred over getCreditCardType; if both are null, the type part of
            // the text is empty.
            if (itemModel.getCardType() != null)
            {
                cardTypeStr = itemModel.getCardType();
            }else if (itemModel.getCreditCardType() != null)
            {
                cardTypeStr=itemModel.getCreditCardType();
            }

            if (itemModel.getCardAlias() != null)
                cardAliasStr = itemModel.getCardAlias();
            else
            {
                // Without an alias, the last four characters of the payment card token are shown,
                // so the token must then be non-null and at least four characters long; for
                // example, type Visa with a token ending in 1234 gives "Visa ***1234".
                String tokenStr= itemModel.getPaymentCardToken();
                cardAliasStr= tokenStr.substring(tokenStr.length() - 4);
            }
            holder.creditCardNumber.setText(cardTypeStr + " ***"+ cardAliasStr);
            if (!isExpressCheckout) {
                holder.rightArrowIcon.setVisibility(View.INVISIBLE);
            }

            // The item is fetched again by position when the row is clicked, rather than taken
            // from itemModel.
            holder.creditCardListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    creditCardItemClickedListener.onCreditCardItemClick
                            ((CreditCardSubmitModel) getItem(position), position);
                }
            });

            //if amount is not null then credit card is selected and check icon is shown
            if (!CommonUtils.isEmptyTextOrNull(itemModel.getAmount())) {
                // Example: an amount of "12.5" becomes 12.5 and is shown as $12.50.
                String amountValue = getDollarStringValue(CommonUtils.parseFloat(itemModel.getAmount()));

                holder.creditCardCount.setText(amountValue);
                holder.creditCardCheckIcon.setVisibility(View.VISIBLE);
                holder.rightArrowIcon.setVisibility(View.INVISIBLE);
                holder.creditCardListLayout.setBackgroundColor(ContextCompat.getColor(
                        getContext(), R.color.tcg_dark_cream));
                holder.creditCardNumber.setAlpha(1f);
                holder.defaultCreditCard.setAlpha(1f);

            } else if (CommonUtils.isEmptyTextOrNull(itemModel.getAmount()) && isCardSelected) {
                holder.creditCardCount.setText("");
                holder.creditCardCheckIcon.setVisibility(View.GONE);
                holder.creditCardListLayout.setBackgroundColor(ContextCompat.getColor(
                        getContext(), R.color.tcg_brown_edit_text));
                holder.rightArrowIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.creditCardCount.setText("");
                holder.creditCardCheckIcon.setVisibility(View.GONE);
                holder.creditCardListLayout.setBackgroundColor(ContextCompat.getColor(
                        getContext(), R.color.tcg_brown_edit_text));
                holder.creditCardNumber.setAlpha(1f);
                holder.defaultCreditCard.setAlpha(1f);
            }

            // if requested credit card matching with default card set, show label as default card
            if (!CommonUtils.isEmptyTextOrNull(defaultCard)
                    && defaultCard.equalsIgnoreCase(itemModel.getPaymentCardToken())) {
                // getView hid the label, so only the row whose token matches shows it.
                holder.defaultCreditCard.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The row click handler calls this listener directly, so it has to be set before any row is
     * tapped.
     */
    public void setCreditCardItemClickedListener(final CreditCardItemClickedListener creditCardItemClickedListener) {
        this.creditCardItemClickedListener = creditCardItemClickedListener;
    }

    public void setDefaultCard(String defaultCard) {
        this.defaultCard = defaultCard;
    }

    public void setIsExpressCheckout(boolean isExpressCheckout) {
        this.isExpressCheckout = isExpressCheckout;
    }

    public void setIsCardSelected(boolean isCardSelected) {
        this.isCardSelected = isCardSelected;
    }

    /**
     * Always uses the US dollar format whatever the device locale, and builds a new formatter on
     * each call; amount must be a Number for NumberFormat.format(Object).
     */
    private String getDollarStringValue(Object amount) {
        Locale locale = new Locale("en", "US");
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(locale);
        return currencyFormatter.format(amount);
    }
}
