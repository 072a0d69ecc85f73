/*
 * Builds one row per group of locker wines and appends the rows to a parent ViewGroup. Wines
 * collected through appendData are grouped by preparedTempData into tempData, with keyList
 * recording each new key in first-seen order. createView then inflates a row for each key, showing
 * the last wine of the group and the group size. appendData must run before createUI, because
 * createUI groups whatever wineData holds at that moment.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerWines;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WineLockerGiftInfoUtils {
    private Context mContext;
    private ViewGroup mParentView;
    private List<LockerWines> wineData;
    /**
     * Maps each group key to the wines that share it; one list is built per distinct key.
     */
    HashMap<String, List<LockerWines>> tempData;
    /**
     * Holds the keys in insertion order, because HashMap iteration order is unspecified and
     * createView reads groups by position.
     */
    List<String> keyList;

    public WineLockerGiftInfoUtils(Context mContext, ViewGroup mParentView) {
        this.mContext = mContext;
        this.mParentView = mParentView;
    // Starts empty, so appendData can add to it with addAll at any time.
    wineData=new ArrayList<>();
        tempData=new HashMap<>();
    }

    public void appendData(List<LockerWines> wineData) {
        this.wineData.addAll(wineData);
    }

    public void createUI() {


            createView();

    }

    private void createView() {
        // Grouping must run first, because it is the only place keyList is created and filled.
        preparedTempData();

    if(wineData!=null){
        // tempData.size() equals keyList.size(), since every new key is put into both, so
        // keyList.get(i) stays in range.
        for (int i=0;i<tempData.size();i++){
            LayoutInflater inflaterMain = LayoutInflater.from(mContext);
            View view = inflaterMain.inflate(R.layout.review_gift_by_wine_locker_adapter,  mParentView, false);
            ViewHolder itemHolder = new ViewHolder();
            itemHolder.mWineName = (TextView) view.findViewById(R.id.wine_gift_name);
            itemHolder.mWineVariety = (TextView) view.findViewById(R.id.wine_gift_variety);
            itemHolder.mTotalWine = (TextView) view.findViewById(R.id.wine_count_review_gift);
            List<LockerWines> list=tempData.get(keyList.get(i));

            if(!list.isEmpty()){
                // The text comes from the last wine in the group. For example, a group of three
                // bottles shows the third bottle's name and vintage, with "3" as its count.
                itemHolder.mWineName.setText(list.get(list.size()-1).getName()+" "+list.get(list.size()-1).getVintage());
                itemHolder.mWineVariety.setText(list.get(list.size()-1).getVarietalName());
                itemHolder.mTotalWine.setText(String.valueOf(list.size()));

            }


            mParentView.addView(view);
        }

        }

    }

    // Groups the wines by venue wine id, varietal, vintage and creation date.
    public void preparedTempData(){
        // keyList is created lazily on the first call; it stays null until then.
        if(keyList==null)
             keyList=new ArrayList<>();
      for (int i=0;i<wineData.size();i++){
          if(tempData!=null){
              // For example, venue wine id 12, varietal Merlot and vintage 2015 give a key that
              // starts with "12_Merlot_2015_", followed by the converted create date.
              String key=String.valueOf(wineData.get(i).getVenueWineID())+"_"+wineData.get(i).getVarietalName()+"_"+wineData.get(i).getVintage()+"_"+
                      CommonUtils.convertDateToLocalTime(wineData.get(i).getCreateDate());
              if(tempData.containsKey(key)){
                  tempData.get(key).add(wineData.get(i));
              }
              else{
                  List<LockerWines> list=new ArrayList<>();
                  list.add(wineData.get(i));
                  tempData.put(key,list);
                  keyList.add(key);
              }
          }
        }

    }

    private class ViewHolder {
        protected TextView mWineName, mWineVariety, mTotalWine;
    }

    public interface OnSelectWineGiftList {
        void onSelectWineGift(int itemIndex);
    }
}
