/*
 * Opens the organisation tree three ways: from the contact tab, from a built-in action and from
 * the manage button. It then reads only the level on top of the tree's frame layout. Each tap on a
 * department pushes a new level over the last one, and back removes the top level while the
 * activity stays open. The helpers walk the view tree and keep the texts of shown text views only,
 * so covered levels never count.
 */
package com.quaviro.sled.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.StartApp;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.service.action.ActionInvokerManager;
import com.quaviro.sled.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The organisation entry of the contact tab opens the company's tree: a level lists its
 * departments and users, tapping a department goes one level down, back goes up.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactOrganizationScreenTest {

    @Test
    public void organizationEntryBrowsesTheStoredTree() throws Throwable {
        // Alice's sign-in gave her the right to see the whole organisation.
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).setPermissionInfo("canSeeOtherOrg");
        ContactTestSession.save();
        Activity home = StartApp.start();
        ContactTestSession.tap(home, ATCompileUtil.getString("contact"));
        // Drops intents started while the app opened and the tab switched, so the next started
        // activity is the one the organisation click opens.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.organization_layout).performClick();
        Activity tree = ContactTestSession.openStarted(home);
        assertTrue(shownLevel(tree).toString(), shownLevel(tree).contains("Example Co"));

        ContactTestSession.tap(tree, "Example Co");
        List<String> level = shownLevel(tree);
        assertTrue(level.toString(), level.contains("Development"));
        assertTrue(level.toString(), level.contains("Sales"));

        ContactTestSession.tap(tree, "Sales");
        level = shownLevel(tree);
        assertTrue(level.toString(), level.contains("Li Lei"));
        assertTrue(level.toString(), level.contains("Han Meimei"));
        // The Sales level covers the level that holds Development, and shownLevel reads only the
        // top, so Development must be absent here.
        assertFalse(level.toString(), level.contains("Development"));
        assertEquals("Sales", ((TextView) tree.findViewById(R.id.head_bar_title_view)).getText().toString());

        // Back removes the Sales level: Development shows again, Li Lei disappears, and the
        // activity does not finish.
        tree.onBackPressed();
        ContactTestSession.settle();
        level = shownLevel(tree);
        assertTrue(level.toString(), level.contains("Development"));
        assertFalse(level.toString(), level.contains("Li Lei"));
        assertFalse(tree.isFinishing());
    }

    @Test
    public void myOrganizationActionOpensTheOwnDepartment() throws Throwable {
        ContactTestSession.save();
        Activity home = StartApp.start();
        shadowOf(home).clearNextStartedActivities();

        // This action opens the signed-in user's own department directly, so the title is
        // Development and Sales users such as Li Lei are absent.
        ActionInvokerManager.invoke(home, "OpenBuiltIn", "key=MyOrganizationList", null, null);
        Activity tree = ContactTestSession.openStarted(home);

        assertEquals("Development", ((TextView) tree.findViewById(R.id.head_bar_title_view)).getText().toString());
        List<String> level = shownLevel(tree);
        assertTrue(level.toString(), level.contains("Alice"));
        assertFalse(level.toString(), level.contains("Li Lei"));
    }

    @Test
    public void manageEntryOpensTheTreeForManaging() throws Throwable {
        ContactTestSession.save();
        Activity home = StartApp.start();
        // Alice manages her company.
        ModuleApiManager.getAuthApi().getLoginInfo().setAdmin(true);
        // Admin is set on the login info after the app has started and before the contact tab is
        // opened.
        ContactTestSession.tap(home, ATCompileUtil.getString("contact"));
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.manage_organ_button).performClick();
        Activity manage = ContactTestSession.openStarted(home);

        // Managing reads the tree from the server; with none here the tree offers a retry.
        List<String> shown = ContactTestSession.shownTexts(manage);
        assertTrue(shown.toString(), shown.contains("Load failed please click retry"));
    }

    /** The texts of the level on top: each level's list covers the ones below it. */
    private static List<String> shownLevel(Activity activity) {
        // The last child of the frame layout is the level drawn on top. With no children,
        // getChildAt(-1) returns null and texts then yields an empty list.
        ViewGroup levels = activity.findViewById(R.id.organization_framelayout);
        return texts(levels.getChildAt(levels.getChildCount() - 1), new ArrayList<String>());
    }

    /**
     * Walks the tree depth-first in child order. It adds the text of each TextView that is shown,
     * meaning it and every ancestor are visible and attached. Buttons and edit fields count too,
     * since they extend TextView. One list is filled and returned.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown())
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
