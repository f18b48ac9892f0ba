/*
 * Copies a local file into the DCIM/Camera folder of external storage, registers the copy with the
 * gallery and returns its path. It throws a CustomException when external storage is not mounted.
 * It takes the extension from the source path, or from the type code when the source has none.
 */
package com.quaviro.sled.file;

import android.os.Environment;
import android.text.TextUtils;

import com.quaviro.sled.AppInit;
import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.io.FileUtil;

public class CMFileUtil {
    public static String saveFileToGallery(String sourcePath, int type) throws CustomException {

        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if(!sdCardExist)
            throw new CustomException(R.string.check_sdcard_environment);
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
        String localPath = rootPath + "/IMG_" + AppInit.fileNameGenerator.generate(sourcePath);
        String ext = FileUtil.getFileExtentions(sourcePath);
        if(TextUtils.isEmpty(ext)) {
            // 2 = video, 1 = image
            if (2 == type)
                ext = "mp4";
            else if (1 == type)
                ext = "jpg";
        }
        // If the source has no extension and type is neither 1 nor 2, ext stays empty and the copy
        // is saved with no suffix.
        if(!TextUtils.isEmpty(ext))
            localPath += "." + ext;
        FileUtil.copyFile(sourcePath, localPath);
        FileUtil.updateGallery(BaseApplication.Instance, localPath);
        return localPath;
    }

}
