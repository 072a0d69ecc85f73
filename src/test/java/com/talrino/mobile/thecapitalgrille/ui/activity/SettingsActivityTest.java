/*
 * Edits name, email and password from SettingsActivity for a freshly registered account and checks
 * each change on screen, in the stored profile or against the backend. post, register and
 * openSettings are package-visible helpers; post sends JSON to the backend host held in the
 * CONFIG_ENVIRONMENT preference and fails the test on any status other than 200. The first saved
 * edit asks for the password again, and the test relies on later edits in the same session not
 * asking.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Profile edits from the settings screen: each one is saved by the backend and shown again. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The application context is used to read the stored profile preference.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Posts JSON to the backend stand-in (test set-up and checks of its state); answers the body. */
    static String post(String path, String json) throws Exception {
        // The host comes from the CONFIG_ENVIRONMENT preference, and every path is placed under
        // /api/v1.
        URL url = new URL("http://" + PreferenceManager.CONFIG_ENVIRONMENT.getStringValue(RuntimeEnvironment.getApplication())
                + "/api/v1" + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        // The request body must be written before the status is read, because getResponseCode
        // sends the request.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // With the \A delimiter, next returns the whole body as one token; on an empty body it
            // throws NoSuchElementException instead.
            return in.useDelimiter("\\A").next();
        }
    }

    /** Registers a fresh account with the backend stand-in, so edits leave the shared demo account alone. */
    static void register(String email, String password, String first, String last) throws Exception {
        // The JSON is built by concatenation, so the values passed in must not contain quotes or
        // backslashes.
        post("/register", "{\"userInfo\":{\"email\":\"" + email + "\",\"password\":\"" + password
                + "\",\"name\":{\"firstname\":\"" + first + "\",\"lastname\":\"" + last + "\"}}}");
    }

    /** Signs in a fresh account and opens the settings screen as the drawer does. */
    static AppDriver openSettings(String email, String password) throws Exception {
        // The sign-in screen opens first, then the account is registered and signed in, and only
        // then is settings opened.
        AppDriver app = AuthenticationActivityTest.openSignIn();
        register(email, password, "Sam", "Lee");
        AuthenticationActivityTest.signIn(app, email, password);
        app.activity().startActivity(new Intent(app.activity(), SettingsActivity.class));
        app.waitIdle(1000);
        return app;
    }

    private void reauthenticate(AppDriver app, String password) {
        // The password is typed into the re-authentication dialog, and the wait covers the save
        // that follows.
        app.type("reauthenticate_dialog_message", password);
        app.tap("reauthenticate_dialog_ok_button");
        app.waitIdle(2500);
    }

    @Test
    public void nameAndEmailEditsAreSavedAndShownAgain() throws Exception {
        AppDriver app = openSettings("sam.lee@example.com", "Wagyu2024x");
        app.tap("editPersonalInfoContent");
        app.waitIdle(1500);
        app.type("firstNameText", "Samuel");
        app.tap("menu_edit");
        reauthenticate(app, "Wagyu2024x");
        // The saved name must reach the stored profile JSON.
        assertTrue(PreferenceManager.USER_PROFILE.getStringValue(ctx).contains("\"firstname\":\"Samuel\""));

        app.tap("editEmailContent");
        app.waitIdle(1000);
        app.type("newEmailField", "samuel.lee@example.com");
        app.type("confirmNewEmailField", "samuel.lee@example.com");
        app.tap("menu_edit"); // re-authenticated once, later edits do not ask again
        app.waitIdle(2500);
        assertTrue(app.screenText().contains("samuel.lee@example.com"));

        // Going back and reopening the form reloads the profile, so the new name and email must
        // show again.
        app.back();
        app.tap("editPersonalInfoContent");
        app.waitIdle(2000);
        String screen = app.screenText();
        assertTrue(screen.contains("Samuel"));
        assertTrue(screen.contains("samuel.lee@example.com"));

        app.tap("editPassContent");
        app.waitIdle(1000);
        app.type("currentPassField", "Wagyu2024x");
        app.type("newPassField", "Wagyu2025x");
        app.type("confirmNewPassField", "Wagyu2025x");
        app.tap("menu_edit");
        app.waitIdle(2500);
        // Signing in with the new email and the new password confirms that the backend saved both
        // edits; a userId in the answer marks success.
        String signIn = post("/signin", "{\"userInfo\":{\"email\":\"samuel.lee@example.com\",\"password\":\"Wagyu2025x\"}}");
        assertTrue(signIn.contains("\"userId\""));
    }
}
