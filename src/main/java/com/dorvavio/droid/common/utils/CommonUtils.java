/*
 * Stateless static helpers; the private constructor keeps the class from being instantiated. The
 * cookie helpers build on each other: replaceCookie parses both inputs through putCookie, which
 * uses filterCookie, so a cookie is always the trimmed text before its first ';'. The WebView
 * check delegates to WebViewVersionChecker and shares its process-wide shown flag.
 */
package com.dorvavio.droid.common.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dorvavio.droid.talrino.ui.model.CreditCardSubmitModel;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Framework helpers shared by the OCF modules and the app.
 */
public class CommonUtils {

	private static final String TAG = CommonUtils.class.getSimpleName();

	public enum LanguageType {
		ENGLISH, SPANISH
	}

	private CommonUtils() {
	}

	/**
	 * False on a null context or when there is no connectivity service; otherwise true only if the
	 * active network reports connected, so a network that is still connecting counts as
	 * unavailable.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static void printStackTrace(Throwable throwable, String tag) {
		LOG.e(tag, throwable);
	}

	public static void printStackTrace(Throwable throwable, Class<?> cls) {
		LOG.e(cls.getSimpleName(), throwable);
	}

	public static boolean isEmptyTextOrNull(String text) {
		// Whitespace-only text counts as empty: "  " gives true, " a" gives false.
		return text == null || text.trim().length() == 0;
	}

	/**
	 * True when the response is an error body with a message: {"error":{"code":..,"message":".."}}.
	 */
	public static boolean hasErrorMessage(String response) {
		if (isEmptyTextOrNull(response)) {
			return false;
		}
		try {
			// Text that is not a JSON object, such as an array or HTML, lands in the catch and
			// gives false; an "error" object without a non-blank message also gives false.
			JSONObject error = new JSONObject(response).optJSONObject("error");
			return error != null && !isEmptyTextOrNull(error.optString("message", null));
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Keeps the first of the cards that share alias, type and expiry. The list is changed in place and
	 * returned, so an adapter that holds it stays in step.
	 */
	public static List<CreditCardSubmitModel> removeDuplicatedCard(List<CreditCardSubmitModel> cards) {
		// A null list is passed back as null; null elements are removed rather than compared.
		if (cards == null) {
			return null;
		}
		Set<String> seen = new LinkedHashSet<String>();
		for (java.util.Iterator<CreditCardSubmitModel> it = cards.iterator(); it.hasNext();) {
			CreditCardSubmitModel card = it.next();
			// The key joins the four fields with '|', so cards A, B, A2 where A2 matches A on all
			// four leave A, B; removal goes through the iterator, so the list must support remove.
			if (card == null || !seen.add(card.getCardAlias() + "|" + card.getCardType() + "|" + card.getExpirationMonth() + "|"
					+ card.getExpirationYear())) {
				it.remove();
			}
		}
		return cards;
	}

	/**
	 * Debug log line; the tag defaults to this class when null.
	 */
	public static void logFromMainThread(Context context, String tag, String message) {
		LOG.d(tag == null ? TAG : tag, message);
	}

	/**
	 * The host of a URI such as "tcg://reservations?x=1", lowercased; null when it has none.
	 */
	public static String extractHostFromURI(String uri) {
		if (isEmptyTextOrNull(uri)) {
			return null;
		}
		String host = Uri.parse(uri.trim()).getHost();
		return host == null ? null : host.toLowerCase(Locale.ENGLISH);
	}

	public static <T> T convertJsonToClass(String json, Class<T> cls) {
		// A new Gson per call; null json gives null, and malformed json throws Gson's
		// JsonSyntaxException to the caller.
		return new Gson().fromJson(json, cls);
	}

	public static String convertClassToJson(Object object) {
		return new Gson().toJson(object);
	}

	public static LanguageType getCurrentLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Only the language code "es", in any case, selects SPANISH; every other locale, and a
		// null one, falls back to ENGLISH.
		if (locale != null && "es".equalsIgnoreCase(locale.getLanguage())) {
			return LanguageType.SPANISH;
		}
		return LanguageType.ENGLISH;
	}

	/**
	 * Returns true when the installed WebView is too old; the update dialog is then shown and the
	 * listener gets the user's choice.
	 */
	public static boolean checkWebviewCompatibility(Context context, WebViewVersionChecker.CTDialogListener listener) {
		WebViewVersionChecker checker = new WebViewVersionChecker(context);
		if (checker.isCompatible()) {
			return false;
		}
		checker.showUpdateDialog(listener);
		return true;
	}

	/**
	 * Like checkWebviewCompatibility, but the dialog is shown once per app run.
	 */
	public static void checkWebviewCompatibilityOnce(Context context) {
		// sDialogShown is set by showUpdateDialog and lasts for the process; when the WebView is
		// compatible no dialog is shown, the flag stays false, and the check runs again on the
		// next call.
		if (WebViewVersionChecker.isDialogShown()) {
			return;
		}
		checkWebviewCompatibility(context, new WebViewVersionChecker.CTDialogListener());
	}

	public static int convertDpToPixels(Context context, float dp) {
		// The cast truncates: 10dp at density 2.625 is 26.25 and becomes 26.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * The "name=value" part of a Set-Cookie header value.
	 */
	public static String filterCookie(String setCookie) {
		if (setCookie == null) {
			return null;
		}
		int end = setCookie.indexOf(';');
		// Cuts at the first ';' and trims: "a=1; Path=/; HttpOnly" gives "a=1", and text with no
		// ';' is only trimmed.
		return (end >= 0 ? setCookie.substring(0, end) : setCookie).trim();
	}

	/**
	 * Merges new "name=value" cookies into a "a=1; b=2" cookie string, replacing same-named ones.
	 */
	public static String replaceCookie(String previousCookie, Collection<String> newCookies) {
		// A LinkedHashMap keeps first-seen order, and a key put again keeps its place: previous
		// "a=1; b=2" with new "b=3; Path=/" and "c=4" gives "a=1; b=3; c=4". When nothing is
		// usable the result is the empty string.
		Map<String, String> cookies = new LinkedHashMap<String, String>();
		if (!isEmptyTextOrNull(previousCookie)) {
			for (String cookie : previousCookie.split(";")) {
				putCookie(cookies, cookie);
			}
		}
		if (newCookies != null) {
			for (String cookie : newCookies) {
				putCookie(cookies, cookie);
			}
		}
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : cookies.entrySet()) {
			if (builder.length() > 0) {
				builder.append("; ");
			}
			builder.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return builder.toString();
	}

	private static void putCookie(Map<String, String> cookies, String cookie) {
		if (cookie == null) {
			return;
		}
		String pair = filterCookie(cookie);
		int separator = pair.indexOf('=');
		// Entries without '=' or with an empty name, such as "=x", are dropped; an empty value, as
		// in "d=", is kept and written back as "d=".
		if (separator > 0) {
			cookies.put(pair.substring(0, separator).trim(), pair.substring(separator + 1).trim());
		}
	}

	/**
	 * The resumed activity of this process, found through ActivityThread; null when there is none.
	 */
	public static Activity getActivity() {
		try {
			// ActivityThread, its static currentActivityThread and the mActivities map are reached
			// by reflection on their names; any failure during the lookup is logged and yields
			// null.
			Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
			Method currentActivityThread = AccessModifierManipulator.getPublicMethod(activityThreadClass, "currentActivityThread");
			Object activityThread = currentActivityThread.invoke(null);
			Field activitiesField = AccessModifierManipulator.getPublicVariable(activityThreadClass, "mActivities");
			Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);
			if (activities == null) {
				return null;
			}
			// The first record that is neither paused nor finishing wins, in whatever order the
			// map iterates.
			for (Object activityRecord : activities.values()) {
				Field pausedField = AccessModifierManipulator.getPublicVariable(activityRecord.getClass(), "paused");
				Field activityField = AccessModifierManipulator.getPublicVariable(activityRecord.getClass(), "activity");
				Activity activity = (Activity) activityField.get(activityRecord);
				// a finished activity's record may stay until it is destroyed
				if (!pausedField.getBoolean(activityRecord) && !activity.isFinishing()) {
					return activity;
				}
			}
		} catch (Exception e) {
			printStackTrace(e, TAG);
		}
		return null;
	}

	/**
	 * Hook for URLs sent to a stage environment; the URL is returned as built, as no environment
	 * of this app needs a stage parameter.
	 */
	public static String getParamForStageEnvironment(String url) {
		return url;
	}

	/**
	 * Touching anything but a text field inside the view hides the soft keyboard.
	 */
	public static void setupUI(final Context context, View view) {
		if (view == null) {
			return;
		}
		// Text fields get no listener, so touching one does not hide the keyboard it needs.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputMethodManager != null) {
						// Returning false leaves the touch unconsumed, so the view still handles
						// it normally; setting this listener replaces any the view already had.
						inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					return false;
				}
			});
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Recursion covers the whole tree below a group; views added after the call get no
			// listener.
			for (int i = 0; i < group.getChildCount(); i++) {
				setupUI(context, group.getChildAt(i));
			}
		}
	}

	/**
	 * The query parameters of a URL, decoded, in order.
	 */
	public static Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		String query = url.getQuery();
		if (query == null) {
			return params;
		}
		// "a=1&&b=&c&x=%20y" gives a="1", b="", c="", x=" y"; empty pairs are skipped, a repeated
		// key keeps its last value, and URLDecoder also turns '+' into a space.
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int separator = pair.indexOf('=');
			String key = separator > 0 ? pair.substring(0, separator) : pair;
			String value = separator > 0 && pair.length() > separator + 1 ? pair.substring(separator + 1) : "";
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return params;
	}
}
