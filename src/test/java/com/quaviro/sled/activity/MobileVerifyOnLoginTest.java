/*
 * Checks the SMS step that follows the password, against StandInServer. The server's config is
 * switched to ask for the code, and System.out is teed into a buffer so the code the server prints
 * can be read back. Signing in must land on NormalFragmentActivity. A wrong code there must start
 * nothing, and the printed code must lead through StandInSession.waitForNext and StartApp.follow
 * to MainActivity.
 */
package com.quaviro.sled.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.quaviro.sled.R;
import com.quaviro.sled.StandInSession;
import com.quaviro.sled.StartApp;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** The SMS step after the password: the code the stand-in sends (to its log) lets the user in, another doesn't. */
@RunWith(RobolectricTestRunner.class)
public class MobileVerifyOnLoginTest {

    /**
     * Same pacing as elsewhere but in 100 ms looper steps with 50 ms of real sleep each; 3000 ms
     * is 30 steps.
     */
    private static void runFor(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void onlyTheSentCodeLetsTheUserIn() throws Exception {
        // Sets value "1" on the systemConfigs entry whose code is LOGIN_IS_ENABLE_SMS_VERIFY,
        // before any sign-in, so the sign-in stops at the code page.
        StandInServer.start().find("systemConfigs", "code", "LOGIN_IS_ENABLE_SMS_VERIFY").addProperty("value", "1");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Every byte still reaches the console and is also kept in log; the PrintStream flushes
        // automatically.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                log.write(b);
            }
        }, true));

        Activity page = StandInSession.signIn("bob", "bob123");
        assertTrue(page.getClass().getName(), page instanceof NormalFragmentActivity);
        page.findViewById(R.id.get_verify_code_view).performClick();
        runFor(3000);
        // Six digits must follow the number; find scans the whole buffered log.
        Matcher sent = Pattern.compile("SMS code for 13800000002: (\\d{6})").matcher(log.toString());
        assertTrue(log.toString(), sent.find());

        EditText code = page.findViewById(R.id.verify_code_view);
        // Types a code that surely differs from the sent one: if 000000 was sent, 111111 is typed,
        // otherwise 000000.
        code.setText(sent.group(1).equals("000000") ? "111111" : "000000");
        page.findViewById(R.id.submit_button).performClick();
        runFor(5000);
        assertNull(shadowOf(page).peekNextStartedActivity());

        code.setText(sent.group(1));
        page.findViewById(R.id.submit_button).performClick();
        Activity shown = StartApp.follow(StandInSession.waitForNext(page, 20_000));
        assertTrue(shown.getClass().getName(), shown instanceof MainActivity);
    }
}
