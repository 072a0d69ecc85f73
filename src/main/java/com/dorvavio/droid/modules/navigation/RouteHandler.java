package com.dorvavio.droid.modules.navigation;

import java.util.Map;

/**
 * <p>
 *  Base Route Handler, responsible for defining the basics of a Route Handler.
 *  </p>
 */
public interface RouteHandler {

    /**
     * Executes the RouteHandler's business logic, and returns an updated Map of data.
     * @param data The original data passed into the {@link RouteHandler}
     * @return The updated data from the {@link RouteHandler}'s Business Logic.
     */
    Map<String, Object> execute(Map<String, Object> data);

}
