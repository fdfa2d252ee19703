/*
 * Shows an about screen with three parts: a toolbar whose navigation button closes the screen, the
 * installed version name read from the package manager with a support text, and share, rate and
 * email actions. onCreate sets the layout and then calls setupToolbar, which finds every view and
 * wires the listeners; onClick then routes each tap by view id. An exception anywhere in
 * setupToolbar, such as a failed package lookup, stops the wiring at that point and shows the
 * generic error toast.
 */
package com.galnonia.lovequotesmessages.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.AppUtils;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {


    public void setupToolbar() {
        try {

            Toolbar toolbar = findViewById(R.id.about_toolbar);
            toolbar.setTitle(getResources().getString(R.string.activity_about_header));
            toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text));
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    AdManager.incrementUserClicks();
                    AppUtils.vibrate(AboutActivity.this);
                    finish();
                }
            });

            PackageManager pm = getPackageManager();
            // Reads versionName of this app's own package; getPackageInfo throws a checked
            // exception if the name is not found, which the catch below turns into the error
            // toast.
            String version = pm.getPackageInfo(getPackageName(), 0).versionName;
            TextView textViewVersion = findViewById(R.id.about_version);
            TextView textViewFeedback = findViewById(R.id.about_support);
            textViewVersion.setText("version: " + version);
            textViewFeedback.setText(getResources().getString(R.string.about_support));

            ImageView shareImageView = (AppCompatImageView) findViewById(R.id.shareImageViewId);
            ImageView rateImageView = (AppCompatImageView) findViewById(R.id.rateImageViewId);
            ImageView emailImageView = (AppCompatImageView) findViewById(R.id.emailImageViewId);

            TextView shareTextView = findViewById(R.id.shareTextViewId);
            TextView rateTextView = findViewById(R.id.rateTextViewId);
            TextView emailTextView = findViewById(R.id.emailTextViewId);

            // The activity itself is the listener for all six views, so onClick has to tell them
            // apart by id.
            shareTextView.setOnClickListener(this);
            rateTextView.setOnClickListener(this);
            emailTextView.setOnClickListener(this);

            shareImageView.setOnClickListener(this);
            rateImageView.setOnClickListener(this);
            emailImageView.setOnClickListener(this);

            AdManager.showInterstitialAds(this,false);

        } catch (Exception e) {
            AppUtils.showToast(this, getString(R.string.error_msg), Toast.LENGTH_SHORT);
            AppUtils.logException(e);
        }
    }

    @Override
    public void onClick(View v) {

        AppUtils.vibrate(this);
        // Each action has an image view and a text view, and both ids of a pair fall through to
        // the same branch, so tapping either one does the same thing.
        switch (v.getId()) {
            case R.id.shareImageViewId:
            case R.id.shareTextViewId:
                AppUtils.shareApp(this);
                break;

            case R.id.rateImageViewId:
            case R.id.rateTextViewId:
                // The store is opened only when a network is reported; otherwise the user gets the
                // no-network toast and nothing else happens.
                boolean isConnected = AppUtils.isNetworkAvailable(this);
                if (isConnected) {
                    AppUtils.openAppInStore(this, "com.galnonia.lovequotesmessages");
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.no_network_msg), Toast.LENGTH_SHORT);
                }
                break;

            case R.id.emailImageViewId:
            case R.id.emailTextViewId:
                AppUtils.sendFeedback(this);
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // setContentView must run first, since setupToolbar looks up its views in that layout and
        // would find none without it.
        setupToolbar();
    }
}
