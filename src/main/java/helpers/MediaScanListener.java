/*
 * A media scanner callback that does all its work inside runOnUiThread, since the scan result may
 * arrive off the main thread. Starting an activity and showing a snackbar have to happen there.
 */
package helpers;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.QuotePreviewActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

/**
 * Opens the saved picture once the media scanner has it: the scanner's content URI, or the
 * FileProvider's when the scanner gives none, in the app that views images.
 */
public class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    private final QuotePreviewActivity activity;

    public MediaScanListener(QuotePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        activity.runOnUiThread(() -> {
            try {
                // A null scanner URI falls back to a FileProvider URI for the same path. Its
                // authority is the package name plus .fileprovider, which must match a declared
                // provider, or getUriForFile throws.
                Uri shown = uri != null ? uri
                        : FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
                Intent view = new Intent(Intent.ACTION_VIEW);
                view.setDataAndType(shown, "image/*");
                // Without this grant, the viewer app could not read a content URI that belongs to
                // this app.
                view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(view);
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showSnackbar(activity.rootLayout, activity.previewImage, activity.getString(R.string.msg_data_err), Snackbar.LENGTH_SHORT);
            }
        });
    }
}
