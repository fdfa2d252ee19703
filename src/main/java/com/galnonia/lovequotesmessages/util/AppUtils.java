package com.galnonia.lovequotesmessages.util;

import android.app.Activity;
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
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.lovequotesmessages.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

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

    public static Uri getBackgroundUri(Context context, int i) {
        //file:///android_asset/bg/bg1.jpg
        return Uri.parse("file:///android_asset/bg/bg" + i + ".jpg");
    }

    /**
     * Returns null when the asset cannot be opened or cannot be decoded. Callers must handle null.
     */
    public static Bitmap loadCategoryBitmap(Context context, int i) {
        Bitmap bitmap = null;
        AssetManager assetManager = context.getAssets();
        InputStream input = null;
        try {
            input = assetManager.open("bg/" + "category_" + i + ".jpg");
            bitmap = BitmapFactory.decodeStream(input);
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
        // Relies on the toast having a default view containing android.R.id.message. Any failure
        // here propagates to the caller.
        TextView v = toast.getView().findViewById(android.R.id.message);
        Typeface typeface = ResourcesCompat.getFont(mContext, R.font.custom);
        v.setTypeface(typeface);
        toast.show();

    }

    public static void animateBounce(Context mContext, View favImgVW) {
        final Animation myAnim1 = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
        // A damped oscillation replaces the interpolator defined in the animation resource.
        DampedOscillationInterpolator interpolator = new DampedOscillationInterpolator(0.05, 20);
        myAnim1.setInterpolator(interpolator);
        favImgVW.startAnimation(myAnim1);
    }

    public static void vibrate2(Context mContext) {
        try {
            // Vibration is on by default until the user switches the preference off. Failures,
            // such as no vibrator service, are only logged.
            if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(mContext.getString(R.string.key_vibrate), true)) {
                Vibrator vibe2 = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                // A 30 ms pulse.
                vibe2.vibrate(30);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

}
