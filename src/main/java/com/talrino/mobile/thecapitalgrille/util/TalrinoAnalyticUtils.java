/*
 * Sends analytics events through AEPUtils. Each method fills a String-to-Object map of analytics
 * keys, converts it to a String-to-String map, and records it as a named action or a named state.
 * Methods that need page context read the user profile JSON, the preferred restaurant and the
 * current restaurant name from stored preferences. They add the fixed brand, country, language and
 * experience values "tcg", "us", "en" and "app". setDataStateAnalytic only builds that map and
 * hands it back to the caller. The other trackers send their event right away.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;
import android.location.Location;

import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public class TalrinoAnalyticUtils {

    /** Generic Action Tracking */
    public static void setActionAnalyticWithParam(String actionName, Map<String, Object> analyticData) {
        // AEPUtils tracking takes string values only, so object values are converted first.
        Map<String, String> stringMap = AEPUtils.convertObjectMapToStringMap(analyticData);
        AEPUtils.trackAction(actionName, stringMap);
    }

    /** Generic State Tracking */
    public static void setStateAnalytic(String stateName) {
        // Records the state with no context data at all.
        AEPUtils.trackState(stateName, null );
    }

    /**
     * The map is converted to strings before tracking, as in setActionAnalyticWithParam.
     */
    public static void setStateAnalytic(String stateName, HashMap<String,Object> analyticData) {
        Map<String, String> stringMap = AEPUtils.convertObjectMapToStringMap(analyticData);
        AEPUtils.trackState(stateName, stringMap );
    }

    public static void setTrackingLocationAnalytic(Location location) {
        // No extra data goes with the location.
        AEPUtils.trackLocation(location, null);
    }

    /**
     * Rounds to two decimals toward positive infinity, so 12.341 becomes 12.35 and -12.349 becomes
     * -12.34. value must not be null.
     */
    public static void setVisitorLifetimeValueTrackingAnalytic(BigDecimal value, HashMap<String,Object> analyticData) {
        // set Decimal Place
        BigDecimal decimalValue = value.setScale(2, RoundingMode.CEILING);
        Map<String, String> stringMap = AEPUtils.convertObjectMapToStringMap(analyticData);

        AEPUtils.trackLifetimeValueIncrease(decimalValue , stringMap );
    }

    /**
     * Attaches the analytics library version to the launch action.
     */
    public static void callTrackActionAppLaunch(){
        HashMap<String,Object> analyticData = new HashMap<>();
        analyticData.put("adobeVersion", AEPUtils.getVersion());
        setActionAnalyticWithParam("App Launch", analyticData);
    }

    /**
     * "enter cvv" serves as both the action name and the modal name.
     */
    public static void trackActionShowCVVModal(String pageName) {
        final HashMap<String, Object> analyticData = new HashMap<>();
        analyticData.put("talrino.tcg.traffic.modalname", "enter cvv");
        analyticData.put("talrino.tcg.traffic.pagename", pageName);
        setActionAnalyticWithParam("enter cvv", analyticData);
    }

    /**
     * linkName is also the action name; linkClick "1" marks the event as a link click.
     */
    public static void setTrackAction(String mPageName, String linkName) {
        final HashMap<String, Object> analyticData = new HashMap<>();
        analyticData.put("talrino.tcg.traffic.linkname", linkName);
        analyticData.put("talrino.tcg.traffic.pagename", mPageName);
        analyticData.put("talrino.tcg.traffic.linkClick", "1");
        setActionAnalyticWithParam(linkName, analyticData);
    }

    /**
     * erroroccured "1" flags the event as an error, and cvvError carries the message.
     */
    public static void trackActionInvalidCVV(String cvvError) {
        final HashMap<String, Object> analyticData = new HashMap<>();
        analyticData.put("talrino.tcg.erroroccured", "1");
        analyticData.put("talrino.tcg.error", cvvError);
        setActionAnalyticWithParam("error cvv", analyticData);
    }

    /**
     * Only builds and returns the map; the caller must send it. Logged-in status depends on
     * whether the stored profile JSON converts to a non-null model. Channel comes from appVersion
     * here, while the other state builders hard-code "mobile".
     */
    public static HashMap<String, Object> setDataStateAnalytic(final Context mContext, final boolean isLocationOn, String mPageName, String appVersion) {

        final UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(mContext),UserProfileModel.class);
        final String prefLocationName = PreferenceManager.RESTAURANT_PREFFERED_FOR_ANALYTIC.getStringValue(mContext);
        final String currentRestaurantName = PreferenceManager.CURRENT_RESTAURANT_NAME.getStringValue(mContext);
        final HashMap<String, Object> analyticData = new HashMap<>();
        analyticData.put("talrino.tcg.traffic.pagename", mPageName);
        analyticData.put("talrino.tcg.traffic.channel", appVersion);
        analyticData.put("talrino.tcg.account.loggedinstatus", userProfileModel != null ? "loggedin" : "loggedout");
        analyticData.put("talrino.tcg.location.locservices", isLocationOn ? "on" : "off");
        // An empty preferred location is reported as "not set", while an empty closest location is
        // sent as an empty string.
        analyticData.put("talrino.tcg.location.prefflocation", prefLocationName.equalsIgnoreCase("") ? "not set" : prefLocationName);
        analyticData.put("talrino.tcg.location.closestlocation", CommonUtils.isEmptyTextOrNull(currentRestaurantName) ? String.valueOf("") : currentRestaurantName);
        analyticData.put("talrino.tcg.account.atgid", userProfileModel != null ? userProfileModel.getUserId() : String.valueOf(""));
        analyticData.put("talrino.tcg.traffic.brandname", "tcg");
        analyticData.put("talrino.tcg.traffic.country", "us");
        analyticData.put("talrino.tcg.traffic.language", "en");
        analyticData.put("talrino.tcg.traffic.experience", "app");
        return analyticData;
    }

    /**
     * isChecked is used as the action name, not as a flag inside the map.
     */
    public static void trackActionOnClickButton(String isChecked, String linkName, String mPageName) {
        final HashMap<String, Object> analyticData = new HashMap<>();
        analyticData.put("talrino.tcg.traffic.linkname", linkName);
        analyticData.put("talrino.tcg.traffic.pagename", mPageName);
        analyticData.put("talrino.tcg.traffic.linkClick", "1");
        setActionAnalyticWithParam(isChecked, analyticData);
    }

    /**
     * Unlike setDataStateAnalytic, logged-in status and user id come from the parameters, not the
     * stored profile. mPageName goes into the map, and pageName becomes the state name.
     */
    public static void trackStateNavigateToRescue(final Context mContext,
                                                  final String mPageName,
                                                  final boolean userLoggedIn,
                                                  final boolean isLocationOn,
                                                  final String userId,
                                                  final String pageName) {

        final String prefLocationName = PreferenceManager.RESTAURANT_PREFFERED_FOR_ANALYTIC.getStringValue(mContext);
        final String currentRestaurantName = PreferenceManager.CURRENT_RESTAURANT_NAME.getStringValue(mContext);
        final HashMap<String, Object> analyticData = new HashMap<>();
        analyticData.put("talrino.tcg.traffic.pagename", mPageName);
        analyticData.put("talrino.tcg.traffic.channel", "mobile");
        analyticData.put("talrino.tcg.account.loggedinstatus", userLoggedIn ? "loggedin" : "loggedout");
        analyticData.put("talrino.tcg.location.locservices", isLocationOn ? "on" : "off");
        analyticData.put("talrino.tcg.location.prefflocation", prefLocationName.equalsIgnoreCase("") ? "not set" : prefLocationName);
        analyticData.put("talrino.tcg.location.closestlocation", CommonUtils.isEmptyTextOrNull(currentRestaurantName) ? String.valueOf("") : currentRestaurantName);
        analyticData.put("talrino.tcg.account.atgid", userId);
        analyticData.put("talrino.tcg.traffic.brandname", "tcg");
        analyticData.put("talrino.tcg.traffic.country", "us");
        analyticData.put("talrino.tcg.traffic.language", "en");
        analyticData.put("talrino.tcg.traffic.experience", "app");
        setStateAnalytic(pageName, analyticData);
    }

    /**
     * The page name sent is "contact us", while the state is recorded under "Submit".
     */
    public static void trackStateNavigateToContactUs(final Context mContext, final boolean isLocationOn) {

        final UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(mContext),UserProfileModel.class);

        final String currentRestaurantName = PreferenceManager.CURRENT_RESTAURANT_NAME.getStringValue(mContext);
        final String prefLocationName = PreferenceManager.RESTAURANT_PREFFERED_FOR_ANALYTIC.getStringValue(mContext);

        final HashMap<String, Object> analyticData = new HashMap<>();
        // Nested choice: no profile gives "Not Available"; otherwise getSuperWineUser picks
        // "Enthusiast" or "Non Enthusiast".
        analyticData.put("talrino.tcg.userPref.EnthusiastStatus", userProfileModel != null ? userProfileModel.getSuperWineUser() ? "Enthusiast" : "Non Enthusiast" : "Not Available");
        analyticData.put("talrino.tcg.traffic.pagename", "Contact Us".toLowerCase());
        analyticData.put("talrino.tcg.traffic.channel", "mobile");
        analyticData.put("talrino.tcg.account.loggedinstatus", userProfileModel != null ? "loggedin" : "loggedout");
        analyticData.put("talrino.tcg.location.locservices", isLocationOn ? "on" : "off");
        analyticData.put("talrino.tcg.location.prefflocation", prefLocationName.equalsIgnoreCase("") ? "not set" : prefLocationName);
        analyticData.put("talrino.tcg.location.closestlocation", CommonUtils.isEmptyTextOrNull(currentRestaurantName) ? String.valueOf("") : currentRestaurantName);
        analyticData.put("talrino.tcg.account.atgid", userProfileModel != null ? userProfileModel.getUserId() : String.valueOf(""));
        analyticData.put("talrino.tcg.traffic.brandname", "tcg");
        analyticData.put("talrino.tcg.traffic.country", "us");
        analyticData.put("talrino.tcg.traffic.language", "en");
        analyticData.put("talrino.tcg.traffic.experience", "app");
        setStateAnalytic("Submit", analyticData);
    }

    /**
     * Same "Submit" action name as the contact state, with the link name "contact us".
     */
    public static void trackActionSubmitContactUs(String mPageName) {

        final HashMap<String, Object> analyticData = new HashMap<>();
        analyticData.put("talrino.tcg.traffic.linkname", "Contact Us".toLowerCase());
        analyticData.put("talrino.tcg.traffic.pagename", mPageName);
        analyticData.put("talrino.tcg.traffic.linkClick", "1");
        setActionAnalyticWithParam("Submit", analyticData);
    }

    /**
     * The action name keeps its capitals, "Privacy Policy", but the link name is sent in lower
     * case.
     */
    public static void trackActionPrivacyPolicy(String mPageName) {
        final HashMap<String, Object> analyticData = new HashMap<>();
        analyticData.put("talrino.tcg.traffic.linkname", "Privacy Policy".toLowerCase());
        analyticData.put("talrino.tcg.traffic.pagename", mPageName);
        analyticData.put("talrino.tcg.traffic.linkClick", "1");
        setActionAnalyticWithParam("Privacy Policy", analyticData);
    }
}
