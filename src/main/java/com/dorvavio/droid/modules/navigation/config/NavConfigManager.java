/*
 * Loads RouteConfig.json from the app assets into one static NavConfig, using Gson with
 * RouteParameterDeserializer for parameter values. It then merges in activity meta-data from the
 * package manifest. Every getter throws NavConfigInitException until init has stored a config, and
 * a repeated init does nothing. During the merge, each activity declaring "routeNodeName"
 * meta-data is bound to that node by class name, and a node is created if the JSON lacks it. The
 * launcher activity's node becomes the default route when the JSON names none.
 */
package com.dorvavio.droid.modules.navigation.config;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

public class NavConfigManager {
    private NavConfigManager() {}

    /**
     * Null until init stores a parsed config; every getter checks it.
     */
    private static NavConfig _config;

    public static BaseRouteNode getDefaultRoute() throws NavConfigInitException {
        if (_config == null) {
            throw new NavConfigInitException("RouterController not initialized.");
        }
        return _config.getDefaultRoute();
    }

    public static Map<String, String> getRouteNodeHandlers() throws NavConfigInitException {
        if (_config == null) {
            throw new NavConfigInitException("RouterController not initialized.");
        }
        return _config.getRouteNodeHandlers();
    }

    public static Map<String, RouteNode> getRouteNodes() throws NavConfigInitException {
        if (_config == null) {
            throw new NavConfigInitException("RouterController not initialized.");
        }
        return _config.getRouteNodes();
    }

    public static List<String> getRoutes() throws NavConfigInitException {
        if (_config == null) {
            throw new NavConfigInitException("RouterController not initialized.");
        }
        return _config.getRoutes();
    }

    /**
     * Returns null for an unknown name rather than throwing.
     */
    public static RouteNode getRouteNode(String routeName) throws NavConfigInitException {
        return getRouteNodes().get(routeName);
    }

    public static void init(Context context) throws NavConfigInitException {
        try {
            // Once a config is loaded, later calls return without reloading.
            if (_config == null) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Route parameter values are built by RouteParameterDeserializer instead of Gson's
                // reflective binding.
                gsonBuilder.registerTypeAdapter(RouteParamValue.class, new RouteParameterDeserializer());
                Gson gson = gsonBuilder.create();
                JsonReader reader = getSchemeConfigReader(context);
                NavConfig s = gson.fromJson(reader, NavConfig.class);
                //Validate if all the necessary parameters has been loaded...
                // Called only to fail early when routeNodes is missing or the JSON file is empty,
                // which makes the config null.
                BaseRouteNode baseRouteNode = s.getDefaultRoute();
                // Stored before loadRouteNodeInfo runs, because that method reads and adds to
                // _config's node map.
                _config = s;
                reader.close();
                //Verification complete.
                NavConfigManager.loadRouteNodeInfo(context);
            }
        } catch (Exception e) {
            // Any exception, including IO, JSON and package lookup errors, is rethrown wrapped in
            // NavConfigInitException.
            throw new NavConfigInitException(e);
        }
    }

    private static JsonReader getSchemeConfigReader(Context context) throws IOException {
        InputStream inputStream = context.getResources().getAssets().open("RouteConfig.json");
        InputStreamReader inStream = new InputStreamReader(inputStream, "UTF-8");
        BufferedReader bufferedReader = new BufferedReader(inStream, 8);
        return new JsonReader(bufferedReader);
    }

    private static void loadRouteNodeInfo(Context context) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        // The launcher activity's class name is compared below to pick a default route when the
        // JSON names none.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        String activityName = launchIntent.getComponent().getClassName();

        // Both flags are needed: GET_ACTIVITIES fills packageInfo.activities and GET_META_DATA
        // fills each activity's metaData.
        int componentInfoRequestFlags = PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA;
        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), componentInfoRequestFlags);
        ActivityInfo[] activities = packageInfo.activities;

        RouteNode routeNode;

        for (int i = 0; i < activities.length; i++) {
            if (activities[i].metaData != null && activities[i].metaData.containsKey("routeNodeName")) {

                String routeNodeName = activities[i].metaData.getString("routeNodeName");
                routeNode = _config.getRouteNodes().get(routeNodeName);

                // An existing node gets its id, and its type is set to the activity class name;
                // otherwise a node with no handlers or parameters is added. Example:
                // routeNodeName=home on the launcher activity, with no defaultRouteNode in the
                // JSON, makes home the default route.
                if (routeNode != null) {
                    routeNode.setId(routeNodeName);
                    routeNode.setType(activities[i].name);
                } else {
                    routeNode = new RouteNode(routeNodeName, activities[i].name, null, null);
                    _config.getRouteNodes().put(routeNodeName, routeNode);
                }
                if ((_config.getDefaultRouteName() == null || _config.getDefaultRouteName().isEmpty())
                        && activities[i].name.equals(activityName)) {
                    _config.setDefaultRouteName(routeNodeName);
                }
            }
        }
    }
}
