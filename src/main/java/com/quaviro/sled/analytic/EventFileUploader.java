/*
 * Uploads a log file synchronously on top of the reactive FileUploader. putLogFile builds an
 * uploader whose request comes from the overridable createPutFileRequestContext. It then
 * subscribes to the progress stream and blocks the calling thread until the stream terminates.
 * Subclasses override createPutFileRequestContext to set the target URL. A stream error is
 * rethrown to the caller; on success the uploader is returned so its response can be read.
 */
package com.quaviro.sled.analytic;

import android.text.TextUtils;

import com.quaviro.sled.file.storage.PutFileRequestBuilder;
import com.quaviro.sled.http.file.FileUploader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.ProgressListener;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class EventFileUploader {


    /**
     * The base builder sets no URL; subclasses add it.
     */
    public PutFileRequestBuilder createPutFileRequestContext() {
        return new PutFileRequestBuilder();
    }

    public FileUploader putLogFile(final String fileName,
                                   final File file, final ProgressListener progressListener) throws Exception {

        // A null or empty fileName falls back to the file's own name, so null with /logs/a.log
        // uploads as "a.log".
        final String finalFileName = TextUtils.isEmpty(fileName) ? file.getName() : fileName;
        final FileUploader fileUploader = new FileUploader("EventFile_"+file.getAbsoluteFile()) {
            @Override
            protected OkHttpClient getHttpClient() throws Exception {
                return CMOkHttpClientFactory.getGlobalOkHttpClient();
            }

            @Override
            protected Request.Builder createRequestBuilder() throws Exception {
                PutFileRequestBuilder requestContext = EventFileUploader.this.createPutFileRequestContext();
                requestContext.setFileName(finalFileName);
                requestContext.setFile(file);

                return requestContext;
            }
        };

        final OObject<Boolean> terminated = new OObject<>();
        final OObject<Throwable> uploadError = new OObject<>();
        Observable<ProgressInfo> uploadObservable = fileUploader.upload();
        // sample keeps at most the latest progress value per 500 ms window; doOnTerminate sets the
        // flag and calls notifyAll under the fileUploader monitor that the waiting thread holds.
        uploadObservable = uploadObservable.sample(500, TimeUnit.MILLISECONDS)
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        uploadError.set(throwable);
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        synchronized (fileUploader) {
                            terminated.set(Boolean.TRUE);
                            fileUploader.notifyAll();
                        }
                    }
                });
        uploadObservable.subscribe(new Consumer<ProgressInfo>() {
            @Override
            public void accept(ProgressInfo progressInfo) throws Exception {
                if (progressListener != null)
                    progressListener.progressTransferred(progressInfo.transferred, progressInfo.total);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Recorded by doOnError and rethrown to the caller below.
            }
        });

        // The flag is checked under the same lock that doOnTerminate takes, so a termination
        // before wait begins is not missed, and the loop re-checks after spurious wakeups.
        synchronized (fileUploader) {
            while (terminated.get() == null) {
                fileUploader.wait();
            }
        }
        if (uploadError.get() != null) {
            // Throwables that are not Exceptions, such as Errors, are wrapped so the method's
            // throws Exception signature holds.
            throw uploadError.get() instanceof Exception ? (Exception) uploadError.get() : new Exception(uploadError.get());
        }

        return fileUploader;
    }

}
