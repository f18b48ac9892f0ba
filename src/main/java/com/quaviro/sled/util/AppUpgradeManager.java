/*
 * Drives the in-app update: it fetches an XML upgrade descriptor, decides whether the update is
 * optional or forced, shows the prompt dialogs, downloads the package on a background thread with
 * notification and listener progress, and opens the package installer. getRemoteUpgradeInfo
 * resolves the descriptor URL, parses it with parseUpgradeInfo and caches the raw XML, which
 * getLocalUpgradeInfo rereads. showAlert leads to upgrade, which requests storage permissions and
 * then starts one download thread. All state is static and shared: the last dialogs, the
 * notification builder, the running thread, the listener list and the record counter that cancel()
 * advances so a running download can see it was superseded.
 */
package com.quaviro.sled.util;

import android.Manifest;
import android.accounts.AccountAuthenticatorActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.BaseNotification;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.google.gson.extension.GsonFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;

public class AppUpgradeManager {
    /**
     * These hold the last prompt from showAlert and the last progress prompt from
     * showUpgradingAlert. hideAlertDialog dismisses both before a new one is shown, so a new
     * prompt does not stack over the old one.
     */
    protected static AlertDialog lastUpgradeAlertDialog;
    protected static AlertDialog lastUpgradingAlertDialog;

    /**
     * The manager and the builder are created lazily by initNotification. cancel() does nothing
     * while nm is still null.
     */
    protected static NotificationManager nm;
    /**
     * Every progress update and cancel() use this same id, so each notify call replaces the one
     * existing entry instead of adding a new one.
     */
    protected static int NOTIFICATION_ID = 9968;
    protected static NotificationCompat.Builder mNotificationCompatBuilder;
    protected static boolean isInited = false;
    /**
     * A generation counter. A download thread copies it when created, stops writing once the copy
     * differs, and then skips the install. cancel() increments it.
     */
    protected static int record = 0;
    /**
     * This is non-null while a download thread exists. upgrade() checks it so that only one
     * download runs, and the thread sets it back to null in its finally block.
     */
    private static Thread appUpgradeThread;
    /**
     * A copy-on-write list, so the download thread can iterate it while UI code adds or removes
     * listeners. appUpgradeFinish empties it after each download.
     */
    private static List<AppUpgradeUtil.AppUpgradeListener> appUpgradeListener = new CopyOnWriteArrayList<>();

    /**
     * Holds the raw text of the last descriptor that parsed successfully, under the key "xml". It
     * is read when the class loads, so CMBaseApplication.Instance must already be set.
     */
    protected static SharedPreferences SP = CMBaseApplication.Instance
            .getSharedPreferences("AppUpgradeManager", Context.MODE_PRIVATE);

    @SuppressWarnings("deprecation")
    protected static void initNotification() {
        if (nm == null) {
            nm = (NotificationManager) CMBaseApplication.Instance.getSystemService(Activity.NOTIFICATION_SERVICE);

            PendingIntent pendingintent = PendingIntent.getActivity(CMBaseApplication.Instance, 0, new Intent(),
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            mNotificationCompatBuilder = BaseNotification.newNotificationCompatBuilder();
            mNotificationCompatBuilder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker(UITools.getLocaleTextResource(R.string._app_name)
                            + UITools.getLocaleTextResource(R.string.update))
                    .setContentTitle(UITools.getLocaleTextResource(R.string._app_name)).setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_LIGHTS).setContentIntent(pendingintent);
        }
    }

    public static void check() {
    }

    public static void tryShowAlert(UpgradeInfo upgradeInfo) {
        // Uses whichever activity is current at the moment of the call.
        tryShowAlert(upgradeInfo, CMBaseApplication.currentActivity);
    }

    public static void tryShowAlert(UpgradeInfo upgradeInfo, Activity activity) {
        // Nothing is shown when the installed versionCode is already at or above the advertised
        // version.
        if (upgradeInfo.isNeedUpgrade()) {
            showAlert(upgradeInfo, activity);
        }
    }

    /**
     * Shown after the user taps update on a forced prompt. It is not cancelable, so the only ways
     * out are to cancel the download, which returns to the forced prompt, or to exit the app.
     */
    protected static void showUpgradingAlert(final UpgradeInfo upgradeInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CMBaseApplication.currentActivity)
                .setPositiveButton(UITools.getLocaleTextResource(R.string.cancel_update),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // cancel() advances record and removes the notification, so the
                                // running thread stops writing and skips the install. The forced
                                // prompt then comes back.
                                cancel();
                                showAlert(upgradeInfo, CMBaseApplication.currentActivity);
                            }
                        })
                .setNegativeButton(UITools.getLocaleTextResource(R.string.close_app),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                CMBaseApplication.Instance.exit();
                            }
                        })
                .setCancelable(false).setTitle(UITools.getLocaleTextResource(R.string.reminder))
                .setMessage(UITools.getLocaleTextResource(R.string.being_updated));
        // Dismisses the prompt whose button led here before the new dialog is shown.
        hideAlertDialog();
        final AlertDialog ad = builder.create();
        ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        ad.show();
        lastUpgradingAlertDialog = ad;
    }

    public static void showAlert(final UpgradeInfo upgradeInfo) {
        showAlert(upgradeInfo, CMBaseApplication.currentActivity);
    }

    public static void showAlert(final UpgradeInfo upgradeInfo, Activity activity) {
        // If the given activity is gone, the current activity is used instead. If that one is
        // unusable too, the method returns, because a dialog needs a live activity window.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            //activity被回收
            activity = CMBaseApplication.currentActivity;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.about_check_version)
                .setMessage(R.string.check_new_version_update_now);
        // The update is forced when versionCode is below minVersion. Example: installed 10,
        // minVersion 12, version 15 gives the non-cancelable prompt with update or exit. Installed
        // 13 gives the optional prompt with update or remind later.
        if (upgradeInfo.isMustUpgrade()) {
            if (!(activity instanceof AccountAuthenticatorActivity)) {//登录界面不需要注销
                IAuthApi authApi = ModuleApiManager.getAuthApi();
                // A logged-in user is logged out here and the auto-login preference is set to "1"
                // before the forced prompt appears.
                if (authApi.isLogin()) {
                    authApi.logout();
                    SharedPrefManager.getInstance(BaseApplication.Instance).setLoginAutoLogin("1");
                }
            }
            builder.setPositiveButton(UITools.getLocaleTextResource(R.string.update_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The progress prompt comes first because it dismisses this prompt.
                            // Then the permission and download flow starts.
                            showUpgradingAlert(upgradeInfo);
                            upgrade(upgradeInfo);
                        }
                    })
                    .setNegativeButton(UITools.getLocaleTextResource(R.string.close_app),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    CMBaseApplication.Instance.exit();
                                }
                            })
                    .setCancelable(false);
        } else {
            builder.setPositiveButton(UITools.getLocaleTextResource(R.string.update_now),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    upgrade(upgradeInfo);
                                }
                            })
                    .setNegativeButton(UITools.getLocaleTextResource(R.string.remind_later),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    dialog.dismiss();
                                }
                            })
                    .setCancelable(true);
        }
        // The dialog is created and shown 100 ms later on the UI handler. The activity is checked
        // again at that point because it may have finished in the meantime.
        final Activity finalActivity = activity;
        CMBaseApplication.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (finalActivity == null || finalActivity.isFinishing() || finalActivity.isDestroyed()) {
                    return;
                }
                hideAlertDialog();
                final AlertDialog ad = builder.create();
                ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                ad.show();

                // Remembered so the next hideAlertDialog call can dismiss it.
                lastUpgradeAlertDialog = ad;
            }
        }, 100);
    }

    protected static void hideAlertDialog() {
        // Any Throwable from dismissing is printed and swallowed, so callers always go on to show
        // their next dialog.
        try {
            if (lastUpgradeAlertDialog != null && lastUpgradeAlertDialog.isShowing()) {
                lastUpgradeAlertDialog.dismiss();
            }
            if (lastUpgradingAlertDialog != null && lastUpgradingAlertDialog.isShowing()) {
                lastUpgradingAlertDialog.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected static void upgrade(final UpgradeInfo upgradeInfo) {
        /**隐藏权限提示框*/
        PermissionDetector.hideDialog();

        // The download logic lives in the callback registered as the success callback for the
        // storage permission request made by requestEach below.
        new PermissionDetector(CMBaseApplication.currentActivity).setSuccessCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        // Tapping update again while a download runs only reopens the progress
                        // dialog instead of starting a second thread.
                        if (appUpgradeThread != null && appUpgradeThread.isAlive()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                AppUpgradeUtil.showProgressDialog();
                            }
                            return;
                        }

                        // Clears any old notification and advances record before the new thread
                        // copies it into curRecord.
                        cancel();

                        initNotification();

                        mNotificationCompatBuilder.setContentText(UITools.getLocaleTextResource(R.string.start_download));
                        // The maximum is 100 with determinate progress, so later updates pass the
                        // integer percentage directly.
                        mNotificationCompatBuilder.setProgress(100, 0, false);
                        {
                            Notification n = mNotificationCompatBuilder.build();
                            // FLAG_ONLY_ALERT_ONCE stops the repeated notify calls with the same
                            // id from alerting again.
                            n.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
                            nm.notify(NOTIFICATION_ID, n);
                        }

                        // The URL is built from the APP_UPGRADE base and the descriptor's url. Its
                        // last path segment becomes the local file name below.
                        final String downloadUrl = HttpRequestClient.packUrl(ATCompileUtil.APP_UPGRADE, upgradeInfo.url);

                        appUpgradeThread = new Thread() {
                            // The generation captured for this download. Any cancel() after this
                            // point makes record differ.
                            int curRecord = record;
                            int downloadPercent = 0;

                            public void run() {
                                try {
                                    // Shows the progress dialog and reports 0% on the UI thread
                                    // before the blocking request starts.
                                    CMBaseApplication.uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                AppUpgradeUtil.showProgressDialog();
                                            }
                                            onProgressChange(downloadPercent);
                                        }
                                    });

                                    OkHttpClient httpClient = CMOkHttpClientFactory.getGlobalOkHttpClient();
                                    okhttp3.Request.Builder reqBuilder = new okhttp3.Request.Builder().url(downloadUrl);
                                    // A blocking call on this background thread. A response that
                                    // is not successful throws with the body text as its message,
                                    // which the catch turns into a toast and onException.
                                    Response response = httpClient.newCall(reqBuilder.build()).execute();
                                    if (!response.isSuccessful()) {
                                        throw new Exception(response.body().string());
                                    }

                                    // The total size from the response, used as the divisor for
                                    // the percentage.
                                    long length = response.body().contentLength();
                                    InputStream is = response.body().byteStream();
                                    if (is != null) {
                                        File rootFile = new File(Environment.getExternalStorageDirectory(), "/download");
                                        if (!rootFile.exists() && !rootFile.isDirectory()) {
                                            rootFile.mkdir();
                                        }
                                        // Saved as <external storage>/download/<last URL segment>,
                                        // so a URL ending in /app-2.apk writes download/app-2.apk.
                                        // Any existing file with that name is deleted first.
                                        final File tempFile = new File(Environment.getExternalStorageDirectory(),
                                                "/download/" + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));

                                        if (tempFile.exists()) {//已经存在重名文件
                                            tempFile.delete();
                                        }

                                        FileOutputStream fos;
                                        // If the file cannot be created or opened, the response
                                        // stream is closed before the exception is rethrown to the
                                        // outer catch.
                                        try {
                                            tempFile.createNewFile();
                                            fos = new FileOutputStream(tempFile);
                                        } catch (Exception e) {
                                            is.close();
                                            throw e;
                                        }

                                        BufferedInputStream bis = new BufferedInputStream(is);

                                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                                        byte data[] = new byte[1024 * 1024];// 1M read buffer
                                        int read;
                                        long count = 0L;
                                        try {
                                        while ((read = bis.read(data)) != -1) {
                                            bos.write(data, 0, read);

                                            // The chunk just read is still written before the
                                            // check. Once cancel() has advanced record the loop
                                            // stops, and the finally block below still closes all
                                            // four streams.
                                            if (curRecord != record) {
                                                break;
                                            }

                                            count += read;
                                            // Example: 3,500,000 of 10,000,000 bytes gives 35. A
                                            // UI update is posted only when this whole-number
                                            // percent changes, not for every chunk.
                                            int percent = (int) ((double) count / length * 100);
                                            if (percent != downloadPercent) {
                                                downloadPercent = percent;
                                                // The posted Runnable reads downloadPercent when it
                                                // runs, so it may show a newer value than the one
                                                // that triggered the post.
                                                CMBaseApplication.uiHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        onProgressChange(downloadPercent);
                                                        mNotificationCompatBuilder
                                                                .setContentText(UITools.getLocaleTextResource(R.string.have_download) + downloadPercent
                                                                        + "%");
                                                        mNotificationCompatBuilder.setProgress(100, downloadPercent,
                                                                false);
                                                        Notification n = mNotificationCompatBuilder.build();
                                                        n.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
                                                        nm.notify(NOTIFICATION_ID, n);
                                                    };
                                                });
                                            }
                                        }

                                        bos.flush();
                                        fos.flush();
                                        } finally {
                                        // Runs whether the loop ended normally, broke on cancel or
                                        // threw, so the response and the file are always closed.
                                        is.close();
                                        bis.close();
                                        bos.close();
                                        fos.close();
                                        }

                                        // Listeners get onFinish here and the list is cleared. The
                                        // second appUpgradeFinish in the finally block reaches
                                        // only listeners added after this point.
                                        appUpgradeFinish();
                                        // A download cancelled during the copy is not installed.
                                        // Otherwise, after 150 ms on the UI thread, the
                                        // notification is removed and the installer is opened.
                                        if (curRecord == record) {
                                            CMBaseApplication.uiHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    nm.cancel(NOTIFICATION_ID);

                                                    install(tempFile);
                                                }
                                            }, 150);
                                        }
                                    }
                                } catch (final Exception e) {
                                    // Any failure, from the request through file writing, ends
                                    // here with a long toast and onException for the listeners.
                                    e.printStackTrace();
                                    CMBaseApplication.Instance.postToast(
                                            UITools.getLocaleTextResource(R.string.download_update_file_fail), Toast.LENGTH_LONG);
                                    appUpgradeException(e);
                                } finally {
                                    // Always runs. It clears the thread marker so upgrade can
                                    // start again, and cancels the notification, which also
                                    // advances record. For a forced update it shows the prompt
                                    // again, whether the download succeeded or not.
                                    appUpgradeThread = null;
                                    cancel();
                                    //如果升级信息是强制升级,下载结束后再次提示
                                    if (upgradeInfo.isMustUpgrade()) {
                                        showAlert(upgradeInfo, CMBaseApplication.currentActivity);
                                    }

                                    appUpgradeFinish();
                                }
                            }
                        };
                        appUpgradeThread.start();
                    }
                }
        ).requestEach(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                );
    }

    public static void addAppUpgradeListener(AppUpgradeUtil.AppUpgradeListener tempListener) {
        // Null is ignored. Adding the same listener twice keeps both entries, so it will be called
        // twice.
        if (tempListener == null) return;
        appUpgradeListener.add(tempListener);
    }

    public static void removeAppUpgradeListener(AppUpgradeUtil.AppUpgradeListener tempListener) {
        // Removes one occurrence. Null is ignored, and a listener that is not registered leaves
        // the list unchanged.
        if (tempListener == null) return;

        appUpgradeListener.remove(tempListener);
    }

    private static void appUpgradeException(Exception e) {
        // Called on the download thread, so listeners must post any UI work themselves.
        for (AppUpgradeUtil.AppUpgradeListener tempListener : appUpgradeListener) {
            tempListener.onException(e);
        }
    }

    private static void appUpgradeFinish(){
        // Each registered listener gets onFinish once, then all are dropped. A listener must be
        // registered again for the next download.
        for (AppUpgradeUtil.AppUpgradeListener tempListener : appUpgradeListener) {
            tempListener.onFinish();
        }
        appUpgradeListener.clear();
    }


    private static void onProgressChange(int downloadPercent) {
        // Called from Runnables on the UI handler, once at 0% and then on each whole-percent
        // change.
        for (AppUpgradeUtil.AppUpgradeListener tempListener : appUpgradeListener) {
            tempListener.onProgressChange(downloadPercent);
        }
    }

    protected static void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 由于没有在Activity环境下启动Activity,设置下面这个
        intent.setAction(Intent.ACTION_VIEW);
        // The file URI comes from UriUtil.fromFile, and FLAG_GRANT_READ_URI_PERMISSION lets the
        // installer activity read it.
        intent.setDataAndType(UriUtil.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        CMBaseApplication.Instance.startActivity(intent);
    }

    protected static void cancel() {
        // Has no effect until initNotification has created nm. Otherwise it advances the download
        // generation and removes the progress notification.
        if (nm != null) {
            record++;
            nm.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Parses the cached descriptor. It returns null when nothing is cached or when parsing throws,
     * for example when the cached XML has no url.
     */
    public static UpgradeInfo getLocalUpgradeInfo() {
        try {
            String xml = SP.getString("xml", null);
            if (TextUtils.isEmpty(xml)) return null;
            return parseUpgradeInfo(xml);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Makes blocking execute calls, so it must run off the main thread. On any exception it
     * returns null and leaves the cache unchanged.
     */
    public static UpgradeInfo getRemoteUpgradeInfo() {
        try {
            String url = ATCompileUtil.UPDATE_XML;

            IAuthApi authApi = ModuleApiManager.getAuthApi();
            // For a logged-in user, the default UPDATE_XML may be replaced by sourceUrl from the
            // device version endpoint. An unsuccessful response, or a result without sourceUrl,
            // keeps the default. An exception in that call ends the whole method with null.
            if (authApi.isLogin()) {
                okhttp3.Request.Builder reqBuilder = new okhttp3.Request.Builder().url(HttpRequestClient.packUrl(ATCompileUtil.UAM_API_URL, "v1/devices/version/info"));
                Response response = CMOkHttpClientFactory.getGlobalOkHttpClient()
                        .newCall(reqBuilder.build())
                        .execute();
                if (response.isSuccessful()) {
                    String responseText = response.body().string();
                    DataResult2<Map> dataResult = GsonFactory.getGson().fromJson(responseText, DataResult2.class);
                    if (dataResult.isSuccess() && dataResult.getData() != null && dataResult.getData().containsKey("sourceUrl")) {
                        url = (String) dataResult.getData().get("sourceUrl");
                    }
                }
                response.close();
            }

            okhttp3.Request.Builder reqBuilder = new okhttp3.Request.Builder().url(url);
            Response response = CMOkHttpClientFactory.getGlobalOkHttpClient()
                    .newCall(reqBuilder.build())
                    .execute();
            // The body is read before the status check so that an error body can become the
            // exception message.
            String responseText = response.body().string();
            if (!response.isSuccessful()) {
                throw new Exception(responseText);
            }

            UpgradeInfo upgradeInfo = parseUpgradeInfo(responseText);
            // Written only after parsing succeeded, so the cache holds only XML that parsed.
            // commit() writes synchronously on this thread.
            SP.edit().putString("xml", responseText).commit();

            return upgradeInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads version, minVersion and url from the first matching elements anywhere in the document.
     * A missing element evaluates to an empty string, not to the default: version then makes
     * parseInt throw, minVersion becomes 0, and an empty url throws.
     */
    public static UpgradeInfo parseUpgradeInfo(String xml) throws Exception {
        InputStream is = new ByteArrayInputStream(xml.getBytes());

        DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
        domfac.setValidating(false);
        domfac.setExpandEntityReferences(false);
        // If the parser rejects this feature, the error is printed and parsing continues without
        // it.
        try {
            // 禁止DOCTYPE,防止外部实体注入
            domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder dombuilder = domfac.newDocumentBuilder();
        Document doc = dombuilder.parse(is);

        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();

        // Example:
        // <update><version>15</version><minVersion>12</minVersion><url>app.apk</url></update>
        // yields version 15, minVersion 12 and url app.apk.
        String minVersionString = getXPathString(xpath, "//minVersion", doc, "0");

        UpgradeInfo upgradeInfo = new UpgradeInfo();
        upgradeInfo.version = Integer.parseInt(getXPathString(xpath, "//version", doc, "0"));
        if (TextUtils.isEmpty(minVersionString)) {
            upgradeInfo.minVersion = 0;
        } else {
            upgradeInfo.minVersion = Integer.parseInt(minVersionString);
        }
        upgradeInfo.url = getXPathString(xpath, "//url", doc, null);
        if (TextUtils.isEmpty(upgradeInfo.url)) throw new Exception("upgradeInfo.url is null");

        return upgradeInfo;
    }

    /**
     * Returns the string value of the expression and prints it to stdout. The default is used only
     * when the evaluation throws.
     */
    static String getXPathString(XPath xpath, String expression, Object item, String defaultValue)
            throws XPathExpressionException {
        try {
            String val = (String) xpath.evaluate(expression, item, XPathConstants.STRING);
            System.out.println(expression + ":" + val);
            return val;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Two infos are equal when version, minVersion and url all match. TextUtils.equals treats two
     * null urls as equal.
     */
    public static class UpgradeInfo {
        public int version;
        public int minVersion;
        public String url;

        @Override
        public boolean equals(Object o) {
            if (o == null) return false;
            if (o instanceof UpgradeInfo) {
                UpgradeInfo other = (UpgradeInfo) o;
                return this.version == other.version && this.minVersion == other.minVersion
                        && TextUtils.equals(this.url, other.url);
            }
            return false;
        }

        public boolean isNeedUpgrade() {
            // Strictly below, so an installed versionCode equal to version needs no upgrade.
            return AppGlobal.versionCode < version;
        }

        public boolean isMustUpgrade() {
            return AppGlobal.versionCode < minVersion;
        }
    }
}
