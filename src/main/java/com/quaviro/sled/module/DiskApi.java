/*
 * Implements IDiskApi for local files and images; each method either builds or starts an Intent
 * for a fragment hosted in NormalFragmentActivity, or opens the image editor. The local file
 * browser MyLocalMainFragment serves sending, saving, browsing, choosing and uploading, told apart
 * by the operate_type extra. Image browsing passes its list through ImageBrowserFragment's static
 * fileDataStack, while the edit screen receives the list as an extra. startImageEditActivity keeps
 * a temporary folder of edited images and reports the outcome through callbacks.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.fragment.ImageBrowserEditMainFragment;
import com.quaviro.sled.fragment.ImageBrowserFragment;
import com.quaviro.sled.fragment.ImageSelectorFragment;
import com.quaviro.sled.fragment.MyLocalMainFragment;
import com.quaviro.sled.fragment.NewLocalFileFragment;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.module.empty.EmptyApi;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.minetsh.imaging.IMGEditActivity;

public class DiskApi extends EmptyApi implements IDiskApi {

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public String getModuleName() {
        return UITools.getLocaleTextResource(R.string.disk_text);
    }

    @Override
    public Intent generateGoLocalIntent(Context context,int operate_type,String targetId,int targetType) {
        Intent intent = NormalFragmentActivity.makeIntent(context, MyLocalMainFragment.class);
        intent.putExtra("targetId",targetId);
        intent.putExtra("operate_type",operate_type);
        // targetType 1 maps to "user" and 2 maps to "group"; any other value, such as 0, leaves
        // the extra unset.
        if(targetType == 1)
            intent.putExtra("targetType","user");
        else if(targetType == 2)
            intent.putExtra("targetType","group");

        return intent;
    }

    @Override
    public void goLocalSendMsg(Context context, Activity activity, int operate_type, String targetId, int targetType) {
        Intent intent = generateGoLocalIntent(context, operate_type, targetId, targetType);
        // The request code is fixed at 9, so the calling activity must check for 9 to pick up this
        // result.
        activity.startActivityForResult(intent, 9);
    }

    @Override
    public void goLocalSave(Context context,int operate_type,String path) {
        Intent intent = NormalFragmentActivity.makeIntent(context, MyLocalMainFragment.class);
        intent.putExtra("operate_type",operate_type);
        intent.putExtra("save_path",path);
        context.startActivity(intent);
    }

    @Override
    public void goLocalBrowse(Context context,int operate_type) {
        Intent intent = NormalFragmentActivity.makeIntent(context, MyLocalMainFragment.class);
        intent.putExtra("operate_type",operate_type);
        context.startActivity(intent);
    }

    @Override
    public Intent getPicBrowserIntent(Context context, List<FileModel> fileData) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ImageBrowserFragment.class);
        intent.putExtra("FLAG_FULLSCREEN",true);
        // The file list does not go into the Intent; each call pushes one entry onto the static
        // stack.
        ImageBrowserFragment.fileDataStack.add(fileData);
        return intent;
    }

    @Override
    public Intent getPicBrowserEditMainIntent(Context context, List<FileModel> fileData, boolean showMaxCount) {
        ArrayList<FileModel> fileModels;
        // An ArrayList is passed through as it is, because it is already Serializable for
        // putExtra. Any other List is copied into a new ArrayList, and a null or empty input
        // yields an empty list.
        if(fileData instanceof ArrayList){
            fileModels = (ArrayList<FileModel>) fileData;
        }else{
            fileModels = new ArrayList<>();
            if(fileData != null && !fileData.isEmpty()){
                fileModels.addAll(fileData);
            }
        }
        Intent intent = NormalFragmentActivity.makeIntent(context, ImageBrowserEditMainFragment.class);
        intent.putExtra("FLAG_FULLSCREEN",true);
        intent.putExtra("file_models", fileModels);
        intent.putExtra("show_max_count", showMaxCount);
        return intent;
    }

    @Override
    public void startImageEditActivity(BaseActivity context, File imageFile, Method.Action1<File> onSuccess, Method.Action1<Intent> onFail) {
        // Each edit gets a fresh random file name under sdcardDir + "editImageTemp", so edits do
        // not overwrite one another.
        File editImageFile = new File(new File(AppGlobal.sdcardDir + "editImageTemp"), UUID.randomUUID().toString() + ".jpg");
        File parentFile = editImageFile.getParentFile();
        // On first use the folder is created; on later calls it is pruned before the new edit
        // starts.
        if(!parentFile.exists()){
            parentFile.mkdirs();
        }else{
            File[] files = parentFile.listFiles();
            if(files != null && files.length > 0){
                //删除7天前的
                for(File it : files){
                    if(!it.exists()){
                        continue;
                    }
                    long now = System.currentTimeMillis();
                    long lastArgs = now - it.lastModified();
                    // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in an int. For
                    // example, a file last changed 8 days ago is 691,200,000 ms old and is
                    // deleted.
                    if(lastArgs >= 7 * 24 * 60 * 60 * 1000){
                        it.delete();
                    }
                }
            }
        }
        Intent intent = new Intent(context, IMGEditActivity.class);
        // The source image is given as a file Uri and the output location as an absolute path
        // string.
        intent.putExtra("IMAGE_URI", Uri.fromFile(imageFile));
        intent.putExtra("IMAGE_SAVE_PATH", editImageFile.getAbsolutePath());
        context.startActivityForResult(intent, context.new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                // Success requires both RESULT_OK and a non-empty output file. A cancelled edit or
                // an empty output file goes to onFail with the returned Intent. Either callback
                // may be null and is then skipped.
                if(resultCode == Activity.RESULT_OK && editImageFile.exists() && editImageFile.length() > 0){
                    if(onSuccess != null)
                        onSuccess.invoke(editImageFile);
                }else{
                    if(onFail != null)
                        onFail.invoke(data);
                }
            }
        });
    }

    @Override
    public Intent getPicSelectorIntent(Context context) {
        return  NormalFragmentActivity.makeIntent(context, ImageSelectorFragment.class);
    }

    @Override
    public Intent getPicSelectorIntent(Context context, boolean ignore_max_count_flag) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ImageSelectorFragment.class);
        intent.putExtra("ignore_max_count_flag",ignore_max_count_flag);
        return intent;
    }

    @Override
    public void goLocalChoice(Context context, Activity activity,int operate_type,int request_code) {
        Intent intent = NormalFragmentActivity.makeIntent(context, MyLocalMainFragment.class);
        // Uses mode 4 whatever operate_type is passed, the same mode as getLocalChoiceIntent and
        // generateNewLocalFileIntent.
        intent.putExtra("operate_type", 4);
        activity.startActivityForResult(intent, request_code);
    }

    @Override
    public Intent getLocalChoiceIntent(Context context) {
        Intent intent = NormalFragmentActivity.makeIntent(context, MyLocalMainFragment.class);
        intent.putExtra("operate_type", 4);
        return intent;
    }

    @Override
    public void goLocalUpLoad(Context context, Activity activity, int operate_type, int request_code) {
        Intent intent = NormalFragmentActivity.makeIntent(context, MyLocalMainFragment.class);
        // Uses the fixed upload mode 5; the result returns under the caller's request code.
        intent.putExtra("operate_type", 5);
        activity.startActivityForResult(intent, request_code);
    }

    @Override
    public Intent generateNewLocalFileIntent(Context context, int onlyLocalFile) {
        Intent intent = NormalFragmentActivity.makeIntent(context,  NewLocalFileFragment.class);
        intent.putExtra("operate_type", 4);
        // The int flag becomes a boolean extra: only 1 gives true, while 0 or 2 give false.
        intent.putExtra("onlyLocalFile", onlyLocalFile == 1);
        return intent;
    }
}
