/*
 * Returns a best-effort current location from the last fix Android already holds, preferring GPS
 * and falling back to the network provider. One shared instance keeps the context, the
 * LocationManager and a single listener. getCurrentLocation also asks each provider for one fresh
 * update, so a later call may see a newer fix, and stopListening cancels any such pending request.
 * The permission check runs first, and a missing permission yields null rather than an exception.
 */
package com.dorvavio.droid.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * This class handles GPS requests.
 *
 */
public class GPSUtils {

    /** Context*/
    private Context context;

    /** LocationManager */
    private LocationManager locationManager;

    /** LocationListener. */
    private LocationListener locationListener;

    /** Singleton Instance. */
    private static GPSUtils instance = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private GPSUtils(Context pContext) {
        this.context = pContext;
    }

    /**
     * Returns the single instance, creating it on first use.
     */
    public static GPSUtils getInstance(Context pContext) {
        // The context passed on the first call is kept in the static instance; later calls return
        // that same instance and ignore their argument.
        if (instance == null) {
            instance = new GPSUtils(pContext);
        }
        return instance;
    }

    /**
     * This method will check the location permission.
     *
     * @param context:
     *            Context.
     * @return boolean.
     */
    public static boolean isLocationPermissionGranted(Context context) {
        // Before API 23 location permissions are granted at install time, so no runtime check is
        // made; from 23 on, both fine and coarse location must be granted to return true.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else if ((ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method will fetch the Current Location.
     *
     * @return location object.
     */
    public Location getCurrentLocation() {
        //No need to Check Location Null fro GPS and network Location.. As we are returning only available location.

        if(!isLocationPermissionGranted(context)){
            return null;
        }

        // Stored in a field so that stopListening can later cancel requests made through this
        // manager.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if(locationManager != null){
            try {
                // One listener is created and reused across calls, so repeated calls register the
                // same object rather than new ones.
                if(locationListener == null){
                    locationListener = new LocationListener() {
                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }

                        @Override
                        public void onProviderEnabled(String provider) {

                        }

                        @Override
                        public void onProviderDisabled(String provider) {

                        }

                        @Override
                        public void onLocationChanged(Location pLocation) {
                            // The update only refreshes the fix Android caches; the location
                            // passed in is discarded and the listener unregisters after one
                            // delivery.
                            locationManager.removeUpdates(this);
                        }
                    };
                }

                int result = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);

                if(result == PackageManager.PERMISSION_GRANTED) {
                    // The fix this request triggers arrives later through the listener, so
                    // getLastKnownLocation right after it returns only what was already cached and
                    // may be null.
                    locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);

                    Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if(gpsLocation != null){
                        return gpsLocation;
                    }

                    // fall back to the network provider
                    try {
                        // The network provider is asked only if the device has it and it is turned
                        // on; an IllegalArgumentException from these calls is logged and the
                        // method falls through to return null.
                        if((locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
                                && (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))){
                            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
                            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if(networkLocation != null){
                                return networkLocation;
                            }
                        }

                    } catch (IllegalArgumentException e) {
                        Log.e("ERROR", "a clone not supported exception was thrown", e);
                    }
                }

            } catch (IllegalArgumentException e) {
                Log.e("ERROR", "a clone not supported exception was thrown", e);
            }
        }
        // Reached when permission is missing, there is no manager or neither provider has a cached
        // fix, so callers must handle null.
        return null;
    }

    /* Method to stop listening for the location updates.*/
    public void stopListening(){
        // Does nothing if getCurrentLocation never ran; clearing the listener makes the next
        // getCurrentLocation build a new one.
        if((locationManager != null)&&(locationListener != null)){
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }

    }
}
