/*
 * Opens IMAP connections for a mail account and works out the IMAP host, IMAP port and SMTP host
 * to use for it. Each lookup first reads the saved EmailServerConfig. When none is saved and
 * LoginEnvironment holds no store, it fetches the enterprise server config over HTTP and saves it
 * as the enabled config. Otherwise it matches the username against a fixed table of domains. The
 * two-argument login combines the IMAP host and port lookups, connects, loads the folder list and
 * keeps the open Store in a static field that getStore and setStore share.
 */
package com.quaviro.sled.email.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.email.environment.LoginEnvironment;
import com.quaviro.sled.email.newcode.http.EmailHttpServiceApi;
import com.quaviro.sled.model.EmailServerConfig;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.LogPrint;
import com.sun.mail.util.MailSSLSocketFactory;

import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.Store;

public class ConnUtil {
    private static final String TAG = "ConnUtil";
    /**
     * Holds the last Store produced by the two-argument login, or whatever setStore put there; all
     * callers share it.
     */
    private static Store store = null;
    private static boolean isLogining = false;


    /**
     * Synchronized on the class, so only one login through this path runs at a time. If the inner
     * login throws, the assignment never happens and the previously saved store stays in place.
     */
    public synchronized static Store login(String username, String password) throws Exception {
        try {
            isLogining = true;
            store = login(getIMAPHost(username),
                    getIMAPPort(),
                    username, password);
        } catch (Exception e) {
            throw e;
        } finally {
            isLogining = false;
            // Runs on failure too, so an "end" entry is logged even when no connection was made.
            LogPrint.debug("Session.connect", "end " + DateUtil.dateToString(new Date()));
        }
        return store;
    }

    /**
     * Rejects any host starting with "pop3", compared case-insensitively. In that case it posts a
     * short toast to the UI thread of CMBaseActivity.currentActivity and throws a message-less
     * Exception, which the caller receives before the toast appears.
     */
    public static Store login(String receive, String receiveport, String account, String password) throws Exception {
        if(receive.toLowerCase().startsWith("pop3")) {
            CMBaseActivity.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        Toast.makeText(CMBaseActivity.currentActivity,"暂时不支持pop3协议，请与邮件服务提供商联系！",Toast.LENGTH_SHORT).show();
                }
            });
            throw new Exception();
        }
        Properties props = new Properties();
        props.setProperty("mail.store.protocol", "imap");
        props.setProperty("mail.imap.host", receive);
        props.setProperty("mail.imap.port", receiveport);
        // Turns off partial fetch for both the imap and imaps protocols, so message content is
        // fetched whole rather than in chunks.
        props.setProperty("mail.imap.partialfetch", "false");
        props.setProperty("mail.imaps.partialfetch", "false");

        // any port other than plain IMAP (143) is treated as SSL
        if (!"143".equals(receiveport)) {
            // For example, port "993" gets the SSL socket factory and SSL settings below, while
            // "143" connects in plain text with none of them.
            MailSSLSocketFactory sf = null;
            try {
                sf = new MailSSLSocketFactory();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
            // Passing false means the factory does not trust every host, so certificates are
            // checked by the default trust.
            sf.setTrustAllHosts(false);
            props.put("mail.imap.ssl.socketFactory", sf);
            props.put("mail.imap.ssl.enable", "true");
            props.setProperty("mail.imap.socketFactory.fallback", "false");
            // Disables the AUTHENTICATE LOGIN mechanism for IMAP authentication.
            props.setProperty("mail.imap.auth.login.disable", "true");
            props.setProperty("mail.imap.starttls.enable", "true");
            props.setProperty("mail.imap.socketFactory.port", receiveport);
        }
        // getInstance builds a new Session from these properties on each call, rather than sharing
        // the default session.
        Session session = Session.getInstance(props);
        // The protocol stays "imap" even on SSL ports, because SSL is switched on through
        // mail.imap.ssl.enable.
        Store store = session.getStore("imap");
        LogPrint.debug("Session.connect", "start " + DateUtil.dateToString(new Date()));

        // Authentication or network failures are thrown from here, before any folder work starts.
        store.connect(account, password);
        LogPrint.debug("Session.connect", "end " + DateUtil.dateToString(new Date()));
        // If loading the folder list fails, the just-opened store is closed so the connection is
        // not left open. Errors from close are ignored so that the original exception is the one
        // rethrown.
        try {
            FolderHelper.loadFolderList(store, account);
        } catch (Exception e) {
            try {
                store.close();
            } catch (Exception ignored) {
            }
            throw e;
        }
        // The caller receives an open store. This overload writes only its local variable; only
        // the synchronized overload updates the static field.
        return store;
    }

    public static String getIMAPHost(String username) {
        return getIMAPHost(true, username);
    }

    public static String getIMAPHost(boolean userServiceConfig, String username) {
        EmailServerConfig emailServerConfig = EmailServerConfig.getConfig();

        // The fetch runs only when userServiceConfig is true, nothing is saved and
        // LoginEnvironment has no store. A failed fetch is logged and swallowed, so the lookup
        // falls through to the domain table.
        if(userServiceConfig && emailServerConfig == null && LoginEnvironment.getInstance().store == null) {
            try {
                emailServerConfig = EmailHttpServiceApi.getEnterpriseEmailServer();
                if(emailServerConfig != null) {
                    // Stored configs are cleared before saving, so the fetched config replaces
                    // them and is the one marked enabled.
                    EmailServerConfig.clean();
                    emailServerConfig.isEnabled = true;
                    emailServerConfig.save();
                }
            } catch (Exception e) {
                LogPrint.debug("ConnUti", "获取邮件服务器配置信息异常1");
                e.printStackTrace();
            }
        }
        if(userServiceConfig && emailServerConfig != null && !TextUtils.isEmpty(emailServerConfig.receiveHost)) {
            return emailServerConfig.receiveHost;
        } else {
            // When userServiceConfig is false, a saved receiveHost is still returned, but only
            // after no domain in the table matches.
            if (emailServerConfig == null)
                emailServerConfig = new EmailServerConfig();
            // These are plain substring tests, so "@163" also matches any domain that begins with
            // those characters. The "@gz" test excludes the customer-b domain, which is left to
            // the later vendor check.
            if (username.contains("@customer-a.example")) {
                return "mail.customer-a.example";
            }
            if (username.contains("@gz") && !username.contains("@customer-b.example")) {
                return "imap.gz.chinamobile.com";
            }
            if (username.contains("@139")) {
                return "imap.139.com";
            }
            if (username.toLowerCase().contains("@qq")) {
                return "imap.qq.com";
            }
            if (username.contains("@163")) {
                return "imap.163.com";
            }
            if (username.contains("@vendor.example") || username.contains("@customer-b.example")) {
                return "mail1.vendor.example";
            }
            if (username.contains("@sina.com")) {
                return "imap.sina.com";
            }
            if (username.contains("@gmail.com")) {
                return "imap.gmail.com";
            }
            if (username.contains("@263")) {
                return "imap.263.net";
            }
            return emailServerConfig.receiveHost;
        }
    }

    /**
     * The port comes only from the config; there is no per-domain table. Without a configured port
     * the IMAP SSL port "993" is returned, which login treats as SSL because it is not "143".
     */
    public static String getIMAPPort() {
        EmailServerConfig emailServerConfig = EmailServerConfig.getConfig();

        // Unlike the host lookups, this has no flag to skip the HTTP fetch and save.
        if(emailServerConfig == null && LoginEnvironment.getInstance().store == null) {
            try {
                emailServerConfig = EmailHttpServiceApi.getEnterpriseEmailServer();
                if(emailServerConfig != null) {
                    EmailServerConfig.clean();
                    emailServerConfig.isEnabled = true;
                    emailServerConfig.save();
                }
            } catch (Exception e) {
                LogPrint.debug("ConnUti", "获取邮件服务器配置信息异常1");
                e.printStackTrace();
            }
        }

        // An empty configured port counts as missing.
        if(emailServerConfig != null && !TextUtils.isEmpty(emailServerConfig.receivePort)) {
            return emailServerConfig.receivePort;
        } else {
            return "993";
        }
    }

    public static String getSMTPHost(String username) {
        return getSMTPHost(true, username);
    }

    public static String getSMTPHost(boolean userServiceConfig, String username) {
        EmailServerConfig emailServerConfig = EmailServerConfig.getConfig();

        if(userServiceConfig && emailServerConfig == null && LoginEnvironment.getInstance().store == null) {
            try {
                emailServerConfig = EmailHttpServiceApi.getEnterpriseEmailServer();
                if(emailServerConfig != null) {
                    EmailServerConfig.clean();
                    emailServerConfig.isEnabled = true;
                    emailServerConfig.save();
                }
            } catch (Exception e) {
                LogPrint.debug("ConnUti", "获取邮件服务器配置信息异常1");
                e.printStackTrace();
            }
        }
        if (emailServerConfig != null) {
            if(!TextUtils.isEmpty(emailServerConfig.sendHost))
                return emailServerConfig.sendHost;
            else if(!TextUtils.isEmpty(emailServerConfig.emailName) && emailServerConfig.emailName.contains(".")) {
                String userName = null;
                try {
                    // indexOf cannot return -1 here because the string contains a dot. A trailing
                    // dot gives an empty suffix, which the next check skips.
                    userName = emailServerConfig.emailName.substring(emailServerConfig.emailName.indexOf(".") + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(!TextUtils.isEmpty(userName)) {
                    if(username.contains(userName)) {
                        return emailServerConfig.emailName;
                    }
                }
            }
        }
        // Checks domains in the same order as getIMAPHost. The saved config is read even when
        // userServiceConfig is false; the flag only controls the fetch.
        if (username.contains("@customer-a.example")) {
            return "mail.customer-a.example";
        }if (username.contains("@gz") && !username.contains("@customer-b.example") && !username.contains("@customer-b.example")) {
            return "smtp.chinamobile.com";
        }if (username.contains("@139")) {
            return "smtp.139.com";
        }if (username.toLowerCase().contains("@qq")) {
            return "smtp.qq.com";
        }if (username.contains("@163")) {
            return "smtp.163.com";
        }if (username.contains("@vendor.example") || username.contains("@customer-b.example")) {
            return "mail1.vendor.example";
        }if (username.contains("@sina.com")) {
            return "smtp.sina.com";
        }if (username.contains("@gmail.com")) {
            return "smtp.gmail.com";
        }if (username.contains("@263")) {
            return "smtp.263.net";
        }
        // Callers must treat "" as an unknown SMTP host.
        return "";
    }

    /**
     * Returns true as soon as any network reports CONNECTED. A missing ConnectivityManager or an
     * empty network list gives false.
     */
    public static boolean isNetworkAvailable(Context cx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) cx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo[] networkinfos = connectivityManager.getAllNetworkInfo();
        if (networkinfos != null && networkinfos.length > 0) {
            for (int i = 0; i < networkinfos.length; i++) {
                // 如果存在一个可用链接，返回true
                if (networkinfos[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Store getStore() {
        return store;
    }

    /**
     * Lets other code replace or clear the shared store that the two-argument login writes.
     */
    public static void setStore(Store s) {
        store = s;
    }
}
