package com.galnonia.lovequotesmessages.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnonia.lovequotesmessages.util.AppUtils;

/**
 * DISMISS action of the video notification: removes the notification named by the
 * notificationId extra.
 */
public class VideoDismissActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null) {
                int notId = intent.getIntExtra("notificationId", -1);
                // Only positive ids are cancelled; a missing extra reads as -1.
                if (notId > 0) {
                    // Cancelling an id that is no longer shown has no effect.
                    NotificationManager notMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notMan != null) {
                        notMan.cancel(notId);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged, never rethrown, so handling the dismiss action cannot crash
            // the receiver.
            AppUtils.logException(e);
        }
    }
}
