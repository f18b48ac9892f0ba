/*
 * Defines file and image handling: intents for picture selection, browsing and editing, and local
 * browse, choose, save, upload and send flows. Some methods return an Intent for the caller to
 * start. The void go methods instead take a Context and, mostly, a request code. Image editing
 * reports back through two callbacks rather than a return value.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.util.Method;

import java.io.File;
import java.util.List;

public interface IDiskApi {

    interface OnSelectedListener {
        boolean onSelected(Activity activity, String filePath);
    }

    /**
     * Keys for Intent extras. An Intent stores the string values, not the constant names, so
     * changing a value breaks any code that still uses the old literal.
     */
    public static final String IMAGE_SELECTOR_EXTRA_MAX = "max";
    public static final String IMAGE_SELECTOR_EXTRA_IS_SELECT__VIDEO_ENABLE = "isSelectVideoEnable";
    public static final String IMAGE_SELECTOR_EXTRA_PATHDATA = "pathData";
    public static final String IMAGE_SELECTOR_EXTRA_FILEDATA = "fileData";

    Intent getPicSelectorIntent(Context context);
    Intent getPicSelectorIntent(Context context, boolean isSelectVideoEnable);

    Intent getPicBrowserIntent(Context context, List<FileModel> modelList);

    Intent getLocalChoiceIntent(Context context);

    /**
     * 本地文件夹浏览。 相机摄像选择
     *
     * @param context
     * @param status
     */
    void goLocalBrowse(Context context, int status);

    /**
     * 本地文件选择
     *
     * @param context
     * @param activity
     * @param requestcode
     */
    void goLocalChoice(Context context, Activity activity, int requestcode, int maxSelect);

    /**
     * 本地文件保存
     *
     * @param context
     * @param requestcode
     */
    void goLocalSave(Context context, int requestcode, String tofile);

    /**
     * 本地文件上传
     *
     * @param context
     * @param activity
     * @param requestcode
     */
    void goLocalUpLoad(Context context, Activity activity, int requestcode, int maxCount);


    /**
     * 本地文件发送消息
     * @param context
     * @param activity
     * @param requestcode
     * @param filepath
     * @param type
     */
    void goLocalSendMsg(Context context, Activity activity, int requestcode, String filepath, int type);

    Intent generateGoLocalIntent(Context context, int status, String filepath, int type);
    Intent generateNewLocalFileIntent(Context context, int status);

    /**
     * Takes two separate callbacks: one receives the saved File, the other a result Intent.
     */
    void startImageEditActivity(BaseActivity activity, File imgFile, Method.Action1<File> onSave, Method.Action1<Intent> onResult);

    Intent getPicBrowserEditMainIntent(Context context, List<FileModel> modelList, boolean isCleanModel);
}
