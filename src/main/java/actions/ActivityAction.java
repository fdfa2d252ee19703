package actions;

import com.galnonia.lovequotesmessages.activities.WallpaperActivity;
import com.galnonia.lovequotesmessages.util.AdManager;

/** Action 16, the only one: the background picker's banner into its ad container. */
public class ActivityAction implements Runnable {
    private final int action;
    private final WallpaperActivity activity;

    public ActivityAction(int action, WallpaperActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Reads adContainer and adView when run, not when built, so it uses whatever views the
        // activity holds at that moment.
        AdManager.showBannerAd(activity, activity.adContainer, activity.adView);
    }
}
