/*
 * A video message whose upload happens in doPrepare. It generates a local thumbnail, uploads the
 * video with TXUGCUploader and uploads the thumbnail to file storage. It then stores both remote
 * references on the message entity and saves it. A local broadcast carrying the message id asks
 * the UI to refresh that message when the upload starts and after saving. onCancel finds the
 * running upload by the send file's path and cancels it.
 */
package com.quaviro.sled.model.message;

import android.content.Intent;
import android.util.Pair;

import com.quaviro.mynative.MediaJNI;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.VideoPlayActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.file.storage.PutFileResponseContext;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.UITools;
import com.quaviro.ugcupload.TXUGCUploader;
import com.quaviro.ugcupload.videoupload.TXUGCPublishTypeDef;
import com.google.gson.annotations.Expose;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RemoteVideoMessageContent extends FileStorageMessageContent {
    @Expose
    protected String thumbnail;

    public RemoteVideoMessageContent(){}
    public RemoteVideoMessageContent(DMessageModel msgEntity){
        super(msgEntity);
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public String getBrief() {
        return "[" + UITools.getLocaleTextResource(R.string.video) + "]";
    }

    @Override
    public void doPrepare() throws Throwable {
        // A missing send file fails preparation with a localized error before any work is done.
        if(!checkSendFile()){
            throw new CustomException(UITools.getLocaleTextResource(R.string.file_not_exit_check_has_delete));
        }
        File sendFile = getSendFile();

        File thumbFile = VideoPlayActivity.getThumbFile2(sendFile.getAbsolutePath());
        // Writes the thumbnail to the path that getThumbFile2 derives from the video path.
        MediaJNI.generateThumb2(sendFile.getAbsolutePath(), thumbFile.getAbsolutePath());

        TXUGCUploader uploader = new TXUGCUploader(sendFile.getAbsolutePath());
        // uploadSync returns the final result directly. Only onSubscribe acts, broadcasting a
        // refresh so the UI can show the upload starting; progress is ignored.
        TXUGCPublishTypeDef.TXPublishResult result = uploader.uploadSync(new Observer<ProgressInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
                notifyRefreshMsg();
            }
            @Override
            public void onNext(ProgressInfo progressInfo) {
            }
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        });
        // Any nonzero retCode aborts with the code and description, before the thumbnail is
        // uploaded.
        if(result.retCode != 0)
            throw new CustomException("上传出错，错误码：" + result.retCode + "，错误信息：" + result.descMsg);
        // The thumbnail is stored under the video's file name in the "message" space.
        PutFileResponseContext thumbResponseContext = FileStorageClient.getInstance().putFile(getFileName(), thumbFile, "message", null);
        setDownloadUrl(result.videoURL);
        setThumbnail(thumbResponseContext.getFileId());
        // The entity is refreshed from this content and saved before the final broadcast, so
        // listeners read the new URL and thumbnail id.
        msgEntity.refreshByMessageContent(this);
        msgEntity.update();
        notifyRefreshMsg();
    }

    protected void notifyRefreshMsg(){
        Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
        intent.putExtra("msgId", msgEntity.getMsgId());
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    @Override
    public void onCancel() {
        super.onCancel();
        File sendFile = getSendFile();
        if(sendFile == null)
            return;
        // uploadManager is keyed by the send file's absolute path, the same path the uploader was
        // built with. No entry means there is nothing to cancel.
        TXUGCUploader task = TXUGCUploader.uploadManager.get(sendFile.getAbsolutePath());
        if(task == null)
            return;
        task.cancel();
    }

    @Override
    public Pair<String, List<File>> getShareToMailInfo() {
        String text = "[" + UITools.getLocaleTextResource(R.string.video) + "]";
        List<File> files = new ArrayList<>();
        File file = getFile();
        if(file != null){
            files.add(file);
        }
        return new Pair<>(text, files);
    }
}
