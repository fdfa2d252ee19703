package adapters;

import android.app.Activity;

import com.galnonia.lovequotesmessages.adapters.OnItemDataClickListener;
import com.galnonia.lovequotesmessages.models.Article;

import java.util.List;

/**
 * ArticlesAdapter for another screen: for "DETAIL_ARTICLE" (DetailArticleActivity's related list)
 * the rows have no picture; a tap goes to the screen when it listens for row taps.
 */
public class ArticleAdapter extends ArticlesAdapter {

    public ArticleAdapter(Activity activity, List<Article> articles, String screen) {
        super(activity, articles);
        // Any other screen name, null included, keeps the pictures on.
        showImages = !"DETAIL_ARTICLE".equals(screen);
        // Otherwise listener stays null and taps on rows do nothing.
        if (activity instanceof OnItemDataClickListener) {
            listener = (OnItemDataClickListener) activity;
        }
    }
}
