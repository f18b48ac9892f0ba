/*
 * Runs queued permission requests for detectors that have no activity of their own. Each onCreate
 * and onNewIntent takes the oldest queued detector and makes a new detector bound to this activity
 * for the permissions in the intent. On success or failure it finishes itself, then passes the
 * result to the queued detector. Closing has no exit animation.
 */
package com.quaviro.utils.permissions;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import java.util.LinkedList;
import java.util.Queue;

public class ShadowPermissionActivity extends FragmentActivity {

    public final static String EXTRA_PERMISSIONS = "permissions";

    public static Queue<PermissionDetector> permissionDetectorQueue = new LinkedList<>();
    public static void addPermissionDetector(PermissionDetector permissionDetector) {
        permissionDetectorQueue.add(permissionDetector);
    }

    protected PermissionDetector permissionDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity's own window ignores touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent) {
            setIntent(intent);
        }

        // poll returns null on an empty queue, so a detector must be queued before each start, as
        // requestEach does.
        permissionDetector = permissionDetectorQueue.poll();
        final PermissionDetector requestDetector = permissionDetector;

        // The permission array comes from the intent kept by setIntent above, so a new intent
        // overrides the one that created the activity.
        String[] permissions = getIntent().getExtras().getStringArray(EXTRA_PERMISSIONS);
        new PermissionDetector(this).setSuccessCallback(() -> {
            finish();
            requestDetector.onSuccess();
        }).setFailCallback((message) -> {
            finish();
            requestDetector.onFail(message);
        }).requestEach(permissions);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
