/*
 * Shows a gift card web page inside a fragment and turns the page's final result into a profile
 * update. onCreateView reads the title, URL and profile flag from the arguments, then loads the
 * URL. A finished balance-results page from the starting URL's host hands over its jsonResponse
 * query parameter, which is stored in preferences and parsed. The card number is checked against
 * the cached profile; the fragment then either pops itself off the back stack or sends an add-card
 * request. A valid add response triggers a profile refresh, whose result replaces the cached
 * profile before the fragment pops.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.PaymentService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.model.GiftCardBalanceResModel;
import com.talrino.mobile.thecapitalgrille.ui.model.GiftCardCreateModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.google.gson.Gson;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.GiftCardModel;
import com.dorvavio.droid.talrino.ui.view.CustomWebView;

import java.util.List;

public class BuyGiftCardWebview extends CustomFragment implements CustomWebView.OnCustomWebView {
    private final String TAG = "BAMSWebViewFragment";
    private View fragmentView;
    private CustomWebView mWebView;
    private String mScreenTitle;
    private String mURL;
    /**
     * Taken from the PROFILE argument; when true, a new card with a positive balance is added
     * without looking at the page's persist flag.
     */
    private boolean isFromProfile;
    /**
     * Shown around the add-card and profile-refresh calls and dismissed by their callbacks or the
     * error popup's OK button.
     */
    private ProgressDialog mProgressDialog;
    private boolean isFromPayment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.webview_add_giftcard, container, false);
        mWebView = (CustomWebView) fragmentView.findViewById(R.id.web_view);
        mWebView.setOnWebViewListener(this);
        // Written as true every time the view is created; nothing in this class sets it back.
        PreferenceManager.IS_GIFT_CARD_TAB.setBooleanValue(getContext(), true);

        if (getArguments() != null) {
            mScreenTitle = getArguments().getString("TITLE");
            mURL = getArguments().getString("URL");
            isFromProfile = getArguments().getBoolean("PROFILE");
            "ADD GIFT CARD".equalsIgnoreCase(mScreenTitle);
        }
        // Fallback title used when there are no arguments or they carry no TITLE.
        if (mScreenTitle == null) {
            mScreenTitle = "ADD GIFT CARD";
        }

        // Built before loadWebView so that it exists by the time a page finishes and a service
        // call can show it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getActivity().getString(R.string.common_progress_message));

        loadWebView();
        return fragmentView;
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
    protected boolean shouldTitleCenter() {
        return true;
    }

    @Override
    protected String getActivityTitle() {
        return mScreenTitle;
    }

    /**
     * Called once from onCreateView, after mURL has been read from the arguments, so mURL may be
     * null when no arguments were passed.
     */
    private void loadWebView() {
        progressDialog(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Sets the starting zoom to 300 percent; with overview mode and wide viewport both turned
        // off below, the page is not shrunk to fit the screen width.
        mWebView.setInitialScale(100 * 3);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Skips the cache, so each load fetches the page again instead of showing an earlier
        // balance result.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Mixed content modes exist only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.loadUrl(mURL);
    }

    @Override
    public void OnError(int errorCode, final String error) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * Hides the results page as soon as it starts loading; nothing in this class makes the view
     * visible again.
     */
    @Override
    public void onPageStarted(String url) {
        if (isBalanceResultUrl(url)) {
            mWebView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onProgressChanged() {
    }

    /**
     * The progress indicator is turned off for every finished page, not only the results page.
     */
    @Override
    public void onPageFinished(String url) {
        progressDialog(false);
        // The balance result page carries the card data as a JSON query parameter
        if (isBalanceResultUrl(url)) {
            Uri uri = Uri.parse(url);
            String queryData = uri.getQueryParameter("jsonResponse");
            giftCardSuccessResponse(queryData);
        }
    }

    /**
     * True only when the URL contains the results path marker and its host equals the starting
     * URL's host, ignoring case. A null URL, a null mURL or a results page served from another
     * host returns false, so no card data is read from it.
     */
    private boolean isBalanceResultUrl(String url) {
        if (url == null || mURL == null || !url.contains("app-gift-card-balance-results")) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(mURL).getHost());
    }

    @Override
    public void onShouldOverrideUrl(String url) {
    }

    /**
     * Chooses the outcome. A card already in the profile is flagged, stored again and the fragment
     * pops. From the profile screen, a balance above zero triggers the add call and anything else
     * pops. From elsewhere, a persist value other than "true" stores the error marker and pops;
     * otherwise the balance decides the same way. For example, persist "true" with balance 25.0
     * calls the service, while balance 0 pops.
     */
    private void giftCardSuccessResponse(String jsonResponse) {
        Gson gson = new Gson();
        GiftCardBalanceResModel giftCardBalanceRes = gson.fromJson(jsonResponse, GiftCardBalanceResModel.class);
        // The raw JSON is saved before the existence check; the already-exists branch below
        // overwrites it.
        PreferenceManager.GIFTCARD_BALANCE_FROM_WEBVIEW.setStringValue(getActivity(), jsonResponse);

        boolean isGiftCardExist = isGiftCardAlreadyExist(giftCardBalanceRes.getGiftCardNumber());

        if (!isGiftCardExist) {
            if (isFromProfile) {
                if (giftCardBalanceRes.getBalance() > 0) {
                    callAddGiftCardService(giftCardBalanceRes.getGiftCardNumber(), giftCardBalanceRes.getBalance());
                } else {
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStack();
                    }
                }
            } else {
                // Boolean.valueOf gives true only for the text "true" in any case; null or any
                // other value counts as false.
                boolean isSaveInProfile = Boolean.valueOf(giftCardBalanceRes.getPersist());
                if (getFragmentManager() != null && !isSaveInProfile) {
                    // The same ERROR_RESPONSE key receives the raw failure body in
                    // giftResponseCallBack.
                    PreferenceManager.ERROR_RESPONSE.setStringValue(getContext(), "true");
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStack();
                    }
                } else {
                    if (giftCardBalanceRes.getBalance() > 0) {
                        callAddGiftCardService(giftCardBalanceRes.getGiftCardNumber(), giftCardBalanceRes.getBalance());
                    } else {
                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStack();
                        }
                    }
                }
            }
        } else {
            if (getFragmentManager() != null) {
                // The flag is set and the model is serialized back into the same preference, so
                // anything reading it later can tell the card was a duplicate.
                giftCardBalanceRes.setAlreadyExist(true);
                PreferenceManager.GIFTCARD_BALANCE_FROM_WEBVIEW.setStringValue(getActivity(), CommonUtils.convertClassToJson(giftCardBalanceRes));
                getFragmentManager().popBackStack();
            }
        }

    }


    /**
     * Builds the add-card request from the card number with dashes removed ("1234-5678" becomes
     * "12345678"), a fixed name and the US country code, plus the user id from preferences.
     */
    private void callAddGiftCardService(String giftCardNumber, float balance) {

        GiftCardCreateModel giftCardCreateModel = new GiftCardCreateModel();
        giftCardCreateModel.setGiftCardName(getString(R.string.gift_card_txt));
        giftCardCreateModel.setCountry("US");
        giftCardCreateModel.setGiftCardNumber(giftCardNumber.replace("-", ""));
        giftCardCreateModel.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));

        try {
            // Shown before the request; either callback of giftResponseCallBack, or the profile
            // refresh it starts, dismisses it.
            mProgressDialog.show();
            LOG.e(TAG, "giftcard_profile_req" + CommonUtils.convertClassToJson(giftCardCreateModel));
            PaymentService.getInstance().addGiftCard(getContext(), giftCardCreateModel, giftResponseCallBack);
        } catch (Exception e) {
            LOG.e(TAG, e);
        }
    }

    /**
     * Handles the add-card reply. A reply that parses as a valid profile logs an analytics event
     * and chains to getProfileCallback. Any other reply is saved under ERROR_RESPONSE, and a popup
     * appears when the body contains an error message.
     */
    ServiceCallBack.ServiceListener giftResponseCallBack = new ServiceCallBack.ServiceListener() {

        @Override
        public void onSuccess(Object response) {
            // Stops early once the fragment is detached, because getResources, getContext and the
            // fragment manager below need a live host.
            if (getActivity() == null || !isAdded()) {
                return;
            }

            UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(response.toString(),
                    UserProfileModel.class);
            CommonUtils.convertClassToJson(userProfileModel);
            if (CommonUtils.isProfileResponseValid(userProfileModel)) {
                TalrinoAnalyticUtils.setActionAnalyticWithParam("Add Gift Card Success", null);
                try {
                    ProfileService.getInstance().getUserInfo(getActivity(), getProfileCallback);
                } catch (BaseException e) {
                    e.printStackTrace();
                }
            } else {
                PreferenceManager.ERROR_RESPONSE.setStringValue(getContext(), response.toString());
                final CommonPopupDialog errorPopUp = new CommonPopupDialog(getContext());
                final ErrorModel errorModel = CommonUtils.convertJsonToClass(response.toString(), ErrorModel.class);

                // The popup is shown only when the body has an error message; its OK button closes
                // both dialogs and leaves the screen.
                if (CommonUtils.hasErrorMessage(response.toString())) {
                    String message = errorModel.getError().getMessage();
                    String okText = getResources().getString(R.string.button_text_ok);
                    errorPopUp.setOnPositiveButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorPopUp.dismiss();
                            mProgressDialog.dismiss();
                            if (getFragmentManager() != null) {
                                getFragmentManager().popBackStack();
                            }
                        }
                    });
                    errorPopUp.createDialog(null, message, okText, null, true);
                    errorPopUp.show();
                }
            }

        }

        // A transport failure closes the progress dialog and shows the app's service-unavailable
        // dialog instead of popping.
        @Override
        public void onFailure(String errorMessage) {
            mProgressDialog.dismiss();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    };


    /**
     * Compares the web number with its dashes removed against each stored number with its spaces
     * removed, ignoring case, so "1234-5678" matches a stored "1234 5678". Returns false when
     * there is no cached profile, no user info or no cards.
     */
    private boolean isGiftCardAlreadyExist(String giftCardNumber) {
        UserProfileModel userProfileModel = getUserProfileData();
        if (userProfileModel != null && userProfileModel.getUserInfo() != null) {
            List<GiftCardModel> giftCardModels = userProfileModel.getUserInfo().getGiftCards();

            if (giftCardModels != null && !giftCardModels.isEmpty()) {

                for (GiftCardModel giftCards : giftCardModels) {
                    if (giftCardNumber.replace("-", "").equalsIgnoreCase(giftCards.getCardNumber().replace(" ", ""))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Parses the profile JSON cached under USER_PROFILE; returns null when nothing is stored.
     */
    public UserProfileModel getUserProfileData() {
        String response = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        if (response != null) {
            return CommonUtils.convertJsonToClass(response, UserProfileModel.class);
        }
        return null;
    }


    /**
     * Completes the add flow: the refreshed profile replaces the cache only when it is valid, and
     * the fragment pops either way. The next duplicate check therefore sees the new card.
     */
    ServiceCallBack.ServiceListener getProfileCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object response) {
            mProgressDialog.dismiss();
            UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(response.toString(),
                    UserProfileModel.class);

            if (CommonUtils.isProfileResponseValid(userProfileModel)) {
                PreferenceManager.USER_PROFILE.setStringValue(getActivity(), response.toString());
            }

            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            mProgressDialog.dismiss();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    };
}
