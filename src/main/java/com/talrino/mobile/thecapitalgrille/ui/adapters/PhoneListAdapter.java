/*
 * Binds saved phone numbers to list rows. Each row shows the number as (XXX) XXX-XXXX, marks the
 * row whose id matches the default phone id, and shows a delete button in edit mode. Rows are
 * recycled through a holder kept in the view tag. Every bind re-reads the item for the position
 * and rewrites the text, the default flag and the spoken description. It also re-registers the
 * click handlers that pass the row out. The owner sets the item and delete listeners and the edit
 * mode, and these must be in place before rows are tapped.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.dorvavio.droid.talrino.ui.model.PhoneModel;

import java.util.List;

public class PhoneListAdapter extends CustomListAdapter {
    private OnDeletePhoneButtonListener onDeletePhoneButtonListener;
    private List<PhoneModel> phonesList;
    private PhoneItemClickedListener phoneItemClickedListener;
    private boolean isEditMode = false;
    /**
     * Compared as text against each PhoneModel's id to choose which row shows the default flag.
     */
    private long defaultPhoneId;

    public interface OnDeletePhoneButtonListener {
        void onDeletePhoneButton(int position);
    }

    /**
     * Row clicks read from this list, while the rows themselves render getItem from the base
     * adapter, so both must hold the same phones in the same order.
     */
    public PhoneListAdapter(Context context, List<PhoneModel> phones, long defaultPhoneId) {
        super(context);
        phonesList = phones;
        this.defaultPhoneId = defaultPhoneId;
    }

    public void setPhoneItemClickedListener(PhoneItemClickedListener listener) {
        phoneItemClickedListener = listener;
    }

    public interface PhoneItemClickedListener {
        void onPhoneItemClick(PhoneModel phoneData);
    }

    public void setOnDeletePhoneButtonListener(
            OnDeletePhoneButtonListener listener) {
        this.onDeletePhoneButtonListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PhoneNumberHolder phoneNumberHolder;
        PhoneModel phoneModel = (PhoneModel) getItem(position);
        String formattedPhone;
        // Only a fresh row is inflated and has its child views looked up; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.phone_list_view, null);
            phoneNumberHolder = new PhoneNumberHolder();
            phoneNumberHolder.deleteButton = convertView.findViewById(R.id.delete_button);
            phoneNumberHolder.phoneTextView = convertView.findViewById(R.id.editPhoneTextView);
            phoneNumberHolder.flagDefaultTextView = convertView.findViewById(R.id.defaultPhone);
            phoneNumberHolder.editPhoneContent = convertView.findViewById(R.id.editPhoneContent);
            phoneNumberHolder.phoneData = phoneModel;
            convertView.setTag(phoneNumberHolder);
        } else {
            phoneNumberHolder = (PhoneNumberHolder) convertView.getTag();
        }

        // Splits the raw number at fixed offsets, so it must hold at least ten characters. For
        // example, 5551234567 becomes (555) 123-4567, and any characters after the tenth are
        // dropped.
        formattedPhone = String.format(
                "(%s) %s-%s",
                phoneModel.getPhonenumber().substring(0, 3),
                phoneModel.getPhonenumber().substring(3, 6),
                phoneModel.getPhonenumber().substring(6, 10));
        phoneNumberHolder.phoneTextView.setText(formattedPhone);
        // The long id is turned into text so it can be compared with the text id, ignoring case;
        // with defaultPhoneId 42, only an item whose id is "42" shows the flag. Both branches set
        // visibility because a recycled row may still show the flag from its previous item.
        if (String.valueOf(defaultPhoneId).equalsIgnoreCase(phoneModel.getPhoneId())) {
            phoneNumberHolder.flagDefaultTextView.setVisibility(View.VISIBLE);
        } else {
            phoneNumberHolder.flagDefaultTextView.setVisibility(View.GONE);
        }

        // Replaced on every bind so that a recycled row reports its current position, not the one
        // it was first created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneItemClickedListener.onPhoneItemClick(phonesList.get(position));
            }
        });

        // Read back from the view that was just set, so the spoken label says default exactly when
        // the flag is on screen.
        boolean isFlagDefaultVisible = phoneNumberHolder.flagDefaultTextView.getVisibility() == View.VISIBLE;

        // Both branches build the same label, the formatted field text plus "default" when
        // flagged, and differ only in the hint string at the end. The delete button appears only
        // in edit mode.
        if (isEditMode) {
            phoneNumberHolder.deleteButton.setVisibility(View.VISIBLE);
            phoneNumberHolder.editPhoneContent.setContentDescription(String.format(getContext().getResources().getString(R.string.talk_Phone_number_field),
                    phoneNumberHolder.phoneTextView.getText()) + (isFlagDefaultVisible ? "default" : "") + ". " +
                    getContext().getResources().getString(R.string.talk_phone_number_selected));
        } else {
            phoneNumberHolder.deleteButton.setVisibility(View.GONE);
            phoneNumberHolder.editPhoneContent.setContentDescription(String.format(getContext().getResources().getString(R.string.talk_Phone_number_field),
                    phoneNumberHolder.phoneTextView.getText()) + (isFlagDefaultVisible ? "default" : "") + ". " +
                    getContext().getResources().getString(R.string.talk_edit_mode_false));
        }

        // Rebound on each call for the same reason as the row listener; the delete listener
        // receives only the position, not the model.
        phoneNumberHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeletePhoneButtonListener.onDeletePhoneButton(position);
            }
        });

        return convertView;
    }

    private class PhoneNumberHolder {
        Button deleteButton;
        TextView phoneTextView;
        TextView flagDefaultTextView;
        RelativeLayout editPhoneContent;
        PhoneModel phoneData;
    }

    /**
     * Only stores the flag; rows change when they are next bound through getView.
     */
    public void setIsEditMode(boolean mode) {
        this.isEditMode = mode;
    }
}
