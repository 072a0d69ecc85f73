/*
 * Renders wine gift notification rows in one of two modes fixed at construction. In status mode a
 * row shows the recipient locker's name, and a tap goes to onItemNotificationClicked. In the other
 * mode a row shows the gift status and name, and a tap goes to onItemThankYouClicked unless the
 * gift was declined. Items come from getItem of the parent adapter. The locker name is resolved
 * through CommonUtils when locker models were supplied. The listener from setOnItemClicked is
 * called from the click handlers, so it has to be set before a row can be tapped.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.ViewGiftNotification;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModels;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;

public class WineLockerGiftAdapter extends CustomListAdapter {
    private WineGiftListener mWineGiftListener;
    private boolean isGiftStatusPage;
    private Context mContext;
    private WineLockerListModels wineLockerListModels;

    /**
     * Compared to the gift status ignoring case, so "declined" and "DECLINED" also match.
     */
    private static final String DECLINED = "Declined";

    public WineLockerGiftAdapter(Context context, boolean giftStatusOnly, WineLockerListModels listWineLocker) {
        super(context);
        this.mContext = context;
        this.isGiftStatusPage = giftStatusOnly;
        this.wineLockerListModels = listWineLocker;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewGiftNotification wineGiftItem = (ViewGiftNotification) getItem(position);
        WineItemGiftNotification holder;
        if (convertView == null) {
            holder = new WineItemGiftNotification();
            // The row is inflated with no parent, so layout_ attributes on the layout's root are
            // not applied to it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wine_gift_item_adapter, null);
            holder.mNameOfGiftNotification = (TextView) convertView.findViewById(R.id.name_sender_wine_gift_notification);
            holder.mNameOfGiftThankYou = (TextView) convertView.findViewById(R.id.name_sender_wine_gift_thank_you);
            holder.mGiftStatus = (TextView) convertView.findViewById(R.id.status_wine_gift);
            holder.mGiftTime = (TextView) convertView.findViewById(R.id.date_wine_gift);
            holder.mItemClick = (LinearLayout) convertView.findViewById(R.id.item_wine_gift);
            holder.mGiftNotification = (LinearLayout) convertView.findViewById(R.id.wine_gift_notification);
            holder.mGiftThankYou = (LinearLayout) convertView.findViewById(R.id.wine_gift_thank_you);
            holder.mGiftLayout = (LinearLayout) convertView.findViewById(R.id.wine_gift_arrow_container);
            convertView.setTag(holder);
        } else {
            holder = (WineItemGiftNotification) convertView.getTag();
        }
        // Rows whose item is null are returned without any rebinding.
        if(wineGiftItem != null) {
            // Default label used when no locker models were given. Otherwise the name is looked up
            // by the gift's recipient locker id.
            String name = "Wine Locker";
            if (wineLockerListModels != null) {
                name = CommonUtils.getWineLockerNameByLockerId(wineLockerListModels, wineGiftItem.getRecipientLockerID());
            }

            // Exactly one of the two sub-layouts is visible per mode. Each mode sets both
            // visibilities explicitly.
            if (isGiftStatusPage) {
                holder.mGiftNotification.setVisibility(View.VISIBLE);
                holder.mGiftThankYou.setVisibility(View.GONE);
                holder.mNameOfGiftNotification.setText(name);
                // The new listener replaces any listener from the row's previous binding, so the
                // captured position and item match the row as it is now bound.
                holder.mItemClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWineGiftListener.onItemNotificationClicked(position, wineGiftItem);
                    }
                });
            } else {
                holder.mGiftThankYou.setVisibility(View.VISIBLE);
                holder.mGiftNotification.setVisibility(View.GONE);
                // The raw status is inserted into the wine_gift_status format string.
                holder.mGiftStatus.setText(mContext.getResources().getString(R.string.wine_gift_status, wineGiftItem.getStatus()));
                holder.mNameOfGiftThankYou.setText(name);
                // A declined gift hides its arrow with INVISIBLE rather than GONE, so the arrow
                // keeps its space and the row's layout does not shift.
                holder.mGiftLayout.setVisibility(wineGiftItem.getStatus().equalsIgnoreCase(DECLINED) ? View.INVISIBLE : View.VISIBLE);

                holder.mItemClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The status is checked again at tap time, so declined gifts never reach
                        // onItemThankYouClicked even though the row still takes clicks.
                        if (!wineGiftItem.getStatus().equalsIgnoreCase(DECLINED)) {
                            mWineGiftListener.onItemThankYouClicked(position, wineGiftItem);
                        }
                    }
                });
            }

            // Runs in both modes once the mode-specific views are set.
            setWineGiftDate(holder, wineGiftItem);
        }
        return convertView;
    }


    private void setWineGiftDate(WineItemGiftNotification item, ViewGiftNotification wineGiftItem) {
        // When the create date is null or empty, the time text is not set at all. Otherwise it is
        // converted by CommonUtils.convertDateToLocalTime.
        if (wineGiftItem != null && !CommonUtils.isEmptyTextOrNull(wineGiftItem.getCreateDate())) {
            String giftCreateDate = wineGiftItem.getCreateDate();
            item.mGiftTime.setText(CommonUtils.convertDateToLocalTime(giftCreateDate));
        }
    }

    /**
     * Stores the single receiver for both kinds of row tap. A later call replaces the earlier
     * listener.
     */
    public void setOnItemClicked(WineGiftListener wineGiftListener) {
        this.mWineGiftListener = wineGiftListener;
    }

    /**
     * Callbacks for row taps. The first is used in status mode, the second in the other mode for
     * gifts that were not declined.
     */
    public interface WineGiftListener {
        void onItemNotificationClicked(int position, ViewGiftNotification viewGiftNotification);

        void onItemThankYouClicked(int position, ViewGiftNotification viewGiftNotification);
    }

    /**
     * Holds the row's views after the first inflation so that recycled rows skip findViewById. It
     * is kept in the row's tag.
     */
    private class WineItemGiftNotification {
        private TextView mNameOfGiftNotification;
        private TextView mNameOfGiftThankYou;
        private TextView mGiftStatus;
        private TextView mGiftTime;
        private LinearLayout mItemClick;
        private LinearLayout mGiftNotification;
        private LinearLayout mGiftThankYou;
        private LinearLayout mGiftLayout;
    }
}
