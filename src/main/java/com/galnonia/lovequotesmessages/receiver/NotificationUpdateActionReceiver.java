package com.galnonia.lovequotesmessages.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.galnonia.lovequotesmessages.util.AppUtils;

public class NotificationUpdateActionReceiver extends BroadcastReceiver {

    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if (intent != null) {

                // Fetched again on each broadcast before use, so the field holds the most recent
                // instance.
                firebaseAnalytics = FirebaseAnalytics.getInstance(context);

                Intent lIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galnonia.lovequotesmessages"));
                // A receiver's Context is not an Activity, so startActivity needs
                // FLAG_ACTIVITY_NEW_TASK here or it throws.
                lIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lIntent);

                // A missing extra yields -1, which fails the positive check below, so nothing is
                // cancelled; an id of 0 is skipped the same way.
                int notId = intent.getIntExtra("notificationId", -1);
                String action = intent.getStringExtra("action");

                if (notId > 0) {
                    NotificationManager notMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notMan.cancel(notId);
                }

                Bundle bundle = new Bundle();
                // The event is logged even when the id is -1 or the action is null.
                bundle.putInt("notId", notId);
                bundle.putString("action", action);
                AppUtils.logEvent(firebaseAnalytics, context, "APP_UPDATE_LISTENER", bundle);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
