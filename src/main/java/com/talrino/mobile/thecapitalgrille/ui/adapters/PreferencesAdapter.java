/*
 * Shows preference options as a grid of toggle tiles: brown with light text when selected, white
 * with brown text when not. Each bind copies the item's checked state into the recycled holder and
 * paints the tile to match. It also keeps a list of selected positions in step. Each tap flips the
 * holder, the row's item and the option at the same position in the InterestPreferenceModel. It
 * then updates that list and notifies the listener with the category name. The click listener must
 * be set before any tile is tapped.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.ui.model.InterestPreferenceModel;
import com.dorvavio.droid.talrino.ui.model.PreferenceModel;

import java.util.ArrayList;
import java.util.List;

public class PreferencesAdapter extends CustomListAdapter {

    private ItemClickedListener itemClickedListener;
    /**
     * Latches: once isSelectedItem finds a recorded position, this stays true for the life of the
     * adapter.
     */
    private boolean hasSelected = false;
    /**
     * Positions are stored as decimal strings, so position 3 is "3". Because the argument is a
     * String, remove drops the matching entry rather than treating it as an index.
     */
    private List<String> mSelectedArray = new ArrayList<>();
    private String mPreferenceName;
    private InterestPreferenceModel interestPreferenceModel;

    public interface ItemClickedListener {
        void onItemClick(int position, boolean isSelected, String prefCategoryName);
    }

    /**
     * Per-tile cache; isSelected mirrors the bound item's checked flag and is the value the tap
     * handler toggles.
     */
    private static class ItemScreenHolder {
        PreferenceModel item;
        TextView itemText;
        LinearLayout itemLayout;
        boolean isSelected;
    }

    /**
     * preferencesName is passed back with every click so the listener can tell which category a
     * tap came from. The model must hold its options at the same positions as this adapter's
     * items, because taps index into it by position.
     */
    public PreferencesAdapter(final Context context, String preferencesName, final InterestPreferenceModel model) {
        super(context);
        mPreferenceName = preferencesName;
        interestPreferenceModel = model;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemScreenHolder itemScreenHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.preferences_grid_view, parent, false);
            itemScreenHolder = new ItemScreenHolder();
            itemScreenHolder.itemLayout = convertView.findViewById(R.id.gridItem);
            itemScreenHolder.itemText = convertView.findViewById(R.id.preferencesTextView);
            convertView.setTag(itemScreenHolder);
        } else {
            itemScreenHolder = (ItemScreenHolder) convertView.getTag();
        }
        // A recycled view must show the item for the current position
        itemScreenHolder.item = (PreferenceModel) getItem(position);
        // When getItem returns null, the holder keeps the item, text and selection of whatever it
        // showed last.
        if (itemScreenHolder.item != null) {
            // Names over 20 characters shrink from 14sp to 10sp and get 5px of top and bottom
            // padding. A 25-character name gets 10sp; a 12-character name gets 14sp.
            if (!CommonUtils.isEmptyTextOrNull(itemScreenHolder.item.getPreferenceOptionName()) && itemScreenHolder.item.getPreferenceOptionName().length() > 20) {
                itemScreenHolder.itemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
                itemScreenHolder.itemText.setPadding(0, 5, 0, 5);
            } else {
                itemScreenHolder.itemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
            }
            itemScreenHolder.itemText.setText(itemScreenHolder.item.getPreferenceOptionName().toUpperCase());
            itemScreenHolder.itemText.setContentDescription(itemScreenHolder.itemText.getText() + ", Double Tap to choose this as your preferences");
            itemScreenHolder.isSelected = itemScreenHolder.item.isChecked();
        }
        // Painting follows the bound state so a recycled tile does not keep the colors of a
        // previous item. The selected-positions list is updated alongside: a position is added
        // without duplicates, or removed.
        if (itemScreenHolder.isSelected){
            convertView.findViewById(R.id.gridItem).setBackgroundResource(R.color.tcg_brown);
            itemScreenHolder.itemText.setTextColor(Color.parseColor("#f2e9d0"));
            if (!mSelectedArray.contains(String.valueOf(position)))
                mSelectedArray.add(String.valueOf(position));
        } else {
            convertView.findViewById(R.id.gridItem).setBackgroundResource(R.color.white);
            itemScreenHolder.itemText.setTextColor(Color.parseColor("#7d5827"));
            mSelectedArray.remove(String.valueOf(position));
        }
        // Captured so the click handler can repaint this tile's view.
        final View finalWineScreenItemView = convertView;
        itemScreenHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting notifies the listener twice, first with false before any state changes
                // and then with true afterwards. Deselecting notifies once, with true, after the
                // state is cleared.
                if (!itemScreenHolder.isSelected) {
                    itemClickedListener.onItemClick(position, false, mPreferenceName);
                    finalWineScreenItemView.findViewById(R.id.gridItem).setBackgroundResource(R.color.tcg_brown);
                    itemScreenHolder.itemText.setTextColor(Color.parseColor("#f2e9d0"));
                    itemScreenHolder.isSelected = true;
                    itemScreenHolder.item.setChecked(true);
                    // The InterestPreferenceModel's option at this position is updated as well as
                    // the row's item, so the model reflects the tap.
                    interestPreferenceModel.getPreferenceOption().get(position).setChecked(true);
                    itemClickedListener.onItemClick(position, true, mPreferenceName);
                    mSelectedArray.add(String.valueOf(position));
                } else {
                    finalWineScreenItemView.findViewById(R.id.gridItem).setBackgroundResource(R.color.white);
                    itemScreenHolder.itemText.setTextColor(Color.parseColor("#7d5827"));
                    itemScreenHolder.isSelected = false;
                    itemScreenHolder.item.setChecked(false);
                    interestPreferenceModel.getPreferenceOption().get(position).setChecked(false);
                    mSelectedArray.remove(String.valueOf(position));
                    itemClickedListener.onItemClick(position, true, mPreferenceName);
                }
            }
        });
        return convertView;
    }

    public void setItemClickedListener(ItemClickedListener itemClickedListener) {
        this.itemClickedListener = itemClickedListener;
    }

    /**
     * Returns true once any position has been recorded; deselecting every tile later does not turn
     * it back to false.
     */
    public boolean isSelectedItem() {
        if (mSelectedArray != null && !mSelectedArray.isEmpty())
            hasSelected = true;
        return hasSelected;
    }
}
