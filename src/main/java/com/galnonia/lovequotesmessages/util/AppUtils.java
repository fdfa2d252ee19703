package com.galnonia.lovequotesmessages.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Spanned;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.ArticleSourceActivity;
import com.galnonia.lovequotesmessages.models.Article;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import utils.FirestoreConstants;

/**
 * Every method here is static; the class holds no per-instance state.
 */
public class AppUtils {
    public static String encodedKey = "Z3ZhcHBzZ3ZhcHBzMTIzNA==";

    // Logging is disabled.
    public static void log(String message) {
    }

    /**
     * Logs under the tag "Love Quotes" with the full stack trace, and runs even though log() does
     * nothing.
     */
    public static void logException(Exception exception) {
        Log.e("Love Quotes", "Exception: ", exception);
    }


    /**
     * Compares dotted version names part by part as numbers, so "1.10" ranks above "1.9"; a
     * missing part counts as 0 and a part that is not a number throws NumberFormatException.
     */
    public static boolean isOlderVersion(String current, String announced) {
        String[] a = current.split("\\."), b = announced.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = Integer.parseInt(i < a.length ? a[i] : "0") - Integer.parseInt(i < b.length ? b[i] : "0");
            if (diff != 0) return diff < 0;
        }
        return false;
    }

    /**
     * A package that the PackageManager cannot find, NameNotFoundException, counts as not
     * installed rather than as an error.
     */
    public static boolean isAppInstalled(String pkgName, Context context) {
        AppUtils.log("appInstalledOrNot: " + pkgName);

        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(pkgName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * The dialog is shown before it is configured. If the window token is no longer valid, show()
     * throws BadTokenException. That is only logged, and the not-shown dialog is still configured
     * and returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            logException(e);
        }
        // The dialog cannot be cancelled, so the caller must close it, for example with
        // dismissDialog().
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.my_progress);
        return dialog;
    }

    public static Uri getBackgroundUri(Context context, int imageNumber) {
        //file:///android_asset/bg/bg1.jpg
        return Uri.parse("file:///android_asset/bg/bg" + imageNumber + ".jpg");
    }

    /**
     * Returns null when the asset cannot be opened or cannot be decoded. Callers must handle null.
     */
    public static Bitmap loadCategoryBitmap(Context context, int categoryId) {
        Bitmap bitmap = null;
        AssetManager assetManager = context.getAssets();
        InputStream input = null;
        try {
            input = assetManager.open("bg/" + "category_" + categoryId + ".jpg");
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException e) {
            // Missing asset: no bitmap
        }

        return bitmap;
    }

    /**
     * Example: "rose" reads backgrounds/rose.jpg. Returns null if that asset is missing.
     */
    public static Bitmap loadBackgroundBitmap(Context context,String backgroudImgName) {
        Bitmap bitmap = null;
        AssetManager assetManager = context.getAssets();
        InputStream input = null;
        try {
            input = assetManager.open("backgrounds/" + backgroudImgName+".jpg");
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException e) {
            // Missing asset: no bitmap
        }

        return bitmap;
    }


    // Maps a category id to the index of its background asset; unmapped ids use their own index.
    public static Uri getCategoryBackgroundUri(Context mContext, int categoryId) {
        // Ids without a case keep their own value. Example: id 29 gives category_1.jpg and id 7
        // gives category_7.jpg. Several ids share one image, such as 33, 41, 54 and 100, which all
        // give category_5.jpg.
        int categoryBgUrl = categoryId;
        switch (categoryId) {
            case 29:
                categoryBgUrl = 1;
                break;
            case 30:
                categoryBgUrl = 2;
                break;
            case 31:
                categoryBgUrl = 3;
                break;
            case 32:
                categoryBgUrl = 4;
                break;
            case 33:
                categoryBgUrl = 5;
                break;
            case 34:
                categoryBgUrl = 6;
                break;
            case 35:
                categoryBgUrl = 8;
                break;
            case 37:
                categoryBgUrl = 9;
                break;
            case 38:
                categoryBgUrl = 20;
                break;
            case 41:
                categoryBgUrl = 5;
                break;
            case 50:
                categoryBgUrl = 25;
                break;
            case 51:
                categoryBgUrl = 3;
                break;
            case 52:
                categoryBgUrl = 23;
                break;
            case 57:
                categoryBgUrl = 13;
                break;
            case 53:
                categoryBgUrl = 22;
                break;
            case 55:
                categoryBgUrl = 8;
                break;
            case 54:
                categoryBgUrl = 5;
                break;
            case 59:
                categoryBgUrl = 9;
                break;
            case 58:
                categoryBgUrl = 1;
                break;
            case 80:
                categoryBgUrl = 13;
                break;
            case 82:
                categoryBgUrl = 3;
                break;
            case 83:
                categoryBgUrl = 8;
                break;
            case 60:
                categoryBgUrl = 2;
                break;
            case 81:
                categoryBgUrl = 23;
                break;
            case 21:
                categoryBgUrl = 18;
                break;
            case 100:
                categoryBgUrl = 5;

        }
        return Uri.parse("file:///android_asset/bg/" + "category_" + categoryBgUrl + ".jpg");
    }


    /**
     * Looks up drawable/category_<id> by name and falls back to drawable/test. The result is 0
     * only if neither resource exists.
     */
    public static int getCategoryDrawableId(Context mContext, int categoryId) {
        int id = mContext.getResources().getIdentifier("drawable/category_" + categoryId, null, mContext.getPackageName());
        if (id == 0) {
            id = mContext.getResources().getIdentifier("drawable/test", null, mContext.getPackageName());
        }
        return id;
    }

    public static Uri getAppIconUri(Context context, String iconFileName ) {
        return Uri.parse("file:///android_asset/app_icons/" +iconFileName);
    }

    /**
     * The input must match "dd-MM-yyyy HH:mm:ss". The current time goes through the same format,
     * so both sides have whole-second precision. Returns null if parsing fails.
     */
    public static String getTimeAgo(String date){
        String timeAgo = null;
        try {
            SimpleDateFormat simpleDateFormat = new  SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String currentDate = simpleDateFormat.format(new Date());

            Date d1 = simpleDateFormat.parse(date);
            Date d2 = simpleDateFormat.parse(currentDate);

            // Example: 90 s elapsed gives "1 minutes ago", and 3 h 10 min gives "3 hours ago".
            // Each unit is truncated, not rounded.
            long millisecondsElapsed= d2.getTime() - d1.getTime();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisecondsElapsed);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisecondsElapsed);
            long hours= TimeUnit.MILLISECONDS.toHours(millisecondsElapsed);
            long days= TimeUnit.MILLISECONDS.toDays(millisecondsElapsed);

            if (seconds < 60){
                timeAgo = seconds + " seconds ago";
            } else if (minutes < 60 && minutes >=1){
                timeAgo= minutes + " minutes ago";
            } else if (hours >= 1 && hours <=24 ){
                timeAgo = hours + " hours ago";
            }else {
                timeAgo = days + " days ago";
            }
        } catch ( Exception e) {
            AppUtils.logException(e);
        }
        return timeAgo;
    }

    /**
     * Accepts null or an already dismissed dialog. Exceptions from dismiss(), such as a detached
     * window, are only logged.
     */
    public static void dismissDialog(ProgressDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Always returns false, whatever the position.
     */
    public static boolean isLocked(int pos) {
        return false;
    }

    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // True only when there is an active network and it reports itself connected.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * The context must be an Activity, because it is cast in order to reach the WindowManager.
     */
    public static boolean isTablet(final Context mContext) {
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Physical size comes from pixels divided by the real dpi on each axis. Example: 1200 px
        // at 200 dpi is 6 in and 1920 px at 240 dpi is 8 in, giving a 10 in diagonal, which counts
        // as a tablet.
        float widthInch = metrics.widthPixels / metrics.xdpi;
        float heightInch = metrics.heightPixels / metrics.ydpi;

        double diagonalInch =
                Math.sqrt(
                        Math.pow(widthInch, 2) +
                                Math.pow(heightInch, 2));

        // A diagonal of 7 inches or more counts as a tablet.
        if (diagonalInch >= 7) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Pads the top of the activity's layout by the status bar height, for screens drawn behind a
     * transparent status bar. Failures are only logged.
     */
    public static void setStatusBarPadding(Activity activity) {
        try {
            int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            if (resId > 0 && root != null) {
                int height = activity.getResources().getDimensionPixelSize(resId);
                root.setPadding(root.getPaddingLeft(), height, root.getPaddingRight(), root.getPaddingBottom());
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /** Logs the event "EVENT" with contentType as the bundle key and name as its value. */
    public static void logAnalyticsEvent(FirebaseAnalytics firebaseAnalytics, String activityName, String contentType, String name) {
        logAnalyticsEvent(firebaseAnalytics, activityName, "EVENT", contentType, name);
    }

    /**
     * contentType is used as the bundle key and name as its value. With a null analytics instance
     * nothing is sent.
     */
    public static void logAnalyticsEvent(FirebaseAnalytics firebaseAnalytics, String activityName, String eventName, String contentType, String name) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("ACTIVITY", activityName);
            bundle.putString(contentType, name);
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(eventName, bundle);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public static void openDeveloperPage(Context mContext) {
        // Tries the Play Store app first. If that fails, it falls back to the web URL. The
        // fallback startActivity is not wrapped in a try.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Studio\""));
        try {
            mContext.startActivity(marketIntent);
        } catch (Exception e1) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + "Example Studio")));
            AppUtils.logException(e1);
        }
    }

    //market://details?id=
    public static void openAppInStore(Context mContext, String appPackage) {
        // Falls back to the web listing only when no activity handles market: URIs.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
        try {
            mContext.startActivity(marketIntent);
        } catch (android.content.ActivityNotFoundException anfe) {
            AppUtils.logException(anfe);
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
        }
    }

    public static void sendFeedback(Context mContext) {
        try {
            String versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            String to = mContext.getResources().getString(R.string.email_developer);
            String subject = "Feedback for " + mContext.getResources().getString(R.string.app_name);
            // Blank leading lines leave space for the user's message above the device details.
            String body = "\n\n\n\n" + "----------------------------------" + "\n" + "Please keep the following information:" + "\n" + "----------------------------------\n" +
                    " App Version: " + versionName + "\n" +
                    " OS version: " + (Build.VERSION.RELEASE) + "\n " +
                    "Device Brand: " + Build.BRAND + "\n " +
                    "Device Model: " + Build.MODEL + "\n " +
                    "Device Manufacturer: " + Build.MANUFACTURER;

            Intent mailto = new Intent(Intent.ACTION_SENDTO);
            // The mailto selector limits the chooser to email apps, while the ACTION_SEND intent
            // carries the recipient, subject and body.
            mailto.setData(Uri.parse("mailto:"));
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            emailIntent.setSelector(mailto);
            mContext.startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } catch (Exception e) {
            AppUtils.showToast(mContext, mContext.getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

    /**
     * Null input gives an empty string. Only the four exact break spellings listed are replaced,
     * and matching is case-sensitive.
     */
    public static String htmlBreaksToNewlines(final String html) {
        String modString = "";
        if (html != null) {
            modString = html.replaceAll("(<br />)", "\n");
            modString = modString.replaceAll("(<br/>)", "\n");
            modString = modString.replaceAll("(<br>)", "\n");
            modString = modString.replaceAll("(<br >)", "\n");
        }

        return modString;

    }

    // Articles screens (ArticlesList, DetailArticle, ArticleSource).

    /** Delay before a freshly shown list closes its loading dialog. */
    public static final long UI_DELAY = 300L;
    /** Delay before the article reader closes its progress dialog once its views are filled. */
    public static final long loadDelayMillis = 500L;
    /** Article body sizes in sp, by the position stored under R.string.text_size. */
    private static final float[] ARTICLE_TEXT_SIZES = {17f, 15f, 19f, 21f};

    public static ProgressDialog createLoadingDialog(Context context) {
        return createProgressDialog(context);
    }

    /** As dismissDialog(ProgressDialog), for dialogs held as Dialog. */
    public static void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /** A snackbar on root, above anchor when anchor is shown; failures are only logged. */
    public static void showSnackbar(View root, View anchor, String message, int duration) {
        try {
            Snackbar snackbar = Snackbar.make(root, message, duration);
            if (anchor != null && anchor.isShown()) {
                snackbar.setAnchorView(anchor);
            }
            snackbar.show();
        } catch (Exception e) {
            logException(e);
        }
    }

    public static void logEvent(FirebaseAnalytics firebaseAnalytics, String activityName, String contentType, String name) {
        logAnalyticsEvent(firebaseAnalytics, activityName, contentType, name);
    }

    /** Feedback for a tap on an article screen: the short vibration. */
    public static void handleUserAction(Context context) {
        vibrate(context);
    }

    public static float getTextSize(int position) {
        return position >= 0 && position < ARTICLE_TEXT_SIZES.length ? ARTICLE_TEXT_SIZES[position] : ARTICLE_TEXT_SIZES[0];
    }

    /** Null gives empty text. */
    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html == null ? "" : html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /** A page for the reader's WebView: the article's HTML body in the given size (px) and colours. */
    public static String buildArticleHtml(float textSize, String body, String textColor, String headingColor) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{margin:0;font-size:" + textSize + "px;line-height:1.5;color:" + textColor + ";}"
                + "h1,h2,h3,h4{color:" + headingColor + ";}img{max-width:100%;height:auto;}</style></head><body>"
                + (body == null ? "" : body) + "</body></html>";
    }

    /** Shares an article as text: the title as subject, the title and the text as the message. */
    public static void shareArticle(Context context, String title, String text) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + text);
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_via)));
        } catch (Exception e) {
            AppUtils.showToast(context, context.getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

    /**
     * Opens an article's source: a web address in ArticleSourceActivity (titled with its host, with
     * the open-in-browser icon), any other address in the app that views it. No address, nothing.
     */
    public static void openSourceSheet(Activity activity, String url, String screenName, View root) {
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        try {
            url = url.trim();
            logAnalyticsEvent(FirebaseAnalytics.getInstance(activity), screenName, "SOURCE", url);
            if (URLUtil.isNetworkUrl(url)) {
                Intent intent = new Intent(activity, ArticleSourceActivity.class);
                intent.putExtra("SOURCE_URL", url);
                intent.putExtra("SOURCE_TITLE", Uri.parse(url).getHost());
                intent.putExtra("SHOW_SOURCE", true);
                activity.startActivity(intent);
            } else {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } catch (Exception e) {
            showSnackbar(root, null, activity.getString(R.string.error_msg), Snackbar.LENGTH_SHORT);
            logException(e);
        }
    }

    /** The index of the article with this id in a list of articles, or -1. */
    public static int findArticlePosition(String id, List<?> articles) {
        for (int i = 0; articles != null && i < articles.size(); i++) {
            if (id != null && id.equals(((Article) articles.get(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

    /** The analytics label of a serve URL: its last path segment. */
    public static String getTabName(String serveUrl) {
        String segment = Uri.parse(serveUrl).getLastPathSegment();
        return segment != null ? segment : serveUrl;
    }

    /** An image path of an article or promo resolved against FirestoreConstants.imageBaseUrl. */
    public static String buildImageUrl(String path) {
        return buildServedImageUrl(path, FirestoreConstants.imageBaseUrl);
    }

    /** The path against baseUrl; an absolute URL stays as it is; no path gives null. */
    public static String buildServedImageUrl(String path, String baseUrl) {
        if (path == null || path.trim().isEmpty()) {
            return null;
        }
        path = path.trim();
        if (path.contains("://")) {
            return path;
        }
        return baseUrl.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
    }

    /** Opens a promoted app's store page and logs the tap with the promo's label. */
    public static void openPromoApp(String appPackage, Activity activity, String label) {
        logAnalyticsEvent(FirebaseAnalytics.getInstance(activity), activity.getClass().getSimpleName(), "PROMO", label);
        openAppInStore(activity, appPackage);
    }

    // Picture quotes screens (PictureQuotesList, QuotePreview).

    /** Delay before a picture screen closes its loading dialog once its views are filled. */
    public static final long DELAY_MS = 500L;
    /** The Play review manager of the last review request (QuotePreviewActivity). */
    public static ReviewManager reviewManager;

    /**
     * The picture list's tag chips, "name@value" each: the known options, then the tag the screen
     * was opened with when it is a "name@value" not among them. Nothing known gives none.
     */
    public static String[] buildTagArray(String selectedTag, String[] options) {
        List<String> tags = new java.util.ArrayList<>();
        if (options != null) {
            for (String option : options) {
                if (option != null && !option.trim().isEmpty()) {
                    tags.add(option.trim());
                }
            }
        }
        if (selectedTag != null && selectedTag.contains("@")) {
            String name = selectedTag.split("@")[0].trim();
            boolean known = false;
            for (String tag : tags) {
                known |= tag.split("@")[0].trim().equals(name);
            }
            if (!known) {
                tags.add(selectedTag.trim());
            }
        }
        return tags.toArray(new String[0]);
    }

    /** The permissions saving a picture to the album needs on this Android version. */
    public static String[] getStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{"android.permission.READ_MEDIA_IMAGES"};
        }
        return new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /** Logs the event name with the bundle as it is. */
    public static void logEvent(FirebaseAnalytics firebaseAnalytics, Context context, String name, Bundle bundle) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(name, bundle);
        }
    }

    public static void shareApp(final Context mContext) {
        try {
            AppUtils.showToast(mContext, mContext.getString(R.string.share_waiting_msg), Toast.LENGTH_SHORT);
            String title = "Best " + mContext.getString(R.string.app_name) + " App in town!";
            String appInStoreUrl = "https://play.google.com/store/apps/details?id=" + mContext.getPackageName();
            String message = "Hi! Take a look at this amazing app " + mContext.getResources().getString(R.string.app_name) + ". It's a great app and Its free!! You should get it too." + "\n\n" + appInStoreUrl;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            mContext.startActivity(Intent.createChooser(sendIntent, mContext.getResources().getString(R.string.share_via)));
        } catch (Exception e) {
            AppUtils.showToast(mContext, mContext.getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

    public static void showToast(final Context mContext, String msg, int length) {
        Toast toast = Toast.makeText(mContext, msg, length);
        // The font goes on the default view's android.R.id.message; a text toast the system draws
        // itself (target 30+, Robolectric) has no view and keeps the system font.
        TextView v = toast.getView() != null ? (TextView) toast.getView().findViewById(android.R.id.message) : null;
        Typeface typeface = ResourcesCompat.getFont(mContext, R.font.custom);
        if (v != null) v.setTypeface(typeface);
        toast.show();

    }

    public static void animateBounce(Context mContext, View view) {
        final Animation bounce = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
        // A damped oscillation replaces the interpolator defined in the animation resource.
        DampedOscillationInterpolator interpolator = new DampedOscillationInterpolator(0.05, 20);
        bounce.setInterpolator(interpolator);
        view.startAnimation(bounce);
    }

    public static void vibrate(Context mContext) {
        try {
            // Vibration is on by default until the user switches the preference off. Failures,
            // such as no vibrator service, are only logged.
            if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(mContext.getString(R.string.key_vibrate), true)) {
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                // A 30 ms pulse.
                vibrator.vibrate(30);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    // Picture pager, background picker, online photos and reminders (DetailQuoteImage, Wallpaper,
    // OnlinePhotosList, NotificationList).

    /** Delay before the picture pager closes its progress dialog and gives its swipe hint. */
    public static final long HANDLER_DELAY = 1000L;
    /** Delay before the background and reminders screens close their loading dialogs. */
    public static final long delayMillis = 500L;

    /** The picture pager is full screen: the status bar is hidden. */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void hideKeyboard(Activity activity) {
        try {
            View focus = activity.getCurrentFocus();
            if (focus != null) {
                ((android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    public static void logError(Exception e) {
        logException(e);
    }

    /**
     * Closes the dialog and asks Play for the in-app review on the rule of the picture preview: more
     * than 6 launches, not rated yet, the remote switch on and a network connection.
     */
    public static void showRateDialog(Activity activity, PreferenceStore prefs, Dialog dialog, FirebaseAnalytics analytics) {
        try {
            dismissDialog(dialog);
            if (prefs.getBoolean("KEY_APP_RATING") || prefs.getInt("KEY_APP_LAUNCH_COUNT", 0) <= 6
                    || !RemoteConfig.showRating || !isNetworkAvailable(activity)) {
                return;
            }
            reviewManager = com.google.android.play.core.review.ReviewManagerFactory.create(activity.getApplicationContext());
            reviewManager.requestReviewFlow().addOnCompleteListener(new ReviewCompleteListener(activity));
            logAnalyticsEvent(analytics, activity.getClass().getSimpleName(), "RATE", "REVIEW_FLOW");
        } catch (Exception e) {
            logException(e);
        }
    }

    /** A Remote Config value by its key (FirestoreConstants.serveBaseUrl); none gives "". */
    public static String readStoredValue(String key) {
        return com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString(key).trim();
    }

    /** A picture path against baseUrl, or against FirestoreConstants.imageBaseUrl when it is empty. */
    public static String buildImageUrl(String path, String baseUrl) {
        return buildServedImageUrl(path, baseUrl == null || baseUrl.isEmpty() ? FirestoreConstants.imageBaseUrl : baseUrl);
    }

    /** A picture's URL: on the serve host when FirestoreConstants.useServeUrl is on. */
    public static String buildServeUrl(String path) {
        return buildImageUrl(path, FirestoreConstants.useServeUrl ? readStoredValue(FirestoreConstants.serveBaseUrl) : "");
    }

    /** A page of the app's web host (ServiceUrls.webBaseUrl), e.g. "notification_tips/index.html". */
    public static String buildUrl(String path) {
        return utils.ServiceUrls.webBaseUrl() + path;
    }

}
