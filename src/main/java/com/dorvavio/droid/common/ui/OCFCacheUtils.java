/*
 * Keeps a preferences file name next to a site configuration cache key and its empty JSON object
 * default.
 */
package com.dorvavio.droid.common.ui;

/**
 * OCFCacheUtils
 * Utility class allowing to get/store the site configuration
 *
 */
public class OCFCacheUtils {

    private static final String SITE_CONFIG_CACHE = "siteConfig";
    private static final String SITE_CONFIG_CACHE_DEFAULT = "{}";
    private String preferenceName;

    public OCFCacheUtils(String fileName) {
        this.preferenceName = fileName;
    }

}
