package tracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Reports an app event (its details in the bundle) to Analytics as "REPORT". */
public class EventReporter {

    public static void report(Context context, Bundle details) {
        // Every report shares one event name; only the bundle tells them apart.
        FirebaseAnalytics.getInstance(context).logEvent("REPORT", details);
    }
}
