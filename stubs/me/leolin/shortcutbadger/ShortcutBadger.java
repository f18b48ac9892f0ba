// Stand-in for ShortcutBadger (me.leolin.shortcutbadger): the served jar has no applyCount with a
// notification argument, which this app calls. Sets the launcher icon's count by the generic
// badge broadcast that launchers listen for.
package me.leolin.shortcutbadger;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class ShortcutBadger {
    private static final String TAG = "ShortcutBadger";
    private static final String INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

    private ShortcutBadger() {
    }

    /** True when the count was sent; a notification, if given, would carry it on some launchers. */
    public static boolean applyCount(Context context, int badgeCount, Notification notification) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) {
            Log.d(TAG, "no launcher activity; badge not set");
            return false;
        }
        Intent intent = new Intent(INTENT_ACTION);
        intent.putExtra("badge_count", Math.max(badgeCount, 0));
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
        return true;
    }
}
