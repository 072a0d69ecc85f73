/*
 * Shows a list of bitmaps as swipeable pages in a ViewPager, inflating one photo layout per page.
 * Each page view also serves as its own key object, so isViewFromObject compares by identity and
 * destroyItem removes that same view. getItemPosition reports every page as gone, so
 * notifyDataSetChanged rebuilds all pages from the current list.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.talrino.mobile.thecapitalgrille.R;

import java.util.List;

public class CreateWineMomentPageAdapter extends PagerAdapter {
    List<Bitmap> photoList;

    public CreateWineMomentPageAdapter(List<Bitmap> photos) {
        // The list is kept as given, so changes the caller makes to it show up after
        // notifyDataSetChanged.
        this.photoList = photos;
    }

    @Override
    public int getCount() {
        return this.photoList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // The layout is inflated without a parent and attached by addView below.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_create_moment_photos, null);
        // Every page gets the same view id.
        layout.setId(R.id.item_id);

        ImageView imageView = layout.findViewById(R.id.wine_moment_photo_taken);
        imageView.setImageBitmap(photoList.get(position));

        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the layout that instantiateItem returned for this page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public int getItemPosition(Object object){
        //PagerAdapter.POSITION_NONE, so pages are always recreated
        return -2;
    }
}
