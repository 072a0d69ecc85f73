/*
 * Lists a user's saved payments in a RecyclerView, one saved_payment_info_list row per payment
 * model. Each row shows a label built from the payment type, with a masked card alias for card
 * types. It also shows the amount, formatted as currency inside a string resource.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.MobilePayCardInfoModel;
import com.talrino.mobile.thecapitalgrille.ui.model.MobilePayPaymentInfoModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;

import java.util.List;

/**
 * Adapter is used for display user saved payment information.
 */
public class SavedPaymentAdapter extends RecyclerView.Adapter<SavedPaymentAdapter.SavedPaymentHolder> {
    /**
     * These type names are compared case-insensitively with the model's type; any other type
     * leaves the label empty.
     */
    private static final String CASH = "cash";
    private static final String CREDITCARD = "creditCard";
    private static final String GIFTCARD = "giftCard";

    /**
     * Held by reference from the constructor; getItemCount and onBindViewHolder read it directly.
     */
    List<MobilePayPaymentInfoModel> savedPaymentInfo;
    Context context;

    public SavedPaymentAdapter(Context context, List<MobilePayPaymentInfoModel> savedPaymentInfoModels) {
        this.context = context;
        this.savedPaymentInfo = savedPaymentInfoModels;
    }

    /**
     * A Holder for layout
     */
    public class SavedPaymentHolder extends RecyclerView.ViewHolder {
        private TextView paymentType;
        private TextView paymentAmount;

        public SavedPaymentHolder(View itemView) {
            super(itemView);
            paymentType = (TextView) itemView.findViewById(R.id.saved_payment_item_text);
            paymentAmount = (TextView) itemView.findViewById(R.id.saved_payment_item_amount);
        }
    }

    @Override
    public SavedPaymentAdapter.SavedPaymentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.saved_payment_info_list, parent, false);
        return new SavedPaymentHolder(v);
    }

    @Override
    public void onBindViewHolder(SavedPaymentAdapter.SavedPaymentHolder holder, int position) {
        MobilePayPaymentInfoModel item = savedPaymentInfo.get(position);
        // compose text information regarding payment with respect to type
        // and display that information to user
        String paymentInformation = "";

        if (CASH.equalsIgnoreCase(item.getType())) {
            paymentInformation = paymentInformation + "Cash Payment";
        } else if (CREDITCARD.equalsIgnoreCase(item.getType())) {
            // For a credit card with card type T and number 1234, the label becomes "T ****1234".
            // getCardInfo() must be non-null for both card types, as it is used without a check.
            paymentInformation = paymentInformation + item.getCardInfo().getType();
            paymentInformation = paymentInformation + " ****";
            paymentInformation = paymentInformation + getCardAlias(item.getCardInfo());
        } else if (GIFTCARD.equalsIgnoreCase(item.getType())) {
            // Gift cards use a fixed name in place of the card type, followed by the same mask and
            // alias.
            paymentInformation = paymentInformation + "Gift Card" + " ****"
                    + getCardAlias(item.getCardInfo());
        }
        holder.paymentType.setText(paymentInformation);
        float paymentAmount = item.getAmount();
        // The formatted amount fills the placeholder in the settle_check_adjustment_with_hyphen
        // string resource.
        String adjustment = context.getResources().getString(
                R.string.settle_check_adjustment_with_hyphen,
                CommonUtils.formatCurrency(paymentAmount));
        holder.paymentAmount.setText(adjustment);

    }

    /**
     * Get the card number, or the card ending from the payment token when no number is set.
     * @param model payment card info model object
     * @return card number or card ending
     */
    private String getCardAlias(MobilePayCardInfoModel model) {
        // The card number is used whenever it is non-empty; only an empty or null number falls
        // back to the ending that CommonUtils.getCardEnding derives from the payment token.
        String creditCardNumber = model.getCardNumber();
        String paymentToken = model.getPaymentToken();
        return CommonUtils.isEmptyTextOrNull(creditCardNumber)
                ? CommonUtils.getCardEnding(paymentToken)
                : creditCardNumber;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no rows are bound.
        return (savedPaymentInfo != null) ? savedPaymentInfo.size() : 0;
    }
}
