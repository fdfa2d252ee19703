/*
 * Turns a list-row tap into navigation: the action code fixed at construction picks the behaviour,
 * and the row's data object travels through a static field, not the Intent.
 */
package callbacks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galnonia.lovequotesmessages.activities.DetailArticleActivity;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.adapters.OnItemDataClickListener;
import com.galnonia.lovequotesmessages.models.Article;

/** Row taps of the app's lists; action 17: an article row opens that article in DetailArticleActivity. */
public class ItemClickListener implements OnItemDataClickListener {

    private final int action;
    private final Activity activity;

    public ItemClickListener(int action, Activity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onItemDataClick(View v, int position, Object data) {
        switch (action) {
            case 17:
                // The Article is handed over through the static MainActivity.selectedArticle
                // before the start; data must be an Article or the cast throws ClassCastException.
                MainActivity.selectedArticle = (Article) data;
                activity.startActivity(new Intent(activity, DetailArticleActivity.class));
                break;
            // Any other action code makes a tap do nothing.
            default:
                break;
        }
    }
}
