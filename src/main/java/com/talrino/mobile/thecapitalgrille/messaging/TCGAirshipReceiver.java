/*
 * Handles Airship push callbacks, mostly by logging them, and routes two of them into app
 * behaviour. When a notification is posted and the preference flag says the app is in the
 * foreground, it removes the system notification and shows an in-app one instead. That in-app
 * notification gets the alert, a host taken from the payload URL and a restaurant ID. When a
 * notification is opened, it writes the link host, URL and restaurant ID into preferences and lets
 * Airship launch the app. Both paths share setHostNotification, which falls back to the "^d"
 * action when the URL yields no host.
 */
package com.talrino.mobile.thecapitalgrille.messaging;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dorvavio.droid.common.utils.CommonUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.actions.ActionValue;
import com.urbanairship.push.PushMessage;

import java.util.Map;

/**
 * Airship push message receiver.
 */
public class TCGAirshipReceiver extends AirshipReceiver {

    private static final String TAG = "SampleAirshipReceiver";
    /**
     * Separator text for log lines that append a notification ID.
     */
    private static final String NOTIFICATION_ID = ". NotificationId: ";

    @Override
    protected void onChannelCreated(Context context, String channelId) {
    }

    @Override
    protected void onChannelUpdated(Context context, String channelId) {
    }

    @Override
    protected void onChannelRegistrationFailed(Context context) {
        Log.i(TAG, "Channel registration failed.");
    }

    @Override
    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
        Log.i(TAG, "Received push message. Alert: " + message.getAlert() + ". posted notification: "
                + notificationPosted);
    }

    @Override
    protected void onNotificationPosted(Context context, NotificationInfo notificationInfo) {
        String alert = notificationInfo.getMessage().getAlert();
        Log.i(TAG, "Notification posted. Alert: " + alert + NOTIFICATION_ID + notificationInfo.getNotificationId());

        String channel = null;
        // Only a foreground app swaps the system notification for an in-app one; in the background
        // the posted notification stays as it is.
        if (!PreferenceManager.IS_IN_BACKGROUND.getBooleanValue(context)) {
            int notificationId = notificationInfo.getNotificationId();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notificationId);

            Bundle bundle = notificationInfo.getMessage().getPushBundle();
            String title = bundle.getString(PushMessage.EXTRA_ALERT);
            String url = bundle.getString("url");

            // Defaults to empty so the in-app call gets a non-null ID when the payload has none.
            String restaurantId = "";
            if (bundle.getString("restaurantId") != null) {
                restaurantId = bundle.getString("restaurantId");
            }

            // A missing or empty url leaves channel null, which sends setHostNotification to its
            // action fallback.
            if (!TextUtils.isEmpty(url)) {
                channel = CommonUtils.extractHostFromURI(url);
            }

            channel = setHostNotification(channel, notificationInfo);

            // The in-app dialog's "View" saves the channel; the launch reads the link with it.
            PreferenceManager.ADB_DEEPLINK_URI.setStringValue(context, url);
            com.talrino.mobile.thecapitalgrille.util.CommonUtils.triggerInAppNotification(context, title, channel,
                    restaurantId);
        }

    }

    /**
     * Returns channel unchanged unless it is null or empty. In that case, if the message's "^d"
     * action has a string value, it returns that value's host after removing every backslash, so
     * an escaped \/ becomes / before parsing. With no such action, the null or empty input comes
     * back as is.
     */
    private String setHostNotification(String channel, NotificationInfo notificationInfo) {
        if (TextUtils.isEmpty(channel)) {

            Map<String, ActionValue> actionsPayload = notificationInfo.getMessage().getActions();
            if (actionsPayload.get("^d") != null &&
                    actionsPayload.get("^d").getString() != null) {
                channel = actionsPayload.get("^d").getString();
                channel = channel.replaceAll("\\\\", "");
                channel = CommonUtils.extractHostFromURI(channel);
            }
        }

        return channel;
    }

    @Override
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        String alert = notificationInfo.getMessage().getAlert();
        Log.i(TAG, "Notification opened. Alert: " + alert + NOTIFICATION_ID + notificationInfo.getNotificationId());
        Bundle bundle = notificationInfo.getMessage().getPushBundle();

        String url = bundle.getString("url");
        // The host taken from url, which may be empty, is refined below by the same action
        // fallback the posted path uses.
        String channel = CommonUtils.extractHostFromURI(url);
        String restaurantId = "";
        if (bundle.getString("restaurantId") != null) {
            restaurantId = bundle.getString("restaurantId");
        }

        // Determine the deep link (if any) included in the push notification payload
        String notificationDeepLink = setHostNotification(channel, notificationInfo);

        Log.i(TAG, "Notification deep link: " + notificationDeepLink);

        // These three values are all the open leaves behind. The method starts nothing itself and
        // returns false, so whatever runs after the launch must read them from preferences.
        PreferenceManager.ADB_DEEPLINK.setStringValue(context, notificationDeepLink);
        PreferenceManager.ADB_DEEPLINK_URI.setStringValue(context, url);
        PreferenceManager.PARAM_RESTAURANT_ID.setStringValue(context, restaurantId);

        // Return false here to allow Airship to auto launch the launcher activity
        return false;
    }

    @Override
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo,
                                           ActionButtonInfo actionButtonInfo) {
        // Button taps only log; none of the link or restaurant preferences are written here.
        Log.i(TAG, "Notification action button opened. Button ID: " + actionButtonInfo.getButtonId() + NOTIFICATION_ID +
                notificationInfo.getNotificationId());

        // Return false here to allow Airship to auto launch the launcher
        // activity for foreground notification action buttons

        return false;
    }

    @Override
    protected void onNotificationDismissed(Context context, NotificationInfo notificationInfo) {
        String alert = notificationInfo.getMessage().getAlert();
        Log.i(TAG, "Notification dismissed. Alert: " + alert + ". Notification ID: " + notificationInfo.getNotificationId());
    }


}
