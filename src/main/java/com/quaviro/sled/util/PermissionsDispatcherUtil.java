/*
 * Opens the system details page for this app's package, where the user can change its permissions.
 */
package com.quaviro.sled.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionsDispatcherUtil {

    /**
     * Opens the system page of this app's permissions.
     */
    public static void openPermissionSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // A context that is not an activity, such as the application, can only start an activity
        // in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
