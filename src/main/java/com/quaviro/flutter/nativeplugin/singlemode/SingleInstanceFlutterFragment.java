/*
 * Hosts a page of the shared Flutter engine in a fragment, identified by the entry point and
 * arguments from EntryInfo, which are returned as the container URL and params. Resume and pause
 * are gated by user visibility and the resumed flag. This way the shared native plugin channel is
 * attached to this fragment's stub once per resume, not on repeated callbacks. Back presses and
 * activity results go through the base class and the shared channel. The splash screen comes from
 * the engine listener when it supplies one.
 */
package com.quaviro.flutter.nativeplugin.singlemode;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import com.quaviro.flutter.nativeplugin.FlutterEngine;
import com.quaviro.flutter.nativeplugin.FlutterFragmentStub;
import com.quaviro.flutter.nativeplugin.channel.FlutterNativePluginChannel;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.utils.Method;
import com.quaviro.utils.activity.IActivityAndFragmentDelegate;
import com.quaviro.utils.activity.IBackPressListener;

import io.flutter.embedding.android.SplashScreen;

import java.util.Map;

public class SingleInstanceFlutterFragment extends HostFlutterFragment implements IBackPressListener, IHostFragment, IActivityAndFragmentDelegate {

    protected SingleInstanceFlutterFragmentStub flutterFragmentStub = new SingleInstanceFlutterFragmentStub();
    /**
     * Pairs resume with pause: a second resume without a pause in between does not attach the
     * channel again, and a pause without a prior resume does nothing.
     */
    protected boolean resumed = false;
    protected String routeUrl;
    protected Map routeParams;

    public static SingleInstanceFlutterFragment createFragment(EntryInfo entryInfo) {
        SingleInstanceFlutterFragment fragment = new SingleInstanceFlutterFragment();
        fragment.flutterFragmentStub.setEntryInfo(entryInfo);
        fragment.routeUrl = entryInfo.getEntryPoint();
        fragment.routeParams = entryInfo.getArguments();
        return fragment;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public String getContainerUrl() {
        return routeUrl;
    }

    @Override
    public Map getContainerUrlParams() {
        return routeParams;
    }

    @Override
    public boolean onBackPress() {
        boolean isFromBoostFinishContainer = false;
        // Walks the current call stack to detect a call made from a finishContainer method of a
        // class whose name contains HostFlutterActivityAndFragmentDelegate. In that case false is
        // returned without calling onBackPressed, so that path does not trigger the base back
        // handling again.
        for (StackTraceElement ele : new Throwable().getStackTrace()) {
            if (ele.getClassName().contains("HostFlutterActivityAndFragmentDelegate") && "finishContainer".equals(ele.getMethodName())) {
                isFromBoostFinishContainer = true;
            }
        }
        if (isFromBoostFinishContainer) {
            return false;
        }
        super.onBackPressed();
        // True tells the caller this fragment consumed the back press.
        return true;
    }

    @Override
    public void refresh() {

    }

    @Override
    public Method.Action addOnHostFragmentListener(IHostFragment.IOnHostFragmentListener hostFragmentListener) {
        return flutterFragmentStub.addOnHostFragmentListener(hostFragmentListener);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only a fragment whose user-visible hint is true counts as resumed, so a hidden page in a
        // pager neither attaches the channel nor runs the resume callbacks.
        if (getUserVisibleHint()) {
            onFragmentResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onFragmentPause();
        }
    }

    @Override
    public void onFragmentResume() {
        if (!resumed) {
            resumed = true;
            // The channel is shared by all single-instance fragments, so attaching here points it
            // at whichever fragment resumed most recently.
            FlutterEngine.getNativePluginChannel().onAttach(this.getContext(), flutterFragmentStub);
            super.onFragmentResume();
        }
    }

    @Override
    public void onFragmentPause() {
        if (resumed) {
            resumed = false;
            super.onFragmentPause();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shared channel receives the result after the base fragment has handled it.
        FlutterEngine.getNativePluginChannel().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public SplashScreen provideSplashScreen() {
        // If the listener is absent or returns null, the base class splash screen is used.
        if (FlutterEngine.getOnBoostFlutterListener() != null) {
            SplashScreen splashScreen = FlutterEngine.getOnBoostFlutterListener().provideSplashScreen();
            if (splashScreen != null) {
                return splashScreen;
            }
        }
        return super.provideSplashScreen();
    }

    public class SingleInstanceFlutterFragmentStub extends FlutterFragmentStub {

        @Override
        public FlutterNativePluginChannel getNativePluginChannel() {
            // Unlike the multi-instance stub, this returns the engine-wide channel rather than one
            // owned by the fragment.
            return FlutterEngine.getNativePluginChannel();
        }

        @Override
        public Lifecycle getLifecycle() {
            return SingleInstanceFlutterFragment.this.getLifecycle();
        }

        @Override
        public IHostFragment getHostFragment() {
            return SingleInstanceFlutterFragment.this;
        }
    }
}
