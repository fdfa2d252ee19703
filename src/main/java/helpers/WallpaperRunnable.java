package helpers;

import com.galnonia.lovequotesmessages.activities.WallpaperActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;

/** Closes the background picker's loading dialog once its grid is shown. */
public class WallpaperRunnable implements Runnable {
    private final WallpaperActivity activity;

    /**
     * The activity is kept, not its dialog, so the dialog closed is whichever one it holds at run
     * time.
     */
    public WallpaperRunnable(WallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppUtils.dismissDialog(activity.loadingDialog);
    }
}
