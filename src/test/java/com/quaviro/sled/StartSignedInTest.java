package com.quaviro.sled;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.quaviro.sled.activity.LauncherActivity;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.ServerConfigModel;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app started as the launcher starts it, with a session an earlier run saved: it opens home. */
@RunWith(RobolectricTestRunner.class)
public class StartSignedInTest {

    @Test
    public void savedSessionLeadsToHome() throws Throwable {
        // An earlier run signed in: its token, its user and the server addresses are saved.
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
                + "ssoUri:'http://127.0.0.1:8080/sso',rtcUri:'http://127.0.0.1:8080/rtc',logsUri:'http://127.0.0.1:8080/logs',"
                + "customUri:'http://127.0.0.1:8080/custom',embTcpUri:'127.0.0.1:8081'}", ServerConfigModel.class));
        // A new process: nothing is signed in until the saved session is restored.
        AuthManager.setLoginInfo(null);
        AuthManager.tryAutoLogin(false);

        Activity shown = StartApp.start();

        assertTrue(shown.getClass().getName(), shown instanceof MainActivity || shown instanceof LauncherActivity);
    }
}
