/*
 * Exercises the framework's jobs end to end under Robolectric, with the framework started before
 * each test. The tests check that start-up creates each client the configuration names, and that a
 * request sent through the network client to a local backend, started by AppDriver, comes back
 * parsed. They also check that repeated requests reuse the request threads, that an analytics
 * action is logged, and that a deep link starts its activity. An Instrumentation shadow is
 * registered so that task-stack starts also reach Robolectric's record of started activities.
 * waitFor runs the main looper while background threads deliver an answer.
 */
package com.dorvavio.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.NetworkDispatcher;
import com.dorvavio.droid.client.NetworkClient;
import com.dorvavio.droid.client.plugins.analytics.crashlitics.CrashliticsAnalyticsClient;
import com.dorvavio.droid.client.plugins.eventbus.greenrobot.GreenRobotEvetbusImpl;
import com.dorvavio.droid.client.plugins.network.volley.VolleyNetworkImpl;
import com.dorvavio.droid.client.plugins.theme.ixletec.IxletecThemeClient;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.core.components.AppAnalytics;
import com.dorvavio.droid.core.components.EventBus;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;
import com.dorvavio.droid.modules.navigation.NavConstants;
import com.dorvavio.droid.modules.navigation.urischeme.UriSchemeRouter;
import com.dorvavio.droid.modules.network.internal.ResponseListener;
import com.dorvavio.droid.modules.network.internal.ServiceRequest;
import com.dorvavio.droid.talrino.util.URLFactory;
import com.talrino.mobile.thecapitalgrille.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** The framework's jobs: start-up, a request through the network client, deep-link routing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameworkTest.ShadowTaskStackInstrumentation.class)
public class FrameworkTest {

    /**
     * Robolectric records activities started one by one but not a task stack started with
     * TaskStackBuilder (Instrumentation.execStartActivitiesAsUser); this records those too.
     */
    @Implements(Instrumentation.class)
    public static class ShadowTaskStackInstrumentation extends ShadowInstrumentation {
        /**
         * Delegates to ShadowInstrumentation's execStartActivities, which records the intents so
         * that getNextStartedActivity can return them; it returns 0 as the start result.
         */
        @Implementation
        protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token, Activity target,
                Intent[] intents, Bundle options, int userId) {
            execStartActivities(who, contextThread, token, target, intents, options);
            return 0;
        }
    }


    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test relies on this having run before it reads OCFFramework.getInstance().
        FrameworkProcess.start(app);
    }

    @Test
    public void startUpLoadsConfigAndCreatesComponents() throws Exception {
        OCFFramework framework = OCFFramework.getInstance();
        assertEquals("Volley_NetworkImpl", framework.getConfigManager().getString("Ocf.Components.Network"));
        // Each client's class follows the component names in the loaded configuration.
        assertTrue(framework.getClient(Client.NETWORK) instanceof VolleyNetworkImpl);
        assertTrue(framework.getClient(Client.THEME) instanceof IxletecThemeClient);
        assertTrue(framework.getClient(Client.ANALYTICS) instanceof CrashliticsAnalyticsClient);
        // For push, the test checks only that some client exists.
        assertNotNull(framework.getClient(Client.PUSH));
        assertTrue(EventBus.getInstance(app).getComponentClient() instanceof GreenRobotEvetbusImpl);
    }

    @Test
    public void requestReachesBackendAndAnswerComesBackParsed() throws Exception {
        AppDriver.startBackend();
        ServiceRequest request = new ServiceRequest.Builder(URLFactory.getRootURL(app, "/sitesettings", null)).build();
        final AtomicReference<Object> answer = new AtomicReference<>();
        NetworkClient client = (NetworkClient) OCFFramework.getInstance().getClient(Client.NETWORK);
        client.executeAsyncByJSON(app, request, new ResponseListener<SiteConfigModel>() {
            @Override
            public void onSuccess(SiteConfigModel model) {
                answer.set(model);
            }

            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailure(Throwable e, String body) {
                answer.set(e);
            }

            @Override
            public boolean onRetry(Throwable e, int count) {
                return false;
            }

            @Override
            public Class<SiteConfigModel> getTargetType() {
                return SiteConfigModel.class;
            }
        });
        // Polls at most 100 times, idling the main looper for 50 ms and sleeping 50 ms each time,
        // which is about 10 seconds of wall-clock time. On a timeout it returns quietly and leaves
        // the reference null, and the next assertion then fails.
        waitFor(answer);
        assertTrue(String.valueOf(answer.get()), answer.get() instanceof SiteConfigModel);
        // The value comes from the site settings the backend answers with, read through the
        // model's getter.
        assertEquals(3, ((SiteConfigModel) answer.get()).getUploadRetryAttempt());
    }

    @Test
    public void repeatedRequestsShareTheRequestThreads() throws Exception {
        AppDriver.startBackend();
        NetworkClient client = (NetworkClient) OCFFramework.getInstance().getClient(Client.NETWORK);
        ServiceRequest request = new ServiceRequest.Builder(URLFactory.getRootURL(app, "/sitesettings", null)).build();
        // Counted before the requests, so a pool that is already running gives the same number
        // afterwards.
        int dispatchers = networkDispatchers();
        for (int i = 0; i < 3; i++) {
            client.executeAsyncByJSON(app, request, new ServiceCallBack<String>(null));
        }
        // An unchanged count shows that the three requests created no new NetworkDispatcher
        // threads.
        assertEquals(dispatchers, networkDispatchers());
    }

    /**
     * Scans every live thread in the JVM and counts those that are Volley NetworkDispatcher
     * threads.
     */
    private static int networkDispatchers() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof NetworkDispatcher && t.isAlive()) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void builtActionIsSentAsAnEvent() throws Exception {
        AppAnalytics.getInstance(app).buildAndTrackAction("Home", new String[]{"tile", "Menu"}, true);
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppAnalyticsHelper")) {
            // The |= means any one matching log line among all entries for the tag is enough. The
            // key/value array {"tile","Menu"} appears in the log as the map {tile=Menu}.
            sent |= item.msg.equals("[Key = Home] [AnalyticsValue = {tile=Menu}]");
        }
        assertTrue(sent);
    }

    @Test
    public void deepLinkRoutesToItsActivity() throws Exception {
        // The route is started from the application context, so the started intent is read from
        // the application's shadow.
        UriSchemeRouter.route("tcg://splash", app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.talrino.mobile.thecapitalgrille.ui.activity.SplashActivity", started.getComponent().getClassName());
        // The router marks the intent as coming from a deep link; the false default makes the
        // check fail if the extra is missing.
        assertTrue(started.getBooleanExtra(NavConstants.IS_FROM_DEEP_LINK, false));
    }

    static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        // The loop ends as soon as the reference is non-null or 100 rounds have passed.
        for (int i = 0; i < 100 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
