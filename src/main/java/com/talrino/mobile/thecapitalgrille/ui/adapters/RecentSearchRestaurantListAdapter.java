/*
 * Shows recent restaurant searches as single text rows, each holding a saved keyword. The row
 * layout's root is itself the TextView, so it is inflated once and reused directly as the recycled
 * view.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.dorvavio.droid.talrino.ui.model.RestaurantSearchHistory;

public class RecentSearchRestaurantListAdapter extends CustomListAdapter {

    public RecentSearchRestaurantListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without a parent, so the root's layout parameters from the XML are not
            // applied. The cast requires the layout root to be a TextView.
            textView = (TextView) inflater.inflate(R.layout.recent_search_restaurant_location_item, null);
        } else {
            textView = (TextView) convertView;
        }
        // The base adapter's items must be RestaurantSearchHistory instances for this cast.
        RestaurantSearchHistory history = (RestaurantSearchHistory) getItem(position);
        textView.setText(history.getKeyword());
        return textView;
    }
}
