/*
 * A Glide target for a tapped picture. The loaded bitmap reaches the preview screen through a
 * static field, not through the intent. Only the list's screen name travels as the FROM extra.
 * Both a finished load and a failed one close the loading dialog.
 */
package helpers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.activities.PictureQuotesListActivity;
import com.galnonia.lovequotesmessages.activities.QuotePreviewActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.google.android.material.snackbar.Snackbar;

/**
 * Receives the full picture a tap on the picture list loads (PictureQuotesListActivity
 * .loadQuoteImage). Case 1, the only one: the bitmap becomes MainActivity.previewBitmap and
 * QuotePreviewActivity opens on it; a failed load closes the loading dialog and says so.
 */
public class ImageLoadTarget extends CustomTarget<Bitmap> {
    private final PictureQuotesListActivity activity;
    private final int action;

    public ImageLoadTarget(PictureQuotesListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
        // With any other action code, the loaded bitmap is dropped.
        if (action != 1) {
            return;
        }
        try {
            // This is set before the preview starts. The preview's save, share and wallpaper tasks
            // all read this static field, so it must already hold the new picture.
            MainActivity.previewBitmap = bitmap;
            AppUtils.dismissDialog(activity.loadingDialog);
            Intent intent = new Intent(activity, QuotePreviewActivity.class);
            intent.putExtra("FROM", activity.screenName);
            activity.startActivity(intent);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // A failure closes the dialog whatever the action code, then shows the generic data error
        // on the list's layout.
        AppUtils.dismissDialog(activity.loadingDialog);
        AppUtils.showSnackbar(activity.rootLayout, activity.quotesRecyclerView, activity.getString(R.string.msg_data_err), Snackbar.LENGTH_SHORT);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
