package com.quaviro.sled.http.file;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.extension.ProgressRequestBody;

/**
 * One upload, known by its key in uploadManager while it runs so screens can follow its progress
 * through getUploadSubject(). By default it sends the request of createRequestBuilder() with the
 * body's progress and keeps the response and its text; subclasses that upload otherwise override
 * uploadImpl.
 */
public abstract class FileUploader {
    public static final Map<String, FileUploader> uploadManager = new ConcurrentHashMap<>();

    protected final String uploadKey;
    protected final Subject<ProgressInfo> uploadSubject = BehaviorSubject.<ProgressInfo>create().toSerialized();
    protected volatile boolean cancel;
    protected volatile Call call;
    protected Response response;
    protected String responseText;

    public FileUploader(String uploadKey) {
        this.uploadKey = uploadKey;
    }

    protected abstract OkHttpClient getHttpClient() throws Exception;

    protected abstract Request.Builder createRequestBuilder() throws Exception;

    /**
     * Starts the upload on an io thread when subscribed. Progress, the end and an error reach both
     * the subscriber and the upload subject.
     */
    public Observable<ProgressInfo> upload() {
        return Observable.create(new ObservableOnSubscribe<ProgressInfo>() {
            @Override
            public void subscribe(final ObservableEmitter<ProgressInfo> emitter) throws Exception {
                uploadManager.put(uploadKey, FileUploader.this);
                try {
                    uploadImpl(emitter);
                } catch (Throwable e) {
                    emitter.tryOnError(e);
                } finally {
                    uploadManager.remove(uploadKey);
                }
            }
        }).doOnEach(uploadSubject).subscribeOn(Schedulers.io());
    }

    /** Sends the request with progress and completes the emitter. */
    protected void uploadImpl(final ObservableEmitter<ProgressInfo> emitter) throws Throwable {
        Request request = createRequestBuilder().build();
        ProgressRequestBody body = new ProgressRequestBody(request.body()) {
            @Override
            public void progress(long onceTransferred, long transferred, long total) throws Exception {
                if (cancel)
                    throw new com.quaviro.sled.exception.CancelException();
                emitter.onNext(new ProgressInfo(transferred, total));
            }
        };
        call = getHttpClient().newCall(request.newBuilder().method(request.method(), body).build());
        response = call.execute();
        responseText = response.body().string();
        emitter.onComplete();
    }

    public Response getResponse() {
        return response;
    }

    public String getResponseText() {
        return responseText;
    }

    public Subject<ProgressInfo> getUploadSubject() {
        return uploadSubject;
    }

    /** Stops the upload; it ends with an error. */
    public void cancel() {
        cancel = true;
        if (call != null)
            call.cancel();
    }
}
