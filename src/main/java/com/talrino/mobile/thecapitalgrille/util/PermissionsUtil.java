/*
 * Keeps one shared instance that requests a single runtime permission and shows a dialog leading
 * to this app's system settings page. The permission-string form of showSettingsDialog maps the
 * call and location permissions to readable names. It fills those names into the title and message
 * templates, then hands the texts to the form that builds the dialog.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;

public class PermissionsUtil {

    public static final String LOCATION = "Location";
    public static final String PERMISSION_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final int PERMISSION_LOCATION_CODE = 101;
    public static final String CALL_PHONE = "Call Phone";
    public static final String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE;
    public static final int PERMISSION_CALL_PHONE_CODE = 102;
    public static final String PERMISSION = "Permission";
    /**
     * %1$s receives the readable permission name, for example "Call Phone".
     */
    public static final String DIALOG_MESSAGE = "Please go to Settings > The Capital Grille Concierge and turn on %1$s";
    public static final String DIALOG_TITLE = "Please allow %1$s access in Settings";
    private Context context;
    private static PermissionsUtil util;

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static PermissionsUtil getUtil() {
        if (util == null) {
            util = new PermissionsUtil();
        }
        return util;
    }

    //This function will check the permission and request for the access. If permission is already
    // granted it will abort.
    public void requestPermission(Activity context, String permission, int code) {
        this.context = context;
        // Asks only when the permission is not already granted; the outcome comes back to the
        // activity's onRequestPermissionsResult with the given code.
        if (ActivityCompat.checkSelfPermission(context, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{permission}, code);
        }
    }

    public void showSettingsDialog(Context context, String permissionType) {
        String permissionTypeName = PERMISSION;
        // Unknown permission strings keep the generic name. For example, CALL_PHONE gives "Please
        // allow Call Phone access in Settings", while any other permission gives "Please allow
        // Permission access in Settings".
        switch (permissionType) {
            case PERMISSION_CALL_PHONE:
                permissionTypeName = CALL_PHONE;
                break;
            case PERMISSION_LOCATION:
                permissionTypeName = LOCATION;
                break;


        }
        showSettingsDialog(context, String.format(DIALOG_TITLE, permissionTypeName), String.format(DIALOG_MESSAGE, permissionTypeName));
    }

    //This function will display the settings dialog for enabling or disabling the permission
    public void showSettingsDialog(Context context, String title, String message) {
        String settingsButton = context.getResources().getString(R.string.action_settings);
        String cancelButton = context.getResources().getString(R.string.cancel_text);
        final CommonPopupDialog dialog = new CommonPopupDialog(context);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog before leaving for the settings screen, so it is not still
                // showing when the user returns.
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The URI pairs the scheme from the package_txt resource with this app's package
                // name, which opens this app's details page in system settings.
                Uri uri = Uri.fromParts(context.getString(R.string.package_txt), context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
            }
        });
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.createDialog(title, message, settingsButton, cancelButton, false);
        dialog.show();
    }

}
