/*
 * Lists past receipts, one row per ReceiptHistoryModel, showing the order number, date and time,
 * and total. getView inflates a new row or recycles one through a holder in the view tag. It then
 * stores the model for the position in a field and calls setView, which reads that field. These
 * two steps must stay in that order.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.ReceiptHistoryModel;

import java.util.List;

public class ReceiptHistoryAdapter extends BaseAdapter {

    /**
     * Used as passed in, not copied, for the count, the items and the row data.
     */
    List<ReceiptHistoryModel> receiptHistoryList;
    private LayoutInflater mInflater;

    private ReceiptHistoryModel receiptHistoryModel;

    public ReceiptHistoryAdapter(Context context, List<ReceiptHistoryModel> receiptHistoryList) {
        this.receiptHistoryList = receiptHistoryList;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return receiptHistoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return receiptHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup root) {
        ReceiptHistoryHolder holder;
        if (convertView == null) {
            holder = new ReceiptHistoryHolder();
            convertView = mInflater.inflate(R.layout.item_receipt_history,
                    root, false);
            holder.orderNumber = (TextView) convertView
                    .findViewById(R.id.order_number_sc);
            holder.dateTimeReceipt = (TextView) convertView
                    .findViewById(R.id.date_time_receipt_sc);
            holder.totalPaymentSc = (TextView) convertView
                    .findViewById(R.id.total_payment_sc);
            holder.arrowHistorySc = (ImageView) convertView
                    .findViewById(R.id.arrow_list);
            convertView.setTag(holder);
        } else {
            holder = (ReceiptHistoryHolder) convertView.getTag();
        }
        // Must be assigned before setView runs, because setView takes its data from this field
        // rather than from a parameter.
        receiptHistoryModel = receiptHistoryList.get(position);

        setView(holder);
        return convertView;
    }

    class ReceiptHistoryHolder {
        TextView orderNumber;
        TextView dateTimeReceipt;
        TextView totalPaymentSc;
        ImageView arrowHistorySc;
    }

    private void setView(ReceiptHistoryHolder holder) {
        // Text is built by concatenation: order 1042 dated D at time T shows "ORDER # 1042" and "D
        // - T". The total is shown exactly as the model gives it.
        holder.orderNumber.setText("ORDER # " + receiptHistoryModel.getOrderNumber());
        holder.dateTimeReceipt.setText(receiptHistoryModel.getOrderDate() + " - "
                + receiptHistoryModel.getOrderTime());
        holder.totalPaymentSc.setText(receiptHistoryModel.getTotalPayment());
    }

}
