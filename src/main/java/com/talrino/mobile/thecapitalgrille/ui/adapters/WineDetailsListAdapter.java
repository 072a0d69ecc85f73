/*
 * Lists detail category names, such as regions or vintages, and marks one selected row with a
 * check icon. The icon id passed in decides how every row's image is handled. For the region icon,
 * each region's image is loaded through Picasso with the icon as placeholder. For the vintage
 * icon, the image is hidden and the text is indented. Any other id is shown as a static icon.
 * Selection is kept as a flag plus a position, and callers set it through setSelectedPosition and
 * unSelectPosition.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.squareup.picasso.Picasso;

/**
 * Adapter showing a list of wine detail categories, such as regions or vintages,
 * with a check icon on the selected row.
 *
 */
public class WineDetailsListAdapter extends CustomListAdapter {

    private final Context mContext;
    /**
     * Fixed at construction, so every row takes the same branch in getView.
     */
    private int iconId;
    /**
     * Needed alongside selectedPosition because the position becomes 0 when nothing is selected.
     */
    private boolean isSelected = false;
    private int selectedPosition;

    public WineDetailsListAdapter(Context context, int iconId) {
        super(context);
        this.mContext = context;
        this.iconId = iconId;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is created first, but on recycled rows it is replaced by the one stored
        // in the tag.
        WineDetailsCategory details = new WineDetailsCategory();
        String region = (String) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wine_details_category_list,
                    parent, false);
            details.categoryImage = (ImageView) convertView.findViewById(R.id.add_wine_details_category_icon);
            details.checkIcon = (ImageView) convertView.findViewById(R.id.add_wine_details_category_check_icon);
            details.categoryText = (TextView) convertView.findViewById(R.id.add_wine_details_category_name);

            convertView.setTag(details);
        } else {
            details = (WineDetailsCategory) convertView.getTag();
        }

        if (convertView != null) {

            // The region image URL comes from CommonUtils.getRegionNamePath, and the region icon
            // is shown while it loads.
            if (iconId == R.drawable.add_region) {
                String imageUrl = CommonUtils.getRegionNamePath(region);
                Picasso.with(mContext).load(imageUrl).placeholder(iconId).into(details.categoryImage);
            } else if (iconId == R.drawable.add_vintage) {
                // Hides the image and sets a 15dp start margin, converted to pixels, on the text
                // so names line up without an icon.
                details.categoryImage.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) details.categoryText.getLayoutParams();
                int marginStart = CommonUtils.convertDpToPixels(mContext, 15);
                params.setMarginStart(marginStart);
                details.categoryText.setLayoutParams(params);
            } else {
                details.categoryImage.setImageResource(iconId);
            }
            details.categoryText.setText(region);

            // Both checks are needed: after unSelectPosition the position is 0, and only the false
            // flag keeps row 0 from showing the check.
            if(position == selectedPosition && isSelected) {
                details.checkIcon.setVisibility(View.VISIBLE);
            }else {
                details.checkIcon.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Holds the views of one inflated row and is stored as its tag.
     */
    class WineDetailsCategory {
        ImageView categoryImage;
        TextView categoryText;
        ImageView checkIcon;
    }


    /**
     * Returns the last selected position, or 0 when nothing has been selected or after
     * unSelectPosition.
     */
    public int getPosistion() {
        return selectedPosition;
    }

    /**
     * Sets the flag and the position but does not notify the view, so the check moves only when
     * rows are rebound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.isSelected = true;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Clears the selection; the position resets to 0 and is ignored while the flag is false.
     */
    public void unSelectPosition() {
        this.isSelected = false;
        this.selectedPosition = 0;
    }

    public Boolean isSelected() {
        return this.isSelected;
    }
}
