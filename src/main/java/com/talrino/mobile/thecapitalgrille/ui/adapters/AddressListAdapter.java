/*
 * Binds a list of saved addresses to rows of the address_list_view layout, each showing an
 * optional type label, a one-line address, a default flag and a delete button. getView inflates or
 * reuses a row, keeps its child views in an AddressItemHolder stored as the view tag, and leaves
 * every per-row value to mappingDataToHolderView. Row taps and delete taps go to the two listener
 * interfaces, which callers attach through the setters. The edit-mode flag decides whether the
 * delete buttons show.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.dorvavio.droid.talrino.ui.dialog.CustomAlertDialog;
import com.dorvavio.droid.talrino.ui.model.AddressModel;

import java.util.List;

public class AddressListAdapter extends CustomListAdapter {

	/**
	 * Row taps hand over the entry at the tapped position in this list, while the values shown
	 * come from the inherited getItem.
	 */
	private List<AddressModel> addressesList;
	/**
	 * Compared as text with each address id to decide which row carries the default flag.
	 */
	private long defaultAddressId;
	private AddressItemClickedListener addressItemClickedListener;
	private OnDeleteAddressButtonListener onDeleteAddressButtonListener;
	protected boolean isEditMode = false;

	public interface AddressItemClickedListener {
		void onAddressItemClick(AddressModel addressModel);
	}

	public interface OnDeleteAddressButtonListener {
		void onDeleteAddressButton(int position);
	}

	public AddressListAdapter(Context context, List<AddressModel> addressesList, long defaultAddressId) {
		super(context);
		this.addressesList = addressesList;
		this.defaultAddressId = defaultAddressId;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View contentView = null;
		AddressItemHolder addressItemHolder;
		final AddressModel item = (AddressModel) getItem(position);
		// A new row is inflated only when no recycled view is offered; otherwise the holder saved
		// in the tag is reused, so the tag must always be an AddressItemHolder.
		if (view == null) {
			contentView = LayoutInflater.from(getContext()).inflate(getLayoutView(), null);
			addressItemHolder = new AddressItemHolder();
			addressItemHolder.deleteButton = (Button)contentView.findViewById(R.id.delete_button);
			addressItemHolder.addressTextView = (TextView) contentView.findViewById(R.id.addressTextView);
			addressItemHolder.flagDefaultTextView = (TextView) contentView.findViewById(R.id.defaultAddress);
			addressItemHolder.primaryTextView = (TextView) contentView.findViewById(R.id.primaryAddress);
			addressItemHolder.arrowImage = (ImageView) contentView.findViewById(R.id.imageView);
			addressItemHolder.addressData = item;
			contentView.setTag(addressItemHolder);
		} else {
			contentView = view;
			addressItemHolder = (AddressItemHolder) contentView.getTag();
		}
		// Starts empty and is replaced only inside mappingDataToHolderView, where it feeds the
		// accessibility text.
		String defaultText = "";
		mappingDataToHolderView(addressItemHolder, item, contentView, defaultText, position);
		return contentView;
	}

	private void mappingDataToHolderView(AddressItemHolder addressItemHolder,
	                                     AddressModel addressItemData, final View contentView, String defaultText, final int position) {
		// A null first line is dropped with its separator: with 12 Main St, Boston, MA and 02110
		// the text is "12 Main St, Boston, MA 02110", and without the first line it is "Boston, MA
		// 02110".
		String address1 = "";
		if (addressItemData.getAddressLine1() != null) {
			address1 = addressItemData.getAddressLine1() + ", ";
		}

		String addressText = address1 + addressItemData.getCity()
				+ ", " + addressItemData.getState() + " " + addressItemData.getZipcode();
		addressItemHolder.addressTextView.setText(addressText);
		// The default id is turned into text so it can be matched against the string address id,
		// ignoring case; 42 becomes "42" and matches an address whose id is "42", while a null id
		// never matches.
		String isDefault = String.valueOf(defaultAddressId);
		if (isDefault.equalsIgnoreCase(addressItemData.getAddressId())) {
			addressItemHolder.flagDefaultTextView.setVisibility(View.VISIBLE);
			defaultText = getContext().getString(R.string.default_label);
		} else {
			addressItemHolder.flagDefaultTextView.setVisibility(View.GONE);
		}
		// The select-one prompt text counts as no type and shows blank; a null type leaves the
		// view as it is.
		if (addressItemData.getType() != null) {
			if (addressItemData.getType().contentEquals(getContext().getString(R.string.select_one_text))) {
			addressItemHolder.primaryTextView.setText("");
			} else {
				addressItemHolder.primaryTextView.setText(addressItemData.getType());
			}
		}
		// Listeners are attached on every bind so they capture this row's position, not the
		// position a recycled view was first built for. The item listener must be set before any
		// tap, since it is called without a null check.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addressItemClickedListener.onAddressItemClick(addressesList.get(position));
			}
		});
		// Screen readers hear the type, the address, the default label when it applies, and a hint
		// that tapping opens editing.
		contentView.setContentDescription(addressItemHolder.primaryTextView.getText().toString() + " , "
				+ addressItemHolder.addressTextView.getText().toString() + "," + defaultText + ", " +
				"Double tap here and navigate to edit address screen");

		// Edit mode is read at bind time, so a change made through setIsEditMode shows only as
		// rows are bound again.
		if (isEditMode) {
			addressItemHolder.deleteButton.setVisibility(View.VISIBLE);
		} else {
			addressItemHolder.deleteButton.setVisibility(View.GONE);
		}
		// The delete listener receives the row position and must be set before a delete button is
		// tapped.
		addressItemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onDeleteAddressButtonListener.onDeleteAddressButton(position);
			}
		});
	}

	public void setAddressItemClickedListener(AddressItemClickedListener addressItemClickedListener) {
		this.addressItemClickedListener = addressItemClickedListener;
	}

	public void setOnDeleteAddressButtonListener(OnDeleteAddressButtonListener deleteAddressButtonListener) {
		this.onDeleteAddressButtonListener = deleteAddressButtonListener;
	}

	private class AddressItemHolder {
		TextView primaryTextView;
		TextView addressTextView;
		TextView flagDefaultTextView;
		ImageView arrowImage;
		AddressModel addressData;
		Button deleteButton;
	}

	@Override
	public void showAlertDialog(String message) {
		CustomAlertDialog customAlertDialog = new CustomAlertDialog(getContext(),"fragment");
		customAlertDialog.setTitle("The Capital Grille");
		customAlertDialog.setCancelable(true);
		customAlertDialog.setMessage(message);
		customAlertDialog.setPositiveButton("OK");
		customAlertDialog.show();
	}
	public void setIsEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}

	private int getLayoutView() {
		return R.layout.address_list_view;
	}

}
