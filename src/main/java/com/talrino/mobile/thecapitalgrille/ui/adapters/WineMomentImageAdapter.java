/*
 * Pages through a list of image URLs, each page being an inflated layout whose image view Picasso
 * fills from the URL, showing a placeholder until loading completes. Taps and long presses on the
 * image are passed to listeners set through the two setters, but only when isFromList is true.
 * Each page view is itself the page key, added to the container when created and removed in
 * destroyItem. getItemPosition always reports POSITION_NONE, so a data change makes the pager
 * rebuild every page.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.talrino.mobile.thecapitalgrille.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Image slider adapter
 */
public class WineMomentImageAdapter extends PagerAdapter {

    private List<String> imageUrls;
    private Context mContext;
    /**
     * When false, taps and long presses on images do nothing.
     */
    private boolean isFromList;

    public WineMomentImageAdapter(Activity context, List<String> imageUrls, boolean isFromList) {
        this.imageUrls = imageUrls;
        mContext = context;
        this.isFromList = isFromList;
    }

    @Override
    public int getCount() {
        // Both branches yield the list size, 0 when empty; the list must not be null.
        return imageUrls.isEmpty() ? 0 : imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Matches because instantiateItem returns the very view it added to the container.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout view;
        view = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.layout_wine_image_slider, null);
        // Every page receives this same id.
        view.setId(R.id.item_id);
        view.setContentDescription("This section is to display item you've loved");
        ImageView imageDealView = (ImageView) view.findViewById(R.id.image_list);
        // Loads with the adapter's context, showing the placeholder drawable until the image
        // arrives.
        Picasso.with(mContext).load(imageUrls.get(position)).placeholder(R.drawable.image_not_available).into(imageDealView);
        imageDealView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click listener is called without a null check, so when isFromList is true a
                // listener must be set before the user can tap.
                if (isFromList) {
                    onClickImageListener.onClickImage();
                }
            }
        });
        imageDealView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Unlike the tap path, a missing long-click listener is tolerated here.
                if (isFromList && onLongClickImageListener != null) {
                    onLongClickImageListener.onLongClickImage();
                }
                // Returning false leaves the long press unconsumed, so the platform may still
                // deliver a normal click when the press ends.
                return false;
            }
        });
        // Added here and removed in destroyItem, keeping the container's children in step with the
        // pages the pager tracks.
        container.addView(view);
        return view;
    }


    private OnClickImageListener onClickImageListener;

    /**
     * This is used to set on click image listener
     *
     * @param onClickImageListener image click listener
     */
    public void setOnClickImageListener(OnClickImageListener onClickImageListener) {
        this.onClickImageListener = onClickImageListener;
    }

    public interface OnClickImageListener {
        void onClickImage();
    }


    private OnLongClickImageListener onLongClickImageListener;

    public void setOnLongClickImageListener(OnLongClickImageListener onLongClickImageListener) {
        this.onLongClickImageListener = onLongClickImageListener;
    }

    public interface OnLongClickImageListener {
        void onLongClickImage();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Delegates unchanged to the base pager adapter.
        super.registerDataSetObserver(observer);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and recreate all pages
        // instead of keeping stale ones.
        return POSITION_NONE;
    }
}
