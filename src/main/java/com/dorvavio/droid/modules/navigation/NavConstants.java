/*
 * String constants for the navigation module; the class has only a private constructor, so the
 * values are reached statically.
 */
package com.dorvavio.droid.modules.navigation;

public class NavConstants {

    /**
     * Constants holder; not meant to be instantiated.
     */
    private NavConstants() {

    }

    public static final String LOGGING_JSON_NAME = "logging";
    public static final String IDENTIFIER_JSON_NAME = "identifier";
    public static final String REGEX_JSON_NAME = "regex";
    public static final String CLASS_JSON_NAME = "class";
    public static final String ROUTES_JSON_NAME = "routes";
    public static final String ROUTE_PARAMS_JSON_NAME = "routeParameters";
    public static final String HANDLERS_JSON_NAME = "handlers";
    public static final String NODE_Q = "nodeQ";
    public static final String EXTRA_NODES = "extraNodes";
    public static final String DEFAULT_ROUTE_JSON_NAME = "defaultRoute";
    /**
     * IntentFactory.buildIntent puts this extra, with value true, on intents built for the
     * deep-link flow, together with the NEW_TASK and CLEAR_TOP flags.
     */
    public static final String IS_FROM_DEEP_LINK = "isFromDeepLink";
    public static final String NAV_MANIFEST_ROUTE_NODE_KEY = "routeNodeName";
}
