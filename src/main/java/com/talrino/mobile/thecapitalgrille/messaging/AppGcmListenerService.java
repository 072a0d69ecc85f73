/*
 * Supplies the brand-specific pieces the base GCM listener service asks for: the pending intent
 * and notification builder for a system notification, an in-app popup, the deep-link launch behind
 * that popup's positive button, and a fixed brand payload name. The popup path takes the current
 * activity from CommonUtils, wires the View and Cancel buttons, and posts the dialog's creation to
 * the main thread. Choosing View dismisses the popup, keeps the deep link, and starts MainActivity
 * in a new task.
 */
package com.talrino.mobile.thecapitalgrille.messaging;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.dorvavio.droid.common.utils.CommonUtils;
import com.dorvavio.droid.talrino.messaging.CoreGcmListenerService;

/**
 * GCM Listener Service for TCG.
 */
public class AppGcmListenerService extends CoreGcmListenerService {

    /**
     * Request code 0 with an unchanged intent means each call asks for the same pending intent.
     * CLEAR_TOP brings an existing MainActivity forward instead of stacking another copy.
     */
    @Override
    public PendingIntent getMessageIntent() {

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

       return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    @Override
    public NotificationCompat.Builder getNotificationBuilder(@NonNull final String message,
                                                             @NonNull final PendingIntent pendingIntent) {
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The launcher icon is decoded again on every call to serve as the large icon.
        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.ic_launcher);


        // The builder has no channel id, unlike the Firebase path. It is returned unbuilt, so the
        // caller gets the builder rather than a finished notification.
        return new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.tcg_pn_icon_alpha)
                .setLargeIcon(largeIcon)
                .setContentTitle("The Capital Grille")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(ringtoneUri)
                .setContentIntent(pendingIntent);
    }

    @Override
    public boolean showInAppNotificationDialog(final String message, final String deepLinkUrl) {
        // With no current activity there is nothing to attach a dialog to, so false is returned
        // and no popup is scheduled.
        final Activity activity = CommonUtils.getActivity();
        if (activity == null) {
            return false;
        }

        final CommonPopupDialog commonPopupDialog = new CommonPopupDialog(activity);
        commonPopupDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonPopupDialog.dismiss();
                launchActivity(deepLinkUrl, activity);
            }
        });

        commonPopupDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonPopupDialog.dismiss();
            }
        });

        // Creating and showing go through a handler on the main looper, so they run on the UI
        // thread whichever thread called this method. True is returned as soon as the task is
        // posted, before the dialog appears.
        Handler handler = new Handler(getApplicationContext().getMainLooper());
        // Post a task to your handler
        handler.post(new Runnable() {
            @Override
            public void run() {
                commonPopupDialog.createDialog(null, message, "View",
                        "Cancel", false, activity);
                commonPopupDialog.show();
            }
        });

        return true;
    }

    /**
     * Opens MainActivity, which opens the deep link kept here.
     */
    @Override
    public void launchActivity(String deepLinkUrl, Activity activity){
        keepDeepLink(deepLinkUrl);
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK is needed because startActivity here is called on the service, not on the
        // passed activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public String getBrandPayloadName() {
        return "TcgPreferences";
    }
}
