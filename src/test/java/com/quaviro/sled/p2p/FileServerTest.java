/*
 * Signs user1 in and writes two files into the app's files directory. It saves a message of type
 * 25 whose content offers only one of them, then asks FileServer on the loopback address for each
 * path by its download URL under the same message id. A 200 for the offered file and a 404 for the
 * other show the server refuses a path the message does not offer.
 */
package com.quaviro.sled.p2p;

import static org.junit.Assert.assertEquals;

import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.FileOnlineMessageContent;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sender's side of online file transfer: the LAN file server gives out what was offered. */
@RunWith(RobolectricTestRunner.class)
public class FileServerTest {

    /**
     * Returns the HTTP status of a plain GET. finally disconnects even when reading the status
     * throws.
     */
    private static int status(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void theOfferedFileIsServedAndNoOtherFileOfTheApp() throws Exception {
        AuthManager.loginSuccess("user1", "user1", "");
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File offered = new File(dir, "plan.txt");
        File other = new File(dir, "notes.txt");
        Files.write(offered.toPath(), "the plan".getBytes(StandardCharsets.UTF_8));
        Files.write(other.toPath(), "not offered".getBytes(StandardCharsets.UTF_8));
        DMessageModel offer = new DMessageModel();
        offer.setMsgId("m-offer");
        offer.setMsgType(25);
        ((FileOnlineMessageContent) offer.getMessageContent()).setSendFile(offered);
        // The content object was changed after the type was set, so the model is refreshed from it
        // before saving.
        offer.refreshByMessageContent();
        offer.save();

        String root = "http://127.0.0.1:" + FileServer.PORT;
        // Polls up to 50 times, each try allowing up to 1000 ms to connect plus a 100 ms sleep, so
        // the wait is at most about 55 s. If the port never opens, the loop just ends and the
        // status checks fail.
        for (int i = 0; i < 50 && !FileServer.telnet("127.0.0.1", FileServer.PORT, 1000); i++)
            Thread.sleep(100);
        assertEquals(200, status(FileServer.makeDownloadUrl(root, offered.getAbsolutePath(), "m-offer", null)));
        assertEquals(404, status(FileServer.makeDownloadUrl(root, other.getAbsolutePath(), "m-offer", null)));
    }
}
