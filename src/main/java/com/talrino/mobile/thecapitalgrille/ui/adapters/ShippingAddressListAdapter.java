/*
 * Fills a ListView with saved shipping addresses, each shown as a name line plus a joined address
 * text. Rows switch between a selection mode with radio buttons and an edit mode with delete
 * buttons and arrows. The host sets the mode, the selected position and the no-selection flag,
 * then redraws; getView reads these flags for every row. An externally supplied done button is
 * enabled or disabled as rows are drawn, so it must be passed to setActionListener before the list
 * is shown. Taps go to SavedShippingAddressListener, which must be set before any tap because the
 * handlers don't check it for null.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.ui.model.AddressModel;

import java.util.List;

public class ShippingAddressListAdapter extends CustomListAdapter{

    protected boolean isEditMode = false;
    /**
     * With this default of true and selectedPosition at 0, the first row is drawn as selected
     * until setIsSelectedAddress says otherwise.
     */
    private boolean isAddressSelected = true;
    private int selectedPosition;
    /**
     * When true, the done button is disabled in selection mode no matter which row is selected.
     */
    private boolean isNoSelectedAddress = false;

    /**
     * Click handlers look up addresses in this list by position, while row text comes from
     * getItem, so both need the same order.
     */
    private List<AddressModel> addressesList;
    private Button doneButton;
    private SavedShippingAddressListener onSavedShippingAddressListener;

    public ShippingAddressListAdapter(Context context, List<AddressModel> addressesList, long selectedShippingAddressId) {
        super(context);
        this.addressesList = addressesList;
    }

    public void setSavedShippingAddressListener(SavedShippingAddressListener listener) {
        this.onSavedShippingAddressListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddressItemHolder addressItem;
        // Inflates the row and caches its views in a holder on first use; recycled rows get the
        // holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.shipping_address_list_item, null);
            addressItem = new AddressItemHolder();
            addressItem.deleteButton = (Button) convertView.findViewById(R.id.delete_button);
            addressItem.radioButton = (Button) convertView.findViewById(R.id.shipping_address_radio_button);
            addressItem.shippingAddressItem = (LinearLayout) convertView.findViewById(R.id.shippingAddressItem);
            addressItem.addressTextView = (TextView) convertView.findViewById(R.id.addressTextView);
            addressItem.primaryTextView = (TextView) convertView.findViewById(R.id.primaryAddress);
            addressItem.arrowImage = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(addressItem);
        } else {
            addressItem = (AddressItemHolder) convertView.getTag();
        }

        AddressModel itemData = (AddressModel) getItem(position);
        String accountAddress = getAddresValue(itemData);
        String companyName = getCompanyName(itemData);

        String primaryAddressText = itemData.getFirstName()+" "+itemData.getLastName();

        addressItem.primaryTextView.setText(primaryAddressText);
        addressItem.addressTextView.setText(companyName + accountAddress);
        // Listeners are attached again on every bind, so a recycled row reports its current
        // position and not the one it was first built for.
        setListener(addressItem, position);

        // Edit mode hides the radio buttons and disables the done button.
        if (isEditMode) {
            showEditModeView(addressItem);

        }else {
            hideEditModeView(addressItem);
            // Only the row at selectedPosition gets the filled radio.
            if(isAddressSelected && (selectedPosition == position)){
                addressItem.radioButton.setBackgroundResource(R.drawable.radio_button_on);
                enableDoneButton();
            }else{
                addressItem.radioButton.setBackgroundResource(R.drawable.radio_button_off);
            }
            // This step runs for every row after the radio step, so the no-selection flag, not the
            // selected row, decides the button's final state.
            if (isNoSelectedAddress) {
                disableDoneButton();
            } else {
                enableDoneButton();
            }
        }
        return convertView;
    }

    /**
     * This method hides edit mode related elements
     * @param addressItem
     */
    private void hideEditModeView(AddressItemHolder addressItem) {
        addressItem.radioButton.setVisibility(View.VISIBLE);
        addressItem.arrowImage.setVisibility(View.INVISIBLE);
        addressItem.deleteButton.setVisibility(View.GONE);
    }

    /**
     * This method displays edit mode related elements
     * @param addressItem
     */
    private void showEditModeView(AddressItemHolder addressItem) {
        addressItem.radioButton.setVisibility(View.GONE);
        addressItem.arrowImage.setVisibility(View.VISIBLE);
        addressItem.deleteButton.setVisibility(View.VISIBLE);
        addressItem.deleteButton.setClickable(true);
        // Disabling here keeps the done button unavailable for as long as edit mode is on.
        disableDoneButton();
    }

    /**
     * This method enables done button
     */
    private void enableDoneButton() {
        // Every bind reaches either this method or disableDoneButton, so doneButton must already
        // be set.
        doneButton.setAlpha(1f);
        doneButton.setClickable(true);
    }

    /**
     * This method disables done button
     */
    private void disableDoneButton() {
        doneButton.setAlpha(0.5f);
        doneButton.setClickable(false);
    }

    /**
     * This method sets listener and listen to the selection and deletion
     * events.
     * @param addressItem
     * @param position
     */
    private void setListener(final AddressItemHolder addressItem,
                             final int position) {

        addressItem.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The radio reports the address model itself, looked up by the position captured
                // at bind time.
                onSavedShippingAddressListener.onAddressItemClick(addressesList.get(position));
            }
        });

        addressItem.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete reports only the position; the adapter itself removes nothing and doesn't
                // redraw.
                onSavedShippingAddressListener.onDeleteAddressButton(position);
            }
        });

        addressItem.shippingAddressItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row body acts only in edit mode; in selection mode only the radio
                // button responds.
                if(isEditMode) {
                    onSavedShippingAddressListener.onAddressItemClick(addressesList.get(position));
                }
            }
        });
    }

    /**
     * This method creates Address String for the address
     * @param account
     * @return addressString
     */
    private String getAddresValue(AddressModel account) {
        // Each part takes the first non-empty source: addressLine1 before address1, addressLine2
        // before address2, and zipcode before postalCode.
        String address1 = CommonUtils.isEmptyTextOrNull(account.getAddressLine1()) ? !CommonUtils.isEmptyTextOrNull(account.getAddress1()) ? account.getAddress1() : "" : account.getAddressLine1();
        String address2 = !CommonUtils.isEmptyTextOrNull(account.getAddressLine2()) ? account.getAddressLine2() : !CommonUtils.isEmptyTextOrNull(account.getAddress2()) ? account.getAddress2() : "";

        String zipCode = CommonUtils.isEmptyTextOrNull(account.getZipcode()) ? account.getPostalCode() : account.getZipcode();

        String addressString = "";
        if (!CommonUtils.isEmptyTextOrNull(address1))
            addressString = addressString + address1 + ", ";
        if (!CommonUtils.isEmptyTextOrNull(address2))
            addressString = addressString + address2 + ", ";
        if (!CommonUtils.isEmptyTextOrNull(account.getCity()))
            addressString = addressString + account.getCity() + ", ";
        if (!CommonUtils.isEmptyTextOrNull(account.getState()))
            addressString = addressString + account.getState() + ", ";
        if (!CommonUtils.isEmptyTextOrNull(zipCode))
            addressString = addressString + zipCode;
        return addressString;
    }

    /**
     * This method return company name if exists
     * @param account
     * @return String
     */
    private String getCompanyName(AddressModel account) {
        // The trailing newline puts the company on its own line above the address in the same
        // TextView.
        return (account.getCompanyName() != null && !CommonUtils.isEmptyTextOrNull(account.getCompanyName())) ? account.getCompanyName() + "\n" : "";
    }

    public void setIsEditMode(boolean isEditable){
       this.isEditMode = isEditable;
    }

    public void setIsNoAddressSelected(boolean isNoAddressSelected) {
        this.isNoSelectedAddress = isNoAddressSelected;
    }

    public boolean getIsNoAddressSelected(){
        return this.isNoSelectedAddress;
    }

    public void setActionListener(Button doneButton) {
        this.doneButton = doneButton;
    }

    /**
     * Stores both the flag and the position; they take effect on the next getView pass.
     */
    public void setIsSelectedAddress(boolean selected, int position) {
        isAddressSelected = selected;
        selectedPosition = position;
    }

    public boolean getIsSelectedAddress(){
        return isAddressSelected;
    }

    /**
     * View cache kept in each row's tag so recycled rows skip the lookups.
     */
    class AddressItemHolder {
        LinearLayout shippingAddressItem;
        Button deleteButton;
        Button radioButton;
        TextView primaryTextView;
        TextView addressTextView;
        ImageView arrowImage;
    }

    /**
     * onAddressItemClick gets the address model, while onDeleteAddressButton gets only the row
     * position.
     */
    public interface SavedShippingAddressListener{

        void onAddressItemClick(AddressModel accountAddress);
        void onDeleteAddressButton(int position);
    }
}
