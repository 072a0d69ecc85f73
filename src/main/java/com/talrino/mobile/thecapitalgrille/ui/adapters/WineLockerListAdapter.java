/*
 * Shows the user's wine lockers as rows. Each row carries the locker name, its available and
 * pending bottle counts, a public or private lock icon, an optional selection check, and the
 * details of the single restaurant passed at construction. Tapping the phone number starts a call
 * when CALL_PHONE is granted. Otherwise PermissionsUtil shows a settings dialog. setSelectedLocker
 * stores the locker id that gets the check mark, and 0 means no selection is applied.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

public class WineLockerListAdapter extends CustomListAdapter {
    private ItemClickListener itemClickListener;

    /**
     * 0 is the default and means no locker is selected. getView then leaves the check image alone.
     */
    private int lockerID;

    /**
     * Compared ignoring case with each locker's visibility value.
     */
    private static final String PUBLIC = "Public";

    public interface ItemClickListener {
        void onClickItem();
    }

    private RestaurantDetail mRestaurantDetail;

    public WineLockerListAdapter(Context mContext, RestaurantDetail restaurantDetail) {
        super(mContext);
        this.mRestaurantDetail = restaurantDetail;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WineLockerViewHolder holder;
        if (convertView == null) {
            holder = new WineLockerViewHolder();
            // The row is inflated from the parent's context and given its layout params without
            // being attached.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wine_locker_list_item, parent, false);

            holder.lockerLayout = (LinearLayout) convertView.findViewById(R.id.locker_detail_layout);
            holder.itemTitle = (TextView) convertView.findViewById(R.id.locker_name);
            holder.itemStock = (TextView) convertView.findViewById(R.id.wine_stock);
            holder.itemPendingStock = (TextView) convertView.findViewById(R.id.pending_wine);

            holder.restaurantName = (TextView) convertView.findViewById(R.id.location_restaurant);
            holder.restaurantAddress = (TextView) convertView.findViewById(R.id.address_wine_locker);
            holder.restaurantPhone = (TextView) convertView.findViewById(R.id.phone_number_wine_locker);
            holder.lockercheck = (ImageView) convertView.findViewById(R.id.checklist_locker);
            holder.lockerImage = (ImageView) convertView.findViewById(R.id.lock_image);
            convertView.setTag(holder);
        } else {
            holder = (WineLockerViewHolder) convertView.getTag();
        }
        // The holder keeps the item for the row's current position. It is replaced on every bind.
        holder.item = (WineLockerListModel) getItem(position);
        if (holder.item != null) {
            holder.itemTitle.setText(holder.item.getName().toUpperCase());
            // Available bottles are the total minus those pending. For example, 5 total with 2
            // pending gives 3, shown as "3 Bottles". Exactly 1 uses the singular "Bottle", and 0
            // uses the plural.
            int wineCount = holder.item.getWineCount() - holder.item.getPendingWineCount();

            if (wineCount != 1) {
                holder.itemStock.setText(wineCount + " Bottles");
            } else {
                holder.itemStock.setText(wineCount + " Bottle");
            }

            // Every row shows the same restaurant, the one given to the constructor.
            holder.restaurantName.setText(mRestaurantDetail.getName());
            // The address is built as line one, city and state separated by commas, with the zip
            // code after a space.
            holder.restaurantAddress.setText(mRestaurantDetail.getAddress().getLineOne()
                    + ", " + mRestaurantDetail.getAddress().getCity()
                    + ", " + mRestaurantDetail.getAddress().getState()
                    + " " + mRestaurantDetail.getAddress().getZipCode());
            // The number is turned into a string with String.valueOf, then formatted using US
            // numbering rules.
            holder.restaurantPhone.setText(PhoneNumberUtils.formatNumber(String.valueOf(mRestaurantDetail.getPhoneNumber()), "US"));
            holder.restaurantPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCall();
                }
            });
            // Pending text is shown only when the count is non-zero and hidden otherwise.
            if (holder.item.getPendingWineCount() != 0) {
                holder.itemPendingStock.setVisibility(View.VISIBLE);
                int pendingWineCount = holder.item.getPendingWineCount();
                // For example, 1 pending shows "(+1 Bottle)" and 4 pending shows "(+4 Bottles)".
                if (pendingWineCount != 1) {
                    holder.itemPendingStock.setText("(+" + pendingWineCount + " Bottles)");
                } else {
                    holder.itemPendingStock.setText("(+" + pendingWineCount + " Bottle)");
                }
            } else {
                holder.itemPendingStock.setVisibility(View.GONE);
            }
            // Public lockers show the unlocked image, all others the locked one.
            if (PUBLIC.equalsIgnoreCase(holder.item.getVisibility())) {
                holder.lockerImage.setImageResource(R.drawable.unlocker);
            } else {
                holder.lockerImage.setImageResource(R.drawable.locker);
            }
            // The check image is updated only when a selection exists. The selected locker gets
            // the checklist drawable, and every other locker is cleared.
            if (lockerID != 0) {
                if (lockerID == holder.item.getLockerID()) {
                    holder.lockercheck.setImageResource(R.drawable.checklist);
                } else {
                    // Resource id 0 removes the image from the view.
                    holder.lockercheck.setImageResource(0);
                }
            }
        }
        return convertView;
    }

    /**
     * ACTION_CALL places the call directly instead of opening a dialer. FLAG_ACTIVITY_NEW_TASK
     * allows the call to start from a context that is not an activity.
     */
    private void startCall() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + mRestaurantDetail.getPhoneNumber()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The permission is checked at tap time. Without it, no call intent is sent and a settings
        // dialog for CALL_PHONE is shown.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED) {
            getContext().startActivity(intent);
        } else {
            PermissionsUtil permissionsUtil = PermissionsUtil.getUtil();
            permissionsUtil.showSettingsDialog(getContext(), Manifest.permission.CALL_PHONE);
        }
    }

    /**
     * Static, so it holds no reference to the adapter. It caches a row's views and current item in
     * the view's tag.
     */
    private static class WineLockerViewHolder {
        private WineLockerListModel item;
        private LinearLayout lockerLayout;
        private TextView itemTitle;
        private TextView itemStock;
        private TextView itemPendingStock;
        private TextView restaurantName;
        private TextView restaurantAddress;
        private TextView restaurantPhone;
        private ImageView lockercheck;
        private ImageView lockerImage;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;

    }

    /**
     * Takes effect on rows as they are next bound. The row whose getLockerID equals this value
     * gets the check mark.
     */
    public void setSelectedLocker(int checkLocker) {
        this.lockerID = checkLocker;
    }
}
