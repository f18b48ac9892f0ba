/*
 * Implements the IDisk2Api module interface for the cloud disk. Most methods build Intents that
 * host a disk fragment inside NormalFragmentActivity and pass their arguments as string-keyed
 * extras. saveFileToServer chains a directory picker, a background upload and a progress dialog,
 * and hands the work to uploadNewDisk. uploadNewDisk records an UploadDiskModel before giving it
 * to DiskSdkClient. updateConfig uses compile-time settings to decide whether to prefetch category
 * sorting and personal permissions through Disk2Util. createShare and checkIsSameDiskConfig return
 * server results directly rather than through callbacks.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.Disk2DetailFragment;
import com.quaviro.sled.fragment.Disk2MainTabFragment;
import com.quaviro.sled.fragment.Disk2SelectDirectoryFragment;
import com.quaviro.sled.fragment.Disk2SelectDirectorySelfOnlyFragment;
import com.quaviro.sled.fragment.Disk2SelectFragment;
import com.quaviro.sled.fragment.Disk2SharedFileMainFragment;
import com.quaviro.sled.fragment.Disk2SharedMainFragment;
import com.quaviro.sled.http.DiskService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.module.empty.EmptyApi;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;

import io.reactivex.Observable;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import rx.extension.RxHelper;

public class Disk2Api extends EmptyApi implements IDisk2Api {

    /**
     * Reports enabled unconditionally; whether disk data is fetched at all is decided separately
     * in updateConfig.
     */
    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public String getModuleName() {
        return UITools.getLocaleTextResource(R.string.disk_text);
    }

    @Override
    public Intent makeMainIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, Disk2MainTabFragment.class);
    }

    @Override
    public Intent makeSelectIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, Disk2SelectFragment.class);
    }

    @Override
    public Intent makeSelectIntent(Context context, boolean multipleChoose, List<DiskModel> selectDiskModels, int maxSize) {
        Intent intent = NormalFragmentActivity.makeIntent(context, Disk2SelectFragment.class);
        // The extra keys must match what the hosted select fragment reads. The list is cast to
        // Serializable, so a List implementation that is not Serializable makes this line throw
        // ClassCastException; an ArrayList passes.
        intent.putExtra("multiple_choose_flag", multipleChoose);
        intent.putExtra("selected_disk_file_multiple_choose_flag", (Serializable) selectDiskModels);
        intent.putExtra("max_size_flag", maxSize);
        return intent;
    }

    @Override
    public Intent makeSelectDirectoryIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, Disk2SelectDirectoryFragment.class);
    }

    @Override
    public Intent makeSelectDirectoryOnlySelfIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, Disk2SelectDirectorySelfOnlyFragment.class);
    }

    @Override
    public Intent makeDetailIntent(Context context, String diskId) {
        Intent intent = NormalFragmentActivity.makeIntent(context, Disk2DetailFragment.class);
        // Only the id travels here, unlike the two overloads below that put a whole DiskModel
        // under "diskModel".
        intent.putExtra("diskId", diskId);
        return intent;
    }

    @Override
    public Intent makeDetailIntent(Context context, DiskModel diskModel, String share) {
        Intent intent = NormalFragmentActivity.makeIntent(context, Disk2DetailFragment.class);
        intent.putExtra("diskModel", diskModel);
        intent.putExtra("shareLink", share);
        return intent;
    }

    @Override
    public Intent makeDetailIntent(Context context, DiskModel diskModel, DiskShareModel shareModel) {
        Intent intent = NormalFragmentActivity.makeIntent(context, Disk2DetailFragment.class);
        // With a null shareModel neither share extra is set and the screen gets only diskModel.
        // Otherwise the link is also copied into "shareLink", the same key the String overload
        // fills.
        if(shareModel != null){
            intent.putExtra("shareLink", shareModel.getLink());
            intent.putExtra("shareModel", shareModel);
        }
        intent.putExtra("diskModel", diskModel);
        return intent;
    }

    @Override
    public Intent makeSharedFileListIntent(Context context, DiskShareModel data) {
        // Defaults isShowSaveBtn to false.
        return makeSharedFileListIntent(context, data, false);
    }

    @Override
    public Intent makeSharedFileListIntent(Context context, DiskShareModel data, boolean isShowSaveBtn) {
        Intent intent = NormalFragmentActivity.makeIntent(context, Disk2SharedFileMainFragment.class);
        intent.putExtra("model", data);
        intent.putExtra("isShowSaveBtn", isShowSaveBtn);
        return intent;
    }

    @Override
    public Intent makeDirDetailIntent(Context context, DiskModel data, boolean isShowSaveBtn) {
        Intent intent = NormalFragmentActivity.makeIntent(context, Disk2SharedFileMainFragment.class);
        // Directory details reuse the shared-file list fragment and put a DiskModel under "model",
        // the same key that makeSharedFileListIntent fills with a DiskShareModel.
        intent.putExtra("model", data);
        intent.putExtra("isShowSaveBtn", isShowSaveBtn);
        return intent;
    }

    @Override
    public void saveFileToServer(String name, File file) {
        // The current BaseActivity hosts the directory picker and owns the progress dialog. The
        // flow is: pick a target directory, then upload on a worker thread, then report on the UI
        // thread.
        BaseActivity activity = BaseActivity.currentActivity;
        Intent intent = ModuleApiManager.getDisk2Api().makeSelectDirectoryIntent(BaseActivity.currentActivity);
        activity.startActivityForResult(intent, activity.new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                // Any result other than RESULT_OK, such as backing out of the picker, ends the
                // flow with no upload and no dialog.
                if(resultCode == Activity.RESULT_OK){
                    // The chosen directory's fullPath becomes the upload's target directory in
                    // uploadNewDisk.
                    String dir = data.getStringExtra("fullPath");
                    ProgressDialog progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage(UITools.getLocaleTextResource(R.string.uploading));
                    // The dialog cannot be dismissed while the worker thread is still running;
                    // success or error later replaces its message.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // uploadNewDisk runs on a new thread so the UI thread is not held while it
                    // works.
                    new Thread(){
                        // The worker sets this before posting and the posted Runnable reads it;
                        // null means uploadNewDisk returned normally.
                        Throwable ex;
                        @Override
                        public void run() {
                            super.run();
                            try {
                                uploadNewDisk(name, file, dir);
                            } catch (Throwable e) {
                                ex = e;
                                e.printStackTrace();
                            }
                            // Dialog updates are posted to the UI handler because the dialog was
                            // created and shown on the main thread.
                            BaseApplication.uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(ex == null){
                                        progressDialog.success(UITools.getLocaleTextResource(R.string.upload_success), null);
                                    }else{
                                        // The error text is built by CustomException.formatMessage
                                        // from ex together with the localized upload_fail string.
                                        progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.upload_fail)), null);
                                    }
                                }
                            });
                        }
                    }.start();

                }
            }
        });
    }

    /**
     * Reuses the stored UploadDiskModel for the same absolute local path and target directory when
     * one exists, so repeated saves update that record rather than adding another. Name and size
     * are refreshed in both cases before saving and starting the upload. Whatever the lookup, save
     * or upload throws propagates to the caller.
     */
    protected void uploadNewDisk(String name, File file, String dir) throws Throwable {
        // A null or empty name falls back to the file's own name, e.g. report.pdf.
        if(TextUtils.isEmpty(name)){
            name = file.getName();
        }
        UploadDiskModel model = UploadDiskModel.getSingle(file.getAbsolutePath(), dir);
        if(model == null){
            model = new UploadDiskModel();
            model.setLocalPath(file.getAbsolutePath());
            // lastModified is set only on a new record; a reused record keeps its stored value.
            model.setLastModified(file.lastModified());
            model.setTargetDir(dir);
        }
        model.setName(name);
        model.setSize(file.length());

        // The model is saved before the upload starts, so the SDK client receives an already
        // persisted record.
        model.save();
        DiskSdkClient.getInstance().upload(model, null);
    }

    @Override
    public void updateCategorySort() {
        Disk2Util.updateCategorySort();
    }

    @Override
    public void updateConfig() {
        // Starts from the compile-time flag; the tab scan below can only switch it on.
        boolean isEnable = ATCompileUtil.DISK_ENABLED;
        // Even with DISK_ENABLED off, the disk counts as enabled when any tab item opens the
        // built-in Disk. Both the "&#10;" form and the literal newline form match, and the loop
        // stops at the first match.
        if(!isEnable && ATCompileUtil.TAB_ITEMS != null && !ATCompileUtil.TAB_ITEMS.isEmpty()){
            for(HashMap<String, String> it : ATCompileUtil.TAB_ITEMS){
                if(it == null){
                    continue;
                }
                else if(it.get("actionParams") == null){
                    continue;
                }else if(it.get("actionParams").equals("[OpenBuiltIn]&#10;key=Disk") || it.get("actionParams").equals("[OpenBuiltIn]\nkey=Disk")){
                    isEnable = true;
                    break;
                }
            }
        }

        // When the disk counts as disabled, nothing is fetched and the method has no effect.
        if(isEnable){
            Disk2Util.getCategorySort(null, null);

            Disk2Util.updatePersonalPermissions();
        }
    }

    @Override
    public DiskShareModel createShare(DiskModel data, List<String> users, String password) {
        try {
            // The two trailing arguments are fixed at 0 and -1L. Any Exception is printed and
            // turned into a null return, so callers must treat null as a failed share.
            return DiskSdkClient.getInstance().createShareCore(data, users, password, 0, -1L);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean checkIsSameDiskConfig(List<String> userEIds) throws Throwable {
        Observable<DataResult<Boolean>> observable = DiskService.checkIsSameDiskConfig(userEIds);
        // Only the first emitted result is used, and errors from the call propagate as Throwable.
        DataResult<Boolean> result = RxHelper.getNextFirstResult(observable);
        // Boolean.TRUE.equals makes a null payload count as false.
        return Boolean.TRUE.equals(result.getR());
    }

    @Override
    public Intent makeShareMainIntent(Context context) throws Throwable {
        return NormalFragmentActivity.makeIntent(context, Disk2SharedMainFragment.class);
    }
}
