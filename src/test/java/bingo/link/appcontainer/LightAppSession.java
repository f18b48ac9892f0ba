package bingo.link.appcontainer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import bingo.link.appcontainer.activity.LinkAppActivity;

import com.google.gson.Gson;
import com.quaviro.app.AppDataHandler;
import com.quaviro.sled.activity.WelcomeActivity;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.ServerConfigModel;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * For the light-app tests: a session an earlier run saved, an app installed earlier, and the app
 * opened by its code the way the launcher opens it for a shortcut.
 */
public class LightAppSession {

    public static void signIn() throws Throwable {
        // A login left by an earlier test in this JVM would keep the database closed.
        AuthManager.setLoginInfo(null);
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
        AuthManager.setLoginInfo(null);
        AuthManager.tryAutoLogin(false);
    }

    /** An app installed earlier: its record, its files in the install directory and its container record. */
    public static AppModel installedApp() throws Exception {
        return installedApp("useNewCordova=1");
    }

    /** The same, with the given start parameters (the app's action text). */
    public static AppModel installedApp(String appAction) throws Exception {
        AppModel app = new AppModel();
        app.setCode("notes");
        app.seteCode("e1");
        app.setName("Notes");
        app.setAppFrameworkType(2);
        app.setAppAction(appAction);
        app.setAppUrl("index.html");
        app.setVersionNum(1);
        app.save();
        File dir = AppContainerApi.getInstallDir(app);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "index.html"))) {
            out.write("<html><body>notes</body></html>".getBytes("UTF-8"));
        }
        AppDataHandler.getAppDataHandlerImpl().save(AppContainerApi.toAppContainerModel(app));
        return app;
    }

    public static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Launches the app with an app code and follows the screens it opens up to the app's container. */
    public static LinkAppActivity openApp(String appCode) throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("appCode", appCode);
        Activity shown = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        for (int quiet = 0; quiet < 20 && !(shown instanceof LinkAppActivity); quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(cls, next).setup().get();
                quiet = 0;
            }
        }
        assertTrue(shown.getClass().getName(), shown instanceof LinkAppActivity);
        shadowOf(Looper.getMainLooper()).idle();
        return (LinkAppActivity) shown;
    }
}
