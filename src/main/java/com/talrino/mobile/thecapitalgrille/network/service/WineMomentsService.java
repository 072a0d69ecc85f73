/*
 * Builds the request URLs for the wine-moment, trending-wine and profile-picture endpoints and
 * hands them to the request methods inherited from TCGBaseService, tagged with the
 * SERVICE_WINE_MOMENTS service code. Callers share one lazily created instance through
 * getInstance. The feed and trending calls read the cached site config for their page size and
 * fall back to fixed constants. The write calls pass the caller's JSON string through unchanged.
 * Details and per-user lookups send only a URL.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import android.content.Context;

import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.talrino.util.URLFactory;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;
import com.dorvavio.droid.modules.security.CustomCryptoManager;

/**
 * Wine Moment Network calls
 * Method calls are performed here
 */

public class WineMomentsService extends TCGBaseService {

    /**
     * Paths relative to the root URL; each is passed to URLFactory.getRootURL together with an
     * optional query string.
     */
    private static final String GET_WINE_MOMENTS_FEED = "/winemoments/feeds";
    private static final String GET_TRENDING_WINES = "/winemoments/trending";
    private static final String LIKE_THIS_POST = "/winemoments/like";
    private static final String REPORT_THIS_POST = "/winemoments/report";
    private static final String DELETE_THIS_POST = "/winemoments/delete";
    private static final String CREATE_WINE_MOMENTS = "/winemoments/create";
    private static final String UPDATE_WINE_MOMENTS = "/winemoments/update";
    private static final String GET_WINE_MOMENT_DETAILS = "/winemoments/details";
    private static final String UPDATE_PROFILE_PICTURE = "/profile/picture";
    /**
     * Fallback feed page size, used when the site config reports 0; it is a String because it is
     * appended straight into the query.
     */
    private static final String MAX_POSTS = "5";
    private static final String GET_MY_WINE_MOMENT = "/winemoments/";
    /**
     * Fallback trending page size, used the same way as MAX_POSTS.
     */
    private static final String MAX_TRENDING_WINES = "20";
    /**
     * Holds the single instance that getInstance creates on first use.
     */
    private static WineMomentsService wineMomentsService;

    /**
     * Private, so instances come only from getInstance.
     */
    private WineMomentsService() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static WineMomentsService getInstance() {
        if (wineMomentsService == null)
            wineMomentsService = new WineMomentsService();
        return wineMomentsService;
    }

    /**
     * Builds the query "max=N&offset=X" for one feed page. For example, a config offset of 0 and
     * an offset of "10" give "max=5&offset=10".
     */
    public void getGetWineMomentsFeed(Context context, String token, String offset, ServiceCallBack.ServiceListener listener) throws BaseException {

        //Check the site config to retrieve feeds offset
        SiteConfigModel siteConfigModel = CacheUtils.getSiteConfig(context);

        StringBuilder parameter = new StringBuilder();
        parameter.append("max=");
        // A config value of 0 means unset and selects MAX_POSTS; any other value is used as is, so
        // 12 gives "max=12".
        parameter.append(siteConfigModel.getWineMomentFeedsOffset() != 0 ? Integer.toString(siteConfigModel.getWineMomentFeedsOffset()) : MAX_POSTS);
        parameter.append("&offset=");
        // The caller's offset is appended as given, with no encoding or validation.
        parameter.append(offset);

        String requestUrl = URLFactory.getRootURL(context, GET_WINE_MOMENTS_FEED, parameter.toString());
        // The token goes in the third argument, the same slot the write methods below use for
        // their JSON payload.
        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_WINE_MOMENTS, context, token, requestUrl, listener);
    }

    /**
     * Same query shape as the feed, but the page size comes from the trending offset and falls
     * back to 20.
     */
    public void getGetTrendingWines(Context context, String token, String offset, ServiceCallBack.ServiceListener listener) throws BaseException {

        SiteConfigModel siteConfigModel = CacheUtils.getSiteConfig(context);

        StringBuilder parameter = new StringBuilder();
        parameter.append("max=");
        parameter.append(siteConfigModel.getTrendingWineOffset() != 0 ? Integer.toString(siteConfigModel.getTrendingWineOffset()) : MAX_TRENDING_WINES);
        parameter.append("&offset=");
        parameter.append(offset);

        String requestUrl = URLFactory.getRootURL(context, GET_TRENDING_WINES, parameter.toString());
        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_WINE_MOMENTS, context, token, requestUrl, listener);
    }

    /**
     * Unlike its siblings, this calls execute with an explicit POST verb and passes the JSON as
     * the body argument.
     */
    public void likeThisPost(Context context, String paramsAsJSON, ServiceCallBack.ServiceListener listener) throws BaseException {
        String requestUrl = URLFactory.getRootURL(context, LIKE_THIS_POST, null);
        this.execute(context, listener, HttpVerb.POST, requestUrl, paramsAsJSON, CustomCryptoManager.SERVICE_CODE.SERVICE_WINE_MOMENTS);

    }

    /**
     * Passes null for the query, so the URL is the bare path and the JSON string is the only
     * payload.
     */
    public void reportThisPost(Context context, String paramsAsJSON, ServiceCallBack.ServiceListener listener) throws BaseException {
        String requestUrl = URLFactory.getRootURL(context, REPORT_THIS_POST, null);
        this.sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_WINE_MOMENTS, context, paramsAsJSON, requestUrl, listener);
    }

    public void deleteThisPost(Context context, String paramsAsJSON, ServiceCallBack.ServiceListener listener) throws BaseException {
        String requestUrl = URLFactory.getRootURL(context, DELETE_THIS_POST, null);
        this.sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_WINE_MOMENTS, context, paramsAsJSON, requestUrl, listener);
    }

    public void createWineMoments(Context context, String paramsAsJSON, ServiceCallBack.ServiceListener listener) throws BaseException {
        String requestUrl = URLFactory.getRootURL(context, CREATE_WINE_MOMENTS, null);
        this.sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_WINE_MOMENTS, context, paramsAsJSON, requestUrl, listener);

    }

    public void updateWineMoments(Context context, String paramsAsJSON, ServiceCallBack.ServiceListener listener) throws BaseException {
        String requestUrl = URLFactory.getRootURL(context, UPDATE_WINE_MOMENTS, null);
        this.sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_WINE_MOMENTS, context, paramsAsJSON, requestUrl, listener);
    }

    /**
     * The query begins with "&" rather than a key. For example, id "42" gives "&momentId=42".
     */
    public void getWineMomentDetails(Context context, String moment_id, ServiceCallBack.ServiceListener listener) throws BaseException {
        String parameter = "&momentId=" + moment_id;
        String requestUrl = URLFactory.getRootURL(context, GET_WINE_MOMENT_DETAILS, parameter);
        // Uses the four-argument sendRequest, so no payload or token accompanies the URL.
        this.sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_WINE_MOMENTS, context, requestUrl, listener);
    }

    public void updateProfilPicture(Context context, String paramsAsJSON, ServiceCallBack.ServiceListener listener) throws BaseException {
        String requestUrl = URLFactory.getRootURL(context, UPDATE_PROFILE_PICTURE, null);
        this.sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_WINE_MOMENTS, context, paramsAsJSON, requestUrl, listener);
    }

    public void getMyWineMoment(Context context, String user_id, ServiceCallBack.ServiceListener listener) throws BaseException {
        // The user id becomes a path segment, so "7" gives "/winemoments/7" with no query string.
        String requestUrl = URLFactory.getRootURL(context, GET_MY_WINE_MOMENT + user_id, null);
        this.sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_WINE_MOMENTS, context, requestUrl, listener);
    }

}
