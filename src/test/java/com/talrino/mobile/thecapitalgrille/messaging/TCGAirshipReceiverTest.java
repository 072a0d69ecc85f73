/*
 * Drives TCGAirshipReceiver through its two callbacks. onNotificationOpened only records the link
 * and the restaurant in preferences. The test then checks how the next launch acts on them when no
 * restaurant has been chosen. onNotificationPosted, with home for 8001 in front, shows a dialog
 * whose VIEW button opens the wine list.
 */
package com.talrino.mobile.thecapitalgrille.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.ui.fragments.HomeScreenFragmentTest;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** An Airship notification: opened, the launch it leads to opens its link's screen; in front, its dialog's VIEW does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TCGAirshipReceiverTest {

    @Test
    public void openedNotificationLeadsTheLaunchToItsScreen() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Only the first-install flag is set; no restaurant is chosen, which is what sends the
        // later launch to LocationActivity.
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(ctx, true);
        Bundle push = new Bundle();
        push.putString(PushMessage.EXTRA_ALERT, "Our wine list has new vintages");
        push.putString("url", "tcg://Wines?module=wine-listing");
        push.putString("restaurantId", "8003");

        // 7 is the notification id; the receiver opens no screen itself, as the preference checks
        // that follow show.
        new TCGAirshipReceiver().onNotificationOpened(ctx, new AirshipReceiver.NotificationInfo(new PushMessage(push), 7));
        assertEquals("wines", PreferenceManager.ADB_DEEPLINK.getStringValue(ctx));
        assertEquals("8003", PreferenceManager.PARAM_RESTAURANT_ID.getStringValue(ctx));

        // Airship then starts the launcher activity; without a chosen restaurant the wine list asks for one first
        AppDriver app = AppDriver.launch();
        app.waitIdle(4000);
        assertEquals("LocationActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void messageInFrontOpensItsLinkFromTheDialog() {
        AppDriver app = HomeScreenFragmentTest.launchHome("8001");
        Bundle push = new Bundle();
        push.putString(PushMessage.EXTRA_ALERT, "Our wine list has new vintages");
        push.putString("url", "tcg://Wines?module=wine-listing");

        // Posting rather than opening, while home is in front, brings up the in-app dialog with
        // the alert text.
        new TCGAirshipReceiver().onNotificationPosted(RuntimeEnvironment.getApplication(),
                new AirshipReceiver.NotificationInfo(new PushMessage(push), 8));
        app.waitIdle(500);
        assertTrue(app.screenText(), app.screenText().contains("Our wine list has new vintages"));
        // The button is matched by its upper-case label "VIEW".
        app.tap("VIEW");
        app.waitIdle(3000);
        assertEquals("WineListActivity", app.activity().getClass().getSimpleName());
    }
}
