/*
 * Feeds a list of sub-categories into menu_item rows, where only the first row can carry the
 * category's hero images above its title. getView inflates or reuses a row with its views kept in
 * a CategoryViewHolder. mappingDataToHolderView then sizes the image area, sets the title and
 * decides what row 0 shows: a paging gallery with auto-scroll for several images, a single
 * Picasso-loaded image for one, or nothing. Missing images, no connection or a failed load are
 * reported through OnHeroImageErrorListener. Callers set the image-area height and the error
 * listener through setters before rows are bound.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.fragments.CategoryMenuImageFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.ImageViewPager;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.ui.model.Category;
import com.dorvavio.droid.talrino.ui.model.CommonMimeTypeModel;
import com.dorvavio.droid.talrino.ui.model.SubCategory;
import com.dorvavio.droid.talrino.util.PicassoUtil;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

public class CategoryMenuAdapter extends BaseAdapter {
    public static final String TRIGGER = "Trigger";
    public static final String CLICKED = "clicked";
    /**
     * Context object for the adapter
     */
    private Context mContext;

    /**
     * Course list to be displayed
     */
    private List<SubCategory> mData;

    private Category mCategory;
    private FragmentManager mFragmentManager;
    /**
     * Applied to the image area of every row; it stays 0 until setImageHolderHeight is called.
     */
    private int mImageHolderHeight;
    private OnHeroImageErrorListener mHeroErrorListener;
    /**
     * The pager and runnable of the latest auto-scroll loop, kept so that the next bind of row 0
     * can cancel that loop.
     */
    private ImageViewPager mAutoScrollPager;
    private Runnable mAutoScrollRunnable;

    /**
     * Public constructor for CategoryMenuAdapter
     *
     * @param context  context object for the adapter
     * @param data     data which has to be displayed
     */
    public CategoryMenuAdapter(FragmentManager fragmentManager, Context context, List<SubCategory> data, Category category) {
        this.mContext = context;
        this.mData = data;
        this.mCategory = category;
        mFragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return (mData != null) ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View contentView;
        final CategoryViewHolder holder;
        if (view == null) {
            holder = new CategoryViewHolder();
            contentView = LayoutInflater.from(mContext).inflate(R.layout.menu_item, parent,
                    false);
            holder.title = contentView.findViewById(R.id.menu_name);
            holder.image = contentView.findViewById(R.id.menu_image_preview_category);
            holder.imageHolder = contentView.findViewById(R.id.category_image_holder);
            holder.menuImageHolder = contentView.findViewById(R.id.category_holder_list_image);
            holder.menuImageViewPager = contentView.findViewById(R.id.menu_image_preview_category_pager);
            contentView.setTag(holder);
        } else {
            contentView = view;
            holder = (CategoryViewHolder) contentView.getTag();
        }
        // A tap on the image area only writes a log line.
        holder.imageHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TRIGGER, CLICKED);
            }
        });

        mappingDataToHolderView(holder, position);
        return contentView;
    }

    private class CategoryViewHolder {
        private TextView title;
        private ImageView image;
        private ImageViewPager menuImageViewPager;
        private LinearLayout imageHolder;
        private View menuImageHolder;

    }

    /**
     * Method to set the values to Views hold by View Holder
     *
     * @param holder CategoryViewHolder Object
     * @param position   Position of the list item
     */
    private void mappingDataToHolderView(CategoryViewHolder holder, final int position) {
        // The height is set again on each bind, so a recycled row also takes the current value of
        // mImageHolderHeight.
        LinearLayout.LayoutParams imageHolderLayout = (LinearLayout.LayoutParams) holder.menuImageHolder.getLayoutParams();
        imageHolderLayout.height = mImageHolderHeight;
        holder.menuImageHolder.setLayoutParams(imageHolderLayout);
        holder.menuImageHolder.requestLayout();
        SubCategory subCategory = (SubCategory) getItem(position);
        holder.title.setText(CommonUtils.capitalizeCategoryName(subCategory.getName()));
        // Screen readers hear the raw name rather than the capitalized form, followed by a hint.
        holder.title.setContentDescription(subCategory.getName() + ". Double tap to go to menu listing");
        List<CommonMimeTypeModel> heroImageList = mCategory.getMobileImages();
        // Only row 0 shows hero images, and only while connected. More than one image goes to the
        // pager, and exactly one is loaded directly. With no images, or when offline, the listener
        // is told and both image containers are hidden. Every other row hides them too, which also
        // clears hero views that a recycled row 0 brought with it.
        if (position == 0 && CommonUtils.isConnected(mContext)) {
            if (heroImageList != null && !heroImageList.isEmpty()) {
                if(heroImageList.size() > 1) {
                    holder.imageHolder.setVisibility(View.VISIBLE);
                    holder.menuImageHolder.setVisibility(View.VISIBLE);
                    setHeroImageOnViewPager(holder.menuImageViewPager);
                }else {
                    String categoryThumbnailImage = heroImageList.get(0).getUrl();
                    // Spaces in the URL are escaped before loading, so .../steak plate.jpg becomes
                    // .../steak%20plate.jpg.
                    categoryThumbnailImage = categoryThumbnailImage.replaceAll(" ","%20");
                    setHeroImage(holder, categoryThumbnailImage);
                }
            } else {
                if (mHeroErrorListener != null) {
                    mHeroErrorListener.onHeroImageError();
                }
                holder.imageHolder.setVisibility(View.GONE);
                holder.menuImageHolder.setVisibility(View.GONE);
            }
        } else if (position == 0) {
            if (mHeroErrorListener != null) {
                mHeroErrorListener.onHeroImageError();
            }
            holder.imageHolder.setVisibility(View.GONE);
            holder.menuImageHolder.setVisibility(View.GONE);
        } else {
            holder.imageHolder.setVisibility(View.GONE);
            holder.menuImageHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Each bind of row 0 creates a new adapter and starts an auto-scroll loop. The loop started
     * earlier is removed first.
     */
    private void setHeroImageOnViewPager(final ImageViewPager menuImageViewPager) {
        if (menuImageViewPager != null) {
            menuImageViewPager.setVisibility(View.VISIBLE);
            // A fresh fragment list and adapter are built on each call, and the adapter is also
            // handed to the pager's storeAdapter.
            final CategoryMenuImageAdapter menuImageAdapter = new CategoryMenuImageAdapter(mFragmentManager, getFragmentForViewPager());
            menuImageViewPager.setAdapter(menuImageAdapter);
            menuImageViewPager.storeAdapter(menuImageAdapter);
            // The offscreen limit equals the image count, so every image page stays alive once it
            // has been created.
            menuImageViewPager.setOffscreenPageLimit(mCategory.getMobileImages().size());
            if (mAutoScrollPager != null) {
                mAutoScrollPager.removeCallbacks(mAutoScrollRunnable);
            }

            // Advances the pager every 5 seconds, wrapping back to the first page
            final Runnable autoScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    // With three pages the index moves 0, 1, 2; then 2 + 1 equals the count of 3
                    // and goes back to 0.
                    int currentItem = menuImageViewPager.getCurrentItem() + 1;
                    if (currentItem == menuImageAdapter.getCount()) {
                        currentItem = 0;
                    }
                    menuImageViewPager.setCurrentItem(currentItem, true);
                    menuImageViewPager.postDelayed(this, 5000);
                }


            };
            // Remembered so that the next call can remove this runnable from this pager.
            mAutoScrollPager = menuImageViewPager;
            mAutoScrollRunnable = autoScrollRunnable;
            menuImageViewPager.postDelayed(autoScrollRunnable, 5000);
        }
    }

    /**
     * Builds one CategoryMenuImageFragment per mobile image, passing its URL under the "test"
     * argument key; list order matches image order, so page i shows image i.
     */
    private List<Fragment> getFragmentForViewPager() {
        List<Fragment> fragmentList = new ArrayList<>();
        int listSize = mCategory.getMobileImages().size();
        for (int index = 0; index < listSize; index++) {
            Bundle arguments = new Bundle();
            CategoryMenuImageFragment categoryMenuImageFragment = new CategoryMenuImageFragment();
            arguments.putString("test",mCategory.getMobileImages().get(index).getUrl());
            categoryMenuImageFragment.setArguments(arguments);
            fragmentList.add(categoryMenuImageFragment);
        }
        return fragmentList;
    }

    /**
     * Shows the inner image container at once but reveals the outer holder only when Picasso
     * reports success; on failure the listener is told and both containers are hidden.
     */
    private void setHeroImage(final CategoryViewHolder holder, String categoryThumbnailImage) {
        holder.menuImageHolder.setVisibility(View.VISIBLE);
        PicassoUtil.getInstance().loadImage(mContext, holder.image, categoryThumbnailImage, new Callback() {
            @Override
            public void onSuccess() {
                holder.imageHolder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                if (mHeroErrorListener != null) {
                    mHeroErrorListener.onHeroImageError();
                }
                holder.imageHolder.setVisibility(View.GONE);
                holder.menuImageHolder.setVisibility(View.GONE);
            }
        });
    }

    public interface OnHeroImageErrorListener {
        void onHeroImageError();
    }

    /**
     * Takes effect on rows bound afterwards.
     */
    public void setImageHolderHeight(int imageHolderHeight) {
        mImageHolderHeight = imageHolderHeight;
    }

    public void setOnHeroImageErrorListener(OnHeroImageErrorListener onHeroImageErrorListener) {
        mHeroErrorListener = onHeroImageErrorListener;
    }
}
