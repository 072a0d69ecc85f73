/*
 * Binds gift wine entries to list rows, reusing each row's views through a holder kept in the view
 * tag. getView takes the row's GiftWine from getItem and fills in the name with vintage, the
 * varietal and a count. It then shows or hides the count box from how many venue wine IDs the
 * notification holds, but only when the parent is "wineGiftNotification".
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.GiftWine;
import com.talrino.mobile.thecapitalgrille.ui.model.ViewGiftNotification;

public class WineGiftNotificationAdapter extends CustomListAdapter{

    /**
     * Its venue wine ID list decides whether each row's count box shows; when it is null, getView
     * does not touch the box's visibility.
     */
    private ViewGiftNotification itemWineGift;
    /**
     * Compared with "wineGiftNotification" to turn on the count box rule.
     */
    private String parentFragment;

    /**
     * Holds a row's child views and is stored in the row's tag, so findViewById runs only once for
     * each inflated row.
     */
    private class WineGiftListNotification {
        private TextView mCountWineGift;
        private TextView mNameWineGift;
        private TextView mVarietalWineGift;
        private LinearLayout mBoxWineGift;
    }

    public WineGiftNotificationAdapter(final Context context, final String giftImageUrl,
                                       final ViewGiftNotification itemWineGift, String parentFragment) {
        super(context);
        this.itemWineGift = itemWineGift;
        this.parentFragment = parentFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftWine wineItem = (GiftWine) getItem(position);
        WineGiftListNotification wineGift;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is built and tagged; otherwise the holder is read back from the tag.
        if (convertView == null) {
            wineGift = new WineGiftListNotification();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.view_gift_item_list, parent, false);
            wineGift.mCountWineGift = convertView.findViewById(R.id.count_wine_gift);
            wineGift.mNameWineGift = convertView.findViewById(R.id.name_wine_gift);
            wineGift.mVarietalWineGift = convertView.findViewById(R.id.varietal_wine_gift);
            wineGift.mBoxWineGift = convertView.findViewById(R.id.box_count_wine_gift);
            convertView.setTag(wineGift);
        } else {
            wineGift = (WineGiftListNotification) convertView.getTag();
        }
        if ((itemWineGift != null) && (!itemWineGift.getVenueWineIDs().isEmpty())
                && ("wineGiftNotification".equals(parentFragment))) {

            // With exactly one venue wine ID the count box is hidden, and with two or more it is
            // shown; an empty list never reaches here because of the check above.
            if (itemWineGift.getVenueWineIDs().size() == 1) {
                wineGift.mBoxWineGift.setVisibility(View.GONE);
            } else {
                wineGift.mBoxWineGift.setVisibility(View.VISIBLE);
            }
        }
        // A null item leaves the row's texts as they were set on an earlier bind.
        if (wineItem != null) {
            setDataWineDetails(wineItem, wineGift);
        }
        return convertView;
    }

    private void setDataWineDetails(final GiftWine wineItem, final WineGiftListNotification wineGift) {
        // Name and vintage are joined by one space, e.g. "Reserve" and "2015" give "Reserve 2015".
        wineGift.mNameWineGift.setText(wineItem.getName() + " " + wineItem.getVintage());
        wineGift.mVarietalWineGift.setText(wineItem.getVarietal());
        // Every row shows a count of 1, whatever the item.
        wineGift.mCountWineGift.setText(String.valueOf(1));
    }
}
