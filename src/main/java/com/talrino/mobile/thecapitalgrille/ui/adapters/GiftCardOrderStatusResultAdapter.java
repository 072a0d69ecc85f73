/*
 * Backs an expandable list of gift card order status results, with one group per
 * GiftCardOrderResult and one detail child that shows that same result. getGroupView writes the
 * header, which is numbered from 1 only when there are several results, and the expand arrow.
 * getChildView fills the price, address, method, status, recipient, card name and an optional
 * tracking number. The list passed to the constructor is read directly on every call.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.ui.model.GiftCardOrderResult;

import java.util.List;

public class GiftCardOrderStatusResultAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	/**
	 * This is the same list reference the caller passed in, so group count and contents follow it
	 * on each call.
	 */
	private List<GiftCardOrderResult> mListData;

	public GiftCardOrderStatusResultAdapter(Context context,
			List<GiftCardOrderResult> objects) {
		mContext = context;
		mListData = objects;
	}

	@Override
	public int getGroupCount() {
		return mListData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Exactly one detail row per order result.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListData.get(groupPosition);
	}
	@Override
	public Object getChild(int group, int child) {
		// The child is the group's own result; the child index is ignored.
		return mListData.get(group);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates against parent without attaching, so layout params come from the parent while
		// the list adds the view itself; the holder is kept in the tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.gift_card_order_status_result_view, parent, false);
			holder.giftCardTypeLblHeader = (TextView) convertView
					.findViewById(R.id.tcg_order_result_type_list);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The arrow image is looked up on every bind instead of being kept in the holder.
		ImageView giftCardImage = (ImageView) convertView
				.findViewById(R.id.arrow_image_gift_card);

		int displayId = groupPosition + 1;

		// The header defaults to the plain group name. With more than one result, it is replaced
		// by the format string filled with the 1-based position, so the first of three results
		// gets "1".
		String orderConfirmationGroupNameFormat = mContext
				.getString(R.string.order_confirmation_group_name_format);

		holder.giftCardTypeLblHeader
				.setText(R.string.order_confirmation_group_name);

		if (getGroupCount() > 1) {
			holder.giftCardTypeLblHeader.setText(String.format(
					orderConfirmationGroupNameFormat, String.valueOf(displayId)));
		}

		// Both branches apply the same header colors; only the arrow drawable depends on whether
		// the group is expanded.
		if (isExpanded) {
			holder.giftCardTypeLblHeader.setBackgroundColor(Color
					.parseColor("#7d5827"));
			holder.giftCardTypeLblHeader
					.setTextColor(Color.parseColor("#FFFFFF"));
			giftCardImage.setImageResource(R.drawable.arrow_up);

		} else {
			holder.giftCardTypeLblHeader.setBackgroundColor(Color
					.parseColor("#7d5827"));
			holder.giftCardTypeLblHeader
					.setTextColor(Color.parseColor("#FFFFFF"));
			giftCardImage.setImageResource(R.drawable.arrow_down);

		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// The result is read straight from the list by group position, the same object getChild
		// returns.
		GiftCardOrderResult giftCardOrderResult = mListData
				.get(groupPosition);

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.gift_card_order_status_list_item, parent, false);
			viewHolder.shippingAddress = (TextView) convertView
					.findViewById(R.id.shipping_address_value);
			viewHolder.shippingMethod = (TextView) convertView
					.findViewById(R.id.shipping_method_value);
			viewHolder.status = (TextView) convertView
					.findViewById(R.id.shipping_status_value);
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			viewHolder.giftCardImg = (ImageView) convertView
					.findViewById(R.id.gift_card_image);
			viewHolder.giftCardName = (TextView) convertView
					.findViewById(R.id.gift_card_name);
			viewHolder.giftCardPrice = (TextView) convertView
					.findViewById(R.id.gift_card_price);
			viewHolder.shippedLabel = (TextView) convertView
					.findViewById(R.id.shipped_label);
			viewHolder.trackingNumber = (TextView) convertView
					.findViewById(R.id.tracking_number);
			viewHolder.lineThree = convertView.findViewById(R.id.line_3);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The price is shown with a dollar sign and two decimals, so 12.5 becomes "$12.50".
		String price = String.format("$%.2f", giftCardOrderResult.getPrice());
		// The address reads address1, city, state and postal code, with commas after the first two
		// and a space between state and postal code.
		String address = String.format("%1$s, %2$s, %3$s %4$s",
				giftCardOrderResult.getAddress().getAddress1(),
				giftCardOrderResult.getAddress().getCity(),
				giftCardOrderResult.getAddress().getState(),
				giftCardOrderResult.getAddress().getPostalCode());
		viewHolder.shippingAddress.setText(address);
		viewHolder.shippingMethod.setText(giftCardOrderResult.getMethod());
		viewHolder.status.setText(giftCardOrderResult.getStatus());

		// A null last name becomes empty so the name does not end in "null"; the first name is
		// used as given.
		String lastName = giftCardOrderResult.getAddress().getLastName() != null ? giftCardOrderResult.getAddress().getLastName():"";
		String name = String.format("%1$s %2$s", giftCardOrderResult
				.getAddress().getFirstName(), lastName);

		viewHolder.userName.setText(name);
		viewHolder.giftCardName.setText(giftCardOrderResult.getName());
		viewHolder.giftCardPrice.setText(price);

		// The tracking number and its shipped label are shown together only when a tracking number
		// is present and hidden otherwise, so a recycled row does not keep an earlier value on
		// screen.
		if (!CommonUtils.isEmptyTextOrNull(giftCardOrderResult.getTrackingNumber())) {
            viewHolder.trackingNumber.setText(giftCardOrderResult.getTrackingNumber());
            viewHolder.trackingNumber.setVisibility(View.VISIBLE);
            viewHolder.shippedLabel.setVisibility(View.VISIBLE);
		}else{
            viewHolder.trackingNumber.setVisibility(View.GONE);
            viewHolder.shippedLabel.setVisibility(View.GONE);
		}

		// The separator line is hidden under the last result's details and shown for every other
		// result; it is set both ways because rows are recycled.
		if (groupPosition == getGroupCount() - 1) {
			viewHolder.lineThree.setVisibility(View.GONE);
		} else {
			viewHolder.lineThree.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * One holder type serves both row kinds: group views fill only giftCardTypeLblHeader, and
	 * child views fill the other fields.
	 */
	static class ViewHolder {

		TextView shippingAddress;
		TextView shippingMethod;
		TextView status;
		TextView userName;
		ImageView giftCardImg;
		TextView giftCardName;
		TextView giftCardPrice;
		TextView shippedLabel;
		TextView trackingNumber;
		TextView giftCardTypeLblHeader;
		View lineThree;
	}

}
