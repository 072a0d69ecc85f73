package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;

import com.talrino.mobile.thecapitalgrille.R;
import com.dorvavio.droid.talrino.ui.adapters.BaseSeparatedListAdapter;

/**
 * Separated list adapter for the reservation profile, with the first header
 * drawn on a different background than the following ones.
 */
public class ReservationProfileSeparatedListAdapter extends BaseSeparatedListAdapter {

    /**
     * Constructs a SeparatedListAdapter object
     *
     * @param context the context used to create the header adapter.
     * @param headerLayoutId the layout used for rendering headers, or 0 for the default one.
     */
    public ReservationProfileSeparatedListAdapter(Context context, int headerLayoutId) {
        // A header layout id of 0 falls back to R.layout.list_header.
        super();
        this.context = context;
        if (headerLayoutId != 0) {
            this.headers = new ArrayAdapter(context, headerLayoutId);
        } else {
            this.headers = new ArrayAdapter(context, R.layout.list_header);
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each section takes one header row plus its item count. For sections of 2 and 3 items,
        // position 0 is the first header, 1–2 are its items, 3 is the second header, and 4–6 are
        // its items.
        int sectionnum = 0;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = this.sections.get(section);
            int size = adapter.getCount() + 1;
            if (position == 0) {
                View headerView = headers.getView(sectionnum, convertView, parent);
                if (sectionnum == 0) {
                    // Only the first header uses the darker brown. Every later header uses the
                    // soft brown.
                    headerView.setBackgroundColor(context.getResources().getColor(R.color.tcg_brown_background));
                    return headerView;
                }
                headerView.setBackgroundColor(context.getResources().getColor(R.color.tcg_brown_soft));
                return headerView;
            }
            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }
            position -= size;
            sectionnum++;
        }
        // A position past the last section returns null.
        return null;
    }

}
