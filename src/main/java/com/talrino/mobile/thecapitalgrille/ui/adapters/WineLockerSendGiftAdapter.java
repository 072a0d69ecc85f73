/*
 * Shows one text row per wine locker holding that locker's name, reusing row views through a
 * holder kept in each row's tag. addNewData replaces the backing list and triggers a redraw, and
 * getLockerListName returns that same list reference, so a row position maps directly to an index
 * in it.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;

import java.util.List;

public class WineLockerSendGiftAdapter extends BaseAdapter {

    private Context mContext;
    private List<WineLockerListModel> wineLockerBrowseList;

    /**
     * Constructor to get locker list
     */
    public WineLockerSendGiftAdapter(Context context, List<WineLockerListModel> wineLockerBrowseList) {

        mContext = context;
        this.wineLockerBrowseList = wineLockerBrowseList;
    }

    @Override
    public int getCount() {
        return wineLockerBrowseList.size();
    }

    @Override
    public Object getItem(int position) {
        return wineLockerBrowseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item if the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The model is read before the reuse check, so both new and recycled rows get this
        // position's data.
        WineLockerListModel wineLockerListModel = wineLockerBrowseList.get(position);
        SendGiftHolder holder;

        if (convertView == null) {
            // Attach is false because the list view adds the returned row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_wine_locker_send_gift_adapter, parent,
                    false);
            holder = new SendGiftHolder();
            holder.lockerWineName = convertView.findViewById(R.id.locker_name_list);
            convertView.setTag(holder);
        } else {
            holder = (SendGiftHolder) convertView.getTag();
        }

        // Set on every call so a recycled row never keeps the previous locker's name.
        holder.lockerWineName.setText(wineLockerListModel.getName());

        return convertView;
    }

    /**
     * @param wineLockerListModelArrayList using to add new data to adapter
     */
    public void addNewData(List<WineLockerListModel> wineLockerListModelArrayList) {

        // Keeps the caller's list reference, not a copy, and notifyDataSetChanged makes the list
        // request fresh rows.
        wineLockerBrowseList = wineLockerListModelArrayList;
        notifyDataSetChanged();
    }

    public List<WineLockerListModel> getLockerListName() {

        return wineLockerBrowseList;
    }

    private class SendGiftHolder {

        private TextView lockerWineName;

    }
}
