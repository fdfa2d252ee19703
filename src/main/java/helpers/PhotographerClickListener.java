package helpers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.OnlinePhotosListActivity;
import com.galnonia.lovequotesmessages.models.PhotoItem;
import com.galnonia.lovequotesmessages.util.AppUtils;

/**
 * Action 4, the only one: the source's name in the credit opens the source: Unsplash with the
 * referral, or the Pixabay page of the photo (kept in the photo's download URL slot).
 */
public class PhotographerClickListener implements View.OnClickListener {
    private final OnlinePhotosListActivity activity;
    private final int action;
    private final PhotoItem item;

    public PhotographerClickListener(OnlinePhotosListActivity activity, int action, PhotoItem item) {
        this.activity = activity;
        this.action = action;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        try {
            // Any sourceType other than "unsplash" is treated as Pixabay. A null or empty download
            // URL falls back to Pixabay's home page.
            String url = activity.sourceType.equals("unsplash")
                    ? "https://unsplash.com/?utm_source=" + Uri.encode(activity.getString(R.string.app_name)) + "&utm_medium=referral"
                    : item.getDownloadUrl() != null && !item.getDownloadUrl().isEmpty() ? item.getDownloadUrl() : "https://pixabay.com/";
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
