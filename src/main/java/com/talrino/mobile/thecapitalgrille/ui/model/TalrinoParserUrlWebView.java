/*
 * Maps a link tapped inside a web view to an app screen or to the external browser, then either
 * launches it or hands it to a listener. parseDataUrlString clears the shared state, lowercases
 * the URL and tests it against an ordered chain of substring checks. Each branch fills the shared
 * fields webviewDefaultHandler (the Intent), type (the FragmentNavigation) and the data Bundle,
 * and may set isRequiredExtData. setPerformAction then checks sweepstakes status for
 * reservation-rescue links before calling performAction. When extra data is required,
 * getRequiredData reads stored preferences or fetches menu data through MenuService callbacks
 * before doAction runs, so the launch can happen after parseDataUrlString has returned.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.base.TalrinoBaseActivity;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.MenuService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.EventsActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.GiftCardOrderStatusActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.GiftCardsActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.InsiderActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.LocationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MenuActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MobilePayActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.PrivateDiningActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.ReservationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.ReservationRescueActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.SettingsActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.StaticContentActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineJournalOnboardingActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.Categories;
import com.dorvavio.droid.talrino.ui.model.Category;
import com.dorvavio.droid.talrino.ui.model.CategoryDetails;
import com.dorvavio.droid.talrino.ui.model.CategoryDetailsList;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance keeps per-parse state in its fields. Callbacks from an earlier menu request write
 * into the same Bundle that a new parseDataUrlString call clears through resetParams.
 */
public class TalrinoParserUrlWebView {

    /**
     * Prefixes removed by getEventId to leave only the event identifier; the production prefix is
     * tested first.
     */
    public static final String STAGE_HTTP_THECAPITALGRILLE_COM_EVENTS = "https://steakhouse.example/events/";

    public static final String PROD_HTTP_MEDIA_THECAPITALGRILLE_COM_EVENTS = "https://media.steakhouse.example/events/";
    /**
     * Event status values, compared case-insensitively in setPerformAction with the result of
     * CommonUtils.eventStatusReservationRescue.
     */
    private final static String ANNOUNCEMENT_DATE = "ANNOUNCEMENT_DATE";
    private final static String COMMING_SOON = "COMMING_SOON";
    private final static String CLOSE_ENTRY = "CLOSE_ENTRY";
    /**
     * Query suffix that getEventId strips from the event identifier.
     */
    public static final String LOCALE_EN_US = "&locale=en_US";
    /**
     * Boolean extra key set on the ReservationRescueActivity intent.
     */
    private final static String IS_FROM_EVENT_LANDING_PAGE = "IS_FROM_EVENT_LANDING_PAGE";
    /**
     * Codes matched against the parsed sweepstakes enrolled status; each of the three triggers a
     * profile refresh before navigation.
     */
    private static final int ENROLL = 0;
    private static final int WINNER = 1;
    private static final int LOSER = 2;
    /**
     * Used to build intents, read preferences, show dialogs and start activities; the offline path
     * casts it to TalrinoBaseActivity.
     */
    private Context mContext;
    /**
     * urlString keeps the original case for the host check, browser intents and parameter
     * extraction; urlToParse is its lowercased copy used for route matching. defaultUrl is only
     * passed on to CommonUtils.getUrlParams.
     */
    private String urlToParse = "", urlString = "", defaultUrl;
    /**
     * Destination chosen by the latest parse; when it is null, doAction has nothing to start.
     */
    private Intent webviewDefaultHandler;
    /**
     * Reused across parses and cleared by resetParams; menu and specials steps add entries before
     * it is attached to the intent or passed to the listener.
     */
    private Bundle data;
    /**
     * Screen identifier: getRequiredData switches on it, and its name() is what the listener
     * receives.
     */
    private FragmentNavigation type;
    private ActionListener parserActionListener;
    /**
     * isRequiredExtData sends performAction through getRequiredData; isMenuSubCategoryIdentifier
     * picks the path segment in getCategoryMenu; isReservationRescue turns on the sweepstakes
     * checks in setPerformAction.
     */
    private boolean isRequiredExtData = false, isMenuSubCategoryIdentifier = false, isReservationRescue = false;

    /**
     * Created on first use and reused for every later show or dismiss.
     */
    private ProgressDialog pdialog;

    /**
     * Whenever an offline check can fail, the context must be a TalrinoBaseActivity, because
     * isConnected casts it.
     */
    public TalrinoParserUrlWebView(final Context context, final String urlDefault) {

        mContext = context;
        defaultUrl = urlDefault;
    }

    /**
     * When set, doAction reports the destination to this listener instead of starting the intent,
     * provided a type was chosen.
     */
    public void setParserActionListener(final ActionListener pParserActionListener) {

        parserActionListener = pParserActionListener;
    }

    /**
     * Clears per-parse state. isReservationRescue is reset in parseDataUrlString instead.
     * isMenuSubCategoryIdentifier is left as is because it is only read after parseMenuUrl has set
     * it on both VIEW_CATEGORY routes.
     */
    private void resetParams() {

        // The Bundle is created once; later calls clear the same instance.
        if (data == null) {
            data = new Bundle();
        }

        data.clear();
        webviewDefaultHandler = null;
        isRequiredExtData = false;
        type = null;
        urlToParse = "";
        urlString = "";
    }

    /**
     * Returns false and shows the offline dialog when there is no connection. Callers then leave
     * the intent and type unset, so nothing is launched.
     */
    private boolean isConnected() {

        if (!CommonUtils.isConnected(mContext)) {

            ((TalrinoBaseActivity) mContext).showOfflineModeDialog();
            return false;
        }

        return true;
    }

    /**
     * Returns true when the stored login flag is set. Otherwise it points the destination at the
     * login/create-account screen when online, or leaves it empty when offline; in both cases the
     * caller skips its own route.
     */
    private boolean hasBeenLogin() {

        if (!PreferenceManager.LOGIN.getBooleanValue(mContext)) {
            if (isConnected()) {
                webviewDefaultHandler = new Intent(mContext, AuthenticationActivity.class);
                type = FragmentNavigation.LOGIN_CREATE_ACCOUNT;
            }
            return false;
        }
        return true;
    }

    /**
     * Returns whether a preferred restaurant is stored. When none is, it points the destination at
     * the restaurant finder if online, so menu and private-dining links first ask for a
     * restaurant.
     */
    private boolean hasPreferredRestaurant() {

        if (!PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(mContext)) {

            if (isConnected()) {
                webviewDefaultHandler = new Intent(mContext, LocationActivity.class);
                type = FragmentNavigation.FIND_RESTAURANT;
            }
            return false;
        }

        return true;
    }

    /**
     * Display a progress dialog
     *
     * @param isToShow: indicates dialog visibility
     */
    private void progressDialog(boolean isToShow) {

        // Built on first use; with no context the method does nothing.
        if (pdialog == null && mContext != null) {
            pdialog = new ProgressDialog(mContext);
        }

        // Show is skipped when the dialog is already visible, so nested requests never stack
        // dialogs, and a single dismiss hides it.
        if (isToShow && mContext != null) {
            if (!pdialog.isShowing()) {
                pdialog.setCancelable(false);
                pdialog.setMessage(mContext.getString(R.string.common_progress_message));
                pdialog.show();
            }
        } else {

            if (mContext != null) {
                pdialog.dismiss();
            }
        }
    }

    /**
     * Lowercases the URL so the route checks in parseDataUrlString ignore case; null or empty
     * input gives an empty string, which matches no route. Example: a path /GiftCard/Balance
     * becomes /giftcard/balance and hits the balance route.
     */
    private String getUrlToParse(String tmpUrlToParse) {

        return (!CommonUtils.isEmptyTextOrNull(tmpUrlToParse)) ? tmpUrlToParse.toLowerCase() : "";
    }

    /**
     * Runs the follow-up step for routes that set isRequiredExtData. Every branch of
     * parseDataUrlString that sets that flag also sets type, so the switch does not see null on
     * that path. VIEW_SUBCATEGORY_DETAILS needs no extra data and launches directly; unlisted
     * types do nothing.
     */
    private void getRequiredData() {
        switch (type) {
            case FORM_ONE:
                getRequestForm();
                break;
            case SAMPLE_MENU:
                getSampleMenuPage();
                break;
            case VIEW_CATEGORY:
            case VIEW_SUBCATEGORY:
                getCategoryMenu();
                break;
            case VIEW_SUBCATEGORY_DETAILS:
                doAction();
                break;
            default:
                break;
            case SPECIALS_AND_NEWS:
                getSpecialNewsDetails();
                break;
        }
    }

    /**
     * Delegates extraction to CommonUtils with the original-case URL and the constructor's default
     * URL; the segment and patterns decide which values come back.
     */
    private List<String> getUrlParams(String segment, List<String> patterns) {
        return CommonUtils.getUrlParams(segment, patterns, urlString, defaultUrl);
    }

    /**
     * Shows the progress dialog before the asynchronous call, and the listener must hide it. If
     * the call throws at once, the dialog is hidden, the service-off dialog is shown, and the
     * listener is never called.
     */
    private void requestCategoryDetailsData(final String catId, final String restId, final ServiceCallBack.ServiceListener serviceListener) {
        try {
            progressDialog(true);
            MenuService.getInstance().getMenuCategoriesById(mContext, catId, restId, serviceListener);
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(mContext);
        }
    }

    /**
     * Same contract as requestCategoryDetailsData, but loads the full category list for the
     * restaurant.
     */
    private void requestCategories(final String restId, final ServiceCallBack.ServiceListener serviceListener) {
        try {
            progressDialog(true);
            MenuService.getInstance().getMenuCategories(mContext, restId, serviceListener);
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(mContext);
        }
    }

    /**
     * Hides progress and, when a context exists, shows either a popup for an error message (the
     * service-off text when the message is empty) or the generic service-off dialog. Every caller
     * in this class passes null.
     */
    private void commonErrorHandler(final String error) {

        progressDialog(false);
        if (mContext != null) {
            if (CommonUtils.hasErrorMessage(error)) {

                String exErrorModel = error;

                if (CommonUtils.isEmptyTextOrNull(error)) {
                    exErrorModel = mContext.getString(R.string.service_off_message);
                }

                CommonPopupDialog errorPopup = new CommonPopupDialog(mContext);
                String btnOk = mContext.getResources().getString(R.string.button_text_ok);
                errorPopup.createDialog(null, exErrorModel, btnOk, null, true);

                if (!errorPopup.isShowing()) {
                    errorPopup.show();
                }
            } else {
                CommonUtils.showServiceOffDialog(mContext);
            }
        }
    }

    /**
     * @description Get data Category Menu
     */
    private void getCategoryMenu() {
        final List<String> patterns = Arrays.asList("catId=", "subcatId=");
        final List<String> ids;
        // The flag set by parseMenuUrl chooses which path segment the ids follow.
        if (isMenuSubCategoryIdentifier) {
            ids = getUrlParams("/menu-subcategories", patterns);
        } else {
            ids = getUrlParams("/menu-listing", patterns);
        }

        // The number of values returned decides the route: as many as there are patterns (two)
        // selects VIEW_SUBCATEGORY, exactly one keeps VIEW_CATEGORY, and any other count launches
        // the plain menu screen.
        boolean isValidSize = ids != null && ids.size() == patterns.size();
        boolean isValidSizeOne = ids != null && ids.size() == 1;
        // With an unusable id list, doAction starts MenuActivity with type VIEW_CATEGORY and no
        // menu extras.
        if (!isValidSize && !isValidSizeOne) {
            doAction();
        } else {
            type = (isValidSize) ? FragmentNavigation.VIEW_SUBCATEGORY : type;
            // Only the first value, the category id, is sent to the services; the restaurant comes
            // from the stored preferred-restaurant id.
            final String categoryId = ids.get(0);
            final String restaurantId = PreferenceManager.PREFERED_RESTAURANT_ID.getStringValue(mContext);
            // Second step, handling the category details. A result with exactly one subcategory
            // switches to VIEW_SUBCATEGORY even if the URL had only a category id. An empty result
            // ends in commonErrorHandler.
            ServiceCallBack.ServiceListener serviceListener = new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(final Object o) {
                    boolean isResponseOk = (o != null && !"".equalsIgnoreCase(o.toString()));
                    String categoryDetailsResponse = (isResponseOk) ? (String) o : "";
                    CategoryDetails categoryDetails = CommonUtils.convertJsonToClass(categoryDetailsResponse, CategoryDetails.class);
                    boolean isSubCategoryResponseOk = (categoryDetails != null && categoryDetails.getSubCategories() != null && !categoryDetails.getSubCategories().isEmpty());
                    if (isSubCategoryResponseOk) {
                        progressDialog(false);
                        if (categoryDetails.getSubCategories().size() == 1) {
                            type = FragmentNavigation.VIEW_SUBCATEGORY;
                        }
                        setDataCategoryMenu(categoryDetails);
                    } else {
                        commonErrorHandler(null);
                    }
                }

                @Override
                public void onFailure(final String error) {
                    progressDialog(false);
                    // A failed details request goes through errorHandlerService with null rather
                    // than commonErrorHandler.
                    errorHandlerService(null);
                }
            };

            // First step: fetch every category for the restaurant, keep the one whose id matches
            // the URL (ignoring case), store it with its name, then request that category's
            // details. If none matches, the details are still requested, but no categories or
            // menu_name entries are stored.
            requestCategories(restaurantId, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(final Object o) {
                    boolean isResponseOk = (o != null && !"".equalsIgnoreCase(o.toString()));
                    String category = (isResponseOk) ? (String) o : "";
                    Categories categories = CommonUtils.convertJsonToClass(category, Categories.class);
                    boolean isCategoriesOk = (categories != null && categories.getCategories() != null && !categories.getCategories().isEmpty());
                    if (isCategoriesOk) {
                        for (Category cat : categories.getCategories()) {
                            if (cat.getId().equalsIgnoreCase(categoryId)) {
                                categories.setCategories(Arrays.asList(cat));
                                data.putSerializable("categories", categories);
                                data.putString("menu_name", cat.getName());
                                break;
                            }
                        }
                        // Hidden here and shown again by requestCategoryDetailsData for the second
                        // request.
                        progressDialog(false);
                        requestCategoryDetailsData(categoryId, restaurantId, serviceListener);
                    } else {
                        commonErrorHandler(null);
                    }
                }

                @Override
                public void onFailure(final String s) {
                    commonErrorHandler(null);
                }
            });
        }
    }

    /**
     * Stores the details in one of two shapes: a single CategoryDetails under subcategory, named
     * with the menu_name saved in step one (null if no category matched), or a one-item
     * CategoryDetailsList under categoryList.
     */
    private void setDataCategoryMenu(CategoryDetails categoryDetails) {
        if (type == FragmentNavigation.VIEW_SUBCATEGORY) {
            data.putSerializable("subcategory", categoryDetails);
            data.putString("subcategory_name", data.getString("menu_name"));
        } else {
            List<CategoryDetails> categoryDetailsArrayList = Arrays.asList(categoryDetails);
            CategoryDetailsList categoryDetailsList = new CategoryDetailsList();
            categoryDetailsList.setCategoriesDetailsList(categoryDetailsArrayList);
            data.putSerializable("categoryList", categoryDetailsList);
        }
        // The final type is also stored under the class-name key before the extras are attached to
        // the MenuActivity intent and the destination is launched.
        data.putSerializable("TalrinoParserUrlWebView", type);
        webviewDefaultHandler.putExtras(data);
        doAction();
    }

    /**
     * Looks for a second value after the specials segment and uses it as the offer slug. When it
     * is present, the route becomes SPECIALS_AND_NEWS_DETAILS with the slug and a title derived
     * from its dash-separated words. Otherwise MainActivity opens with type SPECIALS_AND_NEWS and
     * no extras.
     */
    private void getSpecialNewsDetails() {

        // No patterns are passed, so the segment alone decides what getUrlParams returns.
        List<String> patterns = null;
        List<String> ids = getUrlParams("specials", patterns);

        // Index 1 must exist and be non-empty; index 0 is not used.
        boolean isValidSize = ids != null && ids.size() > 1 && ids.get(1) != null && !"".equalsIgnoreCase(ids.get(1));
        if (isValidSize) {

            type = FragmentNavigation.SPECIALS_AND_NEWS_DETAILS;

            Bundle bundleSpecialNewsDetailData = new Bundle();
            String offer = ids.get(1);
            bundleSpecialNewsDetailData.putString("offer", offer);
            bundleSpecialNewsDetailData.putString("offerTitle", CommonUtils.convertDashSeparatedStringToWord(offer));
            data.putSerializable("TalrinoParserUrlWebView", type);
            data.putBundle("specialNewsDetailDataKey", bundleSpecialNewsDetailData);
            webviewDefaultHandler.putExtras(data);
        }
        doAction();
    }

    /**
     * Reads the preferred restaurant stored as JSON and flags the private-dining screen for the
     * request form. parsePrivateDiningUrl only reaches this type after hasPreferredRestaurant
     * returned true.
     */
    private void getRequestForm() {

        RestaurantDetail preferredRestaurant = CommonUtils.convertJsonToClass(PreferenceManager.RESTAURANT_PREFERED.getStringValue(mContext),
                RestaurantDetail.class);
        data.putSerializable("restaurantDetails", preferredRestaurant);
        data.putBoolean("isRequest", true);
        webviewDefaultHandler.putExtras(data);
        doAction();
    }

    /**
     * Same as getRequestForm, but flags the sample menu instead of the request form.
     */
    private void getSampleMenuPage() {
        RestaurantDetail preferredRestaurant = CommonUtils.convertJsonToClass(PreferenceManager.RESTAURANT_PREFERED.getStringValue(mContext),
                RestaurantDetail.class);
        data.putSerializable("restaurantDetails", preferredRestaurant);
        data.putBoolean("sampleMenu", true);
        webviewDefaultHandler.putExtras(data);
        doAction();

    }

    /**
     * Entry point: picks a destination for the URL and then acts on it through setPerformAction.
     * The tests are plain substring matches and the first hit wins, so branch order matters.
     */
    public void parseDataUrlString(String tmpUrlString) {

        resetParams();

        urlString = tmpUrlString;
        urlToParse = getUrlToParse(tmpUrlString);
        isReservationRescue = false;

        // Links on the site's own hosts open in the browser before any route matching; this check
        // uses the original case.
        if (urlString.contains("www.steakhouse.example") || urlString.contains("m.steakhouse.example") || urlString.contains("beta.steakhouse.example")) {
            defaultParseUrl();

        } else if (urlToParse.contains("/restaurants")) { //LOCATOR: request-gps
            // When offline, isConnected shows its dialog and nothing is launched.
            if (isConnected()) {
                webviewDefaultHandler = new Intent(mContext, LocationActivity.class);
                type = FragmentNavigation.FIND_RESTAURANT;
            }

        } else if (urlToParse.contains("/giftCard/balance".toLowerCase())) { //GIFTCARD: view-cards,  //GIFTCARD: balance
            // The balance and status branches must stay ahead of the plain /giftcard branch, which
            // would also match them.
            webviewDefaultHandler = new Intent(mContext, GiftCardsActivity.class);
            type = FragmentNavigation.CHECK_GIFT_CARDS;
            data.putSerializable("TalrinoParserUrlWebView", type);
            webviewDefaultHandler.putExtras(data);

        } else if (urlToParse.contains("/giftCard/status".toLowerCase())) { //GIFTCARD: status
            webviewDefaultHandler = new Intent(mContext, GiftCardOrderStatusActivity.class);
            type = FragmentNavigation.ORDER_STATUS_GIFT_CARD;
            data.putSerializable("TalrinoParserUrlWebView", type);
            webviewDefaultHandler.putExtras(data);

        } else if (urlToParse.contains("/giftCard".toLowerCase())) { //GIFTCARD: purchase
            webviewDefaultHandler = new Intent(mContext, GiftCardsActivity.class);
            type = FragmentNavigation.GIFT_CARDS;
            data.putSerializable("TalrinoParserUrlWebView", type);
            webviewDefaultHandler.putExtras(data);
            //END GIF CARD

        } else if (urlToParse.contains("specials")) {  //SPECIALS
            // Matches "specials" anywhere in the URL; detail data is resolved later in
            // getSpecialNewsDetails.
            webviewDefaultHandler = new Intent(mContext, MainActivity.class);
            type = FragmentNavigation.SPECIALS_AND_NEWS;
            isRequiredExtData = true;
            //END SPECIALS

        } else if (urlToParse.contains("/faq")) { //STATIC: faq
            // staticContentType selects the page: 1 for FAQ here, 0 for the privacy policy and 2
            // for the legal notice below.
            webviewDefaultHandler = new Intent(mContext, StaticContentActivity.class);
            data.putInt("staticContentType", 1);
            webviewDefaultHandler.putExtras(data);
            type = FragmentNavigation.FAQ;

        } else if (urlToParse.contains("/privacy-policy")) {  //STATIC: privacy
            webviewDefaultHandler = new Intent(mContext, StaticContentActivity.class);
            data.putInt("staticContentType", 0);
            webviewDefaultHandler.putExtras(data);
            type = FragmentNavigation.PRIVACY_POLICY;
            //END STATIC

        } else if (urlToParse.contains("/legal-notice")) { //STATIC : legal
            webviewDefaultHandler = new Intent(mContext, StaticContentActivity.class);
            data.putInt("staticContentType", 2);
            webviewDefaultHandler.putExtras(data);
            type = FragmentNavigation.LEGAL_NOTICES;
            //END STATIC

        } else if (urlToParse.contains("/profile/update") || urlToParse.contains("/login")) {
            // Opens profile editing only when logged in. Otherwise hasBeenLogin has already
            // redirected to sign-in, or left nothing to launch when offline.
            if (hasBeenLogin()) {
                webviewDefaultHandler = new Intent(mContext, SettingsActivity.class);
                data.putString("EditProfile", mContext.getString(R.string.edit_profile_title));
                webviewDefaultHandler.putExtras(data);
                type = FragmentNavigation.EDIT_PROFILE;
            }

        } else if (urlToParse.contains("events/insider")) {  //START INSIDER EVENTS [EVENTS]

            // This branch comes before /insider and /events/, so insider event links open
            // INSIDER_EVENTS rather than the insider landing or plain event details.
            webviewDefaultHandler = new Intent(mContext, EventsActivity.class);
            // The mobile-app query string is removed from the original-case URL before getEventId
            // strips the host prefix and the locale suffix.
            String eventId = getEventId(urlString.replace("?channel=mobileapp&concept=CG", ""));
            data.putString("eventsDetailsData", eventId);
            webviewDefaultHandler.putExtras(data);
            type = FragmentNavigation.INSIDER_EVENTS;

        } else if (urlToParse.contains("/insider")) { // START INSIDER EVENTS from landing Insider
            webviewDefaultHandler = new Intent(mContext, InsiderActivity.class);
            type = FragmentNavigation.INSIDER;
            // Records the analytics source for the insider screen.
            PreferenceManager.IS_FROM_FOR_ANALYTICS.setStringValue(mContext, "Events");

        } else if (urlToParse.contains("/private-dining")) {  //START PRIVATE DINING [DINING]
            // Private dining is tested before the generic menu check, so private-dining menu links
            // become SAMPLE_MENU rather than the main menu.
            parsePrivateDiningUrl();

        } else if (urlToParse.contains("/reservations")) {  //START RESERVATIONS [RESERVATIONS]
            // May start LocationActivity at once when no restaurant is set; see goToReservation.
            goToReservationsPage();

        } else if (urlToParse.contains("menu")) { //START MENU [MENU]
            // Any remaining URL containing "menu" is treated as a menu link.
            parseMenuUrl();

        } else if (urlToParse.contains("/events/")) { //START EVENTS [EVENTS]
            // Detail links with a trailing slash are tested before the /events landing branch.
            webviewDefaultHandler = new Intent(mContext, EventsActivity.class);
            type = FragmentNavigation.EVENTS_DETAILS;
            String eventId = getEventId(urlString.replace("?channel=mobileapp&concept=CG", ""));
            data.putString("eventsDetailsData", eventId);
            webviewDefaultHandler.putExtras(data);
            //END EVENTS

        } else if (urlToParse.contains("/events")) {  //START EVENTS EVENTS
            webviewDefaultHandler = new Intent(mContext, EventsActivity.class);
            type = FragmentNavigation.EVENTS;
            //END EVENTS EVENTS

        } else if (urlToParse.contains("/reservation-rescue")) {
            // Only this branch sets isReservationRescue, which makes setPerformAction check
            // sweepstakes status first. type stays null, so the intent is started even when a
            // listener is registered.
            TalrinoAnalyticUtils.setActionAnalyticWithParam("Reservation Rescue Events", null);
            webviewDefaultHandler = new Intent(mContext, ReservationRescueActivity.class);
            webviewDefaultHandler.putExtra(IS_FROM_EVENT_LANDING_PAGE, true);
            isReservationRescue = true;
        } else if (urlToParse.contains("/wine-vaults")) {
            // type stays null here and in the mobile-pay branch too, so doAction starts these
            // intents directly.
            webviewDefaultHandler = new Intent(mContext, WineJournalOnboardingActivity.class);
        } else if (urlToParse.contains("/mobile-pay")) {
            webviewDefaultHandler = new Intent(mContext, MobilePayActivity.class);
        } else {
            // URLs that match no route fall back to the browser.
            defaultParseUrl();
        }

        // Acts on the result now. For menu and specials routes the final launch happens later,
        // from getRequiredData or the service callbacks.
        setPerformAction();
    }

    /**
     * For reservation rescue, uses the site configuration and the current time to decide whether
     * to launch, refresh the profile first or show a not-available popup. Every other route goes
     * straight to performAction.
     */
    private void setPerformAction(){
        if(isReservationRescue){
            SiteConfigModel siteConfig = CommonUtils.getSiteConfigReservation(mContext, false);
            // Seconds since the epoch; for example 1,700,000,000,123 ms becomes 1,700,000,000.
            long unixTime = Calendar.getInstance().getTime().getTime() / 1000L;
            String eventStatus = CommonUtils.eventStatusReservationRescue(siteConfig, unixTime);
            if(!CommonUtils.isReservationRescueEvent(mContext, false)){
                if (eventStatus.equalsIgnoreCase(ANNOUNCEMENT_DATE)) {
                    UserProfileModel user = CommonUtils.convertJsonToClass(
                            PreferenceManager.USER_PROFILE.getStringValue(mContext), UserProfileModel.class);
                    // Without a stored sweepstakes record, the screen opens with no refresh.
                    if(user != null && user.getUserInfo() != null && user.getUserInfo().getSweepStakes() != null){
                        // The stored status is a numeric string. Any of the three known codes
                        // calls updateUserProfile, which stores a fresh profile before launching;
                        // other codes launch at once.
                        switch (Integer.parseInt(user.getUserInfo().getSweepStakes().getEnrolledStatus())){
                            case ENROLL:
                            case LOSER:
                            case WINNER:
                                updateUserProfile();
                                break;
                            default:
                                performAction();
                                break;
                        }
                    }else {
                        performAction();
                    }
                }else if(eventStatus.equalsIgnoreCase(COMMING_SOON)){
                    // Before the sweepstakes opens, a popup shows the start date with full month
                    // name, day and four-digit year, and nothing is launched.
                    String date = CommonUtils.getDateFormatted("MMMM d, yyyy",
                            siteConfig.getSweepStakeStartDate());
                    String messageNotAvailable = mContext.getResources().getString(R.string.rr_not_available_text, date);
                    CommonPopupDialog errorPopup = new CommonPopupDialog(mContext);
                    String btnOk = mContext.getResources().getString(R.string.button_text_ok);
                    errorPopup.createDialog(null, messageNotAvailable, btnOk, null, false);
                    errorPopup.show();
                }else{
                    performAction();
                }
            }else{
                if(!eventStatus.equalsIgnoreCase(CLOSE_ENTRY) || eventStatus.equalsIgnoreCase(COMMING_SOON)){
                    // performAction is never called in this branch; at most the not-available
                    // popup is shown.
                    String date = CommonUtils.getDateFormatted("MMMM d, yyyy",
                            siteConfig.getSweepStakeStartDate());
                    String messageNotAvailable = mContext.getResources().getString(R.string.rr_not_available_text, date);
                    CommonPopupDialog errorPopup = new CommonPopupDialog(mContext);
                    String btnOk = mContext.getResources().getString(R.string.button_text_ok);
                    errorPopup.createDialog(null, messageNotAvailable, btnOk, null, false);
                    errorPopup.show();
                }
            }
        }else{
            performAction();
        }
    }

    /**
     * Refreshes the stored profile from ProfileService and then launches in every outcome: on
     * success (saving the response only when it validates), on failure, and when the call throws
     * at once.
     */
    public void updateUserProfile() {
        progressDialog(true);
        try {
            ProfileService.getInstance().getUserInfo(mContext, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object response) {
                    progressDialog(false);
                    UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(response.toString(), UserProfileModel.class);
                    if (CommonUtils.isProfileResponseValid(userProfileModel)) {
                        PreferenceManager.USER_PROFILE.setStringValue(mContext,
                                response.toString());
                    }
                    performAction();
                }

                @Override
                public void onFailure(String errorMessage) {
                    progressDialog(false);
                    performAction();
                }
            });
        } catch (BaseException e) {
            progressDialog(false);
            Log.e("ERROR", "a base exception was thrown", e);
            performAction();
        }
    }

    /**
     * Chooses between an empty reservation screen and one preloaded with the user's stored
     * reservations. With no stored reservation profile, no login flag or no profile email, it
     * takes the empty path. Any exception is logged and sent to errorHandlerService.
     */
    private void goToReservationsPage() {
        String jsonReservationProfile = PreferenceManager.RESERVATION_PROFILE.getStringValue(mContext);
        try {
            boolean preferenceEnabled = PreferenceManager.LOGIN.getBooleanValue(mContext);
            if (jsonReservationProfile == null || !preferenceEnabled) {
                goToReservation(false, null);
            } else {
                UserProfileModel userProfile = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(mContext),
                        UserProfileModel.class);
                String email = (userProfile != null) ? userProfile.getUserInfo().getEmail() : null;
                if (CommonUtils.isEmptyTextOrNull(email)) {
                    goToReservation(false, null);
                } else {
                    // The stored reservation JSON is converted and filtered only when an email is
                    // available.
                    ReservationProfileModel reservationData = CommonUtils.convertResponseStringToJsonClass(mContext, jsonReservationProfile, ReservationProfileModel.class);
                    filterReservationsData(reservationData);
                }
            }
        } catch (Exception e) {
            Log.e("ERROR", "an exception was thrown", e);
            errorHandlerService(null);
        }
    }

    /**
     * Shows the service-off dialog unless the response parses as JSON with an error key, in which
     * case mappingErrorData extracts the code. Any parse failure also ends in the service-off
     * dialog.
     */
    private void errorHandlerService(final String responseString) {
        try {
            final JSONObject jo = new JSONObject(responseString);
            if (!jo.has("error")) {
                CommonUtils.showServiceOffDialog(mContext);
            } else {
                mappingErrorData(responseString);
            }
        } catch (Exception e) {
            Log.e("ERROR", "an exception was thrown", e);
            CommonUtils.showServiceOffDialog(mContext);
        }
    }

    private void mappingErrorData(final String responseString) {
        ErrorModel errorModel;
        try {
            // This check uses the library's CommonUtils, not the app's.
            if (com.dorvavio.droid.common.utils.CommonUtils.hasErrorMessage(responseString)) {
                errorModel = CommonUtils.convertJsonToClass(responseString, ErrorModel.class);
                // The error code itself becomes the popup message.
                showCommonError(errorModel.getError().getCode());
            } else {
                CommonUtils.showServiceOffDialog(mContext);
            }
        } catch (JsonSyntaxException e) {
            Log.e("ERROR", "a json syntax exception was thrown", e);
            CommonUtils.showServiceOffDialog(mContext);
        }
    }

    /**
     * Builds a popup titled with the app name whose positive button only dismisses it.
     */
    private void showCommonError(String msgError) {
        final CommonPopupDialog errorPopup = new CommonPopupDialog(mContext);
        final String btnOk = mContext.getResources().getString(R.string.button_text_ok);
        final String title = mContext.getResources().getString(R.string.app_name);
        errorPopup.createDialog(title, msgError, btnOk, null, true);

        final View.OnClickListener rightBtnlistener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errorPopup.dismiss();
            }
        };

        errorPopup.setOnPositiveButtonClickListener(rightBtnlistener);
        if (!errorPopup.isShowing()) {
            errorPopup.show();
        }
    }

    /**
     * Keeps only the reservations that CommonUtils.getReservationList returns. The first argument
     * to goToReservation, sent as EMPTY_RESERVATION, is false when that list is empty and true
     * when it has entries, together with the filtered profile.
     */
    private void filterReservationsData(ReservationProfileModel reservationJsonData) {
        List<ReservationItem> posibleReservationList = CommonUtils.getReservationList(reservationJsonData, mContext);
        if (posibleReservationList.isEmpty()) {
            goToReservation(false, null);
        } else {
            reservationJsonData.setReservations(posibleReservationList);
            goToReservation(true, reservationJsonData);
        }
    }

    /**
     * With a preferred restaurant set, prepares ReservationActivity with the reservation data and
     * any deep-link parameters. Without one, it starts LocationActivity at once with the
     * reservation flag. type and the intent then stay null, so the later doAction does nothing.
     */
    private void goToReservation(boolean isEmpty, ReservationProfileModel resevationJsonData) {
        boolean isRestaurantSet = PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(mContext);
        if (isRestaurantSet) {

            // Records the analytics source before the reservation screen opens.
            PreferenceManager.IS_FROM_FOR_ANALYTICS.setStringValue(mContext, "Home");
            webviewDefaultHandler = new Intent(mContext, ReservationActivity.class);
            webviewDefaultHandler.putExtra("EMPTY_RESERVATION", isEmpty);
            webviewDefaultHandler.putExtra("RESERVATION_DATA", resevationJsonData);

            if (!TextUtils.isEmpty(urlToParse)) {
                Uri url = Uri.parse(urlToParse);

                if (url != null) { //deeplink
                    // urlToParse is lowercased, so the camelCase lookup returns null and the
                    // lowercase key is read instead. Example: ?restNumber=12 arrives as
                    // ?restnumber=12; getQueryParameter("restNumber") is null, so "restnumber" is
                    // used and gives 12.
                    String restNumber = url.getQueryParameter((url.getQueryParameter("restNumber") == null) ? "restnumber" : "restNumber");
                    String dateReserved = url.getQueryParameter((url.getQueryParameter("dateReserved") == null) ? "datereserved" : "dateReserved");
                    String timeReserved = url.getQueryParameter((url.getQueryParameter("timeReserved") == null) ? "timereserved" : "timeReserved");
                    String guestNumber = url.getQueryParameter((url.getQueryParameter("guestNumber") == null) ? "guestnumber" : "guestNumber");

                    // One non-empty parameter is enough to add the deep-link bundle built from the
                    // same lowercased URL.
                    if (!TextUtils.isEmpty(restNumber) || !TextUtils.isEmpty(dateReserved) || !TextUtils.isEmpty(timeReserved) || !TextUtils.isEmpty(guestNumber)) {
                        webviewDefaultHandler.putExtras(CommonUtils.populateBundleLink(urlToParse));

                    }
                }
            }
            type = FragmentNavigation.RESERVATION;
        } else {
            Intent intent = new Intent(mContext, LocationActivity.class);
            intent.putExtra("reservation", true);
            mContext.startActivity(intent);
        }
    }

    /**
     * Redirects to the restaurant finder when no restaurant is stored. Otherwise it defaults to
     * PRIVATE_DINING and turns request and menu links into routes that first load the stored
     * restaurant.
     */
    private void parsePrivateDiningUrl() {

        boolean isRestaurantSet = hasPreferredRestaurant();

        if (isRestaurantSet) {

            defaultParsePrivateDiningUrl();
            if (urlToParse.contains("/request")) {
                type = FragmentNavigation.FORM_ONE;
                isRequiredExtData = true;

            } else if (urlToParse.contains("menu")) {
                type = FragmentNavigation.SAMPLE_MENU;
                isRequiredExtData = true;

            }
        }
    }

    /**
     * Uses the same restaurant check as private dining and defaults to VIEW_MENU. Subcategory and
     * listing links need category data fetched in getCategoryMenu; /menu/ detail links only defer
     * the launch through getRequiredData.
     */
    private void parseMenuUrl() {

        boolean isRestaurantSet = hasPreferredRestaurant();

        if (isRestaurantSet) {

            defaultParseMenuUrl();

            // Tested before /menu-listing and /menu/, so the flag records which segment
            // getCategoryMenu should read.
            if (urlToParse.contains("/menu-subcategories")) {

                type = FragmentNavigation.VIEW_CATEGORY;
                isRequiredExtData = true;
                isMenuSubCategoryIdentifier = true;

            } else if (urlToParse.contains("/menu-listing")) {

                type = FragmentNavigation.VIEW_CATEGORY;
                isRequiredExtData = true;
                isMenuSubCategoryIdentifier = false;

            } else if (urlToParse.contains("/menu/")) {

                type = FragmentNavigation.VIEW_SUBCATEGORY_DETAILS;
                isRequiredExtData = true;
                isMenuSubCategoryIdentifier = false;

            }
        }
    }

    /**
     * Passes the original-case URL to any app that can view it.
     */
    private void defaultParseUrl() {

        webviewDefaultHandler = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        type = FragmentNavigation.BROWSER;
    }

    private void defaultParseMenuUrl() {

        webviewDefaultHandler = new Intent(mContext, MenuActivity.class);
        type = FragmentNavigation.VIEW_MENU;
    }

    private void defaultParsePrivateDiningUrl() {

        webviewDefaultHandler = new Intent(mContext, PrivateDiningActivity.class);
        type = FragmentNavigation.PRIVATE_DINING;
    }

    /**
     * A registered listener takes priority over starting the intent. The listener receives
     * type.name(), so it is used only when type is set.
     */
    private void doAction() {
        if (parserActionListener != null && type != null) {
            parserActionListener.performAction(type.name(), data);
        } else if (webviewDefaultHandler != null) {
            // Even with a listener registered, this branch runs when type was left null, as for
            // reservation rescue, wine vaults and mobile pay.
            mContext.startActivity(webviewDefaultHandler);
        }
    }

    /**
     * Second half of a parse, also called from setPerformAction and updateUserProfile: fetches
     * extra data first when required, otherwise acts now.
     */
    public void performAction() {
        if (isRequiredExtData) {
            getRequiredData();
        } else {
            doAction();
        }
    }

    /**
     * Receives the type's enum name and the shared data Bundle in place of an activity launch.
     */
    public interface ActionListener {
        void performAction(final String view, final Bundle data);
    }

    /**
     * Removes the production or stage events prefix, then the locale suffix. Example: a production
     * events URL ending in abc&locale=en_US gives abc. A URL with neither prefix yields an empty
     * string.
     */
    private String getEventId(String url) {
        String urlEvent = "";
        if (url.contains(PROD_HTTP_MEDIA_THECAPITALGRILLE_COM_EVENTS)) {
            urlEvent = url.replace(PROD_HTTP_MEDIA_THECAPITALGRILLE_COM_EVENTS, "");
        } else if(url.contains(STAGE_HTTP_THECAPITALGRILLE_COM_EVENTS)){
            urlEvent = url.replace(STAGE_HTTP_THECAPITALGRILLE_COM_EVENTS, "");
        }
        if(urlEvent.contains(LOCALE_EN_US)){
            urlEvent = urlEvent.replace(LOCALE_EN_US, "");
        }
        return urlEvent;
    }

}
