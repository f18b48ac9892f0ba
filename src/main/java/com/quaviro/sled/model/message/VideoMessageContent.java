/*
 * Represents a video message whose file is uploaded before sending, together with a thumbnail
 * generated from it. doPrepare is the send step: it checks the local file, uploads the video,
 * creates and uploads a thumbnail, and stores both server ids on this content. It then saves the
 * message entity and broadcasts a refresh for that one message; saveDir points file storage at the
 * user video directory.
 */
package com.quaviro.sled.model.message;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.quaviro.mynative.MediaJNI;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.VideoPlayActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.file.storage.PutFileResponseContext;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频消息
 */

public class VideoMessageContent extends FileMessageContent {
    @Expose
    protected String thumbnail;

    public VideoMessageContent() {
    }

    public VideoMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * The extension is set after the parent call, so any value super.setSendFile left there is
     * replaced and every sent video is labelled mp4.
     */
    @Override
    public void setSendFile(File file) {
        super.setSendFile(file);
        extension = "mp4";
    }

    @Override
    public String getBrief() {
        return "["+UITools.getLocaleTextResource(R.string.video)+"]";
    }

    @Override
    protected String saveDir() {
        return DirectoryUtil.getUserVideoDir();
    }

    @Override
    public void doPrepare() throws Exception {
        if (!checkSendFile()) throw new CustomException(UITools.getLocaleTextResource(R.string.file_not_exit_check_has_delete));
        File video = getSendFile();
        // This upload's file id becomes the download url, and the empty check below tests
        // downloadUrl after setDownloadUrl has stored it.
        String fileId = uploadFile(video, video.getName());


        // The thumbnail path is derived from the video path, and the native call writes the image
        // there before it is uploaded under the "message" category.
        File thumbFile = VideoPlayActivity.getThumbFile2(video.getAbsolutePath());
        MediaJNI.generateThumb2(video.getAbsolutePath(), thumbFile.getAbsolutePath());
        PutFileResponseContext putFileResponseContext =  FileStorageClient.getInstance().putFile(getFileName(), thumbFile, "message",null);
        setDownloadUrl(fileId);
        if (TextUtils.isEmpty(downloadUrl))
            throw new Exception("uploadFile result error,downloadUrl is empty!");
        setThumbnail(putFileResponseContext.getFileId());
        // The entity is saved before the broadcast, so a receiver that reloads the message by
        // msgId sees the new url and thumbnail.
        msgEntity.refreshByMessageContent(this);
        msgEntity.update();
        Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
        intent.putExtra("msgId", msgEntity.getMsgId());
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /**
     * The subject is the bracketed video label, and the attachment list is empty when getFile
     * returns null.
     */
    @Override
    public Pair<String, List<File>> getShareToMailInfo(){
        String subject = "[" + UITools.getLocaleTextResource(R.string.video) + "]";
        File file = getFile();
        List<File> fileList = new ArrayList<>();
        if(file != null)
            fileList.add(file);
        return new Pair<>(subject, fileList);
    }
}
