/*
 * Configures Airship once it is ready: it turns on user notifications and, on Android O or later,
 * registers a default-importance notification channel with the system.
 */
package com.talrino.mobile.thecapitalgrille.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;

public class TCGAirshipAutopilot extends Autopilot {

    @Override
    public void onAirshipReady(UAirship airship) {
        super.onAirshipReady(airship);

        airship.getPushManager().setUserNotificationsEnabled(true);

        // NotificationChannel and createNotificationChannel exist only from API 26, so older
        // devices skip channel setup. On newer ones, running this again with the same channel ID
        // keeps any settings the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // NotificationManager is used to deliver Notifications to the user.
            NotificationManager manager = (NotificationManager)
                    UAirship.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // Create channel.
            NotificationChannel channel = new NotificationChannel("TCGAirshipChannel",
                    "The Capital Grille Concierge",
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Register channel with system.
            manager.createNotificationChannel(channel);
        }
    }
}
