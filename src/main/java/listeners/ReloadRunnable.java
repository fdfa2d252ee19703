package listeners;

import android.view.View;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.activities.OnlinePhotosListActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;

/**
 * The online photos after a search. Action 0 (an unusable answer): paging may go on once asked
 * again (isLoading off), the progress ends and, with no photos at all, the no-photos message shows
 * in place of the grid. Action 1 (the same term again): closes the loading dialog.
 */
public class ReloadRunnable implements Runnable {
    private final OnlinePhotosListActivity activity;
    private final int action;

    public ReloadRunnable(OnlinePhotosListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 0) {
            // Cleared so PhotoScrollListener can ask for the page again on the next downward
            // scroll.
            activity.isLoading = false;
            activity.progressBar.setVisibility(View.GONE);
            // With photos already listed, the grid stays; only the progress ends.
            if (MainActivity.photoItems.isEmpty()) {
                activity.statusText.setText(R.string.err_no_photo);
                activity.errorLayout.setVisibility(View.VISIBLE);
                activity.contentLayout.setVisibility(View.GONE);
            }
        }
        // Every action, unknown ones included, closes the loading dialog.
        AppUtils.dismissDialog(activity.loadingDialog);
    }
}
