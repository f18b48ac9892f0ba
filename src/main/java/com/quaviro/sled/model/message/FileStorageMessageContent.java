/*
 * Carries a file message whose file is uploaded to file storage. The exposed name, size,
 * download_url, extension and cipher_key fields travel in the JSON content, while the send file
 * and the resolved local file exist only locally. setSendFile fills the metadata from the chosen
 * file, and isPrepareSend stays false until a download URL is stored. doPrepare uploads through
 * FileStorageClient.putFile under the key "filestorage_msg_" plus the message id, stores the
 * returned file id as downloadUrl, persists the message and broadcasts a refresh. onCancel uses
 * the same key to find and cancel the running FileUploader. Encryption before upload is off here
 * unless a subclass overrides isSupportEncrypt.
 */
package com.quaviro.sled.model.message;

import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.file.storage.PutFileResponseContext;
import com.quaviro.sled.fragment.StorageFileDetailFragment;
import com.quaviro.sled.http.file.FileUploader;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.GSaveFileInfoModel;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class FileStorageMessageContent extends MessageContent {

    @Expose
    @SerializedName("file_name")
    protected String fileName;
    @Expose
    protected long size;
    /**
     * Holds the file id returned by putFile, not necessarily a full URL.
     */
    @Expose
    @SerializedName("download_url")
    protected String downloadUrl;
    @Expose
    protected String extension;
    /**
     * Set only when the file was encrypted before upload.
     */
    @Expose
    @SerializedName("cipher_key")
    protected String cipherKey;

    /**
     * Rebuilt lazily from the entity's file path by getSendFile.
     */
    protected File sendFile;
    protected File uploadFile;
    protected File file;//getFile实际获得的文件

    public FileStorageMessageContent() {
    }

    public FileStorageMessageContent(DMessageModel msgEntity){
        super(msgEntity);
    }

    @Override
    public void parseContentString(String contentString) {
        GsonFill.fill(GsonFactory.createGsonBuilderWithExpose(), contentString,this);
    }

    @Override
    public String toContentString() {
        return GsonFactory.getExposeGson().toJson(this);
    }

    @Override
    public String getBrief() {
        return UITools.getLocaleTextResource(R.string.file);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }


    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getCipherKey(){
        return cipherKey;
    }

    public void setCipherKey(String cipherKey){
        this.cipherKey = cipherKey;
    }

    /**
     * 获取实际的文件，不检查存不存在
     */
    public File getFile(){
        // An existing send file always wins and is rechecked on each call; otherwise the first
        // generated save path is cached in file.
        if(checkSendFile()){
            file = getSendFile();
        }

        if(file == null){
            file = new File(generateSavePath());
        }
        return file;
    }

    protected String generateSavePath(){
        // The save location is derived from the download URL together with the file name.
        return StorageFileDetailFragment.generateSavePath(getDownloadUrl(), fileName).getAbsolutePath();
    }

    protected String saveDir(){
        return DirectoryUtil.getUserFileDirectory();
    }

    public boolean checkSendFile(){
        File file = getSendFile();
        return file != null && file.exists();
    }

    public File getSendFile(){
        // msgEntity must be non-null here; the file object is built once from its path and then
        // cached.
        if(sendFile == null && !TextUtils.isEmpty(msgEntity.getFilePath())){
            sendFile = new File(msgEntity.getFilePath());
        }
        return sendFile;
    }

    public void setSendFile(File sendFile){
        this.sendFile = sendFile;

        // The on-disk name is a default that a saved-file record for the same path replaces, and
        // the extension is taken from the final name.
        fileName = sendFile.getName();

        GSaveFileInfoModel fileInfoModel = GSaveFileInfoModel.getByLocalPath(sendFile.getAbsolutePath());
        if (fileInfoModel != null) {
            fileName = fileInfoModel.getFileName();
        }

        size = sendFile.length();
        extension = FileUtil.getFileExtentionsWithoutCase(fileName);

        // Storing the path on the entity lets getSendFile rebuild the file after the message is
        // reloaded.
        msgEntity.setFilePath(sendFile.getAbsolutePath());
    }

    @Override
    public boolean isPrepareSend() {
        // Once a download URL is stored the message counts as prepared, so a resend does not
        // upload again.
        return ! TextUtils.isEmpty(downloadUrl);
    }

    @Override
    public void doPrepare() throws Throwable{
        super.doPrepare();
        if(!checkSendFile()){
            throw new CustomException(UITools.getLocaleTextResource(R.string.file_not_exit_check_has_delete));
        }

        // The upload runs synchronously here; its result becomes the download URL.
        downloadUrl = uploadFile();

        // 如果 downloadUrl 为空则认为失败了
        if (TextUtils.isEmpty(downloadUrl)) {
            throw new Exception(String.format("%s uploadFile result error,downloadUrl is empty!", msgEntity.getMsgId()));
        }

        msgEntity.refreshByMessageContent(this);
        msgEntity.update();

        // 如果 msgEntity 的 content 不是自己，则表示消息发生了并发，需要抛出错误，结束发送流程
        if (msgEntity.getMessageContent() != this) {
            throw new Exception(String.format("%s message content has concurrency issues!", msgEntity.getMsgId()));
        }

        // Asks the UI to redraw this message now that it has a download URL.
        Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
        intent.putExtra("msgId", msgEntity.getMsgId());
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    protected String uploadFile() throws Exception{
        File file = getSendFile();

        // The upload uses the file's on-disk name, not the fileName field, which a saved-file
        // record may have changed.
        String fileName = file.getName();

        return uploadFile(file, fileName);
    }

    protected String uploadFile(File file, String fileName) throws Exception{
        File encryptFile = file;
        // When enabled and an encryptor exists, the file is encrypted to a sibling ".enc" file
        // that is uploaded instead, and the returned key is kept as cipherKey.
        if(isSupportEncrypt() && MessageService.getClient().getMessageEncryptor() != null){
            encryptFile = new File(file.getAbsolutePath() + ".enc");
            cipherKey = MessageService.getClient().getMessageEncryptor().encryptMedia(msgEntity.getTalkWithType(),
                    msgEntity.getTalkWithId(), file.getAbsolutePath(), encryptFile.getAbsolutePath());
        }

        // One second later a refresh of this message is broadcast, whether or not the upload has
        // finished.
        Observable.timer(1, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
                intent.putExtra("msgId", msgEntity.getMsgId());
                BaseApplication.Instance.sendLocalBroadcast(intent);
            }
        }, new EmptyThrowableAction());

        // The upload key is the same one onCancel uses to find this upload's FileUploader.
        PutFileResponseContext responseContext = FileStorageClient.getInstance()
                .putFile(getUploadKey(), fileName, encryptFile, "message", null);
        return responseContext.getFileId();
    }

    protected boolean isSupportEncrypt(){
        return false;
    }

    @Override
    public void onCancel(){
        // The parent's cancel runs first; any failure while cancelling the upload is only printed.
        super.onCancel();

        try {
            String key = getUploadKey();
            FileUploader fileUploader = FileUploader.uploadManager.get(key);
            if (fileUploader != null) {
                fileUploader.cancel();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public String getUploadKey() {
        return "filestorage_msg_" + msgEntity.getMsgId();
    }
}
