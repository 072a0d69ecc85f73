/*
 * Flattens several section adapters into one list with a header row before each section, using the
 * sections map and headers adapter inherited from BaseSeparatedListAdapter. getView walks the
 * sections in key order to decide whether a flat position is a header or an item. Headers can be
 * tinted with a colour resource set through setBackgroundColor. setNewFavoriteData swaps the data
 * of one section's favourite adapter and refreshes the list.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;

import com.talrino.mobile.thecapitalgrille.R;
import com.dorvavio.droid.talrino.ui.adapters.BaseSeparatedListAdapter;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.util.List;

/**
 * Adapter is used to return view data
 */
public class SeparatedListAdapter extends BaseSeparatedListAdapter {
    /**
     * Colour resource id for headers; 0 means headers keep their layout's own background.
     */
    private int backGroundColorId = 0;

    public SeparatedListAdapter(Context context, int viewId) {
        super();
        this.context = context;
        // A viewId of 0 falls back to the list_header layout. Either layout must contain
        // header_list_tittle, the text view that ArrayAdapter fills for each header.
        if (viewId != 0) {
            headers = new ArrayAdapter<>(context, viewId, R.id.header_list_tittle);
        } else {
            headers = new ArrayAdapter<>(context, R.layout.list_header, R.id.header_list_tittle);
        }

    }

    public void setBackgroundColor(int backgroundColor) {
        this.backGroundColorId = backgroundColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionNum = 0;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            // Each section spans its item count plus one header row. With sections of 2 and 3
            // items, position 0 is the first header and 1 and 2 are its items 0 and 1. Position 3
            // becomes 0 after subtracting 3, so it is the second header, and 5 is that section's
            // item 1.
            int size = adapter.getCount() + 1;
            if (position == 0) {
                // The colour is set on the header view that is returned.
                if (backGroundColorId != 0) {
                    View header = headers.getView(sectionNum, convertView, parent);
                    // getColor resolves the stored resource id to an actual colour before tinting
                    // the header.
                    header.setBackgroundColor(
                            context.getResources().getColor(backGroundColorId));
                    return header;
                } else {
                    return headers.getView(sectionNum, convertView, parent);
                }
            }
            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }
            position -= size;
            sectionNum++;
        }
        // A position past the end of the last section returns null.
        return null;
    }

    /**
     * Set new search favorite data. Load data in adapter of each section.
     *
     * @param sectionTitle       section title
     * @param searchOutletModels search outlet data
     */
    public void setNewFavoriteData(String sectionTitle, List<RestaurantDetail> searchOutletModels) {
        // The section title must map to a FavoriteRestaurantAdapter, as the cast and the call have
        // no check. It is then put back under the same key, and notifyDataSetChanged redraws the
        // flattened list.
        FavoriteRestaurantAdapter adapter = (FavoriteRestaurantAdapter) sections.get(sectionTitle);
        adapter.setNewData(searchOutletModels);
        sections.put(sectionTitle, adapter);
        notifyDataSetChanged();
    }
}
