/*
 * Offers two actions for one FileModel in an ActionSheet and runs the chosen one on a new thread.
 * The worker first gets a local copy through localFile, which downloads a remote file into the
 * cache. It then saves the file to the gallery or hands it to the drive module, and any exception
 * is shown to the user as a toast.
 */
package com.quaviro.sled.file;

import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionSheet;

import java.io.File;

/**
 * What can be done with a file shown full screen: save it into the phone's gallery, or into the
 * user's drive. A remote file is fetched first. (Collecting is not offered by this sheet.)
 */
public class FileOptionSheet {
    protected final BaseActivity activity;
    protected final FileModel fileModel;
    protected boolean collectEnable;

    public FileOptionSheet(BaseActivity activity, FileModel fileModel) {
        this.activity = activity;
        this.fileModel = fileModel;
    }

    public void setCollectEnable(boolean collectEnable) {
        this.collectEnable = collectEnable;
    }

    public void show() {
        final ActionSheet actionSheet = new ActionSheet(activity);
        actionSheet.show(new String[]{UITools.getLocaleTextResource(R.string.save_to_phone), UITools.getLocaleTextResource(R.string.save_to_disk)}, new Method.Action1<Integer>() {
            @Override
            public void invoke(final Integer which) {
                actionSheet.hide();
                // Downloading and uploading block, so they run off the main thread, and messages
                // to the user go through postToast.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            File file = localFile();
                            // Index 0 is the first entry, save to phone; any other index saves to
                            // the drive.
                            if (which == 0)
                                saveToPictures(file);
                            else
                                ModuleApiManager.getDisk2Api().saveFileToServer(fileModel.getFilename(), file);
                        } catch (Exception e) {
                            BaseApplication.Instance.postToast(e.toString(), Toast.LENGTH_SHORT);
                        }
                    }
                }.start();
            }
        });
    }

    /** The file on the phone, fetched into the cache first when it is remote. */
    protected File localFile() throws Exception {
        if (fileModel.getLocatedType() != FileModel.LOCATED_REMOTE)
            return fileModel.getFile();
        // The cache folder is named from the remote path's hash code, so the same path always maps
        // to the same folder and file.
        File dir = new File(activity.getCacheDir(), String.valueOf(fileModel.getFilePath().hashCode()));
        dir.mkdirs();
        File file = new File(dir, fileModel.getFilename() != null ? fileModel.getFilename() : String.valueOf(fileModel.getFilePath().hashCode()));
        // An earlier download is reused; since the download only renames a complete temporary file
        // into place, an existing file is whole.
        if (!file.exists())
            FileDownloadUtil.downloadImageFile(fileModel.getFilePath(), file);
        return file;
    }

    protected void saveToPictures(File file) throws Exception {
        BaseApplication.Instance.postToast(CMFileUtil.saveFileToGallery(file.getAbsolutePath(), 1), Toast.LENGTH_SHORT);
    }
}
