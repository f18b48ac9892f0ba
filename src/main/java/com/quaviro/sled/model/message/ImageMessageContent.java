/*
 * Models an image message whose file lives in file storage. It finds the original and a thumbnail
 * on disk, works out a display status from which of the two exists, and prepares the outgoing file
 * for upload at the chosen definition level. The definition value drives both isOrigin and how the
 * upload is compressed. getImageStatus keeps its answer once it leaves INIT. Received images are
 * fetched by an AutoDownloader that is created on first use and writes to the image loader's cache
 * file for the download URL.
 */
package com.quaviro.sled.model.message;

import android.graphics.Bitmap;
import android.util.Pair;

import com.quaviro.sled.common.R;
import com.quaviro.sled.file.storage.FileStorageSetup;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.AutoDownloader;
import com.quaviro.sled.util.BitmapUtils;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.annotations.Expose;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageMessageContent extends FileStorageMessageContent {
    /**
     * getImageStatus moves INIT to ORIGINAL or THUMBNAIL. FAIL is never assigned in this class
     * except through setImageStatus.
     */
    public enum ImageStatus {
        INIT, THUMBNAIL, ORIGINAL, FAIL
    }

    /**
     * 缩略图最大宽度
     */
    public final static int IMAGE_THUMBNAIL_MAX_WIDTH = 0;
    /**
     * 缩略图最大高度
     */
    public final static int IMAGE_THUMBNAIL_MAX_HEIGHT = 300;


    @Expose
    protected boolean isOrigin;

    /**
     * Starts at INIT and is resolved on first use by getImageStatus.
     */
    protected ImageStatus imageStatus = ImageStatus.INIT;
    /**
     * Once set, the path is reused and not rebuilt, unless a valid send file replaces it.
     */
    protected File thumbnailFile;
    /**
     * Chooses the upload treatment: 2 means standard compression, 1 means high-definition
     * compression, and any other value sends the original with only its rotation corrected.
     */
    protected int imageDefinition;// 图片清晰度

    public ImageMessageContent(){}

    public ImageMessageContent(DMessageModel msgEntity){
        super(msgEntity);
    }

    public boolean isOrigin() {
        return isOrigin;
    }

    public void setOrigin(boolean origin) {
        isOrigin = origin;
    }

    @Override
    public String getBrief() {
        return "[" + UITools.getLocaleTextResource(R.string.image) + "]";
    }

    @Override
    protected String saveDir() {
        return DirectoryUtil.getUserImageDirectory();
    }

    /**
     * 缩略图
     */
    public File getThumbnailFile(){
        // For an outgoing message whose local file checks out, the send file itself serves as the
        // thumbnail and overwrites any cached value.
        if(checkSendFile()){
            thumbnailFile = getSendFile();
        }
        if(thumbnailFile == null) {
            // Otherwise the path is built from the download URL and the thumbnail limits inside
            // the user image directory. The file may not exist yet, so callers test exists().
            String file = FileStorageSetup.makeThumbnailFilePath(DirectoryUtil.getUserImageDirectory(), downloadUrl, IMAGE_THUMBNAIL_MAX_HEIGHT, IMAGE_THUMBNAIL_MAX_WIDTH);
            thumbnailFile = new File(file);
        }
        return thumbnailFile;
    }

    /**
     * 原图
     */
    public File getImageFile(){
        return getFile();
    }

    /**
     * Uses the image loader's cache file for downloadUrl, so a downloaded original lands where the
     * loader reads it.
     */
    protected String generateSavePath(){
        return BGImageLoader.getInstance().getFile(downloadUrl).getAbsolutePath();
    }

    public ImageStatus getImageStatus() {
        // The original is preferred over the thumbnail. If neither file exists, the status stays
        // INIT and the disk is checked again on the next call. Once ORIGINAL or THUMBNAIL is set,
        // it is returned without touching the disk.
        if(imageStatus == ImageStatus.INIT){
            if(getImageFile().exists()) {
                imageStatus = ImageStatus.ORIGINAL;
            }else if(getThumbnailFile().exists()){
                imageStatus = ImageStatus.THUMBNAIL;
            }
        }
        return imageStatus;
    }

    public void setImageStatus(ImageStatus imageStatus) {
        this.imageStatus = imageStatus;
    }

    public int getImageDefinition() {
        return imageDefinition;
    }

    public void setImageDefinition(int imageDefinition) {
        this.imageDefinition = imageDefinition;
        // For example, setImageDefinition(0) sets isOrigin to true, while 1 or 2 set it to false.
        isOrigin = imageDefinition == 0;
    }

    /**
     * The upload keeps the original file's name even when a compressed or ".compress" copy is the
     * file actually sent.
     */
    protected String uploadFile() throws Exception{
        File originFile = getSendFile();
        File sendFile = originFile;
        if(getImageDefinition() == 2){
            sendFile = BitmapUtils.compressStandardDefinition(sendFile);
        }else if(getImageDefinition() == 1){
            sendFile = BitmapUtils.compressHighDefinition(sendFile);
        }else{
            try {
                // In original mode only orientation is fixed. A nonzero rotation means the image
                // is decoded upright and rewritten as JPEG at quality 100, to a sibling path with
                // ".compress" inserted into its name.
                int rotation = BitmapUtils.getRotation(sendFile.getAbsolutePath());
                if (rotation != 0) {
                    String fixRotation = FileUtil.insertFileNameEnd(sendFile.getAbsolutePath(), ".compress");
                    File compressFile = new File(fixRotation);
                    // Removes any earlier copy so the stream below writes a fresh file.
                    if (compressFile.exists())
                        compressFile.delete();
                    Bitmap bm = BitmapUtils.decodeFileWithRotation(sendFile.getAbsolutePath(), null);
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fixRotation));
                    try {
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                    bm.recycle();
                    sendFile = new File(fixRotation);
                }
            }catch (Throwable e){
                // Any failure in the rotation step is logged and swallowed. sendFile then stays
                // the unrotated original, so the upload still goes ahead.
                e.printStackTrace();
            }
        }

        return uploadFile(sendFile, originFile.getName());
    }

    @Override
    protected boolean isSupportEncrypt() {
        return true;
    }

    /**
     * The text is the image label, the file name and an attachment hint. The file list is empty
     * when getFile returns null.
     */
    public Pair<String, List<File>> getShareToMailInfo(){
        File file = getFile();
        List<File> files = new ArrayList<>();
        if(file != null){
            files.add(file);
        }
        String text = "[" + UITools.getLocaleTextResource(R.string.image) + "]" + fileName + " " + UITools.getLocaleTextResource(R.string.please_check_the_attachment);
        return new Pair<>(text, files);
    }

    public void tryAutoDownload() {
        // Not uploaded yet (a picture still being sent): nothing to download.
        if(downloadUrl == null)
            return;
        // Built once per content object and reused on later calls. Its target is the same loader
        // cache file that generateSavePath returns.
        if(autoDownloader == null)
            autoDownloader = new AutoDownloader(downloadUrl, BGImageLoader.getInstance().getFile(downloadUrl).getAbsolutePath(), size);
        autoDownloader.tryDownload();
    }

    /**
     * transient, so serialization skips the downloader.
     */
    protected transient AutoDownloader autoDownloader;
}
