/*
 * Receives Firebase Cloud Messaging events and only logs them: the title and body of a
 * notification message, and each new registration token.
 */
package com.xd.vpn;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Messages are only logged; a null notification is skipped.
        if (message.getNotification() != null) {
            Log.e("============>",message.getNotification().getTitle() + ":" + message.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d("FCM", "Token: " + token);
    }
}
