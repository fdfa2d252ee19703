/*
 * Tracks the page the picture pager settles on: onPageSelected stores the index in the activity's
 * storyPosition, looks up that picture in the shared MainActivity.quoteImageList and asks the
 * activity's prefs whether it is a favourite. The favourite button then gets the matching
 * drawable. Scroll progress and scroll-state callbacks do nothing.
 */
package ui;

import androidx.viewpager.widget.ViewPager;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.DetailQuoteImageActivity;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;

/**
 * Keeps the picture pager's storyPosition on the visible page (swipe or arrow) and its favourite
 * icon, drawable and tag together, on that picture's favourite state.
 */
public class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
    private final DetailQuoteImageActivity activity;

    public ImagePageChangeListener(DetailQuoteImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // Set before the lookup, so the position is kept even if the icon update below throws.
            activity.storyPosition = position;
            // The same drawable id goes to both the image and the tag, so the two cannot disagree.
            // For example, a favourite picture gets ic_favorite_red in both.
            int icon = activity.prefs.isFavourite(MainActivity.quoteImageList.get(position)) ? R.drawable.ic_favorite_red : R.drawable.ic_favorite_border_white;
            activity.favouriteIcon.setImageResource(icon);
            activity.favouriteIcon.setTag(icon);
        } catch (Exception e) {
            // A position outside the list, or a null list, lands here. It is only logged, and the
            // button keeps its previous icon.
            AppUtils.logException(e);
        }
    }

    /**
     * Only the final selected page matters, so in-between scroll events are ignored.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
