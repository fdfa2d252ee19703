package com.galnonia.lovequotesmessages;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.lovequotesmessages.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does (the Application from the manifest, then the launcher activity
 * that the package manager resolves), prints the texts on its screen and writes
 * target/screenshot.png. The README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsOnTheHomeScreenWithTheCategoryCards() throws Exception {
        // A later start: the intro was done on the first one (StartFlowTest walks through it).
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("KEY_APP_ONBOARDING", true);
        // Follows the handovers, so this is the screen that stays, not the launcher entry.
        Activity activity = startLauncher();
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        for (String text : texts) {
            System.out.println("screen: " + text);
        }
        // Taken before scrolling, so the picture shows the first screen.
        writeScreenshot(activity, new File("target/screenshot.png"));
        // The rest of the list: scrolled to its end.
        RecyclerView list = activity.findViewById(R.id.catlist_recycler_main_view);
        // A RecyclerView only has views for laid-out items. Scrolling to the end lets the lower
        // cards be collected. An empty adapter would give position -1.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        // The list may now hold duplicates; only containment is checked.
        collectTexts(list, texts);
        for (String card : new String[]{"Love Messages", "Love Quotes", "Love Poems", "Love Tips"}) {
            assertTrue(card + " in " + texts, texts.contains(card));
        }
    }

    /**
     * The launcher activity of this package, started with the launcher's intent, then the
     * activities it hands over to (IntroActivity, SplashScreenActivity, MainActivity).
     */
    static Activity startLauncher() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Null when the package has no launcher activity, and start would then fail on it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return followStarts(start(launch));
    }

    /** While the activity finishes, starts the activity it opened, as Android would. */
    static Activity followStarts(Activity activity) throws Exception {
        // Each finishing activity hands over to the one it started. If one finishes without
        // starting another, the next intent is null and start throws.
        while (activity.isFinishing()) {
            activity = start(Shadows.shadowOf(activity).getNextStartedActivity());
        }
        return activity;
    }

    static Activity start(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the component is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs work already posted, such as a handover, before the caller checks isFinishing.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static void collectTexts(View view, List<String> texts) {
        // Hidden and empty texts are skipped, so only what is on screen is collected.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    static void writeScreenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ when missing. Its result is ignored, since the directory may already
        // exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
