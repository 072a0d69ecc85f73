/*
 * Sends one data message directly to FirebaseMessagingService and checks the single notification
 * it posts. Preferences for a returning user with restaurant 8001 are written first, before the
 * service or any screen reads them. The notification's content intent is then started through
 * AppDriver, and the test expects the menu screen named by the deep link.
 */
package com.talrino.mobile.thecapitalgrille.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.dorvavio.droid.talrino.config.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** A push message: its notification, and the screen its tap opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirebaseMessagingServiceTest {

    @Test
    public void pushWithDeepLinkShowsItsNotificationAndTheTapOpensItsScreen() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Sets up a returning user whose preferred and current restaurant are both 8001, with the
        // restaurant flag on.
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(ctx, true);
        PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(ctx, "8001");
        PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(ctx, "8001");
        PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(ctx, true);
        // The backend starts on its default port before the tapped screen loads its data.
        AppDriver.startBackend();

        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        // onMessageReceived is called directly on the set-up service, without going through a
        // broadcast.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("message", "Pair tonight's dinner with our new wines")
                .addData("adb_deeplink", "tcg://menu?module=food-wine-pairing")
                .addData("attachment-url", "http://127.0.0.1:1/missing.png")
                .build());

        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly one notification is expected, even though the message carries an attachment
        // address that the test does not serve.
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Pair tonight's dinner with our new wines", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The saved intent is the one the notification would fire when tapped.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        AppDriver app = AppDriver.open(tap);
        app.waitIdle(4000);
        assertEquals("MenuActivity", app.activity().getClass().getSimpleName());
    }
}
