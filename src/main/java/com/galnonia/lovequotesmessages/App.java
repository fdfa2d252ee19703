/*
 * Application start-up that initializes Firebase, applies the app-wide day or night theme from the
 * saved preference, then starts the Mobile Ads SDK. Failures in each stage are caught and logged,
 * so the app still launches.
 */
package com.galnonia.lovequotesmessages;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.FirebaseApp;
import com.galnonia.lovequotesmessages.util.AppUtils;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);

        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            // Defaults to false, so a user who never set the preference gets MODE_NIGHT_NO.
            boolean key_Night_Mode = sharedPreferences.getBoolean(getString(R.string.key_Night_Mode), false);

            AppUtils.log("App key_Night_Mode: "+key_Night_Mode);
            if (key_Night_Mode) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }

            // Called inside the same try, so an exception while reading the preference skips ad
            // initialization for this launch.
            initMobileAds();

        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Starts ad initialization without waiting for it; the completion listener only logs, so
     * nothing here blocks on the SDK being ready.
     */
    public void initMobileAds() {
        try {
            AppUtils.log("initMobileAds+++++++++");

            // Initialize the Mobile Ads SDK.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    AppUtils.log("initMobileAds onInitializationComplete++++++++++");
                }
            });


        } catch (Exception e) {
            AppUtils.logException(e);

        }
    }
}
