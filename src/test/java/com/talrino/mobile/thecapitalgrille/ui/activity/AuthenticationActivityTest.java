/*
 * Drives the sign-in screen and its flows through AppDriver against the test backend: password
 * sign-in, account creation, email change, fingerprint sign-in, social sign-in, forgot password
 * and account relinking. The static helpers open the screen as the drawer does and fill its forms,
 * and other tests reuse them. openSignIn must run first in each test, because it clears the
 * LoginRequestUtils singleton left by an earlier test before launching. The tests check the
 * visible text and the preferences written by each flow.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.LoginRequestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

/** Sign in, create account and forgot password, from the drawer's sign-in entry. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {

    /**
     * The application of the current test; each test gets a new one.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Launches the app to its home screen and opens sign-in as the drawer's "Log in" does. */
    static AppDriver openSignIn() {
        // Cleared before launch, so the app's first use of LoginRequestUtils builds it with this
        // test's application.
        forgetLoginRequestUtils();
        // Skips onboarding, so the launch lands on the home screen from which sign-in is opened.
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(RuntimeEnvironment.getApplication(), true);
        AppDriver app = AppDriver.launch();
        app.waitIdle(1500);
        return openSignIn(app);
    }

    /**
     * LoginRequestUtils is a process-wide singleton holding the context it was first made with; each test
     * has a new application, so the one of an earlier test is dropped.
     */
    static void forgetLoginRequestUtils() {
        try {
            java.lang.reflect.Field f = LoginRequestUtils.class.getDeclaredField("mLoginService");
            f.setAccessible(true);
            // A null target sets the static field, so the next getInstance-style use creates the
            // singleton again.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails loudly, so a stale context is never reused without
            // notice.
            throw new IllegalStateException(e);
        }
    }

    static AppDriver openSignIn(AppDriver app) {
        Intent intent = new Intent(app.activity(), AuthenticationActivity.class);
        // Marks the screen as opened from the hamburger menu, as the drawer entry does.
        intent.putExtra(AuthenticationActivity.FROM_HAMBURGER_MENU, true);
        app.activity().startActivity(intent);
        app.waitIdle(1000);
        return app;
    }

    static void signIn(AppDriver app, String email, String password) {
        app.type("email", email);
        app.type("password", password);
        // The 3 s wait covers the sign-in request and the screen that follows it.
        app.tap("loginBtn");
        app.waitIdle(3000);
    }

    @Test
    public void wrongPasswordShowsErrorAndRightOneSignsIn() {
        AppDriver app = openSignIn();
        signIn(app, "demo.guest@example.com", "Wrong2024!");
        assertTrue(app.screenText().contains(ctx.getString(R.string.errorMessageInvalidPassword)));
        // Dismisses the error dialog, so the second attempt types into the form again.
        app.tap("OK");

        signIn(app, "demo.guest@example.com", "Guest2024!");
        assertEquals("UserActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.screenText().contains("Demo Guest"));
        assertTrue(PreferenceManager.USER_PROFILE.getStringValue(ctx).contains("\"email\":\"demo.guest@example.com\""));
        // A successful sign-in stores the backend's session cookie, whose name starts the saved
        // value.
        assertTrue(PreferenceManager.SAVED_APP_COOKIE.getStringValue(ctx).startsWith("TCGSESSION="));
    }

    static void createAccount(AppDriver app, String first, String last, String email, String password) {
        app.tap("CREATE ACCOUNT");
        app.type("create_account_first_name", first);
        app.type("create_account_last_name", last);
        app.type("create_account_email", email);
        // the zip code is geocoded, and the restaurant nearest it becomes the preferred one
        app.type("create_account_zip_code", "20024");
        app.waitIdle(1500);
        // The zip code lookup must have chosen a restaurant before the form is sent; the form
        // waits 1.5 s for it.
        assertTrue(app.screenText(), app.screenText().contains("TCG Washington DC"));
        app.tap("create_account_date_layout");
        // Opens the date picker and accepts its default date with OK.
        app.tap("OK");
        app.type("create_account_password", password);
        app.tap("create_account_button");
        app.waitIdle(3000);
    }

    /** The name's accent survives the sign-up (its body goes as ISO-8859-1 without a charset). */
    @Test
    public void newAccountWithTheRestaurantNearItsZipCanSignIn() {
        AppDriver app = openSignIn();
        // The accented last name checks that the sign-up body keeps non-ASCII characters.
        createAccount(app, "Zofia", "Wróbel", "zofia.wrobel@example.com", "Steak2024x");
        assertTrue(app.screenText().contains(ctx.getString(R.string.create_account_confirmation_details, "Zofia")));
        // The restaurant found from the zip code is saved as the preferred one.
        assertEquals("8001", PreferenceManager.PREFERED_RESTAURANT_ID.getStringValue(ctx));

        app.tap("home_btn");
        app.activity().startActivity(new Intent(app.activity(), UserActivity.class));
        app.waitIdle(1500);
        // Signs out from the profile screen, so the next sign-in runs against the newly created
        // account.
        app.tap("sign_out_profile");
        app.waitIdle(2000);
        assertFalse(PreferenceManager.LOGIN.getBooleanValue(ctx));
        openSignIn(app);
        signIn(app, "zofia.wrobel@example.com", "Steak2024x");
        // The name read back from the backend still carries its accent.
        assertTrue(app.screenText().contains("Zofia Wróbel"));
    }

    @Test
    public void newAccountsSettingsAcceptItsPassword() {
        AppDriver app = openSignIn();
        createAccount(app, "Rosa", "Diaz", "rosa.diaz@example.com", "Tbone2024x");
        app.tap("home_btn");
        // Starts the settings screen after leaving the confirmation for home.
        app.activity().startActivity(new Intent(app.activity(), SettingsActivity.class));
        app.waitIdle(1000);
        app.tap("editPersonalInfoContent");
        app.tap("editEmailContent");
        app.waitIdle(1000);
        app.type("newEmailField", "rosa.d@example.com");
        app.type("confirmNewEmailField", "rosa.d@example.com");
        app.tap("menu_edit");
        // The email change asks for the password again; the new account's password must pass.
        app.type("reauthenticate_dialog_message", "Tbone2024x");
        app.tap("reauthenticate_dialog_ok_button");
        app.waitIdle(2500);
        // The cached profile holds the new email only after the backend accepted the
        // reauthentication.
        assertTrue(PreferenceManager.USER_PROFILE.getStringValue(ctx).contains("\"email\":\"rosa.d@example.com\""));
    }

    /** A phone with a fingerprint sensor; the enrolled finger answers the prompt (Robolectric's biometric shadows). */
    @Test
    public void guestWhoTurnedBiometricsOnSignsInByFingerprint() {
        // Declares a fingerprint sensor with one enrolled finger before launch, so the screen
        // offers biometric sign-in.
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(ctx.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        AppDriver app = openSignIn();
        // Remember-me is switched on before signing in, so the credentials are kept for the later
        // fingerprint sign-in.
        app.tap("login_rememberme_switch");
        signIn(app, "demo.guest@example.com", "Guest2024!");
        app.tap("sign_out_profile");
        app.waitIdle(2000);
        openSignIn(app);
        app.tap("biometric_image_button");
        app.tap(ctx.getString(R.string.biometrics_enable));
        app.waitIdle(1000);
        // Answers the open biometric prompt as a matched finger, which completes the sign-in
        // without typing.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        app.waitIdle(3000);
        assertEquals("UserActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.screenText().contains("Demo Guest"));
    }

    /** Facebook's login activity starts and hands the login on to the Facebook app (not here). */
    @Test
    public void facebookButtonStartsTheSdksLogin() {
        AppDriver app = openSignIn();
        // Only the start of the login is checked: the SDK's activity opens and sends an intent to
        // the other app's package.
        app.tap("login_facebook");
        assertEquals("FacebookActivity", app.activity().getClass().getSimpleName());
        assertEquals("com.facebook.katana", app.lastOutsideIntent().getComponent().getPackageName());
    }

    @Test
    public void forgotPasswordByEmailAndBySecurityQuestion() {
        AppDriver app = openSignIn();
        app.tap("forgotPassBtn");
        app.type("forgot_password_email", "nobody@example.com");
        app.tap("resetByMailBtn");
        app.waitIdle(1500);
        // An unknown email gets the failure message and a known one the success message.
        assertTrue(app.screenText().contains(ctx.getString(R.string.forgot_password_dialog_message_fail)));
        app.tap("OK");
        app.type("forgot_password_email", "demo.guest@example.com");
        app.tap("resetByMailBtn");
        app.waitIdle(1500);
        assertTrue(app.screenText().contains(ctx.getString(R.string.forgot_password_dialog_message_success)));
        app.tap("OK");

        app.tap("forgotPassBtn");
        app.type("forgot_password_email", "demo.guest@example.com");
        app.tap("answerQuestionBtn");
        app.waitIdle(1500);
        // Only a known email gets the security question shown.
        assertTrue(app.screenText().contains("What is the name of your first pet?"));
        app.type("forgot_password_answer", "Biscuit");
        app.tap("forgotPassSendSubmitBtn");
        app.waitIdle(1500);
        // A wrong answer shows the invalid-answer error; the right one clears it.
        assertTrue(app.screenText().contains(ctx.getString(R.string.error_forgot_pass_invalid_answer)));
        app.type("forgot_password_answer", "Rex");
        app.tap("forgotPassSendSubmitBtn");
        app.waitIdle(1500);
        assertFalse(app.screenText().contains(ctx.getString(R.string.error_forgot_pass_invalid_answer)));
    }

    /**
     * Facebook's sign-in needs Facebook's servers: the test starts from its result, as the Graph callback
     * does (profile saved, then signInWSocialId). An unlinked account is relinked with its password.
     */
    @Test
    public void socialSignInOfUnlinkedAccountRelinksWithPassword() throws Exception {
        AppDriver app = openSignIn();
        AuthenticationActivity auth = (AuthenticationActivity) app.activity();
        // Stores the profile that the social sign-in callback would have saved, carrying the
        // social id.
        PreferenceManager.USER_PROFILE.setStringValue(ctx,
                "{\"userId\":\"fb-4711\",\"userInfo\":{\"email\":\"demo.guest@example.com\"}}");
        // Called directly with the email and social id; the backend finds the account unlinked and
        // the screen asks for its password.
        auth.sendSocialIdAccount("demo.guest@example.com", "fb-4711");
        app.waitIdle(2000);
        assertTrue(app.screenText().contains("Link Account"));

        app.type("link_acc_password", "Guest2024!");
        app.tap("linkAccBtn");
        app.waitIdle(3000);
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
        assertTrue(PreferenceManager.LOGIN.getBooleanValue(ctx));
        // the account is now linked: the backend signs the Facebook id in
        String answer = SettingsActivityTest.post("/signin",
                "{\"userInfo\":{\"email\":\"demo.guest@example.com\",\"socialUID\":\"fb-4711\"}}");
        // A sign-in by social id alone now gets no "error" field from the backend, which shows the
        // link was stored.
        assertFalse(answer.contains("\"error\""));
    }
}
