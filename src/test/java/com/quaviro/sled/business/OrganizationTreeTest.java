/*
 * Before each test, writes four departments and four users into the signed-in user's database. The
 * test then checks the tree providers and two LinkModule page calls against that data. Sales is
 * the main department of u1, u2 and the disabled u4, and u3 shows there as well through a
 * DUserOrgRelationModel row. After each test both database layers are released and the login info
 * is cleared.
 */
package com.quaviro.sled.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;
import com.quaviro.nativeplugin.plugins.CameraPluginTest;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUserOrgRelationModel;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.taobao.weex.bridge.JSCallback;

import bingo.link.weex.modules.LinkModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The organization tree from stored departments and users: each level lists the departments
 * directly under it and the users placed in it (main or further department), and a keyword narrows
 * the users of a level.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationTreeTest {

    @Before
    public void signIn() {
        // The signed-in user's database, opened by the app's own sign-in path.
        AuthManager.loginSuccess("user1", "user1", "");

        // orderNo sets sibling order: Development (1) is listed before Sales (2) under root.
        org("root", null, "Company", 0);
        org("sales", "root", "Sales", 2);
        org("dev", "root", "Development", 1);
        org("east", "sales", "Sales East", 0);
        user("u1", "Li Lei", "lilei", "sales", true);
        user("u2", "Han Meimei", "hanmeimei", "sales", true);
        user("u3", "Li Ming", "liming", "dev", true);
        // u4 is disabled, so it is left out unless the provider's third argument is true.
        user("u4", "Zhao Li", "zhaoli", "sales", false);
        // This relation row places u3, whose main department is Development, in Sales as well.
        DUserOrgRelationModel relation = new DUserOrgRelationModel();
        relation.setUserId("u3");
        relation.setOrgId("sales");
        relation.save();
    }

    @After
    public void closeUserDatabase() {
        ActiveAndroid.dispose();
        FlowManager.destroy();
        AuthManager.setLoginInfo(null);
    }

    private static void org(String id, String parentId, String name, int orderNo) {
        DOrganizationModel org = new DOrganizationModel();
        org.setOrgId(id);
        org.setParentId(parentId);
        org.setName(name);
        org.setOrderNo(orderNo);
        org.save();
    }

    private static void user(String id, String name, String pinyin, String orgId, boolean enable) {
        DUserModel user = new DUserModel();
        user.setUserId(id);
        user.setName(name);
        user.setNamePinYin(pinyin);
        user.setOrgId(orgId);
        user.setEnable(enable);
        user.save();
    }

    private static List<String> orgNames(List<DOrganizationModel> orgs) {
        List<String> names = new ArrayList<>();
        for (DOrganizationModel org : orgs) {
            names.add(org.getName());
        }
        return names;
    }

    private static List<String> userIds(List<DUserModel> users) {
        List<String> ids = new ArrayList<>();
        for (DUserModel user : users) {
            ids.add(user.getUserId());
        }
        return ids;
    }

    @Test
    public void eachLevelListsItsDepartmentsAndUsers() {
        // A null parent id lists the top level.
        LoadSubOrgByIdProvider top = new LoadSubOrgByIdProvider(null, false);
        assertEquals(java.util.Arrays.asList("Company"), orgNames(top.loadData()));
        // One loadData returns the whole level; afterwards isComplete is true and a further call
        // returns null.
        assertTrue(top.isComplete());
        assertNull(top.loadData());

        assertEquals(java.util.Arrays.asList("Development", "Sales"), orgNames(new LoadSubOrgByIdProvider("root", false).loadData()));
        assertEquals(java.util.Arrays.asList("Sales East"), orgNames(new LoadSubOrgByIdProvider("sales", false).loadData()));

        // Sales holds its own enabled users and u3, placed there besides Development.
        LoadLocalUserByOrgIdProvider salesUsers = new LoadLocalUserByOrgIdProvider("sales", null, false);
        // The expected order u2, u1, u3 follows the pinyin values hanmeimei, lilei and liming, and
        // u3 comes in through the relation row.
        assertEquals(java.util.Arrays.asList("u2", "u1", "u3"), userIds(salesUsers.loadData()));
        assertTrue(salesUsers.isComplete());

        // Management also sees the disabled user.
        assertEquals(4, new LoadLocalUserByOrgIdProvider("sales", null, true).loadData().size());
    }

    @Test
    public void keywordNarrowsTheUsersOfALevel() {
        // "li" matches Li Lei and Li Ming. Zhao Li also contains it but is left out because u4 is
        // disabled.
        assertEquals(java.util.Arrays.asList("u1", "u3"), userIds(new LoadLocalUserByOrgIdProvider("sales", "li", false).loadData()));
        assertEquals(java.util.Arrays.asList("u2"), userIds(new LoadLocalUserByOrgIdProvider("sales", "Han", false).loadData()));
        // Development holds only u3, Li Ming, so "han" finds nobody there.
        assertEquals(0, new LoadLocalUserByOrgIdProvider("dev", "han", false).loadData().size());
    }

    @Test
    public void pageGetsTheUsersOfChildDepartmentsWithoutAPageSize() {
        // A light app's page asks for the company's users, child departments included; page size
        // -1 means no limit.
        List<Object> answers = new ArrayList<>();
        JSCallback callback = CameraPluginTest.recorder(answers);
        // Passes org id root, true for child departments, then 0 and page size -1. The same
        // recorder serves both callbacks, so answers counts either outcome.
        new LinkModule().getUserListByOrgId(new Object[]{"root"}, true, 0, -1, callback, callback);

        // Exactly one callback ran. Its UserList holds all four users, u4 included, and the ids
        // are sorted first because the answer's order is not checked.
        assertEquals(1, answers.size());
        List<String> ids = new ArrayList<>();
        for (Object user : (List<?>) ((Map<?, ?>) answers.get(0)).get("UserList")) {
            ids.add((String) ((Map<?, ?>) user).get("userId"));
        }
        Collections.sort(ids);
        assertEquals(java.util.Arrays.asList("u1", "u2", "u3", "u4"), ids);
    }

    @Test
    public void pageAskingForAnUnknownUserIsAnswered() {
        // The user is neither stored nor known to the server; the page still gets an answer.
        List<Object> found = new ArrayList<>();
        List<Object> failed = new ArrayList<>();
        // Separate recorders show which callback ran: only the failure one, and only once.
        new LinkModule().getUserInfo(new Object[]{"nobody"}, CameraPluginTest.recorder(found), CameraPluginTest.recorder(failed));

        assertTrue(found.isEmpty());
        assertEquals(1, failed.size());
    }
}
