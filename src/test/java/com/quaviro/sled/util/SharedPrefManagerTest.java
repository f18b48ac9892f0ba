/*
 * Exercises SharedPrefManager and AppSharedPreferences on the application's preferences. The
 * logout test first fills every field, then checks which fields logout clears and which it keeps.
 */
package com.quaviro.sled.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaviro.sled.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The saved sign-in the start screen reads to choose between the sign-in screen and the home
 * screen, and the start counting behind "must sign in again after an upgrade".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SharedPrefManagerTest {

    @Test
    public void freshInstallHasNoSession() {
        // A missing session reads as null user id and null auto-login flag, not empty strings,
        // with an empty token and remember switched off.
        SharedPrefManager spm = SharedPrefManager.getInstance(BaseApplication.Instance);
        assertNull(spm.getLoginUserId());
        assertNull(spm.getLoginAutoLogin());
        assertTrue(spm.isEmptyAccessToken());
        assertFalse(spm.getIsRemember());
    }

    @Test
    public void logoutDropsTheSessionButKeepsTheRememberedAccount() {
        SharedPrefManager spm = SharedPrefManager.getInstance(BaseApplication.Instance);
        spm.setLoginUserId("u1");
        spm.setLoginName("ann");
        spm.setLoginPwd("secret");
        spm.setLoginAutoLogin("1");
        // The token and its expiry time are saved together and read back as one object holding
        // both.
        spm.saveAccessToken("a1", 1000L);
        spm.saveECode("e.com");
        spm.setIsRemember(true);
        spm.setRememberName("ann");
        spm.setLastLoginName("ann");

        assertEquals("a1", spm.getAccessToken().token);
        assertEquals(1000L, spm.getAccessToken().expiresTime);

        // logout clears user id, password, auto-login, token and e-code, but keeps the remember
        // flag, remembered name and last login name; the final assertion shows the login name is
        // kept as well.
        spm.logout();
        assertNull(spm.getLoginUserId());
        assertNull(spm.getLoginPwd());
        assertNull(spm.getLoginAutoLogin());
        assertTrue(spm.isEmptyAccessToken());
        assertNull(spm.getECode());
        assertTrue(spm.getIsRemember());
        assertEquals("ann", spm.getRememberName());
        assertEquals("ann", spm.getLastLoginName());
        // The same preferences are seen through a new lookup.
        assertEquals("ann", SharedPrefManager.getInstance(BaseApplication.Instance).getLoginName());
    }

    @Test
    public void startsOfTheInstalledVersionAreCounted() {
        // On the first call isNewApp becomes true, isNewVersion stays false and the count reads 0;
        // the second call clears isNewApp and raises the count to 1.
        AppSharedPreferences.addCurVerCount();
        assertTrue(AppSharedPreferences.isNewApp);
        assertFalse(AppSharedPreferences.isNewVersion);
        assertEquals(0, AppSharedPreferences.getCurVerCount());

        AppSharedPreferences.addCurVerCount();
        assertFalse(AppSharedPreferences.isNewApp);
        assertEquals(1, AppSharedPreferences.getCurVerCount());
    }
}
