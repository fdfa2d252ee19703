package com.galnonia.lovequotesmessages.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galnonia.lovequotesmessages.util.PreferenceStore;

/**
 * The step of every start between IntroActivity and MainActivity: counts the launch in
 * KEY_APP_LAUNCH_COUNT (read by IntroActivity and by MainActivity's rate dialog), then opens
 * MainActivity.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceStore prefs = PreferenceStore.getInstance(this);
        // A missing key reads as 0, so the first launch stores 1 and each later start adds 1.
        prefs.putInt("KEY_APP_LAUNCH_COUNT", prefs.getInt("KEY_APP_LAUNCH_COUNT", 0) + 1);
        startActivity(new Intent(this, MainActivity.class));
        // Finished so that Back from MainActivity does not return to this screen.
        finish();
    }
}
