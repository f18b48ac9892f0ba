// Stand-in for the androidx PermissionChecker (not served here): the framework's answer for this
// process, plus the app-op check that PermissionChecker adds.
package androidx.core.content;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionChecker {
    public static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;
    public static final int PERMISSION_DENIED = PackageManager.PERMISSION_DENIED;
    public static final int PERMISSION_DENIED_APP_OP = PackageManager.PERMISSION_DENIED - 1;

    public static int checkSelfPermission(Context context, String permission) {
        if (context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_DENIED)
            return PERMISSION_DENIED;
        // AppOpsManager.permissionToOp needs API 23 here; androidx treats older levels as having
        // no op and grants.
        String op = AppOpsManager.permissionToOp(permission);
        if (op == null)
            return PERMISSION_GRANTED;
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        if (appOps != null && appOps.checkOpNoThrow(op, Process.myUid(), context.getPackageName()) != AppOpsManager.MODE_ALLOWED)
            return PERMISSION_DENIED_APP_OP;
        return PERMISSION_GRANTED;
    }
}
