/*
 * Robolectric tests of the profile screen, built on the sign-in helpers of
 * AuthenticationActivityTest. The first signs the demo guest in, finds the name, e-mail and an
 * unread message under "New Messages", opens that message and comes back. It then relaunches
 * UserActivity with the extra "isShowMessage" set to true and expects the message still listed but
 * the "New Messages" heading gone. The second creates an account with no name through
 * SettingsScreensTest.post and checks that signing in still reaches the profile.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talrino.mobile.thecapitalgrille.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile and its messages tab (wine locker messages, marked read when opened). */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    @Test
    public void profileShowsUserAndMessagesAreMarkedRead() {
        AppDriver app = AuthenticationActivityTest.openSignIn();
        AuthenticationActivityTest.signIn(app, "demo.guest@example.com", "Guest2024!");
        // screenText is read once here, so every check up to the tap below sees the same snapshot
        // of the profile.
        String screen = app.screenText();
        assertTrue(screen.contains("Demo Guest"));
        assertTrue(screen.contains("demo.guest@example.com"));
        assertTrue(screen.contains("New Messages"));
        assertTrue(screen.contains("Welcome to your wine locker"));

        app.tap("Welcome to your wine locker");
        // The pause lets the opened message's screen and its calls settle before back is pressed;
        // the later assertFalse depends on the opening having been recorded.
        app.waitIdle(1500);
        app.back();
        // the drawer's "Messages" entry opens the profile on its messages tab
        Intent messages = new Intent(app.activity(), UserActivity.class).putExtra("isShowMessage", true);
        app.activity().startActivity(messages);
        app.waitIdle(2000);
        screen = app.screenText();
        assertTrue(screen.contains("Welcome to your wine locker"));
        assertFalse(screen.contains("New Messages"));
    }

    /** An account registered without a name opens its profile, the name left blank. */
    @Test
    public void profileOfAnAccountWithoutANameIsShown() throws Exception {
        AppDriver app = AuthenticationActivityTest.openSignIn();
        // The userInfo JSON carries only email and password, which is what leaves this account
        // without a name.
        SettingsScreensTest.post(null, "/register",
                "{\"userInfo\":{\"email\":\"noname.guest@example.com\",\"password\":\"Wagyu2024x\"}}");
        AuthenticationActivityTest.signIn(app, "noname.guest@example.com", "Wagyu2024x");
        // Landing on UserActivity, not an error or the sign-in screen, shows that a missing name
        // does not stop sign-in.
        assertEquals("UserActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.screenText().contains("noname.guest@example.com"));
    }
}
