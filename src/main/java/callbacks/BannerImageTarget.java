package callbacks;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galnonia.lovequotesmessages.activities.DetailArticleActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;

/**
 * The promo banner picture of DetailArticleActivity (action 0): once it has loaded it goes into the
 * image and the banner row shows; a failed load leaves the row hidden.
 */
public class BannerImageTarget extends CustomTarget<Drawable> {

    private final DetailArticleActivity activity;
    private final ImageView image;
    private final String label;
    private final int action;

    public BannerImageTarget(DetailArticleActivity activity, ImageView image, String label, int action) {
        this.activity = activity;
        this.image = image;
        this.label = label;
        this.action = action;
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        // Only action 0 shows the banner. With no banner container, the loaded picture is dropped,
        // the row stays hidden and nothing is logged.
        if (action == 0 && activity.bannerContainer != null) {
            image.setImageDrawable(resource);
            activity.bannerContainer.setVisibility(View.VISIBLE);
            // Logged only once the banner is visible, so PROMO_SHOWN counts displays rather than
            // load attempts.
            AppUtils.logEvent(activity.analytics, activity.screenName, "PROMO_SHOWN", label);
        }
    }

    /**
     * Glide calls this when it clears the request. The image must give up the drawable it was
     * handed, since Glide may reuse it.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
        image.setImageDrawable(placeholder);
    }
}
