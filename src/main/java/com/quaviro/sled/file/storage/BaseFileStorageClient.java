package com.quaviro.sled.file.storage;

import android.text.TextUtils;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.exception.ExceptionUtil;
import com.quaviro.sled.exception.FileDeletedException;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.http.RequestContext;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.ProgressListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class BaseFileStorageClient {
    /**
     * Module names that callers pass through putFile to createFileUploader and initParams.
     */
    public static final String MODULE_BLOG = "blog";
    public static final String MODULE_BULLETIN = "bulletin";
    public static final String MODULE_COORDINATION = "coordination";
    public static final String MODULE_MESSAGE = "message";
    public static final String MODULE_THIRDPARTY = "thirdparty";
    public static final String MODULE_SETTING = "setting";
    public static final String MODULE_SIGNIN = "signin";
    public static final String MODULE_SPECIAL = "special";

    /**
     * The upload key comes from the file's absolute path, so uploading the same file again yields
     * the same key.
     */
    public PutFileResponseContext putFile(String fileName, File file, String module, Observer<ProgressInfo> subscriber) throws Exception{
        return putFile(getUploadKey(file), fileName, file, module, subscriber);
    }

    /**
     * Blocks until the upload stream completes or fails. An empty fileName falls back to the
     * file's own name.
     */
    public PutFileResponseContext putFile(String uploadKey, String fileName, File file, String module, Observer<ProgressInfo> subscriber) throws Exception {
        if(TextUtils.isEmpty(fileName))
            fileName = file.getName();
        boolean isLogFile = false;
        File tmpLogFile = null;
        // Only fileName's extension is checked. For fileName "app.log" and file /x/a.log, the
        // bytes are uploaded from /x/a.log.tmp, while the key passed in still refers to the
        // original file.
        if("log".equals(FileUtil.getFileExtentions(fileName))){
            isLogFile = true;
            tmpLogFile = new File(file.getAbsolutePath() + ".tmp");
            FileUtil.copyFile(file.getAbsolutePath(), tmpLogFile.getAbsolutePath());
            file = tmpLogFile;
        }
        try{
            final OObject<Throwable> ex = new OObject<>();
            final OObject<Boolean> done = new OObject<>();
            final IStoreFileUploader fileUploader = createFileUploader(uploadKey, module, file, fileName);

            // sample() sends the subscriber at most one progress value per 500 ms. doOnEach only
            // records the terminal event and wakes the waiting caller.
            Observable<ProgressInfo> uploadObservable = fileUploader.upload().sample(500, TimeUnit.MILLISECONDS)
                    .doOnEach(new Observer<ProgressInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ProgressInfo value) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // ex is written before the monitor is entered. The waiter reads it
                            // only after leaving the same monitor, so it sees the error.
                            ex.set(e);
                            synchronized (fileUploader) {
                                done.set(Boolean.TRUE);
                                fileUploader.notifyAll();
                            }
                        }

                        @Override
                        public void onComplete() {
                            synchronized (fileUploader) {
                                done.set(Boolean.TRUE);
                                fileUploader.notifyAll();
                            }
                        }
                    });
            // With no subscriber, empty actions still start the upload and absorb the error, which
            // is also recorded in ex.
            if(subscriber == null) {
                uploadObservable.subscribe(new EmptyNextAction(), new EmptyThrowableAction());
            } else {
                uploadObservable.subscribe(subscriber);
            }

            //等待文件上传完成
            synchronized (fileUploader){
                // The loop guards against spurious wakeups. It also covers a stream that ends
                // before wait() starts, in which case done is already set and no wait happens.
                while(done.get() == null)
                    fileUploader.wait();
            }

            // convertToException wraps a non-Exception throwable, such as an Error, in a
            // RuntimeException.
            if(ex.get() != null)
                throw ExceptionUtil.convertToException(ex.get());

            return fileUploader.getResponseContext();
        }finally {
            // The temporary log copy is deleted whether the upload succeeded or threw.
            if(isLogFile && tmpLogFile != null){
                tmpLogFile.delete();
            }
        }
    }

    /**
     * Default uploader bound to this client. Subclasses may override it to supply another
     * IStoreFileUploader.
     */
    protected IStoreFileUploader createFileUploader(String uploadKey, String module, File file, String fileName) {
        StoreFileUploader fileUploader = new StoreFileUploader(uploadKey, this);
        fileUploader.initParams(module, file, fileName);
        return fileUploader;
    }

    public String makeGetFileUrl(String fileId){
        return makeGetFileUrl(fileId, 0, 0);
    }

    /**
     * A fileId that already starts with http is returned unchanged. Otherwise the size limits and
     * id are put into a get-file request and its URL is returned. The one-argument overload passes
     * 0 for both sizes.
     */
    public String makeGetFileUrl(String fileId, int maxHeight, int maxWidth) {
        if(HttpRequest.isStartWithHTTP(fileId)) {
            return fileId;
        }
        GetFileRequestBuilder getFileRequestContext = createGetFileRequestContext();
        getFileRequestContext.setFileId(fileId);
        getFileRequestContext.setSize(maxHeight, maxWidth);
        return getFileRequestContext.build().url().toString();
    }

    /**
     * Runs the request synchronously and returns the open Response, whose body the caller must
     * close.
     */
    public Response getFile(String url, int maxHeight, int maxWidth) throws Exception {
        OkHttpClient httpClientBuilder = getHttpClient();
        Request.Builder requestBuilder = makeDownloadRequestBuilder(url, maxHeight, maxWidth);
        return httpClientBuilder.newCall(requestBuilder.build()).execute();
    }

    public void getFile(String fileId, String localPath, ProgressListener progressListener) throws Exception {
        getFile(fileId, localPath, 0, 0, progressListener);
    }

    public String getUploadKey(File file){
        return "filestorage_" + file.getAbsoluteFile();
    }

    /**
     * Uses the same prefix as getUploadKey, but the local path is taken as given, not made
     * absolute.
     */
    public String getDownloadKey(String localPath){
        return "filestorage_" + localPath;
    }

    /**
     * Looks up a downloader under the key that createFileDownloader gives its FileDownloader.
     */
    public FileDownloader getDownloader(String localPath){
        return FileDownloader.downloadManager.get(getDownloadKey(localPath));
    }

    /**
     * Adapts a ProgressListener to the Observer overload. A null listener is allowed. onComplete
     * follows both onSuccess and onFail, so it runs once for either outcome.
     */
    public void getFile(String fileId, String localPath, int maxHeight, int maxWidth, final ProgressListener progressListener) throws Exception {
        getFile(fileId, localPath, maxHeight, maxWidth, new Observer<ProgressInfo>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ProgressInfo value) {
                if(progressListener != null)
                    progressListener.progressTransferred(value.transferred, value.total);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if(progressListener != null) {
                    progressListener.onFail(e);
                    progressListener.onComplete();
                }
            }

            @Override
            public void onComplete() {
                if(progressListener != null) {
                    progressListener.onSuccess();
                    progressListener.onComplete();
                }
            }
        });
    }

    /**
     * Blocks like putFile. doOnError sits upstream of doOnTerminate, so ex is set before done is
     * flagged and the waiter is woken. Any error is wrapped in a new Exception.
     */
    public void getFile(String fileId, String localPath, int maxHeight, int maxWidth, Observer<ProgressInfo> subscriber) throws Exception {
        final OObject<Throwable> ex = new OObject<>();
        final OObject<Boolean> done = new OObject<>();
        final FileDownloader fileDownloader = createFileDownloader(fileId, localPath, maxHeight, maxWidth);
        fileDownloader.download().sample(500, TimeUnit.MILLISECONDS)
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ex.set(throwable);
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        synchronized (fileDownloader) {
                            done.set(Boolean.TRUE);
                            fileDownloader.notifyAll();
                        }
                    }
                }).subscribe(subscriber);
        //等待下载完成
        synchronized (fileDownloader) {
            while(done.get() == null)
                fileDownloader.wait();
        }
        if(ex.get() != null) {
            throw new Exception(ex.get());
        }
    }

    /**
     * Rejects an empty id. The downloader writes via localPath + ".tmp" and defers client and
     * request creation back to this client, so subclass settings apply at download time.
     */
    public FileDownloader createFileDownloader(final String fileId, String localPath, final int maxHeight, final int maxWidth) throws Exception {
        if(TextUtils.isEmpty(fileId)) throw new Exception("url empty!");
        final String key = getDownloadKey(localPath);
        File file = new File(localPath);
        final String tmpfile = localPath + ".tmp";
        File tempFile = new File(tmpfile);
        return new FileDownloader(key, file, tempFile) {
            @Override
            protected OkHttpClient getHttpClientBuilder() throws Exception {
                return BaseFileStorageClient.this.getHttpClient();
            }

            @Override
            protected Request.Builder createRequestBuilder() throws Exception {
                return BaseFileStorageClient.this.makeDownloadRequestBuilder(fileId, maxHeight, maxWidth);
            }
        };
    }

    protected Request.Builder makeDownloadRequestBuilder(String fileId, int maxHeight, int maxWidth) {
        Request.Builder requestBuilder = this.createGetFileRequestContext();
        if(HttpRequest.isStartWithHTTP(fileId)) {
            requestBuilder = new Request.Builder();
            this.requestInitDefault(requestBuilder);
            requestBuilder.url(fileId);
        } else {
            if(fileId.startsWith("store://"))
                fileId = fileId.substring(8);
            GetFileRequestBuilder getFileRequestBuilder = this.createGetFileRequestContext();
            getFileRequestBuilder.setFileId(fileId);
            getFileRequestBuilder.setSize(maxHeight, maxWidth);
            requestBuilder = getFileRequestBuilder;
        }
        return requestBuilder;
    }

    /**
     * Both factory methods run requestInitDefault, so subclass defaults reach every put and get
     * request built here.
     */
    public PutFileRequestBuilder createPutFileRequestContext() {
        PutFileRequestBuilder requestContext = new PutFileRequestBuilder();
        this.requestInitDefault(requestContext);
        return requestContext;
    }

    public GetFileRequestBuilder createGetFileRequestContext() {
        GetFileRequestBuilder requestContext = new GetFileRequestBuilder();
        this.requestInitDefault(requestContext);
        return requestContext;
    }

    /**
     * Subclass hook that prepares each request builder made by this class's factories and the
     * plain-URL download builder.
     */
    protected abstract void requestInitDefault(Request.Builder requestBuilder);

    /**
     * Supplies the client for every call here, including the one the downloader uses.
     */
    protected abstract OkHttpClient getHttpClient() throws Exception;

    /**
     * Posts fileId and folder as a form to store/shareToDropbox. A result that is not successful
     * becomes a CustomException carrying the server's message.
     */
    public void shareToNewDisk(String fileId, String folder) throws Exception {
        FormBody.Builder formBodyBuilder = new FormBody.Builder()
                .add("fileId", fileId)
                .add("folder", folder);
        Request.Builder requestBuilder = new Request.Builder()
                .url(HttpRequest.packUrl(ATCompileUtil.FILE_STORAGE_URL, "store/shareToDropbox"))
                .post(formBodyBuilder.build());
        Response response = getHttpClient().newCall(requestBuilder.build()).execute();
        DataResult<JSONObject> dataResult = new DataResult<>(response.body().string());
        if (!dataResult.isS()){
            throw new CustomException(dataResult.getM());
        }
    }

    /**
     * When fileId or folder is empty, nothing is sent and a result with code 400 is returned. When
     * the async endpoint returns 404, the synchronous share runs instead and null is returned, so
     * callers must treat null as done.
     */
    public DataResult2<String> shareToNewDiskAsync(String fileId, String folder) throws Exception {
        DataResult2<String> dr = new DataResult2<>();
        dr.setCode(400);
        if(!TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(folder)){
            FormBody.Builder formBodyBuilder = new FormBody.Builder()
                    .add("folder", folder);
            String requestUrl = String.format("v2/%s/share/dropbox/async", fileId);
            Request.Builder requestBuilder = new Request.Builder()
                    .url(HttpRequest.packUrl(ATCompileUtil.FILE_STORAGE_URL, requestUrl))
                    .post(formBodyBuilder.build());
            Response response = getHttpClient().newCall(requestBuilder.build()).execute();
            if(response.code() == 404){
                // The 404 response is closed before the fallback so its connection is released.
                response.close();
                shareToNewDisk(fileId, folder);
                return null;
            }
            String responseString = response.body().string();
            Gson gson = new Gson();
            Type type = new TypeToken<DataResult2<String>>(){}.getType();
            // The body is parsed with Gson into DataResult2<String>. A failure flag turns into a
            // CustomException.
            dr = gson.fromJson(responseString, type);
            if(!dr.isSuccess()){
                throw new CustomException(dr.getMessage());
            }
        }

        return dr;
    }

    /**
     * Fetches a preview URL for fileId.
     */
    public String getPreviewUrl(String fileId) throws Exception{
        HttpUrl httpUrl = HttpUrl.parse(RequestContext.packUrl(ATCompileUtil.FILE_STORAGE_URL, "store/getPreviewUrl"));
        HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder();
        httpUrlBuilder.addQueryParameter("fileId", fileId);
        Request.Builder requestBuilder = new Request.Builder()
                .url(httpUrlBuilder.build());
        Response response = getHttpClient().newCall(requestBuilder.build()).execute();
        // The body is read before the status check, so a 404 can carry the server's message inside
        // FileDeletedException.
        DataResult<String> dataResult = new DataResult<>(response.body().string());
        if(response.code() == 404){
            throw new FileDeletedException(dataResult.getM());
        }
        if (!dataResult.isS()){
            throw new CustomException(dataResult.getM());
        }
        String url = dataResult.getR();
        // A successful result with an empty URL is still treated as a failure.
        if(TextUtils.isEmpty(url)){
            throw new CustomException("url empty!");
        }
        return url;
    }
}
