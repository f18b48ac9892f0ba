/*
 * Uploads a file as a multipart POST built by the storage client's PutFileRequestBuilder and sent
 * with that client's OkHttpClient. After the FileUploader base runs the request,
 * getResponseContext turns the HTTP response into a file id. initParams must be called before the
 * request is built, since createRequestBuilder reads module, file and fileName.
 */
package com.quaviro.sled.file.storage;

import android.text.TextUtils;

import com.quaviro.sdk.filestorage.R;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.file.FileUploader;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.util.LogPrint;
import com.google.gson.extension.GsonFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StoreFileUploader  extends FileUploader implements IStoreFileUploader{

    String module;
    File file;
    String fileName;

    /**
     * The storage client supplies both the HTTP client and the request builder for this upload.
     */
    public StoreFileUploader(String uploadKey, BaseFileStorageClient storageClient) {
        super(uploadKey);
        this.storageClient = storageClient;
    }

    BaseFileStorageClient storageClient;
    protected void initParams(String module, File file, String fileName) {
        this.module = module;
        this.file = file;
        this.fileName = fileName;
    }

    @Override
    protected OkHttpClient getHttpClient() throws Exception {
        return storageClient.getHttpClient();
    }

    @Override
    protected Request.Builder createRequestBuilder() throws Exception {
        // Parts are appended in the order fileName, size, file and module.
        PutFileRequestBuilder requestContext = storageClient.createPutFileRequestContext();
        requestContext.setFileName(fileName);
        requestContext.setFile(file);
        requestContext.setModule(module);
        return requestContext;
    }

    /**
     * Wraps the base class's response and body text. It throws on an HTTP failure, an unsuccessful
     * result or a missing id.
     */
    @Override
    public PutFileResponseContext getResponseContext() throws Exception {
        Response response = getResponse();

        String responseText = getResponseText();

        PutFileResponseContextImpl putFileResponseContext = new PutFileResponseContextImpl();
        putFileResponseContext.setInnerResponseContext(response, responseText);

        return putFileResponseContext;
    }

    class PutFileResponseContextImpl implements PutFileResponseContext {

        protected String id;
        protected String fullFileId;

        protected Response innerResponse;
        protected final HashMap<Integer, String> responseMap = new HashMap<Integer, String>();

        @Override
        public String getFileId() {
            return id;
        }

        public void setFileId(String value) {
            this.id = value;
        }

        public Response getInnerResponse() {
            return innerResponse;
        }

        public void setInnerResponseContext(Response value,  String responseText) throws Exception {
            // For a non-2xx status, logs the status code and throws the localized handle_fail
            // message without parsing the body.
            if(!value.isSuccessful()) {
                LogPrint.error("请求错误代码：" + value.code());
                throw new Exception(BaseApplication.getInstanceResources().getString(R.string.handle_fail));
            }

            this.innerResponse = value;
            DataResult2 dataResult = GsonFactory.getGson().fromJson(responseText, DataResult2.class);
            // An HTTP success can still carry a failed business result; that throws
            // CustomException with the server's message.
            if(!dataResult.isSuccess()) {
                throw new CustomException(dataResult.getMessage());
            }
            Map map = (Map)dataResult.getData();
            
            // The data map is handed to ModelHelper.fill with this object as target; afterwards id
            // must be non-empty, or the upload fails.
            ModelHelper.fill(this, map);

            if(TextUtils.isEmpty(id)) {
                throw new Exception("fileId empty!");
            }
        }
    }
}
