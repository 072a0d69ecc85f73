/*
 * Holds one process-wide ImageLoader whose bitmap cache is chosen from configuration, and builds
 * started Volley request queues that use a disk cache and CustomBasicNetwork. init must run before
 * getImageLoader returns anything but null. VolleyNetworkImpl.configure calls newRequestQueue
 * first, then getInstance and init with that queue.
 */
package com.dorvavio.droid.client.plugins.network.volley;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.dorvavio.droid.OCFFramework;
import com.dorvavio.droid.common.exception.OCFInitializationException;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.common.utils.OCFConstants;

import java.io.File;

public class ImageCache {

    private final static String TAG = ImageCache.class.getSimpleName();
    private static final int IMG_QUALITY = -1;
    private static ImageCache imageCacheInstance;
    private ImageLoader imageLoader;

    private ImageCache() {
    }

    /**
     * Lazily creates the single instance; the context is only logged, so later calls return the
     * first instance whatever context they pass.
     */
    public static ImageCache getInstance(Context context) {
        LOG.d(TAG, "Context "+context,false);
        if (null == imageCacheInstance) {
            imageCacheInstance = new ImageCache();
        }
        return imageCacheInstance;
    }

    public void init(Context context, RequestQueue requestQueue) throws OCFInitializationException {
        ImageLoader.ImageCache imageCache = null;
        String typeOfCache = OCFFramework.getInstance().getConfigManager().getString("Ocf.Cache.type");
        // The "Ocf.Cache.type" setting is compared with each CacheType's string; a missing or
        // unmatched value leaves imageCache null here.
        if (OCFConstants.CacheType.DISK.getCacheString().equals(typeOfCache)) {
            imageCache = new DiskBitmapCache(context, "Ocf.Cache.disk_directory_name", IMG_QUALITY);
        } else if (OCFConstants.CacheType.IN_MEMORY.getCacheString().equals(typeOfCache)) {
            imageCache = new VolleyNetworkImpl.LruBitmapCache(context);
        }
        LOG.d(TAG, "[Chosen Image Cache Type][" + typeOfCache + "]", false);

        // Unknown or absent cache types fall back to the in-memory LRU cache, so init always ends
        // with a usable ImageLoader.
        if (null == imageCache) {
            LOG.e(TAG, "[Cache type is unknown][" + imageCache + "]Initializing default cache", false);
            imageCache = new VolleyNetworkImpl.LruBitmapCache(context);
        }

        // Replaces any earlier loader, so calling init again binds images to the newly given
        // queue.
        imageLoader = new ImageLoader(requestQueue, imageCache);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static class CustomVolley {

        private static final String DEFAULT_CACHE_DIR = "volley";

        private CustomVolley() {
        }

        /**
         * A null stack is replaced by a plain HurlStack, and responses are cached on disk under
         * the "volley" folder of the app cache directory.
         */
        public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
            File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);

            String userAgent = "volley/0";
            try {
                String packageName = context.getPackageName();
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                userAgent = packageName + "/" + info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                LOG.e(TAG, e);
            }

            if (stack == null) {
                stack = new HurlStack();
            }
            Network network = new CustomBasicNetwork(stack);

            final RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
            // Starting the queue launches its dispatcher threads; requests added to a queue that
            // was never started would never run.
            queue.start();

            return queue;
        }

        public static RequestQueue newRequestQueue(Context context) {
            return newRequestQueue(context, null);
        }
    }
}
