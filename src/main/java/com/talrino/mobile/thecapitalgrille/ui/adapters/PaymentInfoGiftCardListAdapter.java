/*
 * Lists gift cards, showing each one's balance (a negative value shows as zero) and its number.
 * The number is shown in full with dashes and a copy-to-clipboard button, or as a label plus its
 * trailing characters, depending on a setting read from the application when the adapter is built.
 * In edit mode each row shows a delete button and hides the copy button, and a delete tap passes
 * the row's position to OnClickGiftCardListener. None of the setters here refresh the list, so
 * callers must call notifyDataSetChanged themselves.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.TheCapitalGrilleApplication;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.ui.model.GiftCardModel;

import java.util.List;

public class PaymentInfoGiftCardListAdapter extends CustomListAdapter {

    private Context context;
    private List<GiftCardModel> giftCardModelList;
    // Set true if want to show gift card number
    private boolean isShowGiftCardNumber;
    protected boolean isEditMode = false;
    private OnClickGiftCardListener onClickGiftCardListener;
    /**
     * Only stored and returned by its getter and setter.
     */
    private String giftCardSelect;

    public PaymentInfoGiftCardListAdapter(Context context, List<GiftCardModel> giftCardModelList) {
        super(context);
        this.context = context;
        this.giftCardModelList = giftCardModelList;
        this.isShowGiftCardNumber = TheCapitalGrilleApplication.getInstance().isShowGiftCardNumber();
    }

    public void setOnClickGiftCardListener(OnClickGiftCardListener onClickGiftCardListener) {
        this.onClickGiftCardListener = onClickGiftCardListener;
    }

    @Override
    public int getCount() {
        return giftCardModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return giftCardModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GiftCardModel giftCardModel = (GiftCardModel) getItem(position);
        PaymentInfoGCListItemHolder holder = null;
        if (convertView == null) {
            // Inflated with the parent's context, and without a parent, on first use. Later calls
            // reuse the holder kept in the tag.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_card_item_list, null);
            holder = new PaymentInfoGCListItemHolder();

            holder.giftCardNumber = (TextView) convertView.findViewById(R.id.gift_card_number);
            holder.giftCardBalance = (TextView) convertView.findViewById(R.id.gift_card_balance);
            holder.giftCardCopyNumberBtn = (Button) convertView.findViewById(R.id.gc_copy_number_btn);
            holder.giftCardItem = (LinearLayout) convertView.findViewById(R.id.gift_card_item);
            holder.deleteGCBtn = (Button) convertView.findViewById(R.id.delete_button_gift_card);
            holder.giftCardImage = (ImageView) convertView.findViewById(R.id.pi_gc_image);
            holder.giftCardItemModel = giftCardModel;

            convertView.setTag(holder);
        } else {
            holder = (PaymentInfoGCListItemHolder) convertView.getTag();
        }

        // A null model skips all binding and leaves the recycled row's views as they were.
        if (!CommonUtils.isNull(giftCardModel)) {
            // Gift card number
            String giftCardNumber = giftCardModel.getCardNumber();
            // Gift card balance
            float giftCardBalanceRaw = giftCardModel.getGiftCardBalance();
            // Negative balances are clamped before formatting. A balance of -5 is shown as the
            // formatted value of 0.
            String giftCardBalance = CommonUtils.formatCurrency(giftCardBalanceRaw < 0 ? 0 : giftCardBalanceRaw);

            holder.giftCardBalance.setText(context.getString(R.string.gift_card_with_balance_txt, giftCardBalance));

            holder.deleteGCBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position from this bind. onClickGiftCardListener must be set
                    // before a delete button can be tapped.
                    onClickGiftCardListener.onClickDeleteGC(position);
                }
            });
            // Set card number and copy button
            if (isShowGiftCardNumber()) {
                holder.giftCardNumber.setText(CommonUtils.getGCNumberWithDash(giftCardNumber));
                if (isEditMode) {
                    // INVISIBLE alone would still take up space, so the width is also set to 0 to
                    // collapse the button. The other branch restores WRAP_CONTENT before showing
                    // it again.
                    holder.giftCardCopyNumberBtn.setVisibility(View.INVISIBLE);
                    holder.giftCardCopyNumberBtn.getLayoutParams().width = 0;
                } else {
                    holder.giftCardCopyNumberBtn.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.giftCardCopyNumberBtn.setVisibility(View.VISIBLE);
                    holder.giftCardCopyNumberBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies the raw number from the model, not the dashed text shown on
                            // screen.
                            onGiftCardNumberCopy(giftCardModel.getCardNumber());
                        }
                    });
                }
            } else {
                // Shows the label followed by every character from index 12 on. A 16-character
                // number shows its last 4, and the number must be non-null and at least 12
                // characters long or substring throws.
                holder.giftCardNumber.setText(context.getString(R.string.gc_number_payment_info) + giftCardNumber.substring(12));
                holder.giftCardCopyNumberBtn.setVisibility(View.GONE);
            }

            // Edit mode shows the delete button and, in the full-number case above, collapses the
            // copy button.
            if (isEditMode) {
                holder.deleteGCBtn.setVisibility(View.VISIBLE);
            } else {
                holder.deleteGCBtn.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Replaces the clipboard's text with the number and confirms it with a short toast.
     */
    private void onGiftCardNumberCopy(String giftCardNumber) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(giftCardNumber);
        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();
    }

    public boolean isShowGiftCardNumber() {
        return isShowGiftCardNumber;
    }

    public void setShowGiftCardNumber(boolean showGiftCardNumber) {
        isShowGiftCardNumber = showGiftCardNumber;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setIsEditMode(boolean isEditMode) {
        // Does not refresh the list. Rows change only once the caller calls notifyDataSetChanged.
        this.isEditMode = isEditMode;
    }

    //*********************************************************
    // GETTER/ SETTER
    //*********************************************************

    public List<GiftCardModel> getGiftCardModelList() {
        return giftCardModelList;
    }

    public void setGiftCardModelList(List<GiftCardModel> giftCardModelList) {
        // Swaps the backing list without notifying, so the caller must refresh the list after
        // calling it.
        this.giftCardModelList = giftCardModelList;
    }

    public String getGiftCardSelect() {
        return giftCardSelect;
    }

    public void setGiftCardSelect(String giftCardSelect) {
        this.giftCardSelect = giftCardSelect;
    }

    public class PaymentInfoGCListItemHolder {
        TextView giftCardNumber;
        TextView giftCardBalance;
        Button giftCardCopyNumberBtn;
        LinearLayout giftCardItem;
        Button deleteGCBtn;
        GiftCardModel giftCardItemModel;
        ImageView giftCardImage;
    }

    public interface OnClickGiftCardListener {
        /**
         * Called with the position of the row whose delete button was tapped.
         */
        void onClickDeleteGC(int position);
        void onShowReAuthenticateDialog();
    }
}
