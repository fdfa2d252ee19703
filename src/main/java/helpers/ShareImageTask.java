package helpers;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import androidx.core.content.FileProvider;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.activities.QuotePreviewActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

import ui.ImageDownloadTarget;

/**
 * Shares the previewed picture. Case 10, the only one: off the main thread the picture is written
 * as a PNG into the cache, then on the main thread it is sent through the FileProvider to the
 * app the user picks; a failure is told on the screen.
 */
public class ShareImageTask implements Runnable {
    private final QuotePreviewActivity activity;
    private final int action;
    private final Handler handler;

    public ShareImageTask(QuotePreviewActivity activity, int action, Handler handler) {
        this.activity = activity;
        this.action = action;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (action != 10) {
            return;
        }
        try {
            // A fixed name in cache/shared means each share replaces the last file instead of
            // adding copies.
            File file = ImageDownloadTarget.write(MainActivity.previewBitmap, new File(activity.getCacheDir(), "shared"),
                    "love_quote.png", Bitmap.CompressFormat.PNG);
            // The file must lie under a path the FileProvider declares, or getUriForFile throws
            // IllegalArgumentException and the catch shows the error.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            // Posted so the send starts on the handler's thread, not this worker thread.
            handler.post(() -> ImageDownloadTarget.send(activity, uri));
        } catch (Exception e) {
            AppUtils.logException(e);
            handler.post(() -> AppUtils.showSnackbar(activity.rootLayout, activity.previewImage, activity.getString(R.string.msg_data_err), Snackbar.LENGTH_SHORT));
        }
    }
}
