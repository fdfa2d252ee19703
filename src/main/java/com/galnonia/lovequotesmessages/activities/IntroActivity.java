/*
 * Runs the first-launch onboarding. Unless it was already completed or the launch count is above
 * 10, it shows four slides in a ViewPager2 with a row of dots and a Next/Start button. On the last
 * slide the button requests the notification permission on Android 13 and later, and otherwise
 * finishes at once. finishOnboarding stores the completion flag and hands over to
 * SplashScreenActivity, which is also where every skip and failure path ends up. loadSlides must
 * run before the adapter is attached and the dots are built, because both read slidesAdapter.
 */
package com.galnonia.lovequotesmessages.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.models.IntroSlide;

import adapters.IntroSlidesAdapter;

import androidx.appcompat.app.AppCompatActivity;

import callbacks.PagerCallback;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import androidx.core.splashscreen.SplashScreen;

import com.galnonia.lovequotesmessages.util.AppUtils;
import com.galnonia.lovequotesmessages.util.PreferenceStore;

public class IntroActivity extends AppCompatActivity {

    /**
     * Page shown first; the indicator is drawn for this index before any page change is reported.
     */
    public static final int START_INDEX = 0;
    public PreferenceStore prefs = null;
    public ViewPager2 viewPager = null;
    public IntroSlidesAdapter slidesAdapter;
    public LinearLayout dotsLayout = null;
    public MaterialButton nextButton = null;
    public boolean onboardingDone = false;
    public FirebaseAnalytics analytics;
    public final String tag = getClass().getSimpleName();

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Handle the splash screen transition.
        SplashScreen.installSplashScreen(this);

        // installSplashScreen must be called before super.onCreate, as the AndroidX core
        // splashscreen library requires.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        AppUtils.setFullScreen(this);

        try {
            prefs = PreferenceStore.getInstance(this);
            onboardingDone = prefs.getBoolean("KEY_APP_ONBOARDING");

            // Missing counts read as 0. For example, a count of 11 skips the intro even if the
            // flag is false, while a count of 10 with the flag false shows it.
            int launchCount = prefs.getInt("KEY_APP_LAUNCH_COUNT", 0);

            if (launchCount > 10 || onboardingDone) {
                startActivity(new Intent(IntroActivity.this, SplashScreenActivity.class));
                finish();
                // Returning here stops the pager, dots and listeners from being built for a
                // finished activity.
                return;
            }

            loadSlides();

            viewPager = findViewById(R.id.pager);
            viewPager.setAdapter(slidesAdapter);
            dotsLayout = findViewById(R.id.layout_dots);
            nextButton = findViewById(R.id.next);

            // Dots are added before updateIndicator, which styles existing children and does
            // nothing on an empty layout.
            addDots();
            updateIndicator(START_INDEX);

            viewPager.registerOnPageChangeCallback(new PagerCallback(this));
            nextButton.setOnClickListener(v -> {
                final int current = viewPager.getCurrentItem();
                // With 4 slides, pages 0 to 2 advance; on page 3 (4 minus 1) the button requests
                // the permission or finishes.
                if (current < slidesAdapter.getItemCount() - 1) {
                    viewPager.setCurrentItem(current + 1);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The last slide asks for the notification permission; its result finishes
                    // onboarding.
                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 111);
                } else {
                    finishOnboarding();
                }
            });

            analytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception ex) {
            // On failure the splash screen starts in place of this activity.
            startActivity(new Intent(IntroActivity.this, SplashScreenActivity.class));
            finish();
            AppUtils.logException(ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Onboarding finishes before the switch, for any request code and whether the permission
        // was granted or denied; the analytics event is logged afterwards.
        finishOnboarding();
        switch (requestCode) {
            case 111: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.logAnalyticsEvent(analytics, tag, "INTRO_SCREEN_PERMISSION", "ALLOWED");
                } else {
                    AppUtils.logAnalyticsEvent(analytics, tag, "INTRO_SCREEN_PERMISSION", "NOT ALLOWED");
                }
            }
        }
    }

    public void finishOnboarding() {
        try {
            // The flag is saved before leaving, so the next launch takes the early exit in
            // onCreate.
            prefs.putBoolean("KEY_APP_ONBOARDING", true);
            startActivity(new Intent(IntroActivity.this, SplashScreenActivity.class));
            finish();
            overridePendingTransition(R.anim.pull_from_right, R.anim.push_to_left);
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    public void updateIndicator(int currentPage) {
        try {
            // Casts every child to ImageView, which holds because addDots adds only ImageViews to
            // this layout.
            for (int i = 0; i < dotsLayout.getChildCount(); i++) {
                ImageView imageView = (ImageView) dotsLayout.getChildAt(i);
                imageView.setImageDrawable(i == currentPage ? ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_dot_selected) : ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_dot_default));
            }
            // The last page shows "Start": with 4 slides, page 3 gets "Start" and pages 0 to 2 get
            // "Next".
            final String buttonText = currentPage == (slidesAdapter.getItemCount() - 1) ? "Start" : "Next";
            nextButton.setText(buttonText);
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    public void addDots() {
        try {
            // Dots for indicator
            final int dotsCount = slidesAdapter.getItemCount();
            final ImageView[] dots = new ImageView[dotsCount];
            LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // One LayoutParams object is shared by every dot, with 8 px side margins.
            marginParams.setMargins(8, 0, 8, 0);
            for (int i = 0; i < dotsCount; i++) {
                dots[i] = new ImageView(getApplicationContext());
                dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_dot_default));
                dots[i].setLayoutParams(marginParams);
                dotsLayout.addView(dots[i]);
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    public void loadSlides() {
        try {
            // Slides appear in the pager in the order they are added to this list.
            final ArrayList<IntroSlide> slidesList = new ArrayList<>();

            final Resources resources = getResources();
            final IntroSlide slide1 = new IntroSlide();
            slide1.setTitle(resources.getString(R.string.onboarding_title_1));
            slide1.setDescription(resources.getString(R.string.onboarding_desc_1));
            slide1.setImage(R.drawable.intro_quotes_1);

            final IntroSlide slide2 = new IntroSlide();
            slide2.setTitle(resources.getString(R.string.onboarding_title_2));
            slide2.setDescription(resources.getString(R.string.onboarding_desc_2));
            slide2.setImage(R.drawable.intro_quotes_2);

            final IntroSlide slide3 = new IntroSlide();
            slide3.setTitle(resources.getString(R.string.onboarding_title_3));
            slide3.setDescription(resources.getString(R.string.onboarding_desc_3));
            slide3.setImage(R.drawable.intro_quotes_3);

            // The fourth slide, with the permissions image, is the one whose button press triggers
            // the notification request.
            final IntroSlide slide4 = new IntroSlide();
            slide4.setTitle(resources.getString(R.string.onboarding_title_4));
            slide4.setImage(R.drawable.intro_perms);
            slide4.setDescription(resources.getString(R.string.onboarding_desc_4));

            slidesList.add(slide1);
            slidesList.add(slide2);
            slidesList.add(slide3);
            slidesList.add(slide4);

            // If anything above throws, slidesAdapter stays unset and onCreate goes on with it.
            slidesAdapter = new IntroSlidesAdapter(IntroActivity.this, slidesList);
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

}
