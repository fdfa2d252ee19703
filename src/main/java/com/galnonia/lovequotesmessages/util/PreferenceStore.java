/*
 * Wraps the app's private SharedPreferences file "MyPreferences" as a process-wide singleton with
 * one shared editor. Each put commits synchronously, so the value is on disk when the call
 * returns. The favourite pictures and the reminder alarms are each kept as a Gson JSON array under
 * one key. Every change reads the whole list, edits it in memory and writes the whole list back.
 */
package com.galnonia.lovequotesmessages.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.galnonia.lovequotesmessages.models.QuoteImage;
import com.galnonia.lovequotesmessages.models.ReminderAlarm;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PreferenceStore {

    private static PreferenceStore instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private PreferenceStore(Context context) {
        this.prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * The first caller's context fixes the instance, and only its application context is kept, so
     * the singleton holds no Activity.
     */
    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context.getApplicationContext());
        }
        return instance;
    }

    public boolean getBoolean(String preferenceKey, boolean defaultValue) {
        return this.prefs.getBoolean(preferenceKey, defaultValue);
    }

    public boolean getBoolean(String preferenceKey) {
        return getBoolean(preferenceKey, false);
    }

    public int getInt(String preferenceKey, int defaultValue) {
        return this.prefs.getInt(preferenceKey, defaultValue);
    }

    public String getString(String preferenceKey, String defaultValue) {
        return this.prefs.getString(preferenceKey, defaultValue);
    }

    public void putInt(String preferenceKey, int value) {
        editor.putInt(preferenceKey, value);
        editor.commit();
    }

    public void putString(String preferenceKey, String value) {
        editor.putString(preferenceKey, value);
        editor.commit();
    }

    public void putBoolean(String preferenceKey, boolean value) {
        editor.putBoolean(preferenceKey, value);
        editor.commit();
    }

    /** The favourite pictures (KEY_FAVOURITE_QUOTE_IMAGES, JSON), oldest first; none gives an empty list. */
    public ArrayList<QuoteImage> getFavouriteQuotes() {
        // Gson returns null for an empty or "null" stored string, which is mapped to an empty list
        // here.
        ArrayList<QuoteImage> favourites = new Gson().fromJson(getString("KEY_FAVOURITE_QUOTE_IMAGES", "[]"), new TypeToken<ArrayList<QuoteImage>>() {}.getType());
        return favourites != null ? favourites : new ArrayList<QuoteImage>();
    }

    /** Adds the picture to the favourites (once) or removes it. */
    public void setFavouriteQuote(QuoteImage quoteImage, boolean favourite) {
        List<QuoteImage> favourites = getFavouriteQuotes();
        // Removing first prevents duplicates and moves a re-added picture to the end as the
        // newest. This removal and the contains check in isFavourite both rely on QuoteImage's
        // equals.
        favourites.remove(quoteImage);
        if (favourite) {
            favourites.add(quoteImage);
        }
        saveFavourites(favourites);
    }

    /** The daily reminders the user set (KEY_REMINDER_ALARMS, JSON); none gives an empty list. */
    public ArrayList<ReminderAlarm> getReminderAlarms() {
        ArrayList<ReminderAlarm> alarms = new Gson().fromJson(getString("KEY_REMINDER_ALARMS", "[]"), new TypeToken<ArrayList<ReminderAlarm>>() {}.getType());
        return alarms != null ? alarms : new ArrayList<ReminderAlarm>();
    }

    // The reminders list (NotificationListActivity) and the picture pager (DetailQuoteImageActivity).

    public ArrayList<ReminderAlarm> getAlarms() {
        return getReminderAlarms();
    }

    /** Stores the reminder, in place of the stored one with its alarm ID if there is one. */
    public void saveAlarm(ReminderAlarm alarm) {
        ArrayList<ReminderAlarm> alarms = getReminderAlarms();
        // Matching is by alarm ID only: an alarm with ID 3 replaces a stored alarm with ID 3 in
        // the same position; otherwise it is appended last.
        int at = indexOfAlarm(alarms, alarm.getAlarmID());
        if (at >= 0) {
            alarms.set(at, alarm);
        } else {
            alarms.add(alarm);
        }
        putString("KEY_REMINDER_ALARMS", new Gson().toJson(alarms));
    }

    /** Removes the stored reminder with this reminder's alarm ID. */
    public void deleteAlarm(ReminderAlarm alarm) {
        ArrayList<ReminderAlarm> alarms = getReminderAlarms();
        int at = indexOfAlarm(alarms, alarm.getAlarmID());
        if (at >= 0) {
            // When no stored alarm has the ID, nothing is written.
            alarms.remove(at);
            putString("KEY_REMINDER_ALARMS", new Gson().toJson(alarms));
        }
    }

    /**
     * Linear search returning the position of the first non-null alarm with this ID, or -1; null
     * entries in the stored list are skipped.
     */
    private static int indexOfAlarm(List<ReminderAlarm> alarms, int alarmID) {
        for (int i = 0; i < alarms.size(); i++) {
            if (alarms.get(i) != null && alarms.get(i).getAlarmID() == alarmID) {
                return i;
            }
        }
        return -1;
    }

    public boolean isFavourite(QuoteImage quoteImage) {
        return getFavouriteQuotes().contains(quoteImage);
    }

    public ArrayList<QuoteImage> getFavourites() {
        return getFavouriteQuotes();
    }

    public void saveFavourites(List<QuoteImage> favourites) {
        putString("KEY_FAVOURITE_QUOTE_IMAGES", new Gson().toJson(favourites));
    }

    public void addFavourite(QuoteImage quoteImage) {
        setFavouriteQuote(quoteImage, true);
    }

    /** Every put commits at once; this only commits anything left on the editor. */
    public void flushPreferences() {
        editor.commit();
    }

    /**
     * Replaces AppUtils.encodedKey with its Base64-decoded text unless it is null or already 16
     * characters long. If decoding throws, the exception is logged and the key stays as it was.
     */
    public void decodeKey(Context context) {
        try {
            String encodedKey = AppUtils.encodedKey;
            // A 16-character value is taken as already decoded
            if (encodedKey != null && encodedKey.length() != 16) {
                byte[] data = Base64.decode(encodedKey, Base64.DEFAULT);
                encodedKey = new String(data);
                AppUtils.encodedKey = encodedKey;
            }


        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
