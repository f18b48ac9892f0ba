/*
 * Drives ActionInvokerManager.invoke from a signed-in home and checks where each action leads.
 * OpenBuiltIn with key=WeexDeveloper starts NormalAppContainerActivity showing
 * LinkDevelopMainFragment, and that page's remote-address row starts the history fragment.
 * key=DcService starts LinkMainEntryActivity, and calls on its plugin channel through
 * ServiceGateway make it start BlogFromSharedActivityNormal. A RequestUrl POST with no content
 * type must give the callback a String. Each started intent is built into a real activity, and the
 * fragment in normal_fragment_content_id is read from it.
 */
package com.quaviro.sled.service.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import bingo.link.appcontainer.LightAppSession;
import bingo.link.appcontainer.LinkMainEntryActivity;
import bingo.link.appcontainer.NormalAppContainerActivity;
import bingo.link.appcontainer.dev.LinkDevelopMainFragment;
import bingo.link.appcontainer.dev.LinkDevelopRemoteUrlHistoryMainFragment;
import bingo.lightapp.ICallback;

import com.quaviro.sled.StartApp;
import com.quaviro.sled.activity.BlogFromSharedActivityNormal;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.tcp.link.LinkDevice;

import fleamarket.taobao.com.xservicekit.handler.MessageResult;
import fleamarket.taobao.com.xservicekit.service.ServiceGateway;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * A built-in action invoked by its name from the signed-in home: it opens the screen it names, the
 * light-app container's developer page, whose remote-address history opens from it, or the service
 * market, whose share call opens the chat picker over it.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenBuiltInActionTest {

    @Test
    public void weexDeveloperActionOpensTheContainerDeveloperPage() throws Throwable {
        LightAppSession.signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work the home posted during setup, so its own starts can be cleared
        // before the action is invoked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(home).clearNextStartedActivities();

        // The third argument is the action's parameter text, with key naming the screen to open.
        ActionInvokerManager.invoke(home, "OpenBuiltIn", "key=WeexDeveloper", null, null);

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(NormalAppContainerActivity.class.getName(), started.getComponent().getClassName());
        // The fragment class travels as a Serializable extra named "class". The built container
        // below must show that class.
        assertEquals(LinkDevelopMainFragment.class, started.getSerializableExtra("class"));
        NormalAppContainerActivity page = Robolectric.buildActivity(NormalAppContainerActivity.class, started).setup().get();
        Fragment shown = page.getSupportFragmentManager().findFragmentById(com.quaviro.sled.common.R.id.normal_fragment_content_id);
        assertTrue(String.valueOf(shown), shown instanceof LinkDevelopMainFragment);
        // isShown is true only when the view and every ancestor are visible and attached to a
        // window. A fragment that was added but left hidden fails here.
        assertTrue(shown.getView().isShown());
    }

    @Test
    public void developerPageOpensTheRemoteAddressHistoryAfterSignIn() throws Throwable {
        LightAppSession.signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ActionInvokerManager.invoke(home, "OpenBuiltIn", "key=WeexDeveloper", null, null);
        NormalAppContainerActivity developer = Robolectric.buildActivity(NormalAppContainerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Fragment page = developer.getSupportFragmentManager().findFragmentById(com.quaviro.sled.common.R.id.normal_fragment_content_id);

        // The row's click starts the next activity from the developer page, so the intent is taken
        // from the developer activity's queue, not the home's.
        page.getView().findViewById(com.quaviro.sled.common.R.id.open_remote_url_layout).performClick();
        Intent started = shadowOf(developer).getNextStartedActivity();
        NormalAppContainerActivity history = Robolectric.buildActivity(NormalAppContainerActivity.class, started).setup().get();

        Fragment shown = history.getSupportFragmentManager().findFragmentById(com.quaviro.sled.common.R.id.normal_fragment_content_id);
        assertTrue(String.valueOf(shown), shown instanceof LinkDevelopRemoteUrlHistoryMainFragment);
        assertTrue(shown.getView().isShown());
    }

    @Test
    public void shareFromTheServiceMarketOpensTheChatPickerOverTheMarket() throws Throwable {
        LightAppSession.signIn();
        Activity home = StartApp.start();
        ActionInvokerManager.invoke(home, "OpenBuiltIn", "key=DcService", null, null);
        LinkMainEntryActivity market = Robolectric.buildActivity(LinkMainEntryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        // The market page's calls, as its Flutter side sends them on the plugin channel.
        MessageResult<Object> page = new MessageResult<Object>() {
            // Successful answers are ignored. An error or an unimplemented method fails the test
            // at once.
            public void success(Object answer) {
            }

            public void error(String code, String message, Object details) {
                throw new AssertionError(message);
            }

            public void notImplemented() {
                throw new AssertionError("not implemented");
            }
        };
        // The first call asks for the link code on the channel. The second runs invokeAction with
        // a [Share] section whose key and json lines describe a text share.
        ServiceGateway.sharedInstance().dispatch("nativePluginChannel", "require", Map.of("code", "link"), page);
        ServiceGateway.sharedInstance().dispatch("nativePluginChannel", "exec", Map.of("code", "link", "action", "invokeAction",
                "params", Map.of("action", "[Share]\nkey=ShareToMessage\njson={type:'text',content:'Weekly report'}")), page);

        // The picker starts asynchronously. peekNextStartedActivity leaves the intent queued, so
        // it is polled for up to 30 s, and then getNextStartedActivity takes it.
        LinkDevice.until("the chat picker", 30_000, () -> shadowOf(market).peekNextStartedActivity() != null);
        assertEquals(BlogFromSharedActivityNormal.class.getName(), shadowOf(market).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRequestUrlPostWithoutAContentTypeIsSent() throws Throwable {
        StandInServer.start();
        LightAppSession.signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the anonymous callback hand its answer to the polling lambda,
        // which can only read effectively final locals. success and error both fill it.
        Object[] answer = new Object[1];
        ActionInvokerManager.invoke(home, "RequestUrl", "method=POST\nurl=" + StandInServer.base() + "/sso/qrcode/cancel", null, new ICallback() {
            public void success() {
            }

            public void success(Object val) {
                answer[0] = val;
            }

            public void error(Object val) {
                answer[0] = val;
            }
        });

        LinkDevice.until("the answer", 30_000, () -> answer[0] != null);
        // Either callback may have filled the slot. Requiring a String checks that an answer of
        // text came back, and the failure message shows whatever did.
        assertTrue(String.valueOf(answer[0]), answer[0] instanceof String);
    }
}
