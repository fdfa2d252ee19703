/*
 * Shows a credits screen whose toolbar navigation button closes it and whose text is a string
 * resource rendered as HTML with clickable links. onCreate sets the layout before setupToolbar,
 * which looks up the views there. Any exception in setupToolbar only shows the error toast.
 */
package com.galnonia.lovequotesmessages.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.AppUtils;

public class CreditsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);
        setupToolbar();
    }

    public void setupToolbar() {
        try {

            Toolbar toolbar = findViewById(R.id.credits_toolbar);
            toolbar.setTitle(getResources().getString(R.string.credits));
            toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text));
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                   public void onClick(View v) {
                       AdManager.incrementUserClicks();
                       AppUtils.vibrate(CreditsActivity.this);
                       finish();
                   }
               });


            TextView creditsTextView = findViewById(R.id.librariesCredits);
            // Html.fromHtml turns the resource's markup into styled text, and LinkMovementMethod
            // makes the links in it respond to taps; without it they would render but do nothing.
            creditsTextView.setText(Html.fromHtml(getResources().getString(R.string.credit_text)));
            creditsTextView.setMovementMethod(LinkMovementMethod.getInstance());

            AdManager.showInterstitialAds(this,false);
        } catch (Exception e) {
            AppUtils.showToast(this,getString(R.string.error_msg), Toast.LENGTH_SHORT);
        }
    }
}
