package listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.OnlinePhotosListActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;

/**
 * Action 2, the only one: the photographer's name in the credit opens their page, on Unsplash with
 * the referral the Unsplash guidelines ask for, on Pixabay from their name and user id.
 */
public class ProfileClickListener implements View.OnClickListener {
    private final OnlinePhotosListActivity activity;
    private final String username;
    private final String name;
    private final int action;

    public ProfileClickListener(OnlinePhotosListActivity activity, String username, String name, int action) {
        this.activity = activity;
        this.username = username;
        this.name = name;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // With no app to open the link, startActivity throws; it is logged instead.
        try {
            // Any source other than "unsplash" is taken as Pixabay. The app name is URL-encoded so
            // its spaces don't break the query.
            String url = activity.sourceType.equals("unsplash")
                    ? "https://unsplash.com/@" + username + "?utm_source=" + Uri.encode(activity.getString(R.string.app_name)) + "&utm_medium=referral"
                    : "https://pixabay.com/users/" + Uri.encode(name) + "-" + username + "/";
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
