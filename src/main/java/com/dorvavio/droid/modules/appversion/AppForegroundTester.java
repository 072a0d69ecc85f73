/*
 * Reports when the app as a whole moves between foreground and background by watching activity
 * resume and pause callbacks, then tells each registered AppForegroundListener. A resume marks the
 * app foreground at once and cancels any pending background check; a pause schedules a
 * BackGroundRunnable one second later, which reports background only if no activity has resumed in
 * between, so switching between two activities does not fire a background-then-foreground pair.
 */
package com.dorvavio.droid.modules.appversion;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.dorvavio.droid.common.utils.CommonUtils;
import com.dorvavio.droid.common.utils.LOG;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * {@link AppForegroundTester} test the state foreground or background.
 * </p>
 */
public class AppForegroundTester implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = AppForegroundTester.class.getSimpleName();

    private boolean isAppInForeGround;
    private Runnable onBackgroundHandlerCallback;
    private List<AppForegroundListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mIsActivityPaused;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so it
     * must be constructed on a thread with a Looper, and the delayed check runs there.
     */
    private Handler handler = new Handler();

    public void addListener(AppForegroundListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(AppForegroundListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        mIsActivityPaused = false;
        // Example: activity A pauses at t=0 and B resumes at t=0.3s; the flag is still true, so
        // onForeground does not fire and the pending check is cancelled below.
        boolean wasBackground = !isAppInForeGround;
        isAppInForeGround = true;
        if (onBackgroundHandlerCallback != null) {
            handler.removeCallbacks(onBackgroundHandlerCallback);
        }
        if (wasBackground) {
            LOG.i(TAG, "Came foreground", false);
            for (AppForegroundListener l : mListeners) {
                l.onForeground();
            }
        } else {
            LOG.i(TAG, "still foreground in onResume", false);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

        mIsActivityPaused = true;
        if (onBackgroundHandlerCallback != null) {
            handler.removeCallbacks(onBackgroundHandlerCallback);
        }
        onBackgroundHandlerCallback = new BackGroundRunnable();
        handler.postDelayed(onBackgroundHandlerCallback, 1000);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private class BackGroundRunnable implements Runnable {

        @Override
        public void run() {
            // Both flags must hold; a resume within the last second clears mIsActivityPaused and
            // sets the foreground flag, turning this run into a no-op.
            if (AppForegroundTester.this.isAppInForeGround && AppForegroundTester.this.mIsActivityPaused) {
                AppForegroundTester.this.isAppInForeGround = false;
                LOG.i(TAG, "went background", false);
                for (AppForegroundListener l : mListeners) {
                    // Each listener call is wrapped so one throwing does not stop the others from
                    // being notified.
                    try {
                        l.onBackground();
                    } catch (Exception e) {
                        CommonUtils.printStackTrace(e, AppForegroundTester.class);
                    }
                }
            } else {
                LOG.i(TAG, "still foreground in OnPause", false);
            }
        }
    }

}
