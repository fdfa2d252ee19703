/*
 * Covers where a launcher start lands. With onboarding not done, AppStartTest.startLauncher opens
 * IntroActivity, whose four slides end in a notification-permission request. Its answer sets the
 * onboarding flag and leads through SplashScreenActivity to MainActivity. The launch-count tests
 * show that a count of 10 with onboarding off still opens the intro while 11 goes to MainActivity,
 * and that each start raises the stored count that MainActivity mirrors in appLaunchCount.
 */
package com.galnonia.lovequotesmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.galnonia.lovequotesmessages.activities.IntroActivity;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.activities.SplashScreenActivity;
import com.galnonia.lovequotesmessages.util.PreferenceStore;
import com.google.android.material.button.MaterialButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The app's start: IntroActivity (first start), SplashScreenActivity (launch count), MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    private PreferenceStore prefs;

    @Before
    public void freshInstall() {
        prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        // Both values are written before every test, so each one starts from a known onboarding
        // flag and launch count.
        prefs.putBoolean("KEY_APP_ONBOARDING", false);
        prefs.putInt("KEY_APP_LAUNCH_COUNT", 0);
    }

    @Test
    public void firstStartWalksThroughTheSlidesToTheHomeScreen() throws Exception {
        IntroActivity intro = (IntroActivity) AppStartTest.startLauncher();
        ViewPager2 pager = intro.findViewById(R.id.pager);
        LinearLayout dots = intro.findViewById(R.id.layout_dots);
        MaterialButton next = intro.findViewById(R.id.next);
        assertTrue(texts(intro).contains(intro.getString(R.string.onboarding_title_1)));
        // One dot per slide, four in all.
        assertEquals(4, dots.getChildCount());

        // Three clicks move to pages 1, 2 and 3. The button reads "Next" until the last slide,
        // where it becomes "Start".
        for (int page = 1; page < 4; page++) {
            assertEquals("Next", next.getText().toString());
            next.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals("Start", next.getText().toString());
        // The current dot uses colorPrimary, and the first dot must differ from it.
        int selected = ContextCompat.getColor(intro, R.color.colorPrimary);
        assertEquals(selected, dotColor(dots, 3));
        assertTrue(dotColor(dots, 0) != selected);

        // Start on the last slide asks for the notification permission (API 33+); its answer
        // ends the intro.
        next.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // Even a denial ends the intro, storing onboarding as done.
        intro.onRequestPermissionsResult(111, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        assertTrue(prefs.getBoolean("KEY_APP_ONBOARDING", false));
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(intro).peekNextStartedActivity().getComponent().getClassName());
        Activity home = AppStartTest.followStarts(intro);
        assertTrue(home instanceof MainActivity);
        assertTrue(texts(home).contains("Love Quotes"));
    }

    @Test
    public void laterStartsSkipTheIntroOnceOnboardedOrAfterTenLaunches() throws Exception {
        prefs.putBoolean("KEY_APP_ONBOARDING", true);
        // Once onboarded, the launcher goes to MainActivity.
        assertTrue(AppStartTest.startLauncher() instanceof MainActivity);

        prefs.putBoolean("KEY_APP_ONBOARDING", false);
        prefs.putInt("KEY_APP_LAUNCH_COUNT", 10);
        assertTrue(AppStartTest.startLauncher() instanceof IntroActivity);
        prefs.putInt("KEY_APP_LAUNCH_COUNT", 11);
        assertTrue(AppStartTest.startLauncher() instanceof MainActivity);
    }

    @Test
    public void eachStartCountsOneLaunchThatMainActivityReads() throws Exception {
        prefs.putBoolean("KEY_APP_ONBOARDING", true);
        prefs.putInt("KEY_APP_LAUNCH_COUNT", 3);
        // Starting from 3, each launch adds one, giving 4 and then 5. MainActivity's static
        // appLaunchCount must match the stored value.
        for (int launch = 4; launch <= 5; launch++) {
            AppStartTest.startLauncher();
            assertEquals(launch, prefs.getInt("KEY_APP_LAUNCH_COUNT", 0));
            assertEquals(launch, MainActivity.appLaunchCount);
        }
    }

    private static int dotColor(LinearLayout dots, int index) {
        // Each dot's drawable is a GradientDrawable, and its color state list's default color is
        // the dot's color.
        return ((GradientDrawable) ((ImageView) dots.getChildAt(index)).getDrawable()).getColor().getDefaultColor();
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        AppStartTest.collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }
}
