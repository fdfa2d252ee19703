package selection;

import com.galnonia.lovequotesmessages.activities.PictureQuotesListActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

/**
 * The picture list's tag chips. Case 26, the only one: the chip checked becomes the selected tag,
 * its value (the name of a picture set) is stored as KEY_PICTURE_QUOTE_SET and the list loads
 * that set (reloadQuotes). No chip checked changes nothing.
 */
public class CheckedStateListener implements ChipGroup.OnCheckedChangeListener {
    private final int action;
    private final PictureQuotesListActivity activity;

    public CheckedStateListener(int action, PictureQuotesListActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId) {
        if (action != 26) {
            return;
        }
        try {
            Chip chip = group.findViewById(checkedId);
            // No chip checked (NO_ID) or a chip with no tag changes nothing; the tag holds the set
            // name.
            if (chip == null || chip.getTag() == null) {
                return;
            }
            activity.selectedTagName = chip.getText().toString();
            // The tag, not the shown text, is stored; the text is only for the screen and the log.
            activity.preferences.putString("KEY_PICTURE_QUOTE_SET", chip.getTag().toString());
            // Shown before the reload starts; nothing here closes it.
            activity.loadingDialog.show();
            activity.reloadQuotes();
            AppUtils.logEvent(activity.analytics, activity.screenName, "LIST_IMAGE_QUOTES", activity.selectedTagName);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
