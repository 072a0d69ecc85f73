/*
 * Route node read from JSON, adding handler names and a key-sorted map of parameter definitions to
 * BaseRouteNode. RouteMapper walks that map in key order, and nodes created from manifest
 * meta-data carry null for both.
 */
package com.dorvavio.droid.modules.navigation.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.SortedMap;

public class RouteNode extends BaseRouteNode {

    @SerializedName("handlers")
    private List<String> handlers;

    @SerializedName("routeParameters")
    private SortedMap<String, RouteParamValue> routeParameters;

    public RouteNode(String id, String type, List<String> navNodeHandlers, SortedMap<String, RouteParamValue> routeParameterSortedMap) {
        super(id, type);
        this.handlers = navNodeHandlers;
        this.routeParameters = routeParameterSortedMap;
    }

    public List<String> getHandlers() {
        return handlers;
    }

    public SortedMap<String, RouteParamValue> getRouteParameters() {
        return routeParameters;
    }
}
