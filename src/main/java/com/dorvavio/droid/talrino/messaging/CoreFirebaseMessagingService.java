/*
 * Logs every incoming message's sender, and logs each new token without storing or sending it. A
 * subclass only has to supply sendNotification.
 */
package com.dorvavio.droid.talrino.messaging;

import com.dorvavio.droid.common.utils.LOG;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Base of the app's Firebase messaging service: a message with a notification payload is handed
 * to sendNotification with its body; the app posts its own notification.
 */
public abstract class CoreFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = CoreFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        LOG.d(TAG, "[Message from][" + remoteMessage.getFrom() + "]");
        // A message without a notification payload, such as a data-only one, is logged and then
        // dropped here.
        if (remoteMessage.getNotification() != null) {
            // The body can be null if the payload has no body text; sendNotification must accept
            // that.
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LOG.d(TAG, "[New push token received]");
    }

    /**
     * Posts a notification for a received message body.
     */
    public abstract void sendNotification(String messageBody);
}
