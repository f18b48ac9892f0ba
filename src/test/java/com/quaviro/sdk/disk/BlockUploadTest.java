/*
 * Two tests of block uploads. The first signs in through StandInSession, saves an UploadDiskModel
 * for an 11 MiB file and calls DiskSdkClient.upload. It then checks the model's state and id
 * against the drive listing, and checks that no block records remain for the path. The second
 * subclasses BlockUploader with in-memory blocks and an uploadBlock that holds two blocks in
 * flight at once. It checks that progress still reaches the observer one item at a time, with a
 * growing total.
 */
package com.quaviro.sdk.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quaviro.sled.StandInSession;
import com.quaviro.sled.file.storage.BlockUploader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.model.UploadFileBlockModel;
import com.quaviro.sled.model.uploadblock.IFileUploadBlockModel;
import com.quaviro.sled.model.uploadblock.IFileUploadModel;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.Method;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A drive upload in blocks through the app's drive client, signed in to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BlockUploadTest {

    @Test
    public void aFileOfSeveralBlocksUploadsAndIsListed() throws Throwable {
        StandInSession.signIn("alice", "alice123");
        // The stand-in's drive takes parts of 5 MiB: three signed parts.
        byte[] bytes = new byte[11 * 1024 * 1024];
        // A fixed seed gives the same bytes on every run.
        new Random(11).nextBytes(bytes);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plans.bin");
        Files.write(file.toPath(), bytes);
        UploadDiskModel model = new UploadDiskModel();
        model.setLocalPath(file.getAbsolutePath());
        model.setName(file.getName());
        model.setSize(file.length());
        model.setTargetDir("/");
        // The model is saved before upload is called, and upload updates this same object, whose
        // state and refDiskId are read afterwards.
        model.save();

        String id = DiskSdkClient.getInstance().upload(model, null);

        assertEquals(UploadDiskModel.STATE_FINISHED, model.getState());
        assertEquals(id, model.getRefDiskId());
        // Takes the first row of the root listing from offset 0, so the new file is expected to
        // head the list.
        DiskModel listed = DiskSdkClient.getInstance().getFileList("root", null, null, 0, 200).get(0);
        assertEquals(id, listed.getId());
        assertEquals("plans.bin", listed.getName());
        assertEquals(bytes.length, listed.getSize());
        // After a finished upload, no UploadFileBlockModel rows remain for the local path.
        assertTrue(UploadFileBlockModel.getList(file.getAbsolutePath()).isEmpty());
    }

    /** A block of the given size that keeps its state in memory. */
    private static IFileUploadBlockModel block(final long offset, final long limit) {
        // Only state is kept. setLimit, setOffset and save do nothing and getHeaders gives null,
        // so offset and limit stay as given.
        return new IFileUploadBlockModel() {
            int state = STATE_NORMAL;
            public JSONObject getHeaders() { return null; }
            public long getLimit() { return limit; }
            public long getOffset() { return offset; }
            public int getState() { return state; }
            public void save() { }
            public void setLimit(long l) { }
            public void setOffset(long o) { }
            public void setState(int s) { state = s; }
        };
    }

    @Test
    public void blocksSentTogetherReportTheirProgressOneAtATimeAndInOrder() throws Throwable {
        final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "two.bin");
        Files.write(file.toPath(), new byte[2]);
        // A 2-byte file split into two 1-byte blocks, at offsets 0 and 1.
        final List<IFileUploadBlockModel> blocks = Arrays.asList(block(0, 1), block(1, 1));
        final CountDownLatch bothSending = new CountDownLatch(2);
        BlockUploader uploader = new BlockUploader() {
            protected IFileUploadModel initUploadModel() {
                return new IFileUploadModel() {
                    public long getLastModified() { return file.lastModified(); }
                    public String getLocalPath() { return file.getAbsolutePath(); }
                    public String getUploadId() { return "u1"; }
                };
            }
            protected List<IFileUploadBlockModel> getBlockList() { return blocks; }
            // The blocks come from getBlockList, so any request for a new block model fails the
            // test.
            protected IFileUploadBlockModel createBlockModel(int i) { throw new AssertionError(); }
            protected void uploadBlock(List<IFileUploadBlockModel> all, IFileUploadBlockModel block, Method.Action1<Long> read) throws Throwable {
                // Both blocks have read their bytes at the same moment.
                bothSending.countDown();
                // Each call counts down and then waits up to 5 seconds for the other, so both
                // blocks are inside uploadBlock together when the uploader runs them at once.
                // read.invoke then reports the block's 1 byte.
                bothSending.await(5, TimeUnit.SECONDS);
                read.invoke(block.getLimit());
            }
            protected void fileSubmit(List<IFileUploadBlockModel> all) { }
            protected void clearBlockData() { }
        };
        // inside counts the onNext calls under way, and a value above 1 means two ran at the same
        // time. The 200 ms sleep keeps each call open long enough for an overlap to show.
        final AtomicInteger inside = new AtomicInteger();
        final AtomicBoolean overlapped = new AtomicBoolean();
        final List<Long> shown = Collections.synchronizedList(new ArrayList<Long>());

        Observable.<ProgressInfo>create(emitter -> {
            try {
                // With no scheduler, subscribe runs this lambda on the test thread. Errors from
                // uploadImpl go to onError, which keeps nothing, so a failure shows only as
                // missing progress.
                uploader.uploadImpl(emitter);
            } catch (Throwable t) {
                emitter.onError(t);
            }
        }).subscribe(new Observer<ProgressInfo>() {
            public void onSubscribe(Disposable d) { }
            public void onNext(ProgressInfo p) {
                if (inside.incrementAndGet() > 1)
                    overlapped.set(true);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                shown.add(p.transferred);
                inside.decrementAndGet();
            }
            public void onError(Throwable e) { }
            public void onComplete() { }
        });

        assertFalse(overlapped.get());
        // transferred is a running total: 1 byte after the first block, 2 after the second.
        assertEquals(Arrays.asList(1L, 2L), shown);
    }
}
