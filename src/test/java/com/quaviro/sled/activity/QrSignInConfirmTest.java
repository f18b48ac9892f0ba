package com.quaviro.sled.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.StandInSession;
import com.quaviro.sled.service.action.ActionInvokerManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing in on a web page by scanning its QR code with the signed-in app, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QrSignInConfirmTest {

    @Test
    public void scannedWebSignInIsConfirmedWithTheServersNonce() throws Throwable {
        Activity home = StandInSession.signIn("alice", "alice123");
        shadowOf(home).clearNextStartedActivities();
        ActionInvokerManager.invoke(home, "OpenBuiltIn", "key=ScanCode", null, null);
        Intent scan = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result", "link://cgi-bin/login/qrcode?key=web-7"));

        // The scan is told to the server first (login token, qrcode/create), then the confirm page opens.
        StandInSession.waitForNext(home, 20_000);
        Activity page = ContactTestSession.openStarted(home);
        assertEquals(LoginWebConfirmFragment.class, page.getIntent().getSerializableExtra("class"));
        assertFalse(TextUtils.isEmpty(page.getIntent().getStringExtra("nonce")));

        ContactTestSession.tap(page, "Confirm login");
        // The page closes only when the server answered status "1" for this key and nonce.
        for (int i = 0; i < 100 && !page.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(page.isFinishing());
    }
}
