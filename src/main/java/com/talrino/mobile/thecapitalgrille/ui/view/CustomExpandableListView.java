package com.talrino.mobile.thecapitalgrille.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.dorvavio.droid.common.utils.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * This class is used to make custom ExpandableListview.
 * </p>
 *
 * @see ExpandableListView
 */
public class CustomExpandableListView extends ExpandableListView {
    private static final String TAG = CustomExpandableListView.class.getSimpleName();

    /*-----------------------------------------------------------------------------------------
     * Members
     *---------------------------------------------------------------------------------------*/
    private OnItemClickTrackedListener mOnItemClickTrackedListener = null;
    /**
     * Tracking is on by default; turning it off skips trackClick but still performs the click.
     */
    private boolean mShouldTrackItemClick = true;

    /*-----------------------------------------------------------------------------------------
     * Constructors
     *---------------------------------------------------------------------------------------*/
    /**
     * <p>
     * A constructor taking arguments to intialize whatever is required to construct a
     * {@link CustomExpandableListView} at runtime.
     * </p>
     *
     * @param context A context to use
     * @param attrs   The attributes of the XML tag that is inflating the {@link ExpandableListView}
     * @see View#View(Context, AttributeSet)
     */
    public CustomExpandableListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * <p>
     * A constructor taking arguments to intialize whatever is required to construct a
     * {@link CustomExpandableListView} at runtime.
     * </p>
     *
     * @param context      A context to use
     * @param attrs        The attributes of the XML tag that is inflating the {@link ExpandableListView}
     * @param defStyleAttr An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     * @see View#View(Context, AttributeSet, int)
     */
    public CustomExpandableListView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * <p>
     * A constructor taking arguments to intialize whatever is required to construct a
     * {@link CustomExpandableListView} at runtime.
     * </p>
     *
     * @param context A context to use
     * @see View#View(Context)
     */
    public CustomExpandableListView(final Context context) {
        this(context, null);
    }

    /**
     * <p>
     * Sets the listener to be notified when an item of the {@link CustomExpandableListView} is clicked. Tapping into
     * this will allow access to notification of click on items unlike what they get from the
     * {@link android.widget.AdapterView.OnItemClickListener}
     * </p>
     *
     * @param listener the {@link OnItemClickTrackedListener} to be notified
     */
    public void setOnItemClickTrackedListener(final OnItemClickTrackedListener listener) {
        mOnItemClickTrackedListener = listener;
    }

    /**
     * <p>
     * Use this method to let the {@link CustomExpandableListView} know if it should automatically
     * track clicks on the items of the {@link CustomExpandableListView} or not
     * </p>
     *
     * @param shouldTrack <code>true</code> if clicks on the {@link CustomExpandableListView} should be automatically
     *                    tracked, <code>false</code> otherwise
     */
    public void setShouldTrackItemClick(final boolean shouldTrack) {
        mShouldTrackItemClick = shouldTrack;
    }

    /*-----------------------------------------------------------------------------------------
     * Over-ridden Methods
     *---------------------------------------------------------------------------------------*/
    @Override
    public boolean performItemClick(final View view, final int position, final long id) {
        // Only clicks the superclass reports as handled are tracked, so a click with no handler is
        // never tracked.
        boolean isPerformed = super.performItemClick(view, position, id);

        if (mShouldTrackItemClick && isPerformed) {
            trackClick(view, position, id);
        }

        return isPerformed;
    }

    /*-----------------------------------------------------------------------------------------
     * Methods
     *---------------------------------------------------------------------------------------*/
    /**
     * <p>
     * This method is used to perform manipulation with attributes that have been passed in (if any at all have been
     * passed)
     * </p>
     *
     * @param context The {@link Context} of the {@link CustomExpandableListView}
     * @param attrs   The XML attributes passed to the {@link CustomExpandableListView}, null if none have been passed
     */
    private void init(final Context context, final AttributeSet attrs) {
        // Checked once at construction, so a description set later in code still logs this error.
        CharSequence contentDescription = getContentDescription();
        if (contentDescription == null || contentDescription.length() == 0) {
            LOG.e(TAG, "ExpandableListView has no content description. So, it will not be usable in accessibility"
                    + " mode.");
        }
    }

    /**
     * <p>
     * Collects the application level analytics data of the clicked item into a data map.
     * </p>
     *
     * @param view     The view that was clicked, for app level analytics purposes that may be needed on that view
     * @param position The position of the clicked view or row in the {@link CustomExpandableListView}
     * @param id       The ID of the view that has been clicked
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(AdapterView, View, int, long)
     */
    private void trackClick(final View view, final int position, final long id) {
        // Entry keys that are used for app level analytics
        Map<String, String> dataMap = new HashMap<>(5);

        // The listener's map is merged into dataMap, which stays local to this method and is
        // discarded on return.
        if (mOnItemClickTrackedListener != null) {
            Map<String, String> additionalDataMap = mOnItemClickTrackedListener.onItemClickTracked(view, position,
                    id);

            // A null or empty map from the listener is allowed and adds nothing.
            if (additionalDataMap != null && !additionalDataMap.isEmpty()) {
                dataMap.putAll(additionalDataMap);
            }
        }

    }

    /*-----------------------------------------------------------------------------------------
     * Listeners, Callbacks
     *---------------------------------------------------------------------------------------*/
    /**
     * <p>
     * This is a listener interface that the {@link android.widget.ExpandableListAdapter} or the application level
     * code should implement in order to know of and hook on to tracked click on different items of the
     * {@link CustomExpandableListView}.
     * </p>
     */
    public interface OnItemClickTrackedListener {

        /**
         * <p>
         * A callback method that is called as soon as the click on {@link CustomExpandableListView} is tracked and
         * additional application level, may be to populate the {@link CustomExpandableListView} or for some other explicit
         * purpose.
         * </p>
         *
         * @param view     The view that was clicked
         * @param position The position of the clicked view or row in the {@link CustomExpandableListView}
         * @param id       The ID of the view that has been clicked
         * @return A map of application level analytics data (if any) to track
         */
        Map<String, String> onItemClickTracked(final View view, final int position, final long id);
    }
}
