// Stand-in for com.google.firebase.messaging.FirebaseMessagingService: a plain Service with the two
// callbacks the app overrides. There is no push connection; a test (or other code) delivers a
// message by calling onMessageReceived with a RemoteMessage built from a data map.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
