/*
 * Delivers the same GCM start intent to AppGcmListenerService in two situations. In the first, no
 * activity is running, so the test reads the posted notification and starts its content intent as
 * the system would. In the second, home for restaurant 8001 is in front, so the message shows in a
 * dialog instead. Cancel must leave the user where they are, while View must navigate to the
 * reservation screen.
 */
package com.talrino.mobile.thecapitalgrille.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.ui.fragments.HomeScreenFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A GCM message while no screen of the app is open: a notification whose tap opens its link's screen; while a screen
 * is in front: a dialog whose View opens it and whose Cancel leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppGcmListenerServiceTest {

    @Test
    public void messageInTheBackgroundPostsANotificationThatOpensItsLink() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent push = new Intent(ctx, AppGcmListenerService.class)
                .putExtra("from", "gcm")
                .putExtra("message", "Your table is ready")
                .putExtra("adb_deeplink", "tcg://reservations");
        // The service is created before startCommand, the order its lifecycle expects; flags are 0
        // and the start id is 1.
        Robolectric.buildService(AppGcmListenerService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification; if none was posted, get(0) throws and the test
        // fails here.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your table is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the tap: the system starts the notification's intent; a new user without a restaurant finds one to reserve at
        AppDriver app = AppDriver.open(shadowOf(notification.contentIntent).getSavedIntent());
        app.waitIdle(3000);
        assertEquals("LocationActivity", app.activity().getClass().getSimpleName());
        // The "reservation" extra defaults to false, so this passes only if the link's intent set
        // it.
        assertTrue(app.activity().getIntent().getBooleanExtra("reservation", false));
    }

    @Test
    public void messageInFrontOpensItsLinkOnlyFromTheDialogsView() {
        AppDriver app = HomeScreenFragmentTest.launchHome("8001");
        push();
        app.waitIdle(500);
        assertTrue(app.screenText(), app.screenText().contains("Your table is ready"));
        // After Cancel, a trip to Wine vault and back must land on MainActivity, which shows the
        // dismissed link left no pending navigation.
        app.tap("Cancel");
        // the next return to home stays there
        app.tap("Wine vault");
        app.waitIdle(1000);
        app.back();
        app.waitIdle(2000);
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());

        // The same message again, this time answered with View.
        push();
        app.waitIdle(500);
        app.tap("View");
        app.waitIdle(3000);
        assertEquals("ReservationActivity", app.activity().getClass().getSimpleName());
    }

    /**
     * Each call builds a fresh service instance with the same intent as the background test.
     */
    private static void push() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), AppGcmListenerService.class)
                .putExtra("from", "gcm")
                .putExtra("message", "Your table is ready")
                .putExtra("adb_deeplink", "tcg://reservations");
        Robolectric.buildService(AppGcmListenerService.class, push).create().startCommand(0, 1);
    }
}
