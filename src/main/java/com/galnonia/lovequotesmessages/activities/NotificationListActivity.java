/*
 * Shows the saved daily reminders in a list sorted by time and lets the user add, edit, switch on
 * or off and delete them. onCreate loads the alarms from PreferenceStore and wires the toolbar and
 * buttons to listener objects that get this activity. It then calls checkAutoStart, which builds
 * the adapter and decides whether the auto-start button and the notification-permission banner
 * show. The listeners and this class share state through public fields: selectedAlarm must be set
 * before editSelectedAlarm, deleteAlarm or showAlarmMoreOptions run, and reloadRequired records
 * that stored alarms changed. When pendingNotifChecked is set and notification permission is now
 * granted, onResume reschedules every enabled alarm and rebuilds the adapter.
 */
package com.galnonia.lovequotesmessages.activities;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import handlers.ReminderToggleCallback;

import callbacks.ReminderClickCallback;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.models.ReminderAlarm;

import com.google.android.gms.ads.AdView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import listeners.DelayedRunnable;
import listeners.MenuItemListener;
import listeners.SettingsDialogListener;
import listeners.TimePickListener;
import listeners.ToolbarListener;
import listeners.XiaomiDialogListener;

import adapters.NotificationAdapter;

import java.util.ArrayList;
import java.util.Collections;

import alarms.AlarmHelper;

import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.AppUtils;
import utils.AutoStartHelper;
import com.galnonia.lovequotesmessages.util.PreferenceStore;

/**
 * Used to display list of notification/reminders
 */
@SuppressWarnings({"SameParameterValue"})
public class NotificationListActivity extends AppCompatActivity {
    // Root layout; onBackPressed anchors its snackbar here.
    public LinearLayout layoutMainContainer = null;
    // Holds this activity once onCreate runs; it is null before then, so methods that use it throw
    // if called earlier.
    public NotificationListActivity activityContext = null;
    public MaterialButton autoStartButton = null;
    public MaterialButton addReminderBtn = null;
    public RecyclerView recyclerView = null;
    public NotificationAdapter adapter = null;
    // Raw list holding ReminderAlarm items. onCreate and onResume replace it from storage, and
    // setupAdapter sorts it in place and hands the same object to the adapter.
    public ArrayList alarmsList = null;
    // Set by the list's callbacks before a menu or edit action. If it is null, editSelectedAlarm,
    // deleteAlarm and showAlarmMoreOptions throw, and their catch blocks log the error.
    public ReminderAlarm selectedAlarm = null;
    public PreferenceStore preferences = null;
    // Set to true by editSelectedAlarm and deleteAlarm whenever stored alarms are about to change.
    public boolean reloadRequired = false;
    // True when AutoStartHelper finds an auto-start intent for this device; it drives the
    // auto-start button's visibility.
    public boolean isAutoStartRequired = false;
    // True only when the manufacturer or brand check in checkAutoStart matches.
    public boolean isXiaomi = false;
    // Auto-start settings intent from AutoStartHelper; null means none was found.
    public Intent originalIntent = null;
    public Dialog dialogXiaomi = null;
    public LinearLayout notifPermissionContainer = null;
    // onResume acts only while this is true and clears it straight away, so each set triggers one
    // recheck.
    public boolean pendingNotifChecked = false;
    public final String className = getClass().getSimpleName();
    public FirebaseAnalytics firebaseAnalytics;
    public Dialog progressDialog;
    // Read from the default shared preferences with true as the default. Only when it is false
    // does a back press with enabled alarms open SettingsActivity.
    public boolean isOptionsDiaUnderstandingFirst;
    public AdView adView;
    public FrameLayout adContainer;

    /**
     * Open the time picker for the selected alarm
     */
    public static void editSelectedAlarm(NotificationListActivity activity) {
        try {
            activity.reloadRequired = true;
            // Seeds the picker with the alarm's current hour and minute. It passes true as
            // isAlreadyScheduled, which TimePickListener receives for this edit.
            activity.showTimePicker(activity.selectedAlarm.getHour(), activity.selectedAlarm.getMinute(), activity.activityContext, true);
        } catch (Exception e) {
            // Any failure, such as a null selectedAlarm, is only logged and no picker opens.
            AppUtils.logException(e);
        }
    }

    /**
     * Open the page with tips about notifications
     */
    public static void openNotificationTips(NotificationListActivity activity) {
        try {
            // The app's display name is appended as the appName query value, and AppUtils.buildUrl
            // turns the relative page path into the address to load.
            String url = AppUtils.buildUrl("notification_tips/index.html?appName=" + activity.getString(R.string.app_name));
            // ArticleSourceActivity reads the page from these extras: the address, a title string,
            // and SHOW_SOURCE set to false.
            Intent intent = new Intent(activity.activityContext, ArticleSourceActivity.class);
            intent.putExtra("SOURCE_URL", url);
            intent.putExtra("SOURCE_TITLE", activity.getString(R.string.notification_tips_title));
            intent.putExtra("SHOW_SOURCE", false);
            activity.startActivity(intent);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Sort the alarms by hour, then by minute within the same hour
     */
    public static void sortAlarms(ArrayList list) {
        // Two exchange passes. The first orders items by hour. The second, where two items share
        // an hour, swaps them so the smaller minute comes first. Example: [(9,30),(8,15),(9,5)]
        // becomes [(8,15),(9,30),(9,5)] after the first pass, and the second pass swaps the two 9
        // o'clock items to give [(8,15),(9,5),(9,30)]. An empty list runs no loops.
        try {
            for (int i = 0; i < list.size(); i++) {
                for (int j = i + 1; j <= list.size() - 1; j++) {
                    // For each i, every later item with a smaller hour is swapped into slot i, so
                    // slot i ends the inner loop holding the smallest remaining hour.
                    if (((ReminderAlarm) list.get(i)).getHour() > ((ReminderAlarm) list.get(j)).getHour()) {
                        Collections.swap(list, i, j);
                    }
                }
            }
            for (int i = 0; i < list.size(); i++) {
                for (int j = i + 1; j <= list.size() - 1; j++) {
                    // After the first pass, items with the same hour sit next to each other, so
                    // this only reorders within one hour group.
                    if (((ReminderAlarm) list.get(i)).getHour() == ((ReminderAlarm) list.get(j)).getHour()) {
                        ReminderAlarm first = (ReminderAlarm) list.get(i);
                        ReminderAlarm second = (ReminderAlarm) list.get(j);
                        try {
                            if (first.getMinute() > second.getMinute()) {
                                Collections.swap(list, list.indexOf(first), list.indexOf(second));
                            }
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A null item or a non-ReminderAlarm item throws here; the list is left partly sorted
            // and the error is logged.
            AppUtils.logException(e);
        }
    }

    /**
     * Check for auto-start and xiaomi alert
     */
    public final void checkAutoStart() {
        try {
            // The adapter is built first, so the list appears even if the auto-start checks below
            // fail.
            setupAdapter();
            try {
                // A null result means the device has no auto-start screen, so auto-start is
                // recorded as given and the button is hidden.
                originalIntent = AutoStartHelper.getAutoStartIntent(activityContext);
                if (originalIntent != null) {
                    isAutoStartRequired = true;
                    // This flag decides whether the auto-start dialog has already been shown.
                    boolean hasbeenShown = preferences.getBoolean("KEY_XIAOMI_ALERT");
                    boolean isXiaomiDevice = false;
                    try {
                        // Manufacturer and brand are compared case-insensitively. The dialog
                        // appears only when one matches and the flag is still false.
                        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "xiaomi".equalsIgnoreCase(Build.BRAND)) {
                            isXiaomiDevice = true;
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                    isXiaomi = isXiaomiDevice;
                    if (isXiaomi) {
                        if (!hasbeenShown) {
                            showXiaomiAlert();
                        }
                    }
                } else {
                    isAutoStartRequired = false;
                    preferences.putBoolean("KEY_AUTO_START_GIVEN", true);
                }
                // The button may be missing from the layout, so it is hidden or shown only when it
                // exists.
                if (autoStartButton != null)
                    autoStartButton.setVisibility(isAutoStartRequired ? View.VISIBLE : View.GONE);
                // Update notification permission banner (Android 13+)
                updatePermissionBanner();

            } catch (Exception e) {
                // On failure the progress dialog is closed so it cannot stay on screen.
                AppUtils.dismissDialog(progressDialog);
                AppUtils.logException(e);
            }
        } catch (Exception e) {
            // This outer catch closes the dialog but does not log.
            AppUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * Create the adapter
     */
    public final void setupAdapter() {
        try {
            // Calling size() makes a null alarmsList throw before a new adapter replaces the old
            // one; the catch below then keeps the previous adapter.
            alarmsList.size();
            // The list is sorted in place and the adapter gets the same object, so the adapter's
            // rows follow alarmsList's order. Later removals from alarmsList also change the list
            // the adapter holds.
            sortAlarms(alarmsList);

            // Assign data to the adapter
            ArrayList list = alarmsList;
            NotificationAdapter newAdapter = new NotificationAdapter();
            newAdapter.lastPosition = -1;
            newAdapter.onAttach = true;
            newAdapter.alarmList = list;
            adapter = newAdapter;

            // Assign the adapter to the Recycler View
            recyclerView.setAdapter(newAdapter);
            NotificationAdapter currentAdapter = adapter;
            // Each rebuild gives the new adapter its own click and toggle callbacks, and each
            // callback is handed this activity.
            currentAdapter.onItemClickListener = new ReminderClickCallback(22, this);
            currentAdapter.onToggleListener = new ReminderToggleCallback(19, this);
        } catch (Exception e) {
            AppUtils.dismissDialog(progressDialog);
            AppUtils.logException(e);
        }
    }

    /**
     * Show a dialog to open settings page
     */
    public final void showSettingsDialog() {
        try {
            /* Initialize */
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activityContext);
            builder.setCancelable(true);

            /* Toggle the message & tag */
            builder.setTitle(getString(R.string.did_settings, getResources().getString(R.string.app_name)));
            builder.setMessage(getString(R.string.msg_settings));
            // Both buttons use SettingsDialogListener, told apart by its second argument.
            builder.setPositiveButton("APP SETTINGS", new SettingsDialogListener(this, 0));
            builder.setNegativeButton(getString(R.string.btn_not_now), new SettingsDialogListener(this, 1));
            builder.create().show();

            // Send firebaseAnalytics
            AppUtils.logEvent(firebaseAnalytics, className, "OPEN_SETTINGS_DIALOG", "SHOW_DIALOG");
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Delete the selected alarm and cancel its schedule
     */
    public final void deleteAlarm() {
        try {
            // Storage is updated first, then the system schedule is cancelled by the alarm's ID,
            // then the in-memory list.
            reloadRequired = true;
            preferences.deleteAlarm(selectedAlarm);
            AlarmHelper.cancelAlarm(activityContext, selectedAlarm.getAlarmID());

            /* Refresh the list */
            for (int i = 0; i < alarmsList.size(); i++) {
                ReminderAlarm alarm = (ReminderAlarm) alarmsList.get(i);
                if (alarm.getAlarmID() == selectedAlarm.getAlarmID())
                    alarmsList.remove(i);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Show time picker
     */
    public final void showTimePicker(int hour, int minute, Activity activityContext, boolean isAlreadyScheduled) {
        try {
            // Reads the device's 12/24-hour system setting for this context.
            boolean is24HourFormat = DateFormat.is24HourFormat(this);

            // The clock follows the system setting: 24-hour or 12-hour with AM/PM.
            MaterialTimePicker materialTimePicker = new MaterialTimePicker.Builder()
                    .setTimeFormat(is24HourFormat ? TimeFormat.CLOCK_24H : TimeFormat.CLOCK_12H)
                    .setHour(hour).setMinute(minute).build();

            // The builder's arguments hold the time; the title and modes are set on them.
            Bundle arguments = materialTimePicker.getArguments();
            // Clock input mode and zero resource IDs leave the picker on its defaults; only the title
            // is given as text.
            arguments.putInt("TIME_PICKER_INPUT_MODE", MaterialTimePicker.INPUT_MODE_CLOCK);
            arguments.putInt("TIME_PICKER_TITLE_RES", 0);
            // Add custom strings to different parts of the time picker
            CharSequence titleText = "Select a time";
            // The title is fixed English text rather than a string resource.
            arguments.putCharSequence("TIME_PICKER_TITLE_TEXT", titleText);
            arguments.putInt("TIME_PICKER_POSITIVE_BUTTON_TEXT_RES", 0);
            arguments.putInt("TIME_PICKER_NEGATIVE_BUTTON_TEXT_RES", 0);
            arguments.putInt("TIME_PICKER_OVERRIDE_THEME_RES_ID", 0);
            // The changed bundle is stored back before show(), because the fragment reads its
            // arguments when it is created.
            materialTimePicker.setArguments(arguments);

            // Add an OnClickListener to the positive button of the time picker
            materialTimePicker.addOnPositiveButtonClickListener(new TimePickListener(this, materialTimePicker, activityContext, isAlreadyScheduled));

            // Show the time picker
            materialTimePicker.show(getSupportFragmentManager(), "chipStartDate");
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }


    /**
     * Display the dialog for auto-start
     */
    public final void showXiaomiAlert() {
        try {
            Dialog xiaomiDialog = new Dialog(this, R.style.LightDialog);
            xiaomiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is not cancelable, so the back key and taps outside do not close it.
            xiaomiDialog.setCancelable(false);
            xiaomiDialog.setContentView(R.layout.dialog_xiaomi);
            xiaomiDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            // A transparent window background lets the layout's own background shape show.
            xiaomiDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

            TextView manualDesc = xiaomiDialog.findViewById(R.id.desc);
            manualDesc.setText(getResources().getString(R.string.xiaomi_desc, getResources().getString(R.string.app_name)));
            AppCompatImageView close = xiaomiDialog.findViewById(R.id.close);
            MaterialButton ok = xiaomiDialog.findViewById(R.id.btnOk);
            MaterialButton skip = xiaomiDialog.findViewById(R.id.btnSkip);
            // Both lookups use R.id.image, so image and imageView are the same view; it carries
            // both the animation and a click listener.
            AppCompatImageView image = xiaomiDialog.findViewById(R.id.image);
            AppCompatImageView imageView = xiaomiDialog.findViewById(R.id.image);

            // The background must be an animation-list drawable. Otherwise the cast below throws,
            // the catch logs it, and the dialog is never shown.
            imageView.setBackgroundResource(R.drawable.phone_animation_2);
            // Get the background, which has been compiled to an AnimationDrawable object
            AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
            // Start the animation
            frameAnimation.start();

            // All four views share XiaomiDialogListener, which gets this dialog and a number
            // telling the views apart.
            ok.setOnClickListener(new XiaomiDialogListener(this, xiaomiDialog, 5));
            skip.setOnClickListener(new XiaomiDialogListener(this, xiaomiDialog, 6));
            image.setOnClickListener(new XiaomiDialogListener(this, xiaomiDialog, 7));
            close.setOnClickListener(new XiaomiDialogListener(this, xiaomiDialog, 8));

            xiaomiDialog.show();

            // Send firebaseAnalytics
            AppUtils.logEvent(firebaseAnalytics, className, "XIAOMI_ALERT", "SHOW_DIALOG");
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the try block so every findViewById below can find its views.
        setContentView(R.layout.activity_notification_list);

        try {
            // Set first because the methods and listeners set up below use activityContext.
            activityContext = NotificationListActivity.this;
            layoutMainContainer = findViewById(R.id.container);

            // Only created here, not shown; the error paths dismiss it.
            progressDialog = AppUtils.createProgressDialog(this);
            // initialise firebase analytics
            firebaseAnalytics = FirebaseAnalytics.getInstance(NotificationListActivity.this);
            // Initialize ads if allowed
            try {
                adContainer = findViewById(R.id.ad_container);
                // The ad view exists only when banner ads are on. post() runs DelayedRunnable
                // after the container has been laid out.
                if (AdManager.bannerAdsEnabled) {
                    adView = new AdView(this);
                    adContainer.post(new DelayedRunnable(this, 0));
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            // This empty list remains only if loading preferences or alarms throws, so
            // setupAdapter still has a non-null list.
            alarmsList = new ArrayList<ReminderAlarm>();
            preferences = PreferenceStore.getInstance(NotificationListActivity.this);
            alarmsList = preferences.getAlarms();
            // Defaults to true when the preference has never been written.
            isOptionsDiaUnderstandingFirst = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(getResources().getString(R.string.is_options_dialog_understand_first), true);
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }

        try {
            // Initialize the toolbar
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.title_notification));
            setSupportActionBar(toolbar);
            // The toolbar's navigation button and the three buttons below use ToolbarListener,
            // each with a different number.
            toolbar.setNavigationOnClickListener(new ToolbarListener(this, 1));

            // Find the Recycler View
            recyclerView = findViewById(R.id.recycler_view);

            // Initialize the xiaomi devices button
            autoStartButton = findViewById(R.id.btnAutoStart);
            notifPermissionContainer = findViewById(R.id.notifPermissionContainer);
            // Add new reminder button
            addReminderBtn = findViewById(R.id.addReminderBtn);

            // Use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            // Use a linear layout manager- used to handle VERTICAL and  HORIZONTAL lists
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            // Specify layout orientation & view
            layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            // Initialize the material floating button
            FloatingActionButton floatingActionButton = findViewById(R.id.fab);
            floatingActionButton.setOnClickListener(new ToolbarListener(this, 4));

            // Initialize click listener for auto-start button
            autoStartButton.setOnClickListener(new ToolbarListener(this, 5));

            // Initialize click listener for Add New Reminder button
            addReminderBtn.setOnClickListener(new ToolbarListener(this, 6));

            // Check for auto-start and xiaomi alert
            checkAutoStart();

            // A Handler made without arguments uses the looper of the current thread, here the
            // main thread, to run DelayedRunnable after AppUtils.delayMillis.
            new Handler().postDelayed(new DelayedRunnable(this, 1), AppUtils.delayMillis);

        } catch (Exception e) {
            // Errors in view setup only close the progress dialog; they are not logged.
            AppUtils.dismissDialog(progressDialog);
        }

    }

    /**
     * Handle on permission result event
     *
     * @param requestCode  Request code for the given activity
     * @param permissions  Permissions requested
     * @param grantResults Results of the permissions asked
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 111 is the request made by updatePermissionBanner. A grant hides the banner. A
        // denial does nothing here, so the request is not immediately repeated.
        if (requestCode == 111) {
            // An empty results array, as when the request is interrupted, counts as not granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updatePermissionBanner();
            }
            return;
        }
        // For code 222, if the system will no longer show a rationale after a denial, the user is
        // sent toward app settings instead.
        if (requestCode == 222) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted: refresh banner (hidden)
                updatePermissionBanner();
                return;
            } else {
                // Permission denied; if blocked, guide to settings
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activityContext, Manifest.permission.POST_NOTIFICATIONS)) {
                    showSettingsDialog();
                }
            }
            return;
        }
    }

    /**
     * Reschedule the reminders once the notification permission is granted
     */
    @Override
    public final void onResume() {
        super.onResume();
        // The banner is refreshed before the permission check so its visibility matches the
        // current state even when permission is still denied.
        if (pendingNotifChecked) {
            updatePermissionBanner();
            pendingNotifChecked = false;
            boolean granted = (ContextCompat.checkSelfPermission(activityContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
            if (granted) {
                // Each alarm that is switched on is cancelled and scheduled again, because alarms
                // set while notifications were blocked may not post. scheduleAlarm returns a new
                // ID, so the stored copy is deleted under the old ID and saved under the new one.
                for (ReminderAlarm a : (ArrayList<ReminderAlarm>) alarmsList) {
                    if (!a.isAlarmOn()) continue;
                    preferences.deleteAlarm(a);
                    AlarmHelper.cancelAlarm(activityContext, a.getAlarmID());
                    int id = AlarmHelper.scheduleAlarm(activityContext, a.getHour(), a.getMinute());
                    a.setAlarmID(id);
                    a.setAlarmOn(true);
                    preferences.saveAlarm(a);
                }
                // Reloads from storage so the list holds the saved copies with their new IDs.
                alarmsList = preferences.getAlarms();
                // A new adapter on the list just loaded, so rows and toggles match its (sorted)
                // positions.
                setupAdapter();
                // After rescheduling, SettingsActivity opens; return ends onResume there.
                Intent settingsActivity = new Intent(NotificationListActivity.this, SettingsActivity.class);
                startActivity(settingsActivity);
                return;
            }
        }
    }

    /**
     * Finish, or show an ad and open the settings when at least one reminder is enabled
     */
    @Override
    public final void onBackPressed() {
        try {
            // With banner ads off, back simply finishes the activity.
            if (!AdManager.bannerAdsEnabled) {
                finish();
                return;
            }
            // The click counter goes up before the interstitial call, so the ad code sees this
            // press.
            AdManager.incrementUserClicks();
            AdManager.showInterstitialAds(NotificationListActivity.this, true);

            // Counts from storage rather than alarmsList, so it reflects what is saved. For
            // example, three stored alarms with two on gives 2.
            int enabledNotifications = countEnabledAlarms();
            if (enabledNotifications == 0) {
                AppUtils.showSnackbar(layoutMainContainer, recyclerView, "Kindly add/enable at least one daily notification", 1000);
            }
            // SettingsActivity opens only when at least one alarm is on and the preference read in
            // onCreate is false.
            if (enabledNotifications > 0 && !isOptionsDiaUnderstandingFirst) {
                Intent settingsActivity = new Intent(NotificationListActivity.this, SettingsActivity.class);
                startActivity(settingsActivity);
            }
            AppUtils.logEvent(firebaseAnalytics, className, "SETTINGS", "NOT_FREQUENCY:" + enabledNotifications);
        } catch (Exception e) {
            // Any failure finishes the activity, so the back press still leaves the screen.
            finish();
            AppUtils.logException(e);
        }
    }

    /**
     * Release the ad view and clear the adapter
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The ad view is destroyed to free its resources; it is null when banner ads were off.
        AdView adView = this.adView;
        if (adView != null) {
            adView.destroy();
        }
        if (adapter != null)
            adapter = null;
    }

    /**
     * Show a popup menu with the options for the selected alarm
     */
    @SuppressLint("NonConstantResourceId")
    public void showAlarmMoreOptions(View view) {
        try {
            // Calling toString() makes a null selectedAlarm throw, so no menu appears without a
            // selection.
            selectedAlarm.toString();
            AppUtils.vibrate(NotificationListActivity.this);
            PopupMenu popupMenu = new PopupMenu(NotificationListActivity.this, view);
            popupMenu.inflate(R.menu.daily_notification_menu);
            // Menu clicks go to MenuItemListener with selector 1 and this activity.
            popupMenu.setOnMenuItemClickListener(new MenuItemListener(1, NotificationListActivity.this));
            popupMenu.show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Render or hide the notification permission banner based on current status.
     */
    public final void updatePermissionBanner() {
        // The container is null until onCreate finds it, so calls made earlier do nothing.
        if (notifPermissionContainer != null) {
            boolean granted = ContextCompat.checkSelfPermission(activityContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                notifPermissionContainer.setVisibility(View.GONE);
            } else {
                notifPermissionContainer.setVisibility(View.VISIBLE);
                // The permission request is made only on Android 13 or later. On older releases
                // the banner's visibility follows the check above alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Each call while permission is missing sends request 111; the result handler
                    // calls back here only after a grant.
                    ActivityCompat.requestPermissions(activityContext, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 111);
                }
            }
        }
    }

    /**
     * Count the stored alarms that are switched on
     */
    public final int countEnabledAlarms() {
        int count = 0;
        try {
            ArrayList<ReminderAlarm> all = preferences.getAlarms();
            for (ReminderAlarm a : all) {
                // Null entries are skipped. If reading fails, the count reached so far is
                // returned.
                if (a == null) continue;
                if (a.isAlarmOn()) count++;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return count;
    }
}
