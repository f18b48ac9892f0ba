/*
 * Runs a runtime permission request for other callers. The permission names arrive as an intent
 * extra and the system prompt is shown as soon as the activity is created. The result is then
 * passed to the listeners held by OldPermissionUtil. Every exit from the result callback finishes
 * the activity. When listeners exist, it also resets the isRequesting flag and clears the listener
 * list so that the next request starts fresh.
 */
package com.quaviro.sled.util;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.quaviro.sled.common.R;

import java.util.HashMap;
import java.util.List;

/**
 * 用于代理权限申请
 */
public class PermissionRequestActivity extends AppCompatActivity {
    /**
     * Intent extra key for the String[] of permission names to request.
     */
    public static final String REQUEST_PERMISSIONS_KEY = "request_permissions_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        String[] permissions = getIntent().getStringArrayExtra(REQUEST_PERMISSIONS_KEY);
        ActivityCompat.requestPermissions(this, permissions, 2000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<PermissionListener> permissionListeners = OldPermissionUtil.getInstance().getListener();
        if(permissionListeners == null || permissionListeners.isEmpty()){
            finish();
            return;
        }
        // Grants are matched to names by index, so a missing, empty or mismatched array is
        // reported to every listener as a cancel rather than as a partial result.
        if(permissions == null || permissions.length <= 0 || grantResults == null || permissions.length != grantResults.length){
            finish();
            for(PermissionListener permissionListener : permissionListeners) {
                permissionListener.onCancel();
            }
            OldPermissionUtil.isRequesting = false;
            OldPermissionUtil.getInstance().clearListener();
            return;
        }
        HashMap<String, Boolean> result = new HashMap<>();
        for(int i = 0; i < permissions.length; i++){
            result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        finish();
        for(PermissionListener permissionListener : permissionListeners) {
            permissionListener.onComplete(result);
        }
        OldPermissionUtil.isRequesting = false;
        OldPermissionUtil.getInstance().clearListener();
    }
}
