/*
 * Non-instantiable holder of two static string constants; the only constructor is private.
 */
package com.dorvavio.droid.common.callback;

public class StateMachine {

    public static final String SESSION_TOKEN = "";
    public static final String ACCESS_TOKEN = "";

    private StateMachine() {
    }
}
