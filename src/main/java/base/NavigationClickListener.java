/*
 * Routes a toolbar navigation tap by its action code: 6, 9 and 13 call the activity's
 * onBackPressed, and every other code does nothing.
 */
package base;

import android.app.Activity;
import android.view.View;

/** Toolbar navigation taps; actions 6, 9 and 13: back, as the back key. */
public class NavigationClickListener implements View.OnClickListener {

    private final int action;
    private final Activity activity;

    public NavigationClickListener(int action, Activity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 6:
            case 9:
            case 13:
                activity.onBackPressed();
                break;
            default:
                break;
        }
    }
}
