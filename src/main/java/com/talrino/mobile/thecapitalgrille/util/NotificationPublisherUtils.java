/*
 * Receives a broadcast carrying a prebuilt Notification and an id, and decides whether to post it.
 * The decision uses the reservation event status, computed from the reservation site config and
 * the current time in epoch seconds.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvavio.droid.talrino.config.PreferenceManager;

import java.util.Calendar;

public class NotificationPublisherUtils extends BroadcastReceiver {

    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION = "notification";
    public static final String RESTAURANT_ID = "restaurantId";
    public static final String MESSAGE = "message";
    private static final String ANNOUNCEMENT_DATE = "ANNOUNCEMENT_DATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Milliseconds divided by 1000 give the seconds the status check takes.
        String configReserve = CommonUtils.eventStatusReservationRescue(CommonUtils.getSiteConfigReservation(context, false), Calendar.getInstance().getTime().getTime() / 1000);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // Defaults to 0 when the intent has no id extra.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        // On the announcement status any id is posted; otherwise only id 2 is handled and every
        // other id is dropped.
        if (configReserve.equalsIgnoreCase(ANNOUNCEMENT_DATE)) {
            notificationManager.notify(id, notification);
        } else {
            if (id == 2) {
                // In the background it stores the reservations deep link and posts the system
                // notification; in the foreground it shows an in-app notification built from the
                // message and restaurant id extras.
                if (PreferenceManager.IS_IN_BACKGROUND.getBooleanValue(context)) {
                    PreferenceManager.ADB_DEEPLINK.setStringValue(context, "reservations");
                    notificationManager.notify(id, notification);
                } else {
                    CommonUtils.triggerInAppNotification(context, intent.getStringExtra(MESSAGE), "reservations", intent.getStringExtra(RESTAURANT_ID));
                }
            }
        }
    }
}
