/*
 * Turns route nodes into started activities. For each node it runs the node's named RouteHandler
 * chain over a data map, builds an intent from the node and the resulting map through
 * IntentFactory, then starts all intents together, either through Context.startActivities or
 * through a TaskStackBuilder. The map passes through the nodes in list order, so data added for an
 * earlier node reaches later handlers and intents. Shorter overloads fill in defaults and forward
 * to the five-argument forms.
 */
package com.dorvavio.droid.modules.navigation;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorvavio.droid.common.utils.CommonUtils;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.modules.navigation.config.BaseRouteNode;
import com.dorvavio.droid.modules.navigation.config.RouteNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RouteDispatcher {

    private RouteDispatcher() {}

    public static <T extends BaseRouteNode> void dispatch(T node,
                                                          Context context,
                                                          Map<String, RouteHandler> handlerContainer) {
        dispatch(node, null, handlerContainer, context, false);
    }

    public static <T extends BaseRouteNode> void dispatch(T node, Map<String, RouteHandler>
            handlerContainer, Context context, boolean startForResult) {
        Log.d("RouteDispatcher", "[" + startForResult + "]");
        dispatch(node, null, handlerContainer, context, false);
    }

    public static <T extends BaseRouteNode> void dispatch(T node,
                                                          Map<String,Object> dataToPass,
                                                          Map<String, RouteHandler> handlerContainer,
                                                          Context context,
                                                          boolean startForResult) {

        // A null map is replaced by an empty TreeMap so handlers and IntentFactory get a non-null
        // map; whatever map the handlers return is the one put into the intent.
        Map<String, Object> data = dataToPass != null ? dataToPass : new TreeMap<String, Object>();

        data = executeHandlers(node, data, handlerContainer, context);

        List<Intent> intentList = new ArrayList<>();
        intentList.add(IntentFactory.buildIntent(node, data, context));
        startActivities(intentList, context, startForResult);
    }

    public static <T extends BaseRouteNode> void dispatch(List<T> route,
                                                          Map<String,Object> dataToPass,
                                                          Map<String, RouteHandler> handlerContainer,
                                                          Context context) {
        dispatch(route, dataToPass, handlerContainer, context, false);
    }

    public static <T extends BaseRouteNode> void dispatch(List<T> route,
                                                          Map<String,Object> dataToPass,
                                                          Map<String, RouteHandler> handlerContainer,
                                                          Context context,
                                                          boolean startForResult) {
        Iterator<T> iterator = route.listIterator();
        List<Intent> intentList = new ArrayList<>();
        Map<String,Object> data = dataToPass != null ? dataToPass : new TreeMap<String, Object>();
        while(iterator.hasNext()) {
            // Every element is cast to RouteNode, so each list item must be a RouteNode or the
            // cast throws ClassCastException.
            RouteNode routeNode = (RouteNode)iterator.next();
            // Reassigning data carries handler output forward. Example: with nodes [A, B], if A's
            // handlers add key x, B's handlers and B's intent also see x.
            data = executeHandlers(routeNode, data, handlerContainer, context);
            intentList.add(IntentFactory.buildIntent(routeNode, data, context));
        }
        startActivities(intentList, context, startForResult);
    }

    public static <T extends BaseRouteNode>
                    Map<String,Object> executeHandlers(T node,
                    Map<String,Object> dataToPass,
                    Map<String,RouteHandler> handlerContainer,
                    Context context) {

        // Only RouteNode carries a handler list; any other BaseRouteNode returns the map
        // unchanged.
        if (node instanceof RouteNode) {
            RouteNode routeNode = (RouteNode)node;
            List<String> handlers = routeNode.getHandlers();
            if (handlers != null && !handlers.isEmpty()) {
                List<String> handlerList = routeNode.getHandlers();
                for (int i = 0; i < handlerList.size(); i++) {
                    // Handlers are looked up by identifier; a missing container or an unregistered
                    // name is logged and skipped, and the chain continues with the current map.
                    RouteHandler handler = handlerContainer != null ? handlerContainer.get(handlerList.get(i)) : null;
                    if (handler != null) {
                        // Each handler receives the map returned by the one before it, so the
                        // order of names in the node's list matters.
                        dataToPass = handler.execute(dataToPass);
                    } else {
                        LOG.e("UriScheme", "Handler " + handlerList.get(i) + " has not been registered with the UriScheme library.");
                    }
                }
            }
        }
        return dataToPass;
    }

    private static void startActivities(List<Intent> intentList, Context context, boolean startForResult) {
        try {
            // Context.startActivities takes the intents as one array; the last intent is the
            // activity shown, with the earlier ones behind it in the back stack.
            if (!startForResult) {
                context.startActivities(intentList.toArray(new Intent[intentList.size()]));
            } else {
                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
                Iterator<Intent> iterator = intentList.listIterator();
                while (iterator.hasNext()) {
                    taskStackBuilder.addNextIntent(iterator.next());
                }
                taskStackBuilder.startActivities();
            }
        } catch (RuntimeException e) {
            CommonUtils.printStackTrace(e, RouteDispatcher.class);
        }
    }
}
