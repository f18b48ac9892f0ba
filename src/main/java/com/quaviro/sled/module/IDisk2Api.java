/*
 * Declares what other code calls on the cloud drive. The make methods return Intents for its
 * screens: the main view, file and directory pickers, file, folder and share details. The rest
 * save a local File into the drive, create a share from a model, user list and password, and
 * update sort order or configuration. The long makeSelectIntent adds a multiple-choice switch,
 * starting models and a size limit. Two methods declare Throwable, so their callers must catch it.
 */
package com.quaviro.sled.module;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;

import java.io.File;
import java.util.List;

/**
 * The cloud drive module: its screens (main, pickers, details, shares), saving files into the
 * drive, shares and the drive's configuration.
 */
public interface IDisk2Api {

    Intent makeMainIntent(Context context);

    Intent makeSelectIntent(Context context);

    Intent makeSelectIntent(Context context, boolean multipleChoose, List<DiskModel> selectDiskModels, int maxSize);

    Intent makeSelectDirectoryIntent(Context context);

    Intent makeSelectDirectoryOnlySelfIntent(Context context);

    Intent makeDetailIntent(Context context, String diskId);

    Intent makeDetailIntent(Context context, DiskModel diskModel, String share);

    Intent makeDetailIntent(Context context, DiskModel diskModel, DiskShareModel shareModel);

    Intent makeSharedFileListIntent(Context context, DiskShareModel data);

    Intent makeSharedFileListIntent(Context context, DiskShareModel data, boolean isShowSaveBtn);

    Intent makeDirDetailIntent(Context context, DiskModel data, boolean isShowSaveBtn);

    void saveFileToServer(String name, File file);

    void updateCategorySort();

    void updateConfig();

    DiskShareModel createShare(DiskModel data, List<String> users, String password);

    boolean checkIsSameDiskConfig(List<String> userEIds) throws Throwable;

    Intent makeShareMainIntent(Context context) throws Throwable;
}
