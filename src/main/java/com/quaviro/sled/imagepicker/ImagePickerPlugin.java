package com.quaviro.sled.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.UriUtil;

import java.io.File;

/**
 * Takes pictures for web pages and light apps through the system camera.
 */
public class ImagePickerPlugin {

    /**
     * Opens the camera from the activity on top. The result gets the path of the new picture,
     * null when the user cancelled, or an error when the camera cannot be opened.
     */
    public static void takeImageWithCamera(final MethodChannel.Result result) {
        BaseActivity activity = BaseActivity.currentActivity;
        if (activity == null) {
            result.error("no_activity", "no activity to open the camera from", null);
            return;
        }
        final File file = new File(DirectoryUtil.getUserImageDirectory(), DateUtil.generateFileName() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtil.fromFile(file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            result.error("no_camera", "no camera app", null);
            return;
        }
        activity.startActivityForResult(intent, new BaseActivity.BaseActivityResultListener(activity) {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && file.exists() && file.length() > 0)
                    result.success(file.getAbsolutePath());
                else
                    result.success(null);
            }
        });
    }
}
