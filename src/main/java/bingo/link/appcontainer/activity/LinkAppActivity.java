/*
 * Opens an app by its code inside a full-screen container. onCreate closes the activity when the
 * user is not logged in, except for the "bingotouch" code, then reads code, enterPoint and params
 * from the intent and attaches a LinkAppFragment built from them. A finish callback can be pushed
 * onto the static onFinishListenerStack before launch; the next activity to get past the login
 * check takes the newest one and runs it when it finishes. getAppModel and getEntryInfo pass the
 * fragment's data on through IAppActivity.
 */
package bingo.link.appcontainer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bingo.link.appcontainer.LinkAppFragment;

import com.quaviro.app.IAppActivity;
import com.quaviro.app.IAppModel;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.noober.background.BackgroundLibrary;

import java.util.Map;
import java.util.Stack;

public class LinkAppActivity extends BaseAppContainerActivity implements IAppActivity {

    /**
     * Shared by all instances and read last-in first-out; a listener left on the stack waits for
     * the next launch that gets past the login check.
     */
    public static Stack<Method.Action1<Activity>> onFinishListenerStack = new Stack<>();

    protected String appCode;
    protected String enterPoint;
    protected Map<String, Object> params;
    protected LinkAppFragment appFragment;

    protected Method.Action1<Activity> onFinishListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BackgroundLibrary.inject(this);
        super.onCreate(savedInstanceState);

        // When the user is not logged in, every app is blocked except the one whose code is
        // "bingotouch". The early return skips both the stack pop and the fragment setup, so a
        // queued finish listener stays on the stack.
        if (!ModuleApiManager.getAuthApi().isLogin() && !"bingotouch".equals(getIntent().getStringExtra("code"))) {

            BaseApplication.Instance.postToast(R.string.please_login_app, Toast.LENGTH_LONG);
            finish();
            return;
        }

        if (onFinishListenerStack.size() > 0) {
            onFinishListener = onFinishListenerStack.pop();
        }

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(R.id.link_app_activity_content);
        setContentView(frameLayout);
        Intent intent = getIntent();
        appCode = intent.getStringExtra("code");
        enterPoint = intent.getStringExtra("enterPoint");
        params = (Map<String, Object>) intent.getSerializableExtra("params");
        appFragment = new LinkAppFragment();
        appFragment.init(appCode, enterPoint, params);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.link_app_activity_content, appFragment);
        ft.commitNowAllowingStateLoss();
    }

    @Override
    public void finish() {
        super.finish();
        if (onFinishListener != null) {
            onFinishListener.invoke(this);
        }
    }

    @Override
    public IAppModel getAppModel() {
        // Returns null when onCreate stopped at the login check and never built a fragment.
        if (appFragment == null) return null;
        return appFragment.getAppModel();
    }

    @Override
    public EntryInfo getEntryInfo() {
        if (appFragment == null) return null;
        return appFragment.getEntryInfo();
    }
}
