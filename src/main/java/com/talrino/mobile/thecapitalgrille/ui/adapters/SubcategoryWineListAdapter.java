/*
 * Builds the rows of a wine list for one subcategory and marks each wine that the user has
 * labelled "loved" or "try" with a badge. The constructor reads the stored user profile JSON once
 * and collects the wine ids from the user's wine moments into two lists. getView then binds each
 * WinesModel to cached row views, requests its image, formats size and price, and calls setLabel
 * to match the row's genome id against those lists. It builds an accessibility description from
 * the texts it has just set. Row taps are passed to the listener given to setListener, if one is
 * set.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.MyWineMomentModel;
import com.dorvavio.droid.talrino.ui.model.WineModel;
import com.dorvavio.droid.talrino.util.PicassoUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Wines list by subcategory adapter
 *
 */
public class SubcategoryWineListAdapter extends CustomListAdapter {

    private SubCategoryWineList mListener;
    private Context mContext;
    /**
     * Ids of wines the user labelled "try". They are filled once in the constructor and read by
     * setLabel for every row.
     */
    private List<Integer> tryGenomeId;
    /**
     * Ids of wines the user labelled "loved". setLabel checks these after the "try" ids, so a
     * match here decides the final badge.
     */
    private List<Integer> lovedGenomeId;
    /**
     * Fixed at construction; when true, getView hides bottle size and price on every row.
     */
    private boolean mFromWineMoment;

    /**
     * Receives the tapped row's WinesModel, which is null when the item at that position was null,
     * together with its position.
     */
    public interface SubCategoryWineList {
        void onSubWineListClicked(WinesModel winesModel, int position);
    }

    /**
     * The id lists are created before getUserProfile runs because extraction adds to them. The
     * profile is read only here, so later profile changes need a new adapter.
     */
    public SubcategoryWineListAdapter(final Context context, final boolean isFromWineMoment) {
        super(context);
        mContext = context;
        mFromWineMoment = isFromWineMoment;
        tryGenomeId = new ArrayList<>();
        lovedGenomeId = new ArrayList<>();
        getUserProfile();
    }

    /**
     * Parses the stored profile JSON into a UserProfileModel. If the model, its user info or its
     * moments list is null, extraction is skipped, the id lists stay empty and no row shows a
     * badge.
     */
    private void getUserProfile() {
        String userProfileJSON = PreferenceManager.USER_PROFILE.getStringValue(mContext);
        UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(userProfileJSON, UserProfileModel.class);
        if (userProfileModel != null && userProfileModel.getUserInfo() != null
                && userProfileModel.getUserInfo().getMyWineMoments() != null) {
            extractGenomeIdFromUserMoments(userProfileModel);
        }

    }

    /**
     * Matches each moment's label against "loved" and "try", ignoring case. A matching label adds
     * that moment's wine id to the list of the same name. Any other label is ignored.
     */
    private void extractGenomeIdFromUserMoments(UserProfileModel userProfileModel) {
        for (MyWineMomentModel momentModel : userProfileModel.getUserInfo().getMyWineMoments()) {
            String label = momentModel.getLabel();
            WineModel wineModel = momentModel.getWine();
            if ("loved".equalsIgnoreCase(label)) {
                lovedGenomeId.add(Integer.valueOf(wineModel.getId()));
            }
            if ("try".equalsIgnoreCase(label)) {
                tryGenomeId.add(Integer.valueOf(wineModel.getId()));
            }
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Stays 0 when the item is null, so setLabel then compares the id lists against 0.
        int genomeWineID = 0;
        final WinesModel wines = (WinesModel) getItem(position);
        final ItemHolder mItemHolder;
        // On first use the row is inflated and its views are cached in an ItemHolder stored as the
        // tag. Recycled rows reuse that holder.
        if (convertView == null) {
            LayoutInflater inf = LayoutInflater.from(parent.getContext());
            convertView = inf.inflate(R.layout.wine_list_subcategory_item,
                    parent, false);

            mItemHolder = new ItemHolder();
            mItemHolder.mWineImage = (ImageView) convertView
                    .findViewById(R.id.lock_image);
            mItemHolder.mWineBadgeLoveTry = (ImageView) convertView
                    .findViewById(R.id.badge_image);
            mItemHolder.mWineName = (TextView) convertView
                    .findViewById(R.id.wine_name);
            mItemHolder.mWineDetailsLineOne = (TextView) convertView
                    .findViewById(R.id.wine_details_line_one);
            mItemHolder.mWineDetailsLineTwo = (TextView) convertView
                    .findViewById(R.id.wine_details_line_two);
            mItemHolder.mBottleSize = (TextView) convertView.findViewById(R.id.size);
            mItemHolder.mPrice = (TextView) convertView.findViewById(R.id.number);
            mItemHolder.wineListDetail = (LinearLayout) convertView.findViewById(R.id.wine_list_detail);
            convertView.setTag(mItemHolder);
        } else {
            mItemHolder = (ItemHolder) convertView.getTag();
        }

        if (wines != null) {
            genomeWineID = wines.getGenomeWineID();
            mItemHolder.item = wines;
            // Name and vintage are joined with one space, for example "Reserve 2015".
            mItemHolder.mWineName.setText(wines.getName() + " " + wines.getVintage());
            if (!CommonUtils.isEmptyTextOrNull(wines.getImageUrl())) {
                final ItemHolder finalMItemHolder = mItemHolder;
                // If the first load reports an error, onError loads the same URL again directly
                // through Picasso, with the generic image as placeholder.
                PicassoUtil.getInstance().loadImage(getContext(), mItemHolder.mWineImage, wines
                                .getImageUrl(),
                        new Callback() {
                            @Override
                            public void onSuccess() {
                                //do nothing
                            }

                            @Override
                            public void onError() {
                                Picasso.with(mContext).
                                        load(wines.getImageUrl()).
                                        placeholder(R.drawable.generic_image).into(finalMItemHolder.mWineImage);
                            }
                        });
            } else {
                // Without a URL the generic image is set explicitly, so a recycled row does not
                // keep the previous wine's picture.
                mItemHolder.mWineImage.setImageDrawable(ContextCompat.getDrawable(mContext,
                        R.drawable.generic_image));
            }

            // For example, varietal "Merlot", region "Napa" and subregion "Oakville" give "Merlot,
            // Napa, Oakville". An empty or null subregion gives "Merlot, Napa".
            String details = wines.getVarietalName() + ", " + wines.getRegionName();
            String subRegionName = wines.getSubregionName();
            //subregion visibility wise handling
            if (!CommonUtils.isEmptyTextOrNull(subRegionName)) {
                subRegionName = ", " + subRegionName;
            } else {
                subRegionName = "";
            }
            details += subRegionName;
            mItemHolder.mWineDetailsLineOne.setText(details);
            mItemHolder.mWineDetailsLineTwo.setText(wines.getCountryName());
            // Sizes above 999 are shown in litres with at most one decimal: 1500 gives "1.5L" and
            // 1000 gives "1L". Smaller sizes stay in millilitres, so 750 gives "750ml".
            if (wines.getBottleSize() > 999) {
                double value =  wines.getBottleSize();
                mItemHolder.mBottleSize.setText((new DecimalFormat("##.#").format(value/1000.0))+"L");
            } else {
                mItemHolder.mBottleSize.setText(String.valueOf(wines.getBottleSize())+"ml");
            }
            // Up to two decimals with trailing zeros dropped: 45.5 gives "45.5" and 45.0 gives
            // "45".
            mItemHolder.mPrice.setText(new DecimalFormat("##.##").format(wines.getBottlePrice()));
        }
        // The listener is set again on each bind so a recycled row reports its current item and
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onSubWineListClicked(wines, position);
                }
            }
        });

        if (mFromWineMoment) {
            mItemHolder.mBottleSize.setVisibility(View.GONE);
            mItemHolder.mPrice.setVisibility(View.GONE);
        }
        // Runs for null items too, so the badge from a recycled row is always reset.
        setLabel(genomeWineID, mItemHolder.mWineBadgeLoveTry);

        // Read back from the TextViews, so it holds exactly what was just bound. It includes size
        // and price text even when those views are hidden.
        String wLContentDescription = mItemHolder.mWineName.getText() + ", " +
                mItemHolder.mWineDetailsLineOne.getText() + ", " +
                mItemHolder.mWineDetailsLineTwo.getText() + ", " +
                mItemHolder.mPrice.getText() + ", " +
                mItemHolder.mBottleSize.getText();
        if (wines != null) {
            mItemHolder.wineListDetail.setContentDescription(wLContentDescription + ", " +
                    String.format(mContext.getResources().getString(R.string.talk_wine_details), wines.getName()));
        }
        return convertView;
    }

    /**
     * One per inflated row, kept as the row's tag so getView skips findViewById on reuse.
     */
    private static class ItemHolder {
        ImageView mWineImage;
        ImageView mWineBadgeLoveTry;
        TextView mWineName;
        TextView mWineDetailsLineOne;
        TextView mWineDetailsLineTwo;
        WinesModel item;
        TextView mBottleSize;
        TextView mPrice;
        LinearLayout wineListDetail;
    }

    /**
     * The badge is hidden first so a recycled row loses any earlier badge. The "try" list is
     * checked before the "loved" list, so a wine found in both ends up showing the loved-it image.
     * Comparing an Integer with an int unboxes it, so values are compared.
     */
    private void setLabel(final int genomeId, final ImageView wineBadgeLoveTry) {
        wineBadgeLoveTry.setVisibility(View.GONE);
        if(tryGenomeId.size() > 0) {
            for(Integer tryId : tryGenomeId) {
                if(tryId == genomeId) {
                    wineBadgeLoveTry.setVisibility(View.VISIBLE);
                    wineBadgeLoveTry.setImageResource(R.drawable.try_it_label);
                    break;
                }
            }
        }
        if(lovedGenomeId.size() > 0) {
            for(Integer loveId : lovedGenomeId) {
                if(loveId == genomeId) {
                    wineBadgeLoveTry.setVisibility(View.VISIBLE);
                    wineBadgeLoveTry.setImageResource(R.drawable.loved_it_label);
                    break;
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops tap reporting.
     */
    public void setListener(SubCategoryWineList mSubCategoryWineList) {
        mListener = mSubCategoryWineList;
    }
}
