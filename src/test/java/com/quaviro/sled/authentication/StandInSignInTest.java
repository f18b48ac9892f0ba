/*
 * Runs sign-in against StandInServer. StandInSession.signIn covers the normal and wrong-password
 * paths. Other tests start the app with StartApp.start, grant permissions and reach built-in pages
 * through the OpenBuiltIn action of ActionInvokerManager. The ATCompileUtil.ATGlobal flags and the
 * offered update version are put back in finally blocks, because they are shared with later tests.
 * The SsoClient tests call that library directly and check its tokens through the server's
 * tokenUser and tokenClient.
 */
package com.quaviro.sled.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.R;
import com.quaviro.sled.StandInSession;
import com.quaviro.sled.StartApp;
import com.quaviro.sled.activity.LoginActivity;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.service.action.ActionInvokerManager;
import com.quaviro.sled.util.AppUpgradeManager;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.ssov2.SsoClient;
import com.quaviro.ssov2.action.LoginAction;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Signing in on the sign-in screen against the stand-in of the organisation's servers. */
@RunWith(RobolectricTestRunner.class)
public class StandInSignInTest {

    @Test
    public void accountFromTheDataSignsInSyncsAndOpensHome() throws Exception {
        Activity shown = StandInSession.signIn("alice", "alice123");

        assertTrue(shown.getClass().getName(), shown instanceof MainActivity);
        // The stored login user id is the server's id for the account, not the typed name.
        assertEquals("u-alice", SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).getLoginUserId());
        // The first sync stored the organisation's other users.
        assertTrue(DUserModel.isExists("u-carol"));
    }

    @Test
    public void wrongPasswordShowsTheServersReasonAndStays() throws Exception {
        Activity login = StandInSession.signIn("alice", "wrong");

        assertTrue(login.getClass().getName(), login instanceof LoginActivity);
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aForbiddenDeviceStaysOnTheSignInScreenInContingencyMode() throws Exception {
        // Replaces the device status route so its answer is a d object holding a JSON string with
        // r set to 3.
        StandInServer.start().route("POST", "/uam/odata/getDeviceStatus", call -> {
            JsonObject d = new JsonObject();
            d.addProperty("getDeviceStatus", "{\"r\":3}");
            JsonObject answer = new JsonObject();
            answer.add("d", d);
            call.json(answer);
        });
        // Login info is cleared before the start so no earlier sign-in carries into this run.
        AuthManager.setLoginInfo(null);
        Activity login = StartApp.start();
        // The flags are set after the start and before the click, and the finally block sets both
        // back to false.
        ATCompileUtil.ATGlobal.HAS_DEVICE_SECURITY = true;
        ATCompileUtil.ATGlobal.IS_CONTINGENCY_MODE_ENABLE = true;
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CALL_LOG);
            ((EditText) login.findViewById(R.id.user_name_view)).setText("alice");
            ((EditText) login.findViewById(R.id.pass_word_view)).setText("alice123");
            login.findViewById(R.id.login_view).performClick();
            // Waits at most 30 s for the click's work before the toast is read.
            StandInSession.waitForNext(login, 30_000);

            assertEquals("Forbid login msg", ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(login).getNextStartedActivity());
        } finally {
            ATCompileUtil.ATGlobal.HAS_DEVICE_SECURITY = false;
            ATCompileUtil.ATGlobal.IS_CONTINGENCY_MODE_ENABLE = false;
        }
    }

    /** The sign-in screen of a fresh install, with the stand-in up and what the user allowed. */
    private static Activity signInScreen() throws Exception {
        // Starts the server before the app. Only the two storage permissions are granted here, not
        // the phone and call-log ones.
        StandInServer.start();
        Activity login = StartApp.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return login;
    }

    /**
     * Runs OpenBuiltIn with the given key from the given activity and returns the activity that
     * call started.
     */
    private static Activity openBuiltIn(Activity from, String key) throws Exception {
        ActionInvokerManager.invoke(from, "OpenBuiltIn", "key=" + key, null, null);
        return ContactTestSession.openStarted(from);
    }

    @Test
    public void addressTypedWithoutSchemeIsSavedAsTested() throws Exception {
        Activity page = openBuiltIn(signInScreen(), "ServerConfigSetting");
        ((EditText) page.findViewById(R.id.input_view)).setText("127.0.0.1:8080/serverconfig");
        TextView button = page.findViewById(R.id.test_view);
        button.performClick();
        // The test button's label turns into the save text once the address test has passed. Up to
        // 30 settle rounds are allowed before the second click, which saves.
        for (int i = 0; i < 30 && !button.getText().toString().equals(page.getString(R.string.save)); i++)
            ContactTestSession.settle();
        button.performClick();

        assertEquals("http://127.0.0.1:8080/serverconfig", ServerConfigManager.getServerConfigUrl());
    }

    @Test
    public void demoMobilePageShowsWords() throws Exception {
        Activity page = openBuiltIn(signInScreen(), "simulationExperience");
        ArrayList<View> next = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(next, "Next step", View.FIND_VIEWS_WITH_TEXT);

        // The mobile field is taken as the first child of the Next step view's parent, so this
        // depends on the page's view order.
        EditText mobile = (EditText) ((ViewGroup) next.get(0).getParent()).getChildAt(0);
        assertEquals("Please input mobile", mobile.getHint().toString());
    }

    @Test
    public void offeredUpgradeDownloadsAndInstallsThroughTheAppsProvider() throws Exception {
        Activity login = signInScreen();
        // Setting the offered version to 2 makes the remote info offer an upgrade; the finally
        // block sets it back to 1.
        JsonObject update = StandInServer.get().data().getAsJsonObject("update");
        update.addProperty("version", 2);
        try {
            AppUpgradeManager.showAlert(AppUpgradeManager.getRemoteUpgradeInfo(), login);
            ContactTestSession.settle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            Intent install = null;
            // Polls at most 30 settle rounds for the started intent. Its data must be a content
            // URI from the app's file provider.
            for (int i = 0; i < 30 && install == null; i++) {
                ContactTestSession.settle();
                install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertEquals("content", install.getData().getScheme());
            assertEquals("com.quaviro.sled.fileprovider", install.getData().getAuthority());
        } finally {
            update.addProperty("version", 1);
        }
    }

    @Test
    public void ssov2LogsInWithTheStandInsTokensAndRefusesAWrongPassword() throws Exception {
        signInScreen();
        SsoClient sso = SsoClient.Companion.getInstance();
        try {
            // A wrong password must throw, with the server's reason in the message. fail() raises
            // an AssertionError, which is not an Exception, so the catch below cannot swallow a
            // login that returned normally.
            sso.login("alice", "wrong", LoginAction.LoginMode.manual);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("mode:error,error:Wrong account or password"));
        }
        sso.login("alice", "alice123", LoginAction.LoginMode.manual);
        // tokenUser maps the access token back to the user id the server issued it for.
        assertEquals("u-alice", StandInServer.get().tokenUser(sso.getSsoStore().getAccessToken(), false));
        // Issued to the configured client, not to a placeholder id.
        assertEquals("YOUR_CLIENT_ID", StandInServer.get().tokenClient(sso.getSsoStore().getAccessToken()));
    }

    @Test
    public void ssov2GetsALoginTicketAndRefreshesItsTokensOnce() throws Exception {
        signInScreen();
        SsoClient sso = SsoClient.Companion.getInstance();
        sso.login("alice", "alice123", LoginAction.LoginMode.manual);
        assertTrue(sso.getLoginTicket().length() > 0);
        // The refresh token is kept so that it can be put back after refreshToken has spent it.
        String used = sso.getSsoStore().getRefreshToken();
        sso.refreshToken();
        assertEquals("u-alice", StandInServer.get().tokenUser(sso.getSsoStore().getAccessToken(), false));

        // With an unknown access token and the spent refresh token in the store, both calls below
        // must throw, which shows a refresh token works only once.
        sso.getSsoStore().saveAccessToken("made-up");
        sso.getSsoStore().saveRefreshToken(used);
        // Each call runs on its own so that a failure of the first still lets the second be
        // checked. As above, fail()'s AssertionError is not caught.
        for (Runnable refused : new Runnable[]{sso::getLoginTicket, sso::refreshToken}) {
            try {
                refused.run();
                fail();
            } catch (Exception expected) {
            }
        }
    }
}
