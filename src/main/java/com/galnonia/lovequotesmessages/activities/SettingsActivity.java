/*
 * Hosts the settings screen. onCreate sets the layout and configures the toolbar, whose navigation
 * button finishes the activity. It then places a new SettingsFragment in the settings_container
 * view.
 */
package com.galnonia.lovequotesmessages.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.fragments.SettingsFragment;
import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.AppUtils;

public class SettingsActivity extends AppCompatActivity {

    Toolbar toolbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment already sits in the container, so a recreated activity
        // ends up with one new SettingsFragment rather than a restored one plus a copy.
        fragmentTransaction.replace(R.id.settings_container, new SettingsFragment());
        fragmentTransaction.commit();
    }


    public void setupToolbar() {
        try {

            toolbar = findViewById(R.id.settings_toolbar);
            toolbar.setTitle(getResources().getString(R.string.activity_settings_header));
            toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text));
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    AdManager.incrementUserClicks();
                    AppUtils.vibrate(SettingsActivity.this);
                    finish();
                }
            });

        } catch (Exception e) {
            // A failure here only produces the error toast; nothing is logged.
            AppUtils.showToast(this,getString(R.string.error_msg), Toast.LENGTH_SHORT);
        }
    }
}
