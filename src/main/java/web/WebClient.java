package web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnonia.lovequotesmessages.activities.ArticleSourceActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;

/** The web view client of ArticleSourceActivity (action 2): closes its loading dialog once the page has loaded. */
public class WebClient extends WebViewClient {

    private final int action;
    private final ArticleSourceActivity activity;

    public WebClient(int action, ArticleSourceActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Base behaviour runs first.
        super.onPageFinished(view, url);
        // Only action 2 closes the loading dialog; with any other action, a finished page changes
        // nothing.
        if (action == 2) {
            AppUtils.dismissDialog(activity.loadingDialog);
        }
    }
}
