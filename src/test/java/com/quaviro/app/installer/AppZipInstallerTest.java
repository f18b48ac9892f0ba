/*
 * Robolectric tests of AppZipInstaller, run on a plain Application with the package served from
 * memory. setUp builds a cordova app model with code demo, version 3 and entry index.html. Each
 * test zips a page in memory and wraps it in an installer whose downloader returns those bytes.
 * install then runs to completion through blockingGet. The first test follows the package through
 * install, the AppInstaller checks, the AppDataHandler record, the EntryInfo built from the model
 * and uninstall; the second cuts the download off halfway and checks that nothing counts as
 * installed.
 */
package com.quaviro.app.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.quaviro.AppContainer;
import com.quaviro.app.AppDataHandler;
import com.quaviro.app.IAppModel;
import com.quaviro.app.builtin.BuiltinAppServiceApi;
import com.quaviro.install.DownloaderAbstract;
import com.quaviro.nativeplugin.EntryInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Okio;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Installing a downloaded app package (a zip) into the app directory, checking it, recording the
 * app and uninstalling it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppZipInstallerTest {
    Context context;
    IAppModel appModel;

    @Before
    public void setUp() throws Throwable {
        context = RuntimeEnvironment.getApplication();
        // AppContainer.application is a static field, so setUp fills it from Robolectric's
        // application before building the model and any installer.
        AppContainer.application = (Application) context;
        JSONObject json = new JSONObject();
        json.put("code", "demo");
        json.put("name", "Demo");
        json.put("versionNumber", 3);
        json.put("type", "cordova");
        json.put("entryPoint", "index.html");
        appModel = new BuiltinAppServiceApi.BuiltinAppModel(json);
    }

    /**
     * Builds a zip with a single entry holding the content as UTF-8. try-with-resources closes the
     * stream before the bytes are read, which writes the zip's central directory.
     */
    static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content.getBytes("UTF-8"));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** The app's zip installer, with the package served from memory instead of the server. */
    AppZipInstaller installer(byte[] pkg) {
        // Only getDownloader is overridden, so install follows its usual path and reads the
        // package from pkg instead of the network.
        return new AppZipInstaller(appModel) {
            @Override
            public DownloaderAbstract getDownloader() {
                return new DownloaderAbstract() {
                    @Override
                    protected ResponseBody openBody() {
                        // The whole package is returned at once as a zip body of known length.
                        return ResponseBody.create(MediaType.parse("application/zip"), pkg);
                    }
                };
            }
        };
    }

    @Test
    public void installsTheZipIntoTheAppDirectoryAndUninstalls() throws Throwable {
        AppZipInstaller installer = installer(zip("index.html", "<html>demo</html>"));
        // Before install the entry is not available, so the true checks below come from this
        // install.
        assertFalse(installer.isAvailable(context, "index.html"));

        // ignoreElements drops the progress items, and blockingGet returns the error, or null when
        // the install completes.
        Throwable error = installer.install(context).ignoreElements().blockingGet();

        assertEquals(null, error);
        File entry = new File(installer.getInstallDir(), "index.html");
        assertTrue(entry.isFile());
        // No tmp.zip may be left in the install directory once unpacking has finished.
        assertFalse(new File(installer.getInstallDir(), "tmp.zip").exists());
        // The query string is ignored: index.html?x=1 counts as installed, while a file the zip
        // lacks does not.
        assertTrue(AppInstaller.getInstance().isInstalled(context, appModel, "index.html?x=1"));
        assertFalse(AppInstaller.getInstance().isInstalled(context, appModel, "missing.html"));

        // The lookup by code returns the model only after it has been saved, with version 3 as set
        // up.
        AppDataHandler.getAppDataHandlerImpl().save(appModel);
        assertEquals(3, AppDataHandler.getAppDataHandlerImpl().getByCode("demo").getVersionNumber());
        assertTrue(AppInstaller.getInstance().isInstalled(context, "demo", "index.html"));

        EntryInfo entryInfo = AppDataHandler.toEntryInfo(appModel, null, null);
        assertEquals(EntryInfo.Engine.cordova, entryInfo.getEngine());
        assertEquals("index.html", entryInfo.getEntryPoint());
        assertEquals("file://" + installer.getInstallDir().getAbsolutePath(), entryInfo.getBundlePath());

        // uninstall reports true and deletes the unpacked entry.
        assertTrue(AppInstaller.getInstance().uninstall(context, appModel));
        assertFalse(entry.exists());
    }

    @Test
    public void aDownloadCutOffHalfwayLeavesTheAppNotInstalled() throws Throwable {
        byte[] pkg = zip("index.html", "<html>demo</html>");
        AppZipInstaller installer = new AppZipInstaller(appModel) {
            @Override
            public DownloaderAbstract getDownloader() {
                return new DownloaderAbstract() {
                    @Override
                    protected ResponseBody openBody() {
                        // Hands out the package one byte at a time and throws once half has been
                        // sent. For example, a 140-byte zip fails on the read after byte 70.
                        InputStream halfThenReset = new InputStream() {
                            int sent;

                            @Override
                            public int read() throws IOException {
                                if (sent == pkg.length / 2)
                                    throw new IOException("connection reset");
                                return pkg[sent++] & 0xff;
                            }
                        };
                        // The declared length is the full package size, so the body promises more
                        // bytes than the stream can deliver.
                        return ResponseBody.create(MediaType.parse("application/zip"), pkg.length, Okio.buffer(Okio.source(halfThenReset)));
                    }
                };
            }
        };

        Throwable error = installer.install(context).ignoreElements().blockingGet();

        // install must end with an error, and afterwards isAvailable with a null entry must be
        // false.
        assertNotNull(error);
        assertFalse(installer.isAvailable(context, null));
    }
}
