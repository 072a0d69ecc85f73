package com.dorvavio.droid.talrino.config;

/**
 * Base of the app's constants class.
 */
public class CoreConstants {
}
