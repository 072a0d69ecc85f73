package com.talrino.mobile.thecapitalgrille.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A GCM message while no screen of the app is open: a notification that reopens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AppGcmListenerServiceTest {

    @Test
    public void messageInTheBackgroundPostsANotificationToTheHomeScreen() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent push = new Intent(ctx, AppGcmListenerService.class)
                .putExtra("from", "gcm")
                .putExtra("message", "Your table is ready")
                .putExtra("adb_deeplink", "tcg://reservations");
        Robolectric.buildService(AppGcmListenerService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your table is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("MainActivity", shadowOf(notification.contentIntent).getSavedIntent().getComponent().getShortClassName()
                .replaceAll(".*\\.", ""));
        assertEquals("tcg://reservations", ctx.getSharedPreferences("TcgPreferences", Context.MODE_PRIVATE).getString("adb_deeplink", null));
    }
}
