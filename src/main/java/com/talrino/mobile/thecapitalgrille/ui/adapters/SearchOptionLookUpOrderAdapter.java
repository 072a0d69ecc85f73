/*
 * Supplies look-up-order search options to an AdapterView, showing each option as a fixed English
 * label in an option_look_up_order_status row. getItem maps positions to enum constants, and
 * getView turns each constant into its label.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.enums.NavigationSearchOptionLookUpOrder;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomSelectableFontTextView;

/**
 * Adapter is used for display look up order option status.
 */
public class SearchOptionLookUpOrderAdapter extends BaseAdapter {
	/**
	 * Shared by all rows and overwritten on each getView call, so a constant with no case keeps
	 * the label from the previous call.
	 */
	private String optionType;

	@Override
	public int getCount() {
		// The count follows the enum's size, while getItem maps only positions 0 and 1 to
		// constants.
		return NavigationSearchOptionLookUpOrder.values().length;
	}

	@Override
	public Object getItem(int i) {
		Object item = null;
		switch (i) {
        case 0:
            item = NavigationSearchOptionLookUpOrder.EMAIL_ADDRESS;
            break;
		case 1:
			item = NavigationSearchOptionLookUpOrder.PHONE_NUMBER;
			break;
		default:
			// Any position past 1 returns the Integer 0 rather than an enum constant.
			item = 0;
			break;
		}
		return item;
	}

	@Override
	public long getItemId(int i) {
		// Every item has id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder listViewHolder;
		// A null convertView gets a fresh row with its holder stored as the tag; a recycled view
		// reuses that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.option_look_up_order_status, parent, false);
			listViewHolder = new ListViewHolder();
			listViewHolder.optionText = (CustomSelectableFontTextView) convertView
					.findViewById(R.id.option_look_up_order_selected);
			convertView.setTag(listViewHolder);
		} else {
			listViewHolder = (ListViewHolder) convertView.getTag();
		}
		NavigationSearchOptionLookUpOrder searchOptionLookUpOrder = (NavigationSearchOptionLookUpOrder) getItem(position);
		switch (searchOptionLookUpOrder) {
        case EMAIL_ADDRESS:
            optionType = "Email Address";
            break;
		case PHONE_NUMBER:
			optionType = "Phone Number";
			break;
		default:
			break;
		}
		listViewHolder.optionText.setText(optionType);

		return convertView;
	}

	/**
	 * Holder contains option.
	 */
	static class ListViewHolder {
		private CustomSelectableFontTextView optionText;
	}

}
