/*
 * Binds each LockerWines in the given list to one row of a confirmation list, showing the name
 * with its vintage and, below it, the varietal. Rows are recycled by Android, so each row keeps
 * its two text views in a holder stored as the view's tag.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerWines;

import java.util.List;

public class WineLockerConfirmationAdapter extends BaseAdapter {
    private Context mContext;
    private List<LockerWines> mLockerWines;

    public WineLockerConfirmationAdapter(Context context, List<LockerWines> wineLockerWines) {
        this.mContext = context;
        this.mLockerWines = wineLockerWines;
    }

    @Override
    public int getCount() {
        return mLockerWines.size();
    }

    @Override
    public Object getItem(int position) {
        return mLockerWines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id, so an id names whatever wine sits at that index now,
        // not a particular wine.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LockerWines item = (LockerWines) getItem(position);
        ConfirmationHolder holder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // views are looked up once. Passing parent with false gives the row its layout params
        // without attaching it here.
        if (convertView == null) {
            holder = new ConfirmationHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wine_confirmation_list_item, parent, false);
            holder.mWineName = (TextView) convertView.findViewById(R.id.wine_name);
            holder.mWineVarietal = (TextView) convertView.findViewById(R.id.wine_varietal_info);
            convertView.setTag(holder);
        } else {
            holder = (ConfirmationHolder) convertView.getTag();
        }
        // Name and vintage are joined with one space, so a name of "Reserve" and a vintage of 2015
        // show as "Reserve 2015".
        holder.mWineName.setText(item.getName() + " " + item.getVintage());
        holder.mWineVarietal.setText(item.getVarietalName());
        return convertView;
    }

    private class ConfirmationHolder {
        private TextView mWineName;
        private TextView mWineVarietal;
    }

}
