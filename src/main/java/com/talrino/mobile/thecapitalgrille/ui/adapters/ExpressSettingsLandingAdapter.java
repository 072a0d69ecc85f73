/*
 * Shows one title string per row of the Express Settings landing list, reusing the holder stored
 * on a recycled row view.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;

/**
 * The class for landing list view of ExpressSettings.
 */
@SuppressWarnings("javadoc")
public class ExpressSettingsLandingAdapter extends CustomListAdapter {

    public ExpressSettingsLandingAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup listView) {
        ExpressSettingHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the list does not supply layout parameters for the
            // row's root view.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.express_settings_landing_list, null);
            holder = new ExpressSettingHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.express_list_layout);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.express_settings_list);
            convertView.setTag(holder);
        } else {
            holder = (ExpressSettingHolder) convertView.getTag();
        }
        // Each item must be a String; the cast fails for any other type.
        final String title = (String) getItem(position);
        holder.titleTextView.setText(title);
        return convertView;
    }

    /**
     * Keeps the row views found at inflation, so a recycled row does not look them up again.
     */
    class ExpressSettingHolder {
        protected TextView titleTextView;
        protected LinearLayout layout;
    }
}
