/*
 * Hosts a Flutter page in a fragment that owns its own native plugin channel. createFragment
 * stores the entry info on the stub and passes the entry point as the route argument. When the
 * base fragment calls doPluginRegistry, generated plugins are registered, a new channel is
 * attached to the activity and the stub, and view factories are registered against that channel.
 * The inner stub exposes that channel, this fragment's lifecycle and the fragment itself. It also
 * keeps the host listeners that configuration changes are forwarded to.
 */
package com.quaviro.flutter.nativeplugin.multimode;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.quaviro.flutter.nativeplugin.DefaultPluginRegistry;
import com.quaviro.flutter.nativeplugin.FlutterFragmentStub;
import com.quaviro.flutter.nativeplugin.channel.FlutterNativePluginChannel;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.utils.Method;

import io.flutter.app.FlutterPluginRegistry;
import io.flutter.facade.FlutterFragment;

public class MultiInstanceFlutterFragment extends FlutterFragment implements IHostFragment {

    /**
     * Created together with the fragment so createFragment can set the entry info before any
     * lifecycle call. As an inner class, the stub reads nativePluginChannel from this fragment.
     */
    protected MultiInstanceFlutterFragmentStub flutterFragmentStub = new MultiInstanceFlutterFragmentStub();

    /**
     * Null until doPluginRegistry runs, so the stub's getNativePluginChannel returns null before
     * plugin registration.
     */
    protected FlutterNativePluginChannel nativePluginChannel;

    public static MultiInstanceFlutterFragment createFragment(EntryInfo entryInfo) {
        MultiInstanceFlutterFragment fragment = new MultiInstanceFlutterFragment();
        fragment.getFlutterFragmentStub().setEntryInfo(entryInfo);
        //配置路由参数
        Bundle args = new Bundle();
        args.putString("route", entryInfo.getEntryPoint());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void doPluginRegistry(FlutterPluginRegistry pluginRegistry) {
        super.doPluginRegistry(pluginRegistry);
        // generated
        DefaultPluginRegistry defaultPluginRegistry = new DefaultPluginRegistry(pluginRegistry);
        defaultPluginRegistry.registGenerated();//注册plugin
        // NativePlugin
        nativePluginChannel = new FlutterNativePluginChannel();
        // The channel is attached before registViews, so the registered view factories get a
        // channel that already holds the activity and stub.
        nativePluginChannel.onAttach(getActivity(), this.flutterFragmentStub);
        defaultPluginRegistry.registViews(nativePluginChannel);
    }

    public MultiInstanceFlutterFragmentStub getFlutterFragmentStub() {
        return flutterFragmentStub;
    }

    @Override
    public void refresh() {

    }

    @Override
    public Method.Action addOnHostFragmentListener(IHostFragment.IOnHostFragmentListener hostFragmentListener) {
        return flutterFragmentStub.addOnHostFragmentListener(hostFragmentListener);
    }

    @Override
    public void onFragmentResume() {
    }

    @Override
    public void onFragmentPause() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // These are the listeners added through addOnHostFragmentListener. Each one gets the new
        // configuration after the base fragment has handled it.
        for (IOnHostFragmentListener hostFragmentListener : flutterFragmentStub.getHostFragmentListeners()) {
            hostFragmentListener.onConfigurationChanged(newConfig);
        }
    }

    public class MultiInstanceFlutterFragmentStub extends FlutterFragmentStub {

        @Override
        public FlutterNativePluginChannel getNativePluginChannel() {
            return nativePluginChannel;
        }

        @Override
        public Lifecycle getLifecycle() {
            return MultiInstanceFlutterFragment.this.getLifecycle();
        }

        @Override
        public IHostFragment getHostFragment() {
            return MultiInstanceFlutterFragment.this;
        }
    }
}
