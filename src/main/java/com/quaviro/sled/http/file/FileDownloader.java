/*
 * Subclasses supply the OkHttp client and the request builder. download() wraps downloadImpl in an
 * Observable: subscribing registers the downloader under its key, runs the request, streams the
 * body into the temporary file while emitting progress, and renames the file over the target.
 * cancel() and the read loop share the volatile cancel flag and call, so a transfer ends either
 * when the network call is aborted or on the next pass of the loop.
 */
package com.quaviro.sled.http.file;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One download into a file, known by its key in downloadManager while it runs so screens can
 * follow its progress through getDownloadSubject(). Bytes go to the temporary file first, which
 * becomes the file only when complete.
 */
public abstract class FileDownloader {
    /**
     * Keyed by downloadKey; an entry exists only from subscribe until that run ends, because the
     * finally block removes it.
     */
    public static final Map<String, FileDownloader> downloadManager = new ConcurrentHashMap<>();

    protected final String downloadKey;
    protected final File file;
    protected final File tempFile;
    /**
     * BehaviorSubject replays the latest progress to screens that subscribe late, and toSerialized
     * delivers the events pushed from the io thread one at a time.
     */
    protected final Subject<ProgressInfo> downloadSubject = BehaviorSubject.<ProgressInfo>create().toSerialized();
    /**
     * Both fields are volatile because cancel() runs on a different thread from the io thread that
     * reads them.
     */
    protected volatile boolean cancel;
    protected volatile Call call;

    public FileDownloader(String downloadKey, File file, File tempFile) {
        this.downloadKey = downloadKey;
        this.file = file;
        this.tempFile = tempFile;
    }

    protected abstract OkHttpClient getHttpClientBuilder() throws Exception;

    protected abstract Request.Builder createRequestBuilder() throws Exception;

    /**
     * Starts the download on an io thread when subscribed. Progress, the end and an error reach
     * both the subscriber and the download subject.
     */
    public Observable<ProgressInfo> download() {
        return Observable.create(new ObservableOnSubscribe<ProgressInfo>() {
            @Override
            public void subscribe(ObservableEmitter<ProgressInfo> emitter) throws Exception {
                downloadManager.put(downloadKey, FileDownloader.this);
                try {
                    downloadImpl(emitter);
                    emitter.onComplete();
                } catch (Throwable e) {
                    // A failed or cancelled run removes the partial temporary file; the target
                    // file stays untouched because the rename was never reached.
                    tempFile.delete();
                    // tryOnError drops the error quietly when the subscriber has already disposed,
                    // instead of sending it to the global RxJava error handler.
                    emitter.tryOnError(e);
                } finally {
                    downloadManager.remove(downloadKey);
                }
            }
        }).doOnEach(downloadSubject).subscribeOn(Schedulers.io());
    }

    protected void downloadImpl(ObservableEmitter<ProgressInfo> emitter) throws Exception {
        call = getHttpClientBuilder().newCall(createRequestBuilder().build());
        Response response = call.execute();
        // Any non-2xx status fails the download, with the code and the body text in the message.
        if (!response.isSuccessful())
            throw new Exception("errorCode:" + response.code() + ",response:" + response.body().string());
        File parent = tempFile.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        // contentLength is -1 when the length is unknown, so getPercent reports 0; with 8192 of
        // 20000 bytes it reports 40.
        long total = response.body().contentLength();
        InputStream in = response.body().byteStream();
        FileOutputStream out;
        try {
            out = new FileOutputStream(tempFile);
        } catch (Exception e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            long transferred = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked once per 8192-byte chunk, so a cancel takes effect within one buffer
                // even when call.cancel() has not interrupted the read.
                if (cancel)
                    throw new com.quaviro.sled.exception.CancelException();
                out.write(buffer, 0, read);
                transferred += read;
                emitter.onNext(new ProgressInfo(transferred, total));
            }
        } finally {
            out.close();
            in.close();
        }
        // renameTo can fail onto an existing file on some platforms, so the old target is deleted
        // first.
        if (file.exists())
            file.delete();
        if (!tempFile.renameTo(file))
            throw new Exception("can not move " + tempFile + " to " + file);
    }

    public Subject<ProgressInfo> getDownloadSubject() {
        return downloadSubject;
    }

    /** Stops the download; it ends with an error and leaves no file. */
    public void cancel() {
        cancel = true;
        // call stays null until downloadImpl builds it; a cancel before then only sets the flag,
        // which the read loop checks.
        if (call != null)
            call.cancel();
    }
}
