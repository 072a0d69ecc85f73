/*
 * Lists shipping methods by name, one text row each, reusing inflated rows through a holder stored
 * in the view tag.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomSelectableFontTextView;
import com.dorvavio.droid.models.response.siteSettings.ShippingMethod;

public class PreferredMethodAdapter extends CustomListAdapter {

    private ShippingMethod mShippingMethod;

    public PreferredMethodAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder viewHolder;
        // Holds only the method bound most recently, since each getView call overwrites it.
        mShippingMethod = (ShippingMethod) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.express_settings_preferred_method, parent, false);
            viewHolder = new ListViewHolder();

            // The cast requires the preferred_method_text view in the layout to be a
            // CustomSelectableFontTextView.
            viewHolder.title = (CustomSelectableFontTextView) convertView.findViewById(R.id.preferred_method_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ListViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(mShippingMethod.getName());

        return convertView;
    }

    /**
     * Ids are the row positions, so an item's id shifts when items before it are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ListViewHolder {
        CustomSelectableFontTextView title;
    }
}
