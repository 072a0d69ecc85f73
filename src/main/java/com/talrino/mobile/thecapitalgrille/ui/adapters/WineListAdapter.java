/*
 * Fills one ListView row per LockerWines item with the wine name joined to its create date, the
 * region name and a checkbox. Recycled rows are reused through a holder stored in the view tag.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerWines;

public class WineListAdapter extends CustomListAdapter {

  public WineListAdapter(Context context) {
    super(context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LockerWinesItem wineItem;
    // Items must be LockerWines; any other type throws ClassCastException.
    LockerWines wine = (LockerWines) getItem(position);
    if (convertView == null) {
      // Inflated with a null parent, so layout params on the XML root are not applied.
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.wine_gift_notification_item, null);
      wineItem = new LockerWinesItem();
      wineItem.mWineGiftNotifOwnerWineName = convertView.findViewById(R.id.wine_gift_notif_owner_wine_name);
      wineItem.mWineGiftNotifInfo = convertView.findViewById(R.id.wine_gift_notif_info);
      wineItem.mWineGiftNotifCheckBox = convertView.findViewById(R.id.wine_gift_notif_checkbox);
      // Storing the holder on the view lets recycled rows skip the findViewById lookups.
      convertView.setTag(wineItem);
    } else {
      wineItem = (LockerWinesItem) convertView.getTag();
    }

    // The name and the create date are joined with no separator between them.
    wineItem.mWineGiftNotifOwnerWineName.setText(wine.getName() + wine.getCreateDate());
    wineItem.mWineGiftNotifInfo.setText(wine.getRegionName());
    wineItem.mWineGiftNotifCheckBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

      }
    });
    return convertView;
  }

  private class LockerWinesItem {
    private TextView mWineGiftNotifOwnerWineName;
    private TextView mWineGiftNotifInfo;
    private CheckBox mWineGiftNotifCheckBox;
  }

}
