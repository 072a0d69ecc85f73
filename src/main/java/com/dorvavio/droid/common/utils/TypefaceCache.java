/*
 * Loads a font from the app's assets on first request and returns the same Typeface for later
 * requests of that path, or null if loading fails.
 */
package com.dorvavio.droid.common.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

public class TypefaceCache {
    private static final String TAG = TypefaceCache.class.getSimpleName();
    private static final ConcurrentHashMap<String, Typeface> cache = new ConcurrentHashMap<>();

    public static Typeface get(final Context context, final String assetFontResource) {
        // Locking the map makes the check and the put one step, so concurrent calls for one font
        // create it once.
        synchronized (cache) {

            if (!cache.containsKey(assetFontResource)) {
                Typeface t;
                try {

                    t = Typeface.createFromAsset(context.getAssets(),
                            assetFontResource);
                    cache.put(assetFontResource, t);

                } catch (Exception e) {
                    LOG.e(TAG, "Could not get typeface '"
                            + assetFontResource + "' because " + e.getMessage());
                    Log.e("ERROR","an exception was thrown", e);
                    // Failures aren't cached, so later calls retry the load.
                    return null;
                }
            }
            return cache.get(assetFontResource);
        }
    }
}
