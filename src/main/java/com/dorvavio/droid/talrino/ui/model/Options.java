/*
 * Declares an empty Serializable class with no fields or methods.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class Options implements Serializable {
}
