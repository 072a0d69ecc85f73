/*
 * Shows the holders of a wine locker, one row each, with name, email, an owner label and a consume
 * count. Owner rows are found by comparing the row's owner type with a string resource, ignoring
 * case. In edit mode every non-owner row shows a delete control. Tapping it opens a confirmation
 * dialog, and confirming passes the row position to the listener set with setItemClicked.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerOwnersModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomSelectableFontTextView;

/**
 * Locker key holders view adapter
 *
 */

public class WLKeyHoldersAdapter extends CustomListAdapter {

    /**
     * False until setIsEditMode is called. This setter does not refresh the list, so rows only
     * change when getView runs again.
     */
    private boolean isEditMode;

    public WLKeyHoldersAdapter(Context context) {
        super(context);
    }

    /**
     * Called only after the user confirms removal in the dialog, with the position of the row that
     * was tapped.
     */
    public interface ItemKeyHolderClickedListener {
        void onDeleteItemClicked(int position);
    }

    public void setIsEditMode(boolean isEditMode){
        this.isEditMode = isEditMode;
    }
    
    /**
     * Needs to be set through setItemClicked before a removal is confirmed, because the dialog's
     * confirm handler calls it directly.
     */
    private ItemKeyHolderClickedListener itemKeyHolderClickedListener;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Each item is cast to LockerOwnersModel and must be non-null, since isOwner and the text
        // setters read it.
        LockerOwnersModel mLockerOwnersModel = (LockerOwnersModel) getItem(position);
        KeyHolderItem mKeyHolderItem;
        // Inflates the row and caches its views in a KeyHolderItem tag on first use; recycled rows
        // reuse the tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.key_holder_item_view,
                    parent, false);

            mKeyHolderItem = new KeyHolderItem();

            mKeyHolderItem.keyHolderViewName = (CustomSelectableFontTextView) convertView
                    .findViewById(R.id.key_holder_view_name);

            mKeyHolderItem.keyHolderViewPersonalType = (CustomSelectableFontTextView) convertView
                    .findViewById(R.id.key_holder_view_personal_type);

            mKeyHolderItem.keyHolderViewEmail = (CustomSelectableFontTextView) convertView
                    .findViewById(R.id.key_holder_view_email);

            mKeyHolderItem.keyHolderViewConsumed = (CustomSelectableFontTextView) convertView
                    .findViewById(R.id.key_holder_view_consumed);

            mKeyHolderItem.keyHolderViewDeleteItem = (LinearLayout) convertView
                    .findViewById(R.id.key_holder_delete_item);

            convertView.setTag(mKeyHolderItem);
        } else {
            mKeyHolderItem = (KeyHolderItem) convertView.getTag();
        }

        // Owner rows never show the delete control, even in edit mode. Both branches set
        // visibility, so recycled rows are always updated.
        if(isEditMode && !isOwner(mLockerOwnersModel)){
            mKeyHolderItem.keyHolderViewDeleteItem.setVisibility(View.VISIBLE);
        }else{
            mKeyHolderItem.keyHolderViewDeleteItem.setVisibility(View.GONE);
        }
        // Set again on each bind so the captured position belongs to the row now shown.
        mKeyHolderItem.keyHolderViewDeleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUpDialog(position);
            }
        });

        // Only owner rows set this text; other rows clear it, so a recycled row from an owner does
        // not keep the owner label.
        if (isOwner(mLockerOwnersModel)){
            // The owner word from resources is inserted into the type format string.
            mKeyHolderItem.keyHolderViewPersonalType
                    .setText(getContext()
                            .getResources()
                            .getString(R.string.wl_keyholder_type,
                                    getContext().getResources().getString(R.string.wl_keyholder_personal_owner)));

        } else {
            mKeyHolderItem.keyHolderViewPersonalType.setText("");
        }

        // First and last name are joined with one space.
        mKeyHolderItem.keyHolderViewName
                .setText(mLockerOwnersModel.getFirstName() + " " + mLockerOwnersModel.getLastName());
        mKeyHolderItem.keyHolderViewEmail.setText(mLockerOwnersModel.getEmail());

        // Counts above 1 use the plural string and 0 or 1 use the singular string. For example, 3
        // uses wl_keyholder_total_consume and 1 uses wl_keyholder_total_consume_one, each
        // formatted with the count as text.
        if(mLockerOwnersModel.getConsumeCount() > 1){
            int totalConsume = mLockerOwnersModel.getConsumeCount();
            String consumed = String.format(getContext()
                    .getResources()
                    .getString(R.string.wl_keyholder_total_consume), String.valueOf(totalConsume));
            mKeyHolderItem.keyHolderViewConsumed.setText(consumed);
        }else{
            int totalConsume = mLockerOwnersModel.getConsumeCount();
            String consumed = String.format(getContext()
                    .getResources()
                    .getString(R.string.wl_keyholder_total_consume_one), String.valueOf(totalConsume));
            mKeyHolderItem.keyHolderViewConsumed.setText(consumed);
        }

        return convertView;
    }

    /**
     * Returns false when the owner type is null. Otherwise it compares the type with the
     * wl_keyholder_personal_type resource, ignoring case.
     */
    private boolean isOwner(LockerOwnersModel mLockerOwnersModel) {
        String personalOwner = getContext().getResources()
                .getString(R.string.wl_keyholder_personal_type);
        return ( mLockerOwnersModel.getLockerOwnerType() != null &&
                mLockerOwnersModel.getLockerOwnerType()
                .equalsIgnoreCase(personalOwner) );
    }

    /**
     * Holds the views of one inflated row and is stored as its tag.
     */
    private class KeyHolderItem {

         private CustomSelectableFontTextView keyHolderViewName;
         private CustomSelectableFontTextView keyHolderViewPersonalType;
         private CustomSelectableFontTextView keyHolderViewEmail;
         private CustomSelectableFontTextView keyHolderViewConsumed;
         private LinearLayout keyHolderViewDeleteItem;
    }


    /**
     * Loads every dialog text from resources. Cancelling only dismisses the dialog. Confirming
     * dismisses it first and then reports the position captured when the row was bound.
     */
    private void showPopUpDialog(final int position) {

        String title = getContext().getResources().getString(R.string.wl_keyholder_title_remove_dialog);
        String okMessage =
                getContext().getResources().getString(R.string.wl_keyholder_message_remove_dialog);
        String noThanksText =
                getContext().getResources().getString(R.string.wl_keyholder_cancel_button_dialog);
        String reOrderText =
                getContext().getResources().getString(R.string.wl_keyholder_remove_button_dialog);

        final CommonPopupDialog dialogs = new CommonPopupDialog(getContext());
        dialogs.setTitleColor(R.color.tcg_secondary_brown);
        dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialogs.dismiss();
            }
        });
        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs.dismiss();
                 itemKeyHolderClickedListener.onDeleteItemClicked(position);

            }
        });
        dialogs.createDialog(title, okMessage, reOrderText, noThanksText, true);
        dialogs.show();

    }

    /**
     * Stores the listener that showPopUpDialog calls when a removal is confirmed.
     */
    public void setItemClicked(ItemKeyHolderClickedListener mKeyHolderClickedListener) {
        itemKeyHolderClickedListener = mKeyHolderClickedListener;
    }
}
