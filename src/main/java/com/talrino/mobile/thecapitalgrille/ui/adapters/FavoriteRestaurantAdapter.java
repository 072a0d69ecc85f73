/*
 * Shows restaurants as rows with name, address lines and a tappable phone number.
 * setPreferredLocationMode picks one of two modes: the default (preferred) list or the favorites
 * list. In favorites mode each row shows a star and, unless it is the preferred restaurant, a
 * set-as-preferred button. Edit mode adds a delete button to every row except the preferred one,
 * and in favorites mode it also hides the arrow and turns off the row tap. Taps go to a
 * FavouriteRestaurantListener. Tapping the phone number opens a confirm dialog that places the
 * call when CALL_PHONE is granted.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.dorvavio.droid.talrino.ui.model.RestaurantAddress;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.util.List;

/**
 * Favorite Restaurant Location Adapter class.
 */
@SuppressWarnings("javadoc")
public class FavoriteRestaurantAdapter extends BaseAdapter {

    private FavouriteRestaurantListener favouriteRestaurantListener;
    private LayoutInflater mInflater;
    /**
     * setNewData replaces this list; getCount, getItem and getView read it directly.
     */
    private List<RestaurantDetail> mListData;
    private Context mContext;
    /**
     * Created on the first phone tap and reused for later ones.
     */
    private CommonPopupDialog dialogs;
    private boolean isEditMode = false;
    /**
     * Both mode flags are false until setPreferredLocationMode is called; after that, exactly one
     * of them is true.
     */
    private boolean isPreferredLocation = false;
    private boolean isFavoriteLocation = false;
    /**
     * The row with this id, compared ignoring case, never shows the delete or set-preferred
     * button; when the id is null, no row matches.
     */
    private String preferredRestaurantId;

    public FavoriteRestaurantAdapter(Context context, List<RestaurantDetail> listData) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mListData = listData;
    }

    /**
     * Set the FavouriteRestaurantListener.
     *
     * @param favouriteRestaurantListener The FavouriteRestaurantListener.
     */
    public void setFavouriteRestaurantListenerListener(FavouriteRestaurantListener favouriteRestaurantListener) {
        this.favouriteRestaurantListener = favouriteRestaurantListener;
    }

    public int getCount() {
        return mListData.size();
    }

    public Object getItem(int i) {
        return mListData.get(i);
    }

    public long getItemId(int i) {
        // The id is simply the position.
        return i;
    }

    /**
     * Resets the optional controls on every bind because rows are recycled, fills the texts from
     * the restaurant, sets listeners that capture this row's data, and then reapplies the
     * visibility that depends on the mode.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final RestaurantDetail tempLocationDetailData = mListData.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.favorite_restaurant_item, null);
            holder.deleteButton = (Button) convertView.findViewById(R.id.delete_button);
            holder.setPreferred = (Button) convertView.findViewById(R.id.preferred_location_btn);
            holder.name = (TextView) convertView.findViewById(R.id.favorite_location_name);
            holder.addressLineOne = (TextView) convertView.findViewById(R.id.favorite_location_address_line_one);
            holder.addressLineTwo = (TextView) convertView.findViewById(R.id.favorite_location_address_line_two);
            holder.addressLineThree = (TextView) convertView.findViewById(R.id.favorite_location_address_line_twos);
            holder.phoneNumber = (TextView) convertView.findViewById(R.id.phone_no);
            holder.star = (ImageView) convertView.findViewById(R.id.favorite_location_star);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow_button);
            holder.container = (LinearLayout) convertView.findViewById(R.id.favorite_location_item_layout);
            // The holder is also stored as the delete button's tag.
            holder.deleteButton.setTag(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.arrow.setVisibility(View.VISIBLE);
        holder.deleteButton.setVisibility(View.GONE);
        holder.setPreferred.setVisibility(View.GONE);
        holder.star.setVisibility(View.GONE);

         //attach data:
        if (tempLocationDetailData != null) {
            // Name and address fields are trimmed, and each is written only when it is not empty.
            if (!CommonUtils.isEmptyTextOrNull(tempLocationDetailData.getName().trim())) {
                holder.name.setText(tempLocationDetailData.getName().trim());
            }

            if (tempLocationDetailData.getAddress() != null) {
                RestaurantAddress tempAddress = tempLocationDetailData.getAddress();
                if (!CommonUtils.isEmptyTextOrNull(tempAddress.getLineOne().trim())) {
                    holder.addressLineOne.setText(tempAddress.getLineOne().trim());
                }

                if (tempAddress.getLineTwo() != null && !CommonUtils.isEmptyTextOrNull(tempAddress.getLineTwo().trim())) {
                    holder.addressLineThree.setText(tempAddress.getLineTwo().trim());
                    // addressLineThree is hidden again below when this one has none, so a recycled
                    // row does not keep an earlier second address line.
                    holder.addressLineThree.setVisibility(View.VISIBLE);
                } else {
                    holder.addressLineThree.setVisibility(View.GONE);
                }

                // Each part is appended with its separator only when present, e.g. a blank city,
                // state "ST" and zip "12345" give "ST 12345".
                String tempAddressLineTwo = ""; //e.g "City, MA 0000"
                if (!CommonUtils.isEmptyTextOrNull(tempAddress.getCity().trim())) {
                    tempAddressLineTwo = tempAddressLineTwo + tempAddress.getCity().trim() + ", ";
                }

                if (!CommonUtils.isEmptyTextOrNull(tempAddress.getState().trim())) {
                    tempAddressLineTwo = tempAddressLineTwo + tempAddress.getState().trim() + " ";
                }

                if (!CommonUtils.isEmptyTextOrNull(tempAddress.getZipCode().trim())) {
                    tempAddressLineTwo = tempAddressLineTwo + tempAddress.getZipCode().trim();
                }

                holder.addressLineTwo.setText(tempAddressLineTwo);
            }
            // The number is shown as formatted by CommonUtils.formatPhoneNumber.
            if (!CommonUtils.isEmptyTextOrNull(tempLocationDetailData.getPhoneNumber().trim())) {
                holder.phoneNumber.setText(CommonUtils.formatPhoneNumber(tempLocationDetailData.getPhoneNumber().trim()));
            }

            // A row tap reports the id and the untrimmed name; nothing happens when no listener is
            // set.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (favouriteRestaurantListener != null) {
                        String id = tempLocationDetailData.getId();
                        String name = tempLocationDetailData.getName();
                        favouriteRestaurantListener.onOpenRestaurantDetails(id, name);
                    }
                }
            });

            final ViewHolder holderTemp = holder;
            holder.phoneNumber.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (favouriteRestaurantListener != null) {
                        // Dials the text shown in the view, which is the formatted number rather
                        // than the raw value from the data.
                        String phone = holderTemp.phoneNumber.getText().toString().trim();
                        String name = tempLocationDetailData.getName().trim();
                        makePhoneCall(phone, name);
                    }
                }
            });

            // Delete reports isDelete true and set-preferred reports false, both with the
            // restaurant id.
            if (isFavoriteLocation) { // in Default preferred location it has no delete and add as favorite buttons.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (favouriteRestaurantListener != null) {
                            String id = tempLocationDetailData.getId();
                            favouriteRestaurantListener.onUpdateRestaurantDetail(id, true);
                        }
                    }
                });

                holder.setPreferred.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (favouriteRestaurantListener != null) {
                            String id = tempLocationDetailData.getId();
                            favouriteRestaurantListener.onUpdateRestaurantDetail(id, false);
                        }
                    }
                });
            }



            // Clickability is restored on each bind, so a row turned off in edit mode can be
            // tapped again when reused.
            convertView.setClickable(true);
            if (isFavoriteLocation) {
                // The preferred restaurant gets no set-preferred button, while every favorites row
                // shows the star.
                if (!tempLocationDetailData.getId().equalsIgnoreCase(preferredRestaurantId)) {
                    holder.setPreferred.setVisibility(View.VISIBLE);
                }
                holder.star.setVisibility(View.VISIBLE);
            }
            if (isEditMode) { /*Handling Delete Button and preferredLocation button*/
                // In edit mode every row except the preferred restaurant shows the delete button.
                if (!tempLocationDetailData.getId().equalsIgnoreCase(preferredRestaurantId)) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                }
                // In favorites edit mode the arrow is hidden and the row stops opening restaurant
                // details.
                if (isFavoriteLocation) { /*when you clicked delete, you can not click any location to go Particular store page. it will clickable false*/
                    holder.arrow.setVisibility(View.GONE);
                    convertView.setClickable(false);
                }
            } else {
                // Outside edit mode the delete button stays hidden.
                holder.deleteButton.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Show the phone dialog.
     *
     * @param restaurantPhoneNumber The phone number.
     * @param restaurantName        The restaurant name.
     */
    private void makePhoneCall(final String restaurantPhoneNumber, String restaurantName) {
        // The dialog text fills the call_tcg_restaurant format with the name first and then the
        // number.
        String phoneDialogMsg = String.format(mContext.getString(R.string.call_tcg_restaurant),
                restaurantName, restaurantPhoneNumber);
        String okText = mContext.getResources().getString(R.string.ok_button);
        String cancelText = mContext.getResources().getString(R.string.private_dining_phone_cancel);
        if (dialogs == null) {
            dialogs = new CommonPopupDialog(mContext);
        }
        // Both listeners are replaced on every call, so the positive button dials the number from
        // the latest tap.
        dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });

        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCall(restaurantPhoneNumber);
                dialogs.dismiss();
            }
        });
        dialogs.createDialog(null, phoneDialogMsg, okText, cancelText, true);
        dialogs.show();
    }

    private void startCall(String phoneNo) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // The tel URI is a prefix from resources followed by the number.
        callIntent.setData(Uri.parse(mContext.getResources().getString(R.string.rest_find_tel_numb) + phoneNo));
        // Check whether the permission is already granted or not.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            // With CALL_PHONE granted the call starts at once; otherwise PermissionsUtil shows a
            // settings dialog instead of placing the call.
            mContext.startActivity(callIntent);
        } else {
            PermissionsUtil.getUtil().showSettingsDialog(mContext, Manifest.permission.CALL_PHONE);
        }
    }

    /**
     * Package-private; swaps the whole list and redraws.
     */
    void setNewData(List<RestaurantDetail> details) {
        mListData = details;
        notifyDataSetChanged();
    }

    public void setIsEditMode(boolean editable) {
        // Applied when rows are next bound.
        isEditMode = editable;
    }

    /**
     * Indicate the current list is the default Restaurant list or the favorite Restaurant list.
     * @param useDefaultRestaurants true, if the current list is the default Restaurant list;
     *                           false, otherwise.
     */
    public void setPreferredLocationMode(boolean useDefaultRestaurants) {
        // Passing true selects the default list and clears favorites mode; passing false does the
        // reverse.
        if (useDefaultRestaurants) {
            isPreferredLocation = true;
            isFavoriteLocation = !isPreferredLocation;
        } else {
            isFavoriteLocation = true;
            isPreferredLocation = !isFavoriteLocation;
        }
    }

    public void setPreferredRestaurantId(String preferredRestaurantId) {
        this.preferredRestaurantId = preferredRestaurantId;
    }

    /**
     * The flag in onUpdateRestaurantDetail tells a delete (true) from set-as-preferred (false).
     */
    public interface FavouriteRestaurantListener {
        public void onOpenRestaurantDetails(String id, String name);
        public void onUpdateRestaurantDetail(String id, boolean isDelete);
    }

    /**
     * Holds the row views found at inflation; it is stored as the row's tag and reused when the
     * row is recycled.
     */
    static class ViewHolder {
        Button deleteButton;
        Button setPreferred;
        TextView name;
        TextView addressLineOne;
        TextView addressLineTwo;
        TextView addressLineThree;
        TextView phoneNumber;
        ImageView star;
        ImageView arrow;
        LinearLayout container;
    }
}
