/*
 * Binds a list of wine locker models to list rows, inflating each row layout once and reusing it
 * through a holder of its child views stored as the row's tag. getView first stores the item for
 * the position in the shared field wineLockerBrowse and then calls setView, which reads only that
 * field, so setView depends on getView having set it just before. Each row shows the name, a
 * bottle count with a singular or plural label, and a lock icon and arrow chosen by the item's
 * visibility text. addNewData swaps in a new list and asks the list view to redraw.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;

import java.util.List;

/**
 * wine locker public adapter
 */
public class WineLockerPublicAdapter extends BaseAdapter {

    /**
     * Matched ignoring case against the item's visibility, so "Private" or "PRIVATE" also match,
     * while any other value, null included, takes the public branch.
     */
    private static final String PRIVATE = "private";
    private List<WineLockerListModel> wineLockerBrowseList;
    /**
     * Holds the model of the row being bound, overwritten on every getView call and read by
     * setView.
     */
    private WineLockerListModel wineLockerBrowse;
    private Context context;


    public WineLockerPublicAdapter(Context context, List<WineLockerListModel> wineLockerBrowseList) {

        this.context = context;
        this.wineLockerBrowseList = wineLockerBrowseList;

    }

    @Override
    public int getCount() {
        // The list from the constructor or addNewData is read directly, so it must not be null.
        return wineLockerBrowseList.size();
    }

    @Override
    public Object getItem(int position) {
        return wineLockerBrowseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids are not stable across addNewData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WineLockerPublicHolder holder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Must run before setView, which takes its data from this field rather than from a
        // parameter.
        wineLockerBrowse = wineLockerBrowseList.get(position);


        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child lookups are cached in a new holder; otherwise the cached holder is taken from the
        // tag.
        if (convertView == null) {
            // Attach is false because the list view adds the returned row itself.
            convertView = inflater.inflate(R.layout.wine_locker_public_list, parent,
                    false);
            holder = new WineLockerPublicHolder();
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.lock_icon);
            holder.wineName = (TextView) convertView.findViewById(R.id.wine_name);
            holder.wineStock = (TextView) convertView.findViewById(R.id.wine_stock);
            holder.arrowButton =
                    (ImageView) convertView.findViewById(R.id.accordion_arrow_image);
            holder.wineDetails =
                    (LinearLayout) convertView.findViewById(R.id.wine_locker_details);
            convertView.setTag(holder);

        } else {
            holder = (WineLockerPublicHolder) convertView.getTag();
        }

        setView(holder);
        return convertView;

    }

    protected void setView(WineLockerPublicHolder holder) {

        holder.wineName.setText(wineLockerBrowse.getName());
        // Built from the name text just set and used only for the content description below.
        String lockerName = holder.wineName.getText() + "locker";
        // A count of 1 gives "1 bottle"; 0 or 3 give "0 bottles" and "3 bottles".
        if (wineLockerBrowse.getWineCount() != 1) {
            holder.wineStock.setText(String.valueOf(wineLockerBrowse.getWineCount() + " bottles"));
        } else {
            holder.wineStock.setText(String.valueOf(wineLockerBrowse.getWineCount() + " bottle"));
        }
        // Both branches set the icon and the arrow visibility, because a recycled row may still
        // show the previous item's state.
        if (PRIVATE.equalsIgnoreCase(wineLockerBrowse.getVisibility())) {
            holder.lockIcon.setImageResource(R.drawable.private_lock_icon);
            holder.arrowButton.setVisibility(View.GONE);
        } else {
            holder.lockIcon.setImageResource(R.drawable.public_lock_icon);
            holder.arrowButton.setVisibility(View.VISIBLE);
        }
        holder.wineDetails.setContentDescription(lockerName + ". Double tap here to go to " +
                "locker details");
    }

    /**
     * @param wineLockerBrowseList using to update adapter data
     */
    public void addNewData(List<WineLockerListModel> wineLockerBrowseList) {

        this.wineLockerBrowseList = wineLockerBrowseList;
        notifyDataSetChanged();

    }

    /**
     * Caches the row's child views so recycled rows skip repeated findViewById lookups.
     */
    private class WineLockerPublicHolder {

        private ImageView lockIcon;
        private ImageView arrowButton;
        private TextView wineName;
        private TextView wineStock;
        private LinearLayout wineDetails;
    }
}
