/*
 * Uploads a file to S3 in a single request, in three ordered steps. It fetches a signature (upload
 * id, presigned URL and headers) from the storage service, PUTs the whole file to that URL while
 * reporting progress, then submits the upload id so the service returns a file id. The steps pass
 * state through fields, so they must run in uploadImpl's order. getFileId is set only after
 * uploadImpl returns normally.
 */
package com.quaviro.sled.file.storage;

import android.text.TextUtils;

import com.quaviro.sdk.disk.BaseDiskSdkClient;
import com.quaviro.sled.exception.CancelException;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.FileUploadModel;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.extension.ProgressRequestBody;

public class StoreS3SimpleUploader {

    String module;
    String localPath;

    String uploadId;
    String uploadUrl;
    Map headers;
    String eTag;

    String fileId;

    public StoreS3SimpleUploader(String module, String localPath) {
        this.module = module;
        this.localPath = localPath;
    }

    public void uploadImpl(final ObservableEmitter<ProgressInfo> emitter) throws Throwable {

        // Each step throws on failure, so later steps are skipped and fileId stays null.
        loadSign();

        uploadToS3(emitter);

        fileId = submit(eTag);
    }

    protected void loadSign() throws Exception {
        // Unchecked casts from the signing map; a missing key simply leaves the field null.
        Map data = StoreBlockUploadService.signUpload(module);
        uploadId = (String)data.get("uploadId");
        uploadUrl = (String)data.get("uploadUrl");
        headers = (Map)data.get("headers");
    }

    protected void uploadToS3(final ObservableEmitter<ProgressInfo> emitter) throws Throwable {
        Request.Builder reqBuilder = new Request.Builder()
                .url(uploadUrl)
                .header("skipAuthorization", "1");
        // The signed headers are copied as given; header() replaces any same-named value, so a
        // signed skipAuthorization entry would override the one set above.
        if(headers != null){
            for (Object o : headers.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                reqBuilder.header(key, value);
            }
        }
        RequestBody body = RequestBody.create(null, new File(localPath));
        final ProgressRequestBody requestBody = new ProgressRequestBody(body) {
            @Override
            public void progress(long onceReadBytes, long transferred, long total) {
                // Throwing here, while the body is being written, aborts the transfer once the
                // subscriber has disposed.
                if (emitter.isDisposed()) {
                    throw new CancelException();
                }
                // Example: after 1 MB of a 4 MB file is written, this emits ProgressInfo(1048576,
                // 4194304).
                emitter.onNext(new ProgressInfo(transferred, total));
            }
        };
        reqBuilder.put(requestBody);

        final Request request = reqBuilder.build();
        // Runs synchronously on the caller's thread, using FileStorageClient's shared client and
        // its 180 s write timeout.
        final Response response = FileStorageClient.getInstance().getHttpClient().newCall(request).execute();
        try {
            if(!response.isSuccessful()) {
                throw new Exception("errorCode:" + response.code() + ",response:" + response.body().string());
            }
            String etag = BaseDiskSdkClient.formatStringResult(response.header("ETag"));
            // A 2xx response without an ETag still fails, so submit is never reached without a
            // tag.
            if(TextUtils.isEmpty(etag)) {
                throw new Exception("s3 response etag empty!");
            }
            eTag = etag;
        } finally {
            // Closing in finally releases the connection on both the success path and the error
            // path.
            response.close();
        }
    }

    /**
     * Submits with no part list, so the request carries only the upload id, file name and size;
     * the id in the returned data map becomes the file id.
     */
    protected String submit(String eTag) throws Exception {
        FileUploadModel fileUploadModel = new FileUploadModel();
        fileUploadModel.setUploadId(uploadId);
        fileUploadModel.setLocalPath(localPath);
        DataResult2<Object> dataResult = StoreBlockUploadService.uploadSubmit(fileUploadModel,null);
        Map data = (Map)dataResult.getData();
        return (String)data.get("id");
    }

    public String getFileId(){
        return fileId;
    }
}
