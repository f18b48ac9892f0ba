/*
 * Checks that ConnUtil.getIMAPPort answers "993" when the user's saved EmailServerConfig names a
 * receive host but no receive port.
 */
package com.quaviro.sled.email.utils;

import static org.junit.Assert.assertEquals;

import com.activeandroid.ActiveAndroid;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.model.EmailServerConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IMAP port chosen for the mail login from the user's saved mail server settings. */
@RunWith(RobolectricTestRunner.class)
public class ConnUtilTest {

    @Test
    public void aConfigWithoutAReceivePortGivesTheImapSslPort() {
        // Signing in opens the user database that the config row is saved into. The finally block
        // tears that database and the login down even if the assertion fails, so later tests in
        // the same JVM start signed out.
        AuthManager.loginSuccess("user1", "user1", "");
        try {
            EmailServerConfig config = new EmailServerConfig();
            config.receiveHost = "imap.acme.example";
            config.isEnabled = true;
            config.save();

            assertEquals("993", ConnUtil.getIMAPPort());
        } finally {
            ActiveAndroid.dispose();
            FlowManager.destroy();
            AuthManager.setLoginInfo(null);
        }
    }
}
