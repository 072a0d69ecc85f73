package com.talrino.mobile.thecapitalgrille.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * LocationService's zip-code lookup goes to a fixed Google address (maps.google.com) that no setting can point
 * elsewhere. Tests must not call it: this shadow answers as the HTTP layer does when the host can't be reached
 * (the listener's failure with the service-off message), so the app's code runs its own failure path. Registered
 * for every test and the start command in robolectric.properties.
 */
@Implements(LocationService.class)
public class ShadowGoogleGeocodeOffline {

    @Implementation
    public void getLocationFromGoogle(Context context, String zipCode, final ServiceCallBack.ServiceListener listener) {
        final String message = context.getString(R.string.service_off_message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(message);
            }
        });
    }
}
