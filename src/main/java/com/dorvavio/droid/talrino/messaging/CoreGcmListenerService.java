/*
 * Runs each start on the main thread in onStartCommand. A start with extras becomes an
 * onMessageReceived call, and then the service stops for that start id. A message without text is
 * dropped. Otherwise the subclass first tries its dialog. Only when that returns false does the
 * service store the link and post a notification, built by the subclass around getMessageIntent.
 * The dialog path stores nothing here.
 */
package com.dorvavio.droid.talrino.messaging;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.dorvavio.droid.common.utils.CommonUtils;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.config.PreferenceManager;

/**
 * Legacy push listener (a plain Service here, as GCM is not on the class path). A received
 * message (extras "message" and "adb_deeplink") is shown as an in-app dialog when an activity is
 * in front, otherwise as a notification; its deep link is kept where the app's launch reads it
 * (PreferenceManager.ADB_DEEPLINK, its host, and ADB_DEEPLINK_URI) for the notification's tap or
 * the dialog's View.
 */
public abstract class CoreGcmListenerService extends Service {

    private static final String TAG = CoreGcmListenerService.class.getSimpleName();
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_DEEPLINK = "adb_deeplink";
    /**
     * One fixed id, so each new message replaces the notification still shown for the previous one
     * instead of stacking.
     */
    private static final int NOTIFICATION_ID = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without extras carries no message and only leads to the stop below.
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
        }
        // stopSelf(startId) stops only if no later start has arrived, so a message delivered
        // meanwhile still gets its own onStartCommand.
        stopSelf(startId);
        // After a kill the system does not recreate the service just to deliver a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works through start commands.
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString(KEY_MESSAGE);
        String deepLinkUrl = data.getString(KEY_DEEPLINK);
        LOG.d(TAG, "[Message from][" + from + "]");
        // Extras with a link but no "message" neither show anything nor change the stored link.
        if (message == null) {
            return;
        }
        if (!showInAppNotificationDialog(message, deepLinkUrl)) {
            // the notification's tap opens MainActivity, which reads the kept link
            keepDeepLink(deepLinkUrl);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // build() is called at once on the subclass's builder, with getMessageIntent as its
            // tap action; both parameters are @NonNull, so neither may be null.
            notificationManager.notify(NOTIFICATION_ID, getNotificationBuilder(message, getMessageIntent()).build());
        }
    }

    /**
     * Keeps the message's link where MainActivity reads it; only where the user's choice leads to it.
     */
    protected void keepDeepLink(String deepLinkUrl) {
        if (deepLinkUrl != null) {
            // ADB_DEEPLINK receives whatever CommonUtils.extractHostFromURI returns for the link,
            // and ADB_DEEPLINK_URI receives the full string.
            PreferenceManager.ADB_DEEPLINK.setStringValue(this, CommonUtils.extractHostFromURI(deepLinkUrl));
            PreferenceManager.ADB_DEEPLINK_URI.setStringValue(this, deepLinkUrl);
        } else {
            // A message with no link clears both keys, so a tap cannot open a link left over from
            // an earlier message.
            PreferenceManager.ADB_DEEPLINK.setStringValue(this, null);
            PreferenceManager.ADB_DEEPLINK_URI.setStringValue(this, null);
        }
    }

    /**
     * The intent a tap on the notification fires.
     */
    public abstract PendingIntent getMessageIntent();

    public abstract NotificationCompat.Builder getNotificationBuilder(@NonNull String message,
                                                                      @NonNull PendingIntent pendingIntent);

    /**
     * Shows the message over the current activity; false when there is none.
     */
    public abstract boolean showInAppNotificationDialog(String message, String deepLinkUrl);

    public abstract void launchActivity(String deepLinkUrl, Activity activity);

    /**
     * The brand's preferences file.
     */
    public abstract String getBrandPayloadName();
}
