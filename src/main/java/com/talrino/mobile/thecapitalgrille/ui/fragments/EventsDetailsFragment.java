/*
 * Shows one event's details as server-provided HTML in a web view inside the events activity.
 * After the activity is created, it reads the event identifier from the arguments and the
 * preferred restaurant from preferences, then asks EventsService for the HTML. On success the
 * document's title element becomes the action-bar title, and the HTML is cached in preferences and
 * loaded. Link taps inside the page go to TalrinoParserUrlWebView when online. Every failure path
 * shows a service-off dialog that pops the fragment.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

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
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.view.CustomWebView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Receives page events from CustomWebView through OnCustomWebView and drives the progress dialog
 * from them.
 */
public class EventsDetailsFragment extends CustomFragment implements CustomWebView.OnCustomWebView {

    private String eventsIdUrl;
    private CustomWebView eventsDetailsWebViewContent;
    private EventsActivity eventsActivity;
    private TalrinoParserUrlWebView parserUrlWebView = null;
    /**
     * Argument key for the event identifier that is passed to EventsService with the request.
     */
    public static final String EVENTS_DETAILS_DATA = "eventsDetailsData";
    /**
     * titleHeader holds an empty string until a response arrives, so the title is empty while
     * loading.
     */
    private String eventsDetailsData = null, titleHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_events_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        eventsActivity = (EventsActivity) getActivity();
        eventsDetailsWebViewContent = (CustomWebView) view.findViewById(R.id.events_detail_webcontent);
        eventsDetailsWebViewContent.setIsHandlingWithWebView(false);
        eventsDetailsWebViewContent.setOnWebViewListener(this);
        // The web view cache and drawing caches are turned off, so each load renders the freshly
        // fetched HTML instead of a stored page.
        eventsDetailsWebViewContent.clearCache(true);
        eventsDetailsWebViewContent.getSettings().setAppCacheEnabled(false);
        eventsDetailsWebViewContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        eventsDetailsWebViewContent.setAlwaysDrawnWithCacheEnabled(false);
        eventsDetailsWebViewContent.setDrawingCacheEnabled(false);
        eventsDetailsWebViewContent.setWillNotCacheDrawing(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments no request is made and no progress dialog is shown.
        if (args == null) {
            return;
        }
        eventsIdUrl = args.getString(EVENTS_DETAILS_DATA);
        progressDialog(true);
        titleHeader = "";
        // When a preferred restaurant is cached, its number is sent with the request and later
        // appended to the base address as a restNum query.
        RestaurantDetail restaurant = CommonUtils.convertJsonToClass(PreferenceManager.RESTAURANT_PREFERED.getStringValue(getActivity()), RestaurantDetail.class);
        if (restaurant != null) {
            getEventsDetailsData(eventsIdUrl, restaurant.getRestaurantNumber());
        } else {
            getEventsDetailsData(eventsIdUrl, null);
        }
    }

    @Override
    protected String getActivityTitle() {
        return titleHeader;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    public void onPageStarted(String url) {
        // Progress follows the web view's page loads, so it also covers loads started by link
        // taps.
        progressDialog(true);
    }

    @Override
    public void onPageFinished(String url) {
        progressDialog(false);
    }

    @Override
    public void onProgressChanged() {

    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    @Override
    public void onShouldOverrideUrl(String url) {
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            // The tapped URL goes to the parser together with the same base address used when
            // loading the content.
            parserUrlWebView = new TalrinoParserUrlWebView(getActivity(), "https://thecapitalgrille.com");
            parserUrlWebView.parseDataUrlString(url);
        } else {
            eventsActivity.showOfflineModeDialog();
        }
    }

    @Override
    public void OnError(int errorCode, String description) {
        eventsErrorHandlerService();
    }

    /**
     * Method to send a request to API server using event detail url identifier
     */
    private void getEventsDetailsData(String eventsIdUrl, final String restaurantNumber) {
        try {
            EventsService.getInstance().getEventsDetailsData(getActivity(), eventsIdUrl, restaurantNumber, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object response) {
                    // For example, restaurant number 123 gives the query "?restNum=123" on the
                    // base address; with no restaurant the base address has no query.
                    String urlParams = (restaurantNumber != null) ? "?restNum=" + restaurantNumber : "";
                    eventsDetailsData = response.toString();
                    if (!CommonUtils.isEmptyTextOrNull(eventsDetailsData)) {
                        titleHeader = getTitleInHtml(eventsDetailsData);
                        // titleHeader is assigned first so that setTitleAfterRender picks up the
                        // parsed title through getActivityTitle.
                        setTitleAfterRender();
                        PreferenceManager.EVENTS_DETAILS.setStringValue(getActivity(), eventsDetailsData);
                        // Loaded with a base address so that relative links and resources in the
                        // HTML resolve against the site.
                        eventsDetailsWebViewContent.loadDataWithBaseURL("https://thecapitalgrille.com" + urlParams, eventsDetailsData, "text/html", "utf-8", null);
                    } else {
                        eventsErrorHandlerService();
                    }
                }

                @Override
                public void onFailure(String message) {
                    eventsErrorHandlerService();
                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            eventsErrorHandlerService();
        }
    }

    /**
     * Shared failure path for an empty response, a failed request and a BaseException thrown when
     * the request is made.
     */
    private void eventsErrorHandlerService() {
        progressDialog(false);
        CommonUtils.setAnalyticsForUsageError("Events", "Events" + " error", "SERVER_ERROR");
        CommonUtils.showServiceOffDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the dialog leaves this screen, since there is no data to show.
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * parsing html title from event response
     */
    private String getTitleInHtml(String eventsDetailsResponse) {
        // Returns an empty string when the HTML has no non-empty title element.
        String title = "";
        Document domTitle = Jsoup.parse(eventsDetailsResponse);
        if (domTitle != null && !CommonUtils.isEmptyTextOrNull(domTitle.title())) {
            title = domTitle.title();
        }
        return title;
    }

}
