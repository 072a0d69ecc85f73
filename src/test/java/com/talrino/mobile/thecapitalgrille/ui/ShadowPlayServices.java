/*
 * Robolectric shadow for GoogleApiAvailability that always reports Play services as available.
 * Screens that check for it before using location then proceed.
 */
package com.talrino.mobile.thecapitalgrille.ui;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no Google Play services app; this shadow reports it present, as on a phone, so that screens
 * which check for it first (the location screen) open.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowPlayServices {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // SUCCESS is the result code for available services, whatever context is passed.
        return ConnectionResult.SUCCESS;
    }
}
