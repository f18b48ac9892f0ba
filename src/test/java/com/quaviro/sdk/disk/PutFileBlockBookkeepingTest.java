/*
 * Checks how PutFileImplV1.getBlockInfo cuts a local file into numbered parts kept in the
 * signed-in user's database, and how it splits them into unfinished and finished lists on each
 * call. The test signs in before the test and tears the database layers down after it. A ten-byte
 * file is cut with a part size of four. One part is then marked finished and saved, and the next
 * call must reuse the stored parts. A new upload id must make every part unfinished again without
 * adding rows.
 */
package com.quaviro.sdk.disk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.activeandroid.ActiveAndroid;
import com.quaviro.sled.authentication.AuthManager;
import com.google.gson.extension.GsonFactory;
import com.quaviro.sled.http.IDiskSdkService;
import com.quaviro.sled.model.S3ConfigModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.model.UploadFileBlockModel;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * A block upload cuts its file into numbered parts kept in the user's database, and a later run of
 * the same upload goes on with the parts the server does not have yet.
 */
@RunWith(RobolectricTestRunner.class)
public class PutFileBlockBookkeepingTest {

    /**
     * Fresh temporary directory for each test; it holds the file being uploaded and, through
     * getTempDirectory, the client's temp directory.
     */
    File dir;

    @Before
    public void signIn() throws Exception {
        // The signed-in user's database, opened by the app's own sign-in path.
        AuthManager.loginSuccess("user1", "user1", "");
        dir = Files.createTempDirectory("disk").toFile();
    }

    /**
     * Disposes both database layers and clears the login, so the next test's sign-in opens its
     * database anew instead of finding this one open.
     */
    @After
    public void closeUserDatabase() {
        ActiveAndroid.dispose();
        FlowManager.destroy();
        AuthManager.setLoginInfo(null);
    }

    /**
     * Client giving getBlockInfo a user id, HTTP objects and a temp directory; the disk service is
     * left null.
     */
    private BaseDiskSdkClient client() {
        return new BaseDiskSdkClient() {
            public String getLoginUserId() { return "user1"; }
            public OkHttpClient getHttpClient() { return new OkHttpClient(); }
            public Request.Builder createRequestBuilder() { return new Request.Builder(); }
            public IDiskSdkService _getDiskSdkService() { return null; }
            public String getTempDirectory() { return new File(dir, "tmp").getAbsolutePath(); }
        };
    }

    @SuppressWarnings("unchecked")
    @Test
    public void partsAreCutOnceAndFinishedOnesAreKept() throws Throwable {
        File file = new File(dir, "a.bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write("0123456789".getBytes("UTF-8"));
        out.close();
        UploadDiskModel upload = new UploadDiskModel();
        upload.setLocalPath(file.getAbsolutePath());
        upload.setName("a.bin");
        upload.setSize(file.length());
        upload.setUploadId("u1");
        // Parsed from JSON as a server answer would be: a part size of 4 over the ten bytes gives
        // parts of 4, 4 and 2 bytes, so three parts with the last of size 2.
        S3ConfigModel config = GsonFactory.getGson().fromJson("{\"enabled\":true,\"partSize\":4}", S3ConfigModel.class);
        PutFileImplV1 putFile = new PutFileImplV1(client(), config);

        // info[0] holds the unfinished parts and info[1] the finished ones; on the first call
        // nothing is finished.
        Object[] info = putFile.getBlockInfo(upload, new ProgressListenerList());
        List<UploadFileBlockModel> unFinished = (List<UploadFileBlockModel>) info[0];
        assertEquals(3, unFinished.size());
        assertEquals(0, ((List<?>) info[1]).size());
        // Orders count from 1, so the second part has order 2 and its temp file holds bytes 4 to 7
        // of the file.
        assertEquals(2, unFinished.get(1).getLocalOrder());
        assertEquals(2, unFinished.get(2).getSize());
        assertArrayEquals("4567".getBytes("UTF-8"), Files.readAllBytes(new File(unFinished.get(1).getTempFilePath()).toPath()));

        // The server took part 2.
        UploadFileBlockModel part2 = unFinished.get(1);
        // Records by hand what a successful part upload records: a block id, the finished state,
        // and a save so the next call reads it from the database.
        part2.setUploadBlockId("etag-2");
        part2.setState(PutFileImplV1.BLOCK_STATE_FINISHED);
        part2.save();

        // Same upload id, so the stored parts are read back: parts 1 and 3 stay unfinished and
        // part 2 comes back finished with its block id.
        info = putFile.getBlockInfo(upload, new ProgressListenerList());
        unFinished = (List<UploadFileBlockModel>) info[0];
        List<UploadFileBlockModel> finished = (List<UploadFileBlockModel>) info[1];
        assertEquals(2, unFinished.size());
        assertEquals(1, unFinished.get(0).getLocalOrder());
        assertEquals(3, unFinished.get(1).getLocalOrder());
        assertEquals(1, finished.size());
        assertEquals("etag-2", finished.get(0).getUploadBlockId());
        // Still three rows for the file's path, so the second call added none.
        assertEquals(3, UploadFileBlockModel.getList(file.getAbsolutePath()).size());

        // Another upload of the same file starts over.
        upload.setUploadId("u2");
        // With another upload id the saved finished state no longer counts: all three parts are
        // unfinished again, and the row count stays three, so no rows are added.
        info = putFile.getBlockInfo(upload, new ProgressListenerList());
        assertEquals(3, ((List<?>) info[0]).size());
        assertEquals(0, ((List<?>) info[1]).size());
        assertEquals(3, UploadFileBlockModel.getList(file.getAbsolutePath()).size());
    }
}
