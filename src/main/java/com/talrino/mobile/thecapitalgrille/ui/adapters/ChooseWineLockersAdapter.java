/*
 * Lists the wine lockers a guest can choose from at one restaurant. Each choose_wine_lockers row
 * gets the locker's name, lock icon, bottle counts and an owner-dependent keyholder line, plus the
 * restaurant's name, address and phone, which are the same for all rows. getView inflates or
 * reuses a row and its ChooseWineLockerHolder. setLockerOwnerType then works out and caches the
 * owner type per position before setItemView fills the views, and
 * setSelectedWineLockerViewByLockerId marks the chosen locker. The selection comes from
 * setIsSelected and is applied as rows are bound.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerOwnersModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseWineLockersAdapter extends CustomListAdapter {

    private Context mContext;
    private RestaurantDetail mRestaurantDetails;
    private static final String PRIMARY = "Primary";
    private static final String PRIVATE = "private";
    /**
     * Owner type per row position; only non-empty types are stored, and nothing in this class
     * clears the map.
     */
    private Map<Integer, String> lockerType;
    /**
     * Id of the selected locker; 0 means none is set.
     */
    private int lockerID;

    public ChooseWineLockersAdapter(Context context, RestaurantDetail restaurantDetails) {
        super(context);
        mContext = context;
        mRestaurantDetails = restaurantDetails;
        lockerType = new HashMap<>();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View contentView;
        ChooseWineLockerHolder chooseWineLockerHolder;
        WineLockerListModel item = (WineLockerListModel) getItem(position);
        if (view == null) {
            chooseWineLockerHolder = new ChooseWineLockerHolder();
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.choose_wine_lockers, parent, false);
            chooseWineLockerHolder.addressWineLocker = (TextView) contentView.findViewById(R.id.address_wine_locker);
            chooseWineLockerHolder.keyholderName = (TextView) contentView.findViewById(R.id.keyholder_name);
            chooseWineLockerHolder.lockerName = (TextView) contentView.findViewById(R.id.locker_name);
            chooseWineLockerHolder.locationRestaurant = (TextView) contentView.findViewById(R.id.location_restaurant);
            chooseWineLockerHolder.phoneNumberWineLockers = (TextView) contentView.findViewById(R.id.phone_number_wine_locker);
            chooseWineLockerHolder.wineStock = (TextView) contentView.findViewById(R.id.wine_stock);
            chooseWineLockerHolder.pendingWine = (TextView) contentView.findViewById(R.id.pending_wine);
            chooseWineLockerHolder.lockImage = (ImageView) contentView.findViewById(R.id.lock_image);
            chooseWineLockerHolder.selectedWineLockers = (ImageView) contentView.findViewById(R.id.select_wine_locker);
            contentView.setTag(chooseWineLockerHolder);

        } else {
            contentView = view;
            chooseWineLockerHolder = (ChooseWineLockerHolder) contentView.getTag();
        }

        setLockerOwnerType(position, item, chooseWineLockerHolder);
        setSelectedWineLockerViewByLockerId(chooseWineLockerHolder, item);

        return contentView;
    }

    private void setSelectedWineLockerViewByLockerId(ChooseWineLockerHolder chooseWineLockerHolder, WineLockerListModel item) {
        // With no selection the check mark keeps whatever visibility the row already had;
        // otherwise it shows only on the locker whose id matches.
        if (lockerID != 0) {
            if (lockerID == item.getLockerID()) {
                chooseWineLockerHolder.selectedWineLockers.setVisibility(View.VISIBLE);
            } else {
                chooseWineLockerHolder.selectedWineLockers.setVisibility(View.GONE);
            }
        }
    }

    private void setLockerOwnerType(int position, WineLockerListModel item, ChooseWineLockerHolder chooseWineLockerHolder) {
        String lockerOwnerType;
        // A cached type is reused; otherwise the owners list, which must not be null, is scanned.
        // An empty result is not cached, so that row is scanned again on its next bind.
        if (lockerType.get(position) == null) {
            List<LockerOwnersModel> lockerOwnersList = item.getLockerOwners();
            if (!lockerOwnersList.isEmpty()) {
                lockerOwnerType = getLockerOwnerType(lockerOwnersList);
                if (!lockerOwnerType.isEmpty()) {
                    lockerType.put(position, lockerOwnerType);
                }
            } else {
                lockerOwnerType = "";
            }

        } else {
            lockerOwnerType = lockerType.get(position);
        }
        setItemView(chooseWineLockerHolder, item, lockerOwnerType);
    }

    /**
     * Returns the type of the first owner whose user id, turned into text, is judged non-empty by
     * CommonUtils.isEmptyTextOrNull, or an empty string when no owner passes.
     */
    public String getLockerOwnerType(List<LockerOwnersModel> lockerOwnersList) {
        for (int index = 0; index < lockerOwnersList.size(); index++) {
            if (!CommonUtils.isEmptyTextOrNull(String.valueOf(lockerOwnersList.get(index).getUserID()))) {
                return lockerOwnersList.get(index).getLockerOwnerType();
            }
        }
        return "";
    }

    private void setItemView(ChooseWineLockerHolder holder, WineLockerListModel insideItem, String lockerOwnerType) {
        // Only a Primary owner type, in any letter case, hides the keyholder line; an empty or any
        // other type shows it.
        if (PRIMARY.equalsIgnoreCase(lockerOwnerType)) {
            holder.keyholderName.setVisibility(View.GONE);
        } else {
            holder.keyholderName.setVisibility(View.VISIBLE);
        }
        // A private locker gets the locked icon; every other visibility value, null included, gets
        // the unlocked one.
        if (PRIVATE.equalsIgnoreCase(insideItem.getVisibility())) {
            holder.lockImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.locker));
        } else {
            holder.lockImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.unlocker));
        }
        holder.lockerName.setText(insideItem.getName());
        // Bottles shown are the total minus the pending count: 5 total with 2 pending shows 3. The
        // singular or plural text is chosen by the total, so 1 total with 1 pending uses the
        // singular string with 0.
        int bottleStock = insideItem.getWineCount() - insideItem.getPendingWineCount();
        if (insideItem.getWineCount() != 1) {
            holder.wineStock.setText(String.format(mContext.getResources().getString(R.string.bottle_string_more_then_one), String.valueOf(bottleStock)));
        } else {
            holder.wineStock.setText(String.format(mContext.getResources().getString(R.string.bottle_string_just_one), String.valueOf(bottleStock)));
        }
        // With no pending wine the text is cleared.
        if (insideItem.getPendingWineCount() != 0) {
            String pendingWine = String.valueOf(insideItem.getPendingWineCount());
            holder.pendingWine.setText(String.format(mContext.getResources().getString(R.string.wine_pending), pendingWine));
        } else {
            holder.pendingWine.setText("");
        }
        // Restaurant name, address and phone come from the single RestaurantDetail, so they read
        // the same on every row.
        holder.locationRestaurant.setText(String.format(mContext.getResources().getString(R.string.location_name_confirmation), mRestaurantDetails.getName()));
        String addresses = mRestaurantDetails.getAddress().getLineOne() + ", " + mRestaurantDetails.getAddress().getCity()
                + ", " + mRestaurantDetails.getAddress().getState() + " " + mRestaurantDetails.getAddress().getZipCode();
        holder.addressWineLocker.setText(addresses);
        // The phone number is turned into text and formatted for the US region, for example
        // 6175550123 as (617) 555-0123.
        holder.phoneNumberWineLockers.setText(PhoneNumberUtils.formatNumber(String.valueOf(mRestaurantDetails.getPhoneNumber()), "US"));
    }

    private class ChooseWineLockerHolder {
        private ImageView lockImage;
        private TextView lockerName;
        private TextView locationRestaurant;
        private TextView addressWineLocker;
        private TextView phoneNumberWineLockers;
        private TextView keyholderName;
        private TextView wineStock;
        private TextView pendingWine;
        private ImageView selectedWineLockers;

    }

    /**
     * Stores the selected locker id, which shows on rows as they are next bound; 0 leaves the
     * check marks untouched.
     */
    public void setIsSelected(int lockerID) {
        this.lockerID = lockerID;
    }
}
