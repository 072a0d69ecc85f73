/*
 * Inflates one locker row per WineLockerListModel into a parent ViewGroup as soon as it is
 * constructed. It wires each row's clicks to ItemClickedListener with the row's list position.
 * setView reassigns the view fields and currentWine for every row. The helpers setHasNotification,
 * setHasGiftThankYou, setItemView and setEventClicked therefore work on the row being built and
 * must run inside the loop, before the next inflate. The signed-in user's owner type, found by
 * getLockerOwnerType, decides the name format and whether the notification badges show.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;
import android.graphics.Color;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerOwnersModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.util.List;

public class WineLockerListUtil {
    private Context mContext;
    private ItemClickedListener mListener;
    /**
     * Compared case-insensitively with each owner's user id in getLockerOwnerType.
     */
    private String mUserId;

    /**
     * Set by setHasGiftThankYou and read by setItemView for the same row; it is only updated when
     * the wine's thank-you list is non-null.
     */
    private boolean hasThanksNotification;

    /**
     * Set by setHasNotification and read by setItemView; it is only updated when the wine's
     * notification list is non-null.
     */
    private boolean hasGiftNotification;
    /**
     * This field and the view fields below point at the most recently inflated row only.
     */
    private TextView lockerName;
    private RelativeLayout wineLockerItem;
    private RelativeLayout wineGiftNotification;
    private RelativeLayout wineGiftThankYou;
    private TextView wineStock;
    private TextView pendingWine;
    private ImageView lockImage;
    private TextView locationRestaurant;
    private TextView addressWineLocker;
    private TextView phoneNumber;
    private WineLockerListModel currentWine;
    private TextSwitcher notificationCount;
    private LinearLayout notifactionWineLocker;

    private LinearLayout thanksNotifactionWineLocker;
    private TextSwitcher thanksNotificationCount;
    private ViewGroup mParentView;
    private List<WineLockerListModel> mWineDataList;
    private RestaurantDetail mRestaurantDetails;


    /**
     * Every callback receives the row's index in mWineDataList, which getItem turns back into its
     * model.
     */
    public interface ItemClickedListener {
        /**
         * Callback when the gift thank-you box of an item is clicked.
         *
         * @param itemIndex The position item on list.
         */
        void onThanksNotificationClicked(int itemIndex);

        /**
         * callback when user click the button item locker
         *
         * @param itemIndex The position item on list.
         */
        void onArrowWineLockerClicked(int itemIndex);

        /**
         * Callback when the gift notification box of an item is clicked.
         *
         * @param itemIndex The position item on list.
         */

        void onGiftNotificationClicked(int itemIndex);

        /**
         * Callback when the restaurant phone number of an item is clicked.
         */
        void onPhoneNumberClicked(int itemIndex);
    }


    /**
     * Rows are built and added during construction. When the list is non-empty, restaurantDetail
     * and its address must be non-null, because setItemView reads them for every row.
     */
    public WineLockerListUtil(Context mContext, ItemClickedListener mListener, String userId, List<WineLockerListModel> list, RestaurantDetail restaurantDetail, ViewGroup parentView) {
        this.mContext = mContext;
        this.mListener = mListener;
        this.mUserId = userId;
        this.mWineDataList = list;
        this.mRestaurantDetails = restaurantDetail;
        this.mParentView = parentView;

        setView();
    }

    private void setView() {
        // A null or empty list adds no rows.
        if (mWineDataList != null && !this.mWineDataList.isEmpty()) {
            for (int i = 0; i < mWineDataList.size(); i++) {
                this.currentWine = this.mWineDataList.get(i);
                LayoutInflater inflaterMain = LayoutInflater.from(mContext);
                // The parent is passed with attachToRoot false so the row gets the parent's layout
                // params; the row is added explicitly later.
                View view = inflaterMain.inflate(R.layout.wine_locker_item_list, getViewGroupContainer(), false);
                lockerName = (TextView) view.findViewById(R.id.locker_name);
                wineLockerItem = (RelativeLayout) view.findViewById(R.id.wine_locker_item);
                wineGiftNotification = (RelativeLayout) view.findViewById(R.id.wine_gift_notification);
                wineGiftThankYou = (RelativeLayout) view.findViewById(R.id.wine_gift_thank_you);

                wineStock = (TextView) view.findViewById(R.id.wine_stock);
                pendingWine = (TextView) view.findViewById(R.id.pending_wine);
                lockImage = (ImageView) view.findViewById(R.id.lock_image);
                locationRestaurant = (TextView) view.findViewById(R.id.location_restaurant);
                addressWineLocker = (TextView) view.findViewById(R.id.address_wine_locker);
                phoneNumber = (TextView) view.findViewById(R.id.phone_number_wine_locker);
                notifactionWineLocker = (LinearLayout) view.findViewById(R.id.notifaction_wine_locker);
                thanksNotifactionWineLocker = (LinearLayout) view.findViewById(R.id.thanks_notifaction_wine_locker);

                this.notificationCount = (TextSwitcher) view.findViewById(R.id.noticfication_count);
                this.thanksNotificationCount = (TextSwitcher) view.findViewById(R.id.thanks_notification_count);

                // Owner type is computed before setItemView, which uses it for the name and badge
                // visibility.
                String ownerType = getLockerOwnerType();

                // Both flag setters must run before setItemView, which reads the flags they set.
                setHasNotification();
                setHasGiftThankYou();

                setItemView(currentWine, ownerType);
                // Listeners are attached after the lookups above, so they bind to this row's views
                // and capture this index.
                setEventClicked(i);
                mParentView.addView(view);

            }
        }
    }

    private void setHasNotification() {
        if (currentWine.getGiftNotifications() != null) {
            hasGiftNotification = !currentWine.getGiftNotifications().isEmpty();
            // A TextSwitcher needs two child views. If it does not already have exactly two, it is
            // cleared and given a factory, and setFactory creates both children through makeView.
            if (notificationCount.getChildCount() != 2) {
                notificationCount.removeAllViews();
                notificationCount.setFactory(new ViewSwitcher.ViewFactory() {

                    @Override
                    public View makeView() {
                        TextView result = new TextView(mContext);
                        result.setTextColor(Color.parseColor("#ffffff"));
                        result.setGravity(Gravity.CENTER);
                        result.setTextSize(12);
                        return result;
                    }

                });
            }
            // The badge shows the list size; for example, three pending gift notifications display
            // "3".
            String notifyCount = String.valueOf(currentWine.getGiftNotifications().size());
            notificationCount.setText(notifyCount);

        }
    }

    private void setHasGiftThankYou() {
        if (currentWine.getGiftThankYou() != null) {
            hasThanksNotification = !currentWine.getGiftThankYou().isEmpty();
            // Same two-child setup as the gift notification counter, applied to the thank-you
            // counter.
            if (thanksNotificationCount.getChildCount() != 2) {
                thanksNotificationCount.removeAllViews();
                thanksNotificationCount.setFactory(new ViewSwitcher.ViewFactory() {

                    @Override
                    public View makeView() {
                        TextView result = new TextView(mContext);
                        result.setTextColor(Color.parseColor("#ffffff"));
                        result.setGravity(Gravity.CENTER);
                        result.setTextSize(12);
                        return result;
                    }

                });
            }
            String notifyCount = String.valueOf(currentWine.getGiftThankYou().size());
            thanksNotificationCount.setText(notifyCount);
        }
    }

    private void setItemView(WineLockerListModel currentWine, String ownerType) {
        String wineLockerName = "";
        // The Primary owner sees the name in upper case. Any other type, including the empty
        // string for a non-owner, gets the name followed by the keyholder text.
        if ("Primary".equalsIgnoreCase(ownerType)) {
            wineLockerName = currentWine.getName().toUpperCase();
            lockerName.setText(wineLockerName);
        } else {
            wineLockerName = currentWine.getName() + " " + mContext.getResources().getString(R.string.keyholder_text);
            lockerName.setText(wineLockerName);
        }

        // The visibility is matched case-insensitively; any value other than "private" shows the
        // unlocked icon.
        if ("private".equalsIgnoreCase(currentWine.getVisibility())) {
            lockImage.setImageResource(R.drawable.locker);
        } else
            lockImage.setImageResource(R.drawable.unlocker);

        // Available bottles exclude pending ones. For example, a count of 10 with 3 pending gives
        // 7 and the plural string; exactly 1 picks the singular string.
        int wineCount = currentWine.getWineCount() - currentWine.getPendingWineCount();
        if (wineCount == 1) {
            wineStock.setText(String.format(mContext.getResources().getString(R.string.wine_available_one), wineCount));
        } else
            wineStock.setText(String.format(mContext.getResources().getString(R.string.wine_available), wineCount));

        // The pending text is only set when some wines are pending; otherwise the layout's own
        // text is left in place.
        if (currentWine.getPendingWineCount() != 0)
            pendingWine.setText(String.format(mContext.getResources().getString(R.string.wine_pending), currentWine.getPendingWineCount()));

        // The gift badge shows only for the Primary owner and only when the notification list is
        // non-empty.
        if (hasGiftNotification && currentWine.getGiftNotifications() != null && "Primary".equalsIgnoreCase(ownerType)) {
            notifactionWineLocker.setVisibility(View.VISIBLE);
        } else
            notifactionWineLocker.setVisibility(View.GONE);

        // The thank-you badge follows the same rule, using the thank-you list.
        if (hasThanksNotification && currentWine.getGiftThankYou() != null && "Primary".equalsIgnoreCase(ownerType)) {
            thanksNotifactionWineLocker.setVisibility(View.VISIBLE);
        } else
            thanksNotifactionWineLocker.setVisibility(View.GONE);

        locationRestaurant.setText(mRestaurantDetails.getName());
        locationRestaurant.setText(String.format(mContext.getResources().getString(R.string.location_name_confirmation), mRestaurantDetails.getName()));

        // Builds an address such as "lineOne, city, state zip" from the restaurant address.
        String address = mRestaurantDetails.getAddress().getLineOne() + ", " + mRestaurantDetails.getAddress().getCity() + ", " + mRestaurantDetails.getAddress().getState()
                + " " + mRestaurantDetails.getAddress().getZipCode();
        addressWineLocker.setText(address);

        // The formatting watcher is added before setText, so the restaurant number is formatted as
        // it is set.
        phoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        phoneNumber.setText(mRestaurantDetails.getPhoneNumber());

    }

    /**
     * position is final, so each listener keeps its own row index. mListener must be non-null when
     * a click arrives, since it is called directly.
     */
    private void setEventClicked(final int position) {
        wineLockerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onArrowWineLockerClicked(position);
            }
        });

        wineGiftNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onGiftNotificationClicked(position);
            }
        });

        wineGiftThankYou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onThanksNotificationClicked(position);
            }
        });

        phoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onPhoneNumberClicked(position);
            }
        });


    }

    /**
     * Returns the model behind a callback index; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public WineLockerListModel getItem(int itemIndex) {
        return mWineDataList.get(itemIndex);
    }

    private ViewGroup getViewGroupContainer() {
        return mParentView;
    }


    /**
     * Scans currentWine's owners for one whose user id, turned into a string, equals mUserId
     * ignoring case. It returns that owner's type, and the last match wins. It returns an empty
     * string when no owner matches, and it expects a non-null owner list.
     */
    public String getLockerOwnerType(){
        String ownerType="";
        String userId;
        List<LockerOwnersModel> lockerOwnersModelList =currentWine.getLockerOwners();

        if(!lockerOwnersModelList.isEmpty())
        {
            for (int i=0;i<lockerOwnersModelList.size();i++) {
                userId = String.valueOf(lockerOwnersModelList.get(i).getUserID());

                if (!CommonUtils.isEmptyTextOrNull(userId) && userId.equalsIgnoreCase(mUserId)) {
                    // mUserId takes the owner's spelling of the id, which only differs by case.
                    mUserId = userId;
                    ownerType = lockerOwnersModelList.get(i).getLockerOwnerType();
                }
            }
        }
        return ownerType;
    }

}
