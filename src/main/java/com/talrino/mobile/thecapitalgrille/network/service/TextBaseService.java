/*
 * Fetches three static text pages, the FAQ, privacy policy and legal notice, each by a GET request
 * with no body. Every fetch builds its query the same way: an optional preview flag read from
 * preferences, then a fixed mobile channel parameter. URLFactory.getRootURL joins that query to
 * the page's own path. The three methods differ only in that path and in the service code passed
 * to execute. The constructor is private, so callers get an instance through getInstance, which
 * creates it once and caches it in a static field.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import android.content.Context;

import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.util.URLFactory;
import com.dorvavio.droid.modules.security.CustomCryptoManager;

public class TextBaseService extends TCGBaseService {

    private static final String FAQ_URL        = "/faq";
    private static final String PRIVACY_POLICY_URL = "/privacy";
    private static final String LEGAL_NOTICE_URL   = "/legal";
    private static TextBaseService mTextBaseService;


    /**
     * Private, so instances are obtained only through getInstance.
     */
    private TextBaseService() {
    }

    /**
     * Method to get the instance of {@link TextBaseService}
     *
     * @return {@link TextBaseService}.
     */
    public static TextBaseService getInstance() {

        // The instance is created on the first call, and later calls return the cached one.
        if (mTextBaseService == null) {
            mTextBaseService = new TextBaseService();
        }
        return mTextBaseService;
    }

    /**
     * Fetch FAQ content
     * @param context
     * @param mListener
     */
    public void getFaqContent(final Context context, final ServiceCallBack.ServiceListener mListener)
            throws BaseException {
        StringBuilder builder = new StringBuilder();
        // Each of the three fetch methods appends this same channel parameter after the preview
        // flag. With preview on, the tail is "&preview=true&channel=mobileapp"; with it off, the
        // tail is just "&channel=mobileapp".
        String parameterChannel = "&channel=mobileapp";
        builder.append(getStaticContentPreviewParam(context)).append(parameterChannel);
        String faqUrl = URLFactory.getRootURL(context, FAQ_URL, builder.toString());
        // The service code changes per page (FAQ, privacy, legal), while the verb and the null
        // body stay the same.
        execute(context, mListener, HttpVerb.GET, faqUrl, null,
                CustomCryptoManager.SERVICE_CODE.SERVICE_FAQ);
    }

    /**
     * Fetch privacy policy content
     * @param context
     * @param mListener
     */
    public void getPrivacyPolicyContent(final Context context, final ServiceCallBack.ServiceListener mListener)
            throws BaseException {
        StringBuilder builder = new StringBuilder();
        String parameterChannel = "&channel=mobileapp";
        builder.append(getStaticContentPreviewParam(context)).append(parameterChannel);
        String privacyUrl = URLFactory.getRootURL(context, PRIVACY_POLICY_URL, builder.toString());
        execute(context, mListener, HttpVerb.GET, privacyUrl, null,
                CustomCryptoManager.SERVICE_CODE.SERVICE_PRIVACY);
    }

    /**
     * Fetch legal notice content
     * @param context
     * @param mListener
     */
    public void getLegalNoticeContent(final Context context, final ServiceCallBack.ServiceListener mListener)
            throws BaseException {
        StringBuilder builder = new StringBuilder();
        String parameterChannel = "&channel=mobileapp";
        builder.append(getStaticContentPreviewParam(context)).append(parameterChannel);
        String legalUrl = URLFactory.getRootURL(context, LEGAL_NOTICE_URL, builder.toString());
        execute(context, mListener, HttpVerb.GET, legalUrl, null,
                CustomCryptoManager.SERVICE_CODE.SERVICE_LEGAL);
    }

    /**
     * Same preference check as in the special news service: it returns "&preview=true" when static
     * content preview is enabled, and an empty string otherwise.
     */
    private String getStaticContentPreviewParam(final Context context) {
        String paramPreview = "";
        if (PreferenceManager.STATIC_CONTENT_PREVIEW.getBooleanValue(context)) {
            paramPreview = "&preview=true";
        }
        return paramPreview;
    }
}
