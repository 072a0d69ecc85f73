/*
 * Shows each inherited item as plain text in a list_item row, recycling the row view when one is
 * passed in.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;

public class CommonListAdapter extends CustomListAdapter {

    public CommonListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View contentView;
        TextView menuListName;
        if (view == null) {
            contentView = LayoutInflater.from(getContext()).inflate(R.layout
                    .list_item, null);
            // The row's root is the TextView itself, and items are cast to String below.
            menuListName = (TextView) contentView;
        } else {
            contentView = view;
            menuListName = (TextView) contentView;
        }
        String name = (String) getItem(position);
        menuListName.setText(name);
        return contentView;
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }
}
