package com.dorvavio.droid.modules.navigation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dorvavio.droid.common.utils.CommonUtils;
import com.dorvavio.droid.modules.navigation.config.BaseRouteNode;

import java.util.ArrayList;
import java.util.Map;

/**
 * <p>
 *     This class uses the @{@link com.dorvavio.droid.modules.navigation.config.BaseRouteNode} class
 *     and a {@link Map<String, Object>} to build Intents for Android.
 * </p>
 *
 * @see {@link com.dorvavio.droid.modules.navigation.config.BaseRouteNode}
 */
public final class IntentFactory {

    /*
    this is a static utility class, as such the constructor is private
     */
    private IntentFactory() {}

    /**
     * Defaults fromDeepLink to true, so deep-link flags and the extra are always added through
     * this overload.
     */
    public static <T extends BaseRouteNode> Intent buildIntent(BaseRouteNode node, Map<String, Object> data, Context context) {
        return buildIntent(node, data, context, true);
    }

    /**
     * <p>
     *     This method takes a {@link com.dorvavio.droid.modules.navigation.config.BaseRouteNode} and
     *     then adds all the {@link Map<String, Object>} to the intent using an extras bundle
     *     and derives the class from the route node then sets the component.
     *
     * </p>
     *
     * @param <T> The sub type of a {@link com.dorvavio.droid.modules.navigation.config.BaseRouteNode}.
     * @param node The subtype of the {@link com.dorvavio.droid.modules.navigation.config.BaseRouteNode}.
     * @param data The data to be put in the intent.
     * @param context The current application context.
     * @param fromDeepLink is intent created by deeplink flow.
     *
     * @return Returns an @{@link Intent} that can be applied to the application flow.
     *
     * @see {@link IntentFactory#buildAndFireIntent(BaseRouteNode, Map, Context)}
     */
    public static <T extends BaseRouteNode> Intent buildIntent(BaseRouteNode node, Map<String, Object> data, Context context, Boolean fromDeepLink) {
        // The type is used as a class name inside this app's own package. If node is null, this
        // throws before the try block.
        String className = node.getType();
        Intent intent = null;
        try{
            intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), className));
            if (fromDeepLink) {
                // NEW_TASK allows starting from a non-activity context; CLEAR_TOP drops activities
                // above an existing instance of the target.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(NavConstants.IS_FROM_DEEP_LINK, true);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            }
            // ArrayList values are put as a Serializable list. Every other value is stored as its
            // toString(), so numbers and booleans arrive as strings. A null value throws and is
            // caught below.
            if (data != null) {
                for (Map.Entry<String, Object> param : data.entrySet()) {
                    if (param.getValue() instanceof ArrayList) {
                        intent.putExtra(param.getKey(),(ArrayList)param.getValue());
                    } else {
                        intent.putExtra(param.getKey(), param.getValue().toString());
                    }
                }
            }
        } catch(Exception e) {
            CommonUtils.printStackTrace(e, IntentFactory.class);
        }
        return intent;
    }


    /**
     * <p>
     *     This method provides a convenient way to generate the @{@link Intent} and fire the intent for
     *     you.
     * </p>
     *
     * @param node The type of {@link com.dorvavio.droid.modules.navigation.config.BaseRouteNode} to construct
     * @param data The data to bundle into the intent
     * @param context The context to use for calling start activity
     *
     * @see {@link IntentFactory#buildIntent(BaseRouteNode, Map, Context)}
     */
    public static void buildAndFireIntent(final BaseRouteNode node, final Map<String, Object> data, Context context) {
        // Goes through the deep-link overload, so NEW_TASK and CLEAR_TOP are always set.
        context.startActivity(buildIntent(node, data, context));
    }

}
