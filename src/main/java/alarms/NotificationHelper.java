package alarms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;


import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.DetailArticleActivity;
import com.galnonia.lovequotesmessages.activities.DetailQuoteImageActivity;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.models.Article;
import com.galnonia.lovequotesmessages.models.QuoteDetails;
import com.galnonia.lovequotesmessages.models.QuoteImage;
import com.galnonia.lovequotesmessages.models.ReminderAlarm;
import com.galnonia.lovequotesmessages.scheduling.AlarmReceiver;
import com.galnonia.lovequotesmessages.scheduling.AlarmScheduler;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.galnonia.lovequotesmessages.util.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Notifications of the notification workers and the reminder alarm. Each show method reads the
 * JSON its worker was given in the form the screen it opens reads:
 * - article: an article document ({"id", "title", "content", "author", "imgPath", "src", ...}) that
 *   DetailArticleActivity shows as MainActivity.selectedArticle;
 * - picture: a picture document ({"p": path}) that DetailQuoteImageActivity pages to
 *   (MainActivity.quoteImageList, STORY_POS 0);
 * - text: a quote as push messages carry it ({"id", "title", "desc"}), posted as the daily quote
 *   notification (AlarmScheduler.showQuoteNotification), which opens MainActivity on it.
 * A payload without its main field posts nothing. All go to the app's channel "1000".
 */
public final class NotificationHelper {
    /**
     * Separate IDs so an article and a picture notification do not replace each other; each is
     * also its PendingIntent's request code.
     */
    private static final int ARTICLE_NOTIFICATION_ID = 1001;
    private static final int PICTURE_NOTIFICATION_ID = 1002;

    private NotificationHelper() {
    }

    /**
     * The daily reminder at hour:minute: the stored reminder that is on at that time keeps its own
     * alarm (its alarm ID, as the reminders list set it); else AlarmScheduler's daily alarm.
     */
    public static void scheduleReminder(Context context, int hour, int minute) {
        // The first reminder that is on at this exact time wins; others at the same time are left
        // as they are.
        for (ReminderAlarm alarm : PreferenceStore.getInstance(context).getReminderAlarms()) {
            if (alarm.isAlarmOn() && alarm.getHour() == hour && alarm.getMinute() == minute) {
                AlarmScheduler.scheduleAlarm(context, AlarmReceiver.class, alarm.getAlarmID(), hour, minute);
                return;
            }
        }
        AlarmScheduler.scheduleAlarm(context, AlarmReceiver.class, hour, minute);
    }

    public static void showArticleNotification(Context context, String json) {
        try {
            // Gson gives null for empty JSON; any parse error is caught below and posts nothing.
            Article article = new Gson().fromJson(json, Article.class);
            if (article == null || article.getTitle() == null || article.getTitle().trim().isEmpty()) {
                return;
            }
            // A static hand-off: a later article notification replaces it even if this one was
            // never opened.
            MainActivity.selectedArticle = article;
            Intent intent = new Intent(context, DetailArticleActivity.class);
            intent.putExtra("IS_FROM_NOTIFICATION", true);
            // The HTML content becomes plain text; if nothing is left, the generic article text is
            // used.
            String text = AppUtils.fromHtml(article.getContent()).toString().trim();
            post(context, ARTICLE_NOTIFICATION_ID, article.getTitle(), text.isEmpty() ? context.getString(R.string.notif_article_text) : text, intent);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public static void showPictureNotification(Context context, String json) {
        try {
            QuoteImage picture = new Gson().fromJson(json, QuoteImage.class);
            if (picture == null || picture.getImagePath() == null || picture.getImagePath().trim().isEmpty()) {
                return;
            }
            // A mutable one-item list, so STORY_POS 0 is this picture.
            MainActivity.quoteImageList = new ArrayList<>(Collections.singletonList(picture));
            Intent intent = new Intent(context, DetailQuoteImageActivity.class);
            intent.putExtra("STORY_POS", 0);
            intent.putExtra("IS_FROM_NOTIFICATION", true);
            intent.putExtra("SERVE_URL", AppUtils.buildImageUrl(picture.getImagePath()));
            post(context, PICTURE_NOTIFICATION_ID, context.getString(R.string.app_name), context.getString(R.string.notif_picture_text), intent);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public static void showTextNotification(Context context, String json) {
        try {
            JsonObject message = JsonParser.parseString(json).getAsJsonObject();
            // A missing, null or blank desc posts nothing; a desc that is an object or array
            // throws in getAsString and is caught below.
            if (!message.has("desc") || message.get("desc").isJsonNull() || message.get("desc").getAsString().trim().isEmpty()) {
                return;
            }
            QuoteDetails quote = new QuoteDetails();
            // A missing or null id gives 0; a non-numeric id throws, so nothing is posted.
            quote.index = message.has("id") && !message.get("id").isJsonNull() ? message.get("id").getAsInt() : 0;
            quote.source = message.get("desc").getAsString();
            quote.footer = message.has("title") && !message.get("title").isJsonNull() ? message.get("title").getAsString() : null;
            quote.note = "0";
            quote.tag = "0";
            // Marked unopened before the notification is posted.
            PreferenceStore.getInstance(context).putBoolean("IS_NOTIFICATION_OPENED", false);
            AlarmScheduler.showQuoteNotification(context, MainActivity.class, quote);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    private static void post(Context context, int id, String title, String text, Intent intent) {
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP reuses a
        // running instance of the screen and drops those above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE exists from API 23 and is required from API 31. UPDATE_CURRENT puts this
        // intent's extras into an earlier pending intent with the same request code.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        AlarmScheduler.postNotification(context, id, title, text, PendingIntent.getActivity(context, id, intent, flags));
    }
}
