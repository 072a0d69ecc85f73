/*
 * Checked exception that RouteMapper.match throws when a route id has no configured node; the
 * constructors just forward message and cause.
 */
package com.dorvavio.droid.modules.navigation;

public class RouteNodeNotFound extends Exception {

    public RouteNodeNotFound() {
    }

    public RouteNodeNotFound(String message) {
        super(message);
    }

    public RouteNodeNotFound(String message, Throwable cause) {
        super(message, cause);
    }

    public RouteNodeNotFound(Throwable cause) {
        super(cause);
    }
}
