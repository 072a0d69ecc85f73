/*
 * Root of the parsed route configuration, which Gson fills from JSON through the SerializedName
 * keys. It holds a default route name, a handler map read from "routeNodeHandlers", route nodes by
 * id and a route list. NavConfigManager keeps one instance and may later set the default name or
 * add nodes.
 */
package com.dorvavio.droid.modules.navigation.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class NavConfig {

    @SerializedName("defaultRouteNode")
    private String defaultRouteNode = null;

    @SerializedName("routeNodeHandlers")
    private Map<String, String> handlers = null;

    @SerializedName("routeNodes")
    private Map<String, RouteNode> routeNodes = null;

    @SerializedName("routes")
    private List<String> routes = null;

    public String getDefaultRouteName() {
        return defaultRouteNode;
    }

    public Map<String, String> getRouteNodeHandlers() {
        return handlers;
    }

    protected void setDefaultRouteName(String defaultRouteName) {
        this.defaultRouteNode = defaultRouteName;
    }

    /**
     * Throws NullPointerException when routeNodes is missing, which NavConfigManager.init relies
     * on to reject an incomplete config.
     */
    public BaseRouteNode getDefaultRoute() {
        return routeNodes.get(defaultRouteNode);
    }

    public Map<String, RouteNode> getRouteNodes() {
        return routeNodes;
    }

    public List<String> getRoutes() {
        return routes;
    }

    public NavConfig(String defaultRouteName, Map<String, String> handlers, Map<String, RouteNode> routeNodes, List<String> routes) {
        this.defaultRouteNode = defaultRouteName;
        this.handlers = handlers;
        this.routeNodes = routeNodes;
        this.routes = routes;
    }
}
