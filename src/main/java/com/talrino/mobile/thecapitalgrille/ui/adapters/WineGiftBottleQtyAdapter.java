/*
 * Supplies quantity choices for gifting wine bottles. Rows get text only when the type given to
 * the constructor equals "Bottle", ignoring case. Otherwise getItem returns null and getView binds
 * no text, while getCount still returns the list size. Each quantity string is parsed as an
 * integer to choose a singular or plural resource, which is then formatted with that string.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;

import java.util.List;

/**
 * Wine gift bottle quantity view adapter
 *
 */

public class WineGiftBottleQtyAdapter extends BaseAdapter {
    int titleBottleQty = R.string.bottle;
    /**
     * Compared with mType, ignoring case, in both getItem and getView.
     */
    private static final String BOTTLE = "Bottle";
    /**
     * Quantities as text; getCount returns its size whatever the type.
     */
    private List<String> bottleQty;
    private String mType;
    private Context mContext;

    public WineGiftBottleQtyAdapter(Context context, String type, List<String> bottleQty) {
        this.mContext = context;
        this.mType = type;
        this.bottleQty = bottleQty;
    }

    @Override
    public int getCount() {
        return bottleQty.size();
    }

    @Override
    public Object getItem(final int position) {
        if (BOTTLE.equalsIgnoreCase(mType)) {
            return bottleQty.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        QtyBottleListHolder mHolder;
        // Inflates the row and caches its text view in a QtyBottleListHolder tag; recycled rows
        // reuse the tag.
        if (convertView == null) {
            mHolder = new QtyBottleListHolder();
            LayoutInflater inf = LayoutInflater.from(mContext);
            convertView = inf.inflate(R.layout.qty_bottle_list_item, parent, false);
            mHolder.qtyBottleText = (TextView) convertView.findViewById(R.id.qty_bottle_text);
            convertView.setTag(mHolder);
        } else {
            mHolder = (QtyBottleListHolder) convertView.getTag();
        }

        if (BOTTLE.equalsIgnoreCase(mType)) {
            String quantity = bottleQty.get(position);
            String qtyText = mContext.getString(R.string.dropdown_bottle);
            // Each quantity has to parse as an integer, or parseInt throws NumberFormatException.
            // For example, "1" uses dropdown_bottle and "3" uses dropdown_bottles, each formatted
            // with the original string.
            if (Integer.parseInt(quantity) > 1) {
                qtyText = mContext.getString(R.string.dropdown_bottles);
            }
            mHolder.qtyBottleText.setText(String.format(qtyText, quantity));
        }

        return convertView;
    }

    /**
     * Holds the single text view of a row and is stored as its tag.
     */
    private class QtyBottleListHolder {
        private TextView qtyBottleText;

    }


}
