/*
 * Measures a GridView tall enough to show every row of its adapter. After the normal measure pass,
 * it inflates the adapter's first item, measures it at half the available width with unbounded
 * height, and adds that height once per row. Each constructor runs init, which on platforms older
 * than Jelly Bean sets the spacing value that onMeasure passes to ViewUtils.
 */
package com.talrino.mobile.thecapitalgrille.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.talrino.mobile.thecapitalgrille.util.ViewUtils;
import com.dorvavio.droid.common.utils.CommonUtils;

/**
 * <p>
 * This class provides a solution for height wrapping.
 * </p>
 *
 * @see GridView
 */
public class CustomGridView extends GridView {

    /**
     * <p>
     * Default spacing value between grid items.
     * </p>
     */
    private static final int DEFAULT_SPACING_DP = 0;
    /*-----------------------------------------------------------------------------------------
    * Members
    *---------------------------------------------------------------------------------------*/
    /**
     * Dynamic spacing values for GridView
     */
    private int sDefaultSpacing = DEFAULT_SPACING_DP;

    /*-----------------------------------------------------------------------------------------
     * Constructors
     *---------------------------------------------------------------------------------------*/
    public CustomGridView(final Context context) {
        // Every constructor calls init right after super, so the spacing value is set before the
        // first measure pass.
        super(context);
        init(context);
    }

    public CustomGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /*-----------------------------------------------------------------------------------------
     * Over-ridden Methods
     *---------------------------------------------------------------------------------------*/

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The super call fills getMeasuredWidth, which the item width is derived from; with no
        // adapter or no items, super's measured size is kept unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ListAdapter mAdapter = this.getAdapter();

        final int mColumns;
        final int mItemCount;

        if (mAdapter != null) {
            mItemCount = mAdapter.getCount();
        } else {
            mItemCount = 0;
        }

        if (mItemCount > 0) {

            View mView = null;

            if (mAdapter != null) {
                // Only the first item is measured and no recycled view is passed, so every row is
                // taken to be as tall as that item.
                mView = mAdapter.getView(0, null, this);
            }

            int layoutHeight = 0;

            if (mView != null) {
                // The width is halved whatever getNumColumns returns, e.g. 720 px minus 20 px
                // padding each side minus 16 px spacing gives (720-40-16)/2 = 332 px.
                int finalViewWidth = (getMeasuredWidth() - this.getListPaddingLeft() - this.getListPaddingRight() - ViewUtils.getHorizontalSpacing(this, sDefaultSpacing)) / 2;

                mView.measure(
                        View.MeasureSpec.makeMeasureSpec(finalViewWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );

                layoutHeight = mView.getMeasuredHeight();
            }

            int layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
            int actualHeight = getListPaddingTop() + getListPaddingBottom();
            mColumns = getNumColumns();

            // Add the height of one item plus the vertical spacing for every row
            for (int i = 0; i < mItemCount; i += mColumns) {
                // With 5 items and 3 columns, i takes 0 and 3, so two rows are added, and spacing
                // is added after the last row too.
                actualHeight += layoutHeight + ViewUtils.getVerticalSpacing(this, sDefaultSpacing);
            }

            // Width comes from the incoming spec's size rather than from super's measurement.
            setMeasuredDimension(layoutWidth, actualHeight);

        }

    }


    private void init(final Context context) {
        // On Jelly Bean and later nothing runs, so sDefaultSpacing keeps DEFAULT_SPACING_DP
        // unconverted.
        if (Build.VERSION_CODES.JELLY_BEAN > Build.VERSION.SDK_INT) {
            if (sDefaultSpacing > 0) {
                return;
            }
            sDefaultSpacing = CommonUtils.convertDpToPixels(context, DEFAULT_SPACING_DP);
        }
    }


}
