/*
 * Gathers static helpers used across the app's screens. Many of them read or write
 * SharedPreferences through PreferenceManager and parse the stored JSON back into models with
 * convertResponseStringToJsonClass, which turns empty or broken text into null. The only in-memory
 * state is REFINE_CATEGORY_DATA, which every caller in the process shares and which is lost when
 * the process dies. The reservation rescue checks flow from getSiteConfigReservation, which gives
 * cached site settings overridden by environment dates, into isShowingReservationRescueOption and
 * eventStatusReservationRescue, all in epoch seconds. The dialog helpers build on
 * newDismissingDialog, which always dismisses before it calls the caller's listener.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonSyntaxException;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.PdfViewerActivity;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerWines;
import com.talrino.mobile.thecapitalgrille.ui.model.MobilePayOrder;
import com.talrino.mobile.thecapitalgrille.ui.model.MobilePayPaymentInfoModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationAdapterListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationItem;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnModel;
import com.talrino.mobile.thecapitalgrille.ui.model.TrendingWinesModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModels;
import com.talrino.mobile.thecapitalgrille.ui.model.WineMomentFeedsModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineMomentTrendingWinesModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineMomentUserInfoModel;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.AccountModel;
import com.dorvavio.droid.talrino.ui.model.CardDetails;
import com.dorvavio.droid.talrino.ui.model.Categories;
import com.dorvavio.droid.talrino.ui.model.CategoryDetailsList;
import com.dorvavio.droid.talrino.ui.model.CreditCardSubmitModel;
import com.dorvavio.droid.talrino.ui.model.CreditModel;
import com.dorvavio.droid.talrino.ui.model.GiftCard;
import com.dorvavio.droid.talrino.ui.model.PayeezyRequestModel;
import com.dorvavio.droid.talrino.ui.model.RSATokenModel;
import com.dorvavio.droid.talrino.ui.model.ReferenceToken;
import com.dorvavio.droid.talrino.ui.model.SecurityModel;
import com.dorvavio.droid.talrino.ui.model.GuestDesignation;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.model.WeeklyHours;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;
import com.dorvavio.droid.modules.security.SimpleCrypto;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App-wide static helpers: JSON, validation, formatting, common dialogs, analytics shortcuts and
 * the settings-backed state of the user, the reservation rescue event and mobile pay.
 * Helpers that are the same as the framework's are handed on to
 * {@link com.dorvavio.droid.common.utils.CommonUtils}.
 */
public class CommonUtils {

    /** Reservation hour states returned by getReservationTime. */
    public static final int BEFORE_TIME = 1;
    public static final int IN_TIME = 2;
    public static final int AFTER_TIME = 3;

    /** Reservation rescue phases returned by eventStatusReservationRescue. */
    public static final String COMMING_SOON = "COMMING_SOON";
    public static final String ENTRY_PERIOD = "ENTRY_PERIOD";
    public static final String CLOSE_ENTRY = "CLOSE_ENTRY";
    public static final String ANNOUNCEMENT_DATE = "ANNOUNCEMENT_DATE";
    /**
     * Returned both outside the event window and when there are no settings at all. Its value is
     * the string "IDLE", not the constant's name.
     */
    public static final String EVENT_IDLE = "IDLE";

    /** Guest designation codes of the profile. */
    public static final String DESIGNATION_VIP = "VIP";
    public static final String DESIGNATION_KEY_HOLDER = "KEYHOLDER";
    public static final String DESIGNATION_BEST_GUEST = "BESTGUEST";

    /**
     * Keys of the analytics data maps. Every screen report below sets PAGE_NAME; the two link keys
     * are set only for clicks.
     */
    private static final String PAGE_NAME = "talrino.tcg.traffic.pagename";
    private static final String LINK_NAME = "talrino.tcg.traffic.linkname";
    private static final String LINK_CLICK = "talrino.tcg.traffic.linkClick";

    /** Refine (sort and filter) selections of the wine list, by category, for this process. */
    private static final HashMap<Integer, List<String>> REFINE_CATEGORY_DATA = new HashMap<>();

    private CommonUtils() {
    }

    public static boolean isEmptyTextOrNull(String text) {
        return com.dorvavio.droid.common.utils.CommonUtils.isEmptyTextOrNull(text);
    }

    public static <T> T convertJsonToClass(String json, Class<T> cls) {
        return com.dorvavio.droid.common.utils.CommonUtils.convertJsonToClass(json, cls);
    }

    /**
     * Shows the generic "service unavailable" alert; a null or non-activity context shows nothing.
     */
    public static void showServiceOffDialog(Context context) {
        // Passes a null listener, so OK only dismisses the alert.
        showServiceOffDialog(context, null);
    }

    /**
     * As {@link #showServiceOffDialog(Context)}; the listener runs after the alert is dismissed.
     */
    public static void showServiceOffDialog(Context context, final View.OnClickListener listener) {
        showOkDialog(context, R.string.service_off_message, listener);
    }

    /**
     * A dialog with the message and an OK button that closes it, then calls the listener if any.
     */
    private static void showOkDialog(Context context, int message, final View.OnClickListener listener) {
        if (context == null) {
            return;
        }
        CommonPopupDialog dialog = newDismissingDialog(context, listener);
        dialog.createDialog(null, context.getString(message),
                context.getString(R.string.button_text_ok), null, false);
        dialog.show();
    }

    /**
     * A new dialog whose positive button closes it, then calls the listener if any.
     */
    private static CommonPopupDialog newDismissingDialog(Context context, final View.OnClickListener listener) {
        final CommonPopupDialog dialog = new CommonPopupDialog(context);
        // Dismissing first means the listener can open another dialog or leave the screen without
        // this dialog staying on top.
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
        return dialog;
    }

    /**
     * Reports an error the user met on a page, e.g. ("Login", "Service error", "SERVER_ERROR").
     */
    public static void setAnalyticsForUsageError(String pageName, String errorMessage, String errorCode) {
        // The error field joins the code and the message with a space, for example "SERVER_ERROR
        // Service error"; erroroccured is always the string "1".
        HashMap<String, Object> analyticData = new HashMap<>();
        analyticData.put(PAGE_NAME, pageName);
        analyticData.put("talrino.tcg.erroroccured", "1");
        analyticData.put("talrino.tcg.error", errorCode + " " + errorMessage);
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Usage Error", analyticData);
    }

    public static String convertClassToJson(Object object) {
        return com.dorvavio.droid.common.utils.CommonUtils.convertClassToJson(object);
    }

    /**
     * Parses a stored or received JSON string; empty or malformed text gives null instead of an
     * exception.
     */
    public static <T> T convertResponseStringToJsonClass(Context context, String response, Class<T> cls) {
        if (isEmptyTextOrNull(response)) {
            return null;
        }
        // Only JsonSyntaxException is caught and turned into null; other runtime failures from the
        // parser reach the caller.
        try {
            return convertJsonToClass(response, cls);
        } catch (JsonSyntaxException e) {
            com.dorvavio.droid.common.utils.CommonUtils.printStackTrace(e, CommonUtils.class);
            return null;
        }
    }

    public static boolean hasErrorMessage(String response) {
        return com.dorvavio.droid.common.utils.CommonUtils.hasErrorMessage(response);
    }

    public static void hideSoftKeyboard(Context context) {
        // getActivity falls back to the current activity when the context does not wrap one.
        Activity activity = getActivity(context);
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // Without a focused view, the decor view's window token still identifies the window whose
        // keyboard is hidden.
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * US dollars with grouping and two decimals, e.g. 1234.5 gives "$1,234.50".
     */
    public static String formatCurrency(float amount) {
        // Locale.US fixes the dollar sign and the separators whatever the device language.
        return NumberFormat.getCurrencyInstance(Locale.US).format(amount);
    }

    /**
     * A delegate that makes screen readers read the given text for the view.
     */
    public static View.AccessibilityDelegate getAccessibilityDelegate(final String contentDescription) {
        return new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                // The superclass fills the node first, so only the description is replaced and the
                // other accessibility information stays.
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setContentDescription(contentDescription);
            }
        };
    }

    /**
     * Formats the digits of a (possibly partial) US number as "(123) 456-7890"; other characters
     * are dropped, so it can be applied while the user types.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        // Every non-digit is dropped, so "+1 (555) 123-4567" becomes "15551234567".
        String digits = phoneNumber.replaceAll("\\D", "");
        // Eleven digits with a leading 1 lose the US country code; after that, anything beyond ten
        // digits is cut off.
        if (digits.length() == 11 && digits.startsWith("1")) {
            digits = digits.substring(1);
        }
        if (digits.length() > 10) {
            digits = digits.substring(0, 10);
        }
        // Partial input grows the mask step by step: "55" gives "(55", "55512" gives "(555) 12",
        // and seven or more digits add the dash, so "5551234" gives "(555) 123-4".
        if (digits.length() <= 3) {
            return digits.isEmpty() ? "" : "(" + digits;
        } else if (digits.length() <= 6) {
            return "(" + digits.substring(0, 3) + ") " + digits.substring(3);
        }
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }

    /**
     * True when the body is an error response: a JSON object carrying "error".
     */
    public static boolean isResponseError(String response) {
        // Empty or null counts as an error. Text that is not a JSON object, such as HTML, plain
        // text or an array, counts as no error.
        if (isEmptyTextOrNull(response)) {
            return true;
        }
        try {
            return new JSONObject(response).has("error");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Hides the inline error text when the input is valid and shows it otherwise.
     */
    public static void showHideInvalidInputAlert(boolean isValid, TextView alertView) {
        if (alertView != null) {
            alertView.setVisibility(isValid ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Reverses {@link #escapeAndEncode(String)}: URL-decodes, then turns HTML entities back into
     * characters.
     */
    public static String decodeAndDeEscape(String text) {
        if (text == null) {
            return null;
        }
        // Uri.decode turns %XX sequences back into characters and, unlike URLDecoder, leaves '+'
        // as it is; the entity decoding runs afterwards.
        return deEscapeCharacterReplacement(Uri.decode(text));
    }

    /**
     * Re-formats a time or date string, e.g. ("18:30:00", "HH:mm:ss", "h:mma") gives "6:30PM".
     * Both patterns are read in the restaurant's zone; unparseable text is returned as given.
     */
    public static String uiTimeFormatter(String time, String fromFormat, String toFormat, RestaurantDetail restaurantDetail) {
        if (isEmptyTextOrNull(time)) {
            return time;
        }
        // Both formatters get the same zone, so parsing and formatting cancel out for plain times:
        // "18:30:00" stays 6:30 PM whatever the restaurant's zone.
        SimpleDateFormat from = new SimpleDateFormat(fromFormat, Locale.US);
        SimpleDateFormat to = new SimpleDateFormat(toFormat, Locale.US);
        // Without a restaurant or its zone id, both formatters use the device's default zone.
        if (restaurantDetail != null && !isEmptyTextOrNull(restaurantDetail.getTimeZoneInUTC())) {
            TimeZone timeZone = TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC());
            from.setTimeZone(timeZone);
            to.setTimeZone(timeZone);
        }
        try {
            // parse reads only as much text as the pattern needs. Text that does not begin with a
            // match throws, and the input is returned unchanged.
            return to.format(from.parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * A profile response is usable when it parsed and carries the user's info.
     */
    public static boolean isProfileResponseValid(UserProfileModel userProfileModel) {
        return userProfileModel != null && userProfileModel.getUserInfo() != null
                && !isEmptyTextOrNull(userProfileModel.getUserId());
    }

    /**
     * Announces the text (or, when null, the view's own description) to accessibility services.
     */
    public static void sendAccessibilityEvent(View view, String text) {
        if (view == null) {
            return;
        }
        if (text != null) {
            view.setContentDescription(text);
        }
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    /**
     * The cached site settings, never null. isReservation tells whether the caller reads the
     * reservation defaults (true) or the reservation rescue dates (false); both live in the same
     * cached settings.
     */
    public static SiteConfigModel getSiteConfigReservation(Context context, boolean isReservation) {
        SiteConfigModel siteConfigModel = CacheUtils.getSiteConfig(context);
        // Falls back to an empty model, so callers never need a null check, even before any
        // settings are cached.
        siteConfigModel = siteConfigModel != null ? siteConfigModel : new SiteConfigModel();
        // Sweepstakes dates (seconds) entered on the environment screen win over the site settings.
        SharedPreferences config = context.getSharedPreferences(com.dorvavio.droid.talrino.ui.activity.AppConfigActivity.APP_CONFIG_PREFERENCES, Context.MODE_PRIVATE);
        // Each date is replaced only when its stored text parses as a long, so one bad entry
        // leaves that date alone without affecting the others.
        siteConfigModel.setComingSoonStartDate(configDate(config, "coming_soon_start_date", siteConfigModel.getComingSoonStartDate()));
        siteConfigModel.setSweepStakeStartDate(configDate(config, "sweepstake_start_date", siteConfigModel.getSweepStakeStartDate()));
        siteConfigModel.setClosedEntryDate(configDate(config, "closed_entry_date", siteConfigModel.getClosedEntryDate()));
        siteConfigModel.setAnnouncementDate(configDate(config, "announcement_date", siteConfigModel.getAnnouncementDate()));
        siteConfigModel.setSweepStakeExpirationDate(configDate(config, "sweepstake_expiration_date", siteConfigModel.getSweepStakeExpirationDate()));
        return siteConfigModel;
    }

    private static long configDate(SharedPreferences config, String key, long siteValue) {
        try {
            // A missing key reads as "", and empty or non-numeric text throws
            // NumberFormatException, which selects the site value; " 1800 " is trimmed and used as
            // 1800.
            return Long.parseLong(config.getString(key, "").trim());
        } catch (NumberFormatException e) {
            return siteValue;
        }
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * A server date-time (UTC, ISO-8601 or "MM/dd/yyyy HH:mm:ss") shown as a local "MM/dd/yyyy";
     * text in any other form is returned as given.
     */
    public static String convertDateToLocalTime(String serverDate) {
        if (isEmptyTextOrNull(serverDate)) {
            return serverDate;
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm:ss", "yyyy-MM-dd"};
        // Patterns are tried from the most specific to the least. setLenient(false) rejects
        // out-of-range fields such as month 13. "yyyy-MM-dd" comes last because parse would also
        // accept the start of any longer ISO text.
        for (String pattern : patterns) {
            SimpleDateFormat serverFormat = new SimpleDateFormat(pattern, Locale.US);
            // Parsed as UTC and printed in the device zone, so a time shortly after midnight UTC
            // shows as the previous day in a zone five hours behind.
            serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            serverFormat.setLenient(false);
            try {
                Date date = serverFormat.parse(serverDate);
                SimpleDateFormat localFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                localFormat.setTimeZone(TimeZone.getDefault());
                return localFormat.format(date);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return serverDate;
    }

    /**
     * The cached site settings, never null.
     */
    public static SiteConfigModel getSiteConfig(Context context) {
        return getSiteConfigReservation(context, false);
    }

    /**
     * Parses an amount such as "25.00" or "$1,025.50"; empty or invalid text gives 0.
     */
    public static float parseFloat(String value) {
        if (isEmptyTextOrNull(value)) {
            return 0f;
        }
        try {
            // Dollar signs and thousands separators are stripped first, so "$1,025.50" becomes
            // "1025.50"; "12abc" fails and gives 0.
            return Float.parseFloat(value.replace("$", "").replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * The reservation rescue phase at the given epoch second: COMMING_SOON, ENTRY_PERIOD,
     * CLOSE_ENTRY, ANNOUNCEMENT_DATE, or IDLE outside the event.
     */
    public static String eventStatusReservationRescue(SiteConfigModel siteConfig, long timeInSecond) {
        // Outside the window that runs from the coming-soon date (or the start date) to the
        // expiration date, no phase is checked.
        if (siteConfig == null || !isShowingReservationRescueOption(siteConfig, timeInSecond)) {
            return EVENT_IDLE;
        }
        // Thresholds are tested in order with strict less-than, so at exactly the start date the
        // phase is already ENTRY_PERIOD. A date left at 0 is never above the time, so its phase is
        // skipped. Example: start 100, closed 200, announcement 300: time 150 gives ENTRY_PERIOD
        // and time 350 gives ANNOUNCEMENT_DATE.
        if (timeInSecond < siteConfig.getSweepStakeStartDate()) {
            return COMMING_SOON;
        } else if (timeInSecond < siteConfig.getClosedEntryDate()) {
            return ENTRY_PERIOD;
        } else if (timeInSecond < siteConfig.getAnnouncementDate()) {
            return CLOSE_ENTRY;
        }
        return ANNOUNCEMENT_DATE;
    }

    /**
     * The wine locker single sign-on stored at login, or null.
     */
    public static SingleSignOnModel getUserSingleSignOn(Context context) {
        return convertResponseStringToJsonClass(context, PreferenceManager.USER_SINGLE_SIGN_ON.getStringValue(context),
                SingleSignOnModel.class);
    }

    public static boolean isVipUser(UserProfileModel userProfileModel) {
        return hasGuestDesignation(userProfileModel, DESIGNATION_VIP);
    }

    public static boolean isGPSEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the satellite provider or the network provider being on counts as enabled.
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Touching outside a text field inside the view hides the keyboard.
     */
    public static void setupUI(Context context, View view) {
        com.dorvavio.droid.common.utils.CommonUtils.setupUI(context, view);
    }

    /**
     * Forgets the mobile pay check in progress.
     */
    public static void resetPaymentDataMobilePay(Context context) {
        // Stored as the empty string, which convertResponseStringToJsonClass reads back as null.
        PreferenceManager.ON_GOING_PAYMENT.setStringValue(context, "");
    }

    /**
     * Keeps the mobile pay check in progress, with the payment code and tip the user entered, so
     * the flow can resume after login or a restart.
     */
    public static void storeDataPaymentMobilePayToPreference(MobilePayOrder mobilePayOrder, String paymentCode, float tip, Context context) {
        if (mobilePayOrder == null) {
            return;
        }
        // The order object passed in is changed in place before it is serialised.
        mobilePayOrder.setPaymentCode(paymentCode);
        mobilePayOrder.setTip(tip);
        PreferenceManager.ON_GOING_PAYMENT.setStringValue(context, convertClassToJson(mobilePayOrder));
    }

    /**
     * Forgets all refine (sort and filter) selections of the wine list.
     */
    public static void clearAllDataRefineCategory() {
        REFINE_CATEGORY_DATA.clear();
    }

    /**
     * Reverses the HTML escaping, then URL-encodes, e.g. "Tom's" gives "Tom%26%2339%3Bs".
     */
    public static String escapeAndEncode(String text) {
        if (text == null) {
            return null;
        }
        // escapeCharacterReplacement runs first, so '&' becomes "&amp;" and then "%26amp%3B".
        // Uri.encode leaves letters, digits and _-!.~'()* unencoded.
        return Uri.encode(escapeCharacterReplacement(text));
    }

    /**
     * Whether the time of the calendar falls in the restaurant's hours of the given hour code
     * ("L" lunch, "D" dinner, "OP" open hours) on that weekday: BEFORE_TIME, IN_TIME, or
     * AFTER_TIME (also when that day has no such hours).
     */
    public static int getReservationTime(Calendar calendar, RestaurantDetail restaurantDetail, String hourCode) {
        // Missing input counts as AFTER_TIME, the same as a day without such hours.
        if (calendar == null || restaurantDetail == null || restaurantDetail.getWeeklyHours() == null) {
            return AFTER_TIME;
        }
        // Stored hours are read as "h:mm a", for example "5:00 PM". Only the hour and minute are
        // used, so the date part parsed from them does not matter.
        SimpleDateFormat hourFormat = new SimpleDateFormat("h:mm a", Locale.US);
        // Minutes since midnight in the calendar's own zone; 19:45 gives 1185.
        int minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        for (WeeklyHours weeklyHours : restaurantDetail.getWeeklyHours()) {
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so getDayOfWeek must use the same numbering.
            // The first entry that matches both day and code decides the result.
            if (weeklyHours.getDayOfWeek() != calendar.get(Calendar.DAY_OF_WEEK)
                    || weeklyHours.getHourCode() == null || !weeklyHours.getHourCode().equalsIgnoreCase(hourCode)) {
                continue;
            }
            try {
                Calendar start = Calendar.getInstance(Locale.US);
                start.setTime(hourFormat.parse(weeklyHours.getStartTime()));
                Calendar end = Calendar.getInstance(Locale.US);
                end.setTime(hourFormat.parse(weeklyHours.getEndTime()));
                int startMinute = start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE);
                int endMinute = end.get(Calendar.HOUR_OF_DAY) * 60 + end.get(Calendar.MINUTE);
                // Hours that end at or before their start cross midnight, so the end gets 24 hours
                // added: 5:00 PM to 1:00 AM gives 1020 to 1500.
                if (endMinute <= startMinute) {
                    endMinute += 24 * 60;
                }
                if (minuteOfDay < startMinute) {
                    return BEFORE_TIME;
                }
                return minuteOfDay < endMinute ? IN_TIME : AFTER_TIME;
            } catch (ParseException | NullPointerException e) {
                return AFTER_TIME;
            }
        }
        return AFTER_TIME;
    }

    public static void setDataForRefineCategory(List<String> data, int category) {
        // Stores a copy, so later changes to the caller's list do not change the saved selection;
        // a null list throws here.
        REFINE_CATEGORY_DATA.put(category, new ArrayList<>(data));
    }

    /**
     * The refine selections of the category, or null when none were set.
     */
    public static List<String> getDataForRefineCategory(int category) {
        // Returns the stored list itself, so changes made by the caller also change the saved
        // selection.
        return REFINE_CATEGORY_DATA.get(category);
    }

    /**
     * Shows a toast on the activity's UI thread; isCentered places it in the middle of the screen.
     */
    public static void showToast(final String message, final int duration, final boolean isCentered, final Activity activity) {
        // A null or finishing activity shows nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // runOnUiThread runs at once when already on the UI thread and posts otherwise, so this
        // may be called from background callbacks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, message, duration);
                if (isCentered) {
                    toast.setGravity(android.view.Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        });
    }

    /**
     * Rounds the minute up to the next multiple of the interval, e.g. (7, 15) gives 15 and (50, 15)
     * gives 60, which Calendar carries into the next hour.
     */
    public static int getRoundUpMinute(int minute, int interval) {
        if (interval <= 0) {
            return minute;
        }
        // Integer ceiling: (7 + 14) / 15 = 1, and 1 times 15 gives 15. An exact multiple such as
        // 30 stays 30, and 0 stays 0.
        return ((minute + interval - 1) / interval) * interval;
    }

    /**
     * Reports from which screen the user went to log in.
     */
    public static void setAnalyticsForLoginFrom(String pageName) {
        TalrinoAnalyticUtils.setTrackAction(pageName, "Login");
    }

    /**
     * Makes an expandable list inside a scroll view as tall as all its group rows and the rows of
     * its expanded groups.
     */
    public static void setListViewHeight(ExpandableListView listView) {
        // -1 matches no group, so each group is counted in its current expanded or collapsed
        // state.
        setListViewHeight(listView, -1);
    }

    /**
     * As {@link #setListViewHeight(ExpandableListView)}, for the moment the given group is clicked:
     * its children are counted when it is about to expand and left out when it is about to
     * collapse.
     */
    public static void setListViewHeight(ExpandableListView listView, int clickedGroup) {
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        // Rows are measured at the list's current width, so this needs the list to have been laid
        // out for wrapped text to measure right.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            // Each row is inflated fresh with a null convertView, so every measurement uses the
            // adapter's own layout, at the cost of one inflation per row.
            View groupItem = adapter.getGroupView(group, false, null, listView);
            groupItem.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += groupItem.getMeasuredHeight();
            boolean expanded = listView.isGroupExpanded(group);
            // The clicked group's state is flipped because this runs before the list applies the
            // click: a group that is expanded now is about to collapse.
            if (group == clickedGroup) {
                expanded = !expanded;
            }
            if (expanded) {
                for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                    View childItem = adapter.getChildView(group, child, false, null, listView);
                    childItem.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += childItem.getMeasuredHeight();
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Counts one divider between each pair of groups, so 4 groups with 2 px dividers add 6 px.
        // The height is never below 10 px, so an empty list stays a thin strip.
        int dividers = listView.getDividerHeight() * Math.max(adapter.getGroupCount() - 1, 0);
        params.height = Math.max(totalHeight + dividers, 10);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Tells the user the check is locked and cannot be paid in the app; the listener (or, when
     * null, dismissing) runs on OK.
     */
    public static void showLockCheckDialog(Context context, final View.OnClickListener listener) {
        showOkDialog(context, R.string.lock_check_message, listener);
    }

    /**
     * Whether the wine list database of the restaurant was already written.
     */
    public static boolean isDBExist(String restaurantNumber, Context context) {
        if (context == null || isEmptyTextOrNull(restaurantNumber)) {
            return false;
        }
        return WineListDBSource.getInstance(context).isDatabaseExist(restaurantNumber);
    }

    /**
     * Asks the user to rate the app; "Rate" opens the app's store page.
     */
    public static void showRattingAppDialog(final Context context) {
        if (context == null) {
            return;
        }
        CommonPopupDialog dialog = newDismissingDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The market: scheme opens the store app. When no app handles it, the store's web
                // page is opened instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
            }
        });
        dialog.createDialogRateApp(context.getString(R.string.rate_app_title), context.getString(R.string.rate_app_message),
                context.getString(R.string.rate_app_positive), context.getString(R.string.rate_app_negative), false, context);
        dialog.show();
    }

    /**
     * Whether Google Play services can be used; when not, the system dialog to resolve it is shown.
     */
    public static boolean checkGooglePlayServices(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS returns false. The resolution dialog is shown only when
        // the user can resolve the problem, for example by updating the services, and request code
        // 0 is passed.
        int result = availability.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(result)) {
                availability.getErrorDialog(activity, result, 0).show();
            }
            return false;
        }
        return true;
    }

    public static int convertDpToPixels(Context context, int dp) {
        return com.dorvavio.droid.common.utils.CommonUtils.convertDpToPixels(context, dp);
    }

    /**
     * Opens a PDF document from its URL in the in-app viewer.
     */
    public static void displaypdf(Context context, String url) {
        if (context == null || isEmptyTextOrNull(url)) {
            return;
        }
        Intent intent = new Intent(context, PdfViewerActivity.class);
        // The URL travels as an intent extra, which the viewer activity reads under the same key.
        intent.putExtra(PdfViewerActivity.EXTRA_PDF_URL, url);
        context.startActivity(intent);
    }

    /**
     * Compares a float with an int value, e.g. the animation's interpolated time with 1.
     */
    public static boolean getCompareFloatValue(float value, int compareTo) {
        // An exact comparison through Float.compare: 0.9999999f does not equal 1, and -0.0f does
        // not equal 0.
        return Float.compare(value, (float) compareTo) == 0;
    }

    /**
     * The app's version name, e.g. "4.2.0"; empty when it cannot be read.
     */
    public static String getVersionNumber(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName != null ? packageInfo.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void setAnalyticsForLegalNotices(String pageName) {
        TalrinoAnalyticUtils.setTrackAction(pageName, "Legal Notices");
    }

    /**
     * Shows the logo of the card type (VISA, MASTERCARD, AMEX, DISCOVER), or a generic card.
     */
    public static void setImageCreditCard(String cardType, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // The type is upper-cased and stripped of spaces first, so "American Express" and "master
        // card" match. Matching on prefixes also accepts longer values such as "VISA_DEBIT".
        String type = cardType == null ? "" : cardType.toUpperCase(Locale.US).replace(" ", "");
        if (type.startsWith("VISA")) {
            imageView.setImageResource(R.drawable.visa);
        } else if (type.startsWith("MASTER")) {
            imageView.setImageResource(R.drawable.master);
        } else if (type.startsWith("AMEX") || type.startsWith("AMERICANEXPRESS")) {
            imageView.setImageResource(R.drawable.amex);
        } else if (type.startsWith("DISCOVER")) {
            imageView.setImageResource(R.drawable.ic_discover_card);
        } else {
            imageView.setImageResource(R.drawable.card);
        }
    }

    /**
     * Goes back to the home screen, closing the screens above it.
     */
    public static void setNavigationToHomePage(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front through
        // onNewIntent instead of creating a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        Activity activity = getActivity(context);
        // The calling activity is finished unless it is MainActivity itself, so it does not stay
        // behind the home screen.
        if (activity != null && !(activity instanceof MainActivity)) {
            activity.finish();
        }
    }

    /**
     * Applies the named colour theme ("Olive") to the text of the view and its children.
     */
    public static void setThemeToView(View view, String themeName) {
        // Only the "Olive" theme changes anything; any other name, or null, leaves the view as it
        // is.
        if (view == null || !"Olive".equalsIgnoreCase(themeName)) {
            return;
        }
        // Text fields are skipped so typed text keeps its colour. Other TextViews are coloured,
        // and ViewGroups are walked recursively down to their leaves.
        if (view instanceof TextView && !(view instanceof EditText)) {
            ((TextView) view).setTextColor(view.getResources().getColor(R.color.olive));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setThemeToView(group.getChildAt(i), themeName);
            }
        }
    }

    /**
     * Tells the user the reservation rescue event is not open now.
     */
    public static void showPopUpIdle(Context context) {
        if (context == null) {
            return;
        }
        CommonPopupDialog dialog = new CommonPopupDialog(context);
        dialog.createDialog(null, context.getString(R.string.rr_idle_message),
                context.getString(R.string.button_text_ok), null, false);
        dialog.show();
    }

    /**
     * The last four characters of a card number or payment token.
     */
    public static String getCardEnding(String cardNumber) {
        if (cardNumber == null) {
            return "";
        }
        // Four or fewer characters are returned whole, so "123" gives "123".
        return cardNumber.length() > 4 ? cardNumber.substring(cardNumber.length() - 4) : cardNumber;
    }

    /**
     * The latitude ("lat") or longitude ("lng") of the first Google geocoding result.
     */
    public static double getLongOrLatFromResponse(JSONObject response, String key) throws JSONException {
        // Only the first result is read. Throws JSONException when there are no results or a field
        // on the path is missing.
        return response.getJSONArray("results").getJSONObject(0).getJSONObject("geometry")
                .getJSONObject("location").getDouble(key);
    }

    /**
     * Only the digits of the phone number, e.g. "(555) 123-4567" gives "5551234567".
     */
    public static String getPhoneNumberFormatted(String phoneNumber) {
        return phoneNumber == null ? "" : phoneNumber.replaceAll("\\D", "");
    }

    /**
     * The phone number as underlined HTML, for Html.fromHtml.
     */
    public static String getUnderlinedPhoneNumber(String phoneNumber) {
        // The number is not HTML-escaped, so it must not contain markup characters.
        return "<u>" + phoneNumber + "</u>";
    }

    /**
     * The stored profile of the logged-in user, or null.
     */
    public static UserProfileModel getUserProfile(Context context) {
        return convertResponseStringToJsonClass(context, PreferenceManager.USER_PROFILE.getStringValue(context), UserProfileModel.class);
    }

    /**
     * Whether the device has a fingerprint sensor with an enrolled fingerprint.
     */
    public static boolean isBiometricSupported(Context context) {
        if (context == null) {
            return false;
        }
        androidx.core.hardware.fingerprint.FingerprintManagerCompat fingerprintManager =
                androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(context);
        // Needs both a sensor and at least one enrolled fingerprint.
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    public static boolean isKeyHolder(UserProfileModel userProfileModel) {
        return hasGuestDesignation(userProfileModel, DESIGNATION_KEY_HOLDER);
    }

    /**
     * True while the reservation rescue event is NOT open (before its coming-soon date or after it
     * expired), so its entries are hidden. isMenu: asked for the navigation drawer.
     */
    public static boolean isReservationRescueEvent(Context context, boolean isMenu) {
        // The result is negated: true means the current time, in epoch seconds, lies outside the
        // event window.
        return !isShowingReservationRescueOption(getSiteConfigReservation(context, false), System.currentTimeMillis() / 1000L);
    }

    /**
     * Calls the number after asking the user, naming the restaurant.
     */
    public static void makePhoneCall(final String phoneNumber, String restaurantName, final Context context) {
        if (context == null || isEmptyTextOrNull(phoneNumber)) {
            return;
        }
        CommonPopupDialog dialog = newDismissingDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the digits filled in. The user still
                // presses call, and no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getPhoneNumberFormatted(phoneNumber)));
                context.startActivity(intent);
            }
        });
        // The dialog shows the number formatted as "(555) 123-4567", while the dial Uri uses the
        // bare digits.
        dialog.createDialog(restaurantName, formatPhoneNumber(phoneNumber), context.getString(R.string.call_button),
                context.getString(R.string.button_text_cancel), true);
        dialog.show();
    }

    /**
     * Records the device location for analytics, tagged with the screen, when location is
     * permitted.
     */
    public static void setLatLongForLocationTracking(Context context, String pageName) {
        // Returns silently without fine location permission and never asks for it.
        if (context == null || androidx.core.content.ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        Location location = null;
        try {
            // getProviders(true) lists only enabled providers; among their last known fixes, the
            // one with the newest time stamp wins.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            return;
        }
        if (location != null) {
            TalrinoAnalyticUtils.setTrackingLocationAnalytic(location);
            TalrinoAnalyticUtils.setStateAnalytic(pageName);
        }
    }

    /**
     * "mARY ann" gives "Mary Ann".
     */
    public static String toTitleCase(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        boolean nextUpper = true;
        // Everything is lower-cased first. Then a character is upper-cased at the start and after
        // whitespace or a hyphen, so "jean-luc o'neil" gives "Jean-Luc O'neil".
        for (char c : text.toLowerCase(Locale.US).toCharArray()) {
            builder.append(nextUpper ? Character.toUpperCase(c) : c);
            nextUpper = Character.isWhitespace(c) || c == '-';
        }
        return builder.toString();
    }

    /**
     * The card type of each pattern of {@link #listOfCreditCardPattern()}, by index.
     */
    public static String getCreditCardType(int index) {
        // The index must follow the order of listOfCreditCardPattern; an unknown index gives null.
        switch (index) {
            case 0:
                return "VISA";
            case 1:
                return "MASTERCARD";
            case 2:
                return "AMEX";
            case 3:
                return "DISCOVER";
            default:
                return null;
        }
    }

    /**
     * Formats an epoch second (e.g. a sweepstakes date) with the pattern.
     */
    public static String getDateFormatted(String pattern, long timeInSecond) {
        // Seconds are turned into milliseconds for Date, and the device's default zone is used.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeInSecond * 1000L));
    }

    /**
     * A wine moment's posting date ("yyyy-MM-dd'T'HH:mm:ss", UTC) as "MMM d, yyyy" local time;
     * other text is returned as given.
     */
    public static String getDateFormatted(String datePosted) {
        // convertDateToLocalTime returns its input unchanged when no pattern matched, which is how
        // unreadable text is detected here.
        String local = convertDateToLocalTime(datePosted);
        if (local == null || local.equals(datePosted)) {
            return datePosted;
        }
        // Passing a null restaurant keeps both formatters in the default zone, so the local date
        // from the first step is not shifted again.
        return uiTimeFormatter(local, "MM/dd/yyyy", "MMM d, yyyy", null);
    }

    /**
     * The Google API key parameter for the geocoding requests, "&key=..." from the app's
     * resources; empty when none is configured.
     */
    public static String getGoogleApiGeoCoderBackup(Context context) {
        String key = context != null ? context.getString(R.string.google_geocoder_api_key) : "";
        // An empty key gives no parameter at all, so the request URL stays well formed without it.
        return isEmptyTextOrNull(key) ? "" : "&key=" + key;
    }

    /**
     * The user id of the guest with this email: the logged-in user's id when the email is theirs,
     * otherwise empty (a new guest).
     */
    public static String getGuestId(Context context, String email) {
        UserProfileModel profile = getUserProfile(context);
        // Emails are compared ignoring case. A missing profile or a different email gives the
        // empty id.
        if (profile != null && profile.getUserInfo() != null && email != null
                && email.equalsIgnoreCase(profile.getUserInfo().getEmail())) {
            return profile.getUserId();
        }
        return "";
    }

    /**
     * "mARY" gives "Mary": first letter upper case, the rest lower case.
     */
    public static String getLaterCaseString(String text) {
        if (isEmptyTextOrNull(text)) {
            return "";
        }
        String trimmed = text.trim();
        // Only the first character is raised and the rest is lowered, so "RED WINE" gives "Red
        // wine".
        return trimmed.substring(0, 1).toUpperCase(Locale.US) + trimmed.substring(1).toLowerCase(Locale.US);
    }

    /**
     * The URL of the icon of a wine region: the region name in lower case, words joined by "-",
     * under the site's region image path.
     */
    public static String getRegionNamePath(String regionName) {
        // Every run of characters other than a-z and 0-9 becomes one hyphen, so "Napa Valley"
        // gives "napa-valley" and "Côte d'Or" gives "c-te-d-or".
        String name = regionName == null ? "" : regionName.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-");
        return "https://media.brand.example/regions/" + name + ".png";
    }

    /**
     * "Y" when the email is the logged-in user's (they already did business with the brand),
     * otherwise "N".
     */
    public static String getTransactionalStatus(Context context, String email) {
        return isEmptyTextOrNull(getGuestId(context, email)) ? "N" : "Y";
    }

    public static String getWineMomentDefaultImage(Context context) {
        // getSiteConfig never returns null, so a missing setting gives null from the getter rather
        // than an exception.
        return getSiteConfig(context).getWineMomentDefaultImage();
    }

    public static List<String> getWineMomentDefaultImages(Context context) {
        return getSiteConfig(context).getWineVaultDefaultImages();
    }

    public static boolean isBestGuestUser(UserProfileModel userProfileModel) {
        return hasGuestDesignation(userProfileModel, DESIGNATION_BEST_GUEST);
    }

    /**
     * Whether the reservation rescue event runs at the epoch second: from its coming-soon date
     * (or its start when none) until it expires.
     */
    public static boolean isShowingReservationRescueOption(SiteConfigModel siteConfig, long timeInSecond) {
        // An expiration date of 0 means no event is configured.
        if (siteConfig == null || siteConfig.getSweepStakeExpirationDate() == 0) {
            return false;
        }
        // Example: coming soon 100 and expiration 400 give true for times 100 through 399 and
        // false from 400 on.
        long start = siteConfig.getComingSoonStartDate() != 0 ? siteConfig.getComingSoonStartDate() : siteConfig.getSweepStakeStartDate();
        return timeInSecond >= start && timeInSecond < siteConfig.getSweepStakeExpirationDate();
    }

    /**
     * Whether the user's email is among the emails saved on this device (a list of emails, or of
     * profiles as parsed from JSON).
     */
    public static boolean isUserEmailAlreadyInputToLocalStorage(List<?> savedEntries, UserProfileModel userProfileModel) {
        if (savedEntries == null || userProfileModel == null || userProfileModel.getUserInfo() == null) {
            return false;
        }
        String email = userProfileModel.getUserInfo().getEmail();
        for (Object entry : savedEntries) {
            // Non-string entries are serialised back to JSON, lower-cased, and searched for the
            // email in quotes, so a saved profile whose JSON holds that quoted email matches.
            String saved = entry instanceof String ? (String) entry : convertClassToJson(entry);
            if (email != null && saved != null && (saved.equalsIgnoreCase(email) || saved.toLowerCase(Locale.US).contains("\"" + email.toLowerCase(Locale.US) + "\""))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the maps app with directions to the restaurant of the reservation.
     */
    public static void openMaps(ReservationAdapterListModel reservation, Context context) {
        if (reservation == null || context == null) {
            return;
        }
        // Coordinates are used when both exist; otherwise the address parts are joined with spaces
        // and URI-encoded.
        String destination = reservation.getLatitude() != null && reservation.getLongitude() != null
                ? reservation.getLatitude() + "," + reservation.getLongitude()
                : Uri.encode(reservation.getAddrLineOne() + " " + reservation.getCity() + " " + reservation.getState() + " " + reservation.getZipCode());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&destination=" + destination));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without an app that can open the link, a centred short toast tells the user and the
            // exception goes no further.
            showToast("No maps application found", Toast.LENGTH_SHORT, true, getActivity(context));
        }
    }

    /**
     * A wine journal screen view.
     */
    public static void setAnalyticsForWineJournal(Context context, String pageName) {
        setAnalyticsForWineJournal(context, pageName, null, null, true);
    }

    /**
     * A wine journal screen view (isState) or click.
     */
    public static void setAnalyticsForWineJournal(Context context, String pageName, boolean isState) {
        setAnalyticsForWineJournal(context, pageName, null, null, isState);
    }

    public static void setAnalyticsForWineJournal(Context context, String pageName, String location, String imageUrls) {
        setAnalyticsForWineJournal(context, pageName, location, imageUrls, true);
    }

    /**
     * A wine journal screen view (isState) or click, with the vault location and photo URLs when
     * given.
     */
    public static void setAnalyticsForWineJournal(Context context, String pageName, String location, String imageUrls, boolean isState) {
        HashMap<String, Object> analyticData = new HashMap<>();
        // The page key gets the lower-cased name, while a click's link name keeps the original
        // case.
        analyticData.put(PAGE_NAME, pageName.toLowerCase(Locale.US));
        analyticData.put("talrino.tcg.account.loggedinstatus", PreferenceManager.LOGIN.getBooleanValue(context) ? "loggedin" : "loggedout");
        analyticData.put("talrino.tcg.location.locservices", isGPSEnabled(context) ? "on" : "off");
        if (location != null) {
            analyticData.put("talrino.tcg.winevault.location", location);
        }
        if (imageUrls != null) {
            analyticData.put("talrino.tcg.winevault.images", imageUrls);
        }
        // State calls record a screen view. Clicks add the link name and the click flag and are
        // reported as actions.
        if (isState) {
            TalrinoAnalyticUtils.setStateAnalytic(pageName, analyticData);
        } else {
            analyticData.put(LINK_NAME, pageName);
            analyticData.put(LINK_CLICK, "1");
            TalrinoAnalyticUtils.setActionAnalyticWithParam(pageName, analyticData);
        }
    }

    /**
     * Fills the wine detail model from a group of locker bottles of the same wine (the first one
     * gives the details).
     */
    public static void setFinalDataLockerWine(List<LockerWines> lockerWines, WinesModel wine) {
        if (lockerWines == null || lockerWines.isEmpty() || wine == null) {
            return;
        }
        LockerWines first = lockerWines.get(0);
        // The bottle is copied through JSON, so fields with the same names fill a WinesModel, and
        // fields the locker model lacks come back null.
        WinesModel copy = convertJsonToClass(convertClassToJson(first), WinesModel.class);
        wine.setName(copy.getName());
        wine.setVintage(copy.getVintage());
        wine.setVarietalName(copy.getVarietalName());
        wine.setRegionName(copy.getRegionName());
        wine.setSubregionName(copy.getSubregionName());
        wine.setImageUrl(copy.getImageUrl());
        wine.setTastingNotes(copy.getTastingNotes());
        // a locker's wine carries the wine list's id as its venueWineID
        wine.setWineID(first.getVenueWineID());
        wine.setGenomeWineID(copy.getGenomeWineID());
        wine.setLocationID(copy.getLocationID());
        wine.setBottleSize(copy.getBottleSize());
        wine.setCountryName(copy.getCountryName());
    }

    /**
     * Asks whether to leave the wine vault entry being created; "Yes" runs positiveListener.
     */
    public static void showPopUpCancelCreateVault(CommonPopupDialog dialog, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        Context context = getActivity(null);
        dialog.setOnPositiveButtonClickListener(positiveListener);
        dialog.setOnNegativeButtonClickListener(negativeListener);
        dialog.createDialog(null, "Are you sure you want to leave? Your vault entry will not be saved.", "YES", "NO", false, context);
        dialog.show();
    }

    /**
     * Stores the wine moments, liked and reported ids of a wine moments reply in the saved
     * profile. True when the user now has exactly one moment (the first one was created).
     */
    public static boolean updateUserProfileMoments(UserProfileModel userProfile, String response, Context context) {
        WineMomentUserInfoModel momentInfo = convertResponseStringToJsonClass(context, response, WineMomentUserInfoModel.class);
        // The profile passed in is used when given; otherwise the stored one is loaded, changed
        // and saved.
        UserProfileModel profile = userProfile != null ? userProfile : getUserProfile(context);
        if (momentInfo == null || profile == null || profile.getUserInfo() == null) {
            return false;
        }
        // Each list is replaced only when the reply carries it, so a reply with only liked ids
        // keeps the saved moments.
        if (momentInfo.getMyWineMoments() != null) {
            profile.getUserInfo().setMyWineMoments(momentInfo.getMyWineMoments());
        }
        if (momentInfo.getLikedMomentId() != null) {
            profile.getUserInfo().setLikedMomentId(momentInfo.getLikedMomentId());
        }
        if (momentInfo.getReportedMomentId() != null) {
            profile.getUserInfo().setReportedMomentId(momentInfo.getReportedMomentId());
        }
        // The whole profile is written back to preferences as JSON after the changes.
        PreferenceManager.USER_PROFILE.setStringValue(context, convertClassToJson(profile));
        return profile.getUserInfo().getMyWineMoments() != null && profile.getUserInfo().getMyWineMoments().size() == 1;
    }

    /**
     * Stores the liked moment ids of a like/unlike reply in the saved profile.
     */
    public static void updateUserProfileLikeMomentIds(UserProfileModel userProfile, String response, Context context) {
        WineMomentUserInfoModel momentInfo = convertResponseStringToJsonClass(context, response, WineMomentUserInfoModel.class);
        UserProfileModel profile = userProfile != null ? userProfile : getUserProfile(context);
        if (momentInfo == null || profile == null || profile.getUserInfo() == null || momentInfo.getLikedMomentId() == null) {
            return;
        }
        profile.getUserInfo().setLikedMomentId(momentInfo.getLikedMomentId());
        PreferenceManager.USER_PROFILE.setStringValue(context, convertClassToJson(profile));
    }

    /**
     * Remembers a searched location (city, state or zip); the newest comes first, at most ten.
     */
    public static void addLocationSearchItem(Context context, String location) {
        if (context == null || isEmptyTextOrNull(location)) {
            return;
        }
        // Recent searches are kept as a JSON array under "recentLocationSearch" in the
        // "TcgPreferences" file.
        android.content.SharedPreferences preferences = context.getSharedPreferences("TcgPreferences", Context.MODE_PRIVATE);
        ArrayList<String> items = new ArrayList<>();
        String stored = preferences.getString("recentLocationSearch", null);
        if (stored != null) {
            String[] saved = convertJsonToClass(stored, String[].class);
            if (saved != null) {
                for (String item : saved) {
                    // An equal entry, ignoring case, is dropped so the new one moves to the front
                    // instead of appearing twice: with ["Austin", "78701"], adding "austin" gives
                    // ["austin", "78701"].
                    if (!item.equalsIgnoreCase(location)) {
                        items.add(item);
                    }
                }
            }
        }
        items.add(0, location);
        // The oldest entries, at the end, are dropped until ten remain.
        while (items.size() > 10) {
            items.remove(items.size() - 1);
        }
        // apply writes to disk in the background and does not report failure.
        preferences.edit().putString("recentLocationSearch", convertClassToJson(items)).apply();
    }

    /**
     * Writes the typed digits back into the field as "(123) 456-7890" and keeps the cursor at the
     * end.
     */
    public static void appendFormatConvertedPhoneString(EditText editText, Editable text) {
        String formatted = formatPhoneNumber(text.toString());
        // Replacing only when the text differs ends the cycle: the replace fires afterTextChanged
        // again, and that second pass finds nothing to change.
        if (!formatted.equals(text.toString())) {
            text.replace(0, text.length(), formatted);
        }
        // Moves the cursor to the end on every call, even when nothing was replaced.
        editText.setSelection(editText.getText().length());
    }

    /**
     * "RED WINES" gives "Red Wines".
     */
    public static String capitalizeCategoryName(String name) {
        return toTitleCase(name);
    }

    /**
     * Decodes the text of each feed's wine (name, note) for display.
     */
    public static void decodeMomentFeeds(List<WineMomentFeedsModel> feeds) {
        if (feeds == null) {
            return;
        }
        for (WineMomentFeedsModel feed : feeds) {
            if (feed != null) {
                // The note and the wine text are decoded in place on the list's own objects.
                feed.setNote(decodeAndDeEscape(feed.getNote()));
                decodeWine(feed.getWine());
            }
        }
    }

    /**
     * Decodes the text of each trending wine (name, note) for display.
     */
    public static void decodeTrendingWines(WineMomentTrendingWinesModel trendingWines) {
        if (trendingWines == null || trendingWines.getTrendingWines() == null) {
            return;
        }
        for (TrendingWinesModel trendingWine : trendingWines.getTrendingWines()) {
            if (trendingWine != null) {
                decodeWine(trendingWine.getWine());
            }
        }
    }

    private static void decodeWine(com.dorvavio.droid.talrino.ui.model.WineModel wine) {
        if (wine != null) {
            wine.setName(decodeAndDeEscape(wine.getName()));
            wine.setNote(decodeAndDeEscape(wine.getNote()));
        }
    }

    /**
     * URL-encodes text as UTF-8 ("a b&c" gives "a+b%26c").
     */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            // URLEncoder uses form encoding, so a space becomes '+', whereas Uri.encode in
            // escapeAndEncode gives %20.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Replaces the characters that break the backend's text fields with HTML entities:
     * &amp; &lt; &gt; &quot; and &#39;.
     */
    public static String escapeCharacterReplacement(String text) {
        if (text == null) {
            return null;
        }
        // '&' is replaced first; done later, it would also turn the '&' of the new entities into
        // "&amp;". Example: "<a & b>" gives "&lt;a &amp; b&gt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Turns HTML entities back into characters ("Tom&#39;s" gives "Tom's").
     */
    public static String deEscapeCharacterReplacement(String text) {
        if (text == null) {
            return null;
        }
        // unescapeHtml4 handles named and numeric entities, so it also reverses entities this
        // class never writes, such as "&eacute;".
        return StringEscapeUtils.unescapeHtml4(text);
    }

    /**
     * A unique photo file name for the user, e.g. "12345_1700000000000.jpg".
     */
    public static String generateImageName(String userId) {
        // The name is unique only as long as two calls for the same user are at least one
        // millisecond apart.
        return userId + "_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * The Payeezy token request for a new card (number, name) or for an existing card (its
     * payment token), with CVV, expiry and billing address; tokenType is the kind of token asked
     * for.
     */
    public static PayeezyRequestModel generatePayeezyRequestPayload(RSATokenModel rsaToken, String cardType, String nameOnCard,
                                                                   String cardNumber, String paymentToken, String securityCode,
                                                                   String expMonth, String expYear, String zipCode, String address,
                                                                   String city, String state, String country, String tokenType) {
        CreditModel credit = new CreditModel();
        credit.setCardType(cardType);
        credit.setNameOnCard(nameOnCard);
        credit.setCardNumber(cardNumber);
        credit.setCvv(securityCode);
        // The expiry is the month followed by the last two digits of the year, so ("08", "2027")
        // gives "0827"; the month must already have two digits.
        credit.setExpiryDate(expMonth + (expYear != null && expYear.length() > 2 ? expYear.substring(expYear.length() - 2) : expYear));
        credit.setZipCode(zipCode);
        credit.setAddress(address);
        credit.setCity(city);
        credit.setState(state);
        credit.setCountry(country);
        AccountModel account = new AccountModel();
        account.setType("CREDIT");
        account.setCredit(credit);
        PayeezyRequestModel request = new PayeezyRequestModel();
        request.setAccount(account);
        // The payment token is set on the request's token even when it is null. The card number is
        // also always set, so new and existing cards produce the same payload shape.
        ReferenceToken token = new ReferenceToken();
        token.setTokenId(paymentToken);
        token.setTokenType(tokenType);
        request.setToken(token);
        // When present, the RSA token becomes the reference token, carrying only its id.
        if (rsaToken != null) {
            ReferenceToken referenceToken = new ReferenceToken();
            referenceToken.setTokenId(rsaToken.getTokenId());
            request.setReferenceToken(referenceToken);
        }
        return request;
    }

    /**
     * Now in epoch seconds.
     */
    public static long getEpochTime() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * The online to-go ordering page of the preferred restaurant.
     */
    public static String getOrderTakeoutURL(Context context) {
        RestaurantDetail restaurant = convertResponseStringToJsonClass(context,
                PreferenceManager.RESTAURANT_PREFERED.getStringValue(context), RestaurantDetail.class);
        String url = "https://m.brand.example/order-online";
        // Without a preferred restaurant number, the page opens with no restaurant preselected.
        return restaurant != null && !isEmptyTextOrNull(restaurant.getRestaurantNumber())
                ? url + "?restNum=" + restaurant.getRestaurantNumber() : url;
    }

    /**
     * The reservations of the profile that can still be shown: not cancelled and not in the past.
     */
    public static List<ReservationItem> getReservationList(ReservationProfileModel profileModel, Context context) {
        List<ReservationItem> reservations = new ArrayList<>();
        if (profileModel == null || profileModel.getReservations() == null) {
            return reservations;
        }
        // Each reservation's date and time are joined as "MM/dd/yyyy HH:mm:ss", read in the device
        // zone and compared with now.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        Date now = new Date();
        for (ReservationItem item : profileModel.getReservations()) {
            // Both spellings of the cancelled status are skipped, ignoring case.
            if (item == null || "CANCELLED".equalsIgnoreCase(item.getStatus()) || "CANCELED".equalsIgnoreCase(item.getStatus())) {
                continue;
            }
            try {
                Date date = format.parse(item.getDateReserved() + " " + item.getTimeReserved());
                // A reservation at exactly now stays; only times strictly before now are dropped.
                if (date != null && date.before(now)) {
                    continue;
                }
            } catch (ParseException | NullPointerException e) {
                // keep reservations whose date cannot be read
            }
            reservations.add(item);
        }
        return reservations;
    }

    /**
     * The text, underlined when asked, for a link-like label.
     */
    public static SpannableString getSpanText(String text, boolean isUnderline) {
        // text must not be null; the underline covers all of it.
        SpannableString spannable = new SpannableString(text);
        if (isUnderline) {
            spannable.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * The name of the locker with the id, or "Wine Locker" when it is not among the lockers.
     */
    public static String getWineLockerNameByLockerId(WineLockerListModels lockers, int lockerId) {
        if (lockers != null && lockers.getWineLockerBrowse() != null) {
            for (WineLockerListModel locker : lockers.getWineLockerBrowse()) {
                // The first locker with a matching id wins.
                if (locker.getLockerID() == lockerId) {
                    return locker.getName();
                }
            }
        }
        return "Wine Locker";
    }

    /**
     * The restaurant the user won a reservation rescue dinner at, or null.
     */
    public static String getWinnerRestaurantId(Context context) {
        UserProfileModel profile = getUserProfile(context);
        if (profile == null || profile.getUserInfo() == null || profile.getUserInfo().getSweepStakes() == null) {
            return null;
        }
        return profile.getUserInfo().getSweepStakes().getEnrolledRestaurant();
    }

    public static boolean isEmptyOrNullList(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Whether the user may settle a check: a designation of the profile is among the site's
     * settle-check roles.
     */
    public static boolean isEnableSettleCheck(UserProfileModel userProfileModel, Context context) {
        // getSiteConfig never returns null, and a missing role list makes hasAnyGuestDesignation
        // return false.
        return hasAnyGuestDesignation(userProfileModel, getSiteConfig(context).getSettleCheckProfileRoles());
    }

    /**
     * Whether a gift card of the order has no shipping address.
     */
    public static boolean isFoundNoShippingAddress(List<CardDetails> cards) {
        // A null list counts as missing an address.
        if (cards == null) {
            return true;
        }
        for (CardDetails card : cards) {
            if (card.getShippingAddress() == null) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isValidPassword(String password, java.util.regex.Pattern pattern) {
        // matches needs the whole password to fit the pattern, not just part of it.
        return password != null && pattern.matcher(password).matches();
    }

    /**
     * Whether a designation of the profile is among the site's VIP reservation roles.
     */
    public static boolean isVipReservationsProfileRoles(UserProfileModel userProfileModel, Context context) {
        return hasAnyGuestDesignation(userProfileModel, getSiteConfig(context).getVipReservationsProfileRoles());
    }

    /**
     * Whether the logged-in user won the reservation rescue now being announced.
     */
    public static boolean isWinnerReservationRescue(Context context) {
        UserProfileModel profile = getUserProfile(context);
        // Needs a login, an enrolled status of "1" and the event in its announcement phase at the
        // current second.
        return PreferenceManager.LOGIN.getBooleanValue(context) && profile != null && profile.getUserInfo() != null
                && profile.getUserInfo().getSweepStakes() != null
                && "1".equals(profile.getUserInfo().getSweepStakes().getEnrolledStatus())
                && ANNOUNCEMENT_DATE.equals(eventStatusReservationRescue(getSiteConfigReservation(context, false), getEpochTime()));
    }

    public static void setAnalyticsForLoginWithFacebook() {
        HashMap<String, Object> analyticData = new HashMap<>();
        analyticData.put("tcg.loginAcct.Source", "Facebook");
        analyticData.put("tcg.loginAcct.Result", "Success");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("User Login Result", analyticData);
    }

    public static void setDateListener(int year, int month, int dayOfMonth, Calendar calendar) {
        // month is zero-based, as in Calendar.MONTH and DatePicker, so 0 is January.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    /**
     * Marks the user as logged in with the given account (social login when socialUid is set), and keeps the
     * credential a fingerprint sign-in sends again (LoginFragment): the password, or the social id; a password
     * is also kept as EP, which the settings' re-authentication compares against.
     */
    public static void setLoginPreferences(Context context, String userId, String email, String socialUid, String password, boolean isSocialLogin) {
        PreferenceManager.LOGIN.setBooleanValue(context, true);
        PreferenceManager.PREF_USERID.setStringValue(context, userId);
        // SUID is cleared for an email login, so a social id from an earlier session is not kept.
        PreferenceManager.SUID.setStringValue(context, isSocialLogin ? socialUid : "");
        PreferenceManager.LOGIN_METHOD.setStringValue(context, isSocialLogin ? "Social" : "Email");
        // Session start time in milliseconds.
        PreferenceManager.LOGIN_SESSION_TIME.setLongValue(context, System.currentTimeMillis());
        if (!isEmptyTextOrNull(email)) {
            PreferenceManager.EMAIL_INSIDER.setStringValue(context, email);
        }
        // A social login keeps the social id as the fingerprint credential, and an email login
        // keeps the password.
        String credential = isSocialLogin ? socialUid : password;
        try {
            // Nothing is stored when the credential is empty; otherwise the values are written in
            // encrypted form.
            if (!isEmptyTextOrNull(credential)) {
                SimpleCrypto crypto = SimpleCrypto.getInstance();
                PreferenceManager.FINGERPRINT_USER.setStringValue(context, crypto.encrypt(context, "CRYPTO_KEY_PLACEHOLDER", credential));
                if (!isSocialLogin) {
                    PreferenceManager.EP.setStringValue(context, crypto.encrypt(context, "ENCRYPTION_KEY_PLACEHOLDER", password));
                }
            }
        } catch (GeneralSecurityException e) {
            // An encryption failure is only logged, and the login values set above stay set.
            com.dorvavio.droid.common.utils.CommonUtils.printStackTrace(e, CommonUtils.class);
        }
    }

    /**
     * Remembers that the onboarding was seen, so it is not shown on the next start.
     */
    public static void setViewOnBoarding(boolean isViewed, Context context) {
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(context, isViewed);
    }

    public static void setupHideKeyboardWhenToucheOutside(Context context, View view) {
        setupUI(context, view);
    }

    /**
     * As {@link #setupUI(Context, View)}, also clearing the focus of the text field.
     */
    public static void setupUIClearFocus(final Context context, View view) {
        // Text fields keep their own touch handling, so touching one does not clear its focus.
        if (view instanceof EditText) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Activity activity = getActivity(context);
                if (activity != null && activity.getCurrentFocus() != null) {
                    activity.getCurrentFocus().clearFocus();
                }
                hideSoftKeyboard(context);
                // Returning false lets the touch go on to the view's own handlers, so buttons
                // still work.
                return false;
            }
        });
        // Children are set up recursively, so every non-text view in the tree gets the listener.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUIClearFocus(context, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void showDialogConfirmation(String title, String message, Context context) {
        if (context == null) {
            return;
        }
        CommonPopupDialog dialog = new CommonPopupDialog(context);
        // An empty or null title is passed to the dialog as null.
        dialog.createDialog(isEmptyTextOrNull(title) ? null : title, message, context.getString(R.string.button_text_ok), null, false);
        dialog.show();
    }

    /**
     * Explains what a wine enthusiast is.
     */
    public static void showEnthusiastTooltip(Context context) {
        if (context == null) {
            return;
        }
        CommonPopupDialog dialog = new CommonPopupDialog(context);
        dialog.createEnthusiastTooltip(context);
        dialog.show();
    }

    /**
     * Tells the user the check was already paid or closed; OK clears the payment and goes home
     * (or only closes the alert when stayOnPage).
     */
    public static void showPaymentCheckedAlert(final Context context, final boolean stayOnPage) {
        if (context == null) {
            return;
        }
        CommonPopupDialog dialog = newDismissingDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With stayOnPage, nothing happens beyond the dismiss that newDismissingDialog
                // already does.
                if (!stayOnPage) {
                    resetPaymentDataMobilePay(context);
                    setNavigationToHomePage(context);
                }
            }
        });
        dialog.createDialog(null, context.getString(R.string.payment_checked_message), context.getString(R.string.settle_check_ok), null, false);
        dialog.show();
    }

    /**
     * The service-off alert; OK leaves the screen of the fragment.
     */
    public static void showServiceOffOnBackDialog(final FragmentActivity activity, final Fragment fragment) {
        showServiceOffDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the fragment when it is attached and its back stack has an entry; otherwise
                // the whole activity closes.
                if (fragment != null && fragment.isAdded() && fragment.getFragmentManager() != null
                        && fragment.getFragmentManager().getBackStackEntryCount() > 0) {
                    fragment.getFragmentManager().popBackStack();
                } else if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Shows a push message received while the app is open; "View" opens the screen of its
     * channel (deep link host) for the restaurant.
     */
    public static void triggerInAppNotification(Context context, String message, final String channel, final String restaurantId) {
        final Activity activity = getActivity(null);
        if (activity == null || activity.isFinishing() || isEmptyTextOrNull(message)) {
            return;
        }
        CommonPopupDialog dialog = newDismissingDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The channel and restaurant are saved to preferences before MainActivity comes to
                // the front, so it can read the deep link from there.
                PreferenceManager.ADB_DEEPLINK.setStringValue(activity, channel);
                PreferenceManager.PARAM_RESTAURANT_ID.setStringValue(activity, restaurantId);
                Intent intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            }
        });
        dialog.createDialog(null, message, "VIEW", activity.getString(R.string.button_text_cancel), true);
        dialog.show();
    }

    /**
     * Formats the calendar's date in the time zone, e.g. "MM/dd/yyyy".
     */
    public static String calendarFormattedToString(Calendar calendar, String pattern, String timeZoneId) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Without a zone id, the device's default zone is used.
        if (!isEmptyTextOrNull(timeZoneId)) {
            format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        }
        return format.format(calendar.getTime());
    }

    /**
     * Whether the reservation rescue entries are closed at the epoch second.
     */
    public static boolean closeEntryStatus(SiteConfigModel siteConfig, long timeInSecond) {
        // Closed from the closed-entry second on, inclusive; a date of 0 means entries never
        // close.
        return siteConfig != null && siteConfig.getClosedEntryDate() != 0 && timeInSecond >= siteConfig.getClosedEntryDate();
    }

    /**
     * "steak-night-special" gives "Steak Night Special".
     */
    public static String convertDashSeparatedStringToWord(String text) {
        return text == null ? "" : toTitleCase(text.replace("-", " "));
    }

    /**
     * URL-encodes the value of each "name=value" pair of a query string.
     */
    public static String encodeUrlParam(String parameters) {
        if (parameters == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Pairs are split on '&', and only the part after the first '=' is encoded, so "q=a
        // b&x=1=2" gives "q=a%20b&x=1%3D2". A pair without '=' is copied as it is.
        for (String pair : parameters.split("&")) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            int separator = pair.indexOf('=');
            if (separator < 0) {
                builder.append(pair);
            } else {
                builder.append(pair, 0, separator + 1).append(Uri.encode(pair.substring(separator + 1)));
            }
        }
        return builder.toString();
    }

    /**
     * One gift card per shipment: cards with the same shipping method and address count once.
     */
    public static ArrayList<GiftCard> filterEqualObjectInList(ArrayList<GiftCard> giftCards) {
        ArrayList<GiftCard> result = new ArrayList<>();
        // Keeps the first card of each shipment and preserves the input order; each card is
        // compared with every card kept so far.
        for (GiftCard giftCard : giftCards) {
            boolean found = false;
            for (GiftCard kept : result) {
                if (isSameCostShipping(kept, giftCard)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                result.add(giftCard);
            }
        }
        return result;
    }

    /**
     * Now in epoch seconds, from the device clock, which Android keeps in sync with network time;
     * 0 when internet time is asked for but no network is available.
     */
    public static long getCurrentTime(Context context, boolean isInternetTimeEnabled) {
        // 0 tells the caller that no time is available; otherwise the device clock is returned in
        // seconds.
        if (isInternetTimeEnabled && !isNetworkAvailable(context)) {
            return 0;
        }
        return getEpochTime();
    }

    /**
     * The email of the logged-in user, or the one remembered at login.
     */
    public static String getEmail(Context context) {
        UserProfileModel profile = getUserProfile(context);
        if (profile != null && profile.getUserInfo() != null && !isEmptyTextOrNull(profile.getUserInfo().getEmail())) {
            return profile.getUserInfo().getEmail();
        }
        // Falls back to the email remembered at login when the profile has none.
        return PreferenceManager.REMEMBER_ME.getStringValue(context);
    }

    public static String getFullAVSmerchantID(Context context) {
        return getSiteConfig(context).getFullAVSmerchantID();
    }

    public static String getPartialAVSmerchantID(Context context) {
        return getSiteConfig(context).getPartialAVSmerchantID();
    }

    /**
     * "1234567812345678" gives "1234-5678-1234-5678".
     */
    public static String getGCNumberWithDash(String number) {
        if (number == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            // Puts a dash before every fourth character after the first, so a 19-digit number ends
            // with a group of three.
            if (i > 0 && i % 4 == 0) {
                builder.append('-');
            }
            builder.append(number.charAt(i));
        }
        return builder.toString();
    }

    /**
     * The hosted page to add a gift card (isGiftCard) or a credit card to the wallet, for a
     * logged-in user or a guest.
     */
    public static String getGiftCardURL(boolean isGiftCard, boolean isLoggedIn, Context context) {
        String base = PreferenceManager.CONFIG_BAMS_ADD_CARD_URL.getStringValue(context);
        // Uses '&' when the stored URL already has a query and '?' otherwise.
        String separator = base != null && base.contains("?") ? "&" : "?";
        // isLoggedIn is written as "true" or "false".
        return base + separator + "cardType=" + (isGiftCard ? Constants.CARD_TYPE_GIFT_CARD : Constants.CARD_TYPE_CREDIT_CARD)
                + "&profile=" + isLoggedIn;
    }

    public static String getParamForStageEnvironment(String url) {
        return com.dorvavio.droid.common.utils.CommonUtils.getParamForStageEnvironment(url);
    }

    /**
     * The number of the preferred restaurant, or of the one the wine list was opened for.
     */
    public static String getRestaurantNumber(Context context) {
        RestaurantDetail restaurant = convertResponseStringToJsonClass(context,
                PreferenceManager.RESTAURANT_PREFERED.getStringValue(context), RestaurantDetail.class);
        // Falls back to the wine list location id when there is no preferred restaurant number.
        if (restaurant != null && !isEmptyTextOrNull(restaurant.getRestaurantNumber())) {
            return restaurant.getRestaurantNumber();
        }
        return PreferenceManager.WINE_LIST_LOCATION_ID.getStringValue(context);
    }

    /**
     * The saved gift card among the check's saved payments, or null.
     */
    public static MobilePayPaymentInfoModel getSavedPaymentGCMobile(List<MobilePayPaymentInfoModel> savedPayments) {
        if (savedPayments != null) {
            for (MobilePayPaymentInfoModel payment : savedPayments) {
                // Returns the first saved payment whose type equals the gift card type, ignoring
                // case.
                if (payment != null && Constants.CARD_TYPE_GIFT_CARD.equalsIgnoreCase(payment.getType())) {
                    return payment;
                }
            }
        }
        return null;
    }

    /**
     * The chosen question (by its id in the site's question list) and the typed answer.
     */
    public static SecurityModel getSecurityQuestion(TextView questionView, EditText answerView, HashMap<String, String> questionsById) {
        SecurityModel securityModel = new SecurityModel();
        String question = questionView.getText().toString();
        String questionId = question;
        if (questionsById != null) {
            for (java.util.Map.Entry<String, String> entry : questionsById.entrySet()) {
                // The visible question text is matched against the map's values to find its id;
                // when none match, the text itself is sent as the id.
                if (question.equals(entry.getValue())) {
                    questionId = entry.getKey();
                }
            }
        }
        securityModel.setQuestion(questionId);
        // The answer is trimmed of surrounding whitespace.
        securityModel.setAnswer(answerView.getText().toString().trim());
        return securityModel;
    }

    /**
     * The amount tips are computed on: the subtotal, plus tax and delivery fee when the site says
     * so.
     */
    public static float getTotalPaymentForTip(float subtotal, float tax, float deliveryFee, boolean includeTax, boolean includeDeliveryFee) {
        // Example: subtotal 50, tax 4 and delivery 5, with only tax included, gives 54.
        return subtotal + (includeTax ? tax : 0f) + (includeDeliveryFee ? deliveryFee : 0f);
    }

    /**
     * The ids in a deep link: with patterns, the value after each pattern (e.g. "catId=") in the
     * URL, in order; without, the path segments from the segment on (e.g. ["specials", "offer"]).
     */
    public static List<String> getUrlParams(String segment, List<String> patterns, String urlString, String defaultUrl) {
        List<String> ids = new ArrayList<>();
        if (isEmptyTextOrNull(urlString)) {
            return ids;
        }
        if (patterns != null) {
            for (String pattern : patterns) {
                int index = urlString.indexOf(pattern);
                if (index >= 0) {
                    // The value runs up to the next '&', '#' or '/', so pattern "catId=" on
                    // "...?catId=12&x=1" gives "12". Each pattern is looked up only at its first
                    // occurrence.
                    String value = urlString.substring(index + pattern.length()).split("[&#/]")[0];
                    if (!value.isEmpty()) {
                        ids.add(value);
                    }
                }
            }
            // Returns after the pattern search even when nothing matched; the path search runs
            // only when patterns is null.
            return ids;
        }
        // The base URL prefix, when present, is removed, then the query and fragment, before the
        // segment is searched for.
        String path = defaultUrl != null && urlString.startsWith(defaultUrl) ? urlString.substring(defaultUrl.length()) : urlString;
        path = path.split("[?#]")[0];
        int index = path.indexOf(segment);
        if (index < 0) {
            return ids;
        }
        // Empty parts from repeated or trailing slashes are skipped.
        for (String part : path.substring(index).split("/")) {
            if (!part.isEmpty()) {
                ids.add(part);
            }
        }
        return ids;
    }

    /**
     * City, state, zip code and country of the first Google geocoding result, under the keys
     * cityValue, stateValue, zipcodeValue and countryValue (short names; "" when missing).
     */
    public static HashMap<String, String> getValueFromMappingRestaurantDetail(JSONObject response) {
        HashMap<String, String> values = new HashMap<>();
        values.put("cityValue", "");
        values.put("stateValue", "");
        values.put("zipcodeValue", "");
        values.put("countryValue", "");
        try {
            org.json.JSONArray components = response.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
            for (int i = 0; i < components.length(); i++) {
                JSONObject component = components.getJSONObject(i);
                String types = component.getJSONArray("types").toString();
                String shortName = component.optString("short_name");
                // Types are checked on the array's JSON text. "locality" and "country" are matched
                // with their quotes so that types such as "sublocality" do not match. The city
                // takes the long name; state, zip and country take the short name, and the country
                // is lower-cased.
                if (types.contains("\"locality\"")) {
                    values.put("cityValue", component.optString(Constants.LONG_NAME));
                } else if (types.contains("administrative_area_level_1")) {
                    values.put("stateValue", shortName);
                } else if (types.contains("postal_code")) {
                    values.put("zipcodeValue", shortName);
                } else if (types.contains("\"country\"")) {
                    values.put("countryValue", shortName.toLowerCase(Locale.US));
                }
            }
        } catch (Exception e) {
            com.dorvavio.droid.common.utils.CommonUtils.printStackTrace(e, CommonUtils.class);
        }
        return values;
    }

    /**
     * Whether the time of the calendar is at or after the opening time ("HH:mm:ss").
     */
    public static boolean isAfterOpenHour(Calendar calendar, String openTime) {
        // Compares to the minute and ignores seconds, so this is true at exactly the opening
        // minute.
        return minuteOfDay(calendar) >= minuteOfDay(openTime);
    }

    /**
     * Whether the time of the calendar is after the closing time ("HH:mm:ss").
     */
    public static boolean isAfterCloseHour(Calendar calendar, String closeTime) {
        // Strictly after, so this is still false during the closing minute itself.
        return minuteOfDay(calendar) > minuteOfDay(closeTime);
    }

    /**
     * Whether the typed card (last four digits and type) is among the saved cards.
     */
    public static boolean isCardAlreadySaved(EditText cardNumberView, String cardType, boolean hasSavedCards, List<CreditCardSubmitModel> savedCards) {
        if (!hasSavedCards || savedCards == null) {
            return false;
        }
        // Formatting characters are stripped before the last four digits are taken, and those are
        // compared with each saved card's alias.
        String ending = getCardEnding(cardNumberView.getText().toString().replaceAll("\\D", ""));
        for (CreditCardSubmitModel card : savedCards) {
            // A null card type matches any saved type.
            if (ending.equals(card.getCardAlias()) && (cardType == null || cardType.equalsIgnoreCase(card.getCardType()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the text is HTML (an error page rather than a message).
     */
    public static boolean isHTML(String text) {
        // The ?is flags make the match case-insensitive and let it span lines; any of the listed
        // tags anywhere in the text counts.
        return text != null && text.matches("(?is).*<\\s*(html|body|head|div|p|br|h\\d)\\b.*");
    }

    /**
     * Whether both the menu and its sub-categories are cached.
     */
    public static boolean isMenuCached(Categories menu, CategoryDetailsList subCategories) {
        return menu != null && menu.getCategories() != null && !menu.getCategories().isEmpty()
                && subCategories != null && subCategories.getCategoriesDetailsList() != null
                && !subCategories.getCategoriesDetailsList().isEmpty();
    }

    public static boolean isNetworkAvailable(Context context) {
        return com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(context);
    }

    public static boolean isNumeric(String text) {
        // An optional minus, digits and an optional decimal part: "-12.5" matches, while "12." and
        // ".5" do not.
        return text != null && text.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Whether the preferred restaurant takes online to-go orders.
     */
    public static boolean isOrderToGoEnabled(Context context) {
        RestaurantDetail restaurant = convertResponseStringToJsonClass(context,
                PreferenceManager.RESTAURANT_PREFERED.getStringValue(context), RestaurantDetail.class);
        return restaurant != null && restaurant.isOrderToGo();
    }

    /**
     * Whether two gift cards ship together, so their shipping is charged once: the same shipping
     * method to the same address.
     */
    public static boolean isSameCostShipping(GiftCard first, GiftCard second) {
        if (first == null || second == null || first.getItems() == null || second.getItems() == null
                || first.getItems().isEmpty() || second.getItems().isEmpty()) {
            return false;
        }
        return equalsText(first.getShippingMethodName(), second.getShippingMethodName())
                && equalsText(convertClassToJson(first.getAddress()), convertClassToJson(second.getAddress()));
    }

    /**
     * Whether the item contains the typed text, ignoring case.
     */
    public static boolean isSearchMatch(CharSequence search, String item) {
        // The search text is trimmed but the item is not; an empty search matches every non-null
        // item.
        return item != null && search != null && item.toLowerCase(Locale.US).contains(search.toString().toLowerCase(Locale.US).trim());
    }

    /**
     * Patterns of the first two digits of VISA, MASTERCARD, AMEX and DISCOVER numbers, in the
     * order of {@link #getCreditCardType(int)}.
     */
    public static ArrayList<String> listOfCreditCardPattern() {
        ArrayList<String> patterns = new ArrayList<>();
        // Each pattern checks only the leading digits and accepts any digits after them, so it
        // works on partly typed numbers: "4" already matches VISA, "22" matches MASTERCARD, and
        // "2" alone matches nothing.
        patterns.add("^4[0-9]*$");
        patterns.add("^(5[1-5]|2[2-7])[0-9]*$");
        patterns.add("^3[47][0-9]*$");
        // DISCOVER: 60, 64 or 65 as the first two digits.
        patterns.add("^6(0|4|5)[0-9]*$");
        return patterns;
    }

    public static double parseDouble(String value) {
        if (isEmptyTextOrNull(value)) {
            return 0;
        }
        try {
            // The same stripping as parseFloat, with double precision.
            return Double.parseDouble(value.replace("$", "").replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The reservation values of a deep link (restNumber, dateReserved, timeReserved, guestNumber,
     * any case) as extras.
     */
    public static android.os.Bundle populateBundleLink(String url) {
        android.os.Bundle bundle = new android.os.Bundle();
        Uri uri = Uri.parse(url);
        // Each name is tried as written and then all lower-case, so "restNumber" or "restnumber"
        // is found and stored under the camel-case key. Other casings such as "RESTNUMBER" are not
        // found.
        for (String name : new String[]{"restNumber", "dateReserved", "timeReserved", "guestNumber"}) {
            String value = uri.getQueryParameter(name);
            if (value == null) {
                value = uri.getQueryParameter(name.toLowerCase(Locale.US));
            }
            if (value != null) {
                bundle.putString(name, value);
            }
        }
        return bundle;
    }

    public static List<CreditCardSubmitModel> removeDuplicatedCard(List<CreditCardSubmitModel> cards) {
        return com.dorvavio.droid.common.utils.CommonUtils.removeDuplicatedCard(cards);
    }

    /**
     * Reports the language and login state of the app when a screen opens.
     */
    public static void setLanguageAnalytics(Context context) {
        HashMap<String, Object> analyticData = new HashMap<>();
        // Spanish is reported as "es"; every other language is reported as "en".
        analyticData.put("talrino.tcg.traffic.language",
                com.dorvavio.droid.common.utils.CommonUtils.getCurrentLanguage(context) == com.dorvavio.droid.common.utils.CommonUtils.LanguageType.SPANISH ? "es" : "en");
        analyticData.put("talrino.tcg.account.loggedinstatus", PreferenceManager.LOGIN.getBooleanValue(context) ? "loggedin" : "loggedout");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("App Language", analyticData);
    }

    /**
     * Tells the user the current time could not be read from the internet, so the device clock is
     * used.
     */
    public static void showInternetTimeNotAvailableDialog(Context context) {
        Activity activity = getActivity(context);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CommonPopupDialog dialog = new CommonPopupDialog(activity);
        dialog.createDialog(null, activity.getString(R.string.internet_time_not_available_message),
                activity.getString(R.string.button_text_ok), null, true);
        dialog.show();
    }

    /**
     * Posts a system notification that opens the app.
     */
    public static void showNotification(Context context, String title, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        String channelId = "tcg_messages";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a channel is required. Creating one again with the same id only
            // updates it, and the title also serves as the channel's name.
            manager.createNotificationChannel(new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, updated in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        // The id comes from the clock, so each notification is posted as a new one rather than
        // replacing the previous one.
        manager.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), notification);
    }

    /**
     * Asks whether to cancel paying the check; "Yes" forgets it and goes home.
     */
    public static void showPopUpCancelDialog(final Context context) {
        if (context == null) {
            return;
        }
        CommonPopupDialog dialog = newDismissingDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPaymentDataMobilePay(context);
                setNavigationToHomePage(context);
            }
        });
        dialog.createDialog(null, context.getString(R.string.cancel_payment_message), "YES", "NO", false);
        dialog.show();
    }

    /**
     * Formats the phone field as "(123) 456-7890" while typing, on old Android versions.
     */
    public static TextWatcher textWatcherUnderKitKat(final EditText editText) {
        return new TextWatcher() {
            // Guards against re-entry, since the replace inside appendFormatConvertedPhoneString
            // fires afterTextChanged again.
            private boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!formatting) {
                    formatting = true;
                    appendFormatConvertedPhoneString(editText, s);
                    formatting = false;
                }
            }
        };
    }

    /**
     * Replaces the stored check in progress by the server's, keeping the entered code and tip.
     */
    public static void updatePaymentMobilePayToPreference(String response, Context context) {
        MobilePayOrder order = convertResponseStringToJsonClass(context, response, MobilePayOrder.class);
        // The stored order is read before the new one is saved, so the code and tip the user
        // entered carry over; with nothing stored, the server's values are kept.
        MobilePayOrder stored = convertResponseStringToJsonClass(context, PreferenceManager.ON_GOING_PAYMENT.getStringValue(context), MobilePayOrder.class);
        if (order != null) {
            storeDataPaymentMobilePayToPreference(order, stored != null ? stored.getPaymentCode() : order.getPaymentCode(),
                    stored != null ? stored.getTip() : order.getTip(), context);
        }
    }

    private static boolean hasGuestDesignation(UserProfileModel userProfileModel, String code) {
        List<String> codes = new ArrayList<>();
        codes.add(code);
        return hasAnyGuestDesignation(userProfileModel, codes);
    }

    private static boolean hasAnyGuestDesignation(UserProfileModel userProfileModel, List<String> codes) {
        if (codes == null || userProfileModel == null || userProfileModel.getUserInfo() == null
                || userProfileModel.getUserInfo().getGuestDesignations() == null) {
            return false;
        }
        for (GuestDesignation designation : userProfileModel.getUserInfo().getGuestDesignations()) {
            for (String code : codes) {
                // Codes are compared ignoring case, and null entries in either list are skipped.
                if (designation != null && code != null && code.equalsIgnoreCase(designation.getCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The activity behind the context, or the current one when the context is null or not one.
     */
    private static Activity getActivity(Context context) {
        Context current = context;
        // Unwraps ContextWrapper layers, such as a themed wrapper, until an Activity is found.
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        // A null context, an application context or any wrapper chain without an Activity ends
        // here.
        return com.dorvavio.droid.common.utils.CommonUtils.getActivity();
    }

    private static int minuteOfDay(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    private static int minuteOfDay(String time) {
        // Expects "HH:mm" at the start, so "17:30:00" gives 1050; a shorter or differently laid
        // out string throws.
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
    }

    private static boolean equalsText(String first, String second) {
        // Two nulls count as equal.
        return first == null ? second == null : first.equals(second);
    }
}
