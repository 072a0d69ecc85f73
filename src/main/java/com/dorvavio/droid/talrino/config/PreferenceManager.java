/*
 * Every accessor goes through one private SharedPreferences file, and every write commits before
 * returning. A read passes the asset default as its fallback, so the file wins once a value is
 * stored; the asset is parsed once per process and kept in sSettings. The boolean, integer and
 * long accessors always use the constant's own key, while the string accessors also accept any
 * key, so callers can store per-item variants under one constant.
 */
package com.dorvavio.droid.talrino.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvavio.droid.common.utils.LOG;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * App preferences: each constant is a typed value stored under its lowercase name in the
 * "TalrinoPrefs" file. A constant that was never set answers its default: the value given in the
 * settings asset ocf_config.properties under "pref.&lt;lowercase name&gt;" when there is one,
 * otherwise null, false or 0.
 */
public enum PreferenceManager {

	/**
	 * Keys come from constant names, so reordering constants is harmless, but renaming one changes
	 * its key and leaves the old stored value unread.
	 */
	USER_PROFILE(Type.STRING),
	LOGIN(Type.BOOLEAN),
	RESTAURANT_PREFERED(Type.STRING),
	PREFERED_RESTAURANT_ID(Type.STRING),
	CURRENT_RESTAURANT_ID(Type.STRING),
	PREF_USERID(Type.STRING),
	IS_FROM_FOR_ANALYTICS(Type.STRING),
	IS_HAVE_RESTAURANT(Type.BOOLEAN),
	IS_FB_LOGIN(Type.BOOLEAN),
	SAVED_PROFILE_PIC_PATH(Type.STRING),
	IS_GOOGLE_LOGIN(Type.BOOLEAN),
	SHOW_REAUTHENTICATE_DIALOG(Type.BOOLEAN),
	RESERVATION_PROFILE(Type.STRING),
	GC_BILLING_ADDRESS_AMOUNT(Type.INTEGER),
	USER_SINGLE_SIGN_ON(Type.STRING),
	LAST_FRAGMENT(Type.STRING),
	REFINE_DATA_NEW(Type.STRING),
	EP(Type.STRING),
	SAVED_APP_COOKIE(Type.STRING),
	REFINE_DATA(Type.STRING),
	SORT_BY_CATEGORY(Type.STRING),
	IS_CARD_ACKNOWLEDGEMENT_UPDATE_DIALOG_SHOWED(Type.BOOLEAN),
	IS_AFTER_LOGIN(Type.BOOLEAN),
	REFINE_DATA_SORT(Type.STRING),
	REAUTHENTICATE(Type.STRING),
	ON_GOING_PAYMENT(Type.STRING),
	REMEMBER_ME(Type.STRING),
	ALREADY_PUSH_NOTIFICATION(Type.BOOLEAN),
	EVER_CREATE_VAULT_BEFORE(Type.BOOLEAN),
	TOTAL_MESSAGES(Type.INTEGER),
	IS_USING_FINGERPRINT_FOR_LOGIN(Type.BOOLEAN),
	CURRENT_RESTAURANT_NAME(Type.STRING),
	CONFIG_ENVIRONMENT(Type.STRING),
	IS_CLICKED(Type.BOOLEAN),
	IS_CONFIRM_CLICKED(Type.BOOLEAN),
	IS_ALREADY_NOTIFY(Type.BOOLEAN),
	WINE_LIST_LOCATION_ID(Type.STRING),
	RESTAURANT_ID(Type.STRING),
	PHONE_IP_ADDRESS(Type.STRING),
	OVERRIDE_PROFILE_LOYALTY(Type.BOOLEAN),
	IS_EVER_REQUEST_CAMERA_PERMISSIONS(Type.BOOLEAN),
	IS_RESET(Type.BOOLEAN),
	BRAND_CONCEPT_CODE(Type.STRING),
	CONFIG_MSG_ENCRYPTION_ENABLED(Type.BOOLEAN),
	SELECTED_SHIPPING_ADDRESS(Type.STRING),
	RESTAURANT_FINDER_TYPE(Type.STRING),
	CURRENT_TAB(Type.INTEGER),
	SET_LOYALTY(Type.BOOLEAN),
	ADB_DEEPLINK(Type.STRING),
	CONFIG_BAMS_WEBVIEW_URL(Type.STRING),
	CONFIG_GOOGLE_GEOCODE_URL(Type.STRING),
	CONFIG_CORS_STAGE_URL(Type.STRING),
	CONFIG_PAYEEZY_URL(Type.STRING),
	LOGIN_SESSION_TIME(Type.LONG),
	IS_EDIT(Type.BOOLEAN),
	EMAIL_INSIDER(Type.STRING),
	IS_NOT_FIRST_INSTALL(Type.BOOLEAN),
	BUTTON_VIEW_ACTIVE(Type.BOOLEAN),
	WINE_LOCKER_NO_FIRST_TIME(Type.BOOLEAN),
	IS_GIFT_NOTIFICATION(Type.BOOLEAN),
	IS_GIFT_THANK_YOU(Type.BOOLEAN),
	M_PAY_ATTEMPT(Type.INTEGER),
	IS_FINGERPRINT_SCREEN_ALREADY_SHOWN(Type.BOOLEAN),
	IS_GIFT_CARD_TAB(Type.BOOLEAN),
	GIFTCARD_BALANCE_FROM_WEBVIEW(Type.STRING),
	CREATE_ACCOUNT_SUCCESS_SHOW_RATE_APP(Type.BOOLEAN),
	IS_RETURNING_USER(Type.BOOLEAN),
	RESERVE_TITLE(Type.STRING),
	WINE_GIFT_LOCKER(Type.STRING),
	RESTAURANT_PREFFERED_FOR_ANALYTIC(Type.STRING),
	STATIC_CONTENT_PREVIEW(Type.BOOLEAN),
	SUID(Type.STRING),
	CARD_MANDATE(Type.STRING),
	CARD_MANDATE_POSITION(Type.INTEGER),
	IS_FROM_PAYMENT_MANDATE(Type.BOOLEAN),
	HAS_PAYMENT(Type.BOOLEAN),
	SAVED_ACCOUNT_LOCAL_NOTIFICATION(Type.STRING),
	SAVED_ACCOUNT_ANIMATION_SCREEN(Type.STRING),
	WINE_JOURNAL_NO_FIRST_TIME(Type.BOOLEAN),
	INTERNET_TIME_AVAILABLE(Type.BOOLEAN),
	REQUEST_PERMISSION(Type.BOOLEAN),
	M_PAY_BLOCKED_TIME(Type.LONG),
	SELECTED_ADDRESS_POSITION(Type.INTEGER),
	RESERVATION_SHOW_RATE_APP(Type.BOOLEAN),
	PROMOS(Type.STRING),
	RESCUE_PROMOS(Type.STRING),
	MAX_THRESHOLD(Type.INTEGER),
	IS_EVER_REQUEST_STORAGE_PERMISSIONS(Type.BOOLEAN),
	IS_RESET_SUBCATEGORY(Type.BOOLEAN),
	SELECTED_WINE_LOCKER_TAB(Type.INTEGER),
	CLOSER_LOCATION_SHOWN(Type.BOOLEAN),
	CONFIG_PROTOCOL(Type.STRING),
	CHOOSE_WINE_LOCKER(Type.STRING),
	CLICKTOCALL_NUMBER(Type.STRING),
	NOTIFICATION_TOKEN(Type.STRING),
	IS_IN_BACKGROUND(Type.BOOLEAN),
	ADB_DEEPLINK_URI(Type.STRING),
	TEMP_USER_PROFILE(Type.STRING),
	SSO_SESSION_TIME(Type.LONG),
	IS_USER_SUPER_WINE(Type.BOOLEAN),
	WINE_JOURNAL_CREATE_MOMENT_NO_FIRST_TIME(Type.BOOLEAN),
	ERROR_RESPONSE(Type.STRING),
	EVENTS(Type.STRING),
	THE_CAPITAL_GRILLE_SIDE_ID(Type.STRING),
	HOME_SCREEN_LOCATION_CONTENT(Type.STRING),
	PERIODIC_CALL_PROMOS(Type.STRING),
	WINE_LOCKER_LOCATION_ID(Type.STRING),
	MENU_RESTAURANT(Type.STRING),
	MENU_CACHE_TIME_LIMIT(Type.LONG),
	IS_PAYMENT_SUBMIT(Type.BOOLEAN),
	GOOGLE_MAP_WEB_URL(Type.STRING),
	WINE_CATEGORY_ITEMS(Type.STRING),
	TRENDING_WINES_NO_FIRST_TIME(Type.BOOLEAN),
	IS_FROM_CATEGORY(Type.BOOLEAN),
	IS_FROM_SUBCATEGORY(Type.BOOLEAN),
	WINELIST_DEEPLINK_KEYWORD(Type.STRING),
	WINE_GIFT_BY_LOCKER(Type.STRING),
	IS_WINE_LOCKER_LOGIN(Type.BOOLEAN),
	INTERNET_TIME(Type.BOOLEAN),
	PARAM_RESTAURANT_ID(Type.STRING),
	SESSION_TIME_OUT(Type.INTEGER),
	CONFIG_BAMS_ADD_CARD_URL(Type.STRING),
	IS_GLOBAL_HOLIDAY(Type.BOOLEAN),
	SIMULATE_HOLIDAY(Type.BOOLEAN),
	BRAND_HOLIDAY_MESSAGE(Type.STRING),
	EVENTS_DETAILS(Type.STRING),
	TIME_SLOT(Type.STRING),
	FINGERPRINT_USER(Type.STRING),
	LOGIN_METHOD(Type.STRING),
	MOBILE_PAY_SELECTED_RESTAURANT(Type.STRING),
	CONFIRMATION_CODE(Type.STRING),
	WINE_LOCKER_LOCATION(Type.STRING),
	IS_FROM_WINE_DETAILS(Type.BOOLEAN);

	/**
	 * The declared kind of each value, reported by getType; the accessors do not consult it.
	 */
	public enum Type {
		STRING, BOOLEAN, INTEGER, LONG
	}

	private static final String TAG = "PreferenceManager";
	private static final String PREFERENCE_NAME = "TalrinoPrefs";
	private static final String SETTINGS_ASSET = "ocf_config.properties";
	private static final String SETTINGS_PREFIX = "pref.";

	/**
	 * Settings asset contents, loaded on the first default lookup and kept for the life of the
	 * process.
	 */
	private static Properties sSettings;

	private final Type mType;

	PreferenceManager(Type type) {
		mType = type;
	}

	public Type getType() {
		return mType;
	}

	public String getKey() {
		// Locale.ENGLISH keeps keys stable on devices whose locale changes case rules, such as
		// Turkish dotted and dotless i, so LOGIN always maps to "login".
		return name().toLowerCase(Locale.ENGLISH);
	}

	public String getStringValue(Context context) {
		return getStringValue(context, getKey());
	}

	/**
	 * Reads the string stored under the given key, e.g. SAVED_PROFILE_PIC_PATH + "/" + email.
	 */
	public String getStringValue(Context context, String key) {
		// The default is looked up under the same key, so for a derived key such as
		// "saved_profile_pic_path/x" the asset entry consulted is "pref.saved_profile_pic_path/x",
		// not the constant's own default.
		return getPreferences(context).getString(key, getDefault(context, key));
	}

	public void setStringValue(Context context, String value) {
		setStringValue(context, getKey(), value);
	}

	public void setStringValue(Context context, String key, String value) {
		// commit() writes synchronously on the calling thread; a null value removes the key, so
		// later reads answer the default again.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public boolean getBooleanValue(Context context) {
		String value = getDefault(context, getKey());
		// Boolean.parseBoolean gives true only for "true" in any case, so a missing or different
		// default reads as false; with "pref.login=TRUE" in the asset, LOGIN reads true until a
		// value is set.
		return getPreferences(context).getBoolean(getKey(), Boolean.parseBoolean(value));
	}

	public void setBooleanValue(Context context, boolean value) {
		getPreferences(context).edit().putBoolean(getKey(), value).commit();
	}

	public int getIntegerValue(Context context) {
		String value = getDefault(context, getKey());
		// The default is parsed before the lookup, so a default that is not a whole number throws
		// NumberFormatException on every read, even after a value is stored. Reading a key stored
		// as another type throws ClassCastException from SharedPreferences.
		return getPreferences(context).getInt(getKey(), value == null ? 0 : Integer.parseInt(value.trim()));
	}

	public void setIntegerValue(Context context, int value) {
		getPreferences(context).edit().putInt(getKey(), value).commit();
	}

	public long getLongValue(Context context) {
		String value = getDefault(context, getKey());
		// Works like the integer read: the default is parsed with Long.parseLong before the
		// lookup, and a missing default means 0.
		return getPreferences(context).getLong(getKey(), value == null ? 0L : Long.parseLong(value.trim()));
	}

	public void setLongValue(Context context, long value) {
		getPreferences(context).edit().putLong(getKey(), value).commit();
	}

	public boolean contains(Context context) {
		// True only for a stored value; an asset default does not count.
		return getPreferences(context).contains(getKey());
	}

	public void remove(Context context) {
		// After removal the getters answer the asset default, or null, false or 0, again.
		getPreferences(context).edit().remove(getKey()).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		// Opened on every call; the system caches SharedPreferences instances by name, so the file
		// is not reloaded each time.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The default from the settings asset, or null when it has none.
	 */
	private static String getDefault(Context context, String key) {
		// Asset keys are "pref." plus the lowercase key, e.g. "pref.current_tab" for CURRENT_TAB.
		return getSettings(context).getProperty(SETTINGS_PREFIX + key);
	}

	private static synchronized Properties getSettings(Context context) {
		// A synchronized lazy load, so concurrent first reads load the asset only once.
		if (sSettings == null) {
			Properties settings = new Properties();
			InputStream inputStream = null;
			try {
				inputStream = context.getApplicationContext().getAssets().open(SETTINGS_ASSET);
				settings.load(inputStream);
			} catch (IOException e) {
				LOG.e(TAG, e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						LOG.e(TAG, e);
					}
				}
			}
			// Cached even when the asset is missing or unreadable: the error is logged once, and
			// every default then stays null for the rest of the process.
			sSettings = settings;
		}
		return sSettings;
	}
}
