/*
 * Registers a listener on the shared SafetyNetUtils instance and then starts the check for the
 * given activity, so the outcome arrives through exactly one of five callbacks. Only
 * onDeviceProhibited touches the UI: it shows a one-button popup, and pressing OK closes the popup
 * and finishes the activity.
 */
package com.talrino.mobile.thecapitalgrille.util.safetynet;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;

/**
 * Runs the SafetyNet device check for a screen. A device failing both integrity checks gets a
 * notice and the screen closes; other outcomes only log, so the app stays usable offline or
 * without Play services.
 */
public final class SafetyNetHelper {

    private static final String TAG = "SafetyNetHelper";

    private SafetyNetHelper() {
    }

    public static void checkDeviceIntegrity(final Activity activity) {
        // The listener is set first, and checkDeviceIntegrity is called on the value
        // setResultListener returns, so a result delivered during the check already has somewhere
        // to go.
        SafetyNetUtils.getInstance().setResultListener(new SafetyNetUtils.Result() {
            @Override
            public void onError(String error) {
                Log.e(TAG, "Device integrity check failed: " + error);
            }

            @Override
            public void networkNotAvailable() {
                Log.i(TAG, "Device integrity not checked: no network");
            }

            @Override
            public void onDeviceProhibited() {
                showDeviceProhibitedDialog(activity);
            }

            @Override
            public void onDeviceAllowed() {
                Log.i(TAG, "Device integrity check passed");
            }

            @Override
            public void onShouldUpdatePlayService() {
                Log.i(TAG, "Device integrity not checked: Play services missing or out of date");
            }
        }).checkDeviceIntegrity(activity);
    }

    private static void showDeviceProhibitedDialog(final Activity activity) {
        // A finishing activity is already going away, so no notice is shown and there is nothing
        // left to close.
        if (activity.isFinishing()) {
            return;
        }
        final CommonPopupDialog dialog = new CommonPopupDialog(activity);
        dialog.createDialog(null, activity.getString(R.string.device_not_supported_message),
                activity.getString(R.string.button_text_ok), null, false);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before finish so that the popup's window is gone before the
                // activity that owns it closes.
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.show();
    }
}
