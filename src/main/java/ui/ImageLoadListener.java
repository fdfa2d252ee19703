/*
 * A Glide request listener for the picture pager that closes the activity's progress dialog
 * whichever way the load ends, success or failure, so that a failed load does not leave the dialog
 * open over the screen.
 */
package ui;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galnonia.lovequotesmessages.activities.DetailQuoteImageActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;

/** The pager's reload (action 0): closes the progress dialog when the picture loads or fails. */
public class ImageLoadListener implements RequestListener<Drawable> {
    private final int action;
    private final DetailQuoteImageActivity activity;

    public ImageLoadListener(int action, DetailQuoteImageActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        AppUtils.dismissDialog(activity.progressDialog);
        // Returning false lets Glide go on with its usual failure handling, passing the error on
        // to the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        AppUtils.dismissDialog(activity.progressDialog);
        // Returning false lets Glide set the drawable on the target as usual; true would mean this
        // listener had already handled it.
        return false;
    }
}
