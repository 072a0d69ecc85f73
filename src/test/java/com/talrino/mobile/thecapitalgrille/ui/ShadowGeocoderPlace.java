/*
 * Robolectric shadow for Geocoder that makes the geocoder present and answers every reverse lookup
 * with at most one US address. That address is in the state last given to setRegion and carries
 * the queried coordinates.
 */
package com.talrino.mobile.thecapitalgrille.ui;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The device's geocoder, answering every reverse lookup with one US place set by the test. */
@Implements(Geocoder.class)
public class ShadowGeocoderPlace {

    /**
     * Static, so every Geocoder instance answers with the same place until setRegion changes it.
     */
    private static String region;

    /** Reverse lookups answer with a US address in this state (null: nothing found). */
    public static void setRegion(String state) {
        region = state;
    }

    @Implementation
    protected static boolean isPresent() {
        // Reports a geocoder as present, so app code that checks for one before geocoding goes on
        // to the lookup.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> out = new ArrayList<>();
        // A null region gives an empty list, not null, which is the "nothing found" answer.
        // maxResults is ignored, since there is at most one address.
        if (region != null) {
            Address a = new Address(Locale.US);
            a.setCountryCode("US");
            a.setAdminArea(region);
            a.setLatitude(latitude);
            a.setLongitude(longitude);
            out.add(a);
        }
        return out;
    }
}
