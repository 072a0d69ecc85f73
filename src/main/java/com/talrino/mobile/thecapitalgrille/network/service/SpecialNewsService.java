/*
 * Builds GET requests for two content endpoints: one special-news item by ID, and the home
 * promotions content for a locale. Each method builds a query-parameter string that starts with an
 * optional preview flag read from preferences. It passes the path and parameters to
 * URLFactory.getRootURL, then hands the URL to the inherited execute with the promotion service
 * code. getInstance lazily creates one shared instance, keeps it in a static field and returns it
 * on every later call.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import android.content.Context;

import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.util.URLFactory;
import com.dorvavio.droid.modules.security.CustomCryptoManager;

public class SpecialNewsService extends TCGBaseService {

    private static final String SPECIAL_NEWS_URL = "/special";

    // Param for special content URL
    private static final String CONTENT_URL = "/content";

    /**
     * String.format fills this pattern with the special ID, so a null ID puts the text "null" into
     * the query.
     */
    private static final String SPECIAL_ID = "&specialId=%s";

    // Channel param
    private static final String MOBILE_CHANNEL = "&channel=mobileapp";

    // Build param
    private static final String BUILD_2 = "&build=2";

    // Home content name param
    private static final String CONTENT_NAME_HOME = "&contentName=home/";

    private static SpecialNewsService mSpecialNewsService;

    /**
     * Method to get the special news details.
     *
     * @param context
     * @param mListener
     */
    public void getSpecialNewsDetail(final Context context, final String specialID, final ServiceCallBack.ServiceListener mListener) throws BaseException {
        StringBuilder params = new StringBuilder();
        // Worked example: specialID "42" gives "&specialId=42&channel=mobileapp&build=2" once the
        // channel and build parameters below are appended.
        params.append(String.format(SPECIAL_ID,specialID));
        params.append(MOBILE_CHANNEL).append(BUILD_2);
        // The preview flag goes first when it is enabled, so the tail becomes
        // "&preview=true&specialId=42&channel=mobileapp&build=2"; when it is off the tail starts
        // at "&specialId".
        String specialDetailUrl = URLFactory.getRootURL(context, SPECIAL_NEWS_URL,
                getStaticContentPreviewParam(context) + params.toString());
        execute(context, mListener, HttpVerb.GET, specialDetailUrl, null,
                CustomCryptoManager.SERVICE_CODE.SERVICE_PROMOTION);
    }

    /**
     * Method to get the promotions content.
     *
     * @param context
     * @param mListener
     */
    public void getPromos(final Context context, final String localeName, final ServiceCallBack.ServiceListener mListener) throws BaseException {
        // A null locale becomes empty, so the content name ends as just "home/" rather than
        // "home/null".
        String locale = (null != localeName) ? localeName : "";

        // App Version
        String appVersion = CommonUtils.getVersionNumber(context);

        StringBuilder params = new StringBuilder();
        params.append(MOBILE_CHANNEL).append("&appVersion=").append(appVersion);
		params.append(CONTENT_NAME_HOME).append(locale);

        String promotionsDetailsUrl = URLFactory.getRootURL(context, CONTENT_URL,
                getStaticContentPreviewParam(context) + params.toString());
        execute(context, mListener, HttpVerb.GET, promotionsDetailsUrl, null,
                CustomCryptoManager.SERVICE_CODE.SERVICE_PROMOTION);

    }

    public static SpecialNewsService getInstance() {
        if (null == mSpecialNewsService) {
            mSpecialNewsService = new SpecialNewsService();
        }
        return mSpecialNewsService;
    }

    /**
     * Returns "&preview=true" when the static content preview preference is on, and an empty
     * string otherwise, so callers can prepend it without checking.
     */
    private String getStaticContentPreviewParam(final Context context) {
        String paramPreview = "";
        if (PreferenceManager.STATIC_CONTENT_PREVIEW.getBooleanValue(context)) {
            paramPreview = "&preview=true";
        }
        return paramPreview;
    }
}
