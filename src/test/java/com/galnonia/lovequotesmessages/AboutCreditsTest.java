/*
 * Robolectric tests of the About and Credits screens. The About screen is opened from the main
 * drawer, its version and support texts are checked, and its share, rate and email rows are
 * clicked so the intents they start can be inspected. With the network removed, rating must show a
 * toast and start nothing. The Credits text must carry clickable links that open their URL. The
 * preference singleton is cleared before each test, and nextStarted drains the recorded activity
 * starts to find the wanted intent.
 */
package com.galnonia.lovequotesmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.galnonia.lovequotesmessages.activities.AboutActivity;
import com.galnonia.lovequotesmessages.activities.CreditsActivity;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.util.PreferenceStore;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The About screen's texts and rows, and the Credits screen's links. */
@RunWith(RobolectricTestRunner.class)
public class AboutCreditsTest {

    /**
     * The Robolectric application, used as the context for intents and system services and as the
     * source of expected strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetSingletons() throws Exception {
        // Clears PreferenceStore's private static instance field by reflection, so a store held
        // from an earlier test is dropped before this one runs.
        Field instance = PreferenceStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aboutFromTheDrawerShowsVersionAndSupportAndItsRowsFireTheirIntents() {
        // setup runs create, start and resume. Idling the main looper then runs any posted work
        // before the drawer item is triggered.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_about, 0);
        // Robolectric only records activity starts, so the About screen is built here from the
        // intent MainActivity started.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, nextStarted(main, AboutActivity.class)).setup().get();

        assertEquals("version: 1.0", text(about, R.id.about_version));
        assertEquals(app.getString(R.string.about_support), text(about, R.id.about_support));

        about.findViewById(R.id.shareTextViewId).performClick();
        // The share row starts a wrapping intent, and the actual ACTION_SEND intent sits in its
        // EXTRA_INTENT extra.
        Intent share = nextStarted(about, null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + app.getPackageName()));

        about.findViewById(R.id.rateImageViewId).performClick();
        // While online, rating opens a market: URI for this package.
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted(about, null).getDataString());

        about.findViewById(R.id.emailTextViewId).performClick();
        Intent mail = nextStarted(about, null).getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail intent is expected to carry a mailto selector, with the developer address as
        // its first recipient.
        assertEquals("mailto", mail.getSelector().getData().getScheme());
        assertEquals(app.getString(R.string.email_developer), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void rateWhileOfflineShowsAMessageInsteadOfTheStore() {
        // With no active network info, the app sees the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
        about.findViewById(R.id.rateTextViewId).performClick();
        assertEquals(app.getString(R.string.no_network_msg), ShadowToast.getTextOfLatestToast());
        // Proves the store was never opened: no activity start was recorded.
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void creditsShowTheHtmlWithLinksThatOpen() {
        CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class, new Intent(app, CreditsActivity.class)).setup().get();
        TextView view = credits.findViewById(R.id.librariesCredits);
        assertTrue(view.getText().toString().contains("Glide"));
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
        // Collects every URLSpan across the whole text; at least one must exist.
        URLSpan[] links = ((Spanned) view.getText()).getSpans(0, view.getText().length(), URLSpan.class);
        assertTrue(links.length > 0);

        // Clicks the first span the way the link movement method would, which should start
        // ACTION_VIEW on exactly that span's URL.
        links[0].onClick(view);
        Intent open = shadowOf(credits).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(links[0].getURL(), open.getDataString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next activity started from that screen, of that class (any class for null). */
    private static Intent nextStarted(Activity from, Class<?> cls) {
        // Runs one second of main-looper time first, so starts that were posted or delayed are
        // recorded before the queue is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pops recorded starts in order. Intents of other classes are consumed and discarded here,
        // so a later call cannot see them.
        for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null; intent = shadowOf(from).getNextStartedActivity()) {
            // An intent without a component, such as a wrapping chooser, matches only when cls is
            // null.
            if (cls == null || (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName()))) {
                return intent;
            }
        }
        // Reached when the queue empties without a match, which fails the test.
        throw new AssertionError("nothing started");
    }
}
