package selection;

import android.view.View;

import com.galnonia.lovequotesmessages.activities.ArticlesListActivity;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

/**
 * Tag chips of ArticlesListActivity (action 24): the checked chip's text becomes the tag filter and
 * the list reloads; the first chip (or none) means no filter, every "Love" article.
 */
public class ChipCheckedListener implements ChipGroup.OnCheckedChangeListener {

    private final int action;
    private final ArticlesListActivity activity;

    public ChipCheckedListener(int action, ArticlesListActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId) {
        if (action != 24) {
            return;
        }
        Chip chip = checkedId == View.NO_ID ? null : group.findViewById(checkedId);
        // An empty string means no filter. The first chip counts as none, so its text is never
        // used as a filter.
        activity.categoryFilter = chip == null || group.indexOfChild(chip) == 0 ? "" : chip.getText().toString();
        // The bar is shown first; LoadMoreListener asks for no page while it is visible.
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.loadArticles();
    }
}
