/*
 * Android starts this Application subclass once per process. onCreate stores it as the static
 * instance, then starts the framework, Adobe Experience Platform, the Facebook SDK and AppsFlyer,
 * and registers BackgroundTracker. The tracker counts started activities and writes
 * IS_IN_BACKGROUND whenever the count changes the app's foreground state. The gift card flag is
 * plain app-wide state, and config changes are only logged.
 */
package com.talrino.mobile.thecapitalgrille;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.dorvavio.droid.OCFFramework;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.activity.AppConfigActivity;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;

/**
 * The app: starts the framework and the analytics SDKs, keeps app-wide state and tracks whether
 * the app is in the background.
 */
public class TheCapitalGrilleApplication extends Application
        implements AppConfigActivity.OnAppConfigChangeListener {

    private static final String TAG = "TheCapitalGrilleApp";

    /**
     * Null until onCreate runs, and set once per process after that.
     */
    private static TheCapitalGrilleApplication instance;

    /**
     * Whether full gift card numbers are shown; reset at sign-out.
     */
    private boolean isShowGiftCardNumber;
    /**
     * The number of this app's activities between onStart and onStop. Only BackgroundTracker
     * changes it, from lifecycle callbacks that Android delivers on the main thread.
     */
    private int startedActivities;

    public static TheCapitalGrilleApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDKs start, so any later getInstance call returns this object.
        instance = this;

        // The framework loads its configuration and creates the network, theme, analytics, push
        // and navigation components.
        OCFFramework.initialize(this);
        AEPUtils.init(this, getString(R.string.aep_console_id));

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // No conversion listener is passed, so no attribution callbacks are registered here.
        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_dev_key), null, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);

        // Registered last, so only activities started from this point on are counted.
        registerActivityLifecycleCallbacks(new BackgroundTracker());
    }

    public boolean isShowGiftCardNumber() {
        return isShowGiftCardNumber;
    }

    public void setShowGiftCardNumber(boolean showGiftCardNumber) {
        isShowGiftCardNumber = showGiftCardNumber;
    }

    /**
     * The environment settings are read from the preferences on each request, so a change made on
     * the environment screen needs no rebuilding here; it is logged.
     */
    @Override
    public void onAppConfigChanged(String key, String value) {
        LOG.d(TAG, "App config changed: " + key + " = " + value, false);
    }

    /**
     * Keeps IS_IN_BACKGROUND current for the notification receivers: the app is in the
     * background when none of its activities is started.
     */
    private class BackgroundTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            // When one activity opens another, the new one starts before the old one stops, so the
            // count stays above zero and the app is never marked as in the background between
            // screens.
            startedActivities++;
            PreferenceManager.IS_IN_BACKGROUND.setBooleanValue(activity, false);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
            // Clamped at zero so a stop with no counted start, for example an activity started
            // before registration, cannot push the count negative and delay the next background
            // mark.
            if (startedActivities <= 0) {
                startedActivities = 0;
                PreferenceManager.IS_IN_BACKGROUND.setBooleanValue(activity, true);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
