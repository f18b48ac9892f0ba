package com.quaviro.sled;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUserOrgRelationModel;
import com.quaviro.sled.model.ServerConfigModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A session an earlier run saved (as in StartSignedInTest), with the contact data its sync stored:
 * Alice of Example Co in Development and Sales, her colleagues Li Lei (a friend) and Han Meimei in Sales.
 */
public final class ContactTestSession {

    private ContactTestSession() {
    }

    public static void save() throws Throwable {
        // A login left by an earlier test in this JVM would keep the database closed.
        AuthManager.setLoginInfo(null);
        SharedPrefManager spm = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        spm.setLoginUserId("u1");
        spm.setLoginName("alice");
        spm.saveAccessToken("token", System.currentTimeMillis() + 3600_000L);
        spm.setLoginAutoLogin("1");
        AuthManager.loginSuccess("u1", "alice", "secret");
        org("root", null, "Example Co", 0);
        org("dev", "root", "Development", 1);
        org("sales", "root", "Sales", 2);
        DUserModel self = user("u1", "Alice", "alice", "dev", false);
        self.setLoginId("alice");
        self.setEFullName("Example Co");
        self.save();
        DUserOrgRelationModel relation = new DUserOrgRelationModel();
        relation.setUserId("u1");
        relation.setOrgId("sales");
        relation.save();
        user("u2", "Li Lei", "lilei", "sales", true).save();
        user("u3", "Han Meimei", "hanmeimei", "sales", false).save();
        // The server's setting that all users of the enterprise are synced, so lists read them locally.
        new Gson().fromJson("{code:'TERMINAL_USER_DATA_SYNC_MODE',value:'2'}", SystemConfigModel.class).save();
        SystemConfigModel.reset();
        ServerConfigManager.saveServerConfigModel(new Gson().fromJson("{appApiUri:'http://127.0.0.1:8080/appapi',"
                + "ssoUri:'http://127.0.0.1:8080/sso',rtcUri:'http://127.0.0.1:8080/rtc',logsUri:'http://127.0.0.1:8080/logs',"
                + "customUri:'http://127.0.0.1:8080/custom',embTcpUri:'127.0.0.1:8081'}", ServerConfigModel.class));
        // A new process: nothing is signed in until the saved session is restored.
        AuthManager.setLoginInfo(null);
        AuthManager.tryAutoLogin(false);
    }

    private static void org(String id, String parentId, String name, int orderNo) {
        DOrganizationModel org = new DOrganizationModel();
        org.setOrgId(id);
        org.setParentId(parentId);
        org.setName(name);
        org.setECode("e1");
        org.setOrderNo(orderNo);
        org.save();
    }

    private static DUserModel user(String id, String name, String pinyin, String orgId, boolean friend) {
        DUserModel user = new DUserModel();
        user.setUserId(id);
        user.setName(name);
        user.setNamePinYin(pinyin);
        user.setOrgId(orgId);
        user.setECode("e1");
        user.setEnable(true);
        user.setFriend(friend);
        return user;
    }

    /** Lets the main looper and the background threads run for a while. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /** Builds the activity the given one started last, as the system would, and lets it settle. */
    public static Activity openStarted(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(cls, next).setup().get();
        settle();
        return shown;
    }

    /** The texts the activity shows. */
    public static List<String> shownTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView(), new ArrayList<String>());
    }

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown())
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** Taps the rows or buttons that show the texts in turn, as a user's finger would. */
    public static void tap(Activity activity, String... texts) throws InterruptedException {
        for (String text : texts)
            tap(activity, text);
    }

    /** Taps the row or button that shows the text, as a user's finger would. */
    public static void tap(Activity activity, String text) throws InterruptedException {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null)
            throw new AssertionError("no \"" + text + "\" in " + shownTexts(activity));
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                // A finger does nothing on a disabled row or button.
                if (!v.isEnabled())
                    throw new AssertionError("\"" + text + "\" is disabled");
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        settle();
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
