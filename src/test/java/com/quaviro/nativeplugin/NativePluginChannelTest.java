/*
 * Drives WeexNativePluginChannel the way a page does. Each test builds a call map, passes it to
 * execute with the command "exec" or "invokeMethodObj", and reads the replies from two recording
 * callbacks, one for success and one for error. setUp registers the convert plugin and initialises
 * a channel on a WXSDKInstance. Tests that need a real activity register their own plugin and swap
 * in a WeexInstance built on a Robolectric FragmentActivity. The dialog test skips the channel and
 * calls AppModule directly.
 */
package com.quaviro.nativeplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.quaviro.AppContainer;
import com.quaviro.nativeplugin.methodobj.NativeMethodObj;
import com.quaviro.nativeplugin.plugins.ConvertPlugin;
import com.quaviro.nativeplugin.plugins.DialogPlugin;
import com.quaviro.nativeplugin.plugins.FilePlugin;
import com.quaviro.nativeplugin.plugins.HostLayoutPlugin;
import com.quaviro.nativeplugin.plugins.NativePluginManager;
import com.quaviro.nativeplugin.plugins.ToastPlugin;
import com.quaviro.nativeplugin.plugins.mapping.weex.module.AppModule;
import com.quaviro.weex.nativeplugin.WeexInstance;
import com.quaviro.weex.nativeplugin.channel.WeexNativePluginChannel;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A page's call of a native action, sent through the plugin channel and answered through the
 * channel's callback context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativePluginChannelTest {
    /**
     * Records every answer in arrival order. invoke and invokeAndKeepAlive both append, so a count
     * covers an answer whichever of the two the channel uses.
     */
    static class RecordingCallback implements JSCallback {
        final List<Object> results = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            results.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            results.add(data);
        }
    }

    WeexNativePluginChannel channel;
    /**
     * JUnit makes a new test object for each test, so both recorders start empty every time.
     */
    RecordingCallback success = new RecordingCallback();
    RecordingCallback error = new RecordingCallback();

    @Before
    public void setUp() {
        // The plugin class reaches NativePluginManager before the channel exists, and init() runs
        // only after mWXSDKInstance is set. Later tests register further plugins after init but
        // before their first execute.
        NativePluginManager.registPluginHandlerCls(ConvertPlugin.PLUGIN_CODE, ConvertPlugin.class);
        channel = new WeexNativePluginChannel();
        channel.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        channel.init();
    }

    /**
     * Builds the map an "exec" call carries: the plugin's code, the action name and that action's
     * params, which may be any object.
     */
    static Map<String, Object> pluginObj(String code, String action, Object params) {
        Map<String, Object> pluginObj = new HashMap<>();
        pluginObj.put("code", code);
        pluginObj.put("action", action);
        pluginObj.put("params", params);
        return pluginObj;
    }

    @Test
    public void execAnswersThroughSuccessCallback() {
        Map<String, Object> params = new HashMap<>();
        params.put("data", Arrays.asList(1, 2, 3));
        // Base64.NO_WRAP is the android.util.Base64 flag for output without line breaks. The bytes
        // 1, 2, 3 are 0x010203, which base64 writes as the four characters "AQID", the single
        // success answer expected.
        params.put("flags", Base64.NO_WRAP);
        channel.execute("exec", pluginObj("convert", "byteToBase64", params), success, error);

        assertEquals(Arrays.asList("AQID"), success.results);
        assertTrue(error.results.isEmpty());
    }

    @Test
    public void unknownActionAnswersThroughErrorCallback() {
        channel.execute("exec", pluginObj("convert", "noSuchAction", new HashMap<>()), success, error);

        assertTrue(success.results.isEmpty());
        assertEquals(1, error.results.size());
    }

    @Test
    public void pageCallsBackANativeMethodObjectByItsId() {
        List<Object> received = new ArrayList<>();
        // The NativeMethodObj wraps a lambda that records the "progressText" it is given; the page
        // refers to it only through getMethodId().
        NativeMethodObj<Object> methodObj = new NativeMethodObj<>(param -> {
            received.add(param.get("progressText"));
            return null;
        });
        Map<String, Object> methodParams = new HashMap<>();
        methodParams.put("progressText", "50%");
        Map<String, Object> call = new HashMap<>();
        call.put("methodId", methodObj.getMethodId());
        call.put("methodParams", methodParams);
        // The same call is sent twice and both calls reach the lambda, so a method object stays
        // callable after its first invocation and "50%" is recorded once per call.
        channel.execute("invokeMethodObj", call, success, error);
        channel.execute("invokeMethodObj", call, success, error);

        assertEquals(Arrays.asList("50%", "50%"), received);
        assertTrue(error.results.isEmpty());
    }

    @Test
    public void pageIsToldThatTheLoadingDialogWasHidden() throws Throwable {
        NativePluginManager.registPluginHandlerCls(DialogPlugin.PLUGIN_CODE, DialogPlugin.class);
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppModule appModule = new AppModule();
        appModule.mWXSDKInstance = new WXSDKInstance(page);
        // The loading dialog is shown before it is hidden, on an instance built on a real
        // activity; only hideLoading is given a callback, and that callback must get one success
        // answer.
        appModule.showLoading(new HashMap<>());
        appModule.hideLoading(new HashMap<>(), success);

        assertEquals(1, success.results.size());
    }

    @Test
    public void pageReadsAFileKeptForItButNotTheAppsPrivateData() throws Throwable {
        NativePluginManager.registPluginHandlerCls(FilePlugin.PLUGIN_CODE, FilePlugin.class);
        Application app = RuntimeEnvironment.getApplication();
        // AppContainer.application is set to the same Application whose cache and data dirs hold
        // the two files.
        AppContainer.application = app;
        File note = new File(app.getCacheDir(), "note.txt");
        // The second file sits in shared_prefs under the app's data dir, the directory where
        // Android keeps SharedPreferences. The test expects reading it to fail while the cache-dir
        // file is read.
        File prefs = new File(app.getDataDir(), "shared_prefs/session.xml");
        prefs.getParentFile().mkdirs();
        Files.write(note.toPath(), "note".getBytes(StandardCharsets.UTF_8));
        Files.write(prefs.toPath(), "<map/>".getBytes(StandardCharsets.UTF_8));
        Map<String, Object> params = new HashMap<>();
        params.put("path", note.getPath());
        channel.execute("exec", pluginObj("file", "readTextFromFile", params), success, error);
        // The same params map is reused, so the second call differs only in its path. Answers
        // arrive in call order: "note" on success, then one error.
        params.put("path", prefs.getPath());
        channel.execute("exec", pluginObj("file", "readTextFromFile", params), success, error);

        assertEquals(Arrays.asList("note"), success.results);
        assertEquals(1, error.results.size());
    }

    @Test
    public void pageIsAnsweredWhenItStartsTheTabHostLayout() {
        NativePluginManager.registPluginHandlerCls(HostLayoutPlugin.PLUGIN_CODE, HostLayoutPlugin.class);
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Replaces the setUp instance with a WeexInstance on a real FragmentActivity before the
        // call is made.
        channel.mWXSDKInstance = new WeexInstance(page, null);
        Map<String, Object> entryInfo = new HashMap<>();
        entryInfo.put("engine", "weex");
        entryInfo.put("entryPoint", "index.js");
        Map<String, Object> tab = new HashMap<>();
        tab.put("entryInfo", entryInfo);
        Map<String, Object> params = new HashMap<>();
        // Each tab carries entryInfo naming the engine and the entry point; tabs is a mutable
        // ArrayList rather than the fixed-size list Arrays.asList returns.
        params.put("tabs", new ArrayList<>(Arrays.asList(tab)));

        channel.execute("exec", pluginObj("hostLayout", "startTabHostLayout", params), success, error);

        assertEquals(1, success.results.size());
        assertTrue(error.results.isEmpty());
    }

    @Test
    public void pageIsAnsweredWhenItShowsAToast() {
        NativePluginManager.registPluginHandlerCls(ToastPlugin.PLUGIN_CODE, ToastPlugin.class);
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        channel.mWXSDKInstance = new WeexInstance(page, null);
        Map<String, Object> params = new HashMap<>();
        params.put("message", "Saved");

        channel.execute("exec", pluginObj("toast", "show", params), success, error);

        // ShadowToast keeps the toasts shown under Robolectric, so the message param can be
        // checked against the text actually shown.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, success.results.size());
        assertTrue(error.results.isEmpty());
    }
}
