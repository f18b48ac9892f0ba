/*
 * A FileUploader that chooses by file size between a multipart S3 upload and a single-PUT S3
 * upload, keeps the resulting file id and completes the emitter. Its getHttpClient and
 * createRequestBuilder return null, and the whole transfer happens inside uploadImpl.
 */
package com.quaviro.sled.file.storage;

import android.text.TextUtils;

import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.file.FileUploader;
import com.quaviro.sled.http.file.ProgressInfo;

import io.reactivex.ObservableEmitter;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class StoreS3Uploader extends FileUploader implements IStoreFileUploader {

    String module;
    String localPath;
    String fileId;

    public StoreS3Uploader(String module,String uploadKey, String localPath) {
        super(uploadKey);
        this.module = module;
        this.localPath = localPath;
    }

    /**
     * The returned context reads fileId at call time, so it holds an id only after uploadImpl has
     * finished.
     */
    @Override
    public PutFileResponseContext getResponseContext() throws Exception {
        return new PutFileResponseContext() {
            @Override
            public String getFileId() {
                return fileId;
            }
        };
    }

    @Override
    protected void uploadImpl(ObservableEmitter<ProgressInfo> emitter) throws Throwable {

        final File uploadFile = new File(localPath);
        // Files above 5 MB go through the multipart upload
        if(uploadFile.length() > 5242880L){
            final StoreS3BlockUploader blockUploader = new StoreS3BlockUploader(uploadKey, module, localPath);
            blockUploader.uploadImpl(emitter);
            fileId = blockUploader.getFileId();
        }
        else {
            final StoreS3SimpleUploader simpleUploader = new StoreS3SimpleUploader(module, localPath);
            simpleUploader.uploadImpl(emitter);
            fileId = simpleUploader.getFileId();
        }
        // If either path ends without an id, the upload fails instead of completing.
        if(TextUtils.isEmpty(fileId)) {
            throw new CustomException("fileId is Empty!");
        }

        // Completion is signalled only after a non-empty file id is confirmed.
        emitter.onComplete();
    }

    @Override
    protected OkHttpClient getHttpClient() throws Exception {
        return null;
    }

    @Override
    protected Request.Builder createRequestBuilder() throws Exception {
        return null;
    }
}
