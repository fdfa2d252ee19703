package helpers;

import android.view.View;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.activities.OnlinePhotosListActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;

/**
 * The online photos once a search answer is parsed: the grid shows the photos so far (redrawn when
 * the answer held photos), or, with none, the no-photos message in its place; the progress and the
 * loading dialog end.
 */
public class PhotosResultRunnable implements Runnable {
    private final OnlinePhotosListActivity activity;
    private final boolean parsed;

    public PhotosResultRunnable(OnlinePhotosListActivity activity, boolean parsed) {
        this.activity = activity;
        this.parsed = parsed;
    }

    @Override
    public void run() {
        boolean empty = MainActivity.photoItems.isEmpty();
        // Only a parsed answer changes the grid's data, so only then is it redrawn.
        if (parsed) {
            activity.photoAdapter.notifyDataSetChanged();
        }
        if (empty) {
            activity.statusText.setText(R.string.err_no_photo);
        }
        // The error layout and the grid are swapped, so exactly one of them shows.
        activity.errorLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        activity.contentLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        // The progress bar and the dialog end whether or not photos came back.
        activity.progressBar.setVisibility(View.GONE);
        AppUtils.dismissDialog(activity.loadingDialog);
    }
}
