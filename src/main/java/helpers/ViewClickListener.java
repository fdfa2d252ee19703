package helpers;

import android.view.View;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.PictureQuotesListActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.google.android.material.snackbar.Snackbar;

/**
 * Taps on the picture list. 0: the toolbar's back arrow. 1: retry on the no-internet layout: once
 * online, hides it and loads again the way onCreate does (the tag's set or the category); still
 * offline, says so.
 */
public class ViewClickListener implements View.OnClickListener {
    private final PictureQuotesListActivity activity;
    private final int action;

    public ViewClickListener(PictureQuotesListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                activity.onBackPressed();
                break;
            case 1:
                // Still offline, the no-internet layout stays and only the message shows.
                if (!AppUtils.isNetworkAvailable(activity)) {
                    AppUtils.showSnackbar(activity.rootLayout, activity.quotesRecyclerView, activity.getString(R.string.msg_no_int), Snackbar.LENGTH_SHORT);
                    break;
                }
                activity.isOnline = true;
                activity.noInternetLayout.setVisibility(View.GONE);
                // Only this category shows the tag chips, so they come back along with the
                // content.
                if ("Quote Wallpapers".equals(activity.mainCategoryName)) {
                    activity.tagChipGroup.setVisibility(View.VISIBLE);
                }
                // Shown before either load starts.
                activity.loadingDialog.show();
                // A selected tag reloads its set; with none, the whole category loads.
                // selectedTagValue must not be null here.
                if (!activity.selectedTagValue.isEmpty()) {
                    activity.reloadQuotes();
                } else {
                    activity.loadQuotesForCategory();
                }
                break;
        }
    }
}
