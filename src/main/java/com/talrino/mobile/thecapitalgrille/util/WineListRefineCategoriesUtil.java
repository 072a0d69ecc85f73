/*
 * Builds a panel of tappable labels, one per string of the current data, inside one or more parent
 * views. Each tap toggles a label and records or removes its text, both under the label's category
 * header and in a flat list. Labels pre-selected by createRefineCategory(true) are also copied
 * into a snapshot. After every toggle, the current selection is compared with that snapshot and
 * the listener is told whether they differ. Call setListener before any toggle can happen, and
 * call appendData before createRefineCategory.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This Class is responsible for holding logic behind the the refine panel That
 * is Category Call
 * 
 * @param ViewGroup
 *            - this is parent view for the child view is set dynamically based
 *            on the data passed
 */
public class WineListRefineCategoriesUtil {

  /**
   * Gets true when the current selection differs from the snapshot taken at pre-selection, and
   * false when it matches.
   */
  public interface WineListRefineUtil {
    /**
     * helper function for status of the refresh button
     */
    void enableViewClick(boolean isSelected);
  }

  private Context mContext;
  private ViewGroup mParentView;
  private List<String> mData;
  /**
   * Selected label texts grouped by category header text; a key is removed once its list becomes
   * empty.
   */
  private HashMap<String, List<String>> data = new HashMap<String, List<String>>();
  /**
   * Per-category copy of the selection made while createRefineCategory(true) pre-selects labels;
   * compareData measures later changes against it.
   */
  private HashMap<String, List<String>> tempData = new HashMap<String, List<String>>();
  /**
   * Every parent view passed to the constructor or to setParentView, so clearAll can reach labels
   * in all of them.
   */
  private List<ViewGroup> parentContainers;
  WineListRefineUtil winesListListener;
  private List<String> listSelected = new ArrayList<String>();
  /**
   * Flat list of selected texts across all categories, in the order they were selected.
   */
  private List<String> mRefineData = new ArrayList<String>();
  private boolean isResize = true;

  /**
   * True only while createRefineCategory pre-selects labels, so that setData also snapshots into
   * tempData; a click resets it to false.
   */
  private boolean isFirstData = false;

  public WineListRefineCategoriesUtil(Context context, ViewGroup parentView) {
    mContext = context;
    mParentView = parentView;
    parentContainers = new ArrayList<ViewGroup>();
    parentContainers.add(parentView);
  }

  public void setParentView (ViewGroup parentView){
    mParentView = parentView;
    parentContainers.add(parentView);
  }

  public void sameValue(List<String> data) {
    if (data != null && !data.isEmpty()) {
      for (int i = 0; i < data.size(); i++) {
        String value = data.get(i);
        listSelected.add(value);
      }
    }
  }

  public void setResize(boolean resizeCheck) {
    isResize = resizeCheck;
  }

  /**
   * this helper function is to hold the current displayed data which is shown
   * in the refine panel This data will hold the information to create the model
   * object that will be used by the UI to update the list behind the refine
   * panel
   * </br>
   * 
   * @param data
   *            String list of data
   */
  public void appendData(List<String> data) {
    List<String> temp = new ArrayList<String>();
    if (data != null) {
      for (int i = 0; i < data.size(); i++) {
        temp.add(data.get(i));
      }
      // mData refers to the caller's list itself; a null argument leaves the previous list in
      // place.
      mData = data;
    }

  }

  /**
   * Inflates a label for each entry of the current data into the parent view
   * of the refine panel of the wine list screen
   * 
   * @param fClearAll
   *            true to select every created label and keep it as the initial
   *            selection
   */
  public void createRefineCategory(boolean fClearAll) {
    // Nothing is inflated until appendData has supplied a list.
    if (mData == null) return;

    for (int i = 0; i < mData.size(); i++) {
      // attachToRoot is false, so the row is added explicitly further down, after it is sized.
      View convertView = LayoutInflater.from(mContext).inflate(
          R.layout.wine_list_search_refine, mParentView,
          false);
      if (mData.get(i) != null) {
        RefineCategoryViewHolder holder = new RefineCategoryViewHolder();
        holder.mLabel = (TextView) convertView
            .findViewById(R.id.SelectedRefinedItem);
        holder.mLabel.setText(mData.get(i));
        holder.mLabel.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            TextView txtview = (TextView) v;
            isFirstData = false;
            setSelected(txtview);
          }
        });
        // size the label depending on its text size
        if (isResize) {
          // getTextSize is in pixels and the sizes set are raw pixels: a 40px text gets 140x470,
          // while a 48px text gets 180x520.
          if (holder.mLabel.getTextSize() < 45) {
            holder.mLabel.setHeight(140);
            holder.mLabel.setWidth(470);
          } else {
            holder.mLabel.setHeight(180);
            holder.mLabel.setWidth(520);
          }
        }

        mParentView.addView(convertView);

        if (fClearAll){
          // The child is looked up by the data index and cast to TextView, so this needs the
          // parent to start empty, no earlier entry skipped as null, and the inflated root to be
          // the label itself.
          TextView label = (TextView) mParentView.getChildAt(i);
          isFirstData = true;
          setSelected(label);
        }

      }
    }
  }

  private void setSelected(TextView txtView) {
    Resources res = mContext.getResources();
    // A null or 0 tag means unselected; the tag flips between 1 and 0 on each call.
    if (txtView.getTag() == null || txtView.getTag().equals(0)) {
      txtView.setTag(1);
      setData(txtView);
      txtView.setBackgroundColor(res
          .getColor(R.color.tcg_brown));
      txtView.setTextColor(res.getColor(R.color.white));
    } else {
      txtView.setTag(0);
      removeData(txtView);
      txtView.setBackground(res
              .getDrawable(R.drawable.cg_border_refine));
      txtView.setTextColor(res.getColor(R.color.tcg_brown));
    }

    boolean isSelected = compareData();
    // The listener is called unconditionally, so setListener must have run before the first
    // toggle.
    winesListListener.enableViewClick(isSelected);

  }

  /**
   * Deselects every label of all the parent containers
   */
  public void clearAll() {
    for (ViewGroup parentView : parentContainers) {
      for (int i = 0; i < parentView.getChildCount(); i++) {
        // Forcing tag 1 first sends setSelected into its deselect branch, so every label ends
        // unselected whatever its state, and the listener is called once per label.
        parentView.getChildAt(i).setTag(1);
        setSelected((TextView) parentView.getChildAt(i));
      }
    }

  }

  private void setData(TextView txtview) {
    // The category key is the text of the first child of the LinearLayout three levels above the
    // label; that child must be a TextView.
    LinearLayout parentlayout = (LinearLayout) txtview.getParent().getParent()
        .getParent();

    String key = ((TextView) parentlayout.getChildAt(0)).getText().toString();
    boolean isKey = false;
    List<String> template = new ArrayList<String>();

    // containsKey gives the same answer on every pass; with an empty map the loop is skipped and a
    // new list is started.
    for (int i = 0; i < data.size(); i++) {
      if (data.containsKey(key)) {
        isKey = true;
        break;
      }
    }
    if (isKey)
      template = data.get(key);
    template.add(txtview.getText().toString());
    data.put(key, template);
    mRefineData.add(txtview.getText().toString());
    // tempData gets its own copy, so later clicks that change this category's list leave the
    // snapshot as it was.
    if (isFirstData) setTempData(key, template);
  }

  private void setTempData(String key, List<String> data) {
    List<String> temp = new ArrayList<String>();
    temp.addAll(data);
    if (tempData == null) tempData = new HashMap<String, List<String>>();
    tempData.put(key, temp);
  }

  private void removeData(TextView txtview) {

    LinearLayout parentlayout = (LinearLayout) txtview.getParent().getParent()
        .getParent();
    String key = ((TextView) parentlayout.getChildAt(0)).getText().toString();
    boolean isKey = false;
    List<String> template = new ArrayList<String>();
    for (int i = 0; i < data.size(); i++) {
      if (data.containsKey(key)) {
        isKey = true;
        break;
      }
    }
    if (mRefineData != null && !mRefineData.isEmpty()) {
      template.addAll(mRefineData);

      // Entries are compared trimmed and without regard to case against the label text.
      for (int i = 0; i < mRefineData.size(); i++) {
        String value = mRefineData.get(i).trim();
        if (txtview.getText().toString().equalsIgnoreCase(value)) {
          mRefineData.remove(i);
        }
      }
    }

    // This removes only the first exact match from the category's list.
    if (isKey) data.get(key).remove(txtview.getText().toString());
    // Dropping empty categories keeps data.size() equal to the number of categories with a
    // selection, which compareData compares against tempData.size().
    if (data.get(key) != null && data.get(key).isEmpty()) data.remove(key);

  }

  public HashMap<String, List<String>> getData() {
    return data;
  }

  public List<String> getRefineKeyData() {
    return mRefineData;
  }

  public void setListener(WineListRefineUtil listener) {
    winesListListener = listener;
  }

  /**
   * Returns true (changed) unless both maps hold the same number of categories and each one
   * checked matches. Each pass checks the next unchecked key, in the order Vintage, Flavors,
   * Region, Size, Price; keys outside these five are never compared. Example: snapshot
   * {Region:[A,B]} and current {Region:[B,A]} give false, while current {Region:[A]} gives true.
   * With both maps empty, the result is false.
   */
  private boolean compareData() {
    boolean isSelected = true;
    if (tempData.size() == data.size()) {
      isSelected = false;
      boolean isVintage = false, isFlavor = false, isRegion = false, isSize = false, isPrice = false;
      for (int i = 0; i < data.size(); i++) {
        if (data.containsKey("Vintage") && !isVintage) {
          isSelected = isSameValue("Vintage", isVintage);
          isVintage = true;
        } else if (data.containsKey("Flavors") && !isFlavor) {
          isSelected = isSameValue("Flavors", isFlavor);
          isFlavor = true;
        } else if (data.containsKey("Region") && !isRegion) {
          isSelected = isSameValue("Region", isRegion);
          isRegion = true;
        } else if (data.containsKey("Size") && !isSize) {
          isSelected = isSameValue("Size", isSize);
          isSize = true;
        } else if (data.containsKey("Price") && !isPrice){
          isSelected = isSameValue("Price", isPrice);
          isPrice = true;
        }
        if (isSelected) break;
      }
    }
    return isSelected;
  }

  /**
   * Returns true when the category differs. Both lists must exist and be the same size, and each
   * current value must appear in the snapshot, ignoring case. Duplicates are not counted, so [A,
   * A] against [A, B] counts as unchanged.
   */
  private boolean isSameValue(String key, boolean isTriggered) {
    boolean isSelected = false;
    if (data.get(key) == null || tempData.get(key) == null) {
      isSelected = true;
    } else if (data.get(key).size() != tempData.get(key).size()) {
      isSelected = true;
    } else if (isTriggered) {
      isSelected = true;
    } else {
      for (int i = 0; i < data.get(key).size(); i++) {
        String value = data.get(key).get(i);
        boolean isValue = false;

        for (int j = 0; j < tempData.get(key).size(); j++) {
          String temp = tempData.get(key).get(j);
          if (value.equalsIgnoreCase(temp)) {
            isValue = true;
            break;
          }
        }
        if (!isValue) {
          isSelected = true;
          break;
        }

      }
    }
    return isSelected;
  }

  /**
   * Created anew for each row and not attached to the view, so it lives only during
   * createRefineCategory.
   */
  class RefineCategoryViewHolder {
    TextView mLabel;

  }

}
