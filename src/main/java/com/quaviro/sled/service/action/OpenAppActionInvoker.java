/*
 * Turns an open-app action into a start request for the app module. It reads codes, a URL and
 * flags from the action's params, copies every param into the app's own parameter map, and fills a
 * StartAppParamsContext. A bound service makes the app run under that service's task affinity, and
 * an explicit isRunOnTaskAffinity param overrides that choice. The start is wrapped so it can wait
 * for a VPN connection and, for security "face", a face check before startApp runs. The open-app
 * log entry is written at the end of invoke.
 */
package com.quaviro.sled.service.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import bingo.lightapp.ICallback;
import bingo.link.appcontainer.serviceapi.MainAppServiceApi;

import com.quaviro.app.AppDataServiceApi;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.download.DownloadListener;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.module.IAppApi;
import com.quaviro.sled.module.IFaceVerifyApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OpenAppActionInvoker extends BaseActionInvoker {

    public OpenAppActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Throwable {
        String eCode = params.getProperty("eCode");
        String appCode = params.getProperty("appCode");
        String appUrl = params.getProperty("appUrl");
        HashMap<String, String> appParam = new HashMap<String, String>();
        // Keys and values are stored through toString, so the started app receives the whole param
        // set as strings, including eCode, appCode, appUrl and the control flags.
        for(Map.Entry<Object, Object> entry : params.entrySet()) {
            appParam.put(entry.getKey().toString(), entry.getValue().toString());
        }

        // Both display flags default to on, and only the exact string "0" turns one off. "false"
        // or an empty value still shows the progress dialog.
        boolean withProgressDialog = true;
        if("0".equals(params.getProperty("withProgressDialog")))
            withProgressDialog = false;

        boolean takeScreenShot = true;
        if("0".equals(params.getProperty("takeScreenShot")))
            takeScreenShot = false;

        // extra serves as the download listener only when it is a DownloadListener; otherwise null
        // is passed.
        DownloadListener listener = null;
        if(extra instanceof DownloadListener) {
            listener = (DownloadListener)extra;
        }

        IAppApi.StartAppParamsContext startAppParamsContext = new IAppApi.StartAppParamsContext();
        // When the action gives no eCode (null or empty), the logged-in user's eCode is used, and
        // that same value is later written to the open-app log.
        if(TextUtils.isEmpty(eCode)) {
            eCode = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getECode();
        }
        startAppParamsContext.seteCode(eCode);
        startAppParamsContext.setAppCode(appCode);
        startAppParamsContext.setAppUrl(appUrl);
        startAppParamsContext.setParam(appParam);
        startAppParamsContext.setTakeScreenShot(takeScreenShot);
        startAppParamsContext.setWithProgressDialog(withProgressDialog);
        startAppParamsContext.setListener(listener);

        // A bound service model supplies the affinity id, title and icon URL, and switches the app
        // to run on that task affinity by default.
        if(this.bindServiceModel != null){
            startAppParamsContext.setTaskAffinityId(bindServiceModel.getId());
            startAppParamsContext.setAppTitle(bindServiceModel.getName());
            startAppParamsContext.setAppIconUri(HttpRequestClient.getFileUrl(bindServiceModel.getIcon()));
            startAppParamsContext.setRunOnTaskAffinity(true);
        }

        // An explicit isRunOnTaskAffinity param wins over the default set above, even with a bound
        // service. "1" turns it on, and any other value, such as "0" or "true", turns it off.
        if(appParam.containsKey("isRunOnTaskAffinity")){
            boolean isRunOnTaskAffinity = "1".equals(appParam.get("isRunOnTaskAffinity"));
            startAppParamsContext.setRunOnTaskAffinity(isRunOnTaskAffinity);
        }

        boolean isCheckVPn = false;
        // A VPN connect is requested only when connectVPN is exactly "1". An absent key or any
        // other value skips it.
        if(params.containsKey("connectVPN") && "1".equals(params.getProperty("connectVPN", "0"))){
            isCheckVPn = true;
        }

        // A missing security key becomes the empty string, which matches no check and so starts
        // the app directly.
        final String security;
        if(params.containsKey("security")){
            security = params.getProperty("security");
        } else {
            security = "";
        }

        // A result hook is attached only when the context is a BaseActivity and extra is an
        // ICallback. On RESULT_OK it reports success with the "result" extra, or with null if no
        // Intent came back. Other result codes report nothing.
        if(context instanceof BaseActivity && extra instanceof ICallback){
            final ICallback callback = (ICallback)extra;
            startAppParamsContext.setActivityResultAction(new BaseActivity.ActivityResultActionStatic((BaseActivity)context) {
                @Override
                public void run(Integer requestCode, Integer resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        Object result = null;
                        if(data != null){
                            result = data.getSerializableExtra("result");
                        }
                        callback.success(result);
                    }
                }
            });
        }

        final String securityType = security;

        // coreAction holds the start so it can run at once or be handed to the VPN client as its
        // continuation, and its JSONObject argument is ignored. With security "face" and an
        // Activity context, startApp runs only from the face-verify callback. A context that is
        // not an Activity skips the face check.
        final Method.Action1<JSONObject> coreAction = new Method.Action1<JSONObject>() {
            @Override
            public void invoke(JSONObject jsonObject) {

                if ("face".equals(securityType) && context instanceof Activity) {

                    ModuleApiManager.getFaceVerifyApi().getFaceData((Activity) context,
                            IFaceVerifyApi.UseFor.Security, null,
                            new Method.Action2<Activity,JSONObject>() {

                                @Override
                                public void invoke(Activity activity, JSONObject jsonObject) {
                                    ModuleApiManager.getAppApi().startApp(context, startAppParamsContext);
                                }
                            }, null, null);
                } else {
                    ModuleApiManager.getAppApi().startApp(context, startAppParamsContext);
                }

            }
        };

        // Without a VPN request, coreAction runs at once with a null argument.
        if(isCheckVPn){
            ModuleApiManager.getVpnClientApi().connectVpn(isCheckVPn, this.context, coreAction);
        } else {
            coreAction.invoke(null);
        }

        //聚合应用日志记录
        MainAppServiceApi api = (MainAppServiceApi) AppDataServiceApi.getInstance().getRemoteAppServiceApi();
        // The log gets the eCode after the fallback above, so an action without eCode is logged
        // under the user's own code.
        api.writeOpenAppLog(eCode, appCode);
    }

    @Override
    public void tryInvoke() throws Exception {
        // Any Throwable from invoke is printed and swallowed here, so callers of tryInvoke see no
        // failure from a failed start.
        try {
            invoke();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
