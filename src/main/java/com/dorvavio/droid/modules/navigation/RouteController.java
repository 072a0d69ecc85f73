package com.dorvavio.droid.modules.navigation;

import android.content.Context;

import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.modules.navigation.config.BaseRouteNode;
import com.dorvavio.droid.modules.navigation.config.NavConfigInitException;
import com.dorvavio.droid.modules.navigation.config.NavConfigManager;
import com.dorvavio.droid.modules.navigation.config.RouteNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p>
 * Controller for Routing the user to appropriate screens.
 * </p>
 */
public class RouteController {

    /**
     * Lazy singleton without synchronization; the static route methods use it directly, so routing
     * before getRouteController or initRouteController throws NullPointerException.
     */
    private static RouteController routerController;
    private static final String TAG = RouteController.class.getSimpleName();
    /**
     * Stays null until init or registerHandler; with null, dispatch runs no handlers.
     */
    private Map<String, RouteHandler> handlerMap = null;

    private RouteController() {

    }

    public static RouteController getRouteController() {
        if (null == routerController) {
            routerController = new RouteController();
        }

        return routerController;
    }

    /**
     * Creates the singleton if needed and loads the config and handlers.
     */
    public static RouteController initRouteController(Context context) {
        RouteController controller = getRouteController();
        controller.init(context);
        return controller;
    }

    /**
     * Initialise the {@link RouteNode} and {@link RouteHandler}'s
     *
     * @param context The context to use for initialising {@link RouteNode} and {@link RouteHandler}'s.
     */
    public void init(Context context) {
        // If the config fails to load, the error is only logged and handlers are not set up.
        try {
            NavConfigManager.init(context);
            initRouteNodeHandlers();
        } catch (NavConfigInitException e) {
            LOG.e(TAG, e);
        }
    }

    /**
     * @param urlPath - URI Path as String
     * @param mapData - Data Passed as Map<String ,Object>
     * @param context - Context
     */
    public static void route(String urlPath, Map<String, Object> mapData, Context context) {
        // Only logs the request; no navigation happens. mapData and context must not be null.
        LOG.i(TAG, urlPath + mapData.toString() + context.toString());
    }

    /**
     * <p>
     * Routes to the {@link RouteNode} passed in,
     * </p>
     *
     * @param routeNode The {@link RouteNode} you want to navigate to.
     * @param context The {@link Context} to use for setting up the chain of {@link Activity}
     *                or {@link android.app.Fragment}'s. and ultimately for calling
     *                <code>context.startActivities(Intent[])</code>
     */
    public static void route(BaseRouteNode routeNode, Context context) {
        List<BaseRouteNode> routeNodeList = new ArrayList<>();
        routeNodeList.add(routeNode);
        route(routeNodeList, context, false);
    }


    /**
     * <p>
     * Routes to the {@link RouteNode} and any child routes contained within a <code>List<RouteNode></code> passed in,
     * </p>.
     *
     * @param routeNodeList The list of {@link RouteNode} you want to navigate to.
     * @param context The {@link Context} to use for setting up the chain of {@link Activity}
     *                or {@link android.app.Fragment}'s. and ultimately for calling
     *                <code>context.startActivities(Intent[])</code>
     * @param startForResult If true, the intents are started through a task stack builder.
     */
    public static void route(List<BaseRouteNode> routeNodeList, Context context,
                             boolean startForResult) {

        // A fresh empty map is passed so handlers can add entries to it.
        RouteDispatcher.dispatch(routeNodeList, new TreeMap<String, Object>(),
                routerController.handlerMap, context, startForResult);
    }


    /**
     * <p>
     * Routes to the {@link RouteNode} and any child routes contained within a <code>List<RouteNode></code> passed in,
     * </p>.
     *
     * @param routeNodeList The list of {@link RouteNode} you want to navigate to.
     * @param data The data passed to the handlers and put into the intents.
     * @param context The {@link Context} to use for setting up the chain of {@link Activity}
     *                or {@link android.app.Fragment}'s. and ultimately for calling
     *                <code>context.startActivities(Intent[])</code>
     * @param startForResult If true, the intents are started through a task stack builder.
     */
    public static void route(List<BaseRouteNode> routeNodeList, Map<String, Object> data, Context context, boolean startForResult) {
        RouteDispatcher.dispatch(routeNodeList, data, routerController.handlerMap, context, startForResult);
    }

    /**
     * <p>
     * Register a {@link RouteHandler}; additional to the ones already registered.
     * </p>
     *
     * @param identifier The identifier of the {@link RouteHandler}.
     * @param handler The instance of the {@link RouteHandler}.
     */
    public static void registerHandler(String identifier, RouteHandler handler) {
        // init later replaces the map, which drops handlers registered before it.
        if (routerController.handlerMap == null) {
            routerController.handlerMap = new HashMap<>();
        }

        routerController.handlerMap.put(identifier, handler);
    }

    /**
     * Router the user to any route node.
     * @param routeNodeName      Name of the route node
     * @param context     Context of the current Activity.
     * @throws NavConfigInitException @see{@link NavConfigInitException}
     */
    public void routeToNode(String routeNodeName, Context context) throws NavConfigInitException {
        // An unknown name falls back to the configured default route instead of failing.
        RouteNode node = NavConfigManager.getRouteNode(routeNodeName);
        if(node == null){
            routeToDefault(context);
        }
        else{
            List<BaseRouteNode> routeNodes = new ArrayList<>();
            routeNodes.add(node);
            handleRoute(routeNodes, context,false);
        }
    }

    /**
     * Initialise the route handlers defined in the navigation config,
     * mapped to instances of their corresponding classes.
     */

    private void initRouteNodeHandlers() throws NavConfigInitException {

        // Replaced on every init, so handlers registered earlier through registerHandler are lost.
        handlerMap = new HashMap<>();

        Map<String, String> handlersMap = NavConfigManager.getRouteNodeHandlers();
        for (Map.Entry<String, String> handler : handlersMap.entrySet()) {
            RouteHandler actionInstance;
            try {
                // Each handler class needs a public no-arg constructor. Classes that fail are
                // logged and left out, so nodes that use them log an error during dispatch.
                actionInstance = (RouteHandler) Class.forName(handler.getValue()).getConstructor().newInstance();
                handlerMap.put(handler.getKey(), actionInstance);
            } catch (ClassCastException e) {
                LOG.d("RouteConfig onStart exception", String.format("%s class is not of type %s!", handler.getValue(), RouteHandler.class.toString()));
                LOG.d(TAG, e);
            } catch (Exception e) {
                LOG.d("RouteConfig onStart exception", String.format("%s class not found or invocation error!", handler.getValue()));
                LOG.d(TAG, e);
            }
        }
    }

    private void routeToDefault(Context context) throws NavConfigInitException {
        LOG.d(TAG, "Routing to Default Route.");
        handleRoute(NavConfigManager.getDefaultRoute(), context, false);
    }

    private void handleRoute(BaseRouteNode node, Context context,boolean startForResult) {
        RouteDispatcher.dispatch(node, handlerMap, context, startForResult);
    }

    private void handleRoute(List<BaseRouteNode> nodes, Context context, boolean startForResult) {
        // Null data makes the dispatcher start from an empty map.
        RouteDispatcher.dispatch(nodes, null, handlerMap, context, startForResult);
    }
}
