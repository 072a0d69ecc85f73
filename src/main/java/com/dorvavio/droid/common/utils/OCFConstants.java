package com.dorvavio.droid.common.utils;

import java.util.Locale;

/**
 * OCFConstants class contains the application specific constants.
 * Common constants for the whole SDK can be added here.
 */
public final class OCFConstants {
    /**
     * Key of the base url for the backend exposed APIs
     **/
    public final static String KEY_BASE_URL = "Ocf.APIService.base_url";

    /**
     * Key of the cache type, one of {@link CacheType}
     **/
    public final static String KEY_CACHE_TYPE = "Ocf.Cache.type";

    /**
     * Key of the disk LRU cache directory name.
     */
    public static final String KEY_DISK_LRU_CACHE_PATH = "Ocf.Cache.disk_directory_name";

    /**
     * This is a compile-time constant, so code that tests it is fixed at build time.
     */
    public final static boolean USE_DUMMY_SERVER = true;
    /**
     * Base application version for the application
     */
    public final static String APPLICATION_VERSION = "1.0";
    /**
     * The version is concatenated at compile time, so the query carries "1.0" until
     * APPLICATION_VERSION is changed.
     */
    public final static String APP_UPGRADE_URL = "VersionInfoService/version?upgradeFrom="+APPLICATION_VERSION;
    /**
     * Empty string for the SDK usage
     */
    public final static String EMPTY = "";
    /**
     * Because this is a compile-time constant, a branch guarded by it is kept or removed at
     * compile time.
     */
    public final static boolean DEBUG = true;
    
    public final static String ENVIRONMENT_CONFIG = "EnvironmentConfig";
    public final static String IP_ADDRESS_KEY = "ipaddress";
    /**
     * Name of the file which holds update information
     */
    public final static String UPDATES_FILE_NAME = "updates.json";

    public enum CacheType {
        /**
         * Each cache type's string matches its enum constant name, so getCacheString() and name()
         * return the same text.
         */
        DISK("DISK"), IN_MEMORY("IN_MEMORY");

        private String mCacheType;

        CacheType(final String cacheType) {
            mCacheType = cacheType;
        }

        public String getCacheString() {
            return mCacheType;
        }

        public String getName() {
            // Locale.ENGLISH keeps the lowercase result the same on every device locale. For
            // example, DISK becomes "disk" and IN_MEMORY becomes "in_memory".
            return name().toLowerCase(Locale.ENGLISH);
        }
    }

    /**
     * Name of the OCF configuration property file.
     */
    public final static String OCF_CONFIG_PROPERTY_FILE="ocf_config.properties";
    public final static String OCF_CONFIG_PLIST_FILE = "ocf.plist";
    public final static String PRODUCTION_FLAG = "isProduction";
    public final static String KEY_STORE_ALIAS = "ocf_key_store";
    public final static String CERTIFICATE_PATH = "CertificatePath";
    public final static String SSL_KEY_PATH = "SSLPath";
    public final static String SSL_KEY_PASS = "SSLPass";
    public final static String MSG_ENCRYPT_PATH = "MsgEncryptPath";
    public final static String MSG_ENCRYPT_PASS = "MsgEncryptPass";

    /**
     * The value is an int, so it cannot be negative. Timeouts here are in milliseconds.
     */
    public static final int APP_STATE_CHECKER_DELAY = 1000;

    /**
     * The initial timeout in milliseconds
     */
    public static final int INIIAL_TIME_OUT_IN_MS = 30000;
    /**
     * The maxNumRetries is set to 2
     */
    public static final int MAX_NUM_RETRIES = 2;
    /**
     * The backOffMultiplier is set to 2
     */
    public static final int BACKOFMULTIPLIER = 2;

}
