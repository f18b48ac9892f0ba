/*
 * Bridges calls from a Cordova web view to native features: user and organization lookups, chat
 * screens and message sending, image download and compression, file and disk pickers, geocoding
 * and device location, and screen and player settings. Each handler takes the call's JSONArray
 * arguments and a CallbackContext, and replies either at once or later from a listener, an RxJava
 * subscription or an activity result. execute stores the latest context in the callbackContext
 * field and resets bdResult before handing the call to the base class. The geocoder listener, the
 * location listener and onActivityResult reply through those fields, so they answer whichever call
 * came last. initialize registers on the event bus and creates the pending-message map that
 * sendImMsg fills and messageSendRep drains; onDestroy undoes this. Many handlers only forward
 * their first argument to executeChannel under a named channel and action.
 */
package bingo.link.appcontainer.plugins.mapping.cordova;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import b.com.linkstub.R;

import bingo.lightapp.Cordova90XCallback;
import bingo.link.appcontainer.plugins.LinkResourceSelect;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.quaviro.app.AppEntryInfo;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.cordova.nativeplugin.mapping.PluginMappingBase;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.FileBroswerActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.TabActivity;
import com.quaviro.sled.activity.VideoPlayActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.baidu.BaiduInit;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.eventbus.event.message.MessageSendResultEvent;
import com.quaviro.sled.eventbus.event.message.ReceiveMessageEvent;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.FileUnityUtil;
import com.quaviro.sled.fragment.StorageFileDetailFragment;
import com.quaviro.sled.fragment.unitysearch.UnitySearchFragment;
import com.quaviro.sled.http.CommonServiceApi;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUserModel_Table;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.model.appmarket.ServiceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.BitmapUtils;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.JsonUtil;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PermissionDetector;
import com.quaviro.sled.util.RandomGUID;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UriUtil;
import com.google.common.eventbus.Subscribe;
import com.google.gson.extension.GsonFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * Handlers that throw leave the reply to whatever invoked them. Handlers that catch their own
 * failures reply themselves, usually with text built by wrapException, and several screen-opening
 * handlers never reply at all.
 */
public class LinkCordovaPlugin extends PluginMappingBase {
    /**
     * Context of the most recent execute call, overwritten on every call. The geocoder listener,
     * the location listener and onActivityResult read it later, so if a second call arrives before
     * a first call's asynchronous result, that result goes to the second caller's context.
     */
    protected CallbackContext callbackContext;
    /**
     * Pending contexts from sendImMsg, keyed by the MessageModel that was sent. messageSendRep
     * finds an entry by comparing message id strings, not by key equality, answers the stored
     * context and then removes the entry. initialize creates the map, and nothing here reads it
     * before that.
     */
    protected HashMap<MessageModel, CallbackContext> imMsgCallbackContextMap;
    /**
     * Created lazily by getLocationClient on the first location request and reused for every later
     * one. onDestroy stops it and unregisters the current listener.
     */
    protected LocationClient locationClient;
    /**
     * Request code handled by the first branch of onActivityResult, which answers with a single
     * id, name and numeric type.
     */
    public static final int RC_CONTACT_SINGLE_SELECTOR = 0;
    /**
     * Request code handled by the second branch of onActivityResult, which answers with four
     * arrays: users, groups, organizations and accounts.
     */
    public static final int RC_CONTACT_MULIT_SELECTOR = 1;
    /**
     * Request code passed by chooseFile to the local file picker; onActivityResult answers it with
     * the chosen path.
     */
    public static final int REQUEST_CODE = 1212;
    /**
     * Current geocoder. getLongAndLat and getDetailAddress each destroy the previous instance
     * before creating a new one, so at most one exists at a time; onDestroy destroys the last one.
     */
    private GeoCoder mSearch = null;
    /**
     * Reply wrapper that execute replaces with a new empty object on every call. Both geocoder
     * callbacks and the location listener put their data under the "result" key and then send the
     * whole object.
     */
    private JSONObject bdResult;
    /**
     * The single listener registered on locationClient. getAddressInfo swaps it on every call and
     * onDestroy unregisters it.
     */
    private MyBDLocationListener myBDLocationListener;
    /**
     * Orientation restored when setScreenOrientationSensorEnable switches sensor mode off. It is
     * saved from the current configuration each time sensor mode is switched on.
     */
    protected int originalScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Sets the native plugin name to "link", the same word most forwarding handlers below pass as
     * the channel to executeChannel.
     */
    public LinkCordovaPlugin() {
        setNativePluginName("link");
    }

    /**
     * Event-bus handler for send results. It walks the pending map, answers the first entry whose
     * message id equals the event's id, and then drops that entry. The success or error text
     * depends only on the event's send status, so a status of 5 for a pending id answers
     * "errorCode:5".
     */
    @Subscribe
    public void messageSendRep(MessageSendResultEvent receiver) {
        DMessageModel dMessageModel = receiver.getMsg();
        String msgId = dMessageModel.getMsgId();
        try {
            MessageModel matchedMsgModel = null;
            Iterator<Map.Entry<MessageModel, CallbackContext>> iterator = imMsgCallbackContextMap.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<MessageModel, CallbackContext> kv = iterator.next();
                MessageModel msgModel = kv.getKey();
                // Ids are compared as strings because the map is keyed by whole MessageModel
                // objects, and the event carries only a DMessageModel.
                if(msgModel.getMsgId().equals(msgId)){
                    matchedMsgModel = msgModel;
                    CallbackContext callbackContextX = kv.getValue();
                    // send status 3 means the message was sent
                    if(dMessageModel.getSendStatus() == 3) {
                        callbackContextX.success();
                    }else{
                        callbackContextX.error("errorCode:"+dMessageModel.getSendStatus());
                    }
                    // Only the first matching entry is answered for each event.
                    break;
                }
            }
            // Removal runs after the scan. When no id matched, matchedMsgModel stays null and the
            // map is left as it was.
            if(matchedMsgModel != null){
                imMsgCallbackContextMap.remove(matchedMsgModel);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Calls the base initialize first, then prepares the SDK, the pending-message map and the
     * event-bus registration that the handlers rely on.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        BaiduInit.checkBdSdkInit();
        
        // sendImMsg and messageSendRep both use this map without a null check, so it has to be
        // created before either of them runs.
        imMsgCallbackContextMap = new HashMap<>();
        IntentFilter filter = new IntentFilter(CommonStatic.ACTION_MESSAGE_SEND_RESULT);

        // Registration is what routes MessageSendResultEvent posts to the @Subscribe method
        // messageSendRep.
        BGEventBus.getInstance().registerEventBus(this);

    }
    

    /**
     * Unregisters from the bus first so that no send results arrive during teardown. It then stops
     * location updates, destroys the geocoder, and only then lets the base class finish.
     */
    @Override
    public void onDestroy() {
        BGEventBus.getInstance().unregisterEventBus(this);
        // The stop and the listener removal run only if getLocationClient ever created a client.
        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(myBDLocationListener);
        }
        if (mSearch != null)
            mSearch.destroy();
        super.onDestroy();
    }

    /**
     * Records this call's context and gives it a fresh bdResult before the base class handles the
     * action. Later asynchronous callbacks read both fields, so they always see the latest call's
     * values.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        bdResult = new JSONObject();
        return super.execute(action, args, callbackContext);
    }

    /**
     * Passes the first argument on as a raw string, not as parsed JSON, to the link channel's
     * updateTabBadge action, and leaves the reply to that channel.
     */
    protected void updateTabBadge(JSONArray args, CallbackContext callbackContext) throws Exception {
        Activity activity = cordova.getActivity();
        String jsonBadgeNum = args.getString(0);
        executeChannel("link","updateTabBadge",jsonBadgeNum,callbackContext);
    }

    /**
     * Sends no parameter. The caller's context is wrapped in a ColorMappingCallback, so the reply
     * passes through that wrapper instead of going to the caller directly.
     */
    protected void getThemeColor(JSONArray args, CallbackContext callbackContext) throws Exception {
        executeChannel("link","getThemeColor",null,new ColorMappingCallback(this, callbackContext));
    }
    
    /**
     * Answers with the strings "true" or "false", not a JSON boolean, depending on whether the
     * hosting activity is a TabActivity.
     */
    protected void isTabApp(JSONArray args, CallbackContext callbackContext) throws Exception {
        boolean isTabApp = cordova.getActivity() instanceof TabActivity;
        callbackContext.success(isTabApp? "true" : "false");
    }
    
    /**
     * The first argument is a discovery search result string. A second argument, when present,
     * becomes a one-entry params map under "title"; with a single argument the map stays null.
     */
    protected void launchLinkService(JSONArray args, CallbackContext callbackContext) throws Exception {
        String discoverySearchResultData = args.getString(0);
        String title = null;
        Map<String, String> params = null;
        if (args.length() > 1) {
            title = args.getString(1);
            params = new HashMap<>();
            params.put("title", title);
        }
        // Cordova90XCallback adapts the discovery API's completion to the caller's context.
        ModuleApiManager.getDiscoveryApi().invoke(cordova.getActivity(), discoverySearchResultData, params,
                new Cordova90XCallback(callbackContext));
    }

    /**
     * Searches only the local user table by login id. A miss throws with the localized
     * user-not-exist text instead of calling error on the context.
     */
    protected void getUserIdWithLoginId(JSONArray args, CallbackContext callbackContext) throws Exception {
        String loginId = args.getString(0);
        DUserModel userModel = new Select()
                .from(DUserModel.class)
                .where(DUserModel_Table.loginId.eq(loginId))
                .querySingle();
        if(userModel == null){
            throw new  Exception(UITools.getLocaleTextResource(R.string.user_does_not_exist));
        }
        callbackContext.success(userModel.getUserId());
    }

    /**
     * Builds the reply from the auth API's current login info. When there is no login info, it
     * throws with the user-not-exist text.
     */
    protected void getLoginInfo(JSONArray args, CallbackContext callbackContext) throws Exception {
        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        if(loginInfo == null){
            throw new  Exception(UITools.getLocaleTextResource(R.string.user_does_not_exist));
        }
        JSONObject userJsoninfo = getUserJsoninfo(loginInfo.getUserModel());
        // The auth API's login id overrides the loginId that getUserJsoninfo copied from the user
        // model, but only when it is non-empty; an empty one keeps the model's value.
        if(TextUtils.isEmpty(ModuleApiManager.getAuthApi().getLoginInfo().getLoginId())){

        }else {
            userJsoninfo.put("loginId",ModuleApiManager.getAuthApi().getLoginInfo().getLoginId());
        }
        callbackContext.success(userJsoninfo);
    }

    /**
     * Fetches one user through the contact API's RxJava call and answers with the JSON built by
     * getUserJsoninfo, or with the localized user-not-exist text on error.
     */
    protected void  getUserInfo(JSONArray args, CallbackContext callbackContext) throws Exception{
        String userId = args.getString(0);
            // subscribeOn(io) is used without observeOn, so the callbacks below, and therefore the
            // reply, run on an io scheduler thread.
            ModuleApiManager.getContactApi().rxGetUserById(userId).subscribeOn(Schedulers.io()).subscribe(new Observer() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Object o) {
                    // The observer is raw, so the emitted item is cast to DUserModel by hand.
                    DUserModel userModel = (DUserModel) o;
                    try {
                        callbackContext.success(
                                getUserJsoninfo(userModel)

                        );
                    } catch (Exception e) {
                        // A failure while building the JSON is only printed, so in that case the
                        // call never gets a reply.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    callbackContext.error(UITools.getLocaleTextResource(R.string.user_does_not_exist));
                }

                @Override
                public void onComplete() {

                }
            });

    }
    
    /**
     * Collects the ids from the first argument in order. If every id is in the local store, the
     * reply comes straight from it; otherwise the contact API fetches all of them.
     */
    protected void getUserListInfo(JSONArray args, CallbackContext callbackContext) throws Exception{
            JSONArray userIdsArr = args.getJSONArray(0);
            List<String> userIds = new ArrayList<>();
            int count = userIdsArr.length();
            for(int i = 0; i < count; i++){
                String id = userIdsArr.getString(i);
                userIds.add(id);
            }

             // It is all or nothing: with ids ["a","b"] and only "a" stored locally, both ids go
             // to the remote fetch, not just "b".
             if(DUserModel.allUserExist(userIds)){
                 JSONArray userArray = new JSONArray();
                 for(String userId : userIds){
                     // Local lookups keep the caller's id order in the reply array.
                     DUserModel userModel = DUserModel.getUserById(userId);
                     userArray.put(getUserJsoninfo(userModel));
                 }

                 callbackContext.success(userArray);

             }
             else{
                     // For getUsersByIds the first action is the success path and the second is
                     // the failure path; getChildListByOrgId uses the opposite order.
                     ModuleApiManager.getContactApi().getUsersByIds(userIds,
                             new Method.Action1() {
                                 @Override
                                 public void invoke(Object p) {
                                     List<DUserModel> userList = (List<DUserModel>) p;
                                     try {
                                         JSONArray userArray = new JSONArray();
                                         for(DUserModel userModel : userList){
                                             userArray.put(getUserJsoninfo(userModel));
                                         }

                                         callbackContext.success(userArray);

                                     } catch (Throwable throwable) {
                                        // A failure while converting the fetched list answers with
                                        // the exception's class name and message, via
                                        // wrapException.
                                        callbackContext.error(wrapException(throwable));
                                     }
                                 }
                             },
                             new Method.Action1() {
                                 @Override
                                 public void invoke(Object p) {
                                    callbackContext.error(UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry));
                                 }
                             });
             }
                    
    }
    

     /**
      * Tries the keyword as a mobile number first and then as an email address. It answers the
      * user-not-exist text only when both lookups miss.
      */
     protected void getUserInfoByCellphoneOrEmail(JSONArray args, CallbackContext callbackContext) throws Exception{
         String keyword = args.getString(0);
            DUserModel userModel = DUserModel.getByMobile(keyword);
             if(userModel == null){
                 userModel = DUserModel.getByEMail(keyword);
                 if(userModel == null){
                     callbackContext.error(UITools.getLocaleTextResource(R.string.user_does_not_exist));
                     return;
                 }
             }
                 callbackContext.success(getUserJsoninfo(userModel));
         }
    
    /**
     * Builds the user JSON shared by every user-returning handler. It fills fixed keys from the
     * model, adds "picture" as the avatar's file URL and "picture_local" as a cached avatar path
     * or JSON null, then merges the extra data.
     */
    protected JSONObject getUserJsoninfo(DUserModel userModel) throws Exception{
        JSONObject info = new JSONObject();
        // This 150x150 avatar URL is used only as the disk-cache key for "picture_local", never as
        // a value in the reply.
        String picture = ModuleApiManager.getContactApi().getAvatarUrl(DChatConversationModel.TALK_WITH_TYPE_PRIVATE,userModel.getUserId(),150,150);
        info.put("loginId", userModel.getLoginId());
        info.put("userId", userModel.getUserId());
        info.put("userName", userModel.getName());
        info.put("telephone", userModel.getMobile());
        info.put("sCode",userModel.getECode());
        info.put("orgId", userModel.getOrgId());
        info.put("orgName", userModel.getOrgName());
        info.put("email", userModel.getEmail());
        info.put("picture", HttpRequestClient.getFileUrl(userModel.getAvatar()));
        // JSONObject.NULL keeps the key present with a null value. With org.json, putting a Java
        // null removes the key instead.
        if(TextUtils.isEmpty(picture)){
            info.put("picture_local", JSONObject.NULL);
        }else{
            // The cache lookup can return a file that does not exist on disk, so a path is
            // reported only after exists() is checked.
            File file = DirectoryUtil.UNLIMITED_DISC_CACHE.get(picture);
            if(file == null) {
                info.put("picture_local", JSONObject.NULL);
            }else if(file.exists()){
                info.put("picture_local", file.getPath());
            }
            else{
                info.put("picture_local", JSONObject.NULL);
            }
        }
        info.put("postDescription",userModel.getPostDescription());
        info.put("type",userModel.getType());
        info.put("identityNum", userModel.getIdentityNum());
        info.put("userNum", userModel.getUserNum());
        info.put("namePinYin", userModel.getNamePinYin());
        
        // Extra data never overrides keys set above. With extraData {"email":"x","dept":"y"}, only
        // "dept" is added, and "email" keeps the model's value.
        JSONObject extraData = userModel.getExtraData();
        if(extraData != null){
            Iterator<String> iterator = extraData.keys();
            while(iterator.hasNext()){
                String key = iterator.next();
                Object attrValue = JsonUtil.get(extraData, key);
                if(info.has(key))continue;
                
                info.put(key, attrValue);
            }
        }
        
        return info;
    }

    /**
     * Runs the chosen sync on Cordova's thread pool so the calling thread is not blocked. It
     * answers the string "true" after the sync call returns and "false" if anything throws.
     */
    protected void execSyncService(JSONArray args, CallbackContext callbackContext) throws Exception{
        int syncType = args.getInt(0);
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 0 syncs users, 1 groups, 2 organizations, 3 accounts, 4 friend companies and
                    // 5 discovery services. Any other number runs nothing and still answers
                    // "true".
                    switch (syncType){
                        case 0:
                            ModuleApiManager.getContactApi().syncUserData();
                            break;
                        case 1:
                            ModuleApiManager.getContactApi().syncGroupData(true);
                            break;
                        case 2:
                            ModuleApiManager.getContactApi().syncOrganizationData(true);
                            break;
                        case 3:
                            // Type 3 also sends the timer-task local broadcast before syncing
                            // accounts.
                            CMBaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_INVOKE_TIMER_TASK));
                            ModuleApiManager.getContactApi().syncAccountData(true);
                            break;
                        case 4:
                            ModuleApiManager.getContactApi().syncFriendCompanyData(true);
                            break;
                        case 5:
                            ModuleApiManager.getDiscoveryApi().syncService();
                            break;
                    }

                    callbackContext.success("true");

                }catch (Throwable ex){
                    ex.printStackTrace();
                    callbackContext.success("false");
                }
                
            }
        });
        
    }
    
    /**
     * Answers with getOrgJson for the local organization. For an unknown id the model is null, and
     * getOrgJson then throws out of this handler.
     */
    protected void getDeptInfoByOrgId(JSONArray args, CallbackContext callbackContext) throws Exception{
        String orgId = args.getString(0);
        DOrganizationModel organizationModel = DOrganizationModel.getById(orgId);
        callbackContext.success(getOrgJson(organizationModel));
    }

    /**
     * Answers {"UserList", "OrgList"} for one organization. Child organizations always come from
     * the local database; users come from the server in as-needed sync mode and from the local
     * table otherwise.
     */
    protected void getChildListByOrgId(JSONArray args, CallbackContext callbackContext) throws Exception {
        String orgId = args.getString(0);
        // Optional page index and size, with defaults 0 and -1; -1 means no paging.
        int pageIndex = args.optInt(1, 0);
        int pageSize = args.optInt(2, -1);

        if(SystemConfigModel.getUserDataSyncMode() == SystemConfigModel.AS_NEEDED_USER_DATA_SYNC_MODE){
            if(pageSize == -1)pageSize = Integer.MAX_VALUE;
            // The server query is 1-based while callers pass 0-based pages, so each page goes up by
            // one. A size of -1 means "everything" and becomes Integer.MAX_VALUE.
            pageIndex = pageIndex + 1;

            // Here the first action is the failure path and the second is the success path.
            CommonServiceApi.getUserByOrgId(orgId, pageIndex, pageSize,
                    new Method.Action1() {
                        @Override
                        public void invoke(Object p) {
                            callbackContext.error(UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry));
                        }
                    },
                    new Method.Action1() {
                        @Override
                        public void invoke(Object p) {
                            List<DUserModel> userlist = (List<DUserModel>) p;

                            try {
                                // If the server returns a null list, userArray stays null.
                                // org.json then drops the "UserList" key from the result instead
                                // of sending an empty array.
                                JSONArray userArray = null;
                                if(userlist != null) {
                                    userArray = new JSONArray();
                                    for (DUserModel user : userlist) {
                                        userArray.put(getUserJsoninfo(user));
                                    }
                                }
                                List<DOrganizationModel> organizationList = DOrganizationModel.getChildOrganQuery(null, orgId).queryList();
                                JSONArray orgArray = new JSONArray();
                                for (DOrganizationModel organizationModel : organizationList) {
                                    orgArray.put(getOrgJson(organizationModel));
                                }
                                JSONObject result = new JSONObject();
                                result.put("UserList", userArray);
                                result.put("OrgList", orgArray);

                                callbackContext.success(result);
                            } catch (Exception e) {
                                e.printStackTrace();

                                // Any failure while building the result answers the
                                // network-problem text, even when the network call itself
                                // succeeded.
                                callbackContext.error(UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry));
                            }
                        }
                    });
        }
        else {
            // Orders users by orderNo and then name, both ascending.
            Where<DUserModel> where = new Select()
                    .from(DUserModel.class)
                    .where(DUserModel_Table.orgId.eq(orgId))
                    .orderBy(DUserModel_Table.orderNo, true)
                    .orderBy(DUserModel_Table.name, true);
            // Local paging is 0-based: page 2 of size 20 becomes offset 40 with limit 20. A size
            // of -1 returns every user of the organization.
            if(pageSize > -1){
                where = where.offset(pageIndex * pageSize).limit(pageSize);
            }
            List<DUserModel> userlist = where.queryList();
            
            JSONArray userArray = new JSONArray();
            for(DUserModel user : userlist){
                userArray.put(getUserJsoninfo(user));
            }
            List<DOrganizationModel> organizationList = DOrganizationModel.getChildOrganQuery(null, orgId).queryList();
            JSONArray orgArray = new JSONArray();
            for(DOrganizationModel organizationModel : organizationList){
                orgArray.put(getOrgJson(organizationModel));
            }
            JSONObject result = new JSONObject();
            result.put("UserList", userArray);
            result.put("OrgList", orgArray);

            callbackContext.success(result);
        }

    }

    /**
     * Arguments are orgId, an include-children flag (default false), a page index (default 0) and
     * a page size (default -1). The reply holds only "UserList", built by getUserModelList.
     */
    protected void getUserListByOrgId(JSONArray args, CallbackContext callbackContext) throws Exception {
        String orgId = args.getString(0);
        boolean isChildInclude = args.optBoolean(1, false);
        int pageIndex = args.optInt(2, 0);
        int pageSize = args.optInt(3, -1);

        JSONObject result = new JSONObject();
        JSONArray array = new JSONArray();
        List<DUserModel> userlist = getUserModelList(orgId, isChildInclude, pageIndex, pageSize);
        for(DUserModel model : userlist){
            array.put(getUserJsoninfo(model));
        }
        result.put("UserList", array);
        callbackContext.success(result);
    }


    /**
     * Reads the organization's own users, sorted by orderNo, namePinYin and name, then optionally
     * recurses into each child organization with the remaining page size. With pageSize 10 and 6
     * own users, the first child is asked for 4; once the list holds 10, the remaining children
     * are skipped.
     */
    protected List<DUserModel> getUserModelList(String orgId, boolean isChildInclude,int pageIndex, int pageSize){
        Where<DUserModel> where = new Select()
                .from(DUserModel.class)
                .where(DUserModel_Table.orgId.eq(orgId))
                .orderBy(DUserModel_Table.orderNo, true)
                .orderBy(DUserModel_Table.namePinYin, true)
                .orderBy(DUserModel_Table.name, true);
        // With pageSize -1 the remaining size passed to children is -1 minus the list size, for
        // example -7. That is still not above -1, so child queries stay unpaged as well.
        if(pageSize > -1){
            where = where.offset(pageIndex * pageSize).limit(pageSize);
        }
        List<DUserModel> datalist = where.queryList();
        // The child organization query runs even when children are not included.
        List<DOrganizationModel> childList = DOrganizationModel.getChildOrganQuery(null, orgId).queryList();
        for(DOrganizationModel child : childList){
            if(!isChildInclude){
                continue;
            }
            // With pageSize 0, the own query returns nothing and 0 >= 0 holds, so every child is
            // skipped and the result is empty.
            if(pageSize > -1 && datalist.size() >= pageSize){
                continue;
            }
            // Children are passed the same pageIndex as the parent, together with the reduced
            // size.
            datalist.addAll(getUserModelList(child.getOrgId(), isChildInclude, pageIndex,pageSize - datalist.size()));
        }

        return datalist;
    }
    
    /**
     * Maps an organization model to the JSON that getDeptInfoByOrgId and the OrgList arrays use.
     * "description" is filled from the model's notes, and a null value drops its key under
     * org.json rules.
     */
    protected JSONObject getOrgJson(DOrganizationModel organizationModel) throws Exception {
        JSONObject info = new JSONObject();
        info.put("orgId", organizationModel.getOrgId());
        info.put("orgName", organizationModel.getName());
        info.put("fullName", organizationModel.getFullName());
        info.put("parentId", organizationModel.getParentId());
        info.put("description", organizationModel.getNotes());
        info.put("memberCount", organizationModel.getChildOrgAndUserCount());
        info.put("childUserCount", organizationModel.getChildUserCount());
        info.put("childOrgCount", organizationModel.getChildOrgCount());
        info.put("telephone", organizationModel.getTelephone());
        info.put("email", organizationModel.getEmail());
        info.put("orgNum", organizationModel.getOrgNum());
        return info;
    }

    /**
     * With null or empty args the access-token request goes out with a null parameter; otherwise
     * the first element is read as a JSON object.
     */
    protected void getToken(JSONArray args, CallbackContext callbackContext) throws Exception{
        Object param = null;
        if(args == null){

        }else if(args.length() <= 0){

        } else{
            param = JsonUtil.getJSONObject(args, 0);
        }
        // Uses the "auth" channel, not "link", and wraps the reply in an
        // AccessTokenMappingCallback.
        executeChannel("auth", "getAccessToken", param, new AccessTokenMappingCallback(this, callbackContext));
    }

    /**
     * Opens the screen and sends nothing through the context. startUserCard and startGroupCard
     * below behave the same way.
     */
    protected void startProjectDetail(JSONArray args, CallbackContext callbackContext) throws Exception{
        String projectId = args.getString(0);
        ModuleApiManager.getMicroblogApi().goProjectDetailActivity(cordova.getActivity(), projectId);
    }

    protected void startUserCard(JSONArray args, CallbackContext callbackContext) throws Exception{
        String userId = args.getString(0);
        ModuleApiManager.getContactApi().startContactUserCardActivity(cordova.getActivity(), userId);
    }

    protected void startGroupCard(JSONArray args, CallbackContext callbackContext) throws Exception{
        String groupId = args.getString(0);
        ModuleApiManager.getContactApi().startContactGroupCardActivity(cordova.getActivity(), groupId);
    }

    /**
     * Opens a private chat. The user id is required, while the display name (index 1) and server
     * id (index 2) are optional.
     */
    protected void startUserChat(JSONArray args, CallbackContext callbackContext) throws Exception {
        String userId = args.getString(0);
        String name = JsonUtil.getString(args, 1);
        String serverId = null;
        // A failure reading the server id is only printed, and serverId stays null.
        try {
            serverId = JsonUtil.getString(args, 2);
        }catch (Exception ex){
            ex.printStackTrace();
            
        }
        // An empty name is filled from the local user record. If that user is missing too, the
        // name stays as it was.
        if(TextUtils.isEmpty(name)){
            DUserModel userModel = DUserModel.getUserById(userId);
            if(userModel == null){

            }else{
                name = userModel.getName();
            }
        }
        Intent intent = ModuleApiManager.getMsgCenterApi().makeChatIntentNewInstance(cordova.getActivity(), serverId, userId, name, DChatConversationModel.TALK_WITH_TYPE_PRIVATE);
        cordova.getActivity().startActivity(intent);
    }

    /**
     * Opens a group chat with a null server id. A supplied name wins; otherwise the local group's
     * name is used, and if the group is missing the name stays as supplied.
     */
    protected void startGroupChat(JSONArray args, CallbackContext callbackContext) throws Exception {
        String groupId = args.getString(0);
        String groupName = JsonUtil.getString(args, 1);
        DGroupModel groupModel = DGroupModel.getById(groupId);
        if(!TextUtils.isEmpty(groupName)){

        }else if(groupModel == null){

        }else{
            groupName = groupModel.getName();
        }
        Intent intent = ModuleApiManager.getMsgCenterApi().makeChatIntentNewInstance(cordova.getActivity(), null,groupId, groupName, DChatConversationModel.TALK_WITH_TYPE_GROUP);
        cordova.getActivity().startActivity(intent);
    }

    /**
     * Opens a service-account chat. A supplied name wins; otherwise the local account must exist,
     * or the handler throws with the account-not-exist text.
     */
    protected void startServiceAccountChat(JSONArray args, CallbackContext callbackContext) throws Exception {
        String accountId = args.getString(0);
        String accountName = JsonUtil.getString(args, 1);
        if(!TextUtils.isEmpty(accountName)){

        }else{
            DAccountModel accountModel = DAccountModel.getById(accountId);
            if(accountModel == null){
                throw new Exception(UITools.getLocaleTextResource(R.string.this_account_not_exist));
            }

            accountName = accountModel.getName();
        }
        Intent intent = ModuleApiManager.getMsgCenterApi().makeChatIntentNewInstance(cordova.getActivity(), null,accountId, accountName, DChatConversationModel.TALK_WITH_TYPE_ACCOUNT);
        cordova.getActivity().startActivity(intent);
    }

    /**
     * Wraps the "code" value in brackets to form the discovery key, defaulting to "OpenBuiltIn".
     * For example, code "Foo" becomes "[Foo]". The whole object, code included, also becomes the
     * string parameter map.
     */
    protected void launchLinkServiceWithDictionary(JSONArray args, CallbackContext callbackContext) throws Exception{
        JSONObject params = args.getJSONObject(0);

       ModuleApiManager.getDiscoveryApi().invoke(cordova.getActivity(),"[" + JsonUtil.getString(params, "code", "OpenBuiltIn") + "]", jsonObjectToMap(params),
               new Cordova90XCallback(callbackContext));
    }

    /**
     * Adds a "json" key holding the object's text from before that key was added, then invokes the
     * built-in ShareContent key. {"title":"t"} becomes the map
     * {"title":"t","json":"{\"title\":\"t\"}"}.
     */
    protected void share(JSONArray args, CallbackContext callbackContext) throws Exception{
        JSONObject params = args.getJSONObject(0);
        params.put("json", params.toString());
        ModuleApiManager.getDiscoveryApi().invoke(
                cordova.getActivity(),"[OpenBuiltIn]\nkey=ShareContent",
                jsonObjectToMap(params), 
                new Cordova90XCallback(callbackContext));
    }

    /**
     * Same shape as share, but targets the built-in ShareToMessage key.
     */
    protected void shareToMessage(JSONArray args, CallbackContext callbackContext) throws Exception{
        JSONObject params = args.getJSONObject(0);
        params.put("json", params.toString());
        ModuleApiManager.getDiscoveryApi().invoke(
                cordova.getActivity(),"[OpenBuiltIn]\nkey=ShareToMessage",
                jsonObjectToMap(params), 
                new Cordova90XCallback(callbackContext));
    }

    /**
     * Same shape as share, but targets the built-in ShareToBlog key.
     */
    protected void shareToBlog(JSONArray args, CallbackContext callbackContext) throws Exception{
        JSONObject params = args.getJSONObject(0);
        params.put("json", params.toString());
        ModuleApiManager.getDiscoveryApi().invoke(
                cordova.getActivity(),"[OpenBuiltIn]\nkey=ShareToBlog",
                jsonObjectToMap(params),
                new Cordova90XCallback(callbackContext));
    }

    /**
     * Flattens one JSON object level into strings. Nested objects and arrays become their JSON
     * text, and JsonUtil.get is called with an empty-string default.
     */
    public static HashMap<String, String> jsonObjectToMap(JSONObject data) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keyIter = data.keys();
        while(keyIter.hasNext()){
            String key = keyIter.next();
            map.put(key, JsonUtil.get(data, key, "").toString());
        }
        return map;
    }

    /**
     * Navigates to the main message screen and sends no reply.
     */
    protected void startMessageMain(JSONArray args, CallbackContext callbackContext) {
        ModuleApiManager.getMsgCenterApi().gotoMessageMain(cordova.getActivity());
    }

    /**
     * Builds params from title and dataType, then copies the optional third argument's keys over
     * them, so an extra "title" replaces the first argument. The link channel handles the selector
     * and the reply.
     */
    protected void startContactSingleSelector(JSONArray args, CallbackContext callbackContext) throws Exception{
        JSONObject params = new JSONObject();
        params.put("title", args.getString(0));
        params.put("dataType",args.getString(1));
        if(args.length() > 2) {
            JSONObject extraParams = args.getJSONObject(2);

            Iterator<String> keys = extraParams.keys();
            while (keys.hasNext()) {
                String keyStr = keys.next();
                params.put(keyStr, extraParams.get(keyStr));
            }
        }
        executeChannel("link", "startContactSingleSelector", params,callbackContext);
    }

    /**
     * Same merging as the single selector, forwarded to the link channel's multi-selector action.
     */
    protected void startContactMulitSelector(JSONArray args, CallbackContext callbackContext) throws Exception{
        JSONObject params = new JSONObject();
        params.put("title", args.getString(0));
        params.put("dataType",args.getString(1));
        if(args.length() > 2) {
            JSONObject extraParams = args.getJSONObject(2);

            Iterator<String> keys = extraParams.keys();
            while (keys.hasNext()) {
                String keyStr = keys.next();
                params.put(keyStr, extraParams.get(keyStr));
            }
        }
        executeChannel("link", "startContactMulitSelector", params,callbackContext);
    }

    /**
     * Opens the file browser with the "name" and "uri" values as extras and sends no reply.
     */
    protected void fileBrowse(JSONArray args, CallbackContext callbackContext) throws Exception{
        JSONObject jsonObject = args.getJSONObject(0);
        String name = JsonUtil.getString(jsonObject,"name");
        String uri = JsonUtil.getString(jsonObject,"uri");
        
        Intent intent = FileBroswerActivity.makeIntent(cordova.getActivity());
        intent.putExtra("name",name);
        intent.putExtra("uri",uri);
        cordova.getActivity().startActivity(intent);
    }

    /**
     * Builds a private message from the logged-in user to "toId", stores the caller's context as
     * pending, and sends the message with no callbacks. The only reply therefore comes from
     * messageSendRep when the send-result event arrives.
     */
    protected void sendImMsg(JSONArray args, CallbackContext callbackContext) throws Exception{
        JSONObject json = args.getJSONObject(0);

        RandomGUID randomGUID = new RandomGUID();
        MessageModel msgModel = new MessageModel();
        msgModel.setMsgId(randomGUID.valueAfterMD5); // 产生消息ID
        msgModel.setFromId( ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        msgModel.setFromName(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
        msgModel.setFromType(1);


        msgModel.setToId(JsonUtil.getString(json, "toId"));
        msgModel.setToName(JsonUtil.getString(json, "toName"));
        msgModel.setToType(1);

        msgModel.setTalkWithId(msgModel.getToId());
        msgModel.setTalkWithName(msgModel.getToName());
        msgModel.setTalkWithType(DChatConversationModel.TALK_WITH_TYPE_PRIVATE);

        msgModel.setContent(JsonUtil.getString(json, "content"));
        msgModel.setMsgType(1);
        msgModel.setKeyword(MessageModel.generateKeyword(msgModel, ModuleApiManager.getAuthApi().getLoginInfo().getUserId()));

        msgModel.setSendTime(System.currentTimeMillis());
        msgModel.setCreatedTime(System.currentTimeMillis());

        msgModel.setIsReceived(0);
        msgModel.setIsRead(1);
        msgModel.setSendStatus(1);

        // The entry is stored before sending, so a result event that arrives quickly still finds
        // it.
        imMsgCallbackContextMap.put(msgModel,callbackContext);

        MessageService.getClient().sendDMessage(msgModel.toDModel(), null, null);
    }
    
    /**
     * Answers the unread total across all conversations as an integer.
     */
    protected void getUnreadMessageCount(JSONArray args, CallbackContext callbackContext) throws Exception{
        int unreadCount = ChatConversationManager.getInstance().getUnreadCount();
        callbackContext.success(unreadCount);
    }
    
    /**
     * A conversation id that is not found answers 0 instead of an error.
     */
    protected void getUnreadMessageCountById(JSONArray args, CallbackContext callbackContext) throws Exception{
        String cid = args.getString(0);
        DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find(cid);
        int unreadCount = 0;
        if(chatConversationModel == null){
            
        }
        else{
            unreadCount = chatConversationModel.getUnreadCount();
        }
        callbackContext.success(unreadCount);
    }

    /**
     * Moves icon, title, desc and action_params out of the first argument into a "content" JSON
     * string, adds "brief" as a copy of the title, and sets msgType so sendMessage does not use
     * its default of 1.
     */
    protected void sendInviteMessage(JSONArray args, CallbackContext callbackContext) throws Exception {
        JSONObject jsonObject = args.getJSONObject(0);
        String icon = JsonUtil.getString(jsonObject, "icon");
        String title = JsonUtil.getString(jsonObject, "title");
        String desc = JsonUtil.getString(jsonObject, "desc");
        String action_params = JsonUtil.getString(jsonObject, "action_params");
        // The argument object is changed in place, and sendMessage reads this same object back
        // from args, so these edits must come before that call.
        jsonObject.remove("icon");
        jsonObject.remove("title");
        jsonObject.remove("desc");
        jsonObject.remove("action_params");

        JSONObject content = new JSONObject();
        content.put("icon", icon);
        content.put("title", title);
        content.put("desc", desc);
        content.put("action_params", action_params);
        content.put("brief", title);
        jsonObject.put("content", content.toString());
        jsonObject.put("msgType", 11);

        sendMessage(args, callbackContext);
    }

    /**
     * Sends a message of any type. Defaults are toType 1 and msgType 1. The message is saved
     * locally before sending, and a ReceiveMessageEvent is posted so local listeners see it.
     */
    protected void sendMessage(JSONArray args, CallbackContext callbackContext) throws Exception {
        JSONObject jsonObject = args.getJSONObject(0);
        String toCompany = JsonUtil.getString(jsonObject, "toCompany");
        String toId = JsonUtil.getString(jsonObject, "toId");
        String toName = JsonUtil.getString(jsonObject, "toName");
        int toType = JsonUtil.getInteger(jsonObject, "toType",1);
        String content = JsonUtil.getString(jsonObject, "content");
        int msgType = JsonUtil.getInteger(jsonObject,"msgType", 1);

        // A supplied toName is kept. Otherwise the name comes from toType: 1 user, 2 group, 4
        // organization and 5 account. Any other type keeps the empty name.
        if(!TextUtils.isEmpty(toName)){

        }else{
        try {
            if (toType == 1) {
                toName = DUserModel.getUserById(toId).getName();
            } else if (toType == 2) {
                toName = DGroupModel.getById(toId).getName();
            } else if (toType == 4) {
                toName = DOrganizationModel.getById(toId).getName();
            } else if (toType == 5) {
                toName = DAccountModel.getById(toId).getName();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            // A missing target record makes getName throw, and that failure is rethrown as the
            // localized not-found-send-object text.
            throw new Exception(UITools.getLocaleTextResource(R.string.not_found_send_object));
        }
        }
        MessageModel msgModel = LinkMessageClient.createMsgModelStatic(toCompany,toId,toName,toType,msgType,content);
        msgModel.save();
        // Unlike sendImMsg, this call gets direct success and failure callbacks, and the failure
        // answers the localized send-failure text.
        MessageService.getClient().sendDMessage(msgModel.toDModel(),
                new Method.Action1() {
                    @Override
                    public void invoke(Object p) {
                        callbackContext.success();
                    }
                },
                new Method.Action1() {
                    @Override
                    public void invoke(Object p) {
                        callbackContext.error(UITools.getLocaleTextResource(R.string.msg_sned_fail));
                    }
                });
        // The event is posted right after the send call is made, without waiting for the send
        // result.
        ReceiveMessageEvent msg = ReceiveMessageEvent.fromMsg(msgModel.toDModel());
        BGEventBus.getInstance().getEventBus().post(msg);
    }

    /**
     * Answers {netUrl, localUrl, extendData} for an image. It reads the disk cache first and
     * downloads through ImageLoader only on a miss. The reply's netUrl is the rewritten URL, not
     * the one passed in.
     */
    protected void getNetImage(JSONArray args, CallbackContext callbackContext) throws JSONException {
        LogPrint.debug("getNetImage"," JSONArray args:" + args);
        JSONObject jsonObject = args.getJSONObject(0);
        String netUrl = JsonUtil.getString(jsonObject,"netUrl");
        String extendData = JsonUtil.getString(jsonObject,"extendData");
        LogPrint.debug("getNetImage","netUrl:" + netUrl);
        // An empty URL answers success at once with an empty localUrl, so callers need not treat
        // it as an error.
        if(TextUtils.isEmpty(netUrl)){
            JSONObject successReturn = new JSONObject();
            successReturn.put("netUrl", netUrl);
            successReturn.put("localUrl", "");
            successReturn.put("extendData", extendData);
            callbackContext.success(successReturn);
            return;
        }
        if(netUrl != null && !netUrl.startsWith("store://")) {
            netUrl = HttpRequestClient.getDiskUrl(netUrl);
        }
        File imageRawFile = DirectoryUtil.UNLIMITED_DISC_CACHE.get(netUrl);
        if(imageRawFile.exists()){
            JSONObject successReturn = new JSONObject();

            String localUrl = Uri.fromFile(imageRawFile).toString();
            successReturn.put("netUrl", netUrl);
            successReturn.put("localUrl", localUrl);
            successReturn.put("extendData", extendData);
            callbackContext.success(successReturn);

        }else{
            String finalNetUrl = netUrl;
            // A throwaway ImageView gives displayImage a target. After loading, the reply is built
            // from the disk cache entry, not from the bitmap.
            ImageLoader.getInstance().displayImage(netUrl, new ImageViewAware(new ImageView(cordova.getActivity())), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    callbackContext.error("download net image fail:" + failReason.toString());
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    File imageRawFile = DirectoryUtil.UNLIMITED_DISC_CACHE.get(finalNetUrl);
                    JSONObject successReturn = new JSONObject();

                    try {
                        String localUrl = Uri.fromFile(imageRawFile).toString();
                        successReturn.put("netUrl", finalNetUrl);
                        successReturn.put("localUrl", localUrl);
                        successReturn.put("extendData", extendData);
                        callbackContext.success(successReturn);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error(wrapException(e));
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }
    
    /**
     * Works like getNetImage, but rewrites through getFileUrl and answers only the local file URI
     * string.
     */
    protected void getImage(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String url = args.getString(0);
        
        url = HttpRequestClient.getFileUrl(url);
        File imageRawFile = DirectoryUtil.UNLIMITED_DISC_CACHE.get(url);
        if(imageRawFile.exists()){
            String localUrl = Uri.fromFile(imageRawFile).toString();
            callbackContext.success(localUrl);

        }else{
            String finalUrl = url;
            ImageLoader.getInstance().displayImage(url, new ImageViewAware(new ImageView(cordova.getActivity())), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    callbackContext.error("download  image fail:" + failReason.toString());
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    File imageRawFile = DirectoryUtil.UNLIMITED_DISC_CACHE.get(finalUrl);
                    String localUrl = Uri.fromFile(imageRawFile).toString();
                    callbackContext.success(localUrl);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    /**
     * Answers through the callbackContext field, not through a parameter. Any exception, such as
     * missing extras or null data, is answered with wrapException text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case RC_CONTACT_SINGLE_SELECTOR:
                    if(resultCode == Activity.RESULT_OK){
                        if(data.hasExtra("id")){
                            String id = data.getStringExtra("id");
                            String name = data.getStringExtra("name");
                            SelectorModel selectorModel = (SelectorModel) data.getSerializableExtra("selectorData");
                            // Talk types map to 0 private, 1 group and 2 organization. Any other
                            // type keeps 0.
                            int type = 0;
                            if(selectorModel.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_PRIVATE){
                                type = 0;
                            }else if(selectorModel.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP){
                                type = 1;
                            }else if(selectorModel.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_ORG){
                                type = 2;
                            }
                            JSONObject result = new JSONObject();
                            result.put("id", id);
                            result.put("name", name);
                            result.put("type", type);
                            callbackContext.success(result);
                        }else{
                            // An OK result without an "id" extra answers empty strings. Here
                            // "type" is the string "" instead of a number.
                            JSONObject result = new JSONObject();
                            result.put("id", "");
                            result.put("name", "");
                            result.put("type", "");
                            callbackContext.success(result);
                        }
                    }else{
                        // Cancelling either selector still answers success, with no payload.
                        callbackContext.success();
                    }
                    break;
                case RC_CONTACT_MULIT_SELECTOR:
                    if(resultCode == Activity.RESULT_OK){
                        ArrayList<SelectorModel> userList = (ArrayList<SelectorModel>) data.getSerializableExtra("user");
                        ArrayList<SelectorModel> groupList = (ArrayList<SelectorModel>) data.getSerializableExtra("group");
                        ArrayList<SelectorModel> orgList = (ArrayList<SelectorModel>) data.getSerializableExtra("organization");
                        ArrayList<SelectorModel> accountList = (ArrayList<SelectorModel>) data.getSerializableExtra("account");
                        JSONObject result = new JSONObject();
                        JSONArray userJsonArray = new JSONArray();
                        JSONArray groupJsonArray = new JSONArray();
                        JSONArray organizationJsonArray = new JSONArray();
                        JSONArray accountJsonArray = new JSONArray();
                        // Each list's items use their own id key: userId, groupId, orgId or
                        // accountId, each with "name". A null list throws, and the catch below
                        // answers the error.
                        for(SelectorModel selectorModel  : userList){
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("userId", selectorModel.getId());
                            jsonObject.put("name", selectorModel.getName());
                            userJsonArray.put(jsonObject);
                        }
                        for(SelectorModel selectorModel : groupList){
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("groupId", selectorModel.getId());
                            jsonObject.put("name", selectorModel.getName());
                            groupJsonArray.put(jsonObject);
                        }
                        for(SelectorModel selectorModel : orgList){
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("orgId", selectorModel.getId());
                            jsonObject.put("name", selectorModel.getName());
                            organizationJsonArray.put(jsonObject);
                        }

                        for(SelectorModel selectorModel : accountList){
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("accountId", selectorModel.getId());
                            jsonObject.put("name", selectorModel.getName());
                            accountJsonArray.put(jsonObject);
                        }

                        result.put("user",userJsonArray);
                        result.put("group", groupJsonArray);
                        result.put("organization", organizationJsonArray);
                        result.put("account",accountJsonArray);
                        callbackContext.success(result);
                    }else{
                        callbackContext.success();
                    }
                    break;
                // A non-OK result returns without any reply, unlike the selector branches above.
                case REQUEST_CODE: {
                    if (resultCode != Activity.RESULT_OK) {
                        return;
                    }
                    String path = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(path)) {
                        callbackContext.success(path);
                    } else {
                        callbackContext.error(UITools.getLocaleTextResource(R.string.nothing_found));
                    }
                }
                
            }
        }catch (Exception ex){
            ex.printStackTrace();
            callbackContext.error(wrapException(ex));
        }
    }

    /**
     * Joins the class name and the message with a colon: new JSONException("bad") gives
     * "org.json.JSONException:bad", and a null message gives only the class name.
     */
    protected String wrapException(Throwable ex){
        String msg = ex.getClass().getName();
        if(ex.getMessage() != null)
            msg += ":"+ex.getMessage();

        return msg;
    }

    protected void chooseFile(JSONArray args, CallbackContext callbackContext) throws Exception {
        Activity activity = cordova.getActivity();
        try {
            // Registers this plugin for the activity result before launching the picker, so
            // onActivityResult receives REQUEST_CODE and the chosen path.
            cordova.setActivityResultCallback(this);
            ModuleApiManager.getDiskApi().goLocalChoice(activity, cordova.getActivity(), 0, REQUEST_CODE);
        }catch (Exception e){
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * Forward geocoding. The address and city must both be present in the first argument's object,
     * and the result arrives in MyGeoCoderResultListener, which answers through the shared fields.
     */
    private void getLongAndLat(JSONArray args, CallbackContext callbackContext) throws Exception {
        // 创建地理编码检索实例
        if (mSearch != null)
            mSearch.destroy();
        mSearch = GeoCoder.newInstance();
        // 设置地址或经纬度反编译后的监听，这里有两个回调方法，
        // 一个是地址转经纬度回调，另一个是经纬度转地址回调
        mSearch.setOnGetGeoCodeResultListener(new MyGeoCoderResultListener());
        String Address = args.getJSONObject(0).getString("address");// 获取地址
        String City = args.getJSONObject(0).getString("city"); //获取城市
        GeoCodeOption geoCodeOption = new GeoCodeOption();
        geoCodeOption.address(Address);
        geoCodeOption.city(City);
        // 调用地理编码方法，获取经纬度，结果在setOnGetGeoCodeResultListener监听的回调里
        mSearch.geocode(geoCodeOption);
    }

    /**
     * Reverse geocoding of the given longitude and latitude. The result arrives in
     * onGetReverseGeoCodeResult and is answered through the shared fields.
     */
    private void getDetailAddress(JSONArray args, CallbackContext callbackContext) throws Exception {
        double longitudeDouble = args.getJSONObject(0).getDouble("longitude");
        double latitudeDouble = args.getJSONObject(0).getDouble("latitude");
        // 创建地理编码检索实例
        if (mSearch != null)
            mSearch.destroy();
        mSearch = GeoCoder.newInstance();
        // 设置地址或经纬度反编译后的监听，这里有两个回调方法，
        // 一个是地址转经纬度回调，另一个是经纬度转地址回调
        mSearch.setOnGetGeoCodeResultListener(new MyGeoCoderResultListener());
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        // LatLng takes latitude first, so the order is swapped from how the values are read.
        LatLng latLng = new LatLng(latitudeDouble, longitudeDouble);
        reverseGeoCodeOption.location(latLng);
        mSearch.reverseGeoCode(reverseGeoCodeOption);
    }

    private void recreateWebView(JSONArray args, CallbackContext callbackContext) throws Exception {
    }
    /**
     * Answers the settings API's current language for the application context.
     */
    private void getLanguage(JSONArray args, CallbackContext callbackContext) throws Exception {
        String language = ModuleApiManager.getSettingApi().getCurrentLanguage(BaseApplication.Instance);
        callbackContext.success(language);
    }

    /**
     * Uses BaseActivity's listener-based startActivityForResult, so the result reaches the
     * captured context parameter instead of onActivityResult. It answers id, name and path, plus
     * pickType and isDir when present.
     */
    private void chooseDiskFile(JSONArray args, CallbackContext callbackContext) throws Exception{
        Intent intent = ModuleApiManager.getDisk2Api().makeSelectIntent(cordova.getActivity());
        BaseActivity activity = (BaseActivity) cordova.getActivity();
        activity.startActivityForResult(intent, new BaseActivity.BaseActivityResultListener(Objects.requireNonNull(activity)) {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if(resultCode == Activity.RESULT_OK){
                    String diskId = data.getStringExtra("id");
                    String name = data.getStringExtra("name");
                    String path = data.getStringExtra("path");
                    JSONObject json = new JSONObject();
                    try {
                        json.put("id", diskId);
                        json.put("name", name);
                        json.put("path", path);
                        if(data.hasExtra("pickType")){
                            json.put("pickType", data.getStringExtra("pickType"));
                        }
                        // isDir is added only when the "model" extra is a DiskModel.
                        if(data.getSerializableExtra("model") instanceof DiskModel){
                            DiskModel model = (DiskModel) data.getSerializableExtra("model");
                            json.put("isDir", model.isDir());
                        }
                        callbackContext.success(json);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        callbackContext.error(wrapException(e));
                    }

                }
                else {
                    // Cancelling answers success with no payload.
                    callbackContext.success();
                }
            }
        });
    }
    
    /**
     * Creates a share for a disk file. defer postpones the blocking createShareCore call until
     * subscription, which runs on the io scheduler; the reply is also sent from that thread
     * because there is no observeOn.
     */
    private void createDiskFileShare(JSONArray args, CallbackContext callbackContext) throws Exception {

        String diskId = args.getString(0);
        Observable<JSONObject> observable = Observable.defer(new Callable<ObservableSource<JSONObject>>() {
            @Override
            public ObservableSource<JSONObject> call() throws Exception {
                DiskModel diskModel = new DiskModel();
                diskModel.setId(diskId);
                // The model is marked with type "F" before the share is created.
                diskModel.setType("F");
                DiskShareModel diskShareModel = DiskSdkClient.getInstance().createShareCore(diskModel,null, null);
                JSONObject result = new JSONObject();
                result.put("shareId", diskShareModel.getShareId());
                result.put("shareName", diskShareModel.getShareName());
                result.put("baseUrl", diskShareModel.getBaseUrl());
                result.put("password", diskShareModel.getPassword());
                result.put("shareHref", diskShareModel.getShareHref());
                return Observable.just(result);
            }
        });

        observable.subscribeOn(Schedulers.io()).subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        callbackContext.success(jsonObject);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callbackContext.error(wrapException(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    
    /**
     * Builds a share model from the second argument. Its "shareId" value is used as the link, the
     * id and the shareId, and the first argument is passed as the "diskId" extra.
     */
    private void openDiskFileDetail(JSONArray args, CallbackContext callbackContext) throws Exception {
        String diskId = args.getString(0);
        JSONObject shareJs = args.getJSONObject(1);
        DiskShareModel shareModel = new DiskShareModel();
        shareModel.setLink(shareJs.getString("shareId"));
        shareModel.setBaseUrl(shareJs.getString("baseUrl"));
        shareModel.setPassword(shareJs.getString("password"));
        shareModel.setShareHref(shareJs.getString("shareHref"));
        shareModel.setId(shareJs.getString("shareId"));
        shareModel.setShareId(shareJs.getString("shareId"));
        Intent intent = ModuleApiManager.getDisk2Api().makeDetailIntent(cordova.getActivity(),null, shareModel);
        intent.putExtra("diskId",diskId);
        cordova.getActivity().startActivity(intent);
    }

    private void openStorageFileDetail(JSONArray args, CallbackContext callbackContext) throws Exception {

        JSONObject fileInfo = args.getJSONObject(0);
        Intent intent = NormalFragmentActivity.makeIntent(cordova.getActivity(), StorageFileDetailFragment.class);
        // optString turns missing "url" or "fileName" values into empty strings instead of
        // throwing.
        intent.putExtra("fileId",fileInfo.optString("url"));
        intent.putExtra("name", fileInfo.optString("fileName"));
        intent.putExtra("size",JsonUtil.getLong(fileInfo,"size", 0L));
        intent.putExtra("sizeString",JsonUtil.getString(fileInfo,"sizeString"));
        cordova.getActivity().startActivity(intent);

    }

    private void openFileDetailWithScheme(JSONArray args, CallbackContext callbackContext) throws Exception {

        JSONObject fileInfo = args.getJSONObject(0);
        String url = fileInfo.optString("url");
        String fileName = fileInfo.optString("fileName");
        long size = JsonUtil.getLong(fileInfo,"size", 0L);
        String sizeString = JsonUtil.getString(fileInfo,"sizeString");
        // Uses FileUnityUtil, with a "showSaveButton" extra, instead of the fixed fragment screen
        // that openStorageFileDetail uses.
        FileUnityUtil fileUnityUtil = FileUnityUtil.create(cordova.getActivity(), url, fileName,size);
        fileUnityUtil.putExtra("sizeString", sizeString);
        fileUnityUtil.putExtra("showSaveButton", "1");

        fileUnityUtil.openDetail();
    }



    /**
     * Answers the id generated from the application context.
     */
    private void getDeivceId(JSONArray args, CallbackContext callbackContext) throws Exception {
        String deviceId = DeviceUniqueIdFactory.generateDeviceUniqueId(BaseApplication.Instance);
        callbackContext.success(deviceId);
    }

    /**
     * The first call builds the client and its options. Later calls only set the location mode on
     * the option returned by getLocOption, so the settings from the first call stay in place.
     */
    protected LocationClient getLocationClient(int priority){
        if(locationClient == null) {
            locationClient = new LocationClient(cordova.getActivity());
            LocationClientOption option = new LocationClientOption();
            option.getLocationMode();
            // GPS on, full address, bd09ll coordinates and no cache are set only once, when the
            // client is created.
            option.setOpenGps(true);
            option.setAddrType("all");
            option.setCoorType("bd09ll");
            option.disableCache(true);
            option.setServiceName("com.baidu.location.service_v2.9");

            // Priority 0 means high accuracy, 1 battery saving and 2 device sensors. Any other
            // value leaves the mode untouched.
            if(priority == 0)
                option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            else if(priority == 1)
                option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
            else if(priority == 2)
                option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
            // The timeout is 10000 ms, that is 10 seconds.
            option.setTimeOut(10000);
            locationClient.setLocOption(option);
        }else {
            if(priority == 0)
                locationClient.getLocOption().setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            else if(priority == 1)
                locationClient.getLocOption().setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
            else if(priority == 2)
                locationClient.getLocOption().setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
        }
        return locationClient;
    }
    /**
     * Requests a single location. In a FragmentActivity it waits for the location permissions
     * first; otherwise it runs at once. The fix arrives in MyBDLocationListener, which answers
     * through the shared fields.
     */
    private void getAddressInfo(JSONArray args, CallbackContext callbackContext) throws Exception {
        Method.Action action = new Method.Action() {
            @Override
            public void invoke() {
                try {
                    int priority = args.getInt(0);
                    // On every call the previous listener is unregistered and a new one is
                    // registered, so the field holds the only one. onDestroy unregisters that one.
                    LocationClient locationClient = getLocationClient(priority);
                    if (myBDLocationListener != null)
                        locationClient.unRegisterLocationListener(myBDLocationListener);
                    myBDLocationListener = new MyBDLocationListener();
                    locationClient.registerLocationListener(myBDLocationListener);
                    // start comes before requestLocation so that the request goes to a running
                    // client.
                    locationClient.start();
                    locationClient.requestLocation();
                }catch (Exception e){
                    // Any failure, including a missing or non-integer priority, is rethrown as
                    // "params error".
                    throw new RuntimeException("params error");
                }


            }
        };
        Activity activity = cordova.getActivity();
        if(activity instanceof FragmentActivity){
            PermissionDetector detector = new PermissionDetector(((FragmentActivity) activity))
                    .setSuccessCallback(new Method.Action() {
                        @Override
                        public void invoke() {
                            action.invoke();
                        }
                    });
            // Only a success callback is set, so when permission is denied this code never runs
            // the action and sends no reply.
            detector.requestEach(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION});
        }
        else{
            action.invoke();
        }
    }
    /**
     * Answers the app code when this channel's entry info is an AppEntryInfo, and null otherwise.
     */
    private void getAppCode(JSONArray args, CallbackContext callbackContext) throws Exception {
        String appCode = null;
        EntryInfo entryInfo = EntryInfoData.get(getNativePluginChannel());
        if(entryInfo instanceof AppEntryInfo) {
            AppEntryInfo appEntryInfo = (AppEntryInfo) entryInfo;
            appCode = appEntryInfo.getAppModel().getCode();
        }
        callbackContext.success(appCode);
    }
    /**
     * Both booleans are required and are passed on as "true" or "false" strings. Any failure
     * answers success with an empty string instead of an error.
     */
    private void scanCode(JSONArray args, CallbackContext callbackContext) throws Exception {
        try {
            JSONObject jsonObject = args.getJSONObject(0);
            boolean needEncrypt = jsonObject.getBoolean("isHandleResult");
            boolean isJump = jsonObject.getBoolean("onlyHandleLogin");
            Map<String, String> params = new HashMap<>();
            params.put("isHandleResult", Boolean.toString(needEncrypt));
            params.put("onlyHandleLogin", Boolean.toString(isJump));
            ModuleApiManager.getDiscoveryApi().invoke(
                    cordova.getActivity(),
                    "[OpenBuiltIn]\nkey=scanQRCodeForBT",
                    params, new Cordova90XCallback(callbackContext));
        }catch (Exception e){
            e.printStackTrace();
            callbackContext.success("");
        }
    }
    /**
     * Opens the location picker with the optional title and the drag and search flags. An OK
     * result answers longitude, latitude, address and ext; cancelling sends no reply.
     */
    private void startLocationSelect(JSONArray args, CallbackContext callbackContext) throws Exception {
        BaseActivity activity = (BaseActivity) cordova.getActivity();
        try {
            JSONObject jsonObject = args.getJSONObject(0);
            boolean canDrag =  JsonUtil.getBoolean(jsonObject,"canDrag");
            boolean canSearch =  JsonUtil.getBoolean(jsonObject,"canSearch");
            String title =  JsonUtil.getString(jsonObject,"title");
            Intent intent = ModuleApiManager.getSignInApi().makeSelectLocationIntent(activity);
            if(TextUtils.isEmpty(title)){

            }else {
                intent.putExtra("title", title);
            }
            intent.putExtra("canDrag", canDrag);
            intent.putExtra("canSearch", canSearch);
            activity.startActivityForResult(intent, new BaseActivity.BaseActivityResultListener(Objects.requireNonNull(activity)) {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        double longitude = data.getDoubleExtra("longitude", 0);
                        double latitude = data.getDoubleExtra("latitude", 0);
                        String addressName = data.getStringExtra("addressName");
                        String address = data.getStringExtra("address");
                        JSONObject info = new JSONObject();
                        try {
                            info.put("longitude",longitude);
                            info.put("latitude",latitude);
                            // The "address" key takes the addressName extra.
                            info.put("address", addressName);
                            info.put("ext",data.getStringExtra("extra"));
                            callbackContext.success(info);
                        }catch (JSONException e) {
                            e.printStackTrace();
                            callbackContext.error(UITools.getLocaleTextResource(R.string.get_msg_fail));
                        }
                    }

                }
            });
        }catch(Exception e){
            e.printStackTrace();
            // A failure before the picker opens, such as a bad argument, answers the fixed text
            // "get location error".
            callbackContext.error("get location error");
        }
    }
    /**
     * Opens the unified search screen, prefilled when the first argument is non-empty, and answers
     * only on failure.
     */
    private void startSearch(JSONArray args, CallbackContext callbackContext) throws Exception {
        try {
            String searchValue = args.getString(0);
            Intent intent = NormalFragmentActivity.makeIntent(cordova.getActivity(), UnitySearchFragment.class);
            if(TextUtils.isEmpty(searchValue)){

            }else {
                intent.putExtra("search_value", searchValue);
            }

            cordova.getActivity().startActivity(intent);
        }catch (Throwable ex){
            ex.printStackTrace();
            callbackContext.error(wrapException(ex));
        }
    }

    private void sendExitEvent(JSONArray args, CallbackContext callbackContext) throws Exception {
        String appCode = args.getString(0);

        // Only the "businesscenter" code triggers any work; every code goes without a reply.
        if("businesscenter".equals(appCode)){
            ModuleApiManager.getBusinessCenterApi().getHasAtOrApproval(null);
        }else{

        }
    }

    /**
     * Compresses each image at the given quality on the io scheduler and answers on the main
     * thread with [{path, size}]. An empty or non-array second argument answers [].
     */
    private void compressImage(JSONArray args, CallbackContext callbackContext) throws Exception {
        final int quality = args.getInt(0);
        final Object pathsObj = args.get(1);
        final JSONArray array = pathsObj == null ? new JSONArray() : (pathsObj instanceof  JSONArray) ? (JSONArray)pathsObj : new JSONArray();

        Observable observable = Observable.create(new ObservableOnSubscribe<JSONArray>() {
            @Override
            public void subscribe(ObservableEmitter<JSONArray> emitter) throws Exception {
                JSONArray saveFiles = new JSONArray();
                boolean isFail = false;
                try {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject fileObject = array.getJSONObject(i);
                        String filePath = fileObject.optString("path");
                        int width = fileObject.optInt("width");
                        int height = fileObject.optInt("height");
                        int[] rect = null;
                        // A target size is used only when width and height are both positive.
                        // Otherwise rect stays null and only quality applies.
                        if (width <= 0) {
                        } else if (height <= 0) {
                        } else {
                            rect = new int[]{width, height};
                        }
                        String compressedPath = BitmapUtils.compressImageFile(filePath, quality, rect);
                        // A null compression result stops the loop at that file. The deletion of
                        // earlier outputs below runs only when an exception is thrown.
                        if (compressedPath == null) {
                            isFail = true;
                            break;
                        } else {
                            File saveFile = new File(compressedPath);
                            JSONObject fileInfo = new JSONObject();
                            fileInfo.put("path", compressedPath);
                            fileInfo.put("size", saveFile.length());
                            saveFiles.put(fileInfo);

                        }
                    }

                    if (isFail) {
                        emitter.onError(null);
                    } else {
                        emitter.onNext(saveFiles);

                    }
                }catch (Exception e){
                    // When the exception comes before any file was compressed, there is nothing to
                    // delete.
                    if(saveFiles.length() <= 0){
                        emitter.onError(null);
                        return;
                    }
                    // remove the files compressed so far
                    try {
                        for (int i = 0; i < saveFiles.length(); i++) {
                            File file = new File(saveFiles.getJSONObject(i).optString("path"));
                            file.delete();
                        }
                    }catch (Exception e2){
                        LogPrint.debug("");
                        emitter.onError(null);
                        return;
                    }
                    emitter.onError(null);
                    return;
                }
            }
        });
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                JSONArray jsonArray = (JSONArray) o;
                if(callbackContext == null){

                }else{
                    callbackContext.success(jsonArray);
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                if(callbackContext == null){
                }else{
                    // Every failure answers the fixed text "error", with no detail about the
                    // failure.
                    callbackContext.error("error");
                }
            }
        });
        
        
    }

    /**
     * Dispatches on the type: 0 takes a photo, 1 picks images, 2 picks local files and 3 picks
     * disk files. Every result goes through finishAction3. Any other type does nothing and sends
     * no reply.
     */
    private void selectResourceFiles(JSONArray args,CallbackContext callbackContext) throws Exception {
        final int resType = args.getInt(0);
        BaseActivity activity = (BaseActivity) cordova.getActivity();
        // Turns each picker's (success, array, message) result into a single success or error
        // reply.
        Method.Action3<Boolean,JSONArray,String> finishAction3= new Method.Action3<Boolean, JSONArray, String>() {
            @Override
            public void invoke(Boolean success,JSONArray jsonArray, String errMsg) {
                if(success){
                    callbackContext.success(jsonArray);
                }
                else{
                    callbackContext.error(errMsg);
                }
            }
        };
        if(resType == 0){
            LinkResourceSelect.capturePhoto(activity, null, new Method.Action3<Boolean, JSONArray, String>() {
                @Override
                public void invoke(Boolean success, JSONArray jsonArray, String errMsg) {
                    finishAction3.invoke(success,jsonArray,errMsg);
                }
            });
        }else if(resType == 1){
            ArrayList<FileModel> oldFileList = null;
            boolean isSelectVideoEnable = false;
            Integer maxSelectCount = null;

            if(args.length() > 1){
                JSONObject jsonParams = args.getJSONObject(1);
                if(jsonParams.has("oldFileList")) {
                    Object object = jsonParams.get("oldFileList");
                    // A non-array "oldFileList" is treated as empty, and an empty list leaves
                    // oldFileList null.
                    JSONArray jsonArray = object == null ? new JSONArray() : (object instanceof JSONArray) ? (JSONArray) object : new JSONArray();
                    if (jsonArray == null) {

                    } else if (jsonArray.length() > 0) {
                        oldFileList = new ArrayList<FileModel>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String filePath = jsonArray.getString(i);
                            FileModel fileModel = FileModel.loadFromFile(new File(filePath));
                            oldFileList.add(fileModel);
                        }
                    }
                }
                if(jsonParams.has("isSelectVideoEnable")){
                    isSelectVideoEnable = jsonParams.getBoolean("isSelectVideoEnable");
                }

                if(jsonParams.has("maxSelectCount")){
                    // When maxSelectCount is absent it stays null instead of taking a number.
                    maxSelectCount = jsonParams.getInt("maxSelectCount");
                }

            }

            LinkResourceSelect.selectImage(activity, oldFileList, isSelectVideoEnable, maxSelectCount, new Method.Action3<Boolean, JSONArray, String>() {
                @Override
                public void invoke(Boolean success, JSONArray jsonArray, String errMsg) {

                    finishAction3.invoke(success,jsonArray,errMsg);
                }
            });
        }else if(resType == 2){
            LinkResourceSelect.selectLocalFile(activity, new Method.Action3<Boolean, JSONArray, String>() {
                @Override
                public void invoke(Boolean success, JSONArray jsonArray, String errMsg) {
                    finishAction3.invoke(success,jsonArray,errMsg);

                }
            });
        }else if(resType == 3){
            LinkResourceSelect.selectDiskFile(activity, new Method.Action3<Boolean, JSONArray, String>() {
                @Override
                public void invoke(Boolean success, JSONArray jsonArray, String errMsg) {
                    finishAction3.invoke(success,jsonArray,errMsg);
                }
            });
        }
    }


    /**
     * Each URL is used as both the disk id and the path. The first argument sets the starting
     * index, and the browser opens in view mode with no reply.
     */
    private void previewImage(JSONArray args,CallbackContext callbackContext) throws Exception {
        int index = args.getInt(0);
        JSONArray imagePathJsonArray = args.getJSONArray(1);
        ArrayList<FileModel> fileData = new ArrayList<>();
        for(int i=0;i<imagePathJsonArray.length();i++){
            String url = imagePathJsonArray.getString(i);
            FileModel fileModel = new FileModel();
            fileModel.setDiskId(url);
            fileModel.setFilePath(url);
            fileData.add(fileModel);
        }
        Intent intent = ModuleApiManager.getDiskApi().getPicBrowserIntent(cordova.getActivity(), fileData);
        intent.putExtra("isView", true);
        intent.putExtra("currIndex", index);
        cordova.getActivity().startActivity(intent);
    }

    /**
     * Answers [{userId, userName}] from the local group-user relation rows for the group.
     */
    private void getGroupUsers(JSONArray args,CallbackContext callbackContext) throws Exception {
        JSONArray result = new JSONArray();
        String groupId = args.getString(0);

        List<DGroupUserRelationModel> groupUserList = DGroupUserRelationModel.getDefaultQuery(groupId, null).queryList();
        for(DGroupUserRelationModel groupUser : groupUserList){
            JSONObject userJson = new JSONObject();
            userJson.put("userId",groupUser.getUserId());
            userJson.put("userName",groupUser.getName());
            result.put(userJson);
        }
        callbackContext.success(result);

    }

    /**
     * Serializes the config model with Gson and parses it back, so the reply is a JSONObject
     * instead of a string.
     */
    private void getServerConfigs(JSONArray args,CallbackContext callbackContext) throws Exception {
        String json = GsonFactory.getGson().toJson(ServerConfigManager.getServerConfigModel());
        JSONObject result = new JSONObject(json);
        callbackContext.success(result);
    }


    /**
     * Toggles sensor rotation. On a portrait screen, the first call saves PORTRAIT and enables
     * sensor mode, and the next call restores PORTRAIT. No reply is sent.
     */
    private void setScreenOrientationSensorEnable(JSONArray args,CallbackContext callbackContext) throws Exception {
            if(cordova.getActivity().getRequestedOrientation()
                    == ActivityInfo.SCREEN_ORIENTATION_SENSOR){
                cordova.getActivity().setRequestedOrientation(originalScreenOrientation);
            }else {
                Configuration mConfiguration = cordova.getActivity().getResources().getConfiguration(); //获取设置的配置信息
                int ori = mConfiguration.orientation; //获取屏幕方向
                // Orientations other than landscape or portrait are saved as UNSPECIFIED.
                if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                    originalScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                    originalScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    originalScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                }
                cordova.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
    }

    /**
     * Opens the media browser for "data". A missing array or an entry without "url" throws
     * IllegalArgumentException, and the message names the bad entry.
     */
    private void browseMultiMedia(JSONArray args,CallbackContext callbackContext) throws Exception{
       JSONObject params = args.getJSONObject(0);
       JSONArray data = JsonUtil.getJSONArray(params,"data",null);
       if(data == null){
           throw new IllegalArgumentException("data require!");
       }
       // Defaults are position 0, video not muted on first play and options enabled.
       int position = JsonUtil.getInteger(params,"position",0);
       boolean isVideoMuteOnFirstPlay = JsonUtil.getBoolean(params,"isVideoMuteOnFirstPlay",false);
       boolean isOptionEnable = JsonUtil.getBoolean(params,"isOptionEnable",true);
       List<FileModel> fileModels = new ArrayList<>();
       for(int i=0,len=data.length();i<len;i++) {
           JSONObject jsonObject = data.getJSONObject(i);
           String url = JsonUtil.getString(jsonObject, "url");
           if (TextUtils.isEmpty(url)) {
               throw new IllegalArgumentException(String.format("error object:%s , url require!", jsonObject.toString()));
           }
           String thumbUrl = JsonUtil.getString(jsonObject, "thumbUrl");
           long fileSize = JsonUtil.getLong(jsonObject, "fileSize", 0L);
           // 1: image, 2: video; anything else is treated as an image
           int fileType = JsonUtil.getInteger(jsonObject, "fileType", 1);
           // Only type 2 stays a video, so a type of 3 becomes 1.
           if (fileType == 1) {
               fileType = 1;
           } else if (fileType == 2) {
               fileType = 2;
           } else {
               fileType = 1;
           }

           FileModel fileModel = new FileModel();
           fileModel.setDiskId(url);
           if(TextUtils.isEmpty(thumbUrl)){

           }else {
               fileModel.setThumbPath(thumbUrl);
           }
                fileModel.setFileSize(fileSize);
                fileModel.setFileType(fileType);
                fileModels.add(fileModel);
            }

        // readOnly is the inverse of isOptionEnable, and collecting is always turned off for this
        // browser.
        Intent intent = ModuleApiManager.getDiskApi().getPicBrowserIntent(cordova.getActivity(), fileModels);
        intent.putExtra("currIndex", position);
        intent.putExtra("readOnly", !isOptionEnable);
        intent.putExtra("videoMuteOnFirstPlay",isVideoMuteOnFirstPlay);
        intent.putExtra("isCollectEnable", false);
        cordova.getActivity().startActivity(intent);
    }

    private void generateVideoThumb(JSONArray args,CallbackContext callbackContext) throws Exception{
        String videoPath = args.getString(0);
        // Answers whatever path generateThumb returns for the video.
        String thumbPath = VideoPlayActivity.generateThumb(videoPath, true);
        callbackContext.success(thumbPath);
    }


    
    private void getSdcardAppDir(JSONArray args,CallbackContext callbackContext) throws Exception{
        // Joins the external storage root and the compile-time root directory with "/".
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ATCompileUtil.ATGlobal.FILE_ROOT_DIRECTORY;
        callbackContext.success(path);
    }

    private void saveFileToGallery(JSONArray args,CallbackContext callbackContext) throws Exception{
        JSONObject obj = args.getJSONObject(0);
        String path =  JsonUtil.getString(obj,"path");
        // type defaults to 1 when absent, and the reply is the destination path.
        int type = JsonUtil.getInteger(obj,"type", 1);
        String dest  = com.quaviro.sled.file.CMFileUtil.saveFileToGallery(path,type);
        callbackContext.success(dest);
    }

    //获取app version 信息
    private void getVersionInfo(JSONArray args,CallbackContext callbackContext) throws Exception {
        // Both values come from AppGlobal fields, not from the package manager.
        JSONObject result = new JSONObject();
        result.put("versionCode",AppGlobal.versionCode);
        result.put("versionName",AppGlobal.versionName);
        callbackContext.success(result);
    }

    /**
     * Looks up the service by id or code on the io scheduler and starts it on the main thread.
     * Only a miss replies, with the throwable's text, "java.lang.RuntimeException: ServiceModel
     * not found".
     */
    private void startApp(JSONArray args,CallbackContext callbackContext) throws Exception {
        Observable<ServiceModel> observable = Observable.create(new ObservableOnSubscribe<ServiceModel>() {
            @Override
            public void subscribe(ObservableEmitter<ServiceModel> emitter) throws Exception {
                String idOrCode = args.getString(0);
                ServiceModel model = ServiceModel.getByIdOrCode(idOrCode);
                if(model != null){
                    emitter.onNext(model);
                }else{
                    emitter.onError(new RuntimeException("ServiceModel not found"));
                }
            }
        });
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServiceModel>() {
                    @Override
                    public void accept(ServiceModel serviceModel) throws Exception {

                        ModuleApiManager.getDiscoveryApi().startService(cordova.getActivity(),serviceModel);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callbackContext.error(throwable.toString());
                    }
                });
    }
    
    //分享到其他应用
    private void shareToSystem(JSONArray args,CallbackContext callbackContext) throws Exception {
        
        // Builds an ACTION_SEND intent with the text, and attaches a file when "filePath" is set.
        // It answers success as soon as the chooser activity starts, not after the user shares.
        JSONObject jsonObject = args.getJSONObject(0);
        String text = JsonUtil.getString(jsonObject,"text");
        String filePath = JsonUtil.getString(jsonObject,"filePath");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if(TextUtils.isEmpty(filePath)){
            intent.setType("text/plain");
        }else {
            filePath = ImageDownloader.Scheme.ofUri(filePath).crop(filePath);
            File file = new File(filePath);
            if(!file.exists()){
                throw new CustomException("file not found!");
            }
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM,
                    UriUtil.
                            fromFile(file));
            // Also passes the absolute path under the "__L_FilePath" extra next to the stream URI.
            intent.putExtra("__L_FilePath",file.getAbsolutePath());
        }
        cordova.getActivity().startActivity(intent);
        callbackContext.success();
    }

    private void compressBitmap(JSONArray args,CallbackContext callbackContext) throws Exception {
        JSONObject jsonObject = args.getJSONObject(0);
        String filePath = JsonUtil.getString(jsonObject,"filePath");
        int maxPixels = JsonUtil.getInteger(jsonObject,"maxPixels",4000000);
        // Defaults are 4,000,000 pixels and 1024*1024*20 = 20,971,520 bytes. A missing file
        // answers an error that names its absolute path.
        long maxSize = JsonUtil.getLong(jsonObject,"maxSize",1024*1024*20L);
        File file = new File(filePath);
        if(file.exists()){
            File result = BitmapUtils.compressDefinition(file,maxPixels,maxSize);
            callbackContext.success(result.getAbsolutePath());
        }else{
            callbackContext.error(String.format("file(%s) not found",file.getAbsolutePath()));
        }
    }


    /**
     * Sets the player core for the whole app: "exo2" and "system" choose their managers, and any
     * other value chooses Ijk. No reply is sent.
     */
    private void setMediaPlayerCore(JSONArray args,CallbackContext callbackContext) throws Exception {
        String core = args.getString(0);
        Class<? extends IPlayerManager> playManager = null;
        if("exo2".equals(core)) {
            playManager = Exo2PlayerManager.class;
        }else if("system".equals(core)) {
            playManager = SystemPlayerManager.class;
        }
        else{
            playManager = IjkPlayerManager.class;
        }
        PlayerFactory.setPlayManager(playManager);
     }


     /**
      * Forwards with no parameter, and the link channel both handles the action and replies.
      */
     private void loadServerConfig(JSONArray args,CallbackContext callbackContext) throws Exception {
        executeChannel("link", "loadServerConfig", null, callbackContext);
    }
        
    private void addAnalysisLog(JSONArray args,CallbackContext callbackContext) throws Exception {
        // Uses args.get, so the first argument may be of any JSON type, unlike the forwarders that
        // require an object.
        Object params = args.get(0);
        executeChannel("link", "addAnalysisLog", params, callbackContext);
    }

    private void checkSecurityWithSafeClient(JSONArray args,CallbackContext callbackContext) throws Exception {
        Object params = args.get(0);
        executeChannel("link", "checkSecurityWithSafeClient", params, callbackContext);
    }

    /**
     * Handles null or empty args the same way getToken does before forwarding to the link channel.
     */
    protected void getWifiList(JSONArray args, CallbackContext callbackContext) throws Exception {
        Object param = null;
        if(args == null){

        }else if(args.length() <= 0){

        } else{
            param = JsonUtil.getJSONObject(args, 0);
        }
        executeChannel("link", "getWifiList", param, callbackContext);
    }
    

    private void setScreenOrientation(JSONArray args,CallbackContext callbackContext) throws Exception {

        // getJSONObject requires the first argument to be an object. The forwarders below follow
        // the same rule and leave the reply to the channel.
        Object params = args.getJSONObject(0);
        executeChannel("link", "setScreenOrientation", params, callbackContext);

    }

    private void startOrganUserSingleSelector(JSONArray args,CallbackContext callbackContext) throws Exception {

        Object params = args.getJSONObject(0);
        executeChannel("link", "startOrganUserSingleSelector", params, callbackContext);
    }

    private void startOrganUserMultiSelector(JSONArray args,CallbackContext callbackContext) throws Exception {

        Object params = args.getJSONObject(0);
        executeChannel("link", "startOrganUserMultiSelector", params, callbackContext);
    }

    private void setFullScreen(JSONArray args,CallbackContext callbackContext) throws Exception {
        Object params = args.getJSONObject(0);
        // This forwarder targets the "app" channel instead of "link".
        executeChannel("app", "setFullScreen", params, callbackContext);
    }

    private void startSharedDirectory(JSONArray args,CallbackContext callbackContext) throws Exception {

        Object params = args.getJSONObject(0);
        executeChannel("link", "startSharedDirectory", params, callbackContext);

    }

    private void setTabVisiable(JSONArray args,CallbackContext callbackContext) throws Exception {

        Object params = args.getJSONObject(0);
        executeChannel("link", "setTabVisiable", params, callbackContext);

    }
    private void startBaiduMapNavigation(JSONArray args,CallbackContext callbackContext) throws Exception {
        Object params = args.getJSONObject(0);
        executeChannel("link", "startBaiduMapNavigation", params, callbackContext);
    }
    private void startGaodeMapNavigation(JSONArray args,CallbackContext callbackContext) throws Exception {
        Object params = args.getJSONObject(0);
        executeChannel("link", "startGaodeMapNavigation", params, callbackContext);
    }

    private void startTencentMapNavigation(JSONArray args,CallbackContext callbackContext) throws Exception {
        Object params = args.getJSONObject(0);
        executeChannel("link", "startTencentMapNavigation", params, callbackContext);
    }


    private void setStatusBarColor(JSONArray args,CallbackContext callbackContext) throws Exception {
        Object params = args.getJSONObject(0);
        executeChannel("link", "setStatusBarColor", params, callbackContext);
    }

    private void getAppConfigs(JSONArray args,CallbackContext callbackContext) throws Exception {
        Object params = args.getJSONObject(0);
        executeChannel("link", "getAppConfigs", params, callbackContext);
    }    
    private void getInstalledPackages(JSONArray args,CallbackContext callbackContext) throws Exception {
        Object params = args.getJSONObject(0);
        executeChannel("link", "getInstalledPackages", params, callbackContext);
    }
    private void uninstalledPackage(JSONArray args,CallbackContext callbackContext) throws Exception {
        Object params = args.getJSONObject(0);
        executeChannel("link", "uninstalledPackage", params, callbackContext);
    }
    private void resetApp(JSONArray args,CallbackContext callbackContext) throws Exception {
        Object params = args.getJSONObject(0);
        executeChannel("link", "resetApp", params, callbackContext);
    }

    // Maps a Baidu location error code to a localized message
    private String getMsgByCode(int code) {
        // Starts from the location_wrong_code text formatted with the code, then replaces it for
        // the codes listed below. For example, 100 keeps the formatted default, 165 gives
        // server_location_fail, and 600 gives key_check_fail.
        String errMsg = StringUtil.format(UITools.getLocaleTextResource(R.string.location_wrong_code), code);
        // 62 and 63 map to the same scan-failure text.
        if (code == 62) {
            errMsg = UITools.getLocaleTextResource(R.string.scan_location_msg_fail);
        } else if (code == 63) {
            errMsg = UITools.getLocaleTextResource(R.string.scan_location_msg_fail);
        } else if (code == 67) {
            errMsg = UITools.getLocaleTextResource(R.string.offline_location_fail);
        } else if (code == 68) {
            errMsg = UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry);
        } else if (code >= 162 && code <= 167 || code >= 501 && code <= 700) {

            if (code >= 162 && code <= 167) {
                errMsg = UITools.getLocaleTextResource(R.string.server_location_fail);
            } else {
                errMsg = UITools.getLocaleTextResource(R.string.key_check_fail);
            }
        }
        return errMsg;
    }

    /**
     * Handles the geocoder's replies. Both callbacks answer the shared callbackContext, put their
     * object under "result" in the shared bdResult, and answer get_msg_fail on a null or failed
     * result.
     */
    public class MyGeoCoderResultListener implements OnGetGeoCoderResultListener {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            try {
                if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    callbackContext.error(UITools.getLocaleTextResource(R.string.get_msg_fail));
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                String strInfo = geoCodeResult.getAddress();
                LatLng latLng = geoCodeResult.getLocation();
                jsonObject.put("latitude", latLng.latitude);
                jsonObject.put("longitude", latLng.longitude);
                jsonObject.put("address", strInfo);
                // The reply is the wrapper {"result": {...}}, not the inner object.
                bdResult.put("result", jsonObject);
                callbackContext.success(bdResult);

            } catch (Exception ex) {
                ex.printStackTrace();
                callbackContext.error(wrapException(ex));
            }

        }

        /**
         * 反地理编码查询结果回调函数
         *
         * @param reverseGeoCodeResult 反地理编码查询结果
         */
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            try {
                JSONObject jsonObject = new JSONObject();
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    callbackContext.error(UITools.getLocaleTextResource(R.string.get_msg_fail));
                    return;
                }
                ReverseGeoCodeResult.AddressComponent addressComponent = reverseGeoCodeResult.getAddressDetail();
                // City, district, province, street and street number are added only when address
                // details exist, while coordinates and address are always added.
                if (addressComponent != null) {
                    jsonObject.put("city", addressComponent.city);
                    jsonObject.put("district", addressComponent.district);
                    jsonObject.put("province", addressComponent.province);
                    jsonObject.put("streetNumber", addressComponent.streetNumber);
                    jsonObject.put("street", addressComponent.street);
                }
                String strInfo = reverseGeoCodeResult.getAddress();
                LatLng latLng = reverseGeoCodeResult.getLocation();
                jsonObject.put("latitude", latLng.latitude);
                jsonObject.put("longitude", latLng.longitude);
                jsonObject.put("address", strInfo);
                bdResult.put("result", jsonObject);
                callbackContext.success(bdResult);
            } catch (Exception ex) {
                ex.printStackTrace();
                callbackContext.error(wrapException(ex));
            }

        }
    }

    /**
     * Answers a location fix through the shared fields. It sends the full set of location details
     * for the codes listed below, and any other code answers the text produced by getMsgByCode.
     */
    public class MyBDLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                JSONObject jsonObject = new JSONObject();
                // A null location answers the check-location-service text.
                if (location == null) {

                    callbackContext.error(UITools.getLocaleTextResource(R.string.check_location_server_open));
                    return;
                }
                int code = location.getLocType();
                Log.w("Location", "location type:" + code);
                // 61: GPS result, 65: cached result, 161: network result
                if (code == 61 || code == 65 || code == 161) {
                    jsonObject.put("longitude", location.getLongitude());
                    jsonObject.put("latitude", location.getLatitude());
                    jsonObject.put("locStr", location.getAddrStr());
                    jsonObject.put("locFrom", "baidu");
                    jsonObject.put("city", location.getCity());
                    jsonObject.put("citycode", location.getCityCode());
                    jsonObject.put("coortype", location.getCoorType());
                    jsonObject.put("derect", location.getDerect());
                    jsonObject.put("district", location.getDistrict());
                    jsonObject.put("poi", location.getPoiList());
                    jsonObject.put("radius", location.getRadius());
                    jsonObject.put("province", location.getProvince());
                    jsonObject.put("streetnumber", location.getStreetNumber());
                    jsonObject.put("satellitenumber", location.getSatelliteNumber());
                    jsonObject.put("time", location.getTime());
                    jsonObject.put("speed", location.getSpeed());
                    jsonObject.put("altitude", location.getAltitude());
                    // locType is set only for 61 ("gps") and 161 ("network"), so a 65 result has
                    // no locType key.
                    if (61 == code) {
                        jsonObject.put("locType", "gps");
                    } else if (161 == code) {
                        jsonObject.put("locType", "network");
                    }
                } else {
                    callbackContext.error(getMsgByCode(code));
                    return;
                }
                // The fix is sent wrapped as {"result": {...}} in the bdResult that execute reset.
                bdResult.put("result", jsonObject);
                callbackContext.success(bdResult);
            } catch (Exception ex) {
                ex.printStackTrace();
                callbackContext.error(wrapException(ex));
            }

        }
    }

}
