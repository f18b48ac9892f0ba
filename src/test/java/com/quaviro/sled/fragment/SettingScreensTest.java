/*
 * Checks the settings pages and actions that the built-in action dispatcher opens from the
 * signed-in home. No server runs, except in the one test that starts a local HTTP server. Each
 * test begins from ContactTestSession's saved session and the started home. open invokes the
 * OpenBuiltIn action, builds the activity from the intent the home recorded, and idles the main
 * looper. findText searches a view tree by text prefix, waitForDialogText polls the newest dialog
 * with it, runFor alternates looper time with real sleeps for work on other threads, and write
 * creates a file together with its directories.
 */
package com.quaviro.sled.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.LogcatFileSaverImpl;
import com.quaviro.sled.StartApp;
import com.quaviro.sled.analytic.EventIntentService;
import com.quaviro.sled.analytic.EventLogHelper;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.service.action.ActionInvokerManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.DirectoryUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings pages the built-in actions open from the signed-in home: about, cache, feedback,
 * network diagnosis, text size, language, and sending the app logs.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    /**
     * The home started in signIn; every action is invoked from it.
     */
    private Activity home;

    @Before
    public void signIn() throws Throwable {
        ContactTestSession.save();
        home = StartApp.start();
        // Activities started during start-up are dropped, so getNextStartedActivity in open
        // returns the page the action launched.
        shadowOf(home).clearNextStartedActivities();
    }

    private void invoke(String key) throws Exception {
        ActionInvokerManager.invoke(home, "OpenBuiltIn", "key=" + key, null, null);
    }

    /** Invokes the built-in action and shows the page it starts. */
    private Activity open(String key) throws Exception {
        invoke(key);
        // Robolectric records the start without creating the activity, so the page is built from
        // the recorded intent, with its class taken from the component name.
        Intent started = shadowOf(home).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static void runFor(long millis) throws InterruptedException {
        // Each round gives 100 ms of looper time and 20 ms of real time. For example, runFor(1000)
        // is 10 rounds.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static TextView findText(View v, String prefix) {
        // The match is on the start of the text, the search is depth-first and the first match
        // wins, so a short prefix can hit an earlier view than the one meant.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix))
            return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), prefix);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The text of the latest dialog that starts with prefix, waited for up to ten seconds; null if none shows. */
    private static TextView waitForDialogText(String prefix) throws InterruptedException {
        TextView result = null;
        // Runs at most 100 rounds of runFor(100), about 10 s of looper time. The newest dialog is
        // read each round, so a dialog shown later takes over as the one searched.
        for (int i = 0; i < 100 && result == null; i++) {
            runFor(100);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog that has no window yet is skipped for that round.
            if (dialog != null && dialog.getWindow() != null)
                result = findText(dialog.getWindow().getDecorView(), prefix);
        }
        return result;
    }

    private static void write(File file, String text) throws Exception {
        // Parent directories are made first, since the cache and log directories need not exist
        // yet; FileWriter then replaces any old content.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() throws Exception {
        Activity page = open("MyAbout");
        assertEquals(page.getApplicationInfo().loadLabel(page.getPackageManager()).toString(),
                ((TextView) page.findViewById(R.id.name_view)).getText().toString());
        assertEquals("Version 1.0", ((TextView) page.findViewById(R.id.version_view)).getText().toString());
    }

    @Test
    public void clearCacheEmptiesTheImageCacheAndTemporaryFiles() throws Exception {
        File image = new File(DirectoryUtil.IMAGE_DIR_PATH, "cached-image");
        File temp = new File(DirectoryUtil.getTempDirectory(), "part.tmp");
        write(image, "image bytes");
        write(temp, "temporary");
        Activity page = open("StCleanCache");
        // A second of running lets the cache size label fill in before it is read.
        runFor(1000);
        TextView size = page.findViewById(R.id.cache_size_view);
        assertTrue(size.getText().toString(), size.getText().toString().startsWith("Cached files:"));

        page.findViewById(R.id.clear_view).performClick();
        runFor(1000);
        // The file in the image cache and the file in the temp directory must both be gone, and
        // the toast must confirm the clear.
        assertFalse(image.exists());
        assertFalse(temp.exists());
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsRecordedForTheLogsService() throws Exception {
        Activity page = open("Feedback");
        ((EditText) page.findViewById(R.id.content_view)).setText("The drive list could load faster");
        page.findViewById(R.id.submit_view).performClick();

        // Submitting closes the page. Every file in the event log directory is then read as UTF-8
        // and joined, so the feedback text may sit in any of them.
        assertTrue(page.isFinishing());
        StringBuilder recorded = new StringBuilder();
        for (File file : EventLogHelper.getLogFile().getParentFile().listFiles())
            recorded.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertTrue(recorded.toString(), recorded.toString().contains("The drive list could load faster"));
    }

    @Test
    public void feedbackTheLogsServiceRefusedIsSentAgainLater() throws Exception {
        Activity page = open("Feedback");
        ((EditText) page.findViewById(R.id.content_view)).setText("The drive list could load faster");
        page.findViewById(R.id.submit_view).performClick();
        // The logs service is not there, so the upload fails.
        java.lang.reflect.Method upload = EventIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        upload.setAccessible(true);
        upload.invoke(new EventIntentService(), new Intent());
        // Services started so far are cleared, so the only one recorded afterwards comes from
        // checkAndSendLog.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        EventIntentService.checkAndSendLog();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        // After the failed upload, checkAndSendLog must start EventIntentService again.
        assertEquals(EventIntentService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void networkDiagnosisShowsEachConfiguredServerUnreachable() throws Exception {
        Activity page = open("NetWorkCheck");
        ListView list = page.findViewById(R.id.list_view);
        // Runs at most 100 rounds of runFor(200), about 20 s of looper time. The loop stops once
        // the last row no longer ends with "checking".
        for (int i = 0; i < 100 && String.valueOf(list.getAdapter().getItem(list.getAdapter().getCount() - 1)).endsWith("checking"); i++)
            runFor(200);
        assertTrue(list.getAdapter().getCount() > 0);
        assertEquals("sso  127.0.0.1:8080  unreachable", list.getAdapter().getItem(0));
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            assertTrue(String.valueOf(list.getAdapter().getItem(i)), String.valueOf(list.getAdapter().getItem(i)).endsWith("unreachable"));
    }

    @Test
    public void chosenTextSizeIsWhatTheChatReads() throws Exception {
        Activity page = open("StFont");
        findText(page.getWindow().getDecorView(), "Large").performClick();
        // Picking "Large" must set the text size multiple to exactly 1.25; the delta of 0 allows
        // no rounding.
        assertEquals(1.25f, ModuleApiManager.getSettingApi().getTextSizeMultiple(), 0f);
    }

    @Test
    public void chosenLanguageIsTheCurrentLanguage() throws Exception {
        Activity page = open("changeLanguage");
        findText(page.getWindow().getDecorView(), "English").performClick();
        // Picking English must make "en" the current language and close the page.
        assertEquals("en", ModuleApiManager.getSettingApi().getCurrentLanguage(home));
        assertTrue(page.isFinishing());
    }

    @Test
    public void appLogsWithoutTheLogsServiceReportTheFailure() throws Exception {
        // A one-line log file is written so the upload has something to send. The dialog must then
        // report a failed send rather than the "No app logs" case, and the log file must stay in
        // place.
        write(LogcatFileSaverImpl.getInstance(home).getLogFile(), "I/DEBUG: a line the debug page recorded");
        invoke("SendAppLogs");
        TextView result = waitForDialogText("App logs not sent");
        assertNotNull("the failed upload is shown", result);
        assertFalse(result.getText().toString(), result.getText().toString().contains("No app logs"));
        assertTrue(LogcatFileSaverImpl.getInstance(home).getLogFile().exists());
    }

    @Test
    public void appLogsWithALogFileThatCannotBeReadAreNotReportedSent() throws Exception {
        // The logs service is there and takes any upload.
        HttpServer logs = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        logs.createContext("/", exchange -> {
            byte[] ok = "{\"s\":true,\"m\":\"\"}".getBytes("UTF-8");
            // The content length is set to the body's byte count before the body is written, and
            // close ends each exchange.
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        logs.start();
        try {
            File log = LogcatFileSaverImpl.getInstance(home).getLogFile();
            write(log, "I/DEBUG: a line the debug page recorded");
            // A listed log file whose bytes are gone by the time they are read.
            Files.createSymbolicLink(new File(log.getParentFile(), "gone.log").toPath(), new File(log.getParentFile(), "removed.log").toPath());
            invoke("SendAppLogs");
            TextView result = waitForDialogText("App logs");
            assertNotNull(result);
            // Even though the server accepts uploads, the unreadable file must make the result
            // read "App logs not sent".
            assertTrue(result.getText().toString(), result.getText().toString().startsWith("App logs not sent"));
        } finally {
            // The server is stopped in finally with no delay, so port 8080 is free again even when
            // an assertion fails.
            logs.stop(0);
        }
    }
}
