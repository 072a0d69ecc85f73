package com.dorvavio.droid.core.components;

import android.content.Context;

import com.dorvavio.droid.Client;
import com.dorvavio.droid.client.AppAnalyticsClient;
import com.dorvavio.droid.common.exception.OCFInitializationException;
import com.dorvavio.droid.common.exception.ServiceException;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.core.Component;
import com.dorvavio.droid.models.response.AppAnalyticsResponse;
import com.dorvavio.droid.modules.analytics.AppAnalyticsHelper;
import com.dorvavio.droid.modules.network.listener.ServiceResponseListener;

import java.util.HashMap;
import java.util.Map;

/**
 * This class representing a class of AppAnalytics
 *
 */
public final class AppAnalytics extends Component {

    /**
     * One instance per process; later getInstance calls ignore their context argument.
     */
    private static AppAnalytics appAnalyticsInstance;

    private Map<String, Object> mStateMap;
    private Map<String, Object> mActionMap;

    private Context mContext;

    private boolean mIsAnalyticsEnabled;


    /**
     * The super constructor runs before the maps are created, so onStart and
     * onLoadDefaultComponent must not touch them.
     */
    private AppAnalytics(final Context context) throws OCFInitializationException {
        super(context);
        mStateMap = null;
        mActionMap = null;
        mContext = null;
        mIsAnalyticsEnabled = true;
        mContext = context;
        mStateMap = new HashMap<String, Object>();
        mActionMap = new HashMap<String, Object>();
    }


    /**
     * <p>
     * This method used to get singleton class instance.
     * </p>
     *
     * @return App Analytics instance.
     * @throws OCFInitializationException
     */
    public static synchronized AppAnalytics getInstance(Context context)
            throws OCFInitializationException {

        if (appAnalyticsInstance == null) {
            appAnalyticsInstance = new AppAnalytics(context);
        }
        return appAnalyticsInstance;
    }

    @Override
    public void onStart() {
        client = Client.ANALYTICS;
    }


    /**
     * <p>
     * This method used to get component instance.
     * </p>
     *
     * @return AppAnalyticsClient instance.
     */
    @Override
    public AppAnalyticsClient getComponentClient() {
        return (AppAnalyticsClient) componentClient;
    }

    /**
     * <p>
     * This method used to track action.
     * </p>
     *
     * @param pageId Tracking state id
     * @param stateMap Key-value-pair for sending event in the form of Map
     * @param responseListener callback listener interface
     */
    public void trackAction(final String pageId, final Map<String, Object> stateMap,
            final ServiceResponseListener<AppAnalyticsResponse> responseListener) {
        sendTrackEvent(mContext, pageId, stateMap, responseListener);
    }

    /**
     * <p>
     * This method used to track action.
     * </p>
     *
     * @param pageId track id
     * @param stateMap Key-value-pair for sending event in the form of Map
     */
    public void trackAction(final String pageId, final Map<String, Object> stateMap) {
        sendTrackEvent(mContext, pageId, stateMap, null);
    }

    /**
     * <p>
     * This method used to track state.
     * </p>
     *
     * @param pageId Tracking state id
     * @param stateMap Key-value-pair for sending event in the form of Map
     */
    public void trackState(final String pageId, Map<String, Object> stateMap) {
        sendTrackEvent(mContext, pageId, stateMap, null);
    }

    /**
     * <p>
     * This method used to track state.
     * </p>
     *
     * @param pageId Page id to be displayed
     * @param stateMap Key-value-pair for sending event in the form of Map
     * @param responseListener callback listener interface
     */
    public void trackState(final String pageId, Map<String, Object> stateMap,
            final ServiceResponseListener<AppAnalyticsResponse> responseListener) {
        sendTrackEvent(mContext, pageId, stateMap, responseListener);
    }


    /**
     * <p>
     * This method used to send track events.
     * </p>
     *
     * @param context Android context
     * @param pageId Track id to be displayed
     * @param state Key-value-pair for sending event in the form of Map
     * @param responseListener Callback listener interface.
     */
    private void sendTrackEvent(Context context, String pageId, Map<String, Object> state,
            final ServiceResponseListener<AppAnalyticsResponse> responseListener) {

        final StringBuffer data = new StringBuffer();
        data.append("Key : ");
        data.append(pageId);
        // No separator is added, so the key runs straight into the message text.
        data.append("Track state update success");
        LOG.d(TAG, data.toString());

        // The listener is always wrapped, so a null listener is allowed and its callbacks are then
        // dropped.
        AppAnalyticsHelper.doAnalyticsTraceState(context, pageId, state,
                new ServiceResponse<AppAnalyticsResponse>(responseListener));

    }

    /**
     * <p>
     * This class used to get success response from network client. This class extends
     * <code>ServiceResponseListener</code> interface
     * </p>
     *
     */
    private class ServiceResponse<T> implements ServiceResponseListener<AppAnalyticsResponse> {

        ServiceResponseListener<AppAnalyticsResponse> serviceResponseListener;

        public ServiceResponse(ServiceResponseListener<AppAnalyticsResponse> listener) {
            this.serviceResponseListener = listener;
        }

        @Override
        public void onSuccess(AppAnalyticsResponse response) {
            if (serviceResponseListener != null) {
                serviceResponseListener.onSuccess(response);
            }
        }

        @Override
        public void onFailure(ServiceException serviceException) {
            if (serviceResponseListener != null) {
                serviceResponseListener.onFailure(serviceException);
            }
        }

        @Override
        public void onRetry(int retryCount) {
            if (serviceResponseListener != null) {
                serviceResponseListener.onRetry(retryCount);
            }
        }

        @Override
        public void onCancel() {
            if (serviceResponseListener != null) {
                serviceResponseListener.onCancel();
            }

        }
    }

    /**
     * <p>
     * This method used for build and track action by using key and value
     * </p>
     *
     * @param pageID Tracking page id
     * @param data Key-value-pair for sending event in the form of string
     * @param isClear this flag used to clear before sending event
     */
    public void buildAndTrackAction(String pageID, String[] data, boolean isClear) {
        // Arrays shorter than two are ignored; elements after the second are unused.
        if (null != data && data.length >= 2) {
            if (isClear) {
                // Without clearing, earlier pairs accumulate and are resent with every later
                // event.
                mActionMap.clear();
            }
            mActionMap.put(data[0], data[1]);
            // Tracking is enabled from construction, so each pair is sent with the map at once.
            if (mIsAnalyticsEnabled) {
                // Passes the live shared map, not a copy.
                trackAction(pageID, mActionMap);
            }
        }
    }

    /**
     * <p>
     * This method used for build and track state by using key and value
     * </p>
     *
     * @param pageID Tracking page id
     * @param data Key-value-pair for sending event in the form of string
     * @param isClear this flag used to clear before sending event
     */
    public void buildAndTrackState(String pageID, String[] data, boolean isClear) {
        if (null != data && data.length >= 2) {
            if (isClear) {
                mStateMap.clear();
            }
            mStateMap.put(data[0], data[1]);
            if (mIsAnalyticsEnabled) {
                trackState(pageID, mStateMap);
            }
        }

    }


	@Override
	public void onLoadDefaultComponent() {
		
	}
}
