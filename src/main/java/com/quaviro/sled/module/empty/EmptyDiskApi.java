/*
 * Implements IDiskApi without opening any local-file, upload, save or browse screen. The
 * navigation methods only call doNothing, inherited from EmptyApi, and most intent factories
 * return a NormalFragmentActivity intent for TestFragment. getPicBrowserEditMainIntent is the one
 * factory that returns null. startImageEditActivity calls neither of its callbacks, and no state
 * is kept between calls.
 */
package com.quaviro.sled.module.empty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.TestFragment;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.module.IDiskApi;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.io.File;
import java.util.List;

public class EmptyDiskApi extends EmptyApi implements IDiskApi {

    /**
     * Looked up from R.string.disk_text through UITools on every call rather than cached in a
     * field.
     */
    @Override
    public String getModuleName() {
        return UITools.getLocaleTextResource(R.string.disk_text);
    }

    /**
     * operate_type, folderId and folderType are ignored, so every call yields the same
     * TestFragment intent whatever folder is named.
     */
    @Override
    public Intent generateGoLocalIntent(Context context, int operate_type, String folderId, int folderType) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    /**
     * requestCode is never used to start an activity, so the Activity passed in gets no result
     * back for it.
     */
    @Override
    public void goLocalSendMsg(Context mContext, Activity activity, int requestCode, String folderId, int folderType) {
        doNothing();
    }

    @Override
    public void goLocalChoice(Context context, Activity activity, int operate_type, int requestCode) {
        doNothing();
    }

    @Override
    public Intent getLocalChoiceIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void goLocalUpLoad(Context mContext, Activity activity, int requestCode, int relativePathType) {
        doNothing();
    }

    @Override
    public void goLocalSave(Context mContext, int relativePathType, String absPath) {
        doNothing();
    }

    @Override
    public void goLocalBrowse(Context mContext, int relativePathType) {
        doNothing();
    }

    /**
     * fileDatas is not read; a null, empty or full list all produce the same intent.
     */
    @Override
    public Intent getPicBrowserIntent(Context context, List<FileModel> fileDatas) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    /**
     * Unlike every other intent factory in this class, this one returns null, so a caller must
     * check for null before starting it.
     */
    @Override
    public Intent getPicBrowserEditMainIntent(Context context, List<FileModel> targetDatas, boolean isLimited) {
        return null;
    }

    /**
     * Neither onImageEditEnd nor onImageEditFail is called, so a flow that waits for one of them
     * does not continue past this point.
     */
    @Override
    public void startImageEditActivity(BaseActivity context, File file, Method.Action1<File> onImageEditEnd,
                                       Method.Action1<Intent> onImageEditFail) {

    }

    @Override
    public Intent getPicSelectorIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    /**
     * isLimited has no effect; both getPicSelectorIntent overloads return the same TestFragment
     * intent.
     */
    @Override
    public Intent getPicSelectorIntent(Context context, boolean isLimited) {
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent generateNewLocalFileIntent(Context context, int type) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }
}
