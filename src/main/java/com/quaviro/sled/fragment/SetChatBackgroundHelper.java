/*
 * Lets the user give one chat its own background picture or go back to the default.
 * openSettingActvity shows a two-item action sheet. Item 0 runs pickPicture, which starts the
 * system image picker and, on an OK result carrying a Uri, has savePicture stream the picture into
 * the file that getBackgroundFile names. Item 1 deletes that file. The file name combines
 * talkWithType and talkWithId, so each chat gets a separate file under the user image directory.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionSheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets the background picture of one chat (talkWithType and talkWithId): a picture chosen from
 * the album is copied to the chat's background file, and "restore default" removes that file.
 */
public class SetChatBackgroundHelper {
    protected final CMBaseActivity activity;
    protected final int talkWithType;
    protected final String talkWithId;

    public SetChatBackgroundHelper(CMBaseActivity activity, int talkWithType, String talkWithId) {
        this.activity = activity;
        this.talkWithType = talkWithType;
        this.talkWithId = talkWithId;
    }

    /** Where the chat's background picture is kept; no file means the default background. */
    public static File getBackgroundFile(int talkWithType, String talkWithId) {
        File dir = new File(DirectoryUtil.getUserImageDirectory(), "chat_background");
        // The name is the type, an underscore, then the id: type 1 with id "abc" gives "1_abc".
        // Two chats with the same id but different types therefore get different files.
        return new File(dir, talkWithType + "_" + talkWithId);
    }

    /** Offers the album and the default background. */
    public void openSettingActvity() {
        new ActionSheet(activity).show(new String[]{
                UITools.getLocaleTextResource(R.string.select_from_album),
                UITools.getLocaleTextResource(R.string.restore_default_background)
        }, new Method.Action1<Integer>() {
            @Override
            public void invoke(Integer index) {
                // Any other index does nothing. The delete result is ignored, because a missing
                // file already means the default background.
                if (index == 0)
                    pickPicture();
                else if (index == 1)
                    getBackgroundFile(talkWithType, talkWithId).delete();
            }
        });
    }

    protected void pickPicture() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, new BaseActivity.BaseActivityResultListener(activity) {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // A cancelled pick, or a result without a Uri, leaves the current background as it
                // was.
                if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
                    return;
                try {
                    savePicture(data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseApplication.Instance.postToast(e.toString(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    protected void savePicture(Uri uri) throws Exception {
        File file = getBackgroundFile(talkWithType, talkWithId);
        // Creates the chat_background folder on the first save, since FileOutputStream cannot
        // create missing parent folders.
        file.getParentFile().mkdirs();
        // Opening the output truncates any earlier background, so the new picture replaces it
        // whole. Try-with-resources closes both streams.
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null. Turning that into an exception lets the caller's
            // toast show the Uri.
            if (in == null)
                throw new java.io.FileNotFoundException(String.valueOf(uri));
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read stops returning data; read returns -1 at the end of
            // the stream.
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
        }
    }
}
