package com.quaviro.sdk.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaviro.sled.StandInSession;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.model.UploadFileBlockModel;
import com.quaviro.sled.sdk.DiskSdkClient;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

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
        new Random(11).nextBytes(bytes);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plans.bin");
        Files.write(file.toPath(), bytes);
        UploadDiskModel model = new UploadDiskModel();
        model.setLocalPath(file.getAbsolutePath());
        model.setName(file.getName());
        model.setSize(file.length());
        model.setTargetDir("/");
        model.save();

        String id = DiskSdkClient.getInstance().upload(model, null);

        assertEquals(UploadDiskModel.STATE_FINISHED, model.getState());
        assertEquals(id, model.getRefDiskId());
        DiskModel listed = DiskSdkClient.getInstance().getFileList("root", null, null, 0, 200).get(0);
        assertEquals(id, listed.getId());
        assertEquals("plans.bin", listed.getName());
        assertEquals(bytes.length, listed.getSize());
        assertTrue(UploadFileBlockModel.getList(file.getAbsolutePath()).isEmpty());
    }
}
