// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig. The "server" is a local JSON
// object file ({"KEY": value, ...}) named by the system property firebase.remoteconfig.file (default
// stubs/data/remote_config.json, relative to the working directory). fetchAndActivate reads it each
// time (no fetch-interval throttling) and makes its values the active ones; with no file nothing is
// fetched. In-app defaults come from a <defaultsMap><entry><key/><value/></entry></defaultsMap> XML
// resource, read through the application Context of FirebaseApp, so getInstance() needs
// FirebaseApp.initializeApp(Context) first, like the real SDK. Getters return the active value,
// else the default, else ""/false/0.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    private static final String FILE_PROPERTY = "firebase.remoteconfig.file";
    private static final String DEFAULT_FILE = "stubs/data/remote_config.json";

    private static final Pattern TRUE_VALUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE_VALUE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private FirebaseRemoteConfigSettings settings;
    private Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        try {
            defaults = readDefaults(app.getApplicationContext(), resourceId);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Completes with true when the fetched values differ from the active ones they replace. */
    public synchronized Task<Boolean> fetchAndActivate() {
        File file = new File(System.getProperty(FILE_PROPERTY, DEFAULT_FILE));
        if (!file.isFile()) {
            return Tasks.forResult(false);
        }
        try {
            Map<String, String> fetched = readValues(file);
            boolean changed = !fetched.equals(active);
            active = fetched;
            return Tasks.forResult(changed);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public synchronized String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        if (defaults.containsKey(key)) {
            return defaults.get(key);
        }
        return "";
    }

    public synchronized boolean getBoolean(String key) {
        for (String value : candidates(key)) {
            if (value != null) {
                if (TRUE_VALUE.matcher(value).matches()) {
                    return true;
                }
                if (FALSE_VALUE.matcher(value).matches()) {
                    return false;
                }
            }
        }
        return false;
    }

    public synchronized long getLong(String key) {
        for (String value : candidates(key)) {
            if (value != null) {
                try {
                    return Long.parseLong(value.trim());
                } catch (NumberFormatException e) {
                    // not a number in this source: fall through to the next one
                }
            }
        }
        return 0L;
    }

    public synchronized double getDouble(String key) {
        for (String value : candidates(key)) {
            if (value != null) {
                try {
                    return Double.parseDouble(value.trim());
                } catch (NumberFormatException e) {
                    // not a number in this source: fall through to the next one
                }
            }
        }
        return 0.0;
    }

    /** The active value, then the default; either may be null. */
    private List<String> candidates(String key) {
        return Arrays.asList(active.get(key), defaults.get(key));
    }

    private static Map<String, String> readDefaults(Context context, int resourceId) throws Exception {
        Map<String, String> values = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("value".equals(tag)) {
                        value = "";
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) {
                            values.put(key, value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                }
            }
        } finally {
            parser.close();
        }
        return values;
    }

    private static Map<String, String> readValues(File file) throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        Map<String, String> values = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!json.isNull(key)) {
                values.put(key, String.valueOf(json.get(key)));
            }
        }
        return values;
    }
}
