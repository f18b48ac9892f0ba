/*
 * Fills every IAppApi call with a no-op that logs through doNothing. Lookups return null,
 * existence checks return false, and getApps returns an empty Observable. All other calls do
 * nothing but log.
 */
package com.quaviro.sled.module.empty;

import android.content.Context;
import android.content.Intent;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.module.IAppApi;
import com.quaviro.sled.util.Method;
import io.reactivex.Observable;
import java.util.HashMap;
import java.util.List;

/**
 * Stands where the app module is left out: no apps to find, start or install.
 */
public class EmptyAppApi extends EmptyApi implements IAppApi {

    @Override
    public String getModuleName() {
        // Used in doNothing's warning, which reads "App module is not enabled, call ignored: …".
        return "App";
    }

    @Override
    public AppModel getAppModel(Context context, String appCode) throws Throwable {
        // Throws nothing despite its signature; callers get null, as if no app with that code
        // existed.
        doNothing();
        return null;
    }

    @Override
    public AppModel getRemoteAppModel(Context context, String appCode, String devTag) throws Throwable {
        doNothing();
        return null;
    }

    @Override
    public boolean isExistsApp(Context context, AppModel appModel) {
        doNothing();
        // False makes the app count as not installed for every isExistsApp overload.
        return false;
    }

    @Override
    public boolean isExistsApp(Context context, AppModel appModel, String devtag) {
        doNothing();
        return false;
    }

    @Override
    public boolean isExistsApp(Context context, String appCode) {
        doNothing();
        return false;
    }

    @Override
    public void preInstallApps(Context context) {
        doNothing();
    }

    @Override
    public void initLinkNativeParams(Context context, Intent intent) {
        doNothing();
    }

    @Override
    public Observable<DataResult2<List<AppModel>>> getApps(List<String> appCodes, List<String> devtags) {
        doNothing();
        // Completes at once without emitting, so subscribers get completion only and never a list.
        return Observable.empty();
    }

    @Override
    public void startApp(Context context, AppModel appModel) {
        doNothing();
    }

    @Override
    public void startApp(Context context, AppModel appModel, HashMap<String, String> params) {
        doNothing();
    }

    @Override
    public void startApp(Context context, StartAppParamsContext startAppParamsContext) {
        doNothing();
    }

    @Override
    public void downloadApp(Context context, AppModel appModel) {
        doNothing();
    }

    @Override
    public void downloadApp(Context context, AppModel appModel, DownloadListener listener) {
        doNothing();
    }

    @Override
    public void installApp(Context context, AppModel appModel) {
        doNothing();
    }

    @Override
    public void startBingoTouchApp(Context context, String appCode, String appUrl, String appExtend, HashMap<String, String> params) {
        doNothing();
    }

    @Override
    public void gotoClearApp(Context context) {
        doNothing();
    }

    @Override
    public void gotoAppDetail(Context context, AppModel appModel) {
        doNothing();
    }

    @Override
    public void gotoAppDetail(Context context, String appCode) {
        doNothing();
    }

    @Override
    public String getNewAppNum() {
        doNothing();
        // Null, not a count, so callers must handle a missing number.
        return null;
    }

    @Override
    public void checkAppVersion(AppModel localAppModel, DownloadListener downloadListener, Method.Action success, Method.Action failure) {
        doNothing();
    }

    @Override
    public void startDesktopActivity(Context context) {
        doNothing();
    }

    @Override
    public void startAppMarketActivity(Context context) {
        doNothing();
    }

}
