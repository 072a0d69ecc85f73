/*
 * Fetches two configuration resources: site settings and the list of states. Site settings use the
 * URL-only sendRequest overload with a fixed siteId query fragment, while the state list is a GET
 * through execute with no body. Both methods build their URL with URLFactory.getRootURL, and one
 * shared instance is created lazily by getInstance.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import android.content.Context;

import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.talrino.util.URLFactory;
import com.dorvavio.droid.modules.security.CustomCryptoManager;

public class SiteConfigurationService extends TCGBaseService {
    private static final String SITE_CONFIG_URL            = "/sitesettings";
    private static final String STATE_LIST_URL            = "/stateslist";
    /**
     * The spaces are already percent-encoded as %20, because the fragment is passed to getRootURL
     * as a ready query part.
     */
    private static final String SITE_CONFIG_PARAMS         = "&siteId=The%20Capital%20Grille%20Mobile%20Site";


    private static SiteConfigurationService mSiteConfigurationService;

    public static SiteConfigurationService getInstance() {
        if (mSiteConfigurationService == null) {
            mSiteConfigurationService = new SiteConfigurationService();
        }
        return mSiteConfigurationService;
    }

    /**
     * Goes through the sendRequest overload that takes no body, tagged with the
     * SERVICE_MOBILE_PAY_PAYMENT code.
     */
    public void getSiteSettings(Context context,
                                ServiceCallBack.ServiceListener serviceListener) throws BaseException {
        String serviceUrl = URLFactory.getRootURL(context, SITE_CONFIG_URL, SITE_CONFIG_PARAMS);
        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_MOBILE_PAY_PAYMENT, context, serviceUrl, serviceListener);
    }

    /**
     * A plain GET: the body argument is null and no query part is appended.
     */
    public void getStateList(Context context,
                             ServiceCallBack.ServiceListener serviceListener) throws BaseException {
        String serviceUrl = URLFactory.getRootURL(context, STATE_LIST_URL, null);
        execute(context, serviceListener, HttpVerb.GET, serviceUrl, null,
                CustomCryptoManager.SERVICE_CODE.SERVICE_STATE_LIST);
    }

}
