package helpers;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.activities.QuotePreviewActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.google.android.material.snackbar.Snackbar;

/**
 * Sets the previewed picture as wallpaper on the home screen ("HOME"), the lock screen ("LOCK")
 * or both ("BOTH"; before Android 7 only the home screen exists), then closes the loading dialog
 * and tells the result. 0: a text quote's picture, drawn for the screen, is set whole. 1: any
 * other picture is cut to the screen's proportions around its centre.
 */
public class PreviewRunnable implements Runnable {
    private final QuotePreviewActivity activity;
    private final String target;
    private final int source;

    public PreviewRunnable(QuotePreviewActivity activity, String target, int source) {
        this.activity = activity;
        this.target = target;
        this.source = source;
    }

    @Override
    public void run() {
        try {
            Bitmap bitmap = MainActivity.previewBitmap;
            // Thrown so the catch closes the dialog and shows the error, like any other failure.
            if (bitmap == null) {
                throw new IllegalStateException("No picture to set");
            }
            WallpaperManager manager = WallpaperManager.getInstance(activity);
            // setBitmap with a crop and target flags exists from Android 7 (API 24). Older devices
            // get the plain call, with no crop, whatever the target.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Any target other than HOME or LOCK, including BOTH, sets both screens.
                int which = "HOME".equals(target) ? WallpaperManager.FLAG_SYSTEM
                        : "LOCK".equals(target) ? WallpaperManager.FLAG_LOCK
                        : WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
                // A null crop sets the whole bitmap; the true allows the system to back the
                // wallpaper up.
                manager.setBitmap(bitmap, source == 1 ? screenCrop(bitmap) : null, true, which);
            } else {
                manager.setBitmap(bitmap);
            }
            AppUtils.dismissDialog(activity.loadingDialog);
            AppUtils.showSnackbar(activity.rootLayout, activity.previewImage, activity.getString(R.string.msg_wallpaper_set), Snackbar.LENGTH_SHORT);
            AppUtils.logEvent(activity.analytics, activity.screenName, "SET_WALLPAPER", target);
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(activity.loadingDialog);
            AppUtils.showSnackbar(activity.rootLayout, activity.previewImage, activity.getString(R.string.msg_data_err), Snackbar.LENGTH_SHORT);
        }
    }

    /** The largest part of the picture with the screen's proportions, centred. */
    private Rect screenCrop(Bitmap bitmap) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Guards the divisions below; with no screen size, the whole picture is used.
        if (metrics.widthPixels <= 0 || metrics.heightPixels <= 0) {
            return new Rect(0, 0, width, height);
        }
        // The float cast keeps the product from integer truncation. At most one side is cut.
        // Example: a 1000×1000 picture on a 1080×2400 screen gives cropWidth min(1000, 450) = 450
        // and cropHeight min(1000, 2222) = 1000, so left = 275 and top = 0.
        int cropWidth = Math.min(width, Math.round((float) height * metrics.widthPixels / metrics.heightPixels));
        int cropHeight = Math.min(height, Math.round((float) width * metrics.heightPixels / metrics.widthPixels));
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }
}
