/*
 * Exercises NotificationListActivity over reminders saved in PreferenceStore. The list shows them
 * sorted by time, followed by a tips row. Adding, switching, editing or deleting a reminder must
 * keep the shadow AlarmManager in step with each stored reminder's on flag. Alarms are read as a
 * map from PendingIntent request code, which is the reminder's alarm ID, to hour * 100 + minute,
 * so one comparison covers both which alarm it is and when it fires. Rows are reached by forcing a
 * RecyclerView measure and layout, and the main looper is idled after each tap so pickers and
 * menus appear.
 */
package com.galnonia.lovequotesmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.widget.TextView;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.lovequotesmessages.activities.ArticleSourceActivity;
import com.galnonia.lovequotesmessages.activities.NotificationListActivity;
import com.galnonia.lovequotesmessages.models.ReminderAlarm;
import com.galnonia.lovequotesmessages.scheduling.AlarmReceiver;
import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.PreferenceStore;
import com.google.android.material.timepicker.MaterialTimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import alarms.AlarmHelper;
import standin.WebStandIn;

/** The reminders list: stored reminders, one daily alarm each, add, switch, edit, delete, tips. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemindersListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PreferenceStore prefs;

    @Before
    public void reset() throws Exception {
        Field instance = PreferenceStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        prefs = PreferenceStore.getInstance(app);
        // The static flag is turned off before any activity starts.
        AdManager.bannerAdsEnabled = false;
    }

    @Test
    public void listsTheStoredRemindersByTimeAndTheTipsRowOpensTheTipsPage() throws Exception {
        // Saved out of order and with one reminder off. The expected 815, 905, 930 shows that the
        // list sorts by hour and then by minute, whatever the on flag.
        store(9, 30, 1, true);
        store(8, 15, 2, true);
        store(9, 5, 3, false);
        NotificationListActivity list = start();
        assertEquals(Arrays.asList(815, 905, 930), times(list.alarmsList));
        // Position 3 is the tips row after the three reminders. The check requires its start icon
        // to be shorter than the row.
        TextView tipsRow = (TextView) row(list, 3);
        assertTrue(tipsRow.getCompoundDrawablesRelative()[0].getBounds().height() < tipsRow.getHeight());

        try (WebStandIn web = WebStandIn.start(0, new File("stubs/data/web"))) {
            // The property points the app at the server's baseUrl only while it runs, and finally
            // clears it so later tests never see it.
            System.setProperty("app.web.url", web.baseUrl());
            row(list, 3).performClick();
            Intent tips = shadowOf(list).getNextStartedActivity();
            assertEquals(ArticleSourceActivity.class.getName(), tips.getComponent().getClassName());
            assertEquals(app.getString(R.string.notification_tips_title), tips.getStringExtra("SOURCE_TITLE"));
            assertFalse(tips.getBooleanExtra("SHOW_SOURCE", true));
            String url = tips.getStringExtra("SOURCE_URL");
            assertTrue(url.startsWith(web.baseUrl() + "notification_tips/index.html?appName="));
            // Spaces in the URL, for example in the appName value, are percent-encoded before
            // fetching, since URL does not encode them itself.
            try (InputStream page = new URL(url.replace(" ", "%20")).openStream()) {
                assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Not getting your daily quotes?"));
            }
        } finally {
            System.clearProperty("app.web.url");
        }
    }

    @Test
    public void twoRemindersAtDifferentTimesHaveAnAlarmEachAndOneTurnedOffKeepsTheOther() throws Exception {
        // An hour two ahead of now, wrapped by % 24, so at 23:xx it gives (23 + 2) % 24 = 1.
        int later = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        store(later, 0, 0, false);
        NotificationListActivity list = start();
        ((androidx.appcompat.widget.SwitchCompat) row(list, 0).findViewById(R.id.reminderSwitch)).setChecked(true);
        // The ID is read after the switch is turned on, so it is whatever switching on left on the
        // reminder.
        int switchedOn = ((ReminderAlarm) list.alarmsList.get(0)).getAlarmID();

        list.findViewById(R.id.addReminderBtn).performClick();
        // Add opens the picker, and pickTime accepts the time it shows. That time is read back
        // from the picker to build the expected value.
        MaterialTimePicker picker = pickTime(list);
        Map<Integer, Integer> alarms = alarms();
        assertEquals(2, alarms.size());
        // remove drops the switched-on reminder's entry, leaving only the added reminder's key in
        // the map.
        assertEquals(later * 100, (int) alarms.remove(switchedOn));
        int added = alarms.keySet().iterator().next();
        assertEquals(picker.getHour() * 100 + picker.getMinute(), (int) alarms.get(added));

        // The position is looked up again because the added reminder may have shifted the sorted
        // list.
        int at = list.alarmsList.indexOf(reminder(list, switchedOn));
        ((androidx.appcompat.widget.SwitchCompat) row(list, at).findViewById(R.id.reminderSwitch)).setChecked(false);
        assertEquals(Arrays.asList(added), new ArrayList<>(alarms().keySet()));
        // Only the added reminder may still be stored as on.
        for (ReminderAlarm stored : prefs.getAlarms()) {
            assertEquals(stored.getAlarmID() == added, stored.isAlarmOn());
        }
    }

    @Test
    public void editReplacesTheReminderAlarmAndDeleteCancelsIt() throws Exception {
        // AlarmHelper schedules a 7:45 alarm and returns its ID, which the stored reminder reuses,
        // so the edit starts from a scheduled alarm.
        int old = AlarmHelper.scheduleAlarm(app, 7, 45);
        store(7, 45, old, true);
        NotificationListActivity list = start();

        row(list, 0).performClick();
        menuItem(R.id.action_edit_reminder);
        // The picker keeps its shown time, and the asserts expect 7:45 under a new alarm ID that
        // replaces the old one.
        pickTime(list);
        int edited = ((ReminderAlarm) prefs.getAlarms().get(0)).getAlarmID();
        assertEquals(1, prefs.getAlarms().size());
        assertEquals(Arrays.asList(edited), new ArrayList<>(alarms().keySet()));
        assertEquals(745, (int) alarms().get(edited));
        assertTrue(edited != old);

        row(list, 0).performClick();
        menuItem(R.id.action_delete_reminder);
        assertTrue(alarms().isEmpty());
        assertTrue(prefs.getAlarms().isEmpty());
        // The one remaining item is the tips row.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aGrantGivenInTheAppSettingsReschedulesOnlyTheRemindersSwitchedOn() throws Exception {
        store(8, 0, 1, true);
        store(9, 0, 2, false);
        ActivityController<NotificationListActivity> controller = Robolectric.buildActivity(NotificationListActivity.class,
                new Intent(app, NotificationListActivity.class)).setup();
        // A denied result for request code 222 is expected to show an AlertDialog. Its positive
        // button is pressed before the grant.
        controller.get().onRequestPermissionsResult(222, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Pausing and resuming after the grant is the point where the activity must reschedule the
        // on reminders.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();

        // Only 800, the 8:00 reminder that is on. The 9:00 reminder stays off and unscheduled.
        assertEquals(Arrays.asList(800), new ArrayList<>(alarms().values()));
        for (ReminderAlarm stored : prefs.getAlarms()) {
            assertEquals(stored.getHour() == 8, stored.isAlarmOn());
        }
    }

    // ---- helpers ----

    private void store(int hour, int minute, int alarmID, boolean on) {
        // Saves a reminder with a fixed alarm ID without scheduling anything.
        ReminderAlarm alarm = new ReminderAlarm(hour, minute, on);
        alarm.setAlarmID(alarmID);
        prefs.saveAlarm(alarm);
    }

    private NotificationListActivity start() {
        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class,
                new Intent(app, NotificationListActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return list;
    }

    /** Taps OK on the time picker the list opened, on the time it shows. */
    private static MaterialTimePicker pickTime(NotificationListActivity list) {
        ShadowLooper.idleMainLooper();
        // The picker is found by its fragment tag "chipStartDate".
        MaterialTimePicker picker = (MaterialTimePicker) list.getSupportFragmentManager().findFragmentByTag("chipStartDate");
        // OK is clicked without changing the time, so the picker's current time is the one
        // applied.
        picker.requireDialog().findViewById(R.id.material_timepicker_ok_button).performClick();
        ShadowLooper.idleMainLooper();
        return picker;
    }

    private static void menuItem(int id) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item is fired through the shadow's recorded listener, the same path a tap on the
        // item takes.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
    }

    /** The daily alarms to AlarmReceiver: request code to the time they fire, as hour * 100 + minute. */
    private Map<Integer, Integer> alarms() {
        // A TreeMap keeps request codes in ascending order, so keySet lists compare
        // deterministically. An alarm repeating a request code replaces the earlier entry.
        Map<Integer, Integer> alarms = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Every scheduled alarm must target AlarmReceiver and repeat daily, or the helper
            // fails the test.
            assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(alarm.getTriggerAtMs());
            // A 7:45 trigger is stored as 7 * 100 + 45 = 745.
            alarms.put(shadowOf(alarm.operation).getRequestCode(), time.get(Calendar.HOUR_OF_DAY) * 100 + time.get(Calendar.MINUTE));
        }
        return alarms;
    }

    private static List<Integer> times(List<?> reminders) {
        List<Integer> times = new ArrayList<>();
        for (Object reminder : reminders) {
            // Uses the same hour * 100 + minute encoding as alarms(), so 8:15 becomes 815.
            times.add(((ReminderAlarm) reminder).getHour() * 100 + ((ReminderAlarm) reminder).getMinute());
        }
        return times;
    }

    private static ReminderAlarm reminder(NotificationListActivity list, int alarmID) {
        for (Object reminder : list.alarmsList) {
            if (((ReminderAlarm) reminder).getAlarmID() == alarmID) {
                return (ReminderAlarm) reminder;
            }
        }
        throw new AssertionError("no reminder " + alarmID);
    }

    private static View row(NotificationListActivity list, int position) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // A fixed 480 by 2000 px measure and layout makes the RecyclerView bind view holders.
        // Without it, findViewHolderForAdapterPosition returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }
}
