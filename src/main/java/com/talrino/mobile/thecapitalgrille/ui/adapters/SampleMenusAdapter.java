/*
 * Backs a list of sample menus built from the doc models passed to the constructor, using the view
 * holder pattern on top of CustomListAdapter, which supplies the context. getView reuses a row's
 * holder from its tag and sets the uppercased title. It then takes an image path from the menu's
 * rich description data and, when connected, loads that image at a size derived from the row's
 * measured width. Three icons per row report the row index to listeners set through the setters,
 * and the download icon also passes the title text read from the row. Each listener must be set
 * before its icon is clicked.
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
import com.dorvavio.droid.talrino.ui.model.FloorPlanDocModel;
import com.dorvavio.droid.talrino.util.PicassoUtil;

import java.util.List;

/**
 * used for sample menus
 */
public class SampleMenusAdapter extends CustomListAdapter {

    /**
     * Held by reference; getCount and getItem read it directly, so changes show once the adapter
     * is notified.
     */
    private List<FloorPlanDocModel> sampleMenuDocsList;
    private OnClickDownloadMenuButtonListener onClickDownloadMenuButtonListener;
    /**
     * Null until the matching setter is called; the click handlers call these without a null
     * check.
     */
    private OnClickCallButtonListener onClickCallButtonListener;
    private OnClickRequestFormButtonListener onClickRequestFormButtonListener;

    public SampleMenusAdapter(Context pContext, List<FloorPlanDocModel> pSampleMenuDocsList) {
        super(pContext);
        this.sampleMenuDocsList = pSampleMenuDocsList;
    }

    @Override
    public int getCount() {
        return sampleMenuDocsList.size();
    }

    @Override
    public Object getItem(int i) {
        return sampleMenuDocsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent) {
        FloorPlanDocModel floorPlanDocModel = (FloorPlanDocModel) getItem(i);
        MenuScreenItemHolder viewHolder;
        // A null convertView means a fresh row: the layout is inflated, the children are looked up
        // once, and the holder is stored as the view's tag. A recycled view hands back that stored
        // holder instead.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sampel_menu, parent, false);
            viewHolder = new MenuScreenItemHolder();
            viewHolder.parentMenus = (LinearLayout) view.findViewById(R.id.parent);
            viewHolder.sampleMenuTitle = (TextView) view.findViewById(R.id.sampleMenuTitle);
            viewHolder.downloadMenuButton = (ImageView) view.findViewById(R.id.download_menus_icon);
            viewHolder.callButton = (ImageView) view.findViewById(R.id.call_icon);
            viewHolder.requestFormButton = (ImageView) view.findViewById(R.id.reservation_form_icon);
            viewHolder.sampleMenuImageView = (ImageView) view.findViewById(R.id.sampleMenuImage);
            // Set only when the row is first inflated, so on a reused row it still refers to the
            // model bound at inflation.
            viewHolder.sampleMenusData = floorPlanDocModel;
            view.setTag(viewHolder);
        } else {
            viewHolder = (MenuScreenItemHolder) view.getTag();
        }
        // A null model leaves the recycled row's title and image unchanged, while the click
        // listeners below are still replaced.
        if (floorPlanDocModel != null) {
            viewHolder.sampleMenuTitle.setText(floorPlanDocModel.getTitle().toUpperCase());
            // getRichDescriptionMenu() must return a non-null object, since its data is read
            // without a check.
            String rawData = floorPlanDocModel.getRichDescriptionMenu().getData();
            // Splitting on double quotes takes the image path from the first quoted value, index
            // 1. Data with no quote loads no image.
            String[] dataArr = rawData.split("\"");
            // The image width is computed once per holder and reused after recycling. It is the
            // unconstrained measured width plus 55 percent, so a width of 300 gives 300 + 165 =
            // 465.
            viewHolder.parentMenus.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            if (viewHolder.widthImage == 0) {
                viewHolder.width = viewHolder.parentMenus.getMeasuredWidth();
                viewHolder.widthImage = viewHolder.width
                        + ((viewHolder.width * 55) / 100);
            }
            // A quoted value and a connection are both required, or no load starts. The height is
            // 58 percent of the width, e.g. 465 * 58 / 100 = 269 in integer arithmetic, and
            // dinner_menus is the placeholder.
            if (dataArr.length > 1 && CommonUtils.isConnected(getContext())) {
                PicassoUtil.getInstance().loadImage(getContext(), viewHolder.sampleMenuImageView,
                        dataArr[1], R.drawable.dinner_menus,
                        viewHolder.widthImage,
                        (viewHolder.widthImage * 58) / 100);
                viewHolder.sampleMenuImageView.setAdjustViewBounds(true);
            }
        }
        viewHolder.downloadMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file name comes from the view, not the model. The clicked icon's parent must
                // be a LinearLayout whose first child is the title TextView, and its uppercased
                // text is what gets passed on.
                LinearLayout parent = (LinearLayout) view.getParent();
                TextView menuTitle = (TextView) parent.getChildAt(0);
                onClickDownloadMenuButtonListener.onClickDownloadMenuButton(i, menuTitle.getText()
                        .toString());
            }
        });

        viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // i is the position captured by this getView call. Listeners are replaced on every
                // call, so a recycled row reports its current index.
                onClickCallButtonListener.onClickCallButton(i);
            }
        });

        viewHolder.requestFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickRequestFormButtonListener.onClickRequestFormButton(i);
            }
        });

        return view;
    }

    /**
     * set on click download button listener
     **/
    public void setOnClickDownloadMenuButtonListener(
            OnClickDownloadMenuButtonListener onClickDownloadMenuButtonListener) {
        this.onClickDownloadMenuButtonListener = onClickDownloadMenuButtonListener;
    }

    /**
     * set on click call button listener
     **/
    public void setOnClickCallButtonListener(OnClickCallButtonListener onClickCallButtonListener) {
        this.onClickCallButtonListener = onClickCallButtonListener;
    }

    /**
     * set on click request form button listener
     **/
    public void setOnClickRequestFormButtonListener(
            OnClickRequestFormButtonListener onClickRequestFormButtonListener) {
        this.onClickRequestFormButtonListener = onClickRequestFormButtonListener;
    }

    /**
     * The interface On click download menu button listener
     */
    public interface OnClickDownloadMenuButtonListener {
        /**
         * On click download menu button
         *
         * @param index
         */
        void onClickDownloadMenuButton(int index, String fileName);
    }

    /**
     * The interface On click call button listener
     */
    public interface OnClickCallButtonListener {
        /**
         * On click call button
         *
         * @param index
         */
        void onClickCallButton(int index);
    }

    /**
     * The interface On click request form button listener
     */
    public interface OnClickRequestFormButtonListener {
        /**
         * On click request form button
         *
         * @param index
         */
        void onClickRequestFormButton(int index);
    }

    /**
     * Caches one row's child views so reused rows skip findViewById. width and widthImage start at
     * 0, which getView reads as not yet measured.
     */
    private static class MenuScreenItemHolder {
        FloorPlanDocModel sampleMenusData;
        TextView sampleMenuTitle;
        ImageView downloadMenuButton;
        ImageView sampleMenuImageView;
        ImageView callButton;
        ImageView requestFormButton;
        LinearLayout parentMenus;
        int width;
        int widthImage;
    }

}
