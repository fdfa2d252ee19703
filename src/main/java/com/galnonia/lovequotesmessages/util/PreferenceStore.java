package com.galnonia.lovequotesmessages.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

public class PreferenceStore {

    private static PreferenceStore instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private PreferenceStore(Context context) {
        this.prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context.getApplicationContext());
        }
        return instance;
    }

    public boolean getBoolean(String preferenceKey, boolean defaultValue) {
        return this.prefs.getBoolean(preferenceKey, defaultValue);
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
