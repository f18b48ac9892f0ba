/*
 * Checks drive downloads end to end against the StandInSession server. Random files are uploaded
 * through DiskSdkClient and then fetched back with Disk2Util.download, the call the drive page
 * uses, or with RemoteFile for stored files, and the bytes are compared. The download helper turns
 * the asynchronous observer into a blocking call with a latch, polled by LinkDevice.until. The
 * resulting DownloadDiskModel rows are then checked for state and local file. Each test signs in
 * itself after signedOut has cleared any earlier session.
 */
package com.quaviro.sled.disk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.quaviro.sled.StandInSession;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.download.RemoteFile;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DownloadDiskModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.tcp.link.LinkDevice;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A drive file downloaded as its page downloads it, signed in to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Disk2DownloadTest {

    /** A file of random bytes in the cache folder. */
    public static File randomFile(String name, int size) throws Exception {
        // A fixed seed of 7 makes the bytes depend only on the size. The folder test relies on
        // this by uploading one file under three names and comparing each download with it.
        byte[] bytes = new byte[size];
        new Random(7).nextBytes(bytes);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Uploads the file into the drive's root as the drive's uploads do; answers the new file's id. */
    public static String uploaded(File file) throws Throwable {
        return uploaded(file, file.getName(), "/");
    }

    /** Uploads the file under the name into the drive's folder; answers the new file's id. */
    static String uploaded(File file, String name, String targetDir) throws Throwable {
        // The upload record carries the local path, the name under which the file is stored, its
        // size and the drive folder it goes into. It is saved before DiskSdkClient uploads it, and
        // whatever upload returns is answered as the new file's id.
        UploadDiskModel model = new UploadDiskModel();
        model.setLocalPath(file.getAbsolutePath());
        model.setName(name);
        model.setSize(file.length());
        model.setTargetDir(targetDir);
        model.save();
        return DiskSdkClient.getInstance().upload(model, null);
    }

    /** Downloads the drive file as its page does; the error that ends the download, or null. */
    static Throwable download(DiskModel file) throws Exception {
        // The one-element array lets the anonymous observer hand its error back. Both onError and
        // onComplete release the latch, so the wait ends whether the download fails or succeeds,
        // and error[0] stays null on success.
        final Throwable[] error = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        Disk2Util.download(RuntimeEnvironment.getApplication(), file, new Observer<ProgressInfo>() {
            public void onSubscribe(Disposable d) {
            }

            public void onNext(ProgressInfo info) {
            }

            public void onError(Throwable e) {
                error[0] = e;
                done.countDown();
            }

            public void onComplete() {
                done.countDown();
            }
        });
        // LinkDevice.until keeps checking the latch, with a limit of 30_000, until one of the two
        // endings has happened.
        LinkDevice.until("the download", 30_000, () -> done.getCount() == 0);
        return error[0];
    }

    /** The bytes of the drive file as its page downloads them. */
    public static byte[] downloaded(DiskModel file) throws Exception {
        // The error from download is not looked at here; a failed download shows up instead as a
        // DownloadDiskModel whose state is not STATE_FINISHED.
        download(file);
        DownloadDiskModel downloaded = DownloadDiskModel.getById(file.getId());
        assertEquals(DownloadDiskModel.STATE_FINISHED, downloaded.getState());
        return Files.readAllBytes(downloaded.getFile().toPath());
    }

    @Before
    public void signedOut() {
        // A new process: the session of an earlier test in this JVM is gone.
        AuthManager.setLoginInfo(null);
    }

    @Test
    public void aDownloadGivesBackTheUploadedBytes() throws Throwable {
        StandInSession.signIn("alice", "alice123");
        File file = randomFile("notes.txt", 70_000);

        // The id answered by the upload is turned back into a DiskModel through getFileInfo, and
        // the downloaded bytes must equal the file's bytes.
        assertArrayEquals(Files.readAllBytes(file.toPath()), downloaded(DiskSdkClient.getInstance().getFileInfo(uploaded(file), false)));
    }

    @Test
    public void aFolderDeletedBeforeItsDownloadReportsTheFailure() throws Throwable {
        StandInSession.signIn("alice", "alice123");
        // The folder is deleted on the server while the test still holds its DiskModel, so the
        // download must end in onError and answer a non-null error.
        DiskModel folder = DiskSdkClient.getInstance().mkdirs("/", "root", "trip", null, null);
        DiskSdkClient.getInstance().deleteFile(folder);

        assertNotNull(download(folder));
    }

    @Test
    public void theFilesOfAFolderInAFolderAreEachDownloadedOnce() throws Throwable {
        StandInSession.signIn("alice", "alice123");
        // Builds /trip/day and puts three copies of one 2_000_000-byte file in the inner folder.
        // Downloading the outer folder must fetch every file below it, and each must end up as its
        // own finished row.
        DiskModel trip = DiskSdkClient.getInstance().mkdirs("/", "root", "trip", null, null);
        DiskSdkClient.getInstance().mkdirs("/trip", trip.getId(), "day", null, null);
        File file = randomFile("part.bin", 2_000_000);
        String[] ids = new String[3];
        for (int i = 0; i < ids.length; i++)
            ids[i] = uploaded(file, "part" + i + ".bin", "/trip/day");

        // No observer is passed, so completion is found by polling the DownloadDiskModel rows
        // instead of waiting on a latch.
        Disk2Util.download(RuntimeEnvironment.getApplication(), trip, null);
        LinkDevice.until("the folder's downloads", 60_000, () -> {
            for (String id : ids) {
                DownloadDiskModel model = DownloadDiskModel.getById(id);
                // The && binds tighter than the ||, so a row counts as pending when it is missing
                // or is in neither STATE_FINISHED nor STATE_FAIL. A failed row ends the wait
                // early, and the assertions below then reject it.
                if (model == null || model.getState() != DownloadDiskModel.STATE_FINISHED && model.getState() != DownloadDiskModel.STATE_FAIL)
                    return false;
            }
            return true;
        });
        for (String id : ids) {
            DownloadDiskModel downloaded = DownloadDiskModel.getById(id);
            assertEquals(DownloadDiskModel.STATE_FINISHED, downloaded.getState());
            assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(downloaded.getFile().toPath()));
        }
    }

    @Test
    public void aStoredSheetDownloadedFromAPageKeepsItsBytesAndAMissingOneFails() throws Throwable {
        StandInSession.signIn("alice", "alice123");
        File sheet = randomFile("sheet.xlsx", 70_000);
        // The sheet goes to the file storage service, not the drive. Its id is turned into a
        // download URL with makeGetFileUrl, and RemoteFile saves the file under the given name.
        String id = FileStorageClient.getInstance().putFile("sheet.xlsx", sheet, "message", null).getFileId();

        RemoteFile saved = new RemoteFile(FileStorageClient.getInstance().makeGetFileUrl(id), "sheet.xlsx");
        saved.saveFile();
        assertArrayEquals(Files.readAllBytes(sheet.toPath()), Files.readAllBytes(saved.getFile().toPath()));

        // An id the storage does not hold must make saveFile throw CustomException and must leave
        // no partial file behind at the target path.
        RemoteFile missing = new RemoteFile(FileStorageClient.getInstance().makeGetFileUrl("gone"), "gone.xlsx");
        assertThrows(CustomException.class, missing::saveFile);
        assertFalse(missing.getFile().exists());
    }
}
