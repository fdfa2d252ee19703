package callbacks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galnonia.lovequotesmessages.activities.WallpaperActivity;
import com.galnonia.lovequotesmessages.adapters.OnItemClickListener;
import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.AppUtils;

/**
 * Action 23, the only one: a tap on the background picker's grid returns that background to the
 * caller as WALLPAPER_POSITION (position p is backgrounds/bg(p+1).jpg) and closes the picker.
 */
public class BackgroundClickCallback implements OnItemClickListener {
    private final int action;
    private final WallpaperActivity activity;

    public BackgroundClickCallback(int action, WallpaperActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onItemClick(View v, int position) {
        // Counted before the picker closes, so the tap is recorded even though the screen ends
        // below.
        AdManager.incrementUserClicks();
        Intent result = new Intent();
        result.putExtra("WALLPAPER_POSITION", position);
        // Set before finish() so the caller receives it. For example, position 4 comes back as
        // WALLPAPER_POSITION 4, which is bg5.jpg.
        activity.setResult(Activity.RESULT_OK, result);
        AppUtils.logEvent(activity.analytics, activity.logTag, "CHOOSE_BG", "BACKGROUND " + position);
        activity.finish();
    }
}
