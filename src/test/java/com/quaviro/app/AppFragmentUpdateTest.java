package com.quaviro.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.quaviro.sled.StandInSession;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * An installed light app whose version the stand-in raised: the next open installs the new
 * package's files, not only its record.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFragmentUpdateTest {

    @Test
    public void raisedVersionInstallsTheNewFilesOnTheNextOpen() throws Exception {
        Activity home = StandInSession.signIn("alice", "alice123");
        StandInLightApp.page(StandInLightApp.open(home, "notes"), "notes", "index.html");
        StandInServer server = StandInServer.get();
        synchronized (server.data()) {
            server.find("lightApps", "code", "notes").addProperty("version", 2);
        }

        StandInLightApp.open(home, "notes");

        String code = StandInLightApp.E_CODE + "■notes";
        StandInLightApp.waitUntil("the new version's record", () -> {
            IAppModel installed = AppDataHandler.getAppDataHandlerImpl().getByCode(code);
            return installed != null && installed.getVersionNumber() == 2;
        });
        File version = new File(StandInLightApp.installDir("notes"), "version.txt");
        assertEquals("2", new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8));
    }
}
