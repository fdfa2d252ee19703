package callbacks;

import androidx.viewpager2.widget.ViewPager2;

import com.galnonia.lovequotesmessages.activities.IntroActivity;

/** Moves IntroActivity's dot indicator and button text to the page the pager selects. */
public class PagerCallback extends ViewPager2.OnPageChangeCallback {

    private final IntroActivity activity;

    public PagerCallback(IntroActivity activity) {
        this.activity = activity;
    }

    /**
     * Called for every selection, swipe or setCurrentItem, so the indicator follows both.
     */
    @Override
    public void onPageSelected(int position) {
        activity.updateIndicator(position);
    }
}
