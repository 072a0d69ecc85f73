/*
 * Flattens an ordered set of named sections into one list in which each section shows a header row
 * followed by the rows of its own adapter. Every position lookup walks the sections in insertion
 * order and subtracts each section's size (its count plus one for the header) until the position
 * falls inside one. View types are offset the same way: type 0 is kept for headers, and each
 * section's own types are shifted past those of the sections before it.
 */
package com.dorvavio.droid.talrino.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

public class BaseSeparatedListAdapter extends BaseAdapter {

    /**
     * Keyed by header title; putting an existing title again replaces that section's adapter but
     * keeps its original place in the order.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    protected ArrayAdapter<String> headers;
    protected Context context;

    public final static int TYPE_SECTION_HEADER = 0;

    @Override
    public int getCount() {
        int total = 0;
        for (Adapter adapter : sections.values()) {
            // Items plus one header row per section, so sections of 3 and 0 items give 5
            // positions.
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        return getSection(position);
    }

    /**
     * With sections of 3 and 2 items, position 4 skips the first section (size 4) and lands on the
     * second header, while position 6 becomes 2 and maps to that section's item 1.
     */
    private Object getSection(int position) {
        for (Map.Entry<String, Adapter> entry : sections.entrySet()) {
            String key = entry.getKey();
            Adapter adapter = sections.get(key);
            int size = adapter.getCount() + 1;
            // check if position inside this section
            if (position == 0) {
                // Header positions return the map entry itself rather than an item.
                return entry;
            }
            if (position < size) {
                return adapter.getItem(position - 1);
            }
            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts at 1 because 0 is the header type; if the first section has 2 view types, the
        // second section's items report 3 plus their own type.
        int type = 1;
        for (Map.Entry<String, Adapter> entry : sections.entrySet()) {
            Adapter adapter = sections.get(entry.getKey());

            int size = adapter.getCount() + 1;
            // check if position inside this section
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            if (position < size) {
                return type + adapter.getItemViewType(position - 1);
            }
            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        // Positions past the last row return -1.
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // One type shared by all headers plus every section's own types, matching the offsets
        // built in getItemViewType.
        int total = 1;
        for (Adapter adapter : sections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public boolean isEnabled(int position) {
        // Out-of-range positions get -1, not the header type, so they count as enabled.
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    public void addSection(String section, Adapter adapter) {
        headers.add(section);
        sections.put(section, adapter);
    }
}
