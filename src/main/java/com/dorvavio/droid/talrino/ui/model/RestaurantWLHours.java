/*
 * Serializable type with no fields or methods of its own.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class RestaurantWLHours implements Serializable {
}
