/*
 * Robolectric tests check the account rules through screens opened with
 * AuthenticationActivityTestAccess. Expected messages are read from the string resources by id, so
 * the assertions follow any wording change. They cover the sign-in form's checks, the
 * create-account checks (including a zip lookup and an already-registered email), the password
 * prompt before profile edits, and the biometric button before any password sign-in.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivityTestAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The rules the account jobs rest on: form validation, and re-authentication before profile edits. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * The application context is used both for resource strings and for reading the stored
     * preferences.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void signInFormNeedsAValidEmailAndAPassword() {
        AppDriver app = AuthenticationActivityTestAccess.openSignIn();
        // Tapping with both fields empty shows both errors at once.
        app.tap("loginBtn");
        String screen = app.screenText();
        assertTrue(screen.contains(ctx.getString(R.string.login_error_email_empty)));
        assertTrue(screen.contains(ctx.getString(R.string.login_error_pwdd_empty)));
        // "demo.guest@" fails the email pattern. Any non-empty password, even "x", clears the
        // empty-password error, so this form checks the password only for presence.
        app.type("email", "demo.guest@");
        app.type("password", "x");
        app.tap("loginBtn");
        screen = app.screenText();
        assertTrue(screen.contains(ctx.getString(R.string.login_error_pattern_email)));
        assertFalse(screen.contains(ctx.getString(R.string.login_error_pwdd_empty)));
    }

    @Test
    public void createAccountChecksPasswordPhoneZipAndRegisteredEmail() {
        AppDriver app = AuthenticationActivityTestAccess.openSignIn();
        app.tap("CREATE ACCOUNT");
        app.type("create_account_first_name", "Ann");
        app.type("create_account_last_name", "Ray");
        app.type("create_account_email", "demo.guest@example.com");
        // A five-digit phone and a password without a capital letter are refused, and the date of
        // birth, never set, is flagged too; all three errors show after one tap.
        app.type("create_account_phone", "20255");
        app.type("create_account_password", "lowercase1");
        app.tap("create_account_button");
        String screen = app.screenText();
        assertTrue(screen.contains(ctx.getString(R.string.reg_error_password_invalid)));
        assertTrue(screen.contains(ctx.getString(R.string.reg_error_phone_invalid)));
        assertTrue(screen.contains(ctx.getString(R.string.create_account_dob_error)));

        // An empty phone is not flagged, and "Lowercase1" replaces the refused all-lowercase
        // password.
        app.type("create_account_phone", "");
        app.type("create_account_password", "Lowercase1");
        // a zip code the geocoder doesn't know
        app.type("create_account_zip_code", "99999");
        // The zip is looked up as it is typed, so the error appears only after the wait.
        app.waitIdle(1500);
        assertTrue(app.screenText(), app.screenText().contains(ctx.getString(R.string.zip_code_error_message)));
        app.type("create_account_zip_code", "20004");
        app.waitIdle(1500);
        app.tap("create_account_date_layout");
        // Accepts the date the picker opens with, so the date of birth is no longer empty.
        app.tap("OK");
        app.tap("create_account_button");
        app.waitIdle(2000);
        // With every field passing, the form is sent, and the reply for the demo guest's email is
        // that it is already registered.
        assertTrue(app.screenText().contains(ctx.getString(R.string.reg_error_email_registered)));
    }

    @Test
    public void profileEditAsksForThePasswordUntilOneEditPasses() throws Exception {
        // Opens settings signed in with this account; the same password answers the prompt below.
        AppDriver app = AuthenticationActivityTestAccess.openSettings("rita.reauth@example.com", "Ribeye2024x");
        app.tap("editPersonalInfoContent");
        app.waitIdle(1500);
        app.type("firstNameText", "Margarita");
        // Saving the edit asks for the password before anything is sent.
        app.tap("menu_edit");
        app.type("reauthenticate_dialog_message", "Wrong2024x");
        app.tap("reauthenticate_dialog_ok_button");
        app.waitIdle(2000);
        // a wrong password keeps the dialog open (red border) and sends nothing
        assertTrue(app.screenText().contains("[dialog]"));
        assertFalse(PreferenceManager.USER_PROFILE.getStringValue(ctx).contains("Margarita"));
        app.type("reauthenticate_dialog_message", "Ribeye2024x");
        app.tap("reauthenticate_dialog_ok_button");
        app.waitIdle(2500);
        // With the right password the edit is sent, and the stored profile then holds the new
        // first name.
        assertTrue(PreferenceManager.USER_PROFILE.getStringValue(ctx).contains("Margarita"));
        assertTrue(PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.getBooleanValue(ctx));
    }

    /** The device's biometric API (Robolectric's fingerprint shadow): a sensor with a fingerprint shows the button. */
    @Test
    public void biometricLoginNeedsOnePasswordSignInFirst() {
        // The button needs all three: the fingerprint system feature, hardware reported as
        // present, and one enrolled fingerprint.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(ctx.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        AppDriver app = AuthenticationActivityTestAccess.openSignIn();
        app.tap("biometric_image_button");
        // No password sign-in has happened yet in this test, so the tap shows a message instead of
        // starting a biometric sign-in.
        assertTrue(app.screenText().contains(ctx.getString(R.string.biometrics_non_login)));
    }
}
