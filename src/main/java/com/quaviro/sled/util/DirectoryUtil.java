package com.quaviro.sled.util;

import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.quaviro.sled.BaseApplication;

import java.io.File;

/**
 * Where the app keeps its files: a root under the app's external files (internal files when there
 * is no external storage), a folder per signed-in user below it, and the image cache.
 */
public class DirectoryUtil {

    public static final String IMAGE_DIR_PATH = getRootDirectory() + "/images";

    /**
     * The downloaded images, one file per URL; the image loader and the web views share it.
     */
    public static final UnlimitedDiskCache UNLIMITED_DISC_CACHE = new UnlimitedDiskCache(mkdirs(IMAGE_DIR_PATH));

    private static File mkdirs(String path) {
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    private static String dir(String path) {
        return mkdirs(path).getAbsolutePath();
    }

    public static String getRootDirectory() {
        Context context = BaseApplication.Instance;
        File root = context.getExternalFilesDir(null);
        if (root == null)
            root = context.getFilesDir();
        return dir(root.getAbsolutePath());
    }

    public static String getSDCardDirectory() {
        File sdcard = Environment.getExternalStorageDirectory();
        return sdcard != null && sdcard.exists() ? sdcard.getAbsolutePath() : getRootDirectory();
    }

    public static String getTempDirectory() {
        return dir(getRootDirectory() + "/temp");
    }

    public static String getOkhttpCacheDir() {
        return dir(BaseApplication.Instance.getCacheDir().getAbsolutePath() + "/okhttp");
    }

    public static String getDiskDir() {
        return dir(getUserRootDir() + "/disk");
    }

    /**
     * The signed-in user's folder; "public" before anyone has signed in.
     */
    public static String getUserRootDir() {
        String userId = SharedPrefManager.getInstance(BaseApplication.Instance).getLoginUserId();
        if (StringUtil.isNullOrWhiteSpace(userId))
            userId = "public";
        return dir(getRootDirectory() + "/users/" + userId);
    }

    public static String getUserFileDirectory() {
        return dir(getUserRootDir() + "/file");
    }

    public static String getUserImageDirectory() {
        return dir(getUserRootDir() + "/image");
    }

    public static String getUserVoiceDirectory() {
        return dir(getUserRootDir() + "/voice");
    }

    public static String getUserVideoDir() {
        return dir(getUserRootDir() + "/video");
    }

    /**
     * The folder for a message's file by type: 1 voice, 2 image, 3 video, anything else a file.
     */
    public static String getMsgFileDir(int type) {
        switch (type) {
            case 1:
                return getUserVoiceDirectory();
            case 2:
                return getUserImageDirectory();
            case 3:
                return getUserVideoDir();
            default:
                return getUserFileDirectory();
        }
    }
}
