/*
 * Shows a call prompt for multi-city private dining events, built on the private dining activity.
 * Cancel only closes the prompt. Confirming first records an analytics action carrying the
 * restaurant's name and number, the dialed number and a fixed dining label. It then dials a phone
 * number taken from resources. If the call permission is not held, it shows the settings dialog
 * from PermissionsUtil instead of dialing.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.ui.activity.PrivateDiningActivity;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.util.HashMap;

/**
 * Multi city event util to display popup for booking multi city events on call
 */
public class MultiCityEventUtil {

    /**
     * Texts come from the application context, and the message ends with the formatted phone
     * number; the dialog itself is built on the activity.
     */
    public static void showCallModal(PrivateDiningActivity privateDiningActivity, RestaurantDetail restaurantDetail) {
        Context context = privateDiningActivity.getApplicationContext();
        String title = context.getString(R.string.multi_city_event_call_title);
        String message = context.getString(R.string.multi_city_event_call_message) + CommonUtils.formatPhoneNumber(context.getString(R.string.multi_city_event_call_phone_number));
        String positiveBtnMsg = context.getString(R.string.ok_button);
        String negativeBtnMsg = context.getString(R.string.private_dining_phone_cancel);

        // Final so the anonymous click listeners below can dismiss this same dialog.
        final CommonPopupDialog dialog = new CommonPopupDialog(privateDiningActivity);
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is sent before startCall, so it is recorded even when the
                // call permission is missing and the settings dialog appears instead.
                HashMap<String, Object> adbData = new HashMap<>();
                adbData.put("tcg.bookDiningCall.LocationName", restaurantDetail.getName());
                adbData.put("tcg.bookDiningCall.LocationID", restaurantDetail.getRestaurantNumber());
                adbData.put("tcg.bookDiningCall.Number", context.getString(R.string.multi_city_event_call_phone_number));
                adbData.put("tcg.bookDiningCall.Dining", "Multi-City");

                TalrinoAnalyticUtils.setActionAnalyticWithParam("Dining Reservation Call-in", adbData);
                startCall(privateDiningActivity);
                dialog.dismiss();
            }
        });
        dialog.createDialog(title, message, positiveBtnMsg, negativeBtnMsg, true);
        dialog.show();
    }

    private static void startCall(PrivateDiningActivity privateDiningActivity) {
        // The call URI is the two resource strings joined, the first one followed directly by the
        // multi-city phone number.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(privateDiningActivity.getApplicationContext().getString(R.string.rest_find_tel_numb) + privateDiningActivity.getApplicationContext().getString(R.string.multi_city_event_call_phone_number)));

        // ACTION_CALL needs CALL_PHONE at run time; starting it without the grant would throw a
        // SecurityException, so this branch sends the user to the app settings instead.
        if (ActivityCompat.checkSelfPermission(privateDiningActivity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            privateDiningActivity.startActivity(intent);
        } else {
            PermissionsUtil.getUtil().showSettingsDialog(privateDiningActivity, Manifest.permission.CALL_PHONE);
        }
    }
}
