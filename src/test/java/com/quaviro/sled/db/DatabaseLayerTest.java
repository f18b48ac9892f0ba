/*
 * Checks that rows saved in the signed-in user's database can be read back, updated and deleted
 * through the models' own static query helpers. Before each test, signIn opens that database
 * through the app's login path. After each test, closeUserDatabase tears the database down again,
 * so every test starts from the state its own sign-in opens. The private helpers saveBlock and
 * saveMenu build and save the rows the query tests work on.
 */
package com.quaviro.sled.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.FileUploadBlockModel;
import com.quaviro.sled.model.LinkExtendModel;
import com.quaviro.sled.model.NoDisturbingModel;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

/**
 * The signed-in user's database, opened by signing in (AuthManager.setCurrentUser: ActiveAndroid
 * first, DBFlow on the same connection from its callbacks), then used through the models' own
 * helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseLayerTest {

    @Before
    public void signIn() {
        // The signed-in user's database, opened by the app's own sign-in path.
        AuthManager.loginSuccess("user1", "user1", "");
    }

    @After
    public void closeUserDatabase() {
        // Both database libraries hold the open user database, and the login info is cleared as
        // well, so the next test's signIn opens it afresh instead of finding this test's session.
        ActiveAndroid.dispose();
        FlowManager.destroy();
        AuthManager.setLoginInfo(null);
    }

    @Test
    public void savedModelIsReadBackThroughItsQueryHelper() {
        // The same model is saved twice, the second time after a rename, and the read expects the
        // renamed value, so a second save of a saved model must change its row.
        DUserModel user = new DUserModel();
        user.setUserId("u2");
        user.setName("Li Lei");
        user.setEnable(true);
        // The date is stored and read back and must be equal to the millisecond, so no precision
        // is lost on the way through the column.
        user.setLastUpdatedDate(new Date(1700000000000L));
        user.save();
        user.setName("Li Lei (renamed)");
        user.save();

        DUserModel read = DUserModel.getUserById("u2");
        assertNotNull(read);
        assertEquals("Li Lei (renamed)", read.getName());
        assertTrue(read.isEnable());
        assertEquals(new Date(1700000000000L), read.getLastUpdatedDate());
        assertTrue(DUserModel.isExists("u2"));
        // An id with no row gives null rather than throwing.
        assertNull(DUserModel.getUserById("nobody"));

        // Only "g1" gets a row, with the no-notify mode; "g2" has no row at all, so isNoDisturbing
        // must answer false when nothing is stored.
        NoDisturbingModel muted = new NoDisturbingModel();
        muted.setInstanceId("g1");
        muted.setMsgReceiveMode(NoDisturbingModel.NoNotifyMode);
        muted.save();
        assertTrue(NoDisturbingModel.isNoDisturbing("g1"));
        assertFalse(NoDisturbingModel.isNoDisturbing("g2"));
    }

    @Test
    public void updateThroughTheQueryLanguageChangesOnlyMatchingRows() {
        // Two blocks belong to "up1", in states 0 and 90, and one belongs to "up2" in state 0.
        // After the reset, only the state-0 block of "up1" loses its URL. The assertions expect
        // getList to return id 1 before id 2.
        saveBlock(1, "up1", 0, "http://127.0.0.1/part1");
        saveBlock(2, "up1", 90, "http://127.0.0.1/part2");
        saveBlock(3, "up2", 0, "http://127.0.0.1/part3");

        FileUploadBlockModel.resetUnfinishedUploadId("up1");

        List<FileUploadBlockModel> blocks = FileUploadBlockModel.getList("up1");
        assertEquals(2, blocks.size());
        assertEquals("", blocks.get(0).getUploadUrl());
        assertEquals("http://127.0.0.1/part2", blocks.get(1).getUploadUrl());
        assertEquals("http://127.0.0.1/part3", FileUploadBlockModel.getList("up2").get(0).getUploadUrl());
    }

    @Test
    public void deleteThroughTheQueryLanguageRemovesOnlyMatchingRows() {
        // Only the two "up1" rows may go; the single "up2" row must survive the delete.
        saveBlock(1, "up1", 0, "a");
        saveBlock(2, "up1", 0, "b");
        saveBlock(3, "up2", 0, "c");

        FileUploadBlockModel.clear("up1");

        assertTrue(FileUploadBlockModel.getList("up1").isEmpty());
        assertEquals(1, FileUploadBlockModel.getList("up2").size());
    }

    @Test
    public void activeAndroidModelIsReadBackThroughItsQueryHelper() {
        // One menu per owner type is saved. The user chat list is expected to hold the user menu
        // and the all-chats menu but not the group one, sorted by orderNo: "all" (2) before "user"
        // (3).
        saveMenu(LinkExtendModel.OWNER_TYPE_GROUP_CHAT_MENU, "group only", 1);
        saveMenu(LinkExtendModel.OWNER_TYPE_USER_CHAT_MENU, "user", 3);
        saveMenu(LinkExtendModel.OWNER_TYPE_ALL_CHAT_MENU, "all", 2);

        List<LinkExtendModel> menus = LinkExtendModel.getUserChatMenuExtendList();
        assertEquals(2, menus.size());
        assertEquals("all", menus.get(0).getTitle());
        assertEquals("user", menus.get(1).getTitle());
    }

    /**
     * The id is set by hand, so each call in a test must pass a different id for the rows to stay
     * apart.
     */
    private static void saveBlock(int id, String uploadId, int state, String uploadUrl) {
        FileUploadBlockModel block = new FileUploadBlockModel();
        block.setId(id);
        block.setUploadId(uploadId);
        block.setState(state);
        block.setUploadUrl(uploadUrl);
        block.save();
    }

    private static void saveMenu(String ownerType, String title, int orderNo) {
        LinkExtendModel menu = new LinkExtendModel();
        menu.setOwnerType(ownerType);
        menu.setTitle(title);
        menu.setOrderNo(orderNo);
        menu.save();
    }
}
