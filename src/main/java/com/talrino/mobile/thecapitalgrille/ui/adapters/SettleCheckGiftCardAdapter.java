/*
 * Binds a list of gift card models to RecyclerView rows so the user can pick a card to pay toward
 * a fixed due amount. A tap clears every other card's flag, toggles the tapped card, reports the
 * change to an optional listener, recomputes whether any card is selected and redraws all rows.
 * Binding reads each model's flag, the split-mode flag and the due amount to set the row's check
 * mark, applied amount, clickability and dimming. Selection is stored on the models themselves, so
 * the list passed in is changed in place.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.ui.model.GiftCardModel;

import java.text.DecimalFormat;
import java.util.List;

public class SettleCheckGiftCardAdapter extends RecyclerView.Adapter<SettleCheckGiftCardAdapter.SettleCheckGiftCardItemHolder> {

    private List<GiftCardModel> giftCardModelList;
    private Context context;

    private ViewGroup parentView;
    /**
     * True when at least one card was selected after the last tap. It decides whether unselected
     * rows keep an invisible check-mark slot or collapse it.
     */
    private boolean isSelected = false;
    private OnSavedGiftCardClickListener onSavedGiftCardClickListener;
    private boolean isSplitMode;
    /**
     * Upper bound for the amount shown on a selected card; it is set only in the constructor.
     */
    private float totalDueAmmount;

    public SettleCheckGiftCardAdapter(Context c, List<GiftCardModel> giftCardModelList,float totalDueAmount) {
        this.context = c;
        this.giftCardModelList = giftCardModelList;
        this.totalDueAmmount = totalDueAmount;
    }

    /**
     * Replaces the backing list without notifying the RecyclerView, so rows change only on the
     * next notify call.
     */
    public void setGiftCardModelList(List<GiftCardModel> giftCardModelList) {
        this.giftCardModelList = giftCardModelList;
    }

    @Override
    public SettleCheckGiftCardItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        parentView = parent;
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gift_card_payment_info_item, parent, false);
        return new SettleCheckGiftCardItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SettleCheckGiftCardItemHolder holder, int position) {
        GiftCardModel giftCardModel = giftCardModelList.get(position);
        String giftCardNumber = giftCardModel.getCardNumber();
        float giftCardBalance = giftCardModel.getGiftCardBalance();
        // A zero numeric balance falls back to the string balance, if present, parsed as a float;
        // that string must be numeric.
        if (giftCardBalance == 0 && !TextUtils.isEmpty(giftCardModel.getBalance())) {
            giftCardBalance = Float.parseFloat(giftCardModel.getBalance());
        }

        if (giftCardModel.isSelected()) {
            holder.checkedGiftCardImg.setVisibility(View.VISIBLE);
            holder.scGiftCardAmount.setVisibility(View.VISIBLE);
            // The applied amount is the smaller of balance and due: a balance of 50.00 against
            // 80.00 due shows 50.00, and a balance of 100.00 against 80.00 due shows 80.00.
            if (giftCardBalance >= totalDueAmmount) {
                holder.scGiftCardAmount.setText(CommonUtils.formatCurrency(totalDueAmmount));
            } else {
                holder.scGiftCardAmount.setText(CommonUtils.formatCurrency(giftCardBalance));
            }
            // In split mode the selected row stays fully opaque but ignores taps.
            if (isSplitMode) {
                holder.gcContainer.setClickable(false);
            } else {
                holder.gcContainer.setClickable(true);
            }
            holder.scGCImage.setAlpha(1.0f);
            holder.scGiftCardName.setAlpha(1.0f);
            holder.scGiftCardBalance.setAlpha(1.0f);
        } else {
            holder.scGiftCardAmount.setVisibility(View.GONE);
            // INVISIBLE keeps the check mark's space while another card is selected; GONE removes
            // it when none is.
            if (isSelected) {
                holder.checkedGiftCardImg.setVisibility(View.INVISIBLE);
            } else {
                holder.checkedGiftCardImg.setVisibility(View.GONE);
            }

            // Split mode dims unselected rows to 30% opacity and blocks taps. Both branches set
            // every property because holders are recycled and may carry another row's state.
            if (isSplitMode) {
                holder.gcContainer.setClickable(false);
                holder.scGCImage.setAlpha(0.3f);
                holder.scGiftCardName.setAlpha(0.3f);
                holder.scGiftCardBalance.setAlpha(0.3f);
            } else {
                holder.gcContainer.setClickable(true);
                holder.scGCImage.setAlpha(1.0f);
                holder.scGiftCardName.setAlpha(1.0f);
                holder.scGiftCardBalance.setAlpha(1.0f);
            }
        }

        // Shows everything after the first 12 characters, so a 16-digit number shows its last 4;
        // the number must have at least 12 characters.
        holder.scGiftCardName.setText(context.getString(R.string.gift_card_ending_in_txt,
                giftCardNumber.substring(12, giftCardNumber.length())));
        holder.scGiftCardBalance.setText(context.getString(R.string.gift_card_with_balance_txt,
                CommonUtils.formatCurrency(giftCardBalance)));
    }

    /**
     * Formats with up to two decimals and drops trailing zeros: 5.5 gives "$5.5" and 5.0 gives
     * "$5".
     */
    protected String getAmountFormatInDollars(float amount) {
        DecimalFormat format = new DecimalFormat("#.##");
        return "$"+format.format(amount);
    }

    @Override
    public int getItemCount() {
        return giftCardModelList.size();
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public void setOnSavedCreditCardClickListener(OnSavedGiftCardClickListener listener) {
        this.onSavedGiftCardClickListener = listener;
    }

    /**
     * Clears every model's flag but neither resets isSelected nor notifies, so the caller
     * refreshes the rows.
     */
    public void unSelectAllGiftCard(){
        for (int i = 0; i < giftCardModelList.size(); i++) {
            giftCardModelList.get(i).setSelected(false);
        }
    }

    public void setSplitMode(boolean isSplitMode) {
        this.isSplitMode = isSplitMode;
    }

    public interface OnSavedGiftCardClickListener{
        void onGiftCardItemUnselected(int givenPosition);
        void onGiftCardItemSelected(int givenPosition);
    }

    /**
     * Caches the row's views and owns the tap handler, which reads and writes the outer adapter's
     * list and flags.
     */
    public class SettleCheckGiftCardItemHolder extends RecyclerView.ViewHolder{
        View rootView;
        LinearLayout gcContainer;
        ImageView checkedGiftCardImg;
        ImageView scGCImage;
        TextView scGiftCardName;
        TextView scGiftCardBalance;
        TextView scGiftCardAmount;

        public SettleCheckGiftCardItemHolder(View view) {
            super(view);
            rootView = view;
            gcContainer = view.findViewById(R.id.gc_container);
            checkedGiftCardImg = view.findViewById(R.id.sc_checked_gc_image);
            scGCImage = view.findViewById(R.id.sc_gc_image);
            scGiftCardName = view.findViewById(R.id.sc_gc_name);
            scGiftCardBalance = view.findViewById(R.id.sc_gc_balance);
            scGiftCardAmount = view.findViewById(R.id.sc_gc_amount);

            gcContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A holder without an adapter position, such as one whose item is being
                    // removed, ignores the tap.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Clears every other card first, so after the toggle at most the tapped card
                    // is selected.
                    for (int i = 0; i < giftCardModelList.size(); i++) {
                        if (i != (getAdapterPosition())) {
                            giftCardModelList.get(i).setSelected(false);
                        }
                    }

                    // A second tap on a selected card deselects it; the listener, if set, is told
                    // of each change.
                    if (giftCardModelList.get(getAdapterPosition()).isSelected()) {
                        giftCardModelList.get(getAdapterPosition()).setSelected(false);
                        if (onSavedGiftCardClickListener != null) {
                            onSavedGiftCardClickListener.onGiftCardItemUnselected(getAdapterPosition());
                        }
                    } else {
                        giftCardModelList.get(getAdapterPosition()).setSelected(true);
                        if (onSavedGiftCardClickListener != null) {
                            onSavedGiftCardClickListener.onGiftCardItemSelected(getAdapterPosition());
                        }
                    }
                    //Check if any gift card is selected
                    for (int i = 0; i < giftCardModelList.size(); i++) {
                        // Leaves isSelected true if any card is selected and false otherwise.
                        if(giftCardModelList.get(i).isSelected()){
                            isSelected = true;
                            break;
                        }else {
                            isSelected = false;
                        }
                    }

                    // Redraws every row because one tap can change other rows' check marks and the
                    // shared isSelected flag.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
