/*
 * Tests what the next open of an installed light app does after the test raises the app's version
 * on StandInServer. Each test signs in, opens the app until its entry page loads, then edits the
 * app's server record while holding the lock on the server's data. The first waits for the stored
 * record and the installed version.txt to reach version 2. The second turns off silent
 * installation, pulls the app cache, opens the app and backs out of the dialog that appears.
 */
package com.quaviro.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import com.google.gson.JsonObject;
import com.quaviro.app.remote.PullAppCacheService;
import com.quaviro.sled.StandInSession;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/**
 * An installed light app whose version the stand-in raised: the next open installs the new
 * package's files, not only its record; an optional update the user declines opens the installed
 * version.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFragmentUpdateTest {

    @Test
    public void raisedVersionInstallsTheNewFilesOnTheNextOpen() throws Exception {
        Activity home = StandInSession.signIn("alice", "alice123");
        StandInLightApp.page(StandInLightApp.open(home, "notes"), "notes", "index.html");
        StandInServer server = StandInServer.get();
        // The record is changed only while holding the server data's monitor, the same lock the
        // second test takes for its edit and its restore.
        synchronized (server.data()) {
            server.find("lightApps", "code", "notes").addProperty("version", 2);
        }

        StandInLightApp.open(home, "notes");

        String code = StandInLightApp.E_CODE + "■notes";
        // Opening is asynchronous, so waitUntil runs the main looper until the record stored under
        // the app's full code reports version 2, failing after a minute.
        StandInLightApp.waitUntil("the new version's record", () -> {
            IAppModel installed = AppDataHandler.getAppDataHandlerImpl().getByCode(code);
            return installed != null && installed.getVersionNumber() == 2;
        });
        // The package's own version.txt must read 2, so an updated record over the old files would
        // not pass.
        File version = new File(StandInLightApp.installDir("notes"), "version.txt");
        assertEquals("2", new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void optionalUpdateDialogCancelledByBackOpensTheInstalledVersion() throws Throwable {
        Activity home = StandInSession.signIn("alice", "alice123");
        StandInLightApp.page(StandInLightApp.open(home, "notes"), "notes", "index.html");
        StandInServer server = StandInServer.get();
        JsonObject notes = server.find("lightApps", "code", "notes");
        synchronized (server.data()) {
            // The version goes up by one from its current value, so the test works whatever
            // version the app holds when it starts.
            notes.addProperty("version", notes.get("version").getAsInt() + 1);
            notes.addProperty("silentInstallation", false);
        }
        try {
            // The cache is pulled for the app's full code before opening, so the open already sees
            // the raised version.
            PullAppCacheService.getInstance().pull(StandInLightApp.E_CODE + "■notes");

            Activity app = StandInLightApp.open(home, "notes");
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Back cancels the dialog, and the app must still load its page from the installed
            // entry.
            dialog.onBackPressed();

            StandInLightApp.page(app, "notes", "index.html");
        } finally {
            // Restoring the flag in finally keeps it true even when an assertion fails; the raised
            // version is not put back.
            synchronized (server.data()) {
                notes.addProperty("silentInstallation", true);
            }
        }
    }
}
