/*
 * Each method only logs through doNothing, then returns null or false. getModuleName is not
 * overridden, so warnings name the module by the class's simple name, and isEnable stays false as
 * EmptyApi sets it.
 */
package com.quaviro.sled.module.empty;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.module.IDisk2Api;

import java.io.File;
import java.util.List;

/**
 * IDisk2Api where the drive module is left out: no screens (null intents), nothing saved or
 * shared, and no other enterprise shares the user's drive.
 */
public class EmptyDisk2Api extends EmptyApi implements IDisk2Api {

    @Override
    public Intent makeMainIntent(Context context) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeSelectIntent(Context context) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeSelectIntent(Context context, boolean multipleChoose, List<DiskModel> selectDiskModels, int maxSize) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeSelectDirectoryIntent(Context context) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeSelectDirectoryOnlySelfIntent(Context context) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeDetailIntent(Context context, String diskId) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeDetailIntent(Context context, DiskModel diskModel, String share) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeDetailIntent(Context context, DiskModel diskModel, DiskShareModel shareModel) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeSharedFileListIntent(Context context, DiskShareModel data) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeSharedFileListIntent(Context context, DiskShareModel data, boolean isShowSaveBtn) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeDirDetailIntent(Context context, DiskModel data, boolean isShowSaveBtn) {
        doNothing();
        return null;
    }

    @Override
    public void saveFileToServer(String name, File file) {
        doNothing();
    }

    @Override
    public void updateCategorySort() {
        doNothing();
    }

    @Override
    public void updateConfig() {
        doNothing();
    }

    @Override
    public DiskShareModel createShare(DiskModel data, List<String> users, String password) {
        // Null, meaning no share exists to send or show.
        doNothing();
        return null;
    }

    @Override
    public boolean checkIsSameDiskConfig(List<String> userEIds) {
        // False for any user list, including an empty one.
        doNothing();
        return false;
    }

    @Override
    public Intent makeShareMainIntent(Context context) {
        doNothing();
        return null;
    }
}
