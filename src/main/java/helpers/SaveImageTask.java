package helpers;

import android.graphics.Bitmap;
import android.os.Handler;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.activities.QuotePreviewActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

import ui.ImageDownloadTarget;

/**
 * Writes the previewed picture as a JPEG into the album folder off the main thread, then on the
 * main thread keeps the file for Open (savedImageFile), closes the loading dialog and tells where
 * it went, or that it failed. isDownloading is set while it runs.
 */
public class SaveImageTask implements Runnable {
    private final QuotePreviewActivity activity;
    private final File folder;
    private final Handler handler;

    public SaveImageTask(QuotePreviewActivity activity, File folder, Handler handler) {
        this.activity = activity;
        this.folder = folder;
        this.handler = handler;
        // Set when the task is built, before run starts on another thread, so the flag is already
        // up while the task waits.
        activity.isDownloading = true;
    }

    @Override
    public void run() {
        try {
            File file = ImageDownloadTarget.write(MainActivity.previewBitmap, folder,
                    "LoveQuote_" + System.currentTimeMillis() + ".jpg", Bitmap.CompressFormat.JPEG);
            // Screen fields are changed only in posted code, on the handler's thread.
            handler.post(() -> {
                activity.isDownloading = false;
                // Only a successful write updates savedImageFile.
                activity.savedImageFile = file;
                AppUtils.dismissDialog(activity.loadingDialog);
                AppUtils.showSnackbar(activity.rootLayout, activity.previewImage, activity.getString(R.string.msg_saved_to, file.getAbsolutePath()), Snackbar.LENGTH_SHORT);
                AppUtils.logEvent(activity.analytics, activity.screenName, "PREVIEW_SCREEN", "DOWNLOAD_DONE");
            });
        } catch (Exception e) {
            AppUtils.logException(e);
            handler.post(() -> {
                // Cleared on failure too, or the screen would stay marked as downloading.
                activity.isDownloading = false;
                AppUtils.dismissDialog(activity.loadingDialog);
                AppUtils.showSnackbar(activity.rootLayout, activity.previewImage, activity.getString(R.string.msg_data_err), Snackbar.LENGTH_SHORT);
                AppUtils.logEvent(activity.analytics, activity.screenName, "PREVIEW_SCREEN", "DOWNLOAD_FAILED");
            });
        }
    }
}
