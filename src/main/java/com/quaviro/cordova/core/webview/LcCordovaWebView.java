/*
 * Cordova web view that initializes with the given plugins and preferences, then registers a
 * native plugin channel service and any extra plugins. It also shows a page's custom view in
 * landscape full screen and restores the saved UI flags and orientation when the view is hidden.
 */
package com.quaviro.cordova.core.webview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebChromeClient;

import com.quaviro.cordova.nativeplugin.CordovaPluginLoader;
import com.quaviro.cordova.nativeplugin.channel.CordovaNativePluginChannel;

import java.util.ArrayList;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;

/**
 * 提供webview公共化设置的处理
 */
public class LcCordovaWebView extends CordovaWebViewImpl {

    protected CordovaPreferences preferences;
    protected String launchUrl;
    protected ArrayList<PluginEntry> pluginEntries;
    protected CordovaNativePluginChannel nativePluginChannel;

    /**
     * Constructor.
     */
    public LcCordovaWebView(CordovaWebViewEngine cordovaEngine, CordovaInterface cordova, ArrayList<PluginEntry> pluginEntries, CordovaPreferences preferences) {
        super(cordovaEngine);
        // init must come first because it creates the plugin manager that preLoadExtraPlugins adds
        // services to.
        init(cordova, pluginEntries, preferences);
        preLoadExtraPlugins();
    }

    protected void loadConfig(){
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this.getContext());

        preferences = parser.getPreferences();
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
    }

    public CordovaNativePluginChannel getNativePluginChannel() {
        return nativePluginChannel;
    }

    protected void preLoadExtraPlugins() {
        PluginManager pm = this.getPluginManager();
        // The channel field is assigned inside the call, so getNativePluginChannel returns the
        // instance that was registered.
        pm.addService(new PluginEntry("nativePluginChannel", nativePluginChannel = new CordovaNativePluginChannel()));
        CordovaPluginLoader.buildInstance().loadExtra(this.getContext(), pm);
    }


    int originalDecorViewUiVisibility;
    /**
     * -1 equals SCREEN_ORIENTATION_UNSPECIFIED and the visibility default 0 is
     * SYSTEM_UI_FLAG_VISIBLE, so hiding without a prior show restores an unlocked orientation and
     * visible system UI.
     */
    int originalOrientation = -1;
    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        super.showCustomView(view, callback);
        // The context must be an Activity or this cast throws.
        Activity activity = (Activity)this.getContext();
        originalDecorViewUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Both values are saved before being overwritten so that hideCustomView can restore them.
        originalOrientation = activity.getRequestedOrientation();
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void hideCustomView() {
        super.hideCustomView();
        Activity activity = (Activity)this.getContext();
        activity.getWindow().getDecorView().setSystemUiVisibility(originalDecorViewUiVisibility);
        activity.setRequestedOrientation(originalOrientation);
    }
}
