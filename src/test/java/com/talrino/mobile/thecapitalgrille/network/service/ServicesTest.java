/*
 * Drives the app's network services directly, as its screens would, against the backend that setUp
 * starts, and checks that their answers parse into the app's models. Every call goes through call,
 * which hands a service a listener and then pumps the main looper until that listener has written
 * an answer. parse then rejects failures and error bodies before it converts the JSON. signIn
 * writes the same preferences the login screen writes. The session tests then age or alter that
 * stored state to reach the services' silent re-sign-in and signed-out paths.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.dorvavio.droid.FrameworkProcess;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;
import com.dorvavio.droid.modules.security.SimpleCrypto;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.Subscriptions;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.model.MessageListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.MobilePayOrder;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.RestaurantFinderResult;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnPostModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The services as the app's screens call them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private static final String EMAIL = "demo.guest@example.com";
    private static final String PASSWORD = "Guest2024!";

    private Application app;

    /**
     * One service invocation, given the listener it must answer. It may throw so that a lambda can
     * call services that declare checked exceptions.
     */
    interface Call {
        void run(ServiceCallBack.ServiceListener listener) throws Exception;
    }

    /** The answer a service hands to its listener: the body on success, "FAILURE:" + text on failure. */
    private static String call(Call call) throws Exception {
        // A one-element array, because the anonymous listener can only write through an
        // effectively final reference. Null here means no answer has arrived yet.
        final String[] result = new String[1];
        call.run(new ServiceCallBack.ServiceListener() {
            @Override
            public void onSuccess(Object response) {
                // String.valueOf turns a null body into the text "null", so any success fills the
                // slot and ends the wait loop.
                result[0] = String.valueOf(response);
            }

            @Override
            public void onFailure(String response) {
                // The prefix lets one returned string carry both outcomes; parse and the tests
                // look for it to tell a failure from a body.
                result[0] = "FAILURE:" + response;
            }
        });
        // Waits at most 200 rounds, about 5 s of real sleep plus 10 s of looper time. Idling runs
        // the callbacks posted to the main thread, and the sleep gives the service's worker thread
        // time to reach the server.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        // A service that never calls back fails the test here rather than returning null.
        assertNotNull("no answer", result[0]);
        return result[0];
    }

    private static <T> T parse(String answer, Class<T> model) {
        // The answer itself is the assertion message, so a failed call shows the server's text.
        assertFalse(answer, answer.startsWith("FAILURE:") || CommonUtils.isResponseError(answer));
        return CommonUtils.convertJsonToClass(answer, model);
    }

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so the framework and backend are
        // started again against it.
        app = RuntimeEnvironment.getApplication();
        FrameworkProcess.start(app);
        AppDriver.startBackend();
    }

    /** Signs in as the app's login does and keeps what it keeps. */
    private UserProfileModel signIn() throws Exception {
        String answer = call(l -> AccountService.getInstance().signIn(app, EMAIL, PASSWORD, l));
        // The user id comes from the sign-in answer's "userId" field; a body without it throws
        // JSONException and fails the test.
        String userId = new org.json.JSONObject(answer).getString("userId");
        PreferenceManager.PREF_USERID.setStringValue(app, userId);
        // A current timestamp marks the stored session as fresh; the session tests later set it to
        // 0 to make it look expired.
        PreferenceManager.LOGIN_SESSION_TIME.setLongValue(app, System.currentTimeMillis());
        // The password is kept encrypted so that a later expired session can be signed in again
        // without the user.
        PreferenceManager.EP.setStringValue(app, SimpleCrypto.getInstance().encrypt(app, "ENCRYPTION_KEY_PLACEHOLDER", PASSWORD));
        PreferenceManager.LOGIN.setBooleanValue(app, true);
        // Runs after the stored user id and login flag are written, so the profile request sees
        // them.
        String profile = call(l -> ProfileService.getInstance().getUserInfo(app, l));
        PreferenceManager.USER_PROFILE.setStringValue(app, profile);
        return parse(profile, UserProfileModel.class);
    }

    @Test
    public void startAndHomeScreenCallsAreParsedIntoModels() throws Exception {
        SiteConfigModel site = parse(
                call(l -> SiteConfigurationService.getInstance().getSiteSettings(app, l)), SiteConfigModel.class);
        // The backend's site settings set the upload retry count to 3.
        assertEquals(3, site.getUploadRetryAttempt());

        RestaurantFinderResult found = parse(call(l -> LocationService.getInstance()
                .searchRestaurantByLatLong(app, "38.89", "-77.02", 0, 5, l)), RestaurantFinderResult.class);
        // For these coordinates the backend lists restaurant 8001 first.
        assertEquals("8001", found.getRestaurants().get(0).getId());

        RestaurantDetail detail = parse(
                call(l -> LocationService.getInstance().getRestaurantDetails(app, "8002", false, l)), RestaurantDetail.class);
        assertEquals("TCG Boston", detail.getName());

        String promos = call(l -> SpecialNewsService.getInstance().getPromos(app, "en", l));
        // Promos are only checked for not failing; their body is not parsed into a model.
        assertFalse(promos, promos.startsWith("FAILURE") || CommonUtils.isResponseError(promos));
    }

    @Test
    public void signedInCallsAreParsedIntoModels() throws Exception {
        UserProfileModel profile = signIn();
        assertEquals(EMAIL, profile.getUserInfo().getEmail());

        ReservationProfileModel reservations = parse(
                call(l -> ReservationService.getInstance().searchReservation(app, EMAIL, l)), ReservationProfileModel.class);
        assertNotNull(reservations.getReservations());

        SingleSignOnPostModel sso = new SingleSignOnPostModel();
        // The profile's userId must be numeric here: Long.parseLong throws NumberFormatException
        // on anything else.
        sso.setExternalAccountID(Long.parseLong(profile.getUserId()));
        sso.setEmail(EMAIL);
        sso.setUsername(EMAIL);
        // The token from the single sign-on answer is what authorises the message request that
        // follows.
        final SingleSignOnModel token = parse(
                call(l -> WineLockerService.getInstance().wineLockerSingleSignOn(app, sso, l)), SingleSignOnModel.class);
        MessageListModel messages = parse(
                call(l -> MessageService.getInstance().getMessage(app, token, l)), MessageListModel.class);
        assertNotNull(messages.getMessages());

        MobilePayOrder order = parse(
                call(l -> PaymentService.getInstance().getPaymentMobilePayDetails(app, "123-456-789-0", l)), MobilePayOrder.class);
        assertEquals("123-456-789-0", order.getPaymentCode());

        String out = call(l -> AccountService.getInstance().signOut(app, l));
        assertFalse(out, CommonUtils.isResponseError(out));
    }

    @Test
    public void serverErrorAnswerReachesTheScreenAsAnError() throws Exception {
        // The assertion applies isResponseError to whatever string came back, so a rejected
        // password is expected as an error body rather than as some other answer.
        String answer = call(l -> AccountService.getInstance().signIn(app, EMAIL, "wrong-password", l));
        assertTrue(answer, CommonUtils.isResponseError(answer));
    }

    @Test
    public void expiredSessionSignsInAgainSilentlyBeforeTheCall() throws Exception {
        signIn();
        // A session time of 0 makes the stored session look expired. The marked cookie then shows
        // whether the service replaced it by signing in again with the stored password before
        // fetching.
        PreferenceManager.LOGIN_SESSION_TIME.setLongValue(app, 0L);
        PreferenceManager.SAVED_APP_COOKIE.setStringValue(app, "TCGSESSION=expired");

        UserProfileModel profile = parse(
                call(l -> ProfileService.getInstance().getUserInfo(app, l)), UserProfileModel.class);

        assertEquals(EMAIL, profile.getUserInfo().getEmail());
        // A new session time and a cookie without "expired" show that the silent sign-in stored a
        // fresh session.
        assertTrue(PreferenceManager.LOGIN_SESSION_TIME.getLongValue(app) > 0L);
        assertFalse(PreferenceManager.SAVED_APP_COOKIE.getStringValue(app).contains("expired"));
    }

    @Test
    public void expiredSessionSignsInAgainThenSendsTheSubscriptionChange() throws Exception {
        signIn();
        PreferenceManager.LOGIN_SESSION_TIME.setLongValue(app, 0L);
        // Only the email and the email subscription status (false) are sent; the profile read back
        // afterwards reports "U" as the first subscription's opt-in status.
        UserProfileModel change = new UserProfileModel();
        change.setEmail(EMAIL);
        Subscriptions email = new Subscriptions();
        email.setEmailSubscriptionStatus(false);
        change.setEmailSubscriptions(email);

        parse(call(l -> ProfileService.getInstance().setSubscription(app, change, l)), UserProfileModel.class);

        UserProfileModel profile = parse(
                call(l -> ProfileService.getInstance().getUserInfo(app, l)), UserProfileModel.class);
        assertEquals("U", profile.getUserInfo().getSubscriptions().get(0).getEmailOptinStatus());
    }

    @Test
    public void expiredSessionWithRejectedSignInSendsTheUserHomeSignedOut() throws Exception {
        signIn();
        PreferenceManager.LOGIN_SESSION_TIME.setLongValue(app, 0L);
        // The stored password now decrypts to one the backend rejects, so the silent re-sign-in
        // fails.
        PreferenceManager.EP.setStringValue(app, SimpleCrypto.getInstance().encrypt(app, "ENCRYPTION_KEY_PLACEHOLDER", "changed-elsewhere"));
        // A real activity is needed, because the expected outcome finishes it and starts
        // MainActivity from it.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        // The listener does nothing; the outcome is read from the activity and the preferences
        // instead.
        ProfileService.getInstance().getUserInfo(screen, new ServiceCallBack.ServiceListener() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onFailure(String response) {
            }
        });
        // Waits at most 100 rounds, about 2.5 s of real sleep, for the activity to start
        // finishing.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }

        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceManager.LOGIN.getBooleanValue(app));
        // After the rejected sign-in the user is signed out, and "login" is stored as the deeplink
        // for the home screen.
        assertEquals("login", PreferenceManager.ADB_DEEPLINK.getStringValue(app));
    }

    @Test
    public void noConnectionGivesTheServiceOffMessage() throws Exception {
        // Port 1 on loopback, where the connection fails, so the service reports the service-off
        // string through onFailure.
        PreferenceManager.CONFIG_ENVIRONMENT.setStringValue(app, "127.0.0.1:1");
        String answer = call(l -> SiteConfigurationService.getInstance().getSiteSettings(app, l));
        assertEquals("FAILURE:" + app.getString(R.string.service_off_message), answer);
    }
}
