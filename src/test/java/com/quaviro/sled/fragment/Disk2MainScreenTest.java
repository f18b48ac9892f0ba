/*
 * Robolectric tests that drive the drive module's screens from a session through to server-side
 * results. Each test saves or signs in a session, starts home, takes the intent home starts for
 * the drive from the shadow (Robolectric does not launch it) and builds that activity itself. The
 * helpers walk fragment and view trees, poll with LinkDevice.until, tap, and hand picker results
 * back with receiveResult. Several tests check the outcome through DiskSdkClient listings and
 * downloads as well as on screen. Order matters: the session comes before StartApp.start, and each
 * view must be waited for before it is tapped.
 */
package com.quaviro.sled.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.quaviro.sled.StandInSession;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.disk.Disk2DownloadTest;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.tcp.link.LinkDevice;
import com.quaviro.sled.view.Disk2ItemView;
import com.quaviro.sled.view.Disk2SharedToMeItemView;
import com.quaviro.sled.view.Disk2TeamItemView;
import com.quaviro.sled.view.Disk2TrashItemView;
import com.quaviro.sled.view.PageRefreshListView;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.robolectric.shadows.ShadowDialog;
import server.StandInServer;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.quaviro.sled.R;
import com.quaviro.sled.StartApp;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.ServerConfigModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.view.LoaderView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drive's main screen opened from home as the app opens it, with no drive server to list from. */
@RunWith(RobolectricTestRunner.class)
public class Disk2MainScreenTest {

    /** A saved session of Alice with the drive and store servers set; the blog screen tests use it too. */
    static void saveSession() throws Throwable {
        SharedPrefManager spm = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        spm.setLoginUserId("u1");
        spm.setLoginName("alice");
        // The expiry is now plus 3,600,000 ms, one hour, so the saved token is still valid for the
        // whole test.
        spm.saveAccessToken("token", System.currentTimeMillis() + 3600_000L);
        spm.setLoginAutoLogin("1");
        AuthManager.loginSuccess("u1", "alice", "secret");
        DUserModel user = new DUserModel();
        user.setUserId("u1");
        user.setLoginId("alice");
        user.setName("Alice");
        user.setECode("e1");
        user.save();
        ServerConfigManager.saveServerConfigModel(new Gson().fromJson("{appApiUri:'http://127.0.0.1:8080/appapi',"
                + "ssoUri:'http://127.0.0.1:8080/sso',storeUri:'http://127.0.0.1:8080/store',diskUri:'http://127.0.0.1:8080/disk',"
                + "customUri:'http://127.0.0.1:8080/custom',embTcpUri:'127.0.0.1:8081'}", ServerConfigModel.class));
        // Clears the in-memory login info before asking for auto-login, so it runs with no login
        // info already set from an earlier test in this process.
        AuthManager.setLoginInfo(null);
        AuthManager.tryAutoLogin(false);
    }

    /**
     * Depth-first over fragments and then their child managers, in fragment order. A matching
     * fragment is returned before its children are searched, so an outer list is found before a
     * nested one. Returns null when no fragment matches.
     */
    private static Disk2FileListFragment findList(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof Disk2FileListFragment)
                return (Disk2FileListFragment) f;
            Disk2FileListFragment inner = findList(f.getChildFragmentManager());
            if (inner != null)
                return inner;
        }
        return null;
    }

    /** The list's status row (its loader), kept among its rows. */
    private static LoaderView findLoader(List<Object> rows) {
        // Returns the first LoaderView row, or null when the list holds none; scrollToTheEnd takes
        // null to mean no page is left to load.
        for (Object row : rows)
            if (row instanceof LoaderView)
                return (LoaderView) row;
        return null;
    }

    /** A shown view of the class under v, with the text when one is given. */
    static <T extends View> T findShown(View v, Class<T> cls, String text) {
        // Matches only a shown instance of cls; when text is given it must also be a TextView with
        // exactly that text, so a non-TextView class never matches a given text. The search is
        // pre-order, so a parent is tested before its children and earlier children before later
        // ones.
        if (cls.isInstance(v) && v.isShown() && (text == null || v instanceof TextView && text.equals(((TextView) v).getText().toString())))
            return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = findShown(((ViewGroup) v).getChildAt(i), cls, text);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** Waits until the view shows on the screen (or on its dialog shown last), taps and returns it. */
    static <T extends View> T tap(Activity screen, Class<T> cls, String text) throws Exception {
        // A one-slot array, because the lambda cannot assign a local variable.
        View[] found = new View[1];
        // The wait is labelled with the text, or with the class's simple name when no text is
        // given, and gives up after 30,000 ms.
        LinkDevice.until(text == null ? cls.getSimpleName() : text, 30_000, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog is searched only while it is showing and has no owner or this
            // screen as its owner; otherwise the screen's own window is searched, so a dialog from
            // another activity does not hide the screen's views.
            boolean onTop = dialog != null && dialog.isShowing() && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == screen);
            found[0] = findShown((onTop ? dialog.getWindow() : screen.getWindow()).getDecorView(), cls, text);
            return found[0] != null;
        });
        found[0].performClick();
        return cls.cast(found[0]);
    }

    /** The drive's screen opened from home. */
    static BaseActivity openDrive(Activity home) {
        // The started intent is taken from the shadow and built as a NormalFragmentActivity; the
        // first test instead builds whatever class the intent names.
        home.startActivity(ModuleApiManager.getDisk2Api().makeMainIntent(home));
        return Robolectric.buildActivity(NormalFragmentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** An answer of the stand-in's drive to a form posted by Bob, another client of it. */
    private static JsonElement bobPosts(String call, String form) throws Exception {
        // Posts to /disk/openapi/<call> with a bearer token the server issues for u-bob, so the
        // posted data belongs to a user other than the one signed in.
        HttpURLConnection connection = (HttpURLConnection) new URL(StandInServer.base() + "/disk/openapi/" + call).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + StandInServer.get().issueToken("u-bob", "YOUR_CLIENT_ID").get("access_token").getAsString());
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // The body is parsed as JSON and returned as is; callers decide whether it is an object or
        // an array.
        return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
    }

    /** The names in the drive folder, none when it can't be listed. */
    private static List<String> names(String dirId) {
        // Lists at most 200 entries, starting at offset 0. Any exception is printed and swallowed,
        // so callers polling inside LinkDevice.until get an empty or partial list and keep waiting
        // instead of failing.
        List<String> names = new ArrayList<>();
        try {
            for (DiskModel m : DiskSdkClient.getInstance().getFileList(dirId, null, null, 0, 200))
                names.add(m.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names;
    }

    @Test
    public void driveOpensAndItsListingFailsAsANetworkError() throws Throwable {
        saveSession();
        // The session must be saved before the app starts, so that home opens signed in.
        Activity home = StartApp.start();

        home.startActivity(ModuleApiManager.getDisk2Api().makeMainIntent(home));
        Intent opened = shadowOf(home).getNextStartedActivity();
        // Builds the class named in the intent's component, then runs it through setup.
        FragmentActivity drive = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        Disk2FileListFragment list = null;
        LoaderView loader = null;
        // Polls at most 40 rounds. Each round advances the main looper by 250 ms and sleeps 50 ms
        // of real time for background threads, so the wait is roughly 40 × 300 ms = 12 s. It stops
        // early once the loader reaches RELOAD.
        for (int i = 0; i < 40 && (loader == null || loader.getStatus() != LoaderView.Status.RELOAD); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
            list = findList(drive.getSupportFragmentManager());
            // The loader stays null while the list fragment or its list view does not exist yet.
            loader = list == null || list.listView == null ? null : findLoader(list.listView.getDataList());
        }

        assertNotNull("the drive's own folder list shows", list);
        assertTrue(list.isVisible());
        // With nothing listening, the listing ends in the list's retry row with the failure text.
        assertNotNull(loader);
        assertEquals(LoaderView.Status.RELOAD, loader.getStatus());
        assertTrue(loader.reloadView.isShown());
        assertEquals(drive.getString(R.string.load_failed_please_click_retry), loader.reloadView.getText().toString());
        // The drive's tabs show over the list.
        assertNotNull(findShown(drive.getWindow().getDecorView(), TextView.class, drive.getString(R.string.disk_text)));
        // Checks that the failed listing did not close the drive's activity.
        assertFalse(drive.isFinishing());
    }

    @Test
    public void sharedToMeRowOpensTheShareAndTheTeamSpaceTakesAFolderAndAFile() throws Throwable {
        // Clears any login left by an earlier test before signing in afresh.
        AuthManager.setLoginInfo(null);
        Activity home = StandInSession.signIn("alice", "alice123");
        // The second user creates the folder plans under root; its id comes from the response's id
        // field.
        String folderId = bobPosts("file/mkdirs", "path=/plans&parentId=root&name=plans").getAsJsonObject().get("id").getAsString();
        // Shares the folder with u-alice by sending its id with a D prefix; the response is an
        // array, and the first element's shareId is kept.
        String shareId = bobPosts("share/send", "id=D" + folderId + "&shareTo=u-alice&classId=0&expdate=0")
                .getAsJsonArray().get(0).getAsJsonObject().get("shareId").getAsString();
        // A local file in the cache dir, handed to the upload picker's result later on.
        File file = new File(home.getCacheDir(), "agenda.txt");
        Files.write(file.toPath(), "Agenda".getBytes(StandardCharsets.UTF_8));
        BaseActivity drive = openDrive(home);

        // Opens the share tab, taps the first shared-to-me row, and checks that the started
        // activity carries the same share in its model extra.
        tap(drive, TextView.class, drive.getString(R.string.share));
        tap(drive, Disk2SharedToMeItemView.class, null);
        assertEquals(shareId, ((DiskShareModel) shadowOf(drive).getNextStartedActivity().getSerializableExtra("model")).getShareId());

        tap(drive, TextView.class, drive.getString(R.string.team_space));
        tap(drive, Disk2TeamItemView.class, null);
        // The sheet button shows only after the team root has opened, so it is waited for before
        // the direct click.
        LinkDevice.until("the team root's sheet button", 30_000, () -> drive.findViewById(R.id.disk_operate_view) != null
                && drive.findViewById(R.id.disk_operate_view).isShown());
        View operate = drive.findViewById(R.id.disk_operate_view);
        operate.performClick();
        // The sheet opened by the button is the latest dialog, and it must list Trash.
        assertNotNull(findShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "Trash"));
        tap(drive, TextView.class, "New folder");
        // Tapping New folder leaves the name dialog as the latest dialog; its first shown EditText
        // is the name field.
        AlertDialog named = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = findShown(named.getWindow().getDecorView(), EditText.class, null);
        assertEquals("Folder name", name.getHint().toString());
        name.setText("minutes");
        named.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Opens the sheet again for Upload, because the new-folder step closed it.
        operate.performClick();
        tap(drive, TextView.class, "Upload");
        // Feeds the upload picker's started activity an OK result whose paths extra holds the
        // local file.
        shadowOf(drive).receiveResult(shadowOf(drive).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("paths", new String[]{file.getAbsolutePath()}));
        // Uses equals on the lists, so the team root t-project must list exactly minutes and then
        // agenda.txt, in that order.
        LinkDevice.until("the folder and the file at the team's root", 30_000,
                () -> names("t-project").equals(Arrays.asList("minutes", "agenda.txt")));
    }

    @Test
    public void aTapAboveTheFoldersSheetClosesIt() throws Throwable {
        AuthManager.setLoginInfo(null);
        Activity home = StandInSession.signIn("alice", "alice123");
        BaseActivity drive = openDrive(home);
        LinkDevice.until("the sheet button", 30_000, () -> drive.findViewById(R.id.disk_operate_view) != null
                && drive.findViewById(R.id.disk_operate_view).isShown());
        // Waits for the sheet button before clicking it directly, without tap, so the sheet is the
        // latest dialog.
        drive.findViewById(R.id.disk_operate_view).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        long t = SystemClock.uptimeMillis();
        // A press at x = 100, y = -50: above the top edge of the sheet's window.
        sheet.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, -50, 0));
        // Gives the dismissal a second of main-looper time before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void copyOnAFileRowPutsAnEqualFileInThePickedFolder() throws Throwable {
        AuthManager.setLoginInfo(null);
        Activity home = StandInSession.signIn("alice", "alice123");
        // 70,000 random bytes, uploaded to root before the drive opens, so its row is in the first
        // listing.
        File file = Disk2DownloadTest.randomFile("report.bin", 70_000);
        Disk2DownloadTest.uploaded(file);
        BaseActivity drive = openDrive(home);
        // The target folder copies is made under root after the screen opens; only its id and path
        // reach the screen, through the picker result.
        String folderId = DiskSdkClient.getInstance().mkdirs("/", "root", "copies", null, null).getId();

        // tap returns the name's TextView. The loop climbs its parents to the enclosing
        // Disk2ItemView, which it assumes exists.
        View row = tap(drive, TextView.class, "report.bin");
        while (!(row instanceof Disk2ItemView))
            row = (View) row.getParent();
        // Both taps search only inside this row, so another file's row cannot be hit.
        findShown(row, TextView.class, "\u22EF").performClick();
        findShown(row, TextView.class, "Copy").performClick();
        // The copy target comes back as the picker's OK result, with the folder's id and fullPath.
        shadowOf(drive).receiveResult(shadowOf(drive).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("id", folderId).putExtra("fullPath", "/copies"));
        LinkDevice.until("the copy", 30_000, () -> names(folderId).contains("report.bin"));

        byte[] bytes = Files.readAllBytes(file.toPath());
        // Downloads report.bin from root and from the folder. Each must equal the local bytes, so
        // the original is unchanged and the copy is the same.
        for (String dirId : new String[]{"root", folderId})
            for (DiskModel m : DiskSdkClient.getInstance().getFileList(dirId, null, null, 0, 200))
                if (m.getName().equals("report.bin"))
                    assertArrayEquals(bytes, Disk2DownloadTest.downloaded(m));
    }

    @Test
    public void aStoredFileSavedFromItsPageToTheDriveDownloadsEqual() throws Throwable {
        AuthManager.setLoginInfo(null);
        Activity home = StandInSession.signIn("alice", "alice123");
        File file = Disk2DownloadTest.randomFile("budget.bin", 70_000);
        // Puts the file in file storage first; the detail page gets its fileId, name and size as
        // extras.
        Intent page = NormalFragmentActivity.makeIntent(home, StorageFileDetailFragment.class)
                .putExtra("fileId", FileStorageClient.getInstance().putFile("budget.bin", file, "message", null).getFileId())
                .putExtra("name", "budget.bin").putExtra("size", file.length());
        BaseActivity shown = Robolectric.buildActivity(NormalFragmentActivity.class, page).setup().get();

        LinkDevice.until("the page", 30_000, () -> shown.findViewById(R.id.storage_file_detail_option_view).isShown());
        shown.findViewById(R.id.storage_file_detail_option_view).performClick();
        tap(shown, TextView.class, shown.getString(R.string.save));
        tap(shown, TextView.class, "Save to Drive");
        // The folder picker the page starts is built by hand. Its OK button is tapped, and its
        // result code and intent are passed back to the page as if the system had done so.
        Intent pick = shadowOf(shown).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(NormalFragmentActivity.class, pick).setup().get();
        tap(picker, Button.class, picker.getString(android.R.string.ok));
        shadowOf(shown).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        LinkDevice.until("the saved file", 30_000, () -> names("root").contains("budget.bin"));

        for (DiskModel m : DiskSdkClient.getInstance().getFileList("root", null, null, 0, 200))
            if (m.getName().equals("budget.bin"))
                assertArrayEquals(Files.readAllBytes(file.toPath()), Disk2DownloadTest.downloaded(m));
    }

    /** The drive rows the list holds. */
    private static int rows(Disk2FileListFragment list) {
        // Counts only DiskModel entries, so loader or status rows are not included.
        return rows(list.listView);
    }

    private static int rows(PageRefreshListView list) {
        int rows = 0;
        for (Object row : list.getDataList())
            if (row instanceof DiskModel)
                rows++;
        return rows;
    }

    /** The folder's list, opened from the drive's own list as a tap on its row opens it, with its first page shown. */
    private static Disk2FileListFragment openFolder(BaseActivity drive, DiskModel folder) throws Exception {
        Disk2FileListFragment[] list = new Disk2FileListFragment[1];
        // The lambda both stores the found list and tests it, because the array slot is the only
        // way to carry it out.
        LinkDevice.until("the drive's list", 30_000, () -> (list[0] = findList(drive.getSupportFragmentManager())) != null
                && list[0].listView != null);
        // The manager holding the drive list is kept before the push, because the pushed fragment
        // is then looked up there by the folder's id as its tag.
        FragmentManager shownIn = list[0].getFragmentManager();
        list[0].pushChildFragment(folder.getId(), list[0].createChildFragment(folder));
        LinkDevice.until("the folder's first page", 30_000, () -> {
            list[0] = (Disk2FileListFragment) shownIn.findFragmentByTag(folder.getId());
            // Requires exactly PAGE_SIZE rows, so this returns only for folders holding at least a
            // full page.
            return list[0] != null && list[0].listView != null && rows(list[0]) == Disk2FileListFragment.PAGE_SIZE;
        });
        return list[0];
    }

    /** Scrolls the list to its end, where its last row loads the next page, until no page is left. */
    private static void scrollToTheEnd(PageRefreshListView list) throws Exception {
        // Each poll selects the last position, which brings the last row into view and may trigger
        // the next page; the loop ends once no LoaderView row is left.
        LinkDevice.until("the list's end", 30_000, () -> {
            list.getListView().setSelection(list.getListView().getCount() - 1);
            return findLoader(list.getDataList()) == null;
        });
    }

    @Test
    public void aFolderOfMoreThanAPageShowsEveryRowWhenScrolledToItsEnd() throws Throwable {
        AuthManager.setLoginInfo(null);
        Activity home = StandInSession.signIn("alice", "alice123");
        DiskModel folder = DiskSdkClient.getInstance().mkdirs("/", "root", "many", null, null);
        // The bound is inclusive, so PAGE_SIZE + 1 folders are made: with PAGE_SIZE 20 that would
        // be 21, one row more than a page.
        for (int i = 0; i <= Disk2FileListFragment.PAGE_SIZE; i++)
            DiskSdkClient.getInstance().mkdirs("/many", folder.getId(), "folder " + i, null, null);
        Disk2FileListFragment list = openFolder(openDrive(home), folder);

        scrollToTheEnd(list.listView);
        // Every row, including the one past the first page, must be shown after scrolling.
        assertEquals(Disk2FileListFragment.PAGE_SIZE + 1, rows(list));
    }

    @Test
    public void aRowRestoredFromALongTrashLeavesNoOtherRowUnshown() throws Throwable {
        AuthManager.setLoginInfo(null);
        Activity home = StandInSession.signIn("alice", "alice123");
        // Makes and deletes 16 folders, so the trash holds more than the 15 rows its first page
        // shows.
        for (int i = 0; i < 16; i++)
            DiskSdkClient.getInstance().deleteFile(DiskSdkClient.getInstance().mkdirs("/", "root", "old " + i, null, null));
        // The count is taken from the server, up to 1000 entries, so items already trashed in root
        // are included too.
        int trashed = DiskSdkClient.getInstance().getListTrash("root", null, 0, 1000).size();
        BaseActivity shown = Robolectric.buildActivity(NormalFragmentActivity.class,
                NormalFragmentActivity.makeIntent(home, Disk2TrashListFragment.class).putExtra("directory", "root")).setup().get();
        Disk2TrashListFragment[] trash = new Disk2TrashListFragment[1];
        LinkDevice.until("the first page", 30_000, () -> {
            for (Fragment f : shown.getSupportFragmentManager().getFragments())
                if (f instanceof Disk2TrashListFragment)
                    trash[0] = (Disk2TrashListFragment) f;
            // Waits until the first page shows 15 drive rows.
            return trash[0] != null && trash[0].listView != null && rows(trash[0].listView) == 15;
        });

        // Restores the first shown trash row through its restore option.
        tap(shown, Disk2TrashItemView.class, null).restoreOptionView.performClick();
        LinkDevice.until("the restored row gone", 30_000, () -> rows(trash[0].listView) == 14);
        scrollToTheEnd(trash[0].listView);
        // Once the list is scrolled to its end, every remaining trashed item must show: the
        // server's count minus the one restored.
        assertEquals(trashed - 1, rows(trash[0].listView));
    }

    @Test
    public void aFileDeletedFromItsPageLeavesNoOtherRowOfTheFolderUnshown() throws Throwable {
        AuthManager.setLoginInfo(null);
        Activity home = StandInSession.signIn("alice", "alice123");
        DiskModel folder = DiskSdkClient.getInstance().mkdirs("/", "root", "kept", null, null);
        // Folders come first: the first page ends with the first file, the second holds the other.
        for (int i = 0; i < Disk2FileListFragment.PAGE_SIZE - 1; i++)
            DiskSdkClient.getInstance().mkdirs("/kept", folder.getId(), "folder " + i, null, null);
        // Two small files go into /kept after the PAGE_SIZE - 1 folders, making PAGE_SIZE + 1
        // entries in all.
        for (String name : new String[]{"a.bin", "b.bin"}) {
            UploadDiskModel upload = new UploadDiskModel();
            File file = Disk2DownloadTest.randomFile(name, 100);
            upload.setLocalPath(file.getAbsolutePath());
            upload.setName(name);
            upload.setSize(file.length());
            upload.setTargetDir("/kept");
            // The upload record is stored before it is uploaded.
            upload.save();
            DiskSdkClient.getInstance().upload(upload, null);
        }
        BaseActivity drive = openDrive(home);
        Disk2FileListFragment list = openFolder(drive, folder);
        // Index PAGE_SIZE - 1 is the last row of the first page, which the setup arranges to be
        // a.bin.
        DiskModel file = (DiskModel) list.listView.getDataList().get(Disk2FileListFragment.PAGE_SIZE - 1);
        assertEquals("a.bin", file.getName());

        // Its page deletes it and ends with 99.
        list.openFileDetail(file);
        // Deletes the file on the server before sending the page's result, so the next listing no
        // longer holds it.
        DiskSdkClient.getInstance().deleteFile(file);
        shadowOf(drive).receiveResult(shadowOf(drive).getNextStartedActivity(), 99, null);
        scrollToTheEnd(list.listView);
        // PAGE_SIZE + 1 entries minus the deleted file leaves PAGE_SIZE rows, so b.bin from the
        // second page must still show.
        assertEquals(Disk2FileListFragment.PAGE_SIZE, rows(list));
    }
}
