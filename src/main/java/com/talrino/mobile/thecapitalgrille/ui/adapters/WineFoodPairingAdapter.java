/*
 * Shows food pairing strings, one TextView per row, reusing a holder cached as each row's tag.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;

public class WineFoodPairingAdapter extends CustomListAdapter {

    public WineFoodPairingAdapter(final Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Items are expected to be Strings; any other type fails this cast.
        final String pairs =
                (String) getItem(position);
        final FoodPairingViewHolder mHolder;
        if (convertView == null) {
            mHolder = new FoodPairingViewHolder();
            LayoutInflater inf = LayoutInflater.from(parent.getContext());
            convertView = inf.inflate(R.layout.food_pairing_item, parent, false);
            mHolder.foodPairsItemTitle = (TextView) convertView.findViewById(R.id.food_pairs_text);
            convertView.setTag(mHolder);
        } else {
            mHolder = (FoodPairingViewHolder) convertView.getTag();
        }

        // A null or empty pairing leaves the text unchanged, so a recycled row keeps its earlier
        // text.
        if(!CommonUtils.isEmptyTextOrNull(pairs)) {
            mHolder.foodPairsItemTitle.setText(pairs);
        }

        return convertView;

    }


    /**
     * Holds the single text view of a row and is stored as its tag.
     */
    static class FoodPairingViewHolder {
        protected TextView foodPairsItemTitle;

    }
}
