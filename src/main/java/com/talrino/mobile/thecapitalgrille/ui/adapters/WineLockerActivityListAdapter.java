/*
 * Lists activity names as text rows. After disableWineGift is called, the row whose text matches
 * the send-gift label, ignoring case, is drawn dimmed.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;

public class WineLockerActivityListAdapter extends CustomListAdapter {

  /**
   * Compared against the displayed item text, so it must match the item string apart from letter
   * case.
   */
  private static final String SEND_A_WINE_GIFT = "Send a Wine Gift";

  private boolean isWineGiftDisable = false;

  public WineLockerActivityListAdapter(Context context) {
    super(context);
  }

  /**
   * Only switches the flag on; rows already drawn change only when they are redrawn.
   */
  public void disableWineGift() {
    isWineGiftDisable = true;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    WineActivityListHolder wineActivityListHolder;
    if (convertView == null) {
      wineActivityListHolder = new WineActivityListHolder();
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.wine_activity_list_item, null);
      wineActivityListHolder.activityName = convertView.findViewById(R.id.wine_activity_name);
      convertView.setTag(wineActivityListHolder);
    } else {
      wineActivityListHolder = (WineActivityListHolder) convertView.getTag();
    }
    // Items must be Strings, or the cast throws ClassCastException.
    String activityItem = (String) getItem(position);
    wineActivityListHolder.activityName.setText(activityItem);
    if (isWineGiftDisable && activityItem.equalsIgnoreCase(SEND_A_WINE_GIFT)) {
      // Dims the matching row to 30% opacity.
      convertView.setAlpha(0.3f);
    }
    return convertView;
  }

  private class WineActivityListHolder {
    private TextView activityName;
  }
}
