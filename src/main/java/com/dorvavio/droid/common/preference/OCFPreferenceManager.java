/*
 * Static helpers that read, write, remove and test keys in a private SharedPreferences file,
 * chosen by name through prefsKey. Each call opens the file anew through the two private lookups,
 * and every write commits immediately. The overloads differ in null handling. The setters and the
 * context-first getString skip work on a null context. The three-argument getInt, getLong and
 * getBoolean use OCFFramework's application and return the default while it is null. The remaining
 * methods assume a non-null context.
 */
package com.dorvavio.droid.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvavio.droid.OCFFramework;

public class OCFPreferenceManager {

    private OCFPreferenceManager() {
    }

    private static SharedPreferences getSharedPreferences(Context context, String prefsKey) {

        return context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getSharedPreferencesEditor(Context context, String prefsKey) {

        return context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE).edit();
    }

    /**
     * Commits synchronously and ignores whether the write succeeded.
     */
    public static void set(Context context, String prefsKey, String key, String value) {

        if (context != null) {
            SharedPreferences.Editor prefsEditor = getSharedPreferencesEditor(context, prefsKey);

            prefsEditor.putString(key, value);

            prefsEditor.commit();
        }
    }

    public static void set(Context context, String prefsKey, String key, Integer value) {

        if (context != null) {
            SharedPreferences.Editor prefsEditor = getSharedPreferencesEditor(context, prefsKey);

            // value is unboxed here, so a null Integer throws NullPointerException; the Long and
            // Boolean setters behave the same way.
            prefsEditor.putInt(key, value);

            prefsEditor.commit();
        }
    }

    public static void set(Context context, String prefsKey, String key, Long value) {

        if (context != null) {
            SharedPreferences.Editor prefsEditor = getSharedPreferencesEditor(context, prefsKey);

            prefsEditor.putLong(key, value);

            prefsEditor.commit();
        }
    }

    public static void set(Context context, String prefsKey, String key, Boolean value) {

        if (context != null) {
            SharedPreferences.Editor prefsEditor = getSharedPreferencesEditor(context, prefsKey);

            prefsEditor.putBoolean(key, value);

            prefsEditor.commit();
        }
    }

    public static String getString(Context context, String prefsKey, String key, String defaultValue) {

        if (context == null) {
            return defaultValue;
        }

        SharedPreferences prefsHandler = getSharedPreferences(context, prefsKey);

        String value = prefsHandler.getString(key, defaultValue);

        return value;
    }

    /**
     * Performs the same read as the context-first overload, but takes the context last and has no
     * null check. Both take three Strings, so the argument order must be kept by hand.
     */
    public static String getString(String prefsKey, String key, String defaultValue, Context context) {

        SharedPreferences prefsHandler = getSharedPreferences(context, prefsKey);

        String value = prefsHandler.getString(key, defaultValue);

        return value;
    }

    public static Integer getInt(String prefsKey, String key, Integer defaultValue) {

        // Returns the default while the application object is not yet available, instead of
        // failing.
        if (OCFFramework.getApplication() == null) {
            return defaultValue;
        }
        SharedPreferences prefsHandler = getSharedPreferences(OCFFramework.getApplication(), prefsKey);

        // defaultValue is unboxed for the SharedPreferences call, so a null default throws
        // NullPointerException even when the key exists.
        return prefsHandler.getInt(key, defaultValue);
    }

    public static Integer getInt(String prefsKey, String key, Integer defaultValue, Context context) {

        SharedPreferences prefsHandler = getSharedPreferences(context, prefsKey);

        return prefsHandler.getInt(key, defaultValue);
    }

    public static Long getLong(String prefsKey, String key, Long defaultValue) {

        if (OCFFramework.getApplication() == null) {
            return defaultValue;
        }
        SharedPreferences prefsHandler = getSharedPreferences(OCFFramework.getApplication(), prefsKey);

        return prefsHandler.getLong(key, defaultValue);
    }

    /**
     * Takes the context first, unlike the three-argument Long read, and has no null check.
     */
    public static Long getLong(Context context, String prefsKey, String key, Long defaultValue) {

        SharedPreferences prefsHandler = getSharedPreferences(context, prefsKey);

        return prefsHandler.getLong(key, defaultValue);
    }

    public static Boolean getBoolean(String prefsKey, String key, Boolean defaultValue) {

        if (OCFFramework.getApplication() == null) {
            return defaultValue;
        }
        SharedPreferences prefsHandler = getSharedPreferences(OCFFramework.getApplication(), prefsKey);

        return prefsHandler.getBoolean(key, defaultValue);
    }

    public static Boolean getBoolean(Context context, String prefsKey, String key, Boolean defaultValue) {
        SharedPreferences prefsHandler = getSharedPreferences(context, prefsKey);

        return prefsHandler.getBoolean(key, defaultValue);
    }

    /**
     * Has no null check on context, unlike the setters; the removal is committed at once.
     */
    public static void remove(Context context, String prefsKey, String key) {
        SharedPreferences.Editor prefsEditor = getSharedPreferencesEditor(context, prefsKey);

        prefsEditor.remove(key);

        prefsEditor.commit();
    }

    /**
     * Reports whether the key is present in the named file, whatever type is stored under it.
     */
    public static boolean isPrefsKeyContains(Context context, String prefsKey, String key) {
        SharedPreferences prefsHandler = getSharedPreferences(context, prefsKey);

        return prefsHandler.contains(key);
    }
}
