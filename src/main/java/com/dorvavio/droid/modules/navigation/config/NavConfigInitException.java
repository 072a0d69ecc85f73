/*
 * Checked exception for navigation config failures: NavConfigManager throws it before init and
 * wraps every init error in it.
 */
package com.dorvavio.droid.modules.navigation.config;

public class NavConfigInitException extends Exception {

    public NavConfigInitException() {
    }

    public NavConfigInitException(String message) {
        super(message);
    }

    public NavConfigInitException(String message, Throwable cause) {
        super(message, cause);
    }

    public NavConfigInitException(Throwable cause) {
        super(cause);
    }
}
