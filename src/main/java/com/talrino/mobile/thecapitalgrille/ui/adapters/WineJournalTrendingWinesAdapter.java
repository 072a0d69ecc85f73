/*
 * Shows trending wines in a list, each row with a wine image, an optional label badge and the
 * decoded wine name. getView reuses rows through a holder kept in the view tag and picks the badge
 * from the item's label text. It loads the image with Picasso or falls back to a placeholder
 * drawable. Last, it sets an accessibility description built from the name shown.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.TrendingWinesModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WineJournalTrendingWinesAdapter extends CustomListAdapter {

    /**
     * getCount and getItem read this list directly, so it must not be null.
     */
    private List<TrendingWinesModel> trendingWines;

    private class TrendingWinesHolder {
        private ImageView trendingWinesImage, trendingWinesLabel;
        private TextView trendingWinesName;
    }

    public WineJournalTrendingWinesAdapter(final Context context,
                                           final List<TrendingWinesModel> wines) {
        super(context);
        trendingWines = wines;
    }

    @Override
    public int getCount() {
        return trendingWines.size();
    }

    @Override
    public Object getItem(final int position) {
        return trendingWines.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The row position serves as its id, so an id belongs to a place in the list rather than
        // to a wine.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrendingWinesModel item = (TrendingWinesModel) getItem(position);
        TrendingWinesHolder trendingWineHolder;

        // Without a recycled row, a new one is inflated and its holder built and tagged; otherwise
        // the holder comes back from the tag.
        if (convertView == null) {
            trendingWineHolder = new TrendingWinesHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(
                    R.layout.fragment_wine_journal_trending_wines_list, parent, false);
            trendingWineHolder.trendingWinesImage = convertView.findViewById(R.id.trending_wine_image);
            trendingWineHolder.trendingWinesLabel = convertView.findViewById(R.id.trending_wine_label);
            trendingWineHolder.trendingWinesName = convertView.findViewById(R.id.trending_wine_name);
            convertView.setTag(trendingWineHolder);
        } else {
            trendingWineHolder = (TrendingWinesHolder) convertView.getTag();
        }
        if (item != null) {
            // Label matching ignores case: "Loved" or "LOVED" show the loved badge and "try" shows
            // the try badge, while anything else, including null, hides the badge.
            if ("loved".equalsIgnoreCase(item.getLabel())) {
                trendingWineHolder.trendingWinesLabel.setVisibility(View.VISIBLE);
                trendingWineHolder.trendingWinesLabel
                        .setImageDrawable(getContext().getResources().getDrawable(
                                R.drawable.loved_it_label));
            } else if ("try".equalsIgnoreCase(item.getLabel())) {
                trendingWineHolder.trendingWinesLabel.setVisibility(View.VISIBLE);
                trendingWineHolder.trendingWinesLabel
                        .setImageDrawable(getContext().getResources().getDrawable(
                                R.drawable.try_it_label));
            } else {
                trendingWineHolder.trendingWinesLabel.setVisibility(View.GONE);
            }
            // When there is an image URL, Picasso loads it and shows the not-available drawable
            // until the image arrives; with no URL, that same drawable is set directly.
            if (!CommonUtils.isEmptyTextOrNull(item.getWine().getImageUrl())) {
                Picasso.with(getContext())
                        .load(item.getWine().getImageUrl())
                        .placeholder(R.drawable.wine_image_not_available)
                        .into(trendingWineHolder.trendingWinesImage);
            } else {
                trendingWineHolder.trendingWinesImage
                        .setImageDrawable(getContext().getResources().getDrawable(
                                R.drawable.wine_image_not_available));
            }
            final String name = CommonUtils.decodeAndDeEscape(item.getWine().getName());
            trendingWineHolder.trendingWinesName.setText(name);
        }
        // This runs even when the item is null, so the description then uses whatever name text
        // the row already holds. The resource string is formatted with that text to give the
        // content description.
        trendingWineHolder.trendingWinesName
                .setContentDescription(String.format(getContext().getResources()
                        .getString(R.string.talk_trending_wine_list),
                        trendingWineHolder.trendingWinesName.getText()));
        return convertView;
    }
}
