package com.xd.vpn;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Messages are only logged; a null i() result is skipped.
        if (message.i() != null) {
            Log.e("============>",message.i().c() + ":" + message.i().a());
        }
    }

    /**
     * The token is only logged, not stored or sent.
     */
    @Override
    public void t(String token) {
        Log.d("FCM", "Token: " + token);
    }
}
