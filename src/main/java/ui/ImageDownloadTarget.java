package ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.DetailQuoteImageActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives the picture the pager's download and share buttons load. Action 0 (download): writes it
 * as a JPEG into the album folder (Pictures/folder_name) off the main thread, has it scanned into
 * the gallery and tells where it went. Action 1 (share): writes it as a PNG into the cache and sends
 * it through the FileProvider to the app the user picks. A failure is told on the screen.
 */
public class ImageDownloadTarget extends CustomTarget<Bitmap> {
    private final DetailQuoteImageActivity activity;
    private final int action;

    public ImageDownloadTarget(DetailQuoteImageActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
        // Results go back to the main thread because done and failed touch the dialog and views.
        Handler main = new Handler(Looper.getMainLooper());
        // One single-thread executor per picture keeps compressing and writing off the main
        // thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                // A share reuses one name in the cache, so each share replaces the last. A
                // download is named by the current milliseconds, so saves don't overwrite each
                // other.
                File file = action == 1
                        ? write(bitmap, new File(activity.getCacheDir(), "shared"), "picture_quote.png", Bitmap.CompressFormat.PNG)
                        : write(bitmap, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        activity.getString(R.string.folder_name)), "LovePicture_" + System.currentTimeMillis() + ".jpg", Bitmap.CompressFormat.JPEG);
                main.post(() -> done(file));
            } catch (Exception e) {
                AppUtils.logException(e);
                main.post(this::failed);
            }
        });
        // shutdown lets the queued write finish and then ends the thread; it does not wait for it.
        executor.shutdown();
    }

    /**
     * Writes the picture at full quality as folder/name, making the folder when it is missing; no
     * picture (null) or a failed write throws. Also the preview screen's save and share.
     */
    public static File write(Bitmap bitmap, File folder, String name, Bitmap.CompressFormat format) throws IOException {
        // mkdirs returns false for a folder that already exists, so isDirectory is checked first.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("No folder " + folder);
        }
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality of 100; JPEG is kept at full quality. The
            // stream is closed even when this throws.
            if (bitmap == null || !bitmap.compress(format, 100, out)) {
                throw new IOException("The picture could not be written to " + file);
            }
        }
        return file;
    }

    /** Sends the PNG picture at uri to the app the user picks, with leave to read it. */
    public static void send(Activity activity, Uri uri) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_image)));
    }

    private void done(File file) {
        AppUtils.dismissDialog(activity.progressDialog);
        if (action == 1) {
            // The authority is the package name plus ".fileprovider"; it must match the provider
            // declared for this app.
            send(activity, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
        } else {
            // The scan makes the new file show up in the gallery.
            MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
            AppUtils.showSnackbar(activity.rootLayout, activity.snackbarAnchor, activity.getString(R.string.msg_saved_to, file.getAbsolutePath()), Snackbar.LENGTH_SHORT);
        }
    }

    private void failed() {
        AppUtils.dismissDialog(activity.progressDialog);
        AppUtils.showSnackbar(activity.rootLayout, activity.snackbarAnchor, activity.getString(R.string.st_some_error_occurred), Snackbar.LENGTH_SHORT);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // A failed load ends like a failed write: dialog closed, error shown.
        failed();
    }

    /**
     * Nothing to release: the bitmap is written to a file, not kept in a view.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
