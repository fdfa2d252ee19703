package utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * The settings screen where phones of some makers let the user allow an app to start in the
 * background (auto-start), without which their reminders stop: the first of the known screens
 * this phone has, or null when it has none.
 */
public final class AutoStartHelper {
    /**
     * Package and activity pairs, tried in order, and the first one that resolves wins. Where a
     * phone has several, order decides. One package appears twice, so its second screen is used
     * when the first is absent.
     */
    private static final String[][] SCREENS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"},
            {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"},
    };

    /**
     * Static use only.
     */
    private AutoStartHelper() {
    }

    public static Intent getAutoStartIntent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String[] screen : SCREENS) {
            Intent intent = new Intent().setComponent(new ComponentName(screen[0], screen[1]));
            // Only a screen that resolves on this phone is returned, so starting it cannot hit a
            // missing activity. MATCH_DEFAULT_ONLY keeps only activities that accept the default
            // category.
            if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                return intent;
            }
        }
        // No known screen on this phone; callers must handle null.
        return null;
    }
}
