// Stand-in for the Urban Airship SDK (com.urbanairship), not the real SDK: only the members the app
// calls, so its push code compiles and runs without the vendor library.
package com.urbanairship;

import android.content.Context;

import com.urbanairship.push.PushManager;

public class UAirship {
    private static UAirship sharedAirship;
    private static Context applicationContext;
    private final PushManager pushManager = new PushManager();

    /** The stand-in needs no take-off; it is created on first use. */
    public static synchronized UAirship shared() {
        // The real shared() blocks until takeOff completes; this one returns at once, never
        // waiting.
        if (sharedAirship == null) {
            sharedAirship = new UAirship();
        }
        return sharedAirship;
    }

    /** Null here: the stand-in has no take-off that would hand it the application. */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
