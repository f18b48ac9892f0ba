/*
 * Lays activity content out under the status bar, pads it back down, and passes activity events on
 * to its fragments. setContentView wraps every content view in a FrameLayout, and
 * fillStatebarSpace gives it a top padding equal to the status bar height while the
 * layout-fullscreen flag is on; configuration changes rerun this. Back presses, new intents and
 * activity results walk the whole fragment tree depth-first through doFragmentIntercept, which
 * stops at the first callback that returns true. Results go to activityResultActionManager before
 * the fragments see them, and an intent extra turns off the open and close transitions.
 */
package com.quaviro.utils.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quaviro.utils.Method;

import java.util.List;

public class BaseActivity extends AppCompatActivity implements IActivityResultActionManager {
    /**
     * Built with this activity. It receives every startActivityForResult that carries an action,
     * and it gets each onActivityResult before the fragments do.
     */
    protected ActivityResultActionManager activityResultActionManager = new ActivityResultActionManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the flag to the flags already set. fillStatebarSpace reads it later to decide
        // whether the wrapper needs top padding.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Returns false for every fragment so the walk never stops early, and every delegate
        // fragment in the tree gets the intent, nested ones included.
        doFragmentIntercept(fragment -> {
            if (fragment instanceof IActivityAndFragmentDelegate) {
                IActivityAndFragmentDelegate delegate = (IActivityAndFragmentDelegate) fragment;
                delegate.onNewIntent(intent);
            }
            return false;
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the root's XML layout params. The view then fills the
        // wrapper with MATCH_PARENT instead.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    /**
     * Null until the first setContentView, and replaced on each call after that. fillStatebarSpace
     * does nothing while it is null.
     */
    protected FrameLayout fillStatebarSpaceframeLayout;

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if(params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        //Wrap the content in a frame whose top padding can reserve the status bar area
        fillStatebarSpaceframeLayout = new FrameLayout(this);
        fillStatebarSpaceframeLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Padding is set before the frame is attached, so the first layout already leaves room for
        // the status bar.
        fillStatebarSpace();
        super.setContentView(fillStatebarSpaceframeLayout, params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied because the status bar height resource can differ by orientation or screen
        // size.
        fillStatebarSpace();
    }

    /**
     * Subclasses return false to leave the wrapper's padding as they set it.
     */
    protected boolean autoFillStatebarSpace() {
        return true;
    }
    protected void fillStatebarSpace() {
        if ((fillStatebarSpaceframeLayout != null)&&(autoFillStatebarSpace())) {
            //判断是否开启了沉浸式状态栏
            if ((getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0) {
                // Example: a 24dp status bar on a screen with density 3 gives a top padding of 72
                // pixels.
                fillStatebarSpaceframeLayout.setPadding(0, getStatusBarHeight(this), 0, 0);
            } else {
                // Cleared when the flag has been removed, because the content is then no longer
                // laid out under the bar.
                fillStatebarSpaceframeLayout.setPadding(0, 0, 0, 0);
            }
        }


    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform has no such dimen, and getDimensionPixelSize
        // then throws Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    @Override
    public void startActivityForResult(final Intent intent, final ActivityResultAction action) {
        activityResultActionManager.startActivityForResult(intent, action);
    }

    @Override
    public void removeActivityResultHandler(ActivityResultAction action) {
        activityResultActionManager.removeActivityResultHandler(action);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager runs first. Every fragment in the tree is then handed the same result,
        // because the callback returns false.
        activityResultActionManager.onActivityResult(requestCode, resultCode, data);
        doFragmentIntercept(fragment -> {
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
            return false;
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // overridePendingTransition must directly follow the start call. Passing 0, 0 suppresses
        // both the enter and the exit animation.
        if(intent.getBooleanExtra("EXTRA_ACTIVITY_NO_ANIMATION", false)){
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Each fragment is asked before its children, in manager order. The first onBackPress that
        // returns true consumes the press.
        boolean intercept = doFragmentIntercept(fragment -> {
            if(fragment instanceof IBackPressListener) {
                IBackPressListener backPressListener = (IBackPressListener) fragment;
                return backPressListener.onBackPress();
            }
            return false;
        });
        if (intercept) {
            return;
        }
        onRawBackPressed();
    }

    /**
     * Default back handling, reached only when no fragment consumed the press. Subclasses can call
     * it directly to skip the fragments.
     */
    protected void onRawBackPressed() {
        super.onBackPressed();
    }

    protected boolean doFragmentIntercept(Method.Func1<Fragment, Boolean> action) {
        FragmentManager fm = getSupportFragmentManager();
        return doFragmentIntercept(fm.getFragments(), action);
    }

    /**
     * Depth-first over the fragments and their child managers, skipping null entries. If the
     * action or the child lookup throws, the trace is printed and the walk moves on to the next
     * sibling without visiting that fragment's children. Example: with fragments A (child A1) and
     * B, where only A1 returns true, the walk visits A, then A1, and returns true without reaching
     * B.
     */
    protected boolean doFragmentIntercept(List<Fragment> fragments, Method.Func1<Fragment, Boolean> action) {
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f == null) {
                    continue;
                }
                try {
                    if (action.invoke(f)) {
                        return true;
                    }
                    FragmentManager childFm = f.getChildFragmentManager();
                    if (doFragmentIntercept(childFm.getFragments(), action)) {
                        return true;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Checks the extra on the intent that started this activity, so an activity launched
        // without an animation also closes without one.
        if(getIntent().getBooleanExtra("EXTRA_ACTIVITY_NO_ANIMATION", false)){
            overridePendingTransition(0, 0);
        }
    }

}
