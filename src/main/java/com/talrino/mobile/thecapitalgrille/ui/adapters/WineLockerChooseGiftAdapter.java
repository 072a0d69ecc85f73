/*
 * Shows wine groups for choosing gift bottles and tracks how many bottles are picked from each
 * group, keyed by row position. getView records each row's bottle list in wineSize. setSelectedPos
 * uses that list to step a tapped row's count against a remaining-bottle budget, which it returns.
 * getSelectedData and getWineCountAvailable read the picks back. Taps on the row body, count area
 * and flag go to the registered listener, and clearCount resets all picks and redraws.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerWines;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListMappingAdapterModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WineLockerChooseGiftAdapter extends BaseAdapter {

  private Context mContext;
  private List<WineLockerListMappingAdapterModel> mData;
  /**
   * Bottles picked per row position, kept in the order they were picked.
   */
  private Map<Integer, List<LockerWines>> lockerWinesList = new HashMap<>();
  /**
   * Number of bottles picked per row position.
   */
  private Map<Integer, Integer> selectedBottles = new HashMap<>();
  WineLockerDetailList winesListener;
  /**
   * Each row's full bottle list, filled as rows are drawn; setSelectedPos reads it.
   */
  private Map<Integer, List<LockerWines>> wineSize = new HashMap<>();
  /**
   * Stays false until the first setSelectedPos call; until then every count shows 0.
   */
  private boolean isFirstView = false;
  private boolean isMaxWine;
  List<LockerWines> allWines;

  public WineLockerChooseGiftAdapter(Context context, List<WineLockerListMappingAdapterModel> data) {
    this.mContext = context;
    this.mData = data;
  }

  @Override
  public int getCount() {
    return mData.size();
  }

  @Override
  public Object getItem(int position) {
    return mData.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ChooseGiftHolder chooseGiftHolder;
    final WineLockerListMappingAdapterModel wineList = (WineLockerListMappingAdapterModel) getItem(position);
    wineSize.put(position, wineList.getLockerWines());
    // A recycled view is reused only when its count area is tagged with this same position.
    // Otherwise a fresh view is inflated, so the position the count click reads from the tag
    // always matches the row.
    if (convertView == null || (convertView != null && (int) (((ChooseGiftHolder)convertView.getTag()))
        .wineCountContent.getTag() != position)) {
      chooseGiftHolder = new ChooseGiftHolder();
      convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_wine_gift_item_list, parent, false);
      chooseGiftHolder.wineName = convertView.findViewById(R.id.owner_wine_name);
      chooseGiftHolder.wineVarietal = convertView.findViewById(R.id.wine_info);
      chooseGiftHolder.wineQty = convertView.findViewById(R.id.wine_notification_count);
      chooseGiftHolder.winePurchased = convertView.findViewById(R.id.wine_purchased_date);
      chooseGiftHolder.wineListLayout = convertView.findViewById(R.id.wine_list_container);
      chooseGiftHolder.wineCount = convertView.findViewById(R.id.wine_count);
      chooseGiftHolder.wineCountContent = convertView.findViewById(R.id.wine_count_layout);
      chooseGiftHolder.wineListContent = convertView.findViewById(R.id.wine_list_layout);
      chooseGiftHolder.flagLayout = convertView.findViewById(R.id.flag_layout);
      // Carries the row position to the count click listener.
      chooseGiftHolder.wineCountContent.setTag(position);
      convertView.setTag(chooseGiftHolder);
    } else {
      chooseGiftHolder = (ChooseGiftHolder) convertView.getTag();
    }
    // When the gift limit is reached, the row list is disabled and drawn at half opacity; count
    // taps are also ignored below.
    if (!isMaxWine) {
      chooseGiftHolder.wineListLayout.setEnabled(true);
      chooseGiftHolder.wineListLayout.setAlpha(1.0f);
    } else {
      chooseGiftHolder.wineListLayout.setEnabled(false);
      chooseGiftHolder.wineListLayout.setAlpha(0.5f);
    }
    chooseGiftHolder.wineListContent.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (winesListener != null) {
          List<LockerWines> lockerWines = wineList.getLockerWines();
          winesListener.onWineDetailItemClick(lockerWines);
        }
      }
    });
    chooseGiftHolder.wineCountContent.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Takes the position from the view tag, not from the enclosing parameter.
        int position = (int) v.getTag();
        if (winesListener != null && !isMaxWine) {
          winesListener.onWineCountItemClick(position);
        }
      }
    });
    chooseGiftHolder.flagLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Not null-checked, so setListener must be called before a flag tap.
        winesListener.onWineFlagClick();
      }
    });
    chooseGiftHolder.wineName.setText(wineList.getWineName() + " " + wineList.getWineVintage());
    chooseGiftHolder.wineQty.setText(String.valueOf(wineList.getLockerWines().size()));
    String purchase = CommonUtils.convertDateToLocalTime(wineList.getWinePurchased());
    chooseGiftHolder.winePurchased.setText(purchase);
    chooseGiftHolder.wineVarietal.setText(wineList.getWineVarietal());
    setWineCountView(chooseGiftHolder, position);
    return convertView;
  }

  public void setListener(WineLockerDetailList winesFragment) {
    this.winesListener = winesFragment;
  }

  public void setIsMaxWine(boolean isMaxWine) {
    this.isMaxWine = isMaxWine;
  }

  public void setAllWines(List<LockerWines> allWines) {
    this.allWines = allWines;
  }

  public List<LockerWines> getAllWines() {
    return this.allWines;
  }

  /**
   * Steps a row's pick count by one and returns the new budget. For a row of 3 bottles with none
   * picked and a budget of 5, it picks bottle 0, sets the count to 1 and returns 4. Needs getView
   * to have drawn the position first so wineSize holds its list.
   */
  public int setSelectedPos(int position, int maxWineCount) {
    isFirstView = true;
    int wineCount = 0;
    if (selectedBottles.containsKey(position)) {
      wineCount = selectedBottles.get(position);
    }
    // Picks only while bottles remain in the row and the budget is positive; otherwise the row
    // resets.
    if (wineSize.get(position).size() > wineCount && maxWineCount > 0) {
      selectedBottles.put(position, ++wineCount);
      if (lockerWinesList.containsKey(position)) {
        List<LockerWines> selectedWines = lockerWinesList.get(position);
        if (selectedWines == null) {
          selectedWines = new ArrayList<>();
        }
        // Picks the next bottle in list order: a count of n takes index n-1.
        selectedWines.add(wineSize.get(position).get(wineCount - 1));
      } else {
        List<LockerWines> selectedWines = new ArrayList<>();
        selectedWines.add(wineSize.get(position).get(wineCount - 1));
        lockerWinesList.put(position, selectedWines);
      }
      maxWineCount = maxWineCount - 1;
    } else {
      // With all 3 bottles picked and a budget of 2, the row resets to 0 and drops its picks, and
      // the 3 freed bottles are returned to the budget, giving 5.
      selectedBottles.put(position, 0);
      lockerWinesList.remove(position);
      maxWineCount = wineCount + maxWineCount;
    }
    return maxWineCount;
  }

  private void setWineCountView(ChooseGiftHolder holder, int position) {
    if (isFirstView && selectedBottles.containsKey(position)) {
      holder.wineCount.setText(String.valueOf(selectedBottles.get(position)));
    } else {
      holder.wineCount.setText("0");
    }
  }

  /**
   * Returns the total number of bottles picked across all rows, not the number left; an empty map
   * gives 0.
   */
  public int getWineCountAvailable() {
    int wineCount = 0;
    if (!selectedBottles.isEmpty()) {
      for (Map.Entry<Integer, Integer> value : selectedBottles.entrySet()) {
        wineCount += selectedBottles.get(value.getKey());
      }
    }
    return wineCount;
  }

  /**
   * Collects picks in row order from 0 to getCount()-1, each row's bottles in the order they were
   * picked.
   */
  public List<LockerWines> getSelectedData() {
    List<LockerWines> selectedData = new ArrayList<>();
    if (lockerWinesList != null && !lockerWinesList.isEmpty()) {
      for (int i = 0; i < getCount(); i++) {
        if (lockerWinesList.containsKey(i)) {
          selectedData.addAll(lockerWinesList.get(i));
        }
      }
    }
    return selectedData;
  }

  /**
   * Clears all picks and redraws. isFirstView stays true, and the budget the caller holds is not
   * changed here.
   */
  public void clearCount() {
    selectedBottles.clear();
    lockerWinesList.clear();
    notifyDataSetChanged();
  }

  /**
   * Callbacks to the host for detail taps with the row's bottles, count taps with the row
   * position, and flag taps.
   */
  public interface WineLockerDetailList {
    void onWineDetailItemClick(List<LockerWines> data);

    void onWineCountItemClick(int position);

    void onWineFlagClick();
  }

  private class ChooseGiftHolder {
    private TextView wineName;
    private TextView wineVarietal;
    private TextView wineQty;
    private TextView winePurchased;
    private TextView wineCount;
    private LinearLayout wineListLayout;
    private FrameLayout flagLayout;
    private LinearLayout wineCountContent;
    private LinearLayout wineListContent;
  }
}
