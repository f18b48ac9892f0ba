package com.quaviro.sled.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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
        AuthManager.setLoginInfo(null);
        AuthManager.tryAutoLogin(false);
    }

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
        for (Object row : rows)
            if (row instanceof LoaderView)
                return (LoaderView) row;
        return null;
    }

    private static TextView findShownText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
            return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findShownText(((ViewGroup) v).getChildAt(i), text);
                if (t != null)
                    return t;
            }
        return null;
    }

    @Test
    public void driveOpensAndItsListingFailsAsANetworkError() throws Throwable {
        saveSession();
        Activity home = StartApp.start();

        home.startActivity(ModuleApiManager.getDisk2Api().makeMainIntent(home));
        Intent opened = shadowOf(home).getNextStartedActivity();
        FragmentActivity drive = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        Disk2FileListFragment list = null;
        LoaderView loader = null;
        for (int i = 0; i < 40 && (loader == null || loader.getStatus() != LoaderView.Status.RELOAD); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
            list = findList(drive.getSupportFragmentManager());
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
        assertNotNull(findShownText(drive.getWindow().getDecorView(), drive.getString(R.string.disk_text)));
        assertFalse(drive.isFinishing());
    }
}
