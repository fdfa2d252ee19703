/*
 * Tests SettingsActivity through its real SettingsFragment list. Each check finds a preference's
 * row by key, scrolls it into view, lays the list out and clicks the row. It then reads default
 * SharedPreferences, PreferenceStore or the shadow AlarmManager to see the effect. The controller
 * from the latest open call is kept in a field, so a test can reach the activity produced by a
 * recreate. assertAlarmAt is static because ReminderTest uses it too, as the common definition of
 * a correct daily reminder alarm.
 */
package com.galnonia.lovequotesmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.lovequotesmessages.activities.CreditsActivity;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.activities.SettingsActivity;
import com.galnonia.lovequotesmessages.fragments.SettingsFragment;
import com.galnonia.lovequotesmessages.scheduling.AlarmReceiver;
import com.galnonia.lovequotesmessages.scheduling.AlarmScheduler;
import com.galnonia.lovequotesmessages.util.PreferenceStore;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

/** The settings screen on its real preference list: switches, reminder time, night mode, credits. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SettingsActivity> controller;

    @Before
    public void resetSingletons() throws Exception {
        Field instance = PreferenceStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void drawerOpensSettingsAndCreditsRowOpensCredits() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Runs the drawer menu action by its ID without opening the drawer.
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Intent settings = nextStarted(main, SettingsActivity.class);

        SettingsActivity activity = open(settings);
        row(activity, R.string.key_credit_quality).performClick();
        assertNotNull(nextStarted(activity, CreditsActivity.class));
    }

    @Test
    public void notificationSwitchCancelsAndReschedulesTheDailyAlarm() {
        SettingsActivity activity = open(new Intent(app, SettingsActivity.class));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Preference reminder = preference(activity, R.string.key_reminder_datetime);

        // An 8:00 alarm is set first, so turning the switch off has something to cancel.
        AlarmScheduler.scheduleAlarm(app, AlarmReceiver.class, 8, 0);
        // The first click turns the switch off. The test then checks the stored false, the
        // cancelled alarm and the disabled reminder-time row.
        row(activity, R.string.key_notification_enable).performClick();
        assertFalse(defaultPrefs().getBoolean(app.getString(R.string.key_notification_enable), true));
        // peek does not remove, so null here means no alarm is scheduled at all.
        assertNull("switch off cancels", alarms.peekNextScheduledAlarm());
        assertFalse(reminder.isEnabled());

        // Turning the switch back on must schedule 8:00 again and re-enable the time row.
        row(activity, R.string.key_notification_enable).performClick();
        assertAlarmAt(alarms.getNextScheduledAlarm(), 8, 0);
        assertTrue(reminder.isEnabled());
    }

    @Test
    public void pickingAReminderTimeStoresItAndReschedules() {
        SettingsActivity activity = open(new Intent(app, SettingsActivity.class));
        row(activity, R.string.key_reminder_datetime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets 21:05 in the dialog, and the positive button delivers it to the dialog's
        // listener.
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The time is stored as a zero-padded "HH:mm" string, so 21:05 becomes "21:05".
        assertEquals("21:05", PreferenceStore.getInstance(app).getString("KEY_NOTIFICATION_DATE_TIME", null));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertAlarmAt(alarms.getNextScheduledAlarm(), 21, 5);
    }

    @Test
    public void nightModeSwitchRecreatesInNightThemeAndAppAppliesItAtStart() {
        SettingsActivity activity = open(new Intent(app, SettingsActivity.class));
        row(activity, R.string.key_Night_Mode).performClick();
        // Idling lets the recreate happen. The test expects controller.get() to return the new
        // instance afterwards.
        ShadowLooper.idleMainLooper();

        assertTrue(defaultPrefs().getBoolean(app.getString(R.string.key_Night_Mode), false));
        SettingsActivity recreated = controller.get();
        assertTrue("recreated", recreated != activity);
        // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits.
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                recreated.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);

        // Resets the default night mode to NO, then reruns Application.onCreate, which must read
        // the stored switch and set MODE_NIGHT_YES.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void otherSwitchesStoreTheirValuesWhereTheirReadersLook() {
        SettingsActivity activity = open(new Intent(app, SettingsActivity.class));
        // Parallel arrays: each key with its default. A single click must store the opposite, for
        // example vibrate goes from true to false. The key is the failure message.
        int[] keys = {R.string.key_vibrate, R.string.key_Plain_BG, R.string.key_video_notification_enable};
        boolean[] defaults = {true, false, true};
        for (int i = 0; i < keys.length; i++) {
            row(activity, keys[i]).performClick();
            assertEquals(app.getString(keys[i]), !defaults[i], defaultPrefs().getBoolean(app.getString(keys[i]), defaults[i]));
        }
    }

    private SettingsActivity open(Intent intent) {
        // setup takes the activity through create, start and resume, and the controller is kept
        // for later recreate checks.
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static Preference preference(SettingsActivity activity, int keyRes) {
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        return fragment.findPreference(activity.getString(keyRes));
    }

    /** The list row of the preference with that key, scrolled into view. */
    private static View row(SettingsActivity activity, int keyRes) {
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        RecyclerView list = fragment.getListView();
        Preference preference = preference(activity, keyRes);
        // The preference adapter maps a Preference to its list position through
        // PreferencePositionCallback.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(preference);
        list.scrollToPosition(position);
        // Measuring and laying out at the list's own size after the scroll binds the holder.
        // Otherwise findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private SharedPreferences defaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static Intent nextStarted(android.app.Activity from, Class<?> cls) {
        // Idles a second of main-looper time first, so delayed activity starts are recorded.
        // Non-matching intents are dropped from the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null; intent = shadowOf(from).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " started");
    }

    /** A daily RTC_WAKEUP alarm for AlarmReceiver at the next hour:minute. */
    static void assertAlarmAt(ShadowAlarmManager.ScheduledAlarm alarm, int hour, int minute) {
        assertNotNull("alarm set", alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        long now = Calendar.getInstance().getTimeInMillis();
        // The trigger may be up to a minute before now and at most one day after it, so only the
        // next occurrence passes.
        assertTrue("after now", alarm.getTriggerAtMs() > now - 60_000);
        assertTrue("within a day", alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
    }
}
