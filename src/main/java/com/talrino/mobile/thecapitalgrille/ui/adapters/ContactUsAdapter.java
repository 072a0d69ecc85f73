/*
 * Feeds the contact-us choices into an Android list view, with one row per position. getView
 * inflates a row or reuses one, then asks getItem for the enum constant at that position.
 * setHomeScreenItemView turns that constant into a title string resource. Rows are recycled, so
 * each call sets the background and title again instead of relying on what the reused view held.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.enums.ContactUsItem;

public class ContactUsAdapter extends BaseAdapter {
    /**
     * Each row position is compared against this value to choose the highlight background; any
     * other position gets the plain background.
     */
    private static final int SELECTED_POSITION = -1;

    @Override
    public int getCount() {
        // There is one row for each constant of ContactUsItem.
        return ContactUsItem.values().length;
    }

    @Override
    public Object getItem(int position) {
        Object model = null;

        // Positions 0 to 3 map to fixed constants in this order; any other position leaves model
        // null.
        switch (position) {
            case 0:
                model = ContactUsItem.HAVE_SUGGESTION;
                break;
            case 1:
                model = ContactUsItem.LIKED_SOMETHING;
                break;
            case 2:
                model = ContactUsItem.DISLIKED_SOMETHING;
                break;
            case 3:
                model = ContactUsItem.HAVE_QUESTION;
                break;
        }

        return model;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ContactUsItemHolder holder;
        // A holder is created only for a newly inflated row and stored as its tag, so recycled
        // rows skip the findViewById lookup for the title.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.contact_us_row_view, parent, false);

            holder = new ContactUsItemHolder();
            holder.itemTitle = convertView.findViewById(R.id.contactUsTextView);

            convertView.setTag(holder);
        } else {
            holder = (ContactUsItemHolder) convertView.getTag();
        }

        // If user selects an item
        if (position == SELECTED_POSITION) {
            convertView.findViewById(R.id.contactUsItem).setBackgroundResource(R.color.tcg_select_btn);
        } else {
            // The background is set in both branches because a recycled row may still carry the
            // other color.
            convertView.findViewById(R.id.contactUsItem).setBackgroundResource(R.color.tcg_brown_edit_text);
        }

        setHomeScreenItemView(holder, (ContactUsItem) getItem(position));

        return convertView;
    }

    private void setHomeScreenItemView(ContactUsItemHolder holder, ContactUsItem itemModel) {
        // HAVE_SUGGESTION, and any constant not listed below, keeps the suggestion title.
        int title = R.string.contact_us_suggestion;

        switch (itemModel) {
            case LIKED_SOMETHING:
                title = R.string.contact_us_liked_something;
                break;

            case DISLIKED_SOMETHING:
                title = R.string.contact_us_disliked_something;
                break;

            case HAVE_QUESTION:
                title = R.string.contact_us_question;
                break;
        }

        // setText receives a string resource id here, not literal text.
        holder.itemTitle.setText(title);
    }

    //Holder to hold the views of a contact us row.
    private static class ContactUsItemHolder {
        TextView itemTitle;
    }
}
