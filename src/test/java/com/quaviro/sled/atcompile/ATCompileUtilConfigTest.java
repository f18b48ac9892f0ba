/*
 * Reads the app's shipped settings asset with dom4j and passes it to ATCompileUtil.init, which
 * fills static fields. The test checks that every server URL uses the local address, then the
 * guide and key-store flags, the auth type, and four tab items led by MessageCenter. A second init
 * with a small document naming only a login suffix and a background colour must change just those
 * fields and raise ATColor.VERSION by one. The URL and tab list from the first init must be kept.
 * The second test covers setReplaceUris and checkReplaceUrl.
 */
package com.quaviro.sled.atcompile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import com.quaviro.sled.util.XmlConfig;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.io.SAXReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The configuration that ships with the app, read the way the application reads it, and an
 * enterprise's individual configuration laid over it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ATCompileUtilConfigTest {

    @Test
    public void shippedConfigurationPointsAtThisMachineAndIndividualConfigOverridesOnlyWhatItNames() throws Exception {
        Document document = new SAXReader().read(RuntimeEnvironment.getApplication().getAssets().open(XmlConfig.APP_SETTING_PATH));
        ATCompileUtil.init(document);

        for (String url : new String[]{ATCompileUtil.SSO_URL, ATCompileUtil.UAM_URL, ATCompileUtil.UAM_API_URL,
                ATCompileUtil.FILE_STORAGE_URL, ATCompileUtil.DISK_URL, ATCompileUtil.BLOG_URL, ATCompileUtil.EMB_HTTP_URI,
                ATCompileUtil.SERVER_CONFIG_URL, ATCompileUtil.APP_UPGRADE})
            assertTrue(url, url.startsWith("http://127.0.0.1:"));
        // EMB_URI carries no scheme, so only its host prefix is checked.
        assertTrue(ATCompileUtil.EMB_URI.startsWith("127.0.0.1:"));
        assertFalse(ATCompileUtil.ATGlobal.HAS_GUIDE);
        assertTrue(ATCompileUtil.ATGlobal.IS_VALID_KEY_STORE);
        assertEquals(ATCompileUtil.AuthType.DEFAULT, ATCompileUtil.AUTH_TYPE);
        assertEquals(4, ATCompileUtil.TAB_ITEMS.size());
        assertEquals("MessageCenter", ATCompileUtil.TAB_ITEMS.get(0).get("key"));

        // Saved before the partial init so the test can show what that init left untouched.
        String ssoUrl = ATCompileUtil.SSO_URL;
        int themeVersion = ATCompileUtil.ATColor.VERSION;
        ATCompileUtil.init(DocumentHelper.parseText(
                "<Config><Login loginNameSuffix=\"@x.com\"/><Color commonBg=\"#FF0000\"/></Config>"));
        assertEquals("@x.com", ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX);
        assertEquals(Color.RED, ATCompileUtil.ATColor.COMMON_BG);
        // A colour given in the overlay raises the theme version by exactly one.
        assertEquals(themeVersion + 1, ATCompileUtil.ATColor.VERSION);
        assertEquals(ssoUrl, ATCompileUtil.SSO_URL);
        assertEquals(4, ATCompileUtil.TAB_ITEMS.size());
    }

    @Test
    public void replacedAddressesAreRewrittenAndOthersKept() {
        // Input is comma-separated pairs written as from|to, here one pair for the local uam path
        // and one for the example hosts.
        ATCompileUtil.setReplaceUris("http://127.0.0.1:8080/uam|http://127.0.0.1:9090/uam, http://a.example|http://b.example");
        // A URL starting with a from-part keeps its path and query after the swapped prefix, so
        // port 8080 becomes 9090.
        assertEquals("http://127.0.0.1:9090/uam/odata/x?y=1", ATCompileUtil.checkReplaceUrl("http://127.0.0.1:8080/uam/odata/x?y=1"));
        // Same host and port but another path matches no pair and is returned unchanged.
        assertEquals("http://127.0.0.1:8080/sso/oauth2/token", ATCompileUtil.checkReplaceUrl("http://127.0.0.1:8080/sso/oauth2/token"));
        // After null no pair applies, so even the second pair's from-address comes back as given.
        ATCompileUtil.setReplaceUris(null);
        assertEquals("http://a.example/p", ATCompileUtil.checkReplaceUrl("http://a.example/p"));
    }
}
