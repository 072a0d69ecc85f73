// Stand-in for the Urban Airship SDK (com.urbanairship), not the real SDK: only the members the app
// calls, so its push code compiles and runs without the vendor library.
package com.urbanairship;

public abstract class Autopilot {
    public void onAirshipReady(UAirship airship) {
    }
}
