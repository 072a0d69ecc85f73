/*
 * Binds saved delivery addresses to list rows. Outside edit mode it marks the default address with
 * a check image; in edit mode each row shows a delete icon and an arrow. Tapping the arrow reports
 * the row's position to an ItemClickedListener. Tapping delete is refused for the default address.
 * Otherwise the row is removed from addressList, and addresses not flagged as cached are also sent
 * to ProfileService as a delete. The reply reaches addressServiceCallback, which commits or rolls
 * back the profile data, hides the progress dialog and notifies the listener. getView,
 * setDefaultAddressView, getAddressData and the delete handler all share the dataAddress field.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.ui.model.AddressModel;

import java.util.List;

/**
 * The adapter class for the address list view of ExpressSettings.
 **/

public class ExpressSettingsAdapter extends CustomListAdapter {

    /**
     * Set by getView for the row being bound and then read by setDefaultAddressView, so it must be
     * assigned before that call; the delete handler and getAddressData also overwrite it.
     */
    private AddressModel dataAddress;
    /**
     * The delete handler removes from this list by position, while rows themselves are read
     * through the inherited getItem.
     */
    private List<AddressModel> addressList;
    /**
     * Compared, ignoring case, against each row's address id to place the check image;
     * setSelectedPos replaces it.
     */
    private String defaultAddressId;
    private ItemClickedListener itemClickedListener;
    private boolean isEditMode = false;
    /**
     * Becomes true once a bound row matches defaultAddressId, and decides whether rows that do not
     * match keep their button container visible.
     */
    private boolean hasSelect = false;
    /**
     * Fetched from ProfileService.getInstance on the first server-side delete, and then used by
     * the callback and the error handler.
     */
    private ProfileService profileService = null;
    /**
     * Id that blocks deletion; it keeps the constructor value because setSelectedPos changes only
     * defaultAddressId.
     */
    private String defaultAddress;

    /**
     * The numeric id is turned into text so it can be compared with address ids (for example 42
     * becomes "42"); both id fields start with this same text.
     */
    public ExpressSettingsAdapter(Context context, List<AddressModel> addressList, long defaultAddressId) {
        super(context);
        this.addressList = addressList;
        this.defaultAddressId = String.valueOf(defaultAddressId);
        this.defaultAddress = String.valueOf(defaultAddressId);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup listView) {
        ExpressSettingsGiftCardHolder holder;
        dataAddress = (AddressModel) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.express_settings_address_list, listView, false);
            holder = new ExpressSettingsGiftCardHolder();
            holder.deleteAddressBtn = (ImageView) convertView.findViewById(R.id.delete_address_button);
            holder.fullName = (TextView) convertView.findViewById(R.id.address_name_exp);
            holder.address = (TextView) convertView.findViewById(R.id.address_express);
            holder.addressLineTwo = (TextView) convertView.findViewById(R.id.address_express_line_two);
            holder.zipStateCity = (TextView) convertView.findViewById(R.id.city_state_zipcode_exp);
            holder.arrowButtonExp = (ImageView) convertView.findViewById(R.id.arrow_btn_exp_settings);
            holder.listAddressContainer = (LinearLayout) convertView.findViewById(R.id.list_address_container);
            holder.selected = (ImageView) convertView.findViewById(R.id.cheklist_address_image);
            holder.buttonContainer = (LinearLayout) convertView.findViewById(R.id.button_container);
            convertView.setTag(holder);
        } else {
            holder = (ExpressSettingsGiftCardHolder) convertView.getTag();
        }
        if (dataAddress != null) {
            // First and last name are joined by one space, e.g. "First" and "Last" give "First
            // Last".
            holder.fullName.setText(dataAddress.getFirstName() + " " + dataAddress.getLastName());
            holder.address.setText(dataAddress.getAddressLine1());
            // The second line is hidden when it is empty or null, so a recycled row does not keep
            // an earlier value.
            if (!CommonUtils.isEmptyTextOrNull(dataAddress.getAddressLine2())) {
                holder.addressLineTwo.setText(dataAddress.getAddressLine2());
                holder.addressLineTwo.setVisibility(View.VISIBLE);
            } else {
                holder.addressLineTwo.setVisibility(View.GONE);
            }
            // No space follows the comma: "City", "ST" and "12345" give "City,ST 12345".
            holder.zipStateCity.setText(dataAddress.getCity() + "," + dataAddress.getState() + " " + dataAddress.getZipcode());
        }
        // Edit mode clears the check image and shows the delete icon and arrow; otherwise the
        // delete icon is cleared, the arrow hidden, and setDefaultAddressView decides the check
        // mark.
        if (isEditMode) {
            holder.buttonContainer.setVisibility(View.VISIBLE);
            holder.selected.setImageResource(0);
            holder.deleteAddressBtn.setImageResource(R.drawable.delete_card);
            holder.arrowButtonExp.setVisibility(View.VISIBLE);
            isEditMode = true;
        } else {
            holder.deleteAddressBtn.setImageResource(0);
            holder.arrowButtonExp.setVisibility(View.GONE);
            holder.selected.setImageResource(0);
            isEditMode = false;
            setDefaultAddressView(holder);

        }
        holder.arrowButtonExp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // itemClickedListener is used without a null check, so setItemClicked must be
                // called before rows can be tapped.
                itemClickedListener.onArrowItemClicked(position);
            }
        });

        holder.deleteAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is read again at click time because binding other rows has since
                // overwritten dataAddress.
                dataAddress = (AddressModel) getItem(position);
                // If you are trying to delete a saved address which is used as a default one.
                if (dataAddress != null && defaultAddress.equalsIgnoreCase(dataAddress.getAddressId())) {
                    // The you entered address has been used as the default address, please change
                    // the default address then delete the address.
                    showAlertDialog(getContext().getResources().getString(R.string.cannot_deleted_address_msg));
                } else {
                    // Addresses flagged as cached are removed only locally; all others are also
                    // sent to the server as a DELETE.
                    if (!addressList.get(position).isCacheAddress()) {
                        if (profileService == null) {
                            profileService = ProfileService.getInstance();
                        }
                        try {
                            progressDialog(true);
                            // The request carries a model holding only the nickname, built by
                            // getAddressData; addressServiceCallback handles the reply.
                            profileService.updateAddress(getContext(), getAddressData(addressList.get(position)),
                                    addressServiceCallback, ProfileService.ActionType.DELETE);
                        } catch (BaseException e) {
                            Log.e("ERROR", "a base exception was thrown", e);
                            // A BaseException from the request goes through the same rollback and
                            // alert path as a failed reply.
                            editProfileErrorHandler(null);
                        }
                    }
                    // The row is removed at once, before any server reply, for cached and server
                    // addresses alike; position must still be valid in addressList.
                    addressList.remove(position);
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    /**
     * Sets the default address related view.
     * @param holder
     */
    private void setDefaultAddressView(ExpressSettingsGiftCardHolder holder) {
        // Does nothing when no default id is set, leaving the holder as the caller left it.
        if (defaultAddressId != null && !defaultAddressId.isEmpty()) {
            // The row whose id matches, ignoring case, gets the check image and sets hasSelect.
            if (dataAddress != null && defaultAddressId.equalsIgnoreCase(dataAddress.getAddressId())) {
                //Visible defaultImg for position.
                holder.buttonContainer.setVisibility(View.VISIBLE);
                holder.selected.setImageResource(R.drawable.checklist);
                hasSelect = true;
            } else {
                // Once a match has been seen, other rows keep their container visible with an
                // empty check; before that, their container is hidden. Both branches ask the list
                // to redraw.
                if (hasSelect) {
                    //Clear defaultImg for other items
                    holder.buttonContainer.setVisibility(View.VISIBLE);
                    holder.selected.setImageResource(0);
                    notifyDataSetChanged();
                } else {
                    holder.buttonContainer.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
            }
        }
    }

    private class ExpressSettingsGiftCardHolder {
        TextView fullName;
        TextView address;
        TextView addressLineTwo;
        TextView zipStateCity;
        ImageView arrowButtonExp;
        LinearLayout listAddressContainer;
        ImageView selected;
        LinearLayout buttonContainer;
        ImageView deleteAddressBtn;
    }

    /**
     * onArrowItemClicked receives the tapped row's position; onDeleteItemClicked is called after a
     * delete reply has been handled.
     */
    public interface ItemClickedListener {
        void onArrowItemClicked(int pos);

        void onDeleteItemClicked();
    }

    public void setIsEditMode(boolean editMode) {
        // Rows pick up the new mode the next time they are bound.
        isEditMode = editMode;
    }

    public void setItemClicked(ItemClickedListener itemClicked) {
        this.itemClickedListener = itemClicked;
    }

    /**
     * Set the default address id.
     * @param addressId
     */
    public void setSelectedPos(String addressId) {
        // Moves only the check-mark target; the delete guard still compares against
        // defaultAddress.
        defaultAddressId = addressId;
    }

    /**
     * Has a default addrees.
     * @return true,if the list has a default address; false, otherwise.
     */
    public boolean isHasSelect() {
        return hasSelect;
    }

    /**
     * Builds a fresh model carrying only the nickname of the given address, and stores it in
     * dataAddress as well as returning it.
     */
    private AddressModel getAddressData(AddressModel address) {
        String nickName = address.getNickname();
        dataAddress = new AddressModel();
        dataAddress.setNickname(nickName);
        return dataAddress;

    }

    /**
     * Express Address List request call back
     */
    private ServiceCallBack.ServiceListener addressServiceCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object serviceResponseData) {
            try {
                // Any "[[]]" in the response text becomes "[]" before the text is committed to the
                // profile data.
                String modifiedDataString = serviceResponseData.toString().replace("[[]]", "[]");
                String response = profileService.commitUserProfileData(getContext(), modifiedDataString);
                // A null result from the commit means success; any other value is treated as an
                // error message.
                if (response == null) {
                    progressDialog(false);
                } else {
                    CommonUtils.setAnalyticsForUsageError("Express Settings", "Express Settings service error", "SERVER_ERROR");
                    editProfileErrorHandler(response);
                }
                // The listener is told after both success and an error result, but not when an
                // exception is thrown.
                itemClickedListener.onDeleteItemClicked();
            } catch (Exception e) {
                Log.e("ERROR", "an exception was thrown", e);
                progressDialog(false);
                CommonUtils.setAnalyticsForUsageError("Express Settings", "Express Settings service error", "SERVER_ERROR");
                showAlertDialog(getContext().getResources().getString(R.string.service_off_message));
            }

        }

        @Override
        public void onFailure(String errorCode) {
            CommonUtils.setAnalyticsForUsageError("Express Settings", "Express Settings service error", "SERVER_ERROR");
            // The received errorCode is not passed on; the handler gets null.
            editProfileErrorHandler(null);
        }
    };

    /**
     * Edit Profile Error Handler
     * @param errorCode error code
     */
    private void editProfileErrorHandler(String errorCode) {
        // Profile changes are rolled back first, and then the progress dialog is hidden.
        profileService.rollbackUserProfileData(getContext());
        progressDialog(false);
        if (CommonUtils.hasErrorMessage(errorCode)) {
            // An empty message is replaced by the generic update-failure text, and any other text
            // is shown as given; when hasErrorMessage is false, the service-off dialog is shown
            // instead.
            String errorMessage = CommonUtils.isEmptyTextOrNull(errorCode)
                    ? getContext().getResources().getString(R.string.edit_profile_update_data_fail_msg) : errorCode;
            showAlertDialog(errorMessage);
        } else {
            CommonUtils.showServiceOffDialog(getContext());
        }
    }
}
