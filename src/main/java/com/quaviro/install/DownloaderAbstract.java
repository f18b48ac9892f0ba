/*
 * Streams the body supplied by the subclass's openBody into the target file. An InstallProgress is
 * emitted each time the whole percentage changes, and the stream completes once all bytes are
 * written. Any failure, a null body included, goes to onError. The work runs on subscription, on
 * whatever scheduler the subscriber chose.
 */
package com.quaviro.install;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

/**
 * 安装包下载器：把安装包写入目标文件，并发出下载进度。
 */
public abstract class DownloaderAbstract {

    /**
     * 打开安装包内容
     */
    protected abstract ResponseBody openBody() throws Throwable;

    protected String onDownloadingDescription() {
        // Text attached to each progress event; subclasses override it for their own wording.
        return "正在下载";
    }

    public Observable<InstallProgress> download(File target) {
        return Observable.create(emitter -> {
            try {
                ResponseBody body = openBody();
                if (body == null) throw new Exception("下载失败");
                File dir = target.getParentFile();
                // Missing parent directories are created so the output stream can open the target.
                if (dir != null && !dir.exists()) dir.mkdirs();
                // contentLength is -1 when the length is unknown; percent then stays 0, and only
                // one progress event is emitted.
                long total = body.contentLength();
                long done = 0;
                // -1 guarantees that the first chunk always emits an event.
                int lastPercent = -1;
                // try-with-resources closes both streams even when writing fails; an existing
                // target file is overwritten.
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        // The multiplication is done in long to avoid overflow; for example, with
                        // total 50000, the first 8192-byte chunk gives 819200 / 50000 = 16
                        // percent.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            emitter.onNext(new InstallProgress().setMessage(onDownloadingDescription()).setPercent(percent));
                        }
                    }
                }
                emitter.onComplete();
            } catch (Throwable e) {
                emitter.onError(e);
            }
        });
    }
}
