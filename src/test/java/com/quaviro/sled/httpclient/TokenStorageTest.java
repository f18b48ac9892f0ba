package com.quaviro.sled.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.authentication.TokenModel;
import com.quaviro.sled.util.SharedPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tokens of a sign-in answer kept by HttpRequestClient, checked before use, and dropped at
 * sign-out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TokenStorageTest {

    @Test
    public void signInTokensAreKeptUsedWhileFreshAndDroppedAtSignOut() throws Exception {
        TokenModel tokenModel = new Gson().fromJson(
                "{\"access_token\":\"a1\",\"refresh_token\":\"r1\",\"expires_in\":7200}", TokenModel.class);
        assertEquals(7200, tokenModel.getExpiresIn());
        tokenModel.setExpiresTime(System.currentTimeMillis() + tokenModel.getExpiresIn() * 1000L);
        HttpRequestClient.saveToken(tokenModel);

        SharedPrefManager spm = SharedPrefManager.getInstance(BaseApplication.Instance);
        assertEquals("a1", spm.getAccessToken().token);
        assertEquals(tokenModel.getExpiresTime(), spm.getAccessToken().expiresTime);
        assertEquals("r1", spm.getRefreshToken().token);
        // A token just saved is used as it is: nothing is renewed.
        assertTrue(HttpRequestClient.updateToken());
        assertEquals("a1", spm.getAccessToken().token);

        HttpRequestClient.logout();
        assertFalse(HttpRequestClient.isAuthed);
        assertTrue(spm.isEmptyAccessToken());
        // Without a session there is nothing to renew.
        assertFalse(HttpRequestClient.updateToken());
    }
}
