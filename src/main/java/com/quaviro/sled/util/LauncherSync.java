package com.quaviro.sled.util;

import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.model.DEnterpriseModel;

import java.io.File;
import java.io.IOException;

/**
 * The launcher picture the start screen shows before the home screen when it has been saved.
 */
public class LauncherSync {

    public static String launcherImagePath = new File(BaseApplication.Instance.getFilesDir(), "launcher/launcher_image").getAbsolutePath();

    /**
     * Keeps the saved picture in step with the user's enterprise: the enterprise's picture (its
     * logo) is fetched when none is saved, or again when force; an enterprise without one removes
     * the saved picture, so the start screen goes straight home.
     */
    public static void syncLauncherImage(boolean force) throws Exception {
        String eCode = SharedPrefManager.getInstance(BaseApplication.Instance).getECode();
        DEnterpriseModel enterprise = TextUtils.isEmpty(eCode) ? null : DEnterpriseModel.getEnterpriseByECode(eCode);
        File file = new File(launcherImagePath);
        if (enterprise == null || TextUtils.isEmpty(enterprise.getLogo())) {
            file.delete();
            return;
        }
        if (file.exists() && !force)
            return;
        file.getParentFile().mkdirs();
        // Fetched beside it first, so the start screen never reads a half-written picture.
        File temp = new File(launcherImagePath + ".download");
        FileStorageClient.getInstance().getFile(enterprise.getLogo(), temp.getAbsolutePath(), (ProgressListener) null);
        if (!temp.renameTo(file))
            throw new IOException("cannot save the launcher picture to " + launcherImagePath);
    }
}
