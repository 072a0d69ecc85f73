/*
 * Turns incoming Firebase data messages into system notifications and stores refreshed push
 * tokens. onMessageReceived lets the base class handle the message first, then reads the message
 * text, deep link and attachment URL from the data map and passes them to sendNotification. That
 * method builds the tap intent, downloads an optional image for a big-picture style, creates the
 * notification channel on Android O and later, and posts the result under a random id. onNewToken
 * saves a new token to preferences and forwards it to AEPUtils.
 */
package com.talrino.mobile.thecapitalgrille.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.SplashActivity;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.messaging.CoreFirebaseMessagingService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

public class FirebaseMessagingService extends CoreFirebaseMessagingService {

    private static final String TAG = "MyFMService";
    /**
     * Shared generator for both the pending-intent request codes and the notification ids.
     */
    private Random random = new Random();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "FCM Message Id: " + remoteMessage.getMessageId());
        Log.d(TAG, "FCM Notification Message: " + remoteMessage.getNotification());
        Log.d(TAG, "FCM Data Message: " + remoteMessage.getData());
        Log.d(TAG, "FCM Data Message: " + remoteMessage.getData().get("adb_deeplink"));
        Map<String, String> dataMap = remoteMessage.getData();
        // Any of the three keys may be missing. The message and attachment then arrive as null,
        // and a null deep link falls back to MainActivity.
        String message = dataMap.get("message");
        sendNotification(dataMap.get("adb_deeplink"), message, dataMap.get("attachment-url"), dataMap);
    }

    private  void sendNotification(String deeplink, String messageBody, String attachmentUrl, Map<String, String> dataMap) {
        Intent intent;
        // A present deep link gives an ACTION_VIEW intent, which is resolved by whichever activity
        // handles that URI. Otherwise MainActivity is opened directly.
        if (deeplink != null && Uri.parse(deeplink) != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        // Every data entry is copied into the extras, so the opened activity sees the full payload
        // and not just the three fields read above.
        for (String key : dataMap.keySet()) {
            bundle.putString(key, dataMap.get(key));
        }
        intent.putExtras(bundle);
        // A random request code plus FLAG_ONE_SHOT: each notification gets its own pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, random.nextInt(), intent, PendingIntent.FLAG_ONE_SHOT);
        String channelId = "fcm_default_channel";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.tcg_pn_icon_alpha)
                        .setContentTitle("The Capital Grille")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
        .setChannelId(channelId)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));

        // The download blocks the current thread. If it fails or yields no decodable image, the
        // text-only BigTextStyle set above stays.
        if (attachmentUrl != null) {
            Bitmap largeIcon = getBitmapFromURL(attachmentUrl);
            if (largeIcon != null) {
                // BigPictureStyle replaces the BigTextStyle set above, and bigLargeIcon(null)
                // hides the large icon while the notification is expanded.
                notificationBuilder.setLargeIcon(largeIcon)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(largeIcon)
                                .bigLargeIcon(null));
            }
        }
        // nextInt(8999) gives 0 to 8998, so ids fall between 1000 and 9998. Differing ids let
        // earlier notifications stay visible instead of being replaced.
        int notifId = random.nextInt(9999 - 1000) + 1000;
        NotificationManager notificationManager =
                (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Since Android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel id that already exists leaves its importance as it was, so
            // running this on every message keeps one channel.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "General", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(notifId, notificationBuilder.build());
    }

    /**
     * Opens a connection to the URL and decodes the response stream into a bitmap. It returns null
     * when an IOException occurs, including a MalformedURLException from a bad URL string.
     * decodeStream also returns null when the bytes are not an image.
     */
    private Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Posts a plain notification that opens SplashActivity. Because the notification id and
     * request code are both fixed at 0, each call replaces the notification shown by the previous
     * one.
     */
    public void showNotification(String message) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                            new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.tcg_pn_icon_alpha)
                                .setContentTitle("The Capital Grille")
                                .setContentText(message)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void sendNotification(String messageBody) {

    }

    @Override
    public void onNewToken(String s) {
        // Stores the refreshed token the same way RegistrationService.sendRegistrationToServer
        // does: in the NOTIFICATION_TOKEN preference and through AEPUtils.
        super.onNewToken(s);
        PreferenceManager.NOTIFICATION_TOKEN.setStringValue(getApplicationContext(), s);
        AEPUtils.setPushIdentifier(s);
    }
}
