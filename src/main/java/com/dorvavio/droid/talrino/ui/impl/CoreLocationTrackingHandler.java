/*
 * Wraps the fused location provider from Google Play services so that a subclass receives location
 * fixes. The constructor builds a GoogleApiClient, and any start or register call connects it. The
 * connection callback then builds a LocationRequest from the stored expiration and interval and
 * subscribes this object. Each fix goes through onLocationChanged, which formats it as
 * "latitude,longitude,distanceFromPreviousFix", caches it, hands it to the subclass hook
 * setAnalyticsForLocation and, if a listener is registered, passes the string to that listener's
 * onSuccess.
 */
package com.dorvavio.droid.talrino.ui.impl;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dorvavio.droid.common.callback.ServiceCallBack;

public abstract class CoreLocationTrackingHandler implements LocationListener {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, the same value trackingExpiration
     * starts with.
     */
    private final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * Thirty minutes in milliseconds: 1000 × 60 × 30 = 1,800,000, the same value updateInterval
     * starts with.
     */
    private final long HALF_HOUR = 1000 * 60 * 30;
    private final int DEFAULT_TIME_TO_UPDATE = 1000;
    private final int DEFAULT_DISTANCE_TO_UPDATE = 5;
    private final int DEFAULT_COARSE_ACCURACY = 1000;
    private final int DEFAULT_FINE_ACCURACY = 30;

    private int timeForUpdateInSeconds = DEFAULT_TIME_TO_UPDATE;
    private int minDistanceToUpdate = DEFAULT_DISTANCE_TO_UPDATE;

    private int currentStatus = 0;
    private long trackingExpiration = 24 * 60 * 60 * 1000;
    private long updateInterval = 1000 * 60 * 30;

    private double currentLatitude = 0;
    private double currentLongitude = 0;
    private double currentAltitude = 0;

    private Location currentLocation;
    protected GoogleApiClient mGoogleApiClient;
    protected Context context;
    private ServiceCallBack.ServiceListener locationChangeCallback;

    public CoreLocationTrackingHandler(Context context){
        if (this.context == null) {
            this.context = context;
        }

        if(mGoogleApiClient == null) {

            // connectionCallbacks is already set here because instance field initializers run
            // before the constructor body; it is what turns a successful connect() into a call to
            // startLocationService.
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(connectionCallbacks)
                    .build();

        }
    }

    GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            startLocationService(bundle);
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    };

    public void startLocationTracking(){
        mGoogleApiClient.connect();
    }

    /**
     * Stores the new expiration and interval only while the client is disconnected, because
     * onConnected reads them once when it builds the request; on a connected client this call
     * changes nothing.
     */
    public void startLocationTracking(long trackingExpiration, long updateInterval){
        if(!mGoogleApiClient.isConnected()) {
            this.trackingExpiration = trackingExpiration;
            this.updateInterval = updateInterval;
            mGoogleApiClient.connect();
        }
    }

    /**
     * Registering a listener also connects, so tracking starts with whatever expiration and
     * interval are stored, defaults included.
     */
    public void registerLocationCallback(ServiceCallBack.ServiceListener listener) {
        this.locationChangeCallback = listener;
        mGoogleApiClient.connect();
    }

    /**
     * Runs from onConnected. The request expires after trackingExpiration ms, asks for updates
     * every updateInterval ms at balanced power, and delivers them to this object's
     * onLocationChanged.
     */
    public void startLocationService(Bundle bundle){
        LocationRequest locationRequest = new LocationRequest()
                .setExpirationDuration(trackingExpiration)
                .setInterval(updateInterval)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);


        LocationServices.FusedLocationApi
                .requestLocationUpdates(mGoogleApiClient,
                        locationRequest, this);
    }

    /**
     * The distance to the previous fix is in meters and is 0 on the first fix; for example, a
     * first fix at 40.0, -3.0 yields "40.0,-3.0,0.0".
     */
    private String generatePositionFromLocation(Location location){
        float distanceToLastPosition = 0;
        if(currentLocation!=null){
            distanceToLastPosition = location.distanceTo(currentLocation);
        }
        return location.getLatitude() +","+ location.getLongitude() + "," + distanceToLastPosition;
    }

    @Override
    public void onLocationChanged(final Location location) {
        // This must run before currentLocation is replaced, or the distance would be measured from
        // the new fix to itself and come out as 0.
        String currentPosition = generatePositionFromLocation(location);
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
        currentLocation = location;

        setAnalyticsForLocation(location);

        if(locationChangeCallback!=null){
            locationChangeCallback.onSuccess(currentPosition);
        }
    }

    public abstract void setAnalyticsForLocation(Location location);
}
