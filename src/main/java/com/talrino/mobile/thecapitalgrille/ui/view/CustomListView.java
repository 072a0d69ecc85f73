package com.talrino.mobile.thecapitalgrille.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.dorvavio.droid.common.utils.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * The custom list view. It can track the click events.
 */
public class CustomListView extends ListView {

    /**
     * The callback to track item clicks.
     */
    public interface OnItemClickTrackedListener {

        /**
         * Called when the item click occurred.
         *
         * @param view the view for the clicked item.
         * @param position The view's position within the adapter's data set.
         * @param id The row id of the item that was clicked.
         * @return the data to track
         */
        public Map<String, String> onItemClickTracked(View view, int position,
                                                      long id);

    } // end OnItemClickTrackedListener interface

    private static final String TAG = "CustomListView";

    private OnItemClickTrackedListener mOnItemClickTrackedListener = null;
    private boolean mShouldTrackItemClick = true;

    /* ====================================================================== *
     * The constructor section
     * ====================================================================== */

    public CustomListView(Context context) {
        this(context, null);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /* ====================================================================== *
     * The public method section
     * ====================================================================== */

    /**
     * Set the OnItemClickTrackedListener.
     *
     * @param listener the OnItemClickTrackedListener
     */
    public void setOnItemClickTrackedListener(OnItemClickTrackedListener listener) {
        mOnItemClickTrackedListener = listener;
    }

    /**
     * Set if we need to track the item click.
     *
     * @param shouldTrack true to track, false otherwise
     */
    public void setShouldTrackItemClick(boolean shouldTrack) {
        mShouldTrackItemClick = shouldTrack;
    }

    /* ====================================================================== *
     * The override method section
     * ====================================================================== */

    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean performed = super.performItemClick(view, position, id);
        
        // Tracking runs only when enabled and when an item click listener actually handled the
        // click.
        if (mShouldTrackItemClick && performed) {
            trackClick(view, position, id);
        }
        
        return performed;
    }

    /* ====================================================================== *
     * The private method section
     * ====================================================================== */

    /**
     * Initialize the custom list view.
     */
    private void init() {
        // Only logs; a list without content description still works but is reported.
        if (getContentDescription() == null
                || getContentDescription().length() == 0) {
            LOG.e(TAG,
                    "ListView has no content description. So, it will not be usable in accessibility mode.");
        }
    }

    /**
     * Track the item click.
     *
     * @param view the view
     * @param position the position
     * @param id the id
     */
    private void trackClick(View view, int position, long id) {
        // The map gathers the listener's tracking data; null or empty results add nothing.
        Map<String, String> omnitureData = new HashMap<>(
                5);

        if (mOnItemClickTrackedListener != null) {
            Map<String, String> onItemClickTrackedOmnitureData = mOnItemClickTrackedListener
                    .onItemClickTracked(view, position, id);
            if (onItemClickTrackedOmnitureData != null
                    && !onItemClickTrackedOmnitureData.isEmpty()) {
                omnitureData.putAll(onItemClickTrackedOmnitureData);
            }
        }
    }
}
