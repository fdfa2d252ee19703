package z4;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import androidx.core.content.FileProvider;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.activities.QuotePreviewActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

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
            Bitmap bitmap = MainActivity.previewBitmap;
            File folder = new File(activity.getCacheDir(), "shared");
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new java.io.IOException("No cache folder " + folder);
            }
            File file = new File(folder, "love_quote.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new java.io.IOException("The picture could not be written to " + file);
                }
            }
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            handler.post(() -> {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/png");
                send.putExtra(Intent.EXTRA_STREAM, uri);
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_image)));
            });
        } catch (Exception e) {
            AppUtils.logException(e);
            handler.post(() -> AppUtils.showSnackbar(activity.rootLayout, activity.previewImage, activity.getString(R.string.msg_data_err), -1));
        }
    }
}
