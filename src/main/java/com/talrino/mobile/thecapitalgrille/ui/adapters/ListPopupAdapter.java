/*
 * Shows a list of option entries, one text row each with a divider between rows, reading straight
 * from the list the caller passes in.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.dorvavio.droid.talrino.ui.model.MoreOptionsMenu;

import java.util.List;

public class ListPopupAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<MoreOptionsMenu> mOptionList;


    public ListPopupAdapter(Context context, List<MoreOptionsMenu> optionList) {
        mOptionList = optionList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mOptionList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOptionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view;
        ViewHolder viewHolder;
        // Inflates the row and caches its title and divider on first use; recycled rows read them
        // back from the tag, so the lookups run once per view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.talrino_option_item_layout, viewGroup, false);
            viewHolder.title = (TextView) view
                    .findViewById(R.id.talrino_oprion_layout_title);
            viewHolder.divider = view.findViewById(R.id.talrino_option_layout_divider);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        MoreOptionsMenu option = mOptionList.get(position);
        String title;
        // The description wins over the name when present, and a price above zero is appended:
        // 12.5 becomes " ($12.50)", formatted in the default locale.
        if(option.getDescription() != null) {
            title = option.getDescription();
        } else {
            title = option.getName();
        }

        if (option.getPrice() > 0.0) {
            title = title + String.format(" ($%.2f)", option.getPrice());
        }
        viewHolder.title.setText(title);
        // The divider is set both ways because a recycled view may still carry the last row's
        // hidden divider; only the final row has none.
        if (position == getCount() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        return view;
    }

    static class ViewHolder {
        TextView title;
        View divider;
    }

}
