/*
 * Shows the events page for the user's preferred restaurant as HTML in a custom web view. When the
 * activity is created, it reads the preferred restaurant from preferences and shows a progress
 * dialog. It then either renders events HTML saved in preferences or requests the HTML from the
 * events service, which saves and renders the reply. Web view callbacks hide the progress dialog
 * when a page finishes, route tapped links to a URL parser or an offline dialog, and send load
 * errors to the error handler the service also uses. That handler reports analytics and shows a
 * dialog whose button finishes the activity.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.EventsService;
import com.talrino.mobile.thecapitalgrille.ui.activity.EventsActivity;
import com.talrino.mobile.thecapitalgrille.ui.model.TalrinoParserUrlWebView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.view.CustomWebView;

/**
 * A fragment represents the Events Landing page in Events Activity.
 */
public class EventsLandingFragment extends CustomFragment implements CustomWebView.OnCustomWebView {

    public static final String EXTRA_RESTAURANT_ID = "restaurantID";
    private EventsActivity eventsActivity;
    private TalrinoParserUrlWebView parserUrlWebView = null;

    private String eventsData = null;
    private CustomWebView eventsWebView = null;
    private Context context;
    private String restaurantNumber;
    /**
     * Restaurant number of the last events request made by this instance; it stays null until
     * getEventsData runs, and it gates reuse of the cached HTML.
     */
    private String tempRestaurantNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_events_landing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        eventsActivity = (EventsActivity)getActivity();
        eventsWebView = (CustomWebView) view.findViewById(R.id.events_carousel_webview_content);
        eventsWebView.setIsHandlingWithWebView(false);
        eventsWebView.setOnWebViewListener(this);
        // The web view cache, app cache and drawing cache are all turned off, so each load renders
        // the HTML passed in rather than a stored copy.
        eventsWebView.clearCache(true);
        eventsWebView.getSettings().setAppCacheEnabled(false);
        eventsWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        eventsWebView.setAlwaysDrawnWithCacheEnabled(false);
        eventsWebView.setDrawingCacheEnabled(false);
        eventsWebView.setWillNotCacheDrawing(true);
        TalrinoAnalyticUtils.setStateAnalytic("Events");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The preferred restaurant may be absent; restaurantNumber then stays null, which forces
        // the download branch and a request with a null number.
        RestaurantDetail favoriteRestaurant = getRestaurantDetailFromCache();
        if (favoriteRestaurant != null){
            restaurantNumber = favoriteRestaurant.getRestaurantNumber();
        }
        context = getActivity();
        // The dialog stays up until onPageFinished or the error handler hides it.
        progressDialog(true);
        String cachedJson = PreferenceManager.EVENTS.getStringValue(context);
        // load the cached events data from preferences
        if (!CommonUtils.isEmptyTextOrNull(cachedJson)
                && restaurantNumber != null && restaurantNumber.equalsIgnoreCase(tempRestaurantNumber)) {
            // On a new instance tempRestaurantNumber is null and equalsIgnoreCase returns false,
            // so this branch runs only when this same instance already requested events for the
            // same restaurant number, ignoring case; the base URL here carries concept code and
            // app version but no location number.
            String appVersion = CommonUtils.getVersionNumber(getActivity());
            String baseUrl = "https://thecapitalgrille.com"
                    + "?conceptCode=" + PreferenceManager.BRAND_CONCEPT_CODE.getStringValue(getActivity())
                    + "&appVersion=" + appVersion;
            eventsWebView.loadDataWithBaseURL(baseUrl, cachedJson, "text/html", "utf-8", null);
        } else { // download events data
            getEventsData(restaurantNumber);
        }
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.events_header_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    @Override
    public void onPageStarted(String url) {
        progressDialog(true);
    }

    @Override
    public void onPageFinished(String url) {
        progressDialog(false);
    }

    @Override
    public void onShouldOverrideUrl(String url) {
        // Without a network the link is not parsed and the activity's offline dialog is shown
        // instead; with one, a new parser is built for each tap and handed the raw URL.
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            parserUrlWebView = new TalrinoParserUrlWebView(getActivity(), "https://thecapitalgrille.com");
            parserUrlWebView.parseDataUrlString(url);
        }else{
            eventsActivity.showOfflineModeDialog();
        }
     }

    @Override
    public void OnError(int errorCode,String description){
        eventsErrorHandlerService();
    }

    @Override
    public void onProgressChanged() {

    }

    /**
     * Loading Data from the events URL and storing into Cache
     */
    private void getEventsData(String restaurantNumber) {
        // Recorded before the request is made, so it is set even when the request fails.
        tempRestaurantNumber = restaurantNumber;

        try {
            EventsService.getInstance().getEventsData(context, restaurantNumber, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object responseData) {
                    eventsData = responseData.toString();
                    // An empty or null reply is handled as an error and nothing is written to
                    // preferences, so any earlier cached HTML is kept.
                    if (!CommonUtils.isEmptyTextOrNull(eventsData)) {
                        PreferenceManager.EVENTS.setStringValue(context, eventsData);
                        // The view is nulled in onDestroy, so a reply that arrives after the
                        // fragment is destroyed is saved to preferences but not rendered.
                        if (eventsWebView != null) {
                            String appVersion = CommonUtils.getVersionNumber(getActivity());
                            String param = "?conceptCode=" + PreferenceManager.BRAND_CONCEPT_CODE.getStringValue(getActivity()) + "&appVersion=" + appVersion
                                    + "&locationNumber=" + restaurantNumber;
                            eventsWebView.loadDataWithBaseURL("https://thecapitalgrille.com" + param,
                                    eventsData, "text/html", "utf-8", null);
                        }
                    } else {
                        eventsErrorHandlerService();
                    }
                }

                @Override
                public void onFailure(String message) {
                    eventsErrorHandlerService();
                }
            });

        }catch (BaseException e){
            // A BaseException thrown while starting the request takes the same path as a failed
            // reply.
            Log.e("ERROR","a base exception was thrown",e);
            eventsErrorHandlerService();
        }
    }

    /**
     * Reports the error and shows the service-off dialog, which finishes the activity
     */
    private void eventsErrorHandlerService(){
        CommonUtils.setAnalyticsForUsageError("Events", "Events error", "SERVER_ERROR");

        // Hidden here so the spinner shown by onActivityCreated or onPageStarted does not remain
        // behind the service-off dialog.
        progressDialog(false);
        CommonUtils.showServiceOffDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish activity
                getActivity().finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventsData = null;
        // The success callback's null check on the web view relies on this reference being
        // cleared.
        eventsWebView = null;
    }

    /**
     * Method to get the restaurant details from cache
     * @return restaurant Details
     */
    private RestaurantDetail getRestaurantDetailFromCache() {
        // Parses the JSON stored for the preferred restaurant into a RestaurantDetail;
        // onActivityCreated treats a null result as having no preferred restaurant.
        return CommonUtils.convertJsonToClass(PreferenceManager.RESTAURANT_PREFERED.getStringValue(getActivity()),
                RestaurantDetail.class);
    }
}
