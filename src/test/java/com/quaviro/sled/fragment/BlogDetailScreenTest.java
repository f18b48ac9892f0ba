package com.quaviro.sled.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.quaviro.sled.StartApp;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.ServerConfigModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A blog post opened from home through the microblog module, with no blog server to read it from. */
@RunWith(RobolectricTestRunner.class)
public class BlogDetailScreenTest {

    private static void saveSession() throws Throwable {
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

    @Test
    public void postOpensAndItsLoadFailsAsANetworkError() throws Throwable {
        saveSession();
        Activity home = StartApp.start();
        ShadowToast.reset();

        ModuleApiManager.getMicroblogApi().startBlogDetail(home, "b1");
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("b1", opened.getStringExtra("intent_blog_id"));
        FragmentActivity page = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        for (int i = 0; i < 40 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }

        BlogDetailed2Fragment detail = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments())
            if (f instanceof BlogDetailed2Fragment)
                detail = (BlogDetailed2Fragment) f;
        assertNotNull("the post page shows", detail);
        assertEquals("b1", detail.blogId);
        assertTrue(detail.listView.isShown());
        // With nothing listening, reading the post ends in a toast and no post or comments.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Failed to connect"));
        assertEquals(null, detail.headView);
        assertEquals(0, detail.listView.getAdapter().getCount());
        assertFalse(page.isFinishing());
    }
}
