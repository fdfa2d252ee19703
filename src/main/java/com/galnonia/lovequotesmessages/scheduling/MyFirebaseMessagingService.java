/*
 * Receives Firebase Cloud Messaging data pushes and acts on each one by its "type" field.
 * Depending on the type, it stores or updates quotes in LoveDatabase, posts a plain or video
 * notification, or saves app-update and new-app details in PreferenceStore. onMessageReceived
 * first sets prefs and the two notification toggles, then hands the payload map to
 * handleDataMessage, which dispatches to one handler per type; the handlers read those fields, so
 * that order is required. Plain notifications use id 0 and video ones id 1, both on channel
 * "1000". Handler errors are logged and swallowed, at the latest by handleDataMessage's catch of
 * Exception.
 */
package com.galnonia.lovequotesmessages.scheduling;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.storage.FirebaseStorage;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.database.LoveDatabase;
import com.galnonia.lovequotesmessages.database.callback.MainThreadCallback;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.models.QuoteDetails;
import com.galnonia.lovequotesmessages.util.BitmapCallback;
import com.galnonia.lovequotesmessages.util.PreferenceStore;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.galnonia.lovequotesmessages.receiver.VideoDismissActionReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Replaced with a fresh LoveDatabase on every insert or update push; it is not reused between
     * messages.
     */
    LoveDatabase quoteRepository = null;
    /**
     * Null until onMessageReceived assigns it, and every handler dereferences it, so no handler
     * may run before that assignment.
     */
    PreferenceStore prefs = null;
    /**
     * Both toggles are re-read from default SharedPreferences on every message; a key that was
     * never written reads as true, so notifications are on by default.
     */
    boolean isNotificationEnabled = true;
    boolean isVideoNotificationEnabled = true;


    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.log("MyFirebaseMessagingService onCreate+++++++");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        AppUtils.log("onMessageReceived+++++++");
        // The null guard has to come before any use of remoteMessage.
        if (remoteMessage == null)
            return;
        prefs = PreferenceStore.getInstance(getApplicationContext());
        // The toggles must be loaded before handleDataMessage, because insertRemoteData,
        // notifyUserNotification, setNewAppBanner and setNewVideo read the fields rather than the
        // preferences.
        isNotificationEnabled = PreferenceManager.
                getDefaultSharedPreferences(getApplicationContext()).getBoolean(getResources().getString(R.string.key_notification_enable), true);
        isVideoNotificationEnabled = PreferenceManager.
                getDefaultSharedPreferences(getApplicationContext()).getBoolean(getResources().getString(R.string.key_video_notification_enable), true);
        AppUtils.log("isNotificationEnabled: " + isNotificationEnabled);
        AppUtils.log("isVideoNotificationEnabled: " + isVideoNotificationEnabled);
        AppUtils.log("size data: " + remoteMessage.getData().size());
        AppUtils.log("From: " + remoteMessage.getFrom());

        // A message that carries only a notification part and an empty data map is ignored here.
        if (remoteMessage.getData().size() > 0) {
            AppUtils.log("Message data payload: " + remoteMessage.getData());
            handleDataMessage(remoteMessage.getData());
        }

    }

    @Override
    public void onNewToken(String token) {
        AppUtils.log("Refreshed token: " + token);
        // The token is only written to the log.
        logToken(token);
    }


    private void logToken(String token) {
        AppUtils.log("token : "+token.toString());
    }

    private void handleDataMessage(Map<String, String> data) {
        try {

            // Every value in the FCM data map is a string, so a nested "notification" field
            // arrives as JSON text that the handlers parse a second time.
            JSONObject json = new JSONObject(data);
            AppUtils.log("handleNotifications: " + json.toString());
            // A missing or unrecognised type matches no branch, so the push is dropped without any
            // effect.
            String type = json.has("type") ? json.getString("type") : "";

            if (type.equals("APP_UPDATE")) {
                checkAppUpdate(json);

            } else if (type.equals("APP_NOTIFY")){
                notifyUserNotification(json);

            } else if (type.equals("APP_NOT_INSERT")){
                insertRemoteData(json);

            }else if (type.equals("APP_NOT_UPDATE")){
                updateRemoteData(json);

            }else if(type.equals("APP_NEW")){
                setNewAppBanner(json);
            }
            else if(type.equals("NEW_VIDEO")){
                setNewVideo(json);
            }

        } catch (JSONException e) {
            AppUtils.logException(e);
        } catch (Exception e) {
            // Catching Exception also absorbs the NumberFormatException from Integer.parseInt in
            // insertRemoteData and updateRemoteData, so one bad id or catId discards the whole
            // push.
            AppUtils.logException(e);
        }
    }

    /**
     * Handles APP_NOT_INSERT, where "notification" is a JSON array of quotes. A missing
     * "notification" throws JSONException, which is caught below, before anything is stored.
     */
    private void insertRemoteData(JSONObject json) {
        AppUtils.log("insertRemoteData++++++");
        try {
            ArrayList<QuoteDetails> arrayList = new ArrayList<>();
            String dbSave = json.has("dbSave") ? json.getString("dbSave") : "";
            String silent = json.has("silent") ? json.getString("silent") : "";
            String notJsonobject = json.getString("notification");
            AppUtils.log("notJsonobject : " + notJsonobject);
            JSONArray array = new JSONArray(notJsonobject);

            final int noOfObjects = array.length();
            for (int i = 0; i < noOfObjects; i++) {
                JSONObject object = array.getJSONObject(i);

                String id = object.has("id") ? object.getString("id") : "";
                String catId = object.has("catId") ? object.getString("catId") : "";
                String title = object.has("title") ? object.getString("title") : "";
                String desc = object.has("desc") ? object.getString("desc") : "";

                // catId is effectively required: a missing one gives parseInt(""), and that
                // exception escapes to handleDataMessage and aborts the entire batch.
                int catIdInt = Integer.parseInt(catId);

                QuoteDetails quote = new QuoteDetails();
                // A missing id becomes index 0, whereas updateRemoteData skips entries that have
                // no id.
                quote.index = id.isEmpty() ? 0 : Integer.parseInt(id);
                // The category number is stored in the size field. The note and tag fields below
                // are fixed to "0" for every remote quote.
                quote.size = catIdInt;
                quote.source = desc;
                quote.note = "0";
                quote.tag = "0";
                quote.footer = title.isEmpty() ? "" : title;
                arrayList.add(quote);
            }

            // decodeKey runs before the database is opened, which is the same order used in
            // updateRemoteData and SchedulingService.onHandleIntent.
            prefs.decodeKey(getApplicationContext());
            // dbSave must be exactly "true". For example, "TRUE" or an absent key falls to the
            // else branch, which shows not_title/not_msg and stores nothing.
            if (dbSave.equals("true") && arrayList.size() > 0) {
                quoteRepository = new LoveDatabase(getApplicationContext());
                // The insert completes asynchronously and its result is only logged; the
                // notification below does not wait for it.
                quoteRepository.insertRemoteTypeDetails(arrayList, new MainThreadCallback<Long>() {
                    @Override
                    protected void onResult(Long data) {
                        AppUtils.log("onResponse insertRemoteTypeDetails++++" + data);
                    }
                });

                // A quote is shown only when silent is exactly "false" and the batch holds exactly
                // one quote. A batch of two is stored with no notification.
                if (silent.equals("false")) {
                    if (isNotificationEnabled && arrayList.size() == 1) {
                        // The opened flag is cleared before the quote is posted.
                        prefs.putBoolean("IS_NOTIFICATION_OPENED", false);
                        AlarmScheduler.showQuoteNotification(getApplicationContext(), MainActivity.class, arrayList.get(0));
                    }
                }
            } else {
                // This branch ignores the silent field; showNotification still posts nothing if
                // either text is empty.
                if (isNotificationEnabled) {
                    String title = json.has("not_title") ? json.getString("not_title") : "";
                    String msg = json.has("not_msg") ? json.getString("not_msg") : "";

                    showNotification(title, msg);
                    prefs.putBoolean("IS_NOTIFICATION_OPENED", false);
                }
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
    }

    private void notifyUserNotification(JSONObject json) {
        AppUtils.log("notifyUserNotification++++++");
        try {
            String title = json.has("not_title") ? json.getString("not_title") : "";
            String msg = json.has("not_msg") ? json.getString("not_msg") : "";
            AppUtils.log("isNotificationEnabled : " + isNotificationEnabled);
            // Both texts must be non-empty, and both were already checked against "" above. In
            // this handler the opened flag is reset only after a notification is actually shown.
            if (isNotificationEnabled && !title.isEmpty() && !msg.isEmpty()) {
                showNotification(title, msg);
                prefs.decodeKey(getApplicationContext());
                prefs.putBoolean("IS_NOTIFICATION_OPENED", false);

            }
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
    }

    // Received video topics are kept as one '@'-separated string.
    private void saveReceivedVideoTopic(String topic) {
        // For example, stored "a" plus topic "b" becomes "a@b". A null or empty topic leaves the
        // stored value untouched.
        AppUtils.log("saveUserReceivedVideoNotification++++++");
        if (topic != null && !topic.isEmpty()) {
            String tempTopic = "";
            String exists = prefs.getString("VIDEO_RECEIVED_TOPICS", "");

            if (!exists.isEmpty()) {
                tempTopic = exists + "@" + topic;
            } else {
                tempTopic = topic;
            }
            AppUtils.log("Topics to save : " + tempTopic);
            prefs.putString("VIDEO_RECEIVED_TOPICS", tempTopic);
        }
    }

    /**
     * Handles APP_NEW. Here "notification" is a single JSON object, not the array used by the
     * insert and update handlers.
     */
    private void setNewAppBanner(JSONObject json) {
        AppUtils.log("setNewAppBanner++++++");
        try {
            String notJsonobject = json.getString("notification");
            AppUtils.log("notJsonobject : " + notJsonobject);
            JSONObject objectNot = new JSONObject(notJsonobject);

            String packageName = objectNot.has("package") ? objectNot.getString("package") : "";

            // Nothing is stored or shown when the named package is already installed.
            if (!AppUtils.isAppInstalled(packageName, getApplicationContext())) {
                String title = objectNot.has("not_title") ? objectNot.getString("not_title") : "";
                String msg = objectNot.has("not_msg") ? objectNot.getString("not_msg") : "";
                String bannerUrl = objectNot.has("bannerUrl") ? objectNot.getString("bannerUrl") : "";
                String rating = objectNot.has("rating") ? objectNot.getString("rating") : "";
                AppUtils.log("setNewAppBanner: " + bannerUrl + "@@" + packageName + "@@" + packageName);

                String silent = json.has("silent") ? json.getString("silent") : "";
                // For example, the result is "Title@@Msg@@com.example.app@@banners/a.png@@4.5".
                // Absent fields leave empty segments, so the five positions keep their order.
                String data = new StringBuffer().append(title).append("@@").append(msg).append("@@").append(packageName).append("@@").append(bannerUrl).append("@@").append(rating).toString();
                // NEW_APP is overwritten whether or not the push is silent; only the notification
                // below depends on silent.
                prefs.putString("NEW_APP", data);

                if (silent.equals("false")) {
                    if (isNotificationEnabled) {
                        showNotification(title, msg);
                        prefs.putBoolean("IS_NOTIFICATION_OPENED", false);
                    }
                }
            } else {
                AppUtils.log("setNewAppBanner: App already installed on devices!!!");
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Handles NEW_VIDEO. A video is announced once per not_name topic, and the topic is recorded
     * only after the notification is built.
     */
    private void setNewVideo(JSONObject json) {
        AppUtils.log("setNewVideo isVideoNotificationEnabled: " + isVideoNotificationEnabled);
        try {
            // When video notifications are disabled, the method returns before any parsing, so
            // even malformed payloads are ignored.
            if (!isVideoNotificationEnabled)
                return;
            String notJsonobject = json.getString("notification");
            AppUtils.log("notJsonobject : " + notJsonobject);
            JSONObject objectNot = new JSONObject(notJsonobject);
            String title = objectNot.has("not_title") ? objectNot.getString("not_title") : "";
            String msg = objectNot.has("not_msg") ? objectNot.getString("not_msg") : "";
            String videoUrl = objectNot.has("videoUrl") ? objectNot.getString("videoUrl") : "";
            String thumbnailUrl = objectNot.has("thumbnailUrl") ? objectNot.getString("thumbnailUrl") : "";
            String videoTopic = objectNot.has("not_name") ? objectNot.getString("not_name") : "";
            String receivedTopics = prefs.getString("VIDEO_RECEIVED_TOPICS", "");
            AppUtils.log("receivedTopics: " + receivedTopics);
            // Matching is exact per '@' segment. For example, with stored "a@b", topic "b" counts
            // as already received, but "ab" does not.
            String[] topics = receivedTopics.split("@");
            boolean isTopicReceievedAlready = Arrays.asList(topics).contains(videoTopic);
            AppUtils.log("isTopicReceievedAlready: " + isTopicReceievedAlready);
            String silent = json.has("silent") ? json.getString("silent") : "";
            // Three conditions must all hold: silent is exactly "false", the topic is new, and
            // videoUrl is non-empty.
            if (!isTopicReceievedAlready && silent.equals("false")) {
                if (!videoUrl.isEmpty()) {
                    showVideoNotification(title, msg, videoUrl, thumbnailUrl,videoTopic);
                }
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
    }


    /**
     * Creates channel "1000" on API 26+ only when it does not already exist. The settings below
     * therefore apply only on first creation; an existing channel keeps whatever settings it
     * already has.
     */
    private void createNotificationChannel() {

        try {

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager != null) {
                AppUtils.log("setNotificationChannel++++");
                NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel("1000");
                if (notificationChannel == null) {
                    // IMPORTANCE_HIGH lets posts on this channel appear as heads-up notifications.
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    notificationChannel = new NotificationChannel("1000", "CHANNEL_LOVE_QUOTES", importance);
                    notificationChannel.setDescription("This is LOVE Quotes Channel");
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setVibrationPattern(new long[]{0});
                    notificationChannel.enableVibration(false);
                    notificationChannel.setShowBadge(true);

                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();

                    // The channel sound uses notification usage attributes, so it follows the
                    // notification volume.
                    notificationChannel.setSound(soundUri, audioAttributes);
                    if (mNotificationManager != null)
                        mNotificationManager.createNotificationChannel(notificationChannel);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Array entries without an id are skipped. Only index and source are set on each partial
     * QuoteDetails passed to updateRemoteQuoteDetailById.
     */
    private void updateRemoteData(JSONObject json) {
        AppUtils.log("updateRemoteData++++++");
        try {
            ArrayList<QuoteDetails> arrayList = new ArrayList<>();
            String notJsonobject = json.getString("notification");
            AppUtils.log("notJsonobject : " + notJsonobject);
            JSONArray array = new JSONArray(notJsonobject);

            final int noOfObjects = array.length();
            for (int i = 0; i < noOfObjects; i++) {
                JSONObject object = array.getJSONObject(i);

                String id = object.has("id") ? object.getString("id") : "";
                String title = object.has("title") ? object.getString("title") : "";
                String desc = object.has("desc") ? object.getString("desc") : "";

                if (!id.isEmpty()) {
                    QuoteDetails quote = new QuoteDetails();
                    // An id that is present but not numeric throws NumberFormatException, which
                    // escapes to handleDataMessage and drops every entry in the batch.
                    quote.index = Integer.parseInt(id);
                    quote.source = desc;
                    arrayList.add(quote);
                }
            }

            prefs.decodeKey(getApplicationContext());
            // The database is opened even when no entry had an id, but updateRemoteQuoteDetailById
            // is called only for a non-empty list.
            quoteRepository = new LoveDatabase(getApplicationContext());
            AppUtils.log("updateRemoteData: " + arrayList.size());
            if (arrayList.size() > 0) {
                // The callback receives the success count and only logs it.
                quoteRepository.updateRemoteQuoteDetailById(arrayList, new MainThreadCallback<Long>() {
                    @Override
                    protected void onResult(Long data) {
                        AppUtils.log("onResponse updateRemoteQuoteDetailById successCount:" + data);
                    }
                });
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
    }

    /**
     * NEW_VERSION_NAME is stored even when the push is silent. Versions are compared part by part,
     * so "1.10" ranks above "1.9"; a non-numeric value throws NumberFormatException.
     */
    private void checkAppUpdate(JSONObject json) {
        AppUtils.log("checkAppUpdate++++++");
        try {
            // null rather than "" marks an absent key, so nothing is stored when appVersion is
            // missing.
            String appVersion = json.has("appVersion") ? json.getString("appVersion") : null;

            if (appVersion != null) {
                // This local prefs shadows the field but refers to the same singleton instance.
                PreferenceStore prefs = PreferenceStore.getInstance(getApplicationContext());
                prefs.putString("NEW_VERSION_NAME", appVersion);
                String silent = json.has("silent") ? json.getString("silent") : "";
                if (silent.equals("false")) {

                    // A device that never stored VERSION_NAME is compared as "1.0".
                    String currentVersion = prefs.getString("VERSION_NAME", "1.0");
                    if (AppUtils.isOlderVersion(currentVersion, appVersion)) {
                        String title = json.has("not_title") ? json.getString("not_title") : "";
                        String msg = json.has("not_msg") ? json.getString("not_msg") : "";
                        // Update notices do not check isNotificationEnabled; only silent gates
                        // them.
                        showNotification(title, msg);
                        prefs.putBoolean("IS_NOTIFICATION_OPENED", false);
                    } else {
                        AppUtils.log("checkAppUpdate: Both are same versions: " + currentVersion);
                    }
                }
            }
            AppUtils.log("appVersion: " + appVersion);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
    }


    /**
     * Plays the default notification sound directly, in addition to the sound set on the builder.
     * Any failure here, including a null Ringtone, is logged and ignored.
     */
    public void playDefaultRingtone() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public void showNotification(String title, String msg) {
        try {

            // An empty title or message posts nothing; a null one throws, and the catch below
            // absorbs it.
            if (!title.isEmpty() && !msg.isEmpty()) {

                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_ONE_SHOT means the tap intent can fire only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                // The channel must exist before notify on API 26+, otherwise the post is dropped.
                createNotificationChannel();
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "1000")
                        .setSmallIcon(R.mipmap.not_icon)
                        .setColor(ContextCompat.getColor(this, R.color.black))
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);


                // Id 0 is fixed, so each new plain notification replaces the previous one instead
                // of stacking.
                notificationManager.notify(0, notificationBuilder.build());
                playDefaultRingtone();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * bannerUrl is used as a path under the root of the default Firebase Storage bucket, not as a
     * web URL. The callback gets the decoded Bitmap or null.
     */
    public void getBitmapFromUrl(String bannerUrl, final BitmapCallback callback) {
        try {
            AppUtils.log("getBitmapfromUrl: " + bannerUrl);
            // Files larger than 1 MB make getBytes fail, which reaches onFailure and delivers
            // null.
            final long ONE_MEGABYTE = 1024 * 1024;
            // Task listeners added without an executor run on the main thread, so the callback
            // does too.
            FirebaseStorage.getInstance().getReference().child(bannerUrl).getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    AppUtils.log("getBitmapfromUrl success++++");
                    // decodeByteArray returns null for undecodable bytes, so callers see the same
                    // null as on failure.
                    Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    callback.onBitmapReady(bmp);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    AppUtils.log("getBitmapfromUrl failed++++");
                    callback.onBitmapReady(null);
                    AppUtils.logException(e);
                }
            });
        } catch (Exception e) {
            AppUtils.logException(e);
            callback.onBitmapReady(null);
        }
    }

    /**
     * Posts the video notification under id 1, so a newer video replaces an older one. Tapping it
     * opens videoUrl; the thumbnail and the WATCH/DISMISS actions depend on the branch below.
     */
    private void showVideoNotification(String title, String videoDescription, String videoUrl, String thumbNailUrl, String videoTopic) {
        AppUtils.log("notificationActions++++++");
        try {

            createNotificationChannel();

            final int notId = 1;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "1000")
                    .setSmallIcon(R.mipmap.video_not_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                    .setColor(ContextCompat.getColor(this, R.color.not_action_color))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(videoDescription))

                    .setContentTitle(title)
                    .setContentText(videoDescription)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setSound(defaultSoundUri);

            // The returned PendingIntent is discarded; with FLAG_CANCEL_CURRENT the call cancels only
            // an earlier intent with the same request code (notId) to MainActivity.
            createMainPendingIntent(notId, getBaseContext());
            // An ACTION_VIEW intent for videoUrl lets the system pick an app to open the video.
            PendingIntent deleteIntentTap = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)), 0);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("notificationId", notId);
            notificationBuilder.setContentIntent(deleteIntentTap);

            // With a thumbnail, posting waits for the download. In that branch the style becomes
            // BigPicture, and no WATCH or DISMISS actions are added.
            if (thumbNailUrl != null && !thumbNailUrl.isEmpty()) {
                getBitmapFromUrl(thumbNailUrl, new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        AppUtils.log("onTaskCompleted ++++++++++");
                        if (bitmap != null) {
                            AppUtils.log("onTaskCompleted AAA++++++++++");
                            // bigLargeIcon(null) hides the large icon while expanded, so the
                            // thumbnail is not shown twice.
                            notificationBuilder.setStyle(
                                    new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null).setSummaryText(videoDescription).setBigContentTitle(title)
                            ).setLargeIcon(bitmap);
                        } else {
                            AppUtils.log("onTaskCompleted BBB++++++++++");
                        }
                        // The builder is final so the callback can finish it; this notify runs
                        // even after a failed download, keeping the text-only style.
                        notificationManager.notify(notId, notificationBuilder.build());
                        playDefaultRingtone();
                        // Recording the topic after posting means a failure before this point
                        // leaves the topic unrecorded, and a later push can retry it.
                        saveReceivedVideoTopic(videoTopic);
                    }
                });
            } else {
                // The DISMISS broadcast carries notificationId 1, the same id used by notify
                // below.
                Intent dismissIntent = new Intent(this, VideoDismissActionReceiver.class);
                dismissIntent.putExtra("notificationId", notId);
                PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(this, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.addAction(android.R.drawable.ic_menu_view,
                        "WATCH", deleteIntentTap).addAction(android.R.drawable.ic_delete, "DISMISS", dismissPendingIntent);

                notificationManager.notify(notId, notificationBuilder.build());
                playDefaultRingtone();
                saveReceivedVideoTopic(videoTopic);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }


    /**
     * The NEW_TASK|CLEAR_TASK flags restart MainActivity in a fresh task. FLAG_CANCEL_CURRENT
     * replaces any earlier intent with request code notId to MainActivity.
     */
    public PendingIntent createMainPendingIntent(int notId, Context applicationContext) {

        Intent intent = new Intent(applicationContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("notificationId", notId);
        // The request code notId keeps this PendingIntent separate from those with request code 0
        // created elsewhere in the class.
        return PendingIntent.getActivity(applicationContext, notId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
