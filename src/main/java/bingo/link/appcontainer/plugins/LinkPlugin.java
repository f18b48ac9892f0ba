/*
 * Bridges a script-hosted app container to native Android features: each @NativeMethod takes a
 * parameter map and an ICallbackContext, does the native work (contact selectors, map navigation,
 * Wi-Fi scanning, settings, login data, app packages) and answers through success or error. Global
 * events reach the script through nativePluginChannel.fireGlobalEvent only after onEventRegist has
 * attached the matching message listener or local broadcast receiver, and onEventUnregist detaches
 * it. Methods that open another screen either register an activity result intercept before calling
 * startActivityForResult or hand a selection listener to the selector intent. Script functions
 * registered as service or builtin actions are kept in two name-keyed maps and run on a background
 * scheduler when matching BGEventBus events arrive; destroy clears both maps and leaves the bus.
 */
package bingo.link.appcontainer.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import bingo.lightapp.ICallback;
import bingo.link.appcontainer.LinkAppFragment;
import bingo.link.appcontainer.db.AppModelImpl;
import bingo.touch.link.BingoTouchHelper;

import com.quaviro.app.AppDataHandler;
import com.quaviro.app.IAppModel;
import com.quaviro.app.installer.AppInstaller;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.json.JsonDeparse;
import com.quaviro.json.JsonParse;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.activity.result.IActivityResultIntercept;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.methodobj.IMethodObj;
import com.quaviro.nativeplugin.plugins.NativePluginHandlerRegister;
import com.quaviro.nativeplugin.plugins.PluginHandlerAbstract;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.FlutterApp;
import com.quaviro.sled.SafeClient.SafeClientManager;
import com.quaviro.sled.SafeClient.SimpleSafeClientCheckListener;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.TabActivity;
import com.quaviro.sled.analytic.EventLogHelper;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.authentication.PermissionInfo;
import com.quaviro.sled.common.R;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.eventbus.event.BuiltinActionEvent;
import com.quaviro.sled.eventbus.event.ServiceActionEvent;
import com.quaviro.sled.eventbus.event.TestEvent;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.StorageFileDetailFragment;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.model.EntityFieldModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.model.UserSettingModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.messageCenterApi.IMessageCenterApi;
import com.quaviro.sled.util.ConvertUtil;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.IPAddressUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.PermissionDetector;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UserSettingUtil;
import com.quaviro.sled.util.Util;
import com.quaviro.utils.MapUtil;
import com.quaviro.utils.exception.PromptException;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.extension.GsonFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

@NativePluginHandlerRegister(pluginName = LinkPlugin.PLUGIN_CODE)
public class LinkPlugin extends PluginHandlerAbstract {

    /**
     * Plugin name read by the registration annotation above; changing it changes the name scripts
     * must use to reach every method here.
     */
    public static final String PLUGIN_CODE = "link";

    /**
     * Message-center listener attached only while the script listens for "receiveMessage"; each
     * processed DMessageModel is turned into a map via its JSON form and fired under the "msg"
     * key.
     */
    IMessageCenterApi.IMessageProcessorListener messageProcessorListener = new IMessageCenterApi.IMessageProcessorListener() {
        @Override
        public void onProcess(DMessageModel msg) {
            // Any conversion or delivery failure is caught and printed, so it does not propagate
            // back into the message center caller that invoked onProcess.
            try {
                Map<String, Object> ret = new HashMap<>();
                ret.put("msg", ConvertUtil.jsonObjectToMap(msg.toJSON()));
                nativePluginChannel.fireGlobalEvent("receiveMessage", ret);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Attaches the native source for a script event name; each case here has a matching detach
     * case in onEventUnregist, and an unrecognised name is ignored in both.
     */
    @Override
    protected void onEventRegist(String action) {
        switch (action) {
            case "receiveMessage":
                ModuleApiManager.getMsgCenterApi().addProcessorListener(messageProcessorListener);
                break;
            case "tabClick":
                // Both the plain tab click action and the toggle-page click action feed the same
                // receiver, so the script sees them as one "tabClick" event.
                IntentFilter intentFilterTC = new IntentFilter();
                intentFilterTC.addAction(TabActivity.CLICK_ACTION);
                intentFilterTC.addAction(TabActivity.TOGGLE_PAGE_CLICK_ACTION);
                BaseApplication.Instance.registerLocalBroadcastReceiver(tabClickReceiver, intentFilterTC);
                break;
            case "systemDataSyncStateChange":
                IntentFilter intentFilterRSC = new IntentFilter();
                // The broadcast action is taken from the settings module at registration time
                // rather than a constant, so the filter follows whatever action that module
                // broadcasts.
                intentFilterRSC.addAction(ModuleApiManager.getSettingApi().getSyncStateBroadcastAction());
                BaseApplication.Instance.registerLocalBroadcastReceiver(systemDataSyncStateReceiver, intentFilterRSC);
                break;
            case "serverConfigChanged":
                BaseApplication.Instance.registerLocalBroadcastReceiver(serverConfigChangedReceiver, new IntentFilter(CommonStatic.ACTION_SERVER_CONFIG_CHANGED));
                break;
        }
    }

    /**
     * Detaches exactly the listener or receiver instance attached in onEventRegist; the same field
     * instances must be used so the unregistration matches.
     */
    @Override
    protected void onEventUnregist(String action) {
        switch (action) {
            case "receiveMessage":
                ModuleApiManager.getMsgCenterApi().removeProcessorListener(messageProcessorListener);
                break;
            case "tabClick":
                BaseApplication.Instance.unregisterLocalBroadcastReceiver(tabClickReceiver);
                break;
            case "systemDataSyncStateChange":
                BaseApplication.Instance.unregisterLocalBroadcastReceiver(systemDataSyncStateReceiver);
                break;
            case "serverConfigChanged":
                BaseApplication.Instance.unregisterLocalBroadcastReceiver(serverConfigChangedReceiver);
                break;
        }
    }

    /**
     * Forwards tab click broadcasts as "tabClick" with the tab key and checked flag; isChecked
     * defaults to false when the extra is absent.
     */
    BroadcastReceiver tabClickReceiver = new BroadcastReceiver() {

        long previousReceiveTime = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            long time = System.currentTimeMillis();
            // Drops a broadcast arriving within 100 ms of the last accepted one; with accepted
            // times at 1000 and arrivals at 1050 and 1120, the 1050 one is dropped and 1120 passes
            // because only accepted broadcasts update previousReceiveTime.
            if (time - previousReceiveTime < 100) return;
            previousReceiveTime = time;
            String tabKey = intent.getStringExtra("tabKey");
            boolean isChecked = intent.getBooleanExtra("isChecked", false);
            Map<String, Object> ret = new HashMap<>();
            ret.put("tabKey", tabKey);
            ret.put("isChecked", isChecked);
            nativePluginChannel.fireGlobalEvent("tabClick", ret);
        }
    };

    /**
     * Forwards data-sync state broadcasts as "systemDataSyncStateChange" carrying isSuccess, which
     * defaults to false when the extra is missing, with the same 100 ms debounce as the tab
     * receiver.
     */
    BroadcastReceiver systemDataSyncStateReceiver = new BroadcastReceiver() {

        long previousReceiveTime = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            long time = System.currentTimeMillis();
            if (time - previousReceiveTime < 100) return;
            previousReceiveTime = time;
            Map<String, Object> params = new HashMap<>();
            boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
            params.put("isSuccess", isSuccess);
            nativePluginChannel.fireGlobalEvent("systemDataSyncStateChange", params);
        }
    };

    /**
     * Fires "serverConfigChanged" with no payload and no debounce; the script is expected to call
     * getServerConfigs to read the new values.
     */
    BroadcastReceiver serverConfigChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            nativePluginChannel.fireGlobalEvent("serverConfigChanged", null);
        }
    };

    /**
     * Hands a discovery action to the discovery module together with optional default parameters
     * flattened to strings; no callback is invoked here.
     */
    @NativeMethod
    public void invokeAction(Map params, final ICallbackContext callbackContext) throws Throwable {

        String action = (String) params.get("action");
        Map<String, String> defaultParams = null;
        try {
            // defaultParams stays null when the key is absent, which is passed through unchanged
            // to invoke.
            if (params.containsKey("defaultParams")) {
                defaultParams = new HashMap<>();
                Map<String, Object> map = (Map<String, Object>) params.get("defaultParams");
                Set<String> set = map.keySet();
                for (String key : set) {
                    Object value = map.get(key);
                    // Values are stringified while nulls are kept, so {"page": 2, "tag": null}
                    // becomes {"page": "2", "tag": null}; if the cast or iteration fails the error
                    // is printed and a partially filled map is still used.
                    defaultParams.put(key, value == null ? null : value.toString());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        ModuleApiManager.getDiscoveryApi().invoke(nativePluginChannel.getContext(), action, defaultParams);
    }

    /**
     * Passes the message string straight to the tab activity's static badge updater without
     * answering the callback.
     */
    @NativeMethod
    public void updateTabBadge(String message, final ICallbackContext callbackContext) throws Throwable {
        TabActivity.updateTabBadge(message);
    }

    /**
     * Reloads the server configuration from the network on an io scheduler thread so the calling
     * thread is not blocked.
     */
    @NativeMethod
    public void loadServerConfig(Map params, final ICallbackContext callbackContext) throws Throwable {
        // The callback is answered inside subscribe before the emitter signals completion or
        // error; the subscriber's error handler only prints, which keeps the emitted error from
        // going undelivered.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                try {
                    ServerConfigManager.loadRemote();
                    callbackContext.success();
                    emitter.onComplete();
                } catch (Throwable e) {
                    e.printStackTrace();
                    callbackContext.error();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(o -> {}, t -> t.printStackTrace());
    }

    /**
     * Forwards seven string fields to the event log helper; any key missing from params arrives
     * there as null, and success is reported immediately after the call returns.
     */
    @NativeMethod
    public void addAnalysisLog(Map params, final ICallbackContext callbackContext) throws Throwable {
        String moduleCategory = (String) params.get("moduleCategory");
        String moduleName = (String) params.get("moduleName");
        String eventType = (String) params.get("eventType");
        String eventEntry = (String) params.get("eventEntry");
        String eventParams = (String) params.get("eventParams");
        String targetId = (String) params.get("targetId");
        String targetName = (String) params.get("targetName");
        EventLogHelper.onEvent(moduleCategory, moduleName, eventType, eventEntry, eventParams, targetId, targetName);
        callbackContext.success();
    }

    /**
     * Asks the safe client whether the requested security level is enabled for this package and
     * maps the answer onto the callback.
     */
    @NativeMethod
    public void checkSecurityWithSafeClient(Map params, final ICallbackContext callbackContext) throws Throwable {

        // securityType falls back to the compile-time LINK_SAFE_LEVEL when the script does not
        // supply one.
        int securityType = Util.getMapValue(params, "securityType", (Integer)ATCompileUtil.ATGlobal.LINK_SAFE_LEVEL).intValue();
        SafeClientManager.getSafeClient().checkEnable(securityType, AppGlobal.packageName, new SimpleSafeClientCheckListener(getActivity()){

            @Override
            public void onReady(boolean success, int errorCode, String errorString) throws RemoteException {
                // A failed readiness report answers with error; a successful one answers with
                // success.
                super.onReady(success, errorCode, errorString);
                if (success){
                    callbackContext.success();
                }else {
                    callbackContext.error();
                }
            }

            @Override
            public void onResult(boolean enable, int errorCode, String errorString) throws RemoteException {
                super.onResult(enable, errorCode, errorString);
                if (enable){
                    callbackContext.success();
                }else {
                    callbackContext.error();
                }
            }

            @Override
            public void onStartConnect() throws RemoteException {
                super.onStartConnect();
            }

            @Override
            public void onProgressUpdate() throws RemoteException {
                super.onProgressUpdate();
            }
        });
    }

    /**
     * Requests the fine location permission, then returns the current connection details and the
     * visible access points as a JSON string; a denied permission answers with error and no
     * payload.
     */
    @NativeMethod
    public void getWifiList(Map params, final ICallbackContext callbackContext) throws Throwable {

        new PermissionDetector(getActivity())
                .setSuccessCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        // The same error payload is reused for both the missing-manager case and
                        // the Wi-Fi-disabled case, so the script cannot tell them apart.
                        final JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("errorCode", 0);
                            jsonObject.put("errorMsg", "Wifi is not available");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        WifiManager wifiManager = (WifiManager) getActivity().getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        // Either exit returns before any scan is started.
                        if (wifiManager == null) {
                            callbackContext.error(jsonObject.toString());
                            return;
                        }
                        if (!wifiManager.isWifiEnabled()) {
                            callbackContext.error(jsonObject.toString());
                            return;
                        }
                        WifiInfo connectionWifiInfo = wifiManager.getConnectionInfo();

                        JsonObject callbackObject = new JsonObject();
                        JsonObject connectionInfo = new JsonObject();

                        // Connection fields are filled only when the supplicant handshake has
                        // completed; otherwise connectionInfo is sent as an empty object rather
                        // than omitted.
                        if (connectionWifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                            connectionInfo.addProperty("ssid", connectionWifiInfo.getSSID());
                            connectionInfo.addProperty("bssid", connectionWifiInfo.getBSSID());
                            connectionInfo.addProperty("rssi", connectionWifiInfo.getRssi());
                            connectionInfo.addProperty("ipAddress", IPAddressUtil.intToIp(connectionWifiInfo.getIpAddress()));
                            connectionInfo.addProperty("networkId", connectionWifiInfo.getNetworkId());
                        }
                        callbackObject.add("connectionInfo", connectionInfo);

                        // startScan only starts a scan; getScanResults returns the results the
                        // system already holds at that moment, which may predate the new scan.
                        wifiManager.startScan();
                        List<ScanResult> scanResults = wifiManager.getScanResults();
                        // A null result list is replaced by an empty one so wifiList is always
                        // present, possibly as an empty array.
                        if (scanResults == null) {
                            scanResults = new ArrayList<>();
                        }
                        JsonArray wifiList = new JsonArray();
                        for (ScanResult scanResult : scanResults) {
                            JsonObject wifiJsonObject = new JsonObject();
                            wifiJsonObject.addProperty("ssid", scanResult.SSID);
                            wifiJsonObject.addProperty("bssid", scanResult.BSSID);
                            wifiJsonObject.addProperty("rssi", scanResult.level);
                            wifiList.add(wifiJsonObject);
                        }
                        callbackObject.add("wifiList", wifiList);

                        callbackContext.success(callbackObject.toString());
                    }
                })
                .setNotGrantedPermissionsCallback(new Method.Action1<List<String>>() {
                    @Override
                    public void invoke(List<String> permissions) {
                        callbackContext.error();
                    }
                })
                .requestEach(Manifest.permission.ACCESS_FINE_LOCATION);


    }

    /**
     * Maps the type string to an activity orientation: "portrait", "landscape", or "auto" which
     * means the system chooses.
     */
    @NativeMethod
    public void setScreenOrientation(Map params, final ICallbackContext callbackContext) throws Throwable {
        String type = (String) params.get("type");
        int requestOrientation;
        if ("portrait".equals(type)) {
            requestOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ("landscape".equals(type)) {
            requestOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if ("auto".equals(type)) {
            requestOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } else {
            // Any other value, including null, throws before the activity is touched, so the
            // orientation is left as it was.
            throw new PromptException("unkonw type!");
        }
        nativePluginChannel.getActivity().setRequestedOrientation(requestOrientation);
        callbackContext.success();
    }

    /**
     * Opens the organisation user single selector for orgId and answers with the chosen user's id
     * and name once the selector returns.
     */
    @NativeMethod
    public void startOrganUserSingleSelector(Map params, final ICallbackContext callbackContext) throws Throwable {
        String title = (String) params.get("title");
        String orgId = (String) params.get("orgId");
        List userIgnoreArray = (List) params.get("userIgnoreList");
        List userFixSelectedArray = (List) params.get("userFixSelectedList");

        IContactApi.SelectorParamContext paramContext = new  IContactApi.SelectorParamContext();
        paramContext.setTitle(title);
        // The ignore and fixed-selected lists are optional; when absent the param context keeps
        // its own defaults.
        if(userIgnoreArray != null){
            paramContext.setUserIgnoreList(new ArrayList<String>(userIgnoreArray));
        }
        if(userFixSelectedArray != null){
            paramContext.setUserFixSelectedList(new ArrayList<String>(userFixSelectedArray));
        }

        Intent intent = ModuleApiManager.getContactApi().makeContactOrganUserSingleSelectorIntent(getContext(), orgId, paramContext, null);
        // The intercept must be registered before the activity is started so the result is routed
        // to this callback; the request code is not checked.
        addActivityResultIntercept((int requestCode, int resultCode, Intent data)->{
            // A cancelled selector or one returning no data answers with error; a present result
            // answers with id and name, either of which may be null if the extra is missing.
            if (resultCode != Activity.RESULT_OK || data == null) {
                callbackContext.error();
                return;
            }
            String id = data.getStringExtra("id");
            String name = data.getStringExtra("name");
            Map result = new HashMap();
            result.put("id", id);
            result.put("name", name);
            callbackContext.success(result);
        });

        // Request code 0 is shared by several methods here; matching relies on the registered
        // intercept rather than the code.
        nativePluginChannel.getActivity().startActivityForResult(intent, 0);
    }

    /**
     * Same flow as the single selector, but the result is a "user" list of {userId, name} maps
     * built from the serialized selector models.
     */
    @NativeMethod
    public void startOrganUserMultiSelector(Map params, final ICallbackContext callbackContext) throws Throwable {
        String title = (String) params.get("title");
        String orgId = (String) params.get("orgId");
        List userIgnoreArray = (List) params.get("userIgnoreList");
        List userFixSelectedArray = (List) params.get("userFixSelectedList");

        IContactApi.SelectorParamContext paramContext = new  IContactApi.SelectorParamContext();
        paramContext.setTitle(title);
        if(userIgnoreArray != null){
            paramContext.setUserIgnoreList(new ArrayList<String>(userIgnoreArray));
        }
        if(userFixSelectedArray != null){
            paramContext.setUserFixSelectedList(new ArrayList<String>(userFixSelectedArray));
        }

        Intent intent = ModuleApiManager.getContactApi().makeContactOrganUserMulitSelectorIntent(getContext(), orgId, paramContext, null);
        addActivityResultIntercept((int requestCode, int resultCode, Intent data)->{
            if (resultCode != Activity.RESULT_OK || data == null) {
                callbackContext.error();
                return;
            }
            Map result = new HashMap();
            List<Map> userMapList = new ArrayList<>();
            // A missing "user" extra is treated as failure even when the result code is OK.
            ArrayList<SelectorModel> userList = (ArrayList<SelectorModel>) data.getSerializableExtra("user");
            if (userList == null) {
                callbackContext.error();
                return;
            }
            for (SelectorModel selectorModel : userList){
                Map userMap = new HashMap();
                userMap.put("userId", selectorModel.getId());
                userMap.put("name", selectorModel.getName());
                userMapList.add(userMap);
            }
            result.put("user", userMapList);
            callbackContext.success(result);
        });

        nativePluginChannel.getActivity().startActivityForResult(intent, 0);
    }

    /**
     * Opens the shared file list for a disk share model supplied by the script.
     */
    @NativeMethod
    public void startSharedDirectory(Map params, final ICallbackContext callbackContext) throws Throwable {
        // The incoming model is first converted into a JSONObject and then deserialized by Gson
        // into DiskShareModel, so the script's field names must match that class.
        JSONObject modelJson = (JSONObject) JsonParse.processObject(params.get("model"));
        DiskShareModel shareModel = GsonFactory.getGson().fromJson(modelJson.toString(), DiskShareModel.class);
        Intent intent = ModuleApiManager.getDisk2Api().makeSharedFileListIntent(getContext(), shareModel);
        getContext().startActivity(intent);
        callbackContext.success();
    }

    /**
     * Runs on the UI thread; isVisible defaults to false, so a call without the key hides the tab
     * bar.
     */
    @NativeMethod(uiThread = true)
    public void setTabVisiable(Map params, final ICallbackContext callbackContext) throws Throwable {
        // Nothing happens when no tab activity instance exists, and the callback is not answered
        // either way.
        boolean isVisible = (boolean) MapUtil.getOrDefault(params, "isVisible", false);
        if (TabActivity.instance != null) {
            TabActivity.setTabVisibility(isVisible);
        }
    }

    /**
     * Serializes the server configuration model with Gson, reparses it as a JSONObject and
     * converts it to a map so the script receives plain values.
     */
    @NativeMethod
    public void getServerConfigs(Map params, final ICallbackContext callbackContext) throws Throwable {
        String jsonString = GsonFactory.getGson().toJson(ServerConfigManager.getServerConfigModel());
        JSONObject json = new JSONObject(jsonString);
        Map<String, Object> result = ConvertUtil.jsonObjectToMap(json);
        // diskUri comes from the compile-time constant and overwrites any field of the same name
        // from the configuration model.
        result.put("diskUri", ATCompileUtil.DISK_URL);
        callbackContext.success(result);
    }

    /**
     * Returns the absolute path of the current user's database file, named from the logged-in user
     * id and the default database type.
     */
    @NativeMethod
    public void getUserDbPath(Map params, final ICallbackContext callbackContext) throws Throwable {
        // getDatabasePath only builds the path inside the app's database directory; the path is
        // returned whether or not the file exists.
        String dbName = SQLiteDatabaseCompat.getDbNameByType(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), SQLiteDatabaseCompat.DEFAULT_TYPE);
        String path = getContext().getDatabasePath(dbName).getAbsolutePath();
        callbackContext.success(path);
    }

    /**
     * Returns either the user's permission flags or the formatted user profile, throwing when
     * nobody is logged in.
     */
    @NativeMethod
    public void getLoginInfo(Map params, final ICallbackContext callbackContext) throws Throwable {
        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        if(loginInfo == null){
            throw new Exception(UITools.getLocaleTextResource(R.string.user_does_not_exist));
        }
        // Only infoType "permissionInfo" is recognised; any other value answers with "unknown
        // infoType" rather than falling back to the profile.
        if (params != null && params.containsKey("infoType")) {
            if (params.get("infoType").equals("permissionInfo")) {
                Map info = formatUserPermissionInfo(loginInfo.getPermissionInfo());
                callbackContext.success(info);
            } else {
                callbackContext.error("unknown infoType");
            }
        } else {
            Map info = formatUserInfo(loginInfo.getUserModel());
            // loginId is added only when it is non-empty, so the key is absent rather than blank
            // for accounts without one.
            if (!TextUtils.isEmpty(ModuleApiManager.getAuthApi().getLoginInfo().getLoginId())){
                info.put("loginId",ModuleApiManager.getAuthApi().getLoginInfo().getLoginId());
            }
            callbackContext.success(info);
        }
    }

    /**
     * Throws when no login info exists; otherwise answers with the stored password after passing
     * it through the helper's encryptPassword.
     */
    @NativeMethod
    public void getLoginPassWord(Map params, final ICallbackContext callbackContext) throws Throwable {
        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        if(loginInfo == null){
            throw new Exception(UITools.getLocaleTextResource(R.string.user_does_not_exist));
        }

        callbackContext.success(BingoTouchHelper.encryptPassword(loginInfo.getPassWord()));
    }

    /**
     * Builds file models from the script's media list and opens the picture browser at the
     * requested index.
     */
    @NativeMethod
    public void browseMultiMedia(Map params, final ICallbackContext callbackContext) throws Throwable {
        List data = (List) params.get("data");
        int position = Util.getMapValue(params, "position", 0);
        boolean isVideoMuteOnFirstPlay = Util.getMapValue(params, "isVideoMuteOnFirstPlay", false);
        boolean isOptionEnable = Util.getMapValue(params, "isOptionEnable", true);
        List<FileModel> fileModels = new ArrayList<>();
        // data is required; each item must carry a url, which becomes the disk id, and a missing
        // url aborts the whole call with an error naming the item.
        for (int i = 0, len = data.size(); i < len; i++) {
            Map item = (Map) data.get(i);
            String url = (String) Util.getMapValue(item, "url");
            if(TextUtils.isEmpty(url)){
                throw new IllegalArgumentException(String.format("error object:%s , url require!", JsonParse.processMap(item).toString()));
            }
            String thumbUrl = (String) Util.getMapValue(item, "thumbUrl");
            long fileSize = Util.getLong(Util.getMapValue(item, "fileSize", 0l));
            // fileType defaults to 1 and any value other than 1 or 2 is coerced to 1, so fileType
            // 5 is sent as 1.
            int fileType = Util.getMapValue(item, "fileType", 1);
            if(fileType != 1 && fileType != 2){
                fileType = 1;
            }

            FileModel fileModel = new FileModel();
            fileModel.setDiskId(url);
            if(!TextUtils.isEmpty(thumbUrl)) {
                fileModel.setThumbPath(thumbUrl);
            }
            fileModel.setFileSize(fileSize);
            fileModel.setFileType(fileType);
            fileModels.add(fileModel);
        }
        Intent intent = ModuleApiManager.getDiskApi().getPicBrowserIntent(getActivity(), fileModels);
        // readOnly is the inverse of isOptionEnable, which defaults to true; collection is always
        // disabled from here.
        intent.putExtra("currIndex", position);
        intent.putExtra("readOnly", !isOptionEnable);
        intent.putExtra("videoMuteOnFirstPlay", isVideoMuteOnFirstPlay);
        intent.putExtra("isCollectEnable", false);
        getActivity().startActivity(intent);
        callbackContext.success();
    }

    /**
     * Opens the storage file detail screen with the url as fileId and the file name; the callback
     * is not answered.
     */
    @NativeMethod
    public void openStorageFileDetail(Map map, final ICallbackContext callbackContext) throws Throwable {
        Intent intent = NormalFragmentActivity.makeIntent(getContext(), StorageFileDetailFragment.class);
        intent.putExtra("fileId", (String) map.get("url"));
        intent.putExtra("name", (String) map.get("fileName"));
        Object sizeObj = map.get("size");
        Object sizeStringObj = map.get("sizeString");
        // size is passed only when it arrives as a Long; a value arriving as an Integer, such as
        // 1024, fails the instanceof check and is skipped.
        if(sizeObj != null && sizeObj instanceof Long){
            intent.putExtra("size", (Long)sizeObj);
        }
        if(sizeStringObj != null && sizeStringObj instanceof String){
            intent.putExtra("sizeString", (String)sizeStringObj);
        }
        getContext().startActivity(intent);
    }

    /**
     * Opens the location map for a blog post's place; only from "blog" is supported, any other
     * source answers with error.
     */
    @NativeMethod
    protected void openLocationActivity(Map map, ICallbackContext callbackContext) {
        String accountName = (String) map.get("accountName");
        String accountId = (String) map.get("accountId");
        int accountType = (Integer) map.get("accountType");
        String addr = (String) map.get("addr");
        String latitude = (String) map.get("latitude");
        String longitude = (String) map.get("longitude");
        String from = (String) map.get("from");
        // accountType is unboxed from an Integer, so it must be present whenever this method is
        // called.
        if ("blog".equals(from)){
            BlogModelV1 blogModelV1 = new BlogModelV1();
            BlogModelV1.BaseBlogModel blogInfoModel = new BlogModelV1.BaseBlogModel();
            blogInfoModel.setAccountId(accountId);
            blogInfoModel.setAccountName(accountName);
            blogInfoModel.setAccountType(accountType);
            BlogModelV1.BlogLocation blogLocation = new BlogModelV1.BlogLocation();
            blogLocation.setAddr(addr);
            blogLocation.setLatitude(latitude);
            blogLocation.setLongitude(longitude);
            blogInfoModel.setLocation(blogLocation);
            blogModelV1.setBlogInfo(blogInfoModel);
            Intent intent = ModuleApiManager.getMicroblogApi().getLocationMapIntent(getActivity(), blogModelV1);
            nativePluginChannel.getActivity().startActivity(intent);
            callbackContext.success(null);
        }else {
            callbackContext.error();
        }
    }

    /**
     * Returns the common background colour from the compile-time constant plus the app bar
     * background and foreground colours resolved from resources as ARGB integers.
     */
    @NativeMethod
    protected void getThemeColor(Map map, ICallbackContext callbackContext) {
        Resources res = getContext().getResources();
        Map params = new HashMap();
        params.put("color", ATCompileUtil.ATColor.COMMON_BG);
        params.put("appBarBackgroundColor",res.getColor(R.color.app_bar_background_color));
        params.put("appBarForegroundColor",res.getColor(R.color.app_bar_foreground_color));
        callbackContext.success(params);
    }

    /**
     * Collects the logged-in user's values for every extended field flagged as watermark; without
     * a login the list is empty.
     */
    @NativeMethod
    protected void getWatermarkTexts(Map map, ICallbackContext callbackContext) {
        List<String> textList = new ArrayList<>();
        if (ModuleApiManager.getAuthApi() != null
                && ModuleApiManager.getAuthApi().getLoginInfo() != null
                && ModuleApiManager.getAuthApi().getLoginInfo().getUserModel() != null) {
            DUserModel userModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
            JSONObject values = userModel.flatProperties();
            List<EntityFieldModel> extraFieldList = DUserModel.getAllExtendFields();
            // Field order follows the list returned by getAllExtendFields, so the texts appear in
            // that order.
            for (EntityFieldModel entityFieldModel : extraFieldList){
                if (entityFieldModel.isWatermark()){
                    try {
                        String name = entityFieldModel.getName();
                        String value;
                        // Three organisation names are computed from the user model instead of
                        // read from flattened properties; every other name is looked up in the
                        // flattened JSON.
                        if ("fullOrg".equals(name)){
                            value = EntityFieldModel.getFullOrganPath(userModel);
                        }else if ("fullOrgName".equals(name)){
                            value = EntityFieldModel.getFullOrgName(userModel);
                        }else if ("orgName".equals(name)){
                            value = EntityFieldModel.getOrgName(userModel);
                        }else {
                            value = Util.toString(values.get(name));
                        }
                        // Empty values are skipped so the watermark never contains blank entries.
                        if (!TextUtils.isEmpty(value)) {
                            textList.add(value);
                        }
                    }catch (Throwable e){
                        // A failure on one field is printed and skipped, leaving the texts
                        // collected for other fields intact.
                        e.printStackTrace();
                    }
                }
            }
        }

        callbackContext.success(textList);
    }

    /**
     * Calls a method on SystemConfigModel by name and returns its value.
     */
    @NativeMethod
    protected void invokeSystemConfigModelFunction(Map map, ICallbackContext callbackContext) throws Exception {
        String funcName = (String) map.get("funcName");
        // getMethod finds only public methods with no parameters, and invoke with a null target
        // requires the method to be static; a wrong name throws NoSuchMethodException out of this
        // call.
        java.lang.reflect.Method method = SystemConfigModel.class.getMethod(funcName);
        Object object = method.invoke(null);
        // When the method returns null, neither success nor error is called.
        if(object != null){
            callbackContext.success(object);
        }
    }

    /**
     * Answers with whatever NetworkUtil.checkNetwork reports for the current context.
     */
    @NativeMethod
    protected void checkNetwork(Map map, ICallbackContext callbackContext) {
        callbackContext.success(NetworkUtil.checkNetwork(getContext()));
    }

    /**
     * Answers with the user looked up by id, serialized by a plain Gson instance; a lookup
     * returning null is serialized as the JSON text null.
     */
    @NativeMethod
    protected void getUserInfoById(Map map, ICallbackContext callbackContext) {
        if (map.containsKey("id")){
            callbackContext.success(new Gson().toJson(DUserModel.getUserById((String) map.get("id"))));
        }else {
            callbackContext.error("id can not be null");
        }
    }

    /**
     * Requests the call permission and, once granted, dials the number directly with ACTION_CALL.
     */
    @NativeMethod
    protected void makeCall(final Map map, final ICallbackContext callbackContext) {
        if (map != null && map.containsKey("number")){
            try {
                new PermissionDetector(getContext())
                        .setSuccessCallback(new Method.Action() {
                            @Override
                            public void invoke() {
                                // The number is concatenated as-is into a tel: URI, so formatting
                                // such as spaces or dashes is left to the dialer.
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ map.get("number")));
                                getContext().startActivity(callIntent);
                            }
                        })
                        .requestEach(Manifest.permission.CALL_PHONE);
            } catch (SecurityException e) {
                // A SecurityException thrown while requesting is reported to the user with a
                // toast; the callback is not answered in that case.
                e.printStackTrace();
                Toast.makeText(getContext(), UITools.getLocaleTextResource(R.string.get_execute_permission_fail), Toast.LENGTH_LONG).show();
            }
        }else {
            callbackContext.error("number can not be null");
        }
    }

    /**
     * Both keys are required; index must arrive as an Integer because it is unboxed directly.
     */
    @NativeMethod
    protected void setMenuNotifyStatic(Map map, ICallbackContext callbackContext) {
        if (map != null && map.containsKey("index") && map.containsKey("message")){
            TabActivity.setMenuNotifyStatic((int)map.get("index"), (String) map.get("message"));
            callbackContext.success();
        }else {
            callbackContext.error("index and message can not be null");
        }
    }

    /**
     * Runs on the UI thread; unlike setTabVisiable, a missing "visibility" key answers with error
     * instead of defaulting.
     */
    @NativeMethod(uiThread = true)
    protected void setTabVisibility(Map map, ICallbackContext callbackContext) {
        if (map != null && map.containsKey("visibility")){
            TabActivity.setTabVisibility((boolean) map.get("visibility"));
            callbackContext.success();
        }else {
            callbackContext.error("visibility can not be null");
        }
    }

    /**
     * Answers with the text size multiple from the settings module, read on the UI thread.
     */
    @NativeMethod(uiThread = true)
    protected void getTextSizeMultiple(Map map, ICallbackContext callbackContext) {
        callbackContext.success(ModuleApiManager.getSettingApi().getTextSizeMultiple());
    }

    /**
     * Adapts an ICallbackContext to the ICallback interface used by other modules so their results
     * reach the script.
     */
    protected ICallback formatLinkCallback(final ICallbackContext callbackContext) {
        return new ICallback() {
            @Override
            public void success() {
                callbackContext.success();
            }

            @Override
            public void success(Object val) {
                // Values are converted with JsonDeparse before being passed on, while error values
                // are forwarded unchanged.
                Object ret = JsonDeparse.processObject(val);
                callbackContext.success(ret);
            }

            @Override
            public void error(Object val) {
                callbackContext.error(val);
            }
        };
    }

    /**
     * Turns a script list into selector models: plain strings become models with only an id, and
     * maps contribute only when both idKey and nameKey are present.
     */
    protected ArrayList<SelectorModel> getSelectorFunc(List<Object> data, String idKey, String nameKey, Integer type) throws Exception {
        ArrayList<SelectorModel> result = new ArrayList<SelectorModel>();
        if (data == null) return result;
        int len = data.size();
        for (int i = 0; i < len; i++) {
            Object value = data.get(i);
            // For example ["u1", {"userId":"u2","name":"Bob"}, {"userId":"u3"}] with keys userId
            // and name yields (u1, null) and (u2, Bob); the third entry lacks a name and is
            // dropped.
            if (value instanceof String) {
                result.add(new SelectorModel((String) value, null, type));
            } else {
                Map jo = (Map) value;
                // Any element that is neither a String nor a Map fails the cast and aborts the
                // whole conversion.
                if (jo.containsKey(idKey) && jo.containsKey(nameKey)) {
                    String id = (String) jo.get(idKey);
                    String name = (String) jo.get(nameKey);
                    result.add(new SelectorModel(id, name, type));
                }
            }
        }
        return result;
    }

    /**
     * Extracts ids from a script list of plain strings or maps; a null list gives an empty list,
     * and maps without the key are skipped, so ["g1", {"groupId":"g2"}, {}] gives [g1, g2].
     */
    protected ArrayList<String> getIdFunc(List<Object> data, String key) throws Exception {
        ArrayList<String> result = new ArrayList<String>();
        if (data == null) return result;
        int len = data.size();
        for (int i = 0; i < len; i++) {
            Object value = data.get(i);
            if (value instanceof String) {
                result.add((String) value);
            } else {
                Map jo = (Map) value;
                if (jo.containsKey(key)) {
                    result.add((String) jo.get(key));
                }
            }
        }
        return result;
    }

    /**
     * Launches driving directions in the external map app registered for the baidumap scheme;
     * either an address or both coordinates are required.
     */
    @NativeMethod
    public void startBaiduMapNavigation(final Map params, final ICallbackContext callbackContext) throws Throwable {
        Double latitude = Util.getDouble(params.get("latitude"));//纬度
        Double longitude = Util.getDouble(params.get("longitude"));//经度
        String addr = (String) params.get("addr");//地址
        addr = addr == null ? "" : addr;
        // A null address is first turned into an empty string, so the check rejects only calls
        // with no address and at least one coordinate missing.
        if (TextUtils.isEmpty(addr) && (latitude == null || longitude == null)) {
            throw new CustomException("invalid params!");
        }
        try {
            Intent intent = new Intent();
            // With address "Park" at 30.5, 114.3 the URI ends with
            // destination=Park|latlng:30.5,114.3; the address is appended without encoding.
            String url = "baidumap://map/direction?mode=driving&sy=3&index=0&target=1&destination=" + addr;
            if (latitude != null && longitude != null) {
                url += "|latlng:" + latitude + "," + longitude;
            }
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            getContext().startActivity(intent);
        } catch (Exception e) {
            // Starting the intent fails when no app handles the scheme, and the script then gets a
            // localized "not installed" hint naming this map.
            e.printStackTrace();
            callbackContext.error(String.format(UITools.getLocaleTextResource(R.string.not_installed_the_amap_hint),
                    UITools.getLocaleTextResource(R.string.baidu_map)));
        }
    }

    /**
     * Launches route planning in the external map app registered for the androidamap scheme, with
     * the same address-or-coordinates requirement.
     */
    @NativeMethod
    public void startGaodeMapNavigation(final Map params, final ICallbackContext callbackContext) throws Throwable {

        Double latitude = Util.getDouble(params.get("latitude"));//目的地纬度
        Double longitude = Util.getDouble(params.get("longitude"));//目的地经度
        String addr = (String) params.get("addr");//目的地名称
        addr = addr == null ? "" : addr;
        if (TextUtils.isEmpty(addr) && (latitude == null || longitude == null)) {
            throw new CustomException("invalid params!");
        }
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            String url = "androidamap://route?sourceApplication=amap&dev=0&t=1";
            // dname is added only for a non-empty address and dlat/dlon only when both coordinates
            // exist, so an address-only call carries no coordinates.
            if (!TextUtils.isEmpty(addr)) {
                url += "&dname=" + addr;
            }
            if (latitude != null && longitude != null) {
                url += "&dlat=" + latitude + "&dlon=" + longitude;
            }
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(String.format(UITools.getLocaleTextResource(R.string.not_installed_the_amap_hint),
                    UITools.getLocaleTextResource(R.string.auto_navi_map)));
        }
    }

    /**
     * Launches the external map app registered for the qqmap scheme: route planning when
     * coordinates exist, otherwise a keyword search.
     */
    @NativeMethod
    public void startTencentMapNavigation(final Map params, final ICallbackContext callbackContext) throws Throwable {
        Double latitude = Util.getDouble(params.get("latitude"));
        Double longitude = Util.getDouble(params.get("longitude"));
        String addr = (String) params.get("addr");
        addr = addr == null ? "" : addr;
        if (TextUtils.isEmpty(addr) && (latitude == null || longitude == null)) {
            throw new CustomException("invalid params!");
        }
        try {
            String url;
            // With coordinates the route targets the address as its label and the coordinates as
            // tocoord; an empty address still produces an empty to parameter.
            if (latitude != null && longitude != null) {
                url = "qqmap://map/routeplan?type=drive&from=&fromcoord=&policy=0&referer=appName&center=CurrentLocation";
                url += "&to=" + addr;
                url += "&tocoord=" + latitude + "," + longitude;
            } else {
                // Without coordinates the address is searched around the current location within a
                // radius of 200.
                url = "qqmap://map/search?keyword=" + addr + "&center=CurrentLocation&radius=200";
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(String.format(UITools.getLocaleTextResource(R.string.not_installed_the_amap_hint),
                    UITools.getLocaleTextResource(R.string.tencent_navi_map)));
        }
    }

    /**
     * Builds the profile map for getLoginInfo from the user model, adding display names, avatar
     * links and extra data.
     */
    protected Map formatUserInfo(DUserModel userModel) throws Exception {
        Map<String, Object> ret = userModel.toMap();
        ret.put("userName", userModel.getName());
        ret.put("orgName", userModel.getOrgName());

        String pictureUrl = ModuleApiManager.getContactApi().getAvatarUrl(DChatConversationModel.TALK_WITH_TYPE_PRIVATE, userModel.getUserId(), 150, 150);
        // picture is the server URL of the user's avatar, while picture_local is only set to a
        // cached file path when the 150 by 150 avatar URL is already in the disc cache.
        ret.put("picture", HttpRequestClient.getFileUrl(userModel.getAvatar()));
        if (TextUtils.isEmpty(pictureUrl)) {
            ret.put("picture_local", null);
        } else {
            // The cache lookup can return a file that was evicted, so existence is checked before
            // exposing its path.
            File file = DirectoryUtil.UNLIMITED_DISC_CACHE.get(pictureUrl);
            if (file != null && file.exists()) {
                ret.put("picture_local", file.getPath());
            } else {
                ret.put("picture_local", null);
            }
        }

        JSONObject extraData = userModel.getExtraData();

        // Extra data is merged after the standard fields, so an extra key with the same name
        // overwrites them.
        if(null != extraData){
            Map extraMap = JsonDeparse.processJSONObject(extraData);
            ret.putAll(extraMap);
        }

        // deputyOrgs is removed last, so it is excluded even when it arrives through extra data.
        ret.remove("deputyOrgs");

        return ret;
    }

    /**
     * Exposes five permission flags as booleans under fixed script-facing keys.
     */
    protected Map formatUserPermissionInfo(PermissionInfo permissionInfo) throws Exception {
        Map ret = new HashMap();
        ret.put("blogTopicManager", permissionInfo.isBlogTopicManager());
        ret.put("createBlogTopic", permissionInfo.isCreateBlogTopic());
        ret.put("deleteBlog", permissionInfo.isDeleteBlog());
        ret.put("setBlogLabel", permissionInfo.isSetBlogLabel());
        ret.put("canSeeOtherOrg", permissionInfo.isCanSeeOtherOrg());
        return ret;
    }

    /**
     * isDisableCopy is true when either the compile-time flag is set or the server-side safe mode
     * is enabled.
     */
    @NativeMethod
    public void getAppConfigs(Map params, final ICallbackContext callbackContext) throws Throwable {
        Map result = new HashMap();
        result.put("isDisableCopy", ATCompileUtil.ATGlobal.IS_DISABLE_COPY || SystemConfigModel.isEnableSafeMode());
        callbackContext.success(result);
    }

    /**
     * Script functions keyed by builtin key and by service action name; later registrations under
     * the same key replace earlier ones, and both maps are emptied by handleTest and destroy.
     */
    Map<String, IMethodObj> builtinActionMap = new HashMap<>();
    Map<String, IMethodObj> serviceActionMap = new HashMap<>();

    /**
     * Stores a script function under a service action name so other modules can invoke it through
     * ServiceActionEvent.
     */
    @NativeMethod
    public void registerServiceAction(Map params, final ICallbackContext callbackContext) throws Throwable {
        // Registers this plugin with the event bus only once, no matter how many actions are
        // registered through either method.
        if(!BGEventBus.getInstance().isRegistered(this)){
            BGEventBus.getInstance().registerEventBus(this);
        }
        String name = (String) params.get("name");
        IMethodObj action = nativePluginChannel.wrapperMethodObj((String) params.get("action"));
        // The action string is wrapped by the channel into an invocable method object before
        // storing.
        serviceActionMap.put(name, action);
        callbackContext.success();
    }

    /**
     * Runs the registered script function for a service action event on the computation scheduler
     * and hands its result to the event's ICallback extra when one is attached.
     */
    @Subscribe
    public void handleServiceAction(ServiceActionEvent serviceActionEvent) throws Throwable {
        IMethodObj methodObj = serviceActionMap.get(serviceActionEvent.getActionName());
        if(methodObj != null){
            // The function runs asynchronously; failures are printed and the callback is then
            // never answered.
            Schedulers.computation().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    try {
                        Object result = methodObj.invokeMethod(serviceActionEvent.getParams());
                        if(serviceActionEvent.getExtra() instanceof ICallback){
                            ((ICallback)serviceActionEvent.getExtra()).success(result);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            // The result flag is set as soon as a handler is found, before the function has run,
            // so it signals that the action was taken rather than that it succeeded.
            serviceActionEvent.setResult(true);
        }
    }


    /**
     * Same registration scheme as registerServiceAction, keyed by builtinKey instead of an action
     * name.
     */
    @NativeMethod
    public void registerBuiltinAction(Map params, final ICallbackContext callbackContext) throws Throwable {
        if(!BGEventBus.getInstance().isRegistered(this)){
            BGEventBus.getInstance().registerEventBus(this);
        }
        String builtinKey = (String) params.get("builtinKey");
        IMethodObj builtinAction = nativePluginChannel.wrapperMethodObj((String) params.get("builtinAction"));
        builtinActionMap.put(builtinKey, builtinAction);
        callbackContext.success();
    }

    /**
     * Mirrors handleServiceAction for builtin action events, looking up the function by the event
     * key.
     */
    @Subscribe
    public  void handleBuiltinAction(BuiltinActionEvent builtinActionEvent) throws Throwable {
        IMethodObj methodObj = builtinActionMap.get(builtinActionEvent.getKey());
        if(methodObj != null){
            Schedulers.computation().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    try {
                        Object result = methodObj.invokeMethod(builtinActionEvent.getParams());
                        if(builtinActionEvent.getExtra() instanceof ICallback){
                            ((ICallback)builtinActionEvent.getExtra()).success(result);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            builtinActionEvent.setResult(true);
        }
    }

    /**
     * Any TestEvent on the bus empties both action maps, so previously registered actions stop
     * responding until registered again.
     */
    @Subscribe
    public void handleTest(TestEvent testEvent) throws Throwable {
        serviceActionMap.clear();
        builtinActionMap.clear();
    }

    /**
     * Parses the colour string with Color.parseColor, which accepts forms such as #RRGGBB and
     * #AARRGGBB and throws IllegalArgumentException for anything else.
     */
    @NativeMethod(uiThread = true)
    public void setStatusBarColor(Map params, final ICallbackContext callbackContext) throws Throwable {
        String colorString = (String) params.get("color");
        // The host activity must be a CMBaseActivity for the tint to be applied; any other
        // activity fails the cast.
        int color = Color.parseColor(colorString);
        ((CMBaseActivity)getActivity()).setTintStatusBar(color);
        callbackContext.success();
    }

    /**
     * Opens the lock screen setup when no gesture password exists, otherwise the verification
     * screen, and answers success only on RESULT_OK.
     */
    @NativeMethod
    public void startGestureLockValidation(Map params, final ICallbackContext callbackContext) throws Throwable {
        Intent intent;
        // Either way the result comes back through the same intercept, so a user who sets a new
        // pattern is treated like one who verified an existing one.
        if(ModuleApiManager.getSettingApi().getLockScreenPwd(getContext()) == null){
            intent = ModuleApiManager.getSettingApi().makeLockScreenSettingsIntent(getContext());
        }else {
            intent = ModuleApiManager.getSettingApi().makeCheckLockScreenIntent(getContext(), true);
        }
        addActivityResultIntercept(new IActivityResultIntercept() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if(resultCode == Activity.RESULT_OK){
                    callbackContext.success();
                }else {
                    callbackContext.error();
                }
            }
        });
        getActivity().startActivityForResult(intent, 0);
    }

    /**
     * Converts the settings module's language code to a locale name; "en", "zh-cn" and "zh-hk"
     * become "en_US", "zh_CN" and "zh_TW", and any other code is returned unchanged.
     */
    @NativeMethod
    protected void getLocaleName(Map map, ICallbackContext callbackContext) throws Exception {
        String currentLanguage = ModuleApiManager.getSettingApi().getCurrentLanguage(BaseApplication.Instance);
        if("en".equals(currentLanguage)) {
            currentLanguage = "en_US";
        }else if("zh-cn".equals(currentLanguage)) {
            currentLanguage = "zh_CN";
        }else if("zh-hk".equals(currentLanguage)) {
            currentLanguage = "zh_TW";
        }
        callbackContext.success(currentLanguage);
    }

    /**
     * Opens the contact single selector with options read from the script and answers with the
     * chosen id, name and a numeric type.
     */
    @NativeMethod
    protected void startContactSingleSelector(Map map, final ICallbackContext callbackContext) throws Exception {
        String title = (String) map.get("title");
        int dataType = Util.getInteger(Util.getMapValue(map, "dataType", 1));
        boolean isShowDisableUser = SystemConfigModel.isShowDisableUser();
        boolean ignoreFileTransfer = false;
		int selectType = 0;
        // A dataType of 0 is replaced by 65535 before being passed to the selector; a missing
        // dataType defaults to 1.
        if(dataType == 0){
            dataType = 65535;
        }
        if(map.containsKey("isIncludeDisableUser")){
            isShowDisableUser = (boolean)map.get("isIncludeDisableUser");
        }
        if(map.containsKey("selectType")){
        	selectType = (int)map.get("selectType");
        }
        if(map.containsKey("ignoreFileTransfer")){
            ignoreFileTransfer = (boolean)map.get("ignoreFileTransfer");
        }
		
        boolean isAllowEmpty = Util.getMapValue(map, "isAllowEmpty", false);
		int searchScope = 0;
        if(map.containsKey("searchScope")){
            searchScope = (int) map.get("searchScope");
        }
        String jumpToOrgId = null;
        if (map.containsKey("jumpToOrgId")){
            jumpToOrgId = (String)map.get("jumpToOrgId");
        }
        boolean onlyAtProjectMembers = false;
        if (map.containsKey("onlyAtProjectMembers")) {
            onlyAtProjectMembers = (boolean)map.get("onlyAtProjectMembers");
        }
        String idForAtProjectMembers = null;
        if(map.containsKey("idForAtProjectMembers")){
            idForAtProjectMembers = (String)map.get("idForAtProjectMembers");
        }

        boolean hasLatelyChatConversation = true;
        if(map.containsKey("hasLatelyChatConversation")){
            hasLatelyChatConversation = (boolean)map.get("hasLatelyChatConversation");
        }

        IContactApi.SelectorParamContext paramContext = new  IContactApi.SelectorParamContext();
        paramContext.setTitle(title);
        paramContext.setSearchScope(searchScope);
        paramContext.setDataType(dataType);
        paramContext.setShowDisableUser(isShowDisableUser);
        paramContext.setAllowEmpty(isAllowEmpty);
        paramContext.setJumpToOrgId(jumpToOrgId);
        paramContext.setOnlyAtProjectMembers(onlyAtProjectMembers);
        paramContext.setIdForAtProjectMembers(idForAtProjectMembers);
        paramContext.setHasLatelyChatConversation(hasLatelyChatConversation);
        paramContext.setIgnoreFileTransfer(ignoreFileTransfer);

        // The result reaches the script through this listener rather than an activity result
        // intercept.
        Intent intent = ModuleApiManager.getContactApi().makeContact2SingleSelectorIntent(getActivity(), paramContext, new IContactApi.OnSingleSelectedListener() {
            @Override
            public boolean onSelected(Activity activity, SelectorModel selectorModel) {
                String id = selectorModel.getId();
                String name = selectorModel.getName();
                int type = 0;
                // Private conversations map to 0, groups to 1 and organisations to 2; any other
                // talk-with type also reports 0.
                if (selectorModel.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_PRIVATE) {
                    type = 0;
                }else if (selectorModel.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP){
                    type = 1;
                }else if (selectorModel.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_ORG){
                    type = 2;
                }
                HashMap result = new HashMap();
                result.put("id", id);
                result.put("name", name);
                result.put("type", type);
                callbackContext.success(result);
                // The listener answers the callback and returns false.
                return false;
            }
        });

        // For selectType 1 the intent built with the listener is discarded and the email receiver
        // selector is started instead, built from the same param context.
        if(selectType == 1) {
			intent = ModuleApiManager.getContactApi().makeEmailReceiverSelectIntent(getActivity(), paramContext);
		}

        nativePluginChannel.getActivity().startActivityForResult(intent, 1);
    }

    /**
     * Opens the contact multi selector with preselected, ignored and allowed users, groups,
     * organisations and accounts, answering with four lists of selected items.
     */
    @NativeMethod
    protected void startContactMulitSelector(Map map, final ICallbackContext callbackContext) throws Exception {
        String title = (String) map.get("title");
        int dataType = Util.getInteger(Util.getMapValue(map, "dataType", 1));
        boolean isShowDisableUser = SystemConfigModel.isShowDisableUser();
        boolean onlyAtProjectMembers = false;
        boolean hasLatelyChatConversation = true;
        boolean ignoreFileTransfer = false;

        String idForAtProjectMembers = null;
        boolean isAllowEmpty = false;
        List<Object> userSelected = null;
        List<Object> groupSelected = null;
        List<Object> organizationSelected = null;
        List<Object> accountSelected = null;
        List<Object> userIgnore = null;
        List<Object> groupIgnore = null;
        List<Object> organizationIgnore = null;
        List<Object> accountIgnore = null;
        List<Object> userIn = null;
        List<Object> groupIn = null;
        List<Object> organizationIn = null;
        List<Object> accountIn = null;
		List<Map<String, Object>> extraHeadItems = null;

        // Same dataType rule as the single selector; here searchScope defaults to 1 instead of 0
        // and isAllowEmpty to false.
        if(dataType == 0){
            dataType = 65535;
        }
		int selectType = 0;
		int searchScope = 1;

        if(map.containsKey("isIncludeDisableUser")){
            isShowDisableUser = (boolean)map.get("isIncludeDisableUser");
        }
        if(map.containsKey("isAllowEmpty")){
            isAllowEmpty = (boolean)map.get("isAllowEmpty");
        }
        if(map.containsKey("userSelected")){
            userSelected = (List<Object>) map.get("userSelected");
        }
        if(map.containsKey("groupSelected")){
            groupSelected = (List<Object>) map.get("groupSelected");
        }
        if(map.containsKey("organizationSelected")){
            organizationSelected = (List<Object>) map.get("organizationSelected");
        }
        if(map.containsKey("accountSelected")){
            accountSelected = (List<Object>) map.get("accountSelected");
        }
        if(map.containsKey("userIgnore")){
            userIgnore = (List<Object>) map.get("userIgnore");
        }
        if(map.containsKey("groupIgnore")){
            groupIgnore = (List<Object>) map.get("groupIgnore");
        }
        if(map.containsKey("organizationIgnore")){
            organizationIgnore = (List<Object>) map.get("organizationIgnore");
        }
        if(map.containsKey("accountIgnore")){
            accountIgnore = (List<Object>) map.get("accountIgnore");
        }
        if(map.containsKey("userIn")){
            userIn = (List<Object>) map.get("userIn");
        }
        if(map.containsKey("groupIn")){
            groupIn = (List<Object>) map.get("groupIn");
        }
        if(map.containsKey("organizationIn")){
            organizationIn = (List<Object>) map.get("organizationIn");
        }
        if(map.containsKey("accountIn")) {
            accountIn = (List<Object>) map.get("accountIn");
        }
        if(map.containsKey("selectType")) {
            selectType = (int)map.get("selectType");
        }
        if(map.containsKey("ignoreFileTransfer")) {
            ignoreFileTransfer = (boolean)map.get("ignoreFileTransfer");
        }
        if (map.containsKey("onlyAtProjectMembers")) {
            onlyAtProjectMembers = (boolean)map.get("onlyAtProjectMembers");
        }
        if(map.containsKey("idForAtProjectMembers")){
            idForAtProjectMembers = (String)map.get("idForAtProjectMembers");
        }
        if (map.containsKey("extraHeadItems")){
            extraHeadItems = (List<Map<String, Object>>) map.get("extraHeadItems");
        }
        if (map.containsKey("searchScope")){
            searchScope = (int) map.get("searchScope");
        }
        if (map.containsKey("hasLatelyChatConversation")){
            hasLatelyChatConversation = (boolean) map.get("hasLatelyChatConversation");
        }

        //参数转换
		ArrayList<SelectorModel> userSelectedList = getSelectorFunc(userSelected, "userId", "name", DChatConversationModel.TALK_WITH_TYPE_PRIVATE);
        // Preselected users keep their names through getSelectorFunc, while every other list is
        // reduced to ids under its own key; each list is empty when the script omits it.
        ArrayList<String> groupSelectedList = getIdFunc(groupSelected, "groupId");
        ArrayList<String> organizationSelectedList = getIdFunc(organizationSelected, "orgId");
        ArrayList<String> accountSelectedList = getIdFunc(accountSelected, "accountId");
        ArrayList<String> userIgnoreList = getIdFunc(userIgnore, "userId");
        ArrayList<String> groupIgnoreList = getIdFunc(groupIgnore, "groupId");
        ArrayList<String> organizationIgnoreList = getIdFunc(organizationIgnore, "orgId");
        ArrayList<String> accountIgnoreList = getIdFunc(accountIgnore, "accountId");
        ArrayList<String> userInList = getIdFunc(userIn, "userId");
        ArrayList<String> groupInList = getIdFunc(groupIn, "groupId");
        ArrayList<String> organizationInList = getIdFunc(organizationIn, "orgId");
        ArrayList<String> accountInList = getIdFunc(accountIn, "accountId");
        IContactApi.SelectorParamContext selectorParamContext = new IContactApi.SelectorParamContext();
        selectorParamContext.setDataType(dataType);
        selectorParamContext.setSearchScope(searchScope);
        selectorParamContext.setTitle(title);
        selectorParamContext.setShowDisableUser(isShowDisableUser);
        selectorParamContext.setAllowEmpty(isAllowEmpty);
        selectorParamContext.setGroupSelectedList(groupSelectedList);
        selectorParamContext.setOrganizationSelectedList(organizationSelectedList);
        selectorParamContext.setAccountSelectedList(accountSelectedList);
        selectorParamContext.setUserIgnoreList(userIgnoreList);
        selectorParamContext.setGroupIgnoreList(groupIgnoreList);
        selectorParamContext.setOrganizationIgnoreList(organizationIgnoreList);
        selectorParamContext.setAccountIgnoreList(accountIgnoreList);
        selectorParamContext.setUserInList(userInList);
        selectorParamContext.setGroupInList(groupInList);
        selectorParamContext.setOrganizationInList(organizationInList);
        selectorParamContext.setAccountInList(accountInList);
        selectorParamContext.setUserSelectedList((List) userSelectedList);
        selectorParamContext.setOnlyAtProjectMembers(onlyAtProjectMembers);
        selectorParamContext.setIdForAtProjectMembers(idForAtProjectMembers);
        selectorParamContext.setExtraHeadItems(extraHeadItems);
        selectorParamContext.setHasLatelyChatConversation(hasLatelyChatConversation);
        selectorParamContext.setIgnoreFileTransfer(ignoreFileTransfer);

		// The listener converts each of the four result lists to maps keyed userId, groupId, orgId
		// or accountId plus name.
		Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(getActivity(), selectorParamContext, new IContactApi.OnMulitSelectedListener() {

            @Override
            public boolean onSelected(Activity selector, IContactApi.MulitSelectedResultContext resultContext) {
                Map result = new HashMap();
                ArrayList<SelectorModel> userList = resultContext.getUserList();
                ArrayList<SelectorModel> groupList = resultContext.getGroupList();
                ArrayList<SelectorModel> orgList = resultContext.getOrganizationList();
                ArrayList<SelectorModel> accountList = resultContext.getAccountList();
                List userArray = new ArrayList();
                List groupArray = new ArrayList();
                List organizationArray = new ArrayList();
                List accountArray = new ArrayList();
                // The loops assume the result context returns non-null lists for all four
                // categories.
                for (SelectorModel selectorModel : userList){
                    Map user = new HashMap();
                    user.put("userId", selectorModel.getId());
                    user.put("name", selectorModel.getName());
                    userArray.add(user);
                }
                for (SelectorModel selectorModel : groupList){
                    Map group = new HashMap();
                    group.put("groupId", selectorModel.getId());
                    group.put("name", selectorModel.getName());
                    groupArray.add(group);
                }
                for (SelectorModel selectorModel : orgList){
                    Map org = new HashMap();
                    org.put("orgId", selectorModel.getId());
                    org.put("name", selectorModel.getName());
                    organizationArray.add(org);
                }
                for (SelectorModel selectorModel : accountList){
                    Map account = new HashMap();
                    account.put("accountId", selectorModel.getId());
                    account.put("name", selectorModel.getName());
                    accountArray.add(account);
                }
                result.put("user", userArray);
                result.put("group", groupArray);
                result.put("organization", organizationArray);
                result.put("account", accountArray);
                callbackContext.success(result);
                return false;
            }
        });

        // As in the single selector, selectType 1 starts the email receiver selector instead of
        // the listener-based intent.
        if(selectType == 1){
			intent = ModuleApiManager.getContactApi().makeEmailReceiverSelectIntent(getActivity(), selectorParamContext);
		}

        nativePluginChannel.getActivity().startActivityForResult(intent, 1);
    }

    /**
     * Lists installed app packages as maps by serializing each model with Gson and reparsing the
     * JSON into a fastjson JSONObject.
     */
    @NativeMethod
    public void getInstalledPackages(Map params, final ICallbackContext callbackContext) throws Throwable {

        List result = new ArrayList<>();
        List<IAppModel> data = AppDataHandler.getAppDataHandlerImpl().getList();
        Gson gson = com.google.gson.extensions.GsonFactory.getGson();

        for (int i = 0; i < data.size(); i++) {
            IAppModel appModel = data.get(i);
            Map appMap;
            Object appObj = appModel;
            // For AppModelImpl entries the wrapped model is serialized instead of the wrapper, so
            // the script sees the underlying model's fields.
            if(appModel instanceof AppModelImpl){
                AppModelImpl appModelImpl = (AppModelImpl)appModel;
                appObj = appModelImpl.getAppModel();
            }
            // fastjson's JSONObject implements Map, which lets the parsed object go straight into
            // the result list.
            appMap = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSONObject.parse(gson.toJson(appObj));
            result.add(appMap);
        }
        callbackContext.success(result);
    }

    /**
     * Signals FlutterApp that the app has finished preparing; the callback is not answered.
     */
    @NativeMethod
    protected void flutterAppPrepared(Map map, ICallbackContext callbackContext) throws Exception {
        FlutterApp.prepared();
    }

    /**
     * Uninstalls the package with the given appCode and maps the installer's boolean outcome onto
     * success or error.
     */
    @NativeMethod
    public void uninstalledPackage(Map params, final ICallbackContext callbackContext) throws Throwable {
        String appCode = (String)params.get("appCode");
        IAppModel appModel = AppDataHandler.getAppDataHandlerImpl().getByCode(appCode);
        if(appModel == null){
            // An unknown appCode throws an exception whose message includes that code, before any
            // uninstall is attempted.
            throw new Exception("找不到程序包appCode:" + appCode);
        }
        boolean isSuccess = AppInstaller.getInstance().uninstall(getContext(), appModel);
        if(isSuccess){
            callbackContext.success();
        }else {
            callbackContext.error("卸载失败！");
        }
    }

    /**
     * Reloads the LinkAppFragment hosting this channel with a new app code, URL and params; it
     * must run inside a BaseActivity.
     */
    @NativeMethod(uiThread = true)
    public void resetApp(Map params, final ICallbackContext callbackContext) throws Throwable {
        if(!(getActivity() instanceof BaseActivity)){
            throw new Exception("only run on link activity");
        }
        OObject<LinkAppFragment> findAppFragment = new OObject<>();
        BaseActivity baseActivity = (BaseActivity) getActivity();
        // The predicate returns true only for the LinkAppFragment whose entry info is the same
        // instance as this channel's and records it in the holder.
        baseActivity.doFragmentIntercept(new Method.Func1<Fragment, Boolean>() {
            @Override
            public Boolean invoke(Fragment fragment) {
                if(!(fragment instanceof LinkAppFragment)){
                    return false;
                }
                LinkAppFragment linkAppFragment = (LinkAppFragment) fragment;
                // Comparison is by reference, so a fragment with equal but separately created
                // entry info does not match.
                if(EntryInfoData.get(nativePluginChannel) == linkAppFragment.getEntryInfo()){
                    findAppFragment.set(linkAppFragment);
                    return true;
                }
                return false;
            }
        });

        if(findAppFragment.get() == null){
            throw new Exception("can not find the appFragment");
        }
        String appCode = (String)params.get("appCode");
        String appUrl = (String)params.get("appUrl");
        Map appParams = (Map)params.get("params");

        // The callback is not answered after the reset.
        findAppFragment.get().resetApp(appCode, appUrl, appParams);
    }

    /**
     * Reads a user setting by type and key with the given default; any exception, including a
     * non-string parameter, is returned as an error message.
     */
    @NativeMethod(uiThread = true)
    public void getUserSetting(Map params, final ICallbackContext callbackContext) throws Throwable {
       try {
           String dataType = (String) params.get("dataType");
           String dataKey = (String) params.get("dataKey");
           String defaultValue =(String) params.get("defaultValue");
           String value = UserSettingModel.getValue(dataType, dataKey, defaultValue);
           callbackContext.success(value);
       }catch (Exception e){
           e.printStackTrace();
           callbackContext.error(e.getMessage());
       }

    }

    /**
     * Saves a user setting and answers with the JSON returned by UserSettingUtil, or with the
     * error message if the save fails.
     */
    @NativeMethod(uiThread = true)
    public void saveUserSetting(Map params, final ICallbackContext callbackContext) throws Throwable {
        String dataType = (String) params.get("dataType");
        String dataKey = (String) params.get("dataKey");
        String value =(String) params.get("value");
        // Empty type or key is rejected before any save is attempted; a null value is passed
        // through.
        if(TextUtils.isEmpty(dataType) || TextUtils.isEmpty(dataKey)){
            callbackContext.error("dataType or dataKey can not be empty");
            return;
        }
        // The observer answers only in onNext and onError, so the script gets one reply for each
        // emitted result or failure.
        UserSettingUtil.setValue(dataType, dataKey, value, new Observer<JsonObject>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(JsonObject result) {
                if(callbackContext != null){
                    callbackContext.success(result.toString());
                }
            }

            @Override
            public void onError(Throwable e) {
                if(callbackContext != null){
                    callbackContext.error(e.getMessage());
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Clears both action maps and leaves the event bus so bus events no longer reach this plugin
     * after the parent cleanup.
     */
    @Override
    public void destroy() {
        super.destroy();
        serviceActionMap.clear();
        builtinActionMap.clear();
        // The registration check keeps this safe to call when no action was ever registered and
        // the plugin never joined the bus.
        if(BGEventBus.getInstance().isRegistered(this)){
            BGEventBus.getInstance().unregisterEventBus(this);
        }
    }
}
