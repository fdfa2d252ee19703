// Stand-in for com.google.firebase.FirebaseApp: holds the application Context that the Firebase
// stand-ins need (FirebaseRemoteConfig reads its defaults XML through it). The real SDK initialises
// itself from a manifest ContentProvider; Robolectric does not start manifest providers, so the app
// calls FirebaseApp.initializeApp(this) in Application.onCreate, which is real API. Unlike the real
// one, a call with another application Context replaces the default app (each Robolectric test has
// its own Application), and with it the FirebaseRemoteConfig instance.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (defaultApp == null || defaultApp.applicationContext != applicationContext) {
            defaultApp = new FirebaseApp(applicationContext);
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
