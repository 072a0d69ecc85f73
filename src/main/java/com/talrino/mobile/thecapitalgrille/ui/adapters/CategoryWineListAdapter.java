/*
 * Shows each inherited item as plain text in a wine_list_item row, reusing a recycled row when one
 * is given.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;

public class CategoryWineListAdapter extends CustomListAdapter {

	public CategoryWineListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View contentView;
		TextView menuListName;
		if (view == null) {
			contentView = LayoutInflater.from(getContext()).inflate(R
					.layout.wine_list_item, null);
			// The layout's root view is the TextView itself, and items must be Strings for the
			// cast below.
			menuListName = (TextView) contentView;
		} else {
			contentView = view;
			menuListName = (TextView) contentView;
		}
		String name = (String) getItem(position);
		menuListName.setText(name);
		return contentView;
	}

}
