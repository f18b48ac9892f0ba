package com.quaviro.sled.disk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaviro.sled.StandInSession;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.model.DownloadDiskModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.sdk.DiskSdkClient;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A drive file downloaded as its page downloads it, signed in to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Disk2DownloadTest {

    @Test
    public void aDownloadGivesBackTheUploadedBytes() throws Throwable {
        StandInSession.signIn("alice", "alice123");
        byte[] bytes = new byte[70_000];
        new Random(7).nextBytes(bytes);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(file.toPath(), bytes);
        UploadDiskModel uploaded = new UploadDiskModel();
        uploaded.setLocalPath(file.getAbsolutePath());
        uploaded.setName(file.getName());
        uploaded.setSize(file.length());
        uploaded.setTargetDir("/");
        uploaded.save();
        DiskSdkClient.getInstance().upload(uploaded, null);
        final CountDownLatch done = new CountDownLatch(1);

        Disk2Util.download(RuntimeEnvironment.getApplication(), DiskSdkClient.getInstance().getFileInfo(uploaded.getRefDiskId(), false),
                new Observer<ProgressInfo>() {
                    public void onSubscribe(Disposable d) {
                    }

                    public void onNext(ProgressInfo info) {
                    }

                    public void onError(Throwable e) {
                        done.countDown();
                    }

                    public void onComplete() {
                        done.countDown();
                    }
                });
        assertTrue(done.await(30, TimeUnit.SECONDS));

        DownloadDiskModel downloaded = DownloadDiskModel.getById(uploaded.getRefDiskId());
        assertEquals(DownloadDiskModel.STATE_FINISHED, downloaded.getState());
        assertArrayEquals(bytes, Files.readAllBytes(downloaded.getFile().toPath()));
    }
}
