/*
 * Gives tests in other packages the two package-private setups for opening the sign-in and
 * settings screens; each method just passes the call on and returns the same AppDriver.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import com.talrino.mobile.thecapitalgrille.AppDriver;

/** Opens the account screens for tests in other packages, the way the job tests do. */
public final class AuthenticationActivityTestAccess {

    private AuthenticationActivityTestAccess() {
    }

    public static AppDriver openSignIn() {
        return AuthenticationActivityTest.openSignIn();
    }

    public static AppDriver openSettings(String email, String password) throws Exception {
        return SettingsActivityTest.openSettings(email, password);
    }
}
