/*
 * Resolves route ids to configured nodes and checks URI query values against each node's parameter
 * definitions. match reads the node map from NavConfigManager, so NavConfigManager.init must have
 * succeeded before it is called. getParamValueList walks a node's sorted definitions, validates
 * each query value with validateRouteParam, and throws InvalidUriScheme when a required one fails.
 * Validation finds a regex by searching the definition tree recursively in getRegExValue.
 * checkForRequiredRouteParameters is a separate yes/no check that a map holds every required key.
 */
package com.dorvavio.droid.modules.navigation;

import android.text.TextUtils;
import android.util.Log;

import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.modules.navigation.config.BaseRouteNode;
import com.dorvavio.droid.modules.navigation.config.NavConfigInitException;
import com.dorvavio.droid.modules.navigation.config.NavConfigManager;
import com.dorvavio.droid.modules.navigation.config.RouteNode;
import com.dorvavio.droid.modules.navigation.config.RouteParamValue;
import com.dorvavio.droid.modules.navigation.urischeme.InvalidUriScheme;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class RouteMapper {

    private RouteMapper() {
        //No instance of utility method.
    }

    /**
     * Throws NavConfigInitException before init and RouteNodeNotFound when the id maps to no node,
     * so a returned node is never null.
     */
    public static BaseRouteNode match(String destinationRouteId) throws NavConfigInitException, RouteNodeNotFound {
        Map<String, RouteNode> routeNodes = NavConfigManager.getRouteNodes();
        BaseRouteNode targetRoute = routeNodes.get(destinationRouteId);
        if (targetRoute == null) {
            throw new RouteNodeNotFound(String.format("Route Node '%s' not found.", destinationRouteId));
        }
        return targetRoute;
    }

    /**
     * Returns an empty TreeMap unless targetRoute is a RouteNode with at least one definition and
     * the query is non-empty. In those other cases, including an empty query, no parameter is
     * checked, required or not.
     */
    public static Map<String, String> getParamValueList(Map<String, String> queryMap, BaseRouteNode targetRoute) throws InvalidUriScheme {
        Map<String, String> parameterList = new TreeMap<>();
        SortedMap<String, RouteParamValue> navNodeParameters = null;

        if (targetRoute instanceof RouteNode) {
            navNodeParameters = ((RouteNode) targetRoute).getRouteParameters();
        }
        if (navNodeParameters != null && !navNodeParameters.isEmpty() && queryMap != null && !queryMap.isEmpty()) {
            Iterator<Map.Entry<String, RouteParamValue>> nodeIterator = navNodeParameters.entrySet().iterator();
            parameterList = getRoutePathFromRouteList(nodeIterator, queryMap);
        }
        return parameterList;
    }

    /**
     * Walks the definitions in sorted key order, copying each value that passes validation and
     * removing it from the caller's queryMap, so queryMap afterwards holds only unconsumed
     * entries. Example: definitions {id: regex [0-9]+, tab: optional} with query {id=42, x=1} give
     * {id=42} and leave {x=1}. If id is required and the query has id=abc, the regex fails and
     * InvalidUriScheme is thrown.
     */
    private static Map<String, String> getRoutePathFromRouteList(Iterator<Map.Entry<String, RouteParamValue>> nodeIterator,
            Map<String, String> queryMap) throws InvalidUriScheme {
        Map<String, String> parameterList = new TreeMap<>();

        while (nodeIterator.hasNext()) {
            Map.Entry<String, RouteParamValue> configParamItem = nodeIterator.next();
            String currentKey = configParamItem.getKey();

            if (queryMap.containsKey(configParamItem.getKey()) && validateRouteParam(currentKey,
                    queryMap.get(configParamItem.getKey()), configParamItem.getValue())) {
                parameterList.put(configParamItem.getKey(), queryMap.get(configParamItem.getKey()));
                queryMap.remove(configParamItem.getKey());
            } else {
                if (configParamItem.getValue().isRequired()) {
                    throw new InvalidUriScheme("Invalid Uri scheme request, mandatory parameters are missing!");
                }
            }
        }
        return parameterList;
    }

    /**
     * Requires the node to have a parameter map that contains key; the definition found there goes
     * to the overload below.
     */
    public static boolean validateRouteParam(String key, String value, RouteNode routeNode) {
        return validateRouteParam(key, value, routeNode.getRouteParameters().get(key));
    }

    /**
     * A regex found anywhere in the definition must match the whole value, as String.matches
     * requires. Without a regex, the value fails only when the parameter is required and the value
     * is null or empty.
     */
    public static boolean validateRouteParam(String key, String value, RouteParamValue param) {
        String regExValue = getRegExValue(param);

        Log.d("RouteMapper", "[" + key + "]");

        if (!TextUtils.isEmpty(regExValue)) {
            return value.matches(regExValue);
        } else {
            if (param.isRequired() && TextUtils.isEmpty(value)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Descends through nested parameter maps until it finds a primitive whose key is "regex";
     * returns null when none is found.
     */
    private static String getRegExValue(RouteParamValue param) {
        if (param.isPrimitiveType() && param.getKey().equals("regex")) {
            return (String) param.getValue();
        }
        // A primitive with any other key has no params map and carries no regex.
        if (param.isPrimitiveType()) {
            return null;
        }
        Set<Map.Entry<String, RouteParamValue>> paramValues = param.getParamValues().entrySet();

        // The nested parameters are searched until one of them carries a regex.
        for (Map.Entry<String, RouteParamValue> paramValue : paramValues) {
            String regExValue = getRegExValue(paramValue.getValue());
            if (regExValue != null) {
                return regExValue;
            }
        }
        return null;
    }

    /**
     * Method to check if the passed RouteNode meets required parameters.
     */
    public static Boolean checkForRequiredRouteParameters(RouteNode routeNode, Map<String, String> routeParameterMap) {
        List<String> requireParamList = getRequiredRouteParameterValues(routeNode);

        // A key counts as missing when it is absent or mapped to null, so an empty string passes;
        // the first missing key ends the loop with FALSE.
        for (String currentLong : requireParamList) {

            if (routeParameterMap.get(currentLong) == null) {
                LOG.e("UriScheme", "Required route node parameter is missing.");
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Gets List of route node parameters that are marked as required.
     **/
    static List<String> getRequiredRouteParameterValues(RouteNode routeNode) {
        List<String> paramList = new ArrayList<>();
        SortedMap<String, RouteParamValue> navParams = routeNode.getRouteParameters();

        if (navParams != null && !navParams.isEmpty()) {
            for (Map.Entry<String, RouteParamValue> currentItem : navParams.entrySet()) {
                RouteParamValue currentParam = currentItem.getValue();
                final boolean isRequired = currentParam.isRequired();
                if (isRequired) {
                    // Collects the definition's own getKey() value, in the map's sorted order.
                    paramList.add(currentParam.getKey());
                }
            }
        }
        return paramList;
    }
}
