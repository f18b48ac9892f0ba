/*
 * Exposes native app features to Weex pages as asynchronous methods that mostly take an argument
 * array plus a success and an error callback. Many methods read local database models and flatten
 * them into plain maps through getUserMap or getOrgMap. Others start screens through the APIs that
 * ModuleApiManager hands out, or forward the call to a named plugin channel through
 * executeChannel. Caught failures become message strings in wrapException before they reach the
 * error callback. Per-instance state (the pending activity-result callbacks, a lazily built
 * location client, broadcast receivers and Rx subscriptions) is released in onActivityDestroy when
 * the hosting activity goes away.
 */
package bingo.link.weex.modules;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import bingo.lightapp.ICallback;
import bingo.lightapp.WeexCallback;
import bingo.lightapp.installer.InstallProgress;
import bingo.lightapp.widget.WidgetsManager;
import bingo.link.appcontainer.AppContainerApi;
import bingo.link.appcontainer.plugins.IContactSelectorPlugin;
import bingo.link.appcontainer.plugins.LinkResourceSelect;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.nativeplugin.plugins.FilePlugin;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.FileBroswerActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.TabActivity;
import com.quaviro.sled.activity.VideoPlayActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.baidu.BaiduInit;
import com.quaviro.sled.common.R;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.eventbus.event.message.ReceiveMessageEvent;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.CMFileUtil;
import com.quaviro.sled.file.FileDownloadUtil;
import com.quaviro.sled.file.FileUnityUtil;
import com.quaviro.sled.fragment.StorageFileDetailFragment;
import com.quaviro.sled.fragment.TabItemFragment;
import com.quaviro.sled.fragment.unitysearch.UnitySearchFragment;
import com.quaviro.sled.http.CommonServiceApi;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DLoginCookieModel;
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
import com.quaviro.sled.module.ISelectModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.tcp.link.receive.MessageReceiptModel;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.BitmapUtils;
import com.quaviro.sled.util.ConvertUtil;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.JsonUtil;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.MD5Util;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.PermissionDetector;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UriUtil;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.view.BDLocationView;
import com.quaviro.sled.webview.LoginCookiesManager;
import com.quaviro.weex.nativeplugin.WeexInstance;
import com.quaviro.weex.nativeplugin.annotation.WeexModuleRegister;
import com.quaviro.weex.nativeplugin.mapping.CallbackMappingBase;
import com.quaviro.weex.nativeplugin.mapping.ModuleMappingBase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.extension.GsonFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.extension.BGImageLoader;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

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
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * The annotation gives the module name that pages use to call these methods, and the plugin name
 * link, which is also the channel name that most executeChannel calls below pass as their first
 * argument.
 */
@WeexModuleRegister(forwardPluginName = "link", moduleName = "LinkModule")
public class LinkModule extends ModuleMappingBase {

    public static final int RC_CONTACT_SINGLE_SELECTOR = 0;
    public static final int RC_CONTACT_MULIT_SELECTOR = 1;
    /**
     * Request code that chooseFile passes to the local file picker and that onActivityResult
     * matches. onActivityResult looks only at this number, so any other result arriving with the
     * same code on the host activity would trigger the stored callbacks as well.
     */
    public static final int RC_CHOOSE_FILE = 2;

    /**
     * Callbacks stored by chooseFile and startActivityForResult so that onActivityResult can
     * answer the page later. Only one pending request is tracked: a second call made before the
     * first result arrives replaces the pair, and the first caller is never answered.
     */
    protected JSCallback lastSuccessCallback;
    protected JSCallback lastErrorCallback;

    /**
     * Built on first use by getLocationClient and then reused by every getLocation call.
     * onActivityDestroy stops it if it is still running.
     */
    protected LocationClient locationClient;
    /**
     * Receiver for tab-resume broadcasts. registTabChangedReceiver replaces it and
     * unregistTabChangedReceiver sets it back to null, so at most one is registered at a time.
     */
    protected BroadcastReceiver onFragmentResumeReceiver;

    /**
     * Handle of the resource upload started by uploadResourceFiles. Both cancleUploadResourceFiles
     * and onActivityDestroy dispose it while it is still running.
     */
    Disposable uploadResourceFileSubscription;

    /**
     * Receivers added by registerReceiver, one per call and never replaced. onActivityDestroy
     * unregisters all of them and empties the list.
     */
    List<BroadcastReceiver> receiverOneMsgReceivers = new ArrayList<BroadcastReceiver>();
    /**
     * At most one blog-comment receiver. registerSendBlogCommentReceiver unregisters the old one
     * before it installs a new one.
     */
    BroadcastReceiver receiverSendBlogCommentMsgReceiver;

    /**
     * Makes sure the location SDK is initialised before any getLocation call, and starts listening
     * for tab-resume broadcasts as soon as the module exists.
     */
    public LinkModule() {
        super();
        BaiduInit.checkBdSdkInit();
        registTabChangedReceiver();
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        // Registers the receiver again when the activity is created. registTabChangedReceiver
        // unregisters the previous receiver first, so running it both here and in the constructor
        // still leaves exactly one receiver.
        registTabChangedReceiver();
    }

    /**
     * Builds a receiver for ON_LINK_APP_FRAGMENT_RESUME broadcasts. It fires this module's
     * onResume event to the page only when the tabKey in the broadcast matches the key of the tab
     * fragment that hosts this Weex instance.
     */
    protected void registTabChangedReceiver(){
        // Unregistering first stops repeated calls from stacking up receivers, each of which would
        // fire its own onResume event for a single broadcast.
        unregistTabChangedReceiver();
        onFragmentResumeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String tabKey = intent.getStringExtra("tabKey");
                TabItemFragment tabItemFragment = findTabFragment();
                // When the Weex fragment has no enclosing TabItemFragment, nothing is fired, so
                // pages outside tabs never receive onResume from this receiver.
                if(tabItemFragment != null && StringUtil.isEqualsNoCaseEmptyOrNull(tabItemFragment.getTabKey(), tabKey)) {
                    mWXSDKInstance.fireModuleEvent("onResume", LinkModule.this, null);
                }
            }
        };
        // Registered through the application object rather than the activity, so it stays active
        // until unregistTabChangedReceiver runs; onActivityDestroy calls that method.
        BaseApplication.Instance.registerLocalBroadcastReceiver(onFragmentResumeReceiver, new IntentFilter("ON_LINK_APP_FRAGMENT_RESUME"));
    }

    protected void unregistTabChangedReceiver(){
        if(onFragmentResumeReceiver != null) {
            BaseApplication.Instance.unregisterLocalBroadcastReceiver(onFragmentResumeReceiver);
            onFragmentResumeReceiver = null;
        }
    }

    /**
     * Walks up from the Weex fragment through its parent fragments and returns the first one that
     * is a TabItemFragment. It returns null when the chain runs out without one. Example: a Weex
     * fragment whose parent is a TabItemFragment returns that parent after one step.
     */
    protected TabItemFragment findTabFragment() {
        TabItemFragment result = null;
        Fragment fragment = ((WeexInstance)mWXSDKInstance).getWeexFragment();
        while (true) {
            if(fragment instanceof TabItemFragment) {
                result = (TabItemFragment)fragment;
                break;
            }
            fragment = fragment.getParentFragment();
            if(fragment == null)
                break;
        }
        return result;
    }

    @JSMethod(uiThread = false)
    public void updateTabBadge(Object[] args, JSCallback success, JSCallback error) {
        try {
            String message = (String) args[0];
            // args[0] is cast to String and passed unchanged to the link channel. A non-String
            // argument throws ClassCastException, and the catch reports it through error.
            executeChannel("link", "updateTabBadge", message, success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }


    @JSMethod(uiThread = false)
    public void getThemeColor(Object[] args, JSCallback success, JSCallback error) {
        // Asks the link channel for its raw theme map and reshapes the map before success sees it:
        // Integer values become #rrggbb strings and a background_color entry is added.
        try {
            //原始map格式
            executeChannel("link", "getThemeColor", null, new CallbackMappingBase<Map, Map>(success) {
                @Override
                public Map mapping(Map input) {
                    HashMap result = new HashMap();
                    for (Object key: input.keySet()) {
                        Object value = input.get(key);
                        // Only Integer values are treated as colors, and strings pass through as
                        // they are. Example: 0xFF3399FF becomes #3399ff, because formatColor drops
                        // the alpha byte.
                        if(value instanceof Integer)
                            value = formatColor((Integer)value);
                        result.put(key, value);
                    }
                    // Unlike formatColor, this keeps all eight hex digits including alpha; for
                    // example a value of 0xFFF5F5F5 gives #fff5f5f5. It also overwrites any
                    // background_color the channel already supplied.
                    result.put("background_color", "#" + String.format("%08x", ATCompileUtil.ATColor.COMMON_BG));
                    return result;
                }
            }, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void isTabApp(Object[] args, JSCallback success, JSCallback error) {
        try {
            // True only when the context of the Weex instance is itself a TabActivity or a
            // subclass of it.
            boolean isTabApp = mWXSDKInstance.getContext() instanceof TabActivity;
            success.invoke(isTabApp);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void launchLinkService(Object[] args, JSCallback success, JSCallback error) {
        try {
            // args[0] is the action parameter string for the discovery API. An optional, non-empty
            // second argument becomes a title default parameter; without it, defaultParams stays
            // null.
            String actionParamsString = (String) args[0];
            // getArgument returns null instead of throwing when the page passed only one argument.
            String title = (String)getArgument(args, 1);
            Map<String, String> defaultParams = null;
            if(!TextUtils.isEmpty(title)) {
                defaultParams = new HashMap<String, String>();
                defaultParams.put("title", title);
            }

            ModuleApiManager.getDiscoveryApi().invoke(mWXSDKInstance.getContext(), actionParamsString, defaultParams, new WeexCallback(success, error));
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void getUserIdWithLoginId(Object[] args, JSCallback success, JSCallback error) {
        try {
            String loginId = (String) args[0];
            // Looks up the user by login id in the local user table only. A miss is turned into an
            // exception carrying the localized user-does-not-exist text, which the catch reports.
            DUserModel userModel = new Select().from(DUserModel.class).where(DUserModel_Table.loginId.eq(loginId)).querySingle();
            if (userModel == null)
                throw new Exception(UITools.getLocaleTextResource(R.string.user_does_not_exist));
            success.invoke(userModel.getUserId());
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void getLoginInfo(Object[] args, JSCallback success, JSCallback error) {
        try {
            executeChannel("link", "getLoginInfo", null, success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void getUserInfo(Object[] args, JSCallback success, JSCallback error) {
        try {
            String userId = (String) args[0];
            // rxGetUserById delivers the user asynchronously. The first consumer converts it with
            // getUserMap and rethrows any conversion failure as a RuntimeException; RxJava passes
            // an exception thrown in that consumer to the error consumer below, so the page still
            // gets error.
            ModuleApiManager.getContactApi().rxGetUserById(userId).subscribe(new Consumer<DUserModel>() {
                @Override
                public void accept(DUserModel user) throws Exception {
                    try {
                        Map jsonObject = getUserMap(user);
                        success.invoke(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    error.invoke(wrapException(throwable));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void getUserListInfo(Object[] args, JSCallback success, JSCallback error) {
        try {
            // Takes a list of user ids and answers with one user map per user. When every id is
            // already in the local table the maps are built at once, in request order. Otherwise
            // the contact API fetches the users and its returned list decides the order.
            List<Object> userIdObjects = (List<Object>) args[0];
            List<String> userIdsList = new ArrayList<String>();
            for (Object idObject : userIdObjects) {
                // Each element is cast to String, so a non-string id throws ClassCastException and
                // is reported through error.
                userIdsList.add((String)idObject);
            }
            if (DUserModel.allUserExist(userIdsList)) {
                List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
                for (String userId : userIdsList) {
                    DUserModel userModel = DUserModel.getUserById(userId);
                    result.add(getUserMap(userModel));
                }
                success.invoke(result);
            } else {
                ModuleApiManager.getContactApi().getUsersByIds(userIdsList, new Method.Action1<List<DUserModel>>() {
                    @Override
                    public void invoke(List<DUserModel> userList) {
                        try {
                            List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
                            for (DUserModel userModel : userList) {
                                result.add(getUserMap(userModel));
                            }
                             success.invoke(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            error.invoke(wrapException(e));
                        }
                    }
                }, new Method.Action1<String>() {
                    @Override
                    public void invoke(String p1) {
                        // The failure text coming from the API is dropped; the page always
                        // receives the fixed localized network-retry message.
                        error.invoke(UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void getUserInfoByCellphoneOrEmail(Object[] args, JSCallback success, JSCallback error) {
        try {
            String keyword = (String) args[0];
            // Tries the keyword as a mobile number first and then as an email address. The error
            // is raised only when both lookups miss.
            DUserModel userModel = DUserModel.getByMobile(keyword);
            if(userModel == null) {
                userModel = DUserModel.getByEMail(keyword);
                if(userModel == null)
                    throw new Exception(UITools.getLocaleTextResource(R.string.user_does_not_exist));
            }

            Map<String, Object> result = getUserMap(userModel);
            success.invoke(result);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void execSyncService(final Object[] args, final JSCallback success, final JSCallback error) {
        // Runs the chosen synchronization on a new plain thread, so the bridge call returns at
        // once. args[0] selects the job: 0 users, 1 groups, 2 organizations, 3 accounts (after
        // broadcasting the timer-task action), 4 friend companies, 5 services.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    int syncType = (Integer) args[0];
                    // A number outside 0 to 5 matches no case, and success is still invoked with
                    // true.
                    switch (syncType) {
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
                    success.invoke(true);
                } catch (Throwable e) {
                    // On failure both callbacks run: error with the message, then success with
                    // false.
                    error.invoke(wrapException(e));
                    success.invoke(false);
                }
            }
        }.start();
    }

    @JSMethod(uiThread = false)
    public void getDeptInfoById(Object[] args, JSCallback success, JSCallback error) {
        try {
            String orgId = (String) args[0];
            // Reads one organization from the local store and converts it with getOrgMap. An
            // unknown id throws CustomException with the department-not-exist string.
            DOrganizationModel organizationModel = DOrganizationModel.getById(orgId);
            if (organizationModel == null)
                throw new CustomException(R.string.department_not_exist);

            Map<String, Object> result = getOrgMap(organizationModel);
            success.invoke(result);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void getChildListByOrgId(Object[] args, final JSCallback success, final JSCallback error) {
        try {
            // Answers with UserList, one page of the users directly in the organization, and
            // OrgList, its child organizations. pageNum comes from the page starting at zero, and
            // a pageSize of -1 turns paging off.
            final String orgId = (String) args[0];
            int pageNum = ((Integer) args[1]);
            int pageSize = (Integer) args[2];

            // In the as-needed sync mode, users come from the server through
            // CommonServiceApi.getUserByOrgId. In any other mode they are queried from the local
            // table in the else branch.
            if (SystemConfigModel.getUserDataSyncMode() == SystemConfigModel.AS_NEEDED_USER_DATA_SYNC_MODE) {
                // The server call gets Integer.MAX_VALUE in place of -1, so a request for all
                // users is sent as one very large page.
                if (pageSize == -1) {
                    pageSize = Integer.MAX_VALUE;
                }

                // The page number is shifted by one only for the server call; the local branch
                // keeps using the zero-based value. Example: page 0 is sent to the server as 1 but
                // gives offset 0 locally.
                pageNum = pageNum + 1;

                CommonServiceApi.getUserByOrgId(orgId, pageNum, pageSize, new Method.Action1<Throwable>() {
                    @Override
                    public void invoke(Throwable p1) {
                        String msg = UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry);
                        error.invoke(msg);
                    }
                }, new Method.Action1<List<DUserModel>>() {

                    @Override
                    public void invoke(List<DUserModel> p1) {
                        // userArray stays null when the server returns no list, so in that case
                        // UserList is null rather than an empty list.
                        List<Object> userArray = null;
                        try {
                            if (p1 != null) {
                                userArray = new ArrayList();
                                for (DUserModel user : p1) {
                                    userArray.add(getUserMap(user));
                                }
                            }
                            // Child organizations always come from the local store, even in
                            // as-needed mode.
                            List<DOrganizationModel> organizationList = DOrganizationModel.getChildOrganQuery(null, orgId).queryList();
                            List<Map<String, Object>> orgArray = new ArrayList();
                            for (DOrganizationModel organizationModel : organizationList) {
                                orgArray.add(getOrgMap(organizationModel));
                            }
                            Map<String, Object> result = new HashMap();
                            result.put("UserList", userArray);
                            result.put("OrgList", orgArray);
                            success.invoke(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure while building the result is reported with the same
                            // network-retry message that a failed request gets.
                            error.invoke(UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry));
                        }
                    }
                });
            } else {

                // Local users are sorted by orderNo and then by name, both ascending.
                Where<DUserModel> from = new Select().from(DUserModel.class).where(DUserModel_Table.orgId.eq(orgId))
                        .orderBy(DUserModel_Table.orderNo, true).orderBy(DUserModel_Table.name, true);
                if (pageSize > -1) {
                    // offset = pageNum * pageSize. Example: page 2 with size 20 skips 40 rows and
                    // returns up to 20.
                    from = from.offset(pageNum * pageSize).limit(pageSize);
                }
                List<DUserModel> userlist = from.queryList();
                List<Object> userArray = new ArrayList();
                for (DUserModel user : userlist) {
                    userArray.add(getUserMap(user));
                }

                List<DOrganizationModel> organizationList = DOrganizationModel.getChildOrganQuery(null, orgId).queryList();
                List<Map<String, Object>> orgArray = new ArrayList();
                for (DOrganizationModel organizationModel : organizationList) {
                    orgArray.add(getOrgMap(organizationModel));
                }

                Map<String, Object> result = new HashMap();
                result.put("UserList", userArray);
                result.put("OrgList", orgArray);
                success.invoke(result);
            }
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void getUserListByOrgId(Object[] args, boolean isChildInclude, int pageNum, int pageSize, JSCallback success, JSCallback error) {
        try {
            // Only the organization id is read from args. The child-inclusion flag and the paging
            // values come from the separate parameters and go straight to getUserModelList.
            String orgId = (String) args[0];

            Map<String, Object> result = new HashMap();
            List<Object> array = new ArrayList();
            for (DUserModel userModel : getUserModelList(orgId, isChildInclude, pageNum, pageSize)) {
                array.add(getUserMap(userModel));
            }
            result.put("UserList", array);

            success.invoke(result);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * Collects users of an organization and, when isChildInclude is set, of its descendants
     * depth-first, trying to stop at limit users in total. A limit of -1 turns paging off at every
     * level, and users are sorted by orderNo, pinyin name and then name.
     */
    protected List<DUserModel> getUserModelList(String orgId, boolean isChildInclude, int pageNum, int limit) {
        Where<DUserModel> from = new Select().from(DUserModel.class).where(DUserModel_Table.orgId.eq(orgId))
                .orderBy(DUserModel_Table.orderNo, true)
                .orderBy(DUserModel_Table.namePinYin, true)
                .orderBy(DUserModel_Table.name, true);
        // The offset is pageNum * limit at each level, and children receive the remaining count as
        // their limit. Paging inside a child therefore counts that child's own rows, using the
        // smaller limit.
        if (limit > -1)
            from = from.offset(pageNum * limit).limit(limit);
        List<DUserModel> datalist = from.queryList();

        List<DOrganizationModel> childList = DOrganizationModel.getChildOrganQuery(null, orgId).queryList();
        for (DOrganizationModel child : childList) {
            if (isChildInclude) {
                // Children are visited only while the list is still short of limit. Example: limit
                // 10, and the parent yields 6, so the first child is asked for 4; if it returns 4,
                // the list is full and later children are skipped.
                if (limit <= -1 || datalist.size() < limit)
                    datalist.addAll(getUserModelList(child.getOrgId(), isChildInclude, pageNum, limit <= -1 ? -1 : limit - datalist.size()));
            }
        }
        return datalist;
    }

    @JSMethod(uiThread = false)
    public void getToken(Object[] args, JSCallback success, JSCallback error) throws Throwable {
        Map params = null ;
        // Optional parameters for the auth channel come from args[0] when the page sent any
        // arguments; otherwise null is sent.
        if (!ArrayUtil.isEmpty(args))
          params = (Map)args[0];
        // The channel answers with a bare token string, which is wrapped as {accessToken: token}.
        // This method has no catch, so exceptions from executeChannel are thrown to the caller.
        executeChannel("auth", "getAccessToken", params, new CallbackMappingBase<String, Map>(success) {
            @Override
            public Object mapping(String input) {
                HashMap<String, Object> result = new HashMap<>();
                result.put("accessToken",input);
                return result;
            }
        }, error);
    }

    @JSMethod(uiThread = false)
    public void refreshToken(Object[] args, JSCallback success, JSCallback error) throws Throwable{
        // Triggers refreshToken on the auth channel without callbacks, then hands the same
        // arguments to getToken so that the page is answered with a token.
        executeChannel("auth", "refreshToken", null, null, null);
        getToken(args, success, error);
    }

    @JSMethod(uiThread = false)
    public void startProjectDetail(Object[] args, JSCallback success, JSCallback error) {
        try {
            String projectId = (String) args[0];
            // Opens the project detail screen for the given id. success is never invoked; only
            // failures are reported, through error.
            ModuleApiManager.getMicroblogApi().goProjectDetailActivity(mWXSDKInstance.getContext(), projectId);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void startUserCard(Object[] args, JSCallback success, JSCallback error) {
        try {
            String userId = (String) args[0];
            // Opens the contact card for the user id without checking first that the user exists
            // locally.
            ModuleApiManager.getContactApi().startContactUserCardActivity(mWXSDKInstance.getContext(), userId);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void startGroupCard(Object[] args, JSCallback success, JSCallback error) {
        try {
            String groupId = (String) args[0];
            // Unlike startUserCard, the id is checked against the local group table first, and an
            // unknown group is reported as group-not-exist through error.
            if (!DGroupModel.isExists(groupId))
                throw new CustomException(R.string.group_not_exist);
            ModuleApiManager.getContactApi().startContactGroupCardActivity(mWXSDKInstance.getContext(), groupId);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void startUserChat(Object[] args, JSCallback success, JSCallback error) {
        try {
            // Opens a private chat. When no name is given, the name of the local user is used; an
            // unknown user leaves the name empty instead of failing. The optional third argument
            // is passed along as eCode.
            String userId = (String) args[0];
            String userName = (String) getArgument(args, 1);
            String eCode = (String) getArgument(args, 2);
            if (TextUtils.isEmpty(userName)) {
                DUserModel userModel = DUserModel.getUserById(userId);
                if (userModel != null)
                    userName = userModel.getName();
            }

            Intent intent = ModuleApiManager.getMsgCenterApi().makeChatIntentNewInstance(getActivity(), eCode, userId, userName, DChatConversationModel.TALK_WITH_TYPE_PRIVATE);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }


    @JSMethod(uiThread = false)
    public void startGroupChat(Object[] args, JSCallback success, JSCallback error) {
        try {
            // Opens a group chat. Unlike the optional name in startUserChat, args[1] must be
            // present. The optional third Boolean defaults to true and reaches the chat screen as
            // showUnreadCount.
            String groupId = (String) args[0];
            String groupName = (String) args[1];
            boolean showUnreadCount = true;
            if(args.length > 2)
                showUnreadCount = (Boolean) args[2];

            if (TextUtils.isEmpty(groupName)) {
                DGroupModel groupModel = DGroupModel.getById(groupId);
                if (groupModel != null) {
                    groupName = groupModel.getName();
                }
            }

            Intent intent = ModuleApiManager.getMsgCenterApi().makeChatIntentNewInstance(getActivity(), null, groupId, groupName, DChatConversationModel.TALK_WITH_TYPE_GROUP);
            intent.putExtra("showUnreadCount", showUnreadCount);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void startServiceAccountChat(Object[] args, JSCallback success, JSCallback error) {
        try {
            String accountId = (String) args[0];
            String accountName = (String) args[1];
            // Unlike the user and group variants, an empty name for an account that does not exist
            // locally is an error, reported with the this-account-not-exist text.
            if (TextUtils.isEmpty(accountName)) {
                DAccountModel accountModel = DAccountModel.getById(accountId);
                if (accountModel == null)
                    throw new Exception(UITools.getLocaleTextResource(R.string.this_account_not_exist));
                accountName = accountModel.getName();
            }

            Intent intent = ModuleApiManager.getMsgCenterApi().makeChatIntentNewInstance(getActivity(), null, accountId, accountName, DChatConversationModel.TALK_WITH_TYPE_ACCOUNT);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }


    @JSMethod(uiThread = false)
    public void launchLinkServiceWithDictionary(Object[] args, JSCallback success, JSCallback error) {
        try {
            // Builds an action string of the form [code] from the code entry, falling back to
            // OpenBuiltIn, and passes every map entry as a string parameter. Example: {code: X,
            // title: T} becomes the action [X] with parameters code=X and title=T.
            Map<String, Object> map = (Map<String, Object>) args[0];
            String code = (String) map.get("code");
            if (TextUtils.isEmpty(code))
                code = "OpenBuiltIn";
            ModuleApiManager.getDiscoveryApi().invoke(mWXSDKInstance.getContext(), "[" + code + "]", formatStringMap(map), new WeexCallback(success, error));
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void share(Object[] args, JSCallback success, JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>) args[0];
            // Adds a json entry that holds the whole map, so the built-in ShareContent handler
            // gets both flat string parameters and the original structure. The JSONObject is built
            // before json is added, so the serialized copy does not contain itself. The page's map
            // is changed in place.
            map.put("json", new JSONObject(map).toString());
            ModuleApiManager.getDiscoveryApi().invoke(mWXSDKInstance.getContext(), "[OpenBuiltIn]\nkey=ShareContent", formatStringMap(map), new WeexCallback(success, error));
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }


    @JSMethod(uiThread = false)
    public void shareToMessage(Object[] args, JSCallback success, JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>) args[0];
            // Same pattern as share, but for the built-in ShareToMessage handler.
            map.put("json", new JSONObject(map).toString());
            ModuleApiManager.getDiscoveryApi().invoke(mWXSDKInstance.getContext(), "[OpenBuiltIn]\nkey=ShareToMessage", formatStringMap(map), new WeexCallback(success, error));
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void shareToBlog(Object[] args, JSCallback success, JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>) args[0];
            // Same pattern as share, but for the built-in ShareToBlog handler.
            map.put("json", new JSONObject(map).toString());
            ModuleApiManager.getDiscoveryApi().invoke(mWXSDKInstance.getContext(), "[OpenBuiltIn]\nkey=ShareToBlog", formatStringMap(map), new WeexCallback(success, error));
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void startMessageMain(JSCallback success, JSCallback error) {
        try {
            // This method takes only the two callbacks and no argument array.
            ModuleApiManager.getMsgCenterApi().gotoMessageMain(mWXSDKInstance.getContext());
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }


    @JSMethod(uiThread = false)
    public void startContactSingleSelector(Object[] args, JSCallback success, JSCallback error) {
        try {
            // Merges title (args[0]) and dataType (args[1]) with the extra map in args[2]. putAll
            // runs last, so extra entries with the same keys overwrite title and dataType.
            Map params = new HashMap<>();
            params.put("title", args[0]);
            params.put("dataType", args[1]);
            Map<String, Object> extraParams = (Map<String, Object>)args[2];
            // args[2] is required, because HashMap.putAll with a null map throws
            // NullPointerException; the catch reports it through error.
            params.putAll(extraParams);

            executeChannel("link", "startContactSingleSelector", params, success, error);
        } catch (Throwable e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void startContactMulitSelector(Object[] args, JSCallback success, JSCallback error) {
        try {
            Map params = new HashMap<>();
            params.put("title", args[0]);
            params.put("dataType", args[1]);
            Map<String, Object> extraParams = (Map<String, Object>)args[2];
            // Same merge rule as the single selector; only the channel method name differs.
            params.putAll(extraParams);

            executeChannel("link", "startContactMulitSelector", params, success, error);
        } catch (Throwable e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void fileBrowse(Object[] args, JSCallback success, JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>) args[0];
            String name = (String) map.get("name");
            String uri = (String) map.get("uri");
            // Starts the file browser with the name and uri entries of the map as intent extras;
            // neither is checked here.
            Intent intent = FileBroswerActivity.makeIntent(mWXSDKInstance.getContext());
            intent.putExtra("name", name);
            intent.putExtra("uri", uri);
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void getUnreadMessageCount(Object[] args, JSCallback success, JSCallback error) {
        try {
            // Reads the total unread count kept by ChatConversationManager.
            int count = ChatConversationManager.getInstance().getUnreadCount();
            success.invoke(count);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void getUnreadMessageCountById(Object[] args, JSCallback success, JSCallback error) {
        try {
            String talkWithId = (String) args[0];
            // A conversation that cannot be found yields 0 instead of an error.
            DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find(talkWithId);
            int count = 0;
            if (chatConversationModel != null) {
                count = chatConversationModel.getUnreadCount();
            }
            success.invoke(count);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void sendImMsg(Map<String, Object> map, JSCallback success, JSCallback error) {
        try {
            // Forces toType 1, which is the user branch of the name lookup in sendMessage, and
            // msgType 1 before sending. The map arrives directly instead of inside an argument
            // array.
            map.put("toType", 1);
            map.put("msgType", 1);
            sendMessage(map, success, error);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void sendInviteMessage(Object[] args, JSCallback success, JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>) args[0];
            // Moves icon, title, desc and action_params out of the map into one JSON content
            // string and sends it as msgType 11. toId, toType and the other recipient fields must
            // already be in the map.
            String icon = (String) map.get("icon");
            String title = (String) map.get("title");
            String desc = (String) map.get("desc");
            String actionParams = (String) map.get("action_params");
            map.remove("icon");
            map.remove("title");
            map.remove("desc");
            map.remove("action_params");
            JSONObject content = new JSONObject();
            content.put("icon", icon);
            content.put("title", title);
            content.put("desc", desc);
            content.put("action_params", actionParams);
            // title is stored a second time as brief in the content.
            content.put("brief", title);
            map.put("content", content.toString());

            map.put("msgType", 11);
            sendMessage(map, success, error);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void sendMessage(Object[] args, JSCallback success, JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>) args[0];
            sendMessage(map, success, error);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Sends a message described by the map: toCompany, toId, toName, toType, content and msgType.
     * toType and msgType must be present as Integer values, because unboxing a missing one throws
     * NullPointerException.
     */
    protected void sendMessage(Map<String, Object> map, final JSCallback success, final JSCallback error) throws Exception {
        String toCompany = (String) map.get("toCompany");
        String toId = (String) map.get("toId");
        String toName = (String) map.get("toName");
        int toType = (Integer) map.get("toType");
        String content = (String) map.get("content");
        int msgType = (Integer) map.get("msgType");
        // A missing toName is looked up by toType: 1 user, 2 group, 4 organization, 5 account.
        // Other types leave the name empty. A record that does not exist throws inside the try,
        // and the catch turns that into the not-found-send-object error.
        if (TextUtils.isEmpty(toName)) {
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
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception(UITools.getLocaleTextResource(R.string.not_found_send_object));
            }
        }

        // The message is created and saved locally before sending, so the stored copy exists
        // whatever the receipt turns out to be.
        MessageModel msgModel = LinkMessageClient.createMsgModelStatic(toCompany, toId, toName, toType, msgType, content);
        msgModel.save();
        // The page is answered from the receipt callbacks: success with null, or error with the
        // localized send-failure text.
        MessageService.getClient().sendDMessage(msgModel.toDModel(), new Method.Action1<MessageReceiptModel>() {
            @Override
            public void invoke(MessageReceiptModel p1) {
                success.invoke(null);
            }
        }, new Method.Action1<MessageReceiptModel>() {
            @Override
            public void invoke(MessageReceiptModel p1) {
                error.invoke(UITools.getLocaleTextResource(R.string.msg_sned_fail));
            }
        });
        // The event is posted right after the send starts, whatever the receipt outcome will be.
        ReceiveMessageEvent event = ReceiveMessageEvent.fromMsg(msgModel.toDModel());
        BGEventBus.getInstance().getEventBus().post(event);
    }


    @JSMethod(uiThread = false)
    public void getNetImage(Object[] args, final JSCallback success, final JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>) args[0];
            // Resolves a remote image to a local cached file URI. Replies carry netUrl, localUrl
            // and extendData; extendData is echoed back unchanged, except in a completed load that
            // left no cache file.
            String netUrl = (String) map.get("netUrl");
            final String extendData = (String) map.get("extendData");

            LogPrint.debug("getNetImage", "netUrl:" + netUrl);
            // An empty URL is not an error: success answers at once with an empty localUrl.
            if(TextUtils.isEmpty(netUrl)) {
                Map<String, Object> successReturn = new HashMap<>();
                successReturn.put("netUrl", netUrl);
                successReturn.put("localUrl", "");
                successReturn.put("extendData", extendData);
                success.invoke(successReturn);
                return;
            }

            if (netUrl != null && !netUrl.startsWith("store://"))
                netUrl = HttpRequestClient.getDiskUrl(netUrl);

            final String finalNetUrl = netUrl;
            // The unlimited disk cache maps a URL to a file path whether or not the file exists,
            // so exists() decides between a cache hit and a download.
            File imageRawFile = DirectoryUtil.UNLIMITED_DISC_CACHE.get(finalNetUrl);

            if(imageRawFile.exists()) {
                Map<String, Object> successReturn = new HashMap<>();
                String localUrl = Uri.fromFile(imageRawFile).toString();
                successReturn.put("netUrl", finalNetUrl);
                successReturn.put("localUrl", localUrl);
                successReturn.put("extendData", extendData);
                success.invoke(successReturn);
            } else {
                // A throwaway ImageView is handed to the loader so that displayImage runs its
                // download pipeline, which writes the file into the disk cache checked afterwards.
                ImageLoader.getInstance().displayImage(netUrl, new ImageViewAware(new ImageView(mWXSDKInstance.getContext())),
                        new EmptyImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                super.onLoadingStarted(imageUri, view);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                                // Any cache file left for this URL is deleted on failure, so the
                                // next call downloads again instead of treating the file as a hit.
                                File imageRawFile = DirectoryUtil.UNLIMITED_DISC_CACHE.get(finalNetUrl);
                                if (imageRawFile.exists()) {
                                    imageRawFile.delete();
                                }
                                Map<String, Object> fail = new HashMap<String, Object>();
                                fail.put("netUrl", finalNetUrl);
                                fail.put("extendData", extendData);
                                // msg is the name of the FailReason type, such as IO_ERROR or
                                // NETWORK_DENIED.
                                fail.put("msg", failReason.getType().name());
                                error.invoke(fail);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                Map<String, Object> successCallback = new HashMap<String, Object>();
                                successCallback.put("netUrl", finalNetUrl);
                                File imageRawFile = DirectoryUtil.UNLIMITED_DISC_CACHE.get(finalNetUrl);
                                // If no cache file exists after loading, localUrl is empty and
                                // extendData is left out.
                                if(imageRawFile.exists()) {
                                    String localUrl = Uri.fromFile(imageRawFile).toString();
                                    successCallback.put("localUrl", localUrl);
                                    successCallback.put("extendData", extendData);
                                } else {
                                    successCallback.put("localUrl", "");
                                }
                                success.invoke(successCallback);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                super.onLoadingCancelled(imageUri, view);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void getImage(final Object[] args, final JSCallback success, final JSCallback error) {
        try {
            Observable.create(new ObservableOnSubscribe<File>() {
                @Override
                public void subscribe(ObservableEmitter<File> subscriber) throws Exception {
                    String url = (String) args[0];
                    url = HttpRequestClient.getFileUrl(url);
                    // The file name is wt_ plus the MD5 of the resolved URL, so a repeat request
                    // for the same URL finds the file and skips the download.
                    File imageRawFile = new File(DirectoryUtil.IMAGE_DIR_PATH, "wt_" + MD5Util.strToMd5(url));
                    if (imageRawFile.exists()) {
                        subscriber.onNext(imageRawFile);
                    } else {
                        FileDownloadUtil.downloadImageFile(url, imageRawFile);
                        try
                        {
                            Thread.sleep(500);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        subscriber.onNext(imageRawFile);
                    }
                    subscriber.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onNext(File file) {
                    // A download that left no file is reported as a plain error string rather than
                    // an exception.
                    if (file != null && file.exists()) {
                        String localUrl = Uri.fromFile(file).toString();
                        success.invoke(localUrl);
                    } else {
                        error.invoke("imageRawFile not exists!");
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    error.invoke(wrapException(throwable));
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void chooseFile(Object[] args, JSCallback success, JSCallback error) {
        try {
            // Stores the callbacks before the picker opens; the answer arrives later through
            // onActivityResult with request code RC_CHOOSE_FILE.
            lastSuccessCallback = success;
            lastErrorCallback = error;
            ModuleApiManager.getDiskApi().goLocalChoice(mWXSDKInstance.getContext(), getActivity(), 0, RC_CHOOSE_FILE );
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void getLanguage(Object[] args, JSCallback success, JSCallback error) {
        try {
            String language = ModuleApiManager.getSettingApi().getCurrentLanguage(BaseApplication.Instance);
            success.invoke(language);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void chooseDiskFile(Object[] args, JSCallback success, JSCallback error) {
        try {
            // Requires the host activity to be a BaseActivity, whose result-action overload
            // delivers the result to this callback instead of to onActivityResult.
            BaseActivity activity = (BaseActivity)getActivity();
            Intent intent = ModuleApiManager.getDisk2Api().makeSelectIntent(activity);
            activity.startActivityForResult(intent, activity.new ActivityResultAction() {
                @Override
                public void run(Integer requestCode, Integer resultCode, Intent data) {
                    try {
                        // A picked DiskModel is answered as id, name and size. Any result other
                        // than RESULT_OK is reported as the string cancel.
                        if (resultCode == Activity.RESULT_OK) {
                            DiskModel diskModel = (DiskModel)data.getSerializableExtra("model");
                            Map result = new HashMap();
                            result.put("id", diskModel.getId());
                            result.put("name", diskModel.getName());
                            result.put("size", diskModel.getSize());
                            success.invoke(result);
                        } else {
                            error.invoke("cancel");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        error.invoke(wrapException(e));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void createDiskFileShare(final Object[] args, final JSCallback success, final JSCallback error) {
        try {
            final String diskId = (String) args[0];
            // defer puts off the blocking sendFile call until subscription, so the call runs on
            // the io thread and its exceptions reach onError. The answer holds shareId, shareName,
            // baseUrl, password and shareHref.
            Observable.defer(new Callable<ObservableSource<Map<String, Object>>>() {
                @Override
                public ObservableSource<Map<String, Object>> call() throws Exception {
                    DiskModel diskModel = new DiskModel();
                    diskModel.setId(diskId);
                    // The disk item is marked with type F before it is shared.
                    diskModel.setType("F");
                    // Only the first returned share is used. An empty list makes get(0) throw,
                    // which also reaches onError.
                    DiskShareModel diskShareModel = DiskSdkClient.getInstance().sendFile(diskModel, null, 0, -1L).get(0);
                    JSONObject result = new JSONObject();
                    result.put("shareId",diskShareModel.getShareId());
                    result.put("shareName",diskShareModel.getShareName());
                    result.put("baseUrl",diskShareModel.getBaseUrl());
                    result.put("password",diskShareModel.getPassword());
                    result.put("shareHref",diskShareModel.getShareHref());
                    return Observable.just(ConvertUtil.jsonObjectToMap(result));
                }
            }).subscribeOn(Schedulers.io()).subscribe(new Observer<Map<String, Object>>() {
                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable throwable) {
                    error.invoke(wrapException(throwable));
                }

                @Override
                public void onNext(Map<String, Object> result) {
                    success.invoke(result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void openDiskFileDetail(Object[] args, JSCallback success, JSCallback error) {
        try {
            String diskId = (String) args[0];
            Map<String, Object> shareMap = (Map<String, Object>) args[1];
            // Rebuilds a share model from a map with the same keys that createDiskFileShare
            // answers with, and opens its detail screen. shareId fills link, id and shareId alike.
            DiskShareModel shareModel = new DiskShareModel();
            String shareId = (String)shareMap.get("shareId");
            shareModel.setLink(shareId);
            shareModel.setBaseUrl((String)shareMap.get("baseUrl"));
            shareModel.setPassword((String)shareMap.get("password"));
            shareModel.setShareHref((String)shareMap.get("shareHref"));
            shareModel.setId(shareId);
            shareModel.setShareId(shareId);
            Intent intent = ModuleApiManager.getDisk2Api().makeDetailIntent(mWXSDKInstance.getContext(), null, shareModel);
            // The disk id travels as a separate extra next to the share model.
            intent.putExtra("diskId", diskId);
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void openStorageFileDetail(Object[] args, JSCallback success, JSCallback error) {

        Map<String, Object> map = (Map<String, Object>) args[0];
        Intent intent = NormalFragmentActivity.makeIntent(mWXSDKInstance.getContext(), StorageFileDetailFragment.class);
        // The url entry of the map is passed as fileId, and fileName as name.
        intent.putExtra("fileId", (String) map.get("url"));
        intent.putExtra("name", (String) map.get("fileName"));
        Object sizeObj = map.get("size");
        Object sizeStringObj = map.get("sizeString");
        // size is passed only when it is a Long, and sizeString only when it is a String; other
        // types are left out without an error.
        if (sizeObj != null && sizeObj instanceof Long)
            intent.putExtra("size", (Long) sizeObj);
        if (sizeStringObj != null && sizeStringObj instanceof String)
            intent.putExtra("sizeString", (String) sizeStringObj);

        mWXSDKInstance.getContext().startActivity(intent);
    }

    @JSMethod(uiThread = false)
    public void openFileDetailWithScheme(Object[] args, JSCallback success, JSCallback error) {
        Map<String, Object> map = (Map<String, Object>) args[0];
        String url = (String)map.get("url");
        String fileName =(String)map.get("fileName");
        Long size = (Long)map.get("size");
        String sizeString = (String)map.get("sizeString");
        // A missing size defaults to 0. The save button is switched on by passing the string 1 as
        // showSaveButton.
        if (size == null)
            size = 0L;
        FileUnityUtil fileUnityUtil = FileUnityUtil.create(mWXSDKInstance.getContext(), url, fileName, size);
        fileUnityUtil.putExtra("sizeString", sizeString);
        fileUnityUtil.putExtra("showSaveButton", "1");
        fileUnityUtil.openDetail();
    }


    @JSMethod(uiThread = false)
    public void getDeivceId(Object[] args, JSCallback success, JSCallback error) {
        try {
            // The id comes from DeviceUniqueIdFactory and is computed with the application
            // context.
            String deviceId = DeviceUniqueIdFactory.generateDeviceUniqueId(BaseApplication.Instance);
            success.invoke(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }


    /**
     * Stores the callbacks before launching so onActivityResult can answer. Only RC_CHOOSE_FILE
     * results are handled there, so launches with other request codes get no reply from this
     * module.
     */
    protected void startActivityForResult(Intent intent, int requestCode, JSCallback success, JSCallback error) {
        lastSuccessCallback = success;
        lastErrorCallback = error;
        getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Answers a file choice with the path extra. A cancelled or failed result (anything other
        // than RESULT_OK) invokes neither callback, and the page waits without an answer.
        if(requestCode == RC_CHOOSE_FILE) {
            if(resultCode == Activity.RESULT_OK) {
                try {
                    String path = intent.getStringExtra("path");

                    // An OK result without a path is reported as the localized nothing-found
                    // message.
                    if (!TextUtils.isEmpty(path)) {
                        lastSuccessCallback.invoke(path);
                    } else {
                        lastErrorCallback.invoke(UITools.getLocaleTextResource(R.string.nothing_found));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    lastErrorCallback.invoke(wrapException(e));
                }
            }
        }
    }

    protected Activity getActivity() {
        // Assumes the Weex context is an Activity; any other context throws ClassCastException in
        // every caller.
        return ((Activity) mWXSDKInstance.getContext());
    }


    /**
     * Flattens a user into the map that pages receive. picture is the server URL of the avatar;
     * picture_local is a file path only when the 150x150 avatar URL is already in the unlimited
     * disk cache, and null otherwise.
     */
    protected Map<String, Object> getUserMap(DUserModel userModel) throws  Exception{
        Map<String, Object> result = new HashMap<String, Object>();
        // The avatar URL is resolved first because it is the key for the cache check further down.
        String pictureUrl = ModuleApiManager.getContactApi().getAvatarUrl(DChatConversationModel.TALK_WITH_TYPE_PRIVATE, userModel.getUserId(), 150, 150);
        result.put("loginId", userModel.getLoginId());
        result.put("userId", userModel.getUserId());
        result.put("userName", userModel.getName());
        result.put("telephone", userModel.getMobile());
        result.put("eCode", userModel.getECode());
        result.put("orgId", userModel.getOrgId());
        result.put("orgName", userModel.getOrgName());
        result.put("email", userModel.getEmail());
        result.put("picture", HttpRequestClient.getFileUrl(userModel.getAvatar()));
        if (TextUtils.isEmpty(pictureUrl)) {
            result.put("picture_local", null);
        } else {
            File file = DirectoryUtil.UNLIMITED_DISC_CACHE.get(pictureUrl);
            if (file != null && file.exists()) {
                result.put("picture_local", file.getPath());
            } else {
                result.put("picture_local", null);
            }
        }
        result.put("postDescription", userModel.getPostDescription());
        result.put("type", userModel.getType());
        result.put("identityNum", userModel.getIdentityNum());
        result.put("userNum", userModel.getUserNum());
        result.put("namePinYin", userModel.getNamePinYin());

        // 合并个人信息的扩展字段
        JSONObject extraData = userModel.getExtraData();
        // Extension fields are merged last and never overwrite a standard key. Example: an extra
        // field named userName is ignored, while an extra field with a new name is added.
        if (extraData != null) {
            Iterator<String> keys = extraData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object obj = JsonUtil.get(extraData, key);
                if (!result.containsKey(key)) {
                    result.put(key, obj);
                }
            }
        }
        return result;
    }

    protected Map<String, Object> getOrgMap(DOrganizationModel organizationModel) throws Exception {
        Map<String, Object> result = new HashMap();
        result.put("orgId", organizationModel.getOrgId());
        result.put("name", organizationModel.getName());
        result.put("fullName", organizationModel.getFullName());
        result.put("keyword", organizationModel.getKeyword());
        result.put("parentId", organizationModel.getParentId());
        result.put("code", organizationModel.getCode());
        result.put("fullcode", organizationModel.getFullcode());
        result.put("telephone", organizationModel.getTelephone());
        result.put("email", organizationModel.getEmail());
        result.put("orderNo", organizationModel.getOrderNo());
        result.put("notes", organizationModel.getNotes());
        result.put("enableChat", organizationModel.isEnableChat());
        result.put("orgNum", organizationModel.getOrgNum());
        // lastUpdatedDate is sent as epoch milliseconds, or 0 when it is not set.
        result.put("lastUpdatedDate", organizationModel.getLastUpdatedDate() == null ? 0L :   organizationModel.getLastUpdatedDate().getTime());
        return result;
    }

    /**
     * Turns every value into text with toString, keeping null values as null. Nested maps and
     * lists become their toString text.
     */
    protected Map<String, String> formatStringMap(Map<String, Object> map) {
        HashMap<String, String> result = new HashMap();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
        }
        return result;
    }

    /**
     * Prints the stack trace and returns the exception's message, or its class name when the
     * message is null. Example: a NullPointerException without a message gives
     * java.lang.NullPointerException.
     */
    public static Object wrapException(Throwable e) {
        e.printStackTrace();
        String msg = e.getClass().getName();
        if(e.getMessage() != null)
            msg = e.getMessage();
        return msg;
    }

    /**
     * Returns null for an index past the end instead of throwing; a negative index or a null array
     * still throws.
     */
    protected Object getArgument(Object[] args, int index)  {
        if (index >= args.length) {
            return  null ;
        }
        return args[index];
    }

    /**
     * Drops the alpha byte and pads to six hex digits. Example: 0x80001122 becomes #001122.
     */
    protected String formatColor(int color) {
        return String.format("#%06x", color & 0xFFFFFF);
    }

    /**
     * Takes a mix of plain id strings and maps. Strings are used as ids directly, maps contribute
     * the value stored under key, and maps without key are skipped. null data gives an empty list.
     */
    protected ArrayList<String> getIdFunc(List<Object> data, String key) throws Exception
    {
        ArrayList<String> result = new ArrayList<String>();
        if (data == null) {
            return result;
        }
        int len = data.size();
        for (int i = 0; i < len; i++) {
            Object value = data.get(i);
            if (value instanceof String) {
                result.add((String)value);
                continue;
            }
            Map jo = (Map)value;
            if (jo.containsKey(key)) {
                result.add((String) jo.get(key));
            }
        }
        return result;
    }

    /**
     * Works like getIdFunc but builds SelectorModel entries of the given type. A plain string
     * becomes an entry with a null name, and a map is used only when it has both idKey and
     * nameKey.
     */
    protected ArrayList<SelectorModel> getSelectorFunc(List<Object> data, String idKey, String nameKey, Integer type) throws Exception {

        ArrayList<SelectorModel> result = new ArrayList<SelectorModel>();
        if (data == null) {
            return result;
        }
        int len = data.size();
        for (int i = 0; i < len; i++) {
            Object value = data.get(i);
            if (value instanceof String) {
                result.add( new SelectorModel((String)value, null, type));
                continue;
            }
            Map jo = (Map)value;
            if (jo.containsKey(idKey) && jo.containsKey(nameKey)) {
                String id = (String) jo.get(idKey);
                String name = (String) jo.get(nameKey);
                result.add(new SelectorModel(id, name, type));
            }
        }

        return result;
    }

    @JSMethod(uiThread = false)
    public void scanCode(final Object[] option, JSCallback  success, final JSCallback  error){
        try {
            // Only isHandleResult is forwarded, as the text true or false, to the built-in QR scan
            // handler. Any exception, including a missing option map, is answered as an empty
            // success string rather than through error.
            Map<String, Boolean> optionMap = (Map<String, Boolean>)option[0];
            ICallback callbackContext = new WeexCallback(success, error);
            Map<String, String> strMap = new HashMap<String, String>();
            if( optionMap.containsKey("isHandleResult") && (optionMap.get("isHandleResult") instanceof Boolean)){
              strMap.put("isHandleResult", Boolean.toString(optionMap.get("isHandleResult")) ) ;
            }
            ModuleApiManager.getDiscoveryApi().invoke(mWXSDKInstance.getContext(), "[OpenBuiltIn]\nkey=scanQRCodeForBT", strMap, callbackContext);
        }catch (Exception e){
            success.invoke("");
        }

    }


    @JSMethod(uiThread = false)
    public void getLocation(Object[] args, final JSCallback success, final JSCallback error) {
        // Asks for one location fix. The listener unregisters itself after its first callback and
        // stops the client, so each call answers the page once.
        final Method.Action action = new Method.Action() {
            @Override
            public void invoke() {
                try {
                    final LocationClient locationClient = getLocationClient();
                    locationClient.registerLocationListener(new BDLocationListener() {
                        @Override
                        public void onReceiveLocation(BDLocation location) {
                            // A null location reports the localized failure to the page and also
                            // shows it as a toast.
                            if (location == null) {
                                locationClient.unRegisterLocationListener(this);
                                locationClient.stop();
                                error.invoke(UITools.getLocaleTextResource(R.string.get_location_msg_fail));
                                Toast.makeText(mWXSDKInstance.getContext(), UITools.getLocaleTextResource(R.string.get_location_msg_fail), Toast.LENGTH_LONG).show();
                                return;
                            }
                            locationClient.unRegisterLocationListener(this);
                            Map<String, Object> result = new HashMap<String, Object>();
                            result.put("longitude", location.getLongitude());
                            result.put("latitude", location.getLatitude());
                            result.put("address", location.getAddrStr());
                            success.invoke(result);
                            locationClient.stop();
                        }
                    });
                    locationClient.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    error.invoke(wrapException(e));
                }
            }
        };

        // The runtime permission request needs a FragmentActivity; other contexts start locating
        // straight away.
        Activity activity = getActivity();
        if(activity instanceof FragmentActivity) {
            // The location action runs from the success callback of the permission request for
            // fine and coarse location.
            new PermissionDetector((FragmentActivity)activity).setSuccessCallback(new Method.Action() {
                @Override
                public void invoke() {
                    action.invoke();
                }
            }).requestEach("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        } else {
            action.invoke();
        }
    }

    /**
     * Opens the location picker with canDrag, canSearch and an optional title. On RESULT_OK it
     * answers with longitude, latitude (0 when missing) and addr. Every other result and every
     * failure give the same error text.
     */
    @JSMethod(uiThread = false)
    public void startLocationSelect(Object[] maps , final JSCallback success, final JSCallback error) throws Exception{

        BaseActivity activity = (BaseActivity) getActivity();
        Map<String, Object> map = (Map<String, Object>)maps[0];
        try {
        // canDrag and canSearch must be present as Boolean values; unboxing a missing one throws
        // and ends in the catch.
        boolean canDrag = (Boolean) map.get("canDrag");
        boolean canSearch = (Boolean) map.get("canSearch");
        String title = (String) map.get("title");

        Intent intent = ModuleApiManager.getSignInApi().makeSelectLocationIntent(activity);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        intent.putExtra("canDrag", canDrag);
        intent.putExtra("canSearch", canSearch);
        activity.startActivityForResult(intent, activity.new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    double longitude = data.getDoubleExtra("longitude", 0);
                    double latitude = data.getDoubleExtra("latitude", 0);
                    String addr = data.getStringExtra("addr");

                    Map<String, Object> json = new HashMap();
                    json.put("longitude", longitude);
                    json.put("latitude", latitude);
                    json.put("addr", addr);
                   success.invoke(json);
                } else {
                    error.invoke("get location error");
                }
            }
        });

        } catch (Exception e) {
            e.printStackTrace();
            error.invoke("get location error");
        }
    }

    @JSMethod(uiThread = false)
    public void joinGroup(Object[] args, JSCallback success, JSCallback error) {
        try {
            String groupId = (String)args[0];
            List<Object> userIdsTmp = (List<Object>) args[1];
            List<String> userIds = new ArrayList<String>();
            // Each user id is cast to String before the contact API adds the users to the group;
            // success is answered with null.
            for (Object idObject : userIdsTmp) {
                userIds.add((String)idObject);
            }
            ModuleApiManager.getContactApi().joinGroup(groupId, userIds);
            success.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @JSMethod(uiThread = false)
    public void selectResourceFiles(Object[] args, final JSCallback success, final JSCallback error) {
        // args[0] selects the picker: 0 takes a photo, 1 picks images (optionally videos, with
        // maxSelectCount), 2 a local file, 3 a network disk file, and 4 and 5 pick multiple files
        // in mode 0 or 1.
        int resType= (Integer) args[0];
        Map params = null ;
        // The optional params map is read only by types 0 and 1.
        if(args.length > 1 )
            params=(Map)args[1];
        CMBaseActivity activity = (CMBaseActivity)getActivity();

        // Every picker path ends here. The answer is a map with msg and, when present, the
        // resource array serialized as a JSON string; the first flag decides between success and
        // error.
        final Method.Action3<Boolean, JSONArray, String> finishAction3 = new Method.Action3<Boolean, JSONArray, String>() {
            @Override
            public void invoke(Boolean aBoolean, JSONArray jsonArray, String s) {
                Map<String, Object> result = new HashMap<>();
                result.put("msg", s);
                if(jsonArray != null)
                    result.put("resource",jsonArray.toString());
                if (aBoolean)
                    success.invoke(result);
                else
                    error.invoke(result);
            }
        };
        if(resType == 0)//拍照
        {
            LinkResourceSelect.capturePhoto(activity,params, new Method.Action3<Boolean, JSONArray, String>() {
                @Override
                public void invoke(Boolean aBoolean, JSONArray jsonArray, String s) {
                    finishAction3.invoke(aBoolean, jsonArray, s);
                }
            });
        }
        else if(resType == 1)//图片
        {
            boolean isSelectVideoEnable = Util.getMapValue(params,"isSelectVideoEnable",false);
            // A missing maxSelectCount passes null to the picker.
            Integer maxSelectCount =  Util.getMapValue(params,"maxSelectCount",null);
            LinkResourceSelect.selectImage(activity, null, isSelectVideoEnable, maxSelectCount, new Method.Action3<Boolean, JSONArray, String>() {
                @Override
                public void invoke(Boolean aBoolean, JSONArray jsonArray, String s) {
                    finishAction3.invoke(aBoolean, jsonArray, s);
                }
            });
        }
        else if(resType == 2)//本地文件
        {
            LinkResourceSelect.selectLocalFile(activity, new Method.Action3<Boolean, JSONArray, String>() {
                @Override
                public void invoke(Boolean aBoolean, JSONArray jsonArray, String s) {
                    finishAction3.invoke(aBoolean, jsonArray, s);
                }
            });
        }
        else if(resType == 3)//网盘文件
        {
            LinkResourceSelect.selectDiskFile(activity, new Method.Action3<Boolean, JSONArray, String>() {
                @Override
                public void invoke(Boolean aBoolean, JSONArray jsonArray, String s) {
                    finishAction3.invoke(aBoolean, jsonArray, s);
                }
            });
        }
        else if(resType == 4)
        {
            LinkResourceSelect.selectMultipleFile(activity, 0, new Method.Action3<Boolean, JSONArray, String>() {
                @Override
                public void invoke(Boolean aBoolean, JSONArray jsonArray, String s) {
                    finishAction3.invoke(aBoolean, jsonArray, s);
                }
            });
        }
        else if(resType == 5)
        {
            LinkResourceSelect.selectMultipleFile(activity, 1, new Method.Action3<Boolean, JSONArray, String>() {
                @Override
                public void invoke(Boolean aBoolean, JSONArray jsonArray, String s) {
                    finishAction3.invoke(aBoolean, jsonArray, s);
                }
            });
        }
        else
        {

            // An unknown type fails at once with the text type error and a map without resource.
            finishAction3.invoke(false, null, "type error");
        }
    }

    @JSMethod(uiThread = false)
    public void cancleUploadResourceFiles(JSCallback success, JSCallback error){

        // Disposes the current upload if it is still running, and always answers success with an
        // empty string, even when nothing was running.
        if(this.uploadResourceFileSubscription != null && !uploadResourceFileSubscription.isDisposed())
            uploadResourceFileSubscription.dispose();
        success.invoke("");
    }

    @JSMethod(uiThread = false)
    public void uploadResourceFiles(Object[] args, final JSCallback success, final JSCallback error){
        Object[] resources = args;

        // Every argument is one resource. With no arguments, success is answered at once with
        // status 1, succeed true and an empty resource array.
        if(resources==null||resources.length<1)
        {
            Map<String, Object> map = new HashMap<>();
            map.put("status", 1);
            map.put("succeed", true);
            map.put("resource", "[]");
            success.invoke(map);
        }
        else
        {

            List<BlogResourceModel> blogResourceModels = new ArrayList<>();

            for(Object o:resources)
            {
                // The round trip through JSON lets Gson copy the page's generic map onto the
                // fields of BlogResourceModel.
                String str = new Gson().toJson(o);
                BlogResourceModel blogResourceModel = new Gson().fromJson(str, BlogResourceModel.class);
                blogResourceModels.add(blogResourceModel);
            }

            // Storing the Disposable lets cancleUploadResourceFiles and onActivityDestroy stop
            // this upload. A new call replaces the handle of any earlier upload.
            uploadResourceFileSubscription = LinkResourceSelect.uploadResourceFiles(blogResourceModels, new Method.Action2<Integer, Integer>() {
                // Progress updates are ignored.
                @Override
                public void invoke(Integer p1, Integer p2) {
                }
            }, new Method.Action3<Boolean, JSONArray, String>() {
                @Override
                public void invoke(Boolean aBoolean, JSONArray jsonArray, String s) {
                    Map map = new HashMap<>();
                    map.put("msg", s);
                    if(jsonArray != null)
                        map.put("resource",jsonArray.toString());
                    if (aBoolean)
                        success.invoke(map);
                    else
                        error.invoke(map);
                }
            });
        }
    }

    @JSMethod(uiThread = false)
    public void openResourceFile(Object[] args){
        Object resource = args[0];
        // The argument's toString text is parsed as JSON. Type 0 opens the picture browser with
        // one FileModel, type 3 opens the file detail, and other types do nothing; no callback is
        // ever given.
        String jsonStr =resource.toString();
        BlogResourceModel blogResourceModel = new Gson().fromJson(jsonStr, BlogResourceModel.class);

        if(blogResourceModel.getResourceType() == 0)
        {
            String url = blogResourceModel.getResourceUrl();
            ArrayList<FileModel> fileData = new ArrayList<>();
            FileModel fileModel = new FileModel();
            fileModel.setDiskId(url);
            fileModel.setFilename(FileUtil.getFileName(url));
            fileModel.setExtension(FileUtil.getFileExtentions(url));
            fileModel.setFilePath(url);
            fileModel.setSourceType(0);
            // The current login user is recorded as the source of the file shown in the browser.
            fileModel.setSourceId(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
            fileModel.setSourceName(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
            // The size string of the resource is turned into a number by FileUtil.resolveFileSize.
            fileModel.setFileSize(FileUtil.resolveFileSize(blogResourceModel.getResourceSize()));
            fileData.add(fileModel);


            Intent intent = ModuleApiManager.getDiskApi().getPicBrowserIntent(getActivity(), null);
            intent.putExtra("isView", true);
            intent.putExtra("currIndex", 0);
            intent.putExtra("fileData", fileData);
            intent.putExtra("isCollectEnable", false);
            (getActivity()).startActivity(intent);
        }
        else if(blogResourceModel.getResourceType() == 3)
        {
            // The resource description is used as the file name shown in the detail.
            FileUnityUtil fileUnityUtil = FileUnityUtil.create(getActivity(), blogResourceModel.getResourceUrl(), blogResourceModel.getResourceDescription(), 0L);
            fileUnityUtil.putExtra("sizeString", blogResourceModel.getResourceSize());
            fileUnityUtil.putExtra("showSaveButton", "1");
            fileUnityUtil.openDetail();
        }
    }

    @JSMethod(uiThread = false)
    public void registerReceiver(Object[] args, JSCallback error){

        // Subscribes the page to new messages of one conversation. Every message broadcast is
        // matched against talkWithType and talkWithId, and a match fires a global event named
        // after talkWithId.
        if(args == null || args.length < 2)
        {
            if(error != null)
                error.invoke("parameter error,talkWithType or talkWithId can not be empty");
            return;
        }

        int talkWithType = DChatConversationModel.TALK_WITH_TYPE_PRIVATE;
        String talkWithId = null;
        try
        {
            // A failed cast leaves the default private type or a null id; a null id is then
            // rejected below.
            talkWithType = (Integer)args[0];
            talkWithId = (String)args[1];
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if(TextUtils.isEmpty(talkWithId))
        {
            error.invoke("parameter error,talkWithId can not be empty");
            return;
        }

        final int finalTalkWithType = talkWithType;
        final String finalTalkWithId = talkWithId;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msgId = intent.getStringExtra("msgId");
                if(TextUtils.isEmpty(msgId))
                    return;
                // The broadcast carries only a message id, so the message is reloaded from the
                // local store. Unknown ids are ignored.
                DMessageModel messageModel = DMessageModel.getById(msgId);
                if(messageModel == null)
                    return;

                //首先验证类型是否一致
                if(messageModel.getTalkWithType() != finalTalkWithType)
                    return;

                String id = messageModel.getTalkWithId();
                if(TextUtils.isEmpty(id))
                    return;
                if(finalTalkWithType == DChatConversationModel.TALK_WITH_TYPE_ACCOUNT)// service accounts are matched by account code
                {
                    // The message holds the account id, so the id is mapped to the account's code
                    // before it is compared. An account missing from the local store drops the
                    // message.
                    DAccountModel accountModel = DAccountModel.getById(id);
                    if(accountModel == null)
                        return;
                    if(finalTalkWithId.equals(accountModel.getCode()) == false)
                        return;
                }
                else
                {
                    // Conversations of other types need the message's talkWithId to match exactly.
                    if(finalTalkWithId.equals(messageModel.getTalkWithId()) == false || finalTalkWithType != messageModel.getTalkWithType())
                        return;

                }

                Map<String, Object> params = new HashMap<>();
                // The payload holds the full message as JSON text plus the subscription code; the
                // page must listen under the talkWithId event name.
                params.put("message", messageModel.toJSON().toString());
                params.put("subscriptionCode", finalTalkWithId);

                mWXSDKInstance.fireGlobalEventCallback(finalTalkWithId, params);
            }
        };

        IntentFilter filter = new IntentFilter("com.quaviro.action.BT_BROADCAST");
        ((BaseActivity)getActivity()).registerLocalBroadcastReceiver(receiver, filter);
        // Kept so that onActivityDestroy can unregister it. Repeated calls add more receivers
        // instead of replacing the earlier ones.
        receiverOneMsgReceivers.add(receiver);
    }

    @JSMethod(uiThread = false)
    public void updateMessageTabBadge(Object[] args){

        Map<String, Object> map = (Map<String, Object>)args[0];
        String appCode = (String)map.get("appCode");
        // unReadCount must be an Integer. The broadcast carries the count under key appCode for
        // the message-center tab.
        int count = (Integer) map.get("unReadCount");

        //更新appCode的消息总数


        Intent intent = new Intent(CommonStatic.ACTION_MESSAGE_CENTER_TAB_UNREAD_COUNT_CHANGE);
        intent.putExtra("key", appCode);
        intent.putExtra("count", count);
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    @JSMethod(uiThread = false)
    public void openGroupBulletinDetail(Object[] args){
        Object map = args[0];

        // The argument's toString text is parsed as a BulletinModel, and only its bulletin id is
        // used to open the detail.
        BulletinModel bulletinModel = new Gson().fromJson(map.toString(), BulletinModel.class);

        ModuleApiManager.getContactApi().startBulletinDetailActivity(getActivity(),bulletinModel.getBulletinId());
    }

    @JSMethod(uiThread = false)
    public void startGroupBulletinEdit(Object[] args){
        Object map = args[0];

        BulletinModel bulletinModel = new Gson().fromJson(map.toString(), BulletinModel.class);

        // Opens the bulletin editor for the group of the parsed bulletin and passes the whole
        // model.
        ModuleApiManager.getContactApi().startBulletinSendActivity(getActivity(),bulletinModel.getGroupId(),bulletinModel);
    }

    @JSMethod(uiThread = false)
    public void sendExitEvent(Object[] args){
        String appCode = (String)args[0];
        // Only the businesscenter app code triggers an action, a call to getHasAtOrApproval with a
        // null argument; every other code does nothing.
        if("businesscenter".equals(appCode))
            ModuleApiManager.getBusinessCenterApi().getHasAtOrApproval(null);

    }
    @JSMethod(uiThread = false)
    public void cancelMsgNtf(Object[] args){
        String chatId = (String)args[0];

        // Forwards the chat id to the message-center API; nothing is answered to the page.
        ModuleApiManager.getMsgCenterApi().cancelMsgNtf(chatId);
    }

    @JSMethod(uiThread = false)
    public void cancelMsgNtfByCategoryId(Object[] args){
        String categoryId = (String)args[0];
        // Forwards the category id to the message-center API; nothing is answered to the page.
        ModuleApiManager.getMsgCenterApi().cancelMsgNtfByCategoryId(categoryId);
    }

    @JSMethod(uiThread = false)
    public void setChatActionTip(Object[] args){
        String chatId = (String)args[0];
        String tip = (String)args[1];

        // Sets the tip text for the chat id through the message-center API.
        ModuleApiManager.getMsgCenterApi().setChatActionTip(chatId,tip);
    }

    @JSMethod(uiThread = false)
    public void getSelectedList_ContactSelector(Object[] args, JSCallback success, JSCallback error){
        // Works only when the host activity is itself a contact selector. The current selection is
        // answered as a list of id, name and type maps, where type is the talkWithType.
        if(getActivity() instanceof IContactSelectorPlugin){
            IContactSelectorPlugin contactSelectorPlugin = (IContactSelectorPlugin)getActivity();
            List<Map> result = new ArrayList<>();
            List<SelectorModel> selectorModels = contactSelectorPlugin.getSelectedList();

            for (SelectorModel selectorModel: selectorModels) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("id", selectorModel.getId());
                map.put("name",selectorModel.getName());
                map.put("type", selectorModel.getTalkWithType());
                result.add(map);
            }
            success.invoke(result);
        }
        else
        {
            error.invoke("Only for contact selector!");
        }
    }

    @JSMethod(uiThread = true)
    public void addSelected_ContactSelector(Object[] args, JSCallback success, JSCallback error){
        if(getActivity() instanceof IContactSelectorPlugin){

            Map<String, Object> map = (Map<String, Object>)args[0];
            // The map is wrapped in ExtraSelectorModel, whose setAvatar loads the map's icon
            // entry. No callback is invoked when the add succeeds.
            ExtraSelectorModel selectorModel = new ExtraSelectorModel(map);
            IContactSelectorPlugin contactSelectorPlugin = (IContactSelectorPlugin)getActivity();
            List<SelectorModel> selectorModels = new ArrayList<>();
            contactSelectorPlugin.addSelected(selectorModel);
        }
        else
        {
            error.invoke("Only for contact selector!");
        }
    }
    @JSMethod(uiThread = true)
    public void removeSelected_ContactSelector(Object[] args, JSCallback success, JSCallback error){
        if(getActivity() instanceof IContactSelectorPlugin){
            Map<String, Object> map = (Map<String, Object>)args[0];
            // A plain SelectorModel built from the map is passed to removeSelected. No callback is
            // invoked when the removal succeeds.
            SelectorModel selectorModel = new SelectorModel(map);
            IContactSelectorPlugin contactSelectorPlugin = (IContactSelectorPlugin)getActivity();
            List<SelectorModel> selectorModels = new ArrayList<>();
            contactSelectorPlugin.removeSelected(selectorModel);
        }
        else
        {
            error.invoke("Only for contact selector!");
        }
    }


    @JSMethod(uiThread = false)
    public void readTextFromFile(Object[] args, JSCallback success, JSCallback error){
        try {
            String filePath = (String) args[0];
            String charset = (String) args[1];

            // FilePlugin.checkReadable must approve the path before anything is read. The bytes
            // are then decoded with the charset named in args[1].
            FileInputStream in = new FileInputStream(FilePlugin.checkReadable(mWXSDKInstance.getContext(), new File(filePath)));
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            String result = EncodingUtils.getString(buffer,charset);
            success.invoke(result);
        }
        catch (Exception e){
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void getGroupUsers(Object[] args, JSCallback success, JSCallback error) {
        try {
            String groupId = (String) args[0];
            List<Map> result = new ArrayList<>();
            // Lists group members from the local relation table as userId and userName, using
            // getDefaultQuery with null as its second argument.
            List<DGroupUserRelationModel> groupUserList = DGroupUserRelationModel.getDefaultQuery(groupId, null).queryList();
            for (DGroupUserRelationModel groupUser : groupUserList) {
                Map userMap = new HashMap<>();
                userMap.put("userId", groupUser.getUserId());
                userMap.put("userName", groupUser.getName());
                result.add(userMap);
            }
            success.invoke(result);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void getServerConfigs(Object[] args, JSCallback success, JSCallback error) {
        try {
            // The server config model is serialized with Gson and reparsed into a map, so its
            // fields become plain map entries; diskUri is added afterwards.
            String jsonString = GsonFactory.getGson().toJson(ServerConfigManager.getServerConfigModel());
            JSONObject json = new JSONObject(jsonString);
            Map<String, Object> result = ConvertUtil.jsonObjectToMap(json);

            result.put("diskUri", ATCompileUtil.DISK_URL);
            success.invoke(result);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void browseMultiMedia(Object[] args, JSCallback success, JSCallback error){
        try {
            // params.data: list of { url, thumbUrl, fileType, fileSize }
            Map<String, Object> params = (Map<String, Object>)args[0];
            List<Map> data = (List<Map>)params.get("data");
            List<FileModel> fileModels = new ArrayList<>();
            for (Map map : data) {
                String url = (String) map.get("url");
                String thumbUrl = (String) map.get("thumbUrl");
                // fileSize defaults to 0 and fileType to 1 when missing.
                Long fileSize = Util.getLong( Util.getMapValue(map, "fileSize", 0L));
                Integer fileType = Util.getMapValue(map, "fileType", 1);
                FileModel fileModel = new FileModel();
                fileModel.setDiskId(url);
                // The URL is stored as diskId. thumbPath is set only when thumbUrl is non-empty.
                if(!TextUtils.isEmpty(thumbUrl))
                    fileModel.setThumbPath(thumbUrl);
                fileModel.setFileSize(fileSize);
                fileModel.setFileType(fileType);
                fileModels.add(fileModel);

            }
            // position defaults to 0, isVideoMuteOnFirstPlay to false and isOptionEnable to true.
            // readOnly is the opposite of isOptionEnable.
            Integer position = Util.getMapValue(params,"position", 0);
            Boolean isVideoMuteOnFirstPlay = Util.getMapValue(params,"isVideoMuteOnFirstPlay", false);
            Boolean isOptionEnable = Util.getMapValue(params,"isOptionEnable",true);

            //启动
            Intent intent = ModuleApiManager.getDiskApi().getPicBrowserIntent(getActivity(), fileModels);
            intent.putExtra("currIndex", position);
            intent.putExtra("readOnly", !isOptionEnable);
            intent.putExtra("videoMuteOnFirstPlay",isVideoMuteOnFirstPlay);
            intent.putExtra("isCollectEnable", false);
            (getActivity()).startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void registerSendBlogCommentReceiver(Object[] args, JSCallback error){

        // Listens for successful comment or reply posts. Only for the given blog id does it fire
        // the global event named by args[0], carrying blogId and the raw JSON result.
        if(args == null || args.length < 2)
        {
            if(error != null)
                error.invoke("callbackFunctionName or blogId can not be empty");
            return;
        }
        String callbackFunctionName = (String) args[0];
        final String finalBlogId = (String) args[1];

        if(TextUtils.isEmpty(callbackFunctionName) || TextUtils.isEmpty(finalBlogId))
        {
            if(error != null)
                error.invoke("callbackFunctionName or blogId can not be empty");
            return;
        }

        //首先判断是否存在

        if(receiverSendBlogCommentMsgReceiver != null)
        {
            // Unregisters the old receiver so that only one is kept. Errors during unregistration
            // are swallowed, so the new registration still goes ahead.
            if(receiverSendBlogCommentMsgReceiver != null)
                try {
                    ((BaseActivity) getActivity()).unregisterLocalBroadcastReceiver(receiverSendBlogCommentMsgReceiver);
                    receiverSendBlogCommentMsgReceiver = null;
                }catch (Exception e1){}
        }

        receiverSendBlogCommentMsgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(!CommonStatic.WEEX_SEND_BLOG_COMMENT_OR_REPLY_SUCCESS_ACTION.equals(action))
                    return;

                try {
                    // The result arrives as a JSON string. Its blogId decides whether this page is
                    // told, and the whole string is passed on as result.
                    String jsonStr = intent.getStringExtra(CommonStatic.WEEX_SEND_BLOG_COMMENT_OR_REPLY_SUCCESS_FLAG);
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String blogId = jsonObject.optString("blogId");
                    jsonObject.optString("commentId");
                    jsonObject.optString("replyId");

                    if(finalBlogId.equals(blogId))
                    {
                        Map<String, Object> params = new HashMap<>();
                        params.put("blogId",blogId );
                        params.put("result", jsonStr);

                        mWXSDKInstance.fireGlobalEventCallback(callbackFunctionName, params);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        IntentFilter filter = new IntentFilter(CommonStatic.WEEX_SEND_BLOG_COMMENT_OR_REPLY_SUCCESS_ACTION);
        ((BaseActivity)getActivity()).registerLocalBroadcastReceiver(receiverSendBlogCommentMsgReceiver, filter);
    }

    @JSMethod(uiThread = false)
    public void startSearch(Object[] args, JSCallback success, JSCallback error){
        String searchValue = null ;
        try
        {
            // Opens the unified search screen, filled in with args[0] when that value is
            // non-empty.
            if( args.length > 0 )
                searchValue= (String)args[0];
            Intent intent = NormalFragmentActivity.makeIntent(getActivity(), UnitySearchFragment.class);
            if(!TextUtils.isEmpty(searchValue))
                intent.putExtra("search_value", searchValue);
            getActivity().startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    protected LocationClient getLocationClient()
    {
        // Created only once per module and reused by every location request.
        if(locationClient == null) {
            locationClient = BDLocationView.newLocationClient();
        }

        return locationClient;
    }

    /**
     * Handle of the last email-count query. A new call disposes a query that is still running, so
     * only the latest one answers.
     */
    Disposable getEmailUnreadCountSubscription;
    @JSMethod(uiThread = false)
    public void getEmailUnreadCount(JSCallback success, JSCallback fail){

        if(this.getEmailUnreadCountSubscription != null && !this.getEmailUnreadCountSubscription.isDisposed())
            this.getEmailUnreadCountSubscription.dispose();

        // Fetches the unread email count on the io scheduler and answers on the main thread. A
        // negative count goes to fail, and zero or more goes to success.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                int unreadCount = ModuleApiManager.getAlwaysEnableEmailApi().getUnreadMessageCount();
                emitter.onNext(unreadCount);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Captured in onSubscribe so that the next call or onActivityDestroy can cancel
                // it.
                getEmailUnreadCountSubscription = d;
            }

            @Override
            public void onNext(Integer integer) {
                LogPrint.debug("");
                if (integer >= 0 ) {
                    if(success != null)
                        success.invoke(integer);
                }
                else{
                    if(fail != null)
                        fail.invoke(integer);
                }
            }

            @Override
            public void onError(Throwable e) {
                LogPrint.debug("");
                if(fail != null)
                    fail.invoke(wrapException(e));
            }

            @Override
            public void onComplete() {

            }
        });
    }


    @JSMethod(uiThread = false)
    public void getLoginCookies(Object[] args, JSCallback success, JSCallback error) {
        try {
            List<Map<String, Object>> result = new ArrayList<>();
            List<DLoginCookieModel> cookieModels = LoginCookiesManager.loadCookieModels();
            for (DLoginCookieModel cookieModel : cookieModels) {
                Map<String, Object> map = new HashMap<>();
                map.put("name", cookieModel.getName());
                map.put("value", cookieModel.getValue());
                map.put("domain", cookieModel.getDomain());
                map.put("path", cookieModel.getPath());
                // expiresAt is present only for cookies that have an expiry.
                if (cookieModel.getExpires() != null) {
                    map.put("expiresAt", cookieModel.getExpires());
                }
                result.add(map);
            }
            success.invoke(result);
        } catch (Throwable e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void getDomainRequireAuthUrls(Object[] args, JSCallback success, JSCallback error) {
        try {
            // The array from SystemConfigModel is handed to the page unchanged.
            String[] domainRequireAuthUrls = SystemConfigModel.getDomainRequireAuthUrls();
            success.invoke(domainRequireAuthUrls);
        } catch (Throwable e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void generateVideoThumb(Object[] args, JSCallback success, JSCallback error) {
        try {
            // Makes a thumbnail for the video path in args[0] and answers with the thumbnail's
            // path.
            String thumbPath = VideoPlayActivity.generateThumb((String)args[0], true);
            success.invoke(thumbPath);
        } catch (Throwable e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void getSdcardAppDir(Object[] args, JSCallback success, JSCallback error) {
        try {
            // Builds the path from the external storage root plus the app's root directory name.
            // The folder is neither created nor checked.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ATCompileUtil.ATGlobal.FILE_ROOT_DIRECTORY;
            success.invoke(path);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void saveFileToGallery(Object[] args, JSCallback success, JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>)args[0];
            String path = (String)map.get("path");
            // type defaults to 1. The answer is the destination path returned by CMFileUtil.
            Integer type = Util.getMapValue(map,"type", 1);
            String dest = CMFileUtil.saveFileToGallery(path, type);
            success.invoke(dest);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void getVersionInfo(Object[] args, JSCallback success, JSCallback error) {
        try {
            Map<String, Object> result = new HashMap<>();
            // Answers with the versionCode and versionName held in AppGlobal.
            result.put("versionCode", AppGlobal.versionCode);
            result.put("versionName", AppGlobal.versionName);
            success.invoke(result);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void startApp(Object[] args, JSCallback success, JSCallback error) {
        // Shared error path for the outer catch and the Rx error consumer.
        Method.Action1<Throwable> errorRun = (e)->{
            e.printStackTrace();
            error.invoke(wrapException(e));
        };

        try {
            String idOrCode = (String)args[0];
            HashMap<String, String> params = new HashMap<>();
            try {
                // Every parameter value is turned into text with String.valueOf, so the number 5
                // becomes "5" and null becomes the text "null".
                if (args.length >= 2) {
                    // The second argument must be a fastjson JSONObject. If the conversion fails,
                    // error is invoked, yet the app is still started with the parameters collected
                    // so far.
                    com.alibaba.fastjson.JSONObject tempParams = (com.alibaba.fastjson.JSONObject) args[1];
                    Iterator<String> iterator = tempParams.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next() ;
                        String value = String.valueOf(tempParams.get(key)) ;
                        params.put(key, value);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                error.invoke(e.getMessage());
            }
            ServiceModel model = ServiceModel.getByIdOrCode(idOrCode);
            // Shared by the local path and the synced path, so both start the service and answer
            // true in the same way.
            Method.Action1<ServiceModel> successRun = (serviceModel)->{
                ModuleApiManager.getDiscoveryApi().startService(mWXSDKInstance.getContext(), serviceModel, params);
                success.invoke(true);
            };
            // When the service is not known locally, the service list is synced on the io
            // scheduler and the lookup runs again. A second miss reports service(x) not found!,
            // and a hit is started on the main thread.
            if(model == null)
            {
                Observable.create(new ObservableOnSubscribe<ServiceModel>() {

                    @Override
                    public void subscribe(ObservableEmitter<ServiceModel> emitter) throws Exception {
                        try {
                            ModuleApiManager.getDiscoveryApi().syncService();
                            ServiceModel model = ServiceModel.getByIdOrCode(idOrCode);
                            if (model == null)
                                throw new Exception(String.format("service(%s) not found!", idOrCode));

                            emitter.onNext(model);
                            emitter.onComplete();
                        }catch (Throwable e){
                            e.printStackTrace();
                            emitter.onError(e);
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe((servideModel)-> successRun.invoke(servideModel), (e)->errorRun.invoke(e));
            }else{
                successRun.invoke(model);
            }
        } catch (Exception e) {
            errorRun.invoke(e);
        }
    }

    @JSMethod(uiThread = false)
    public void shareToSystem(Object[] args, JSCallback success, JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>)args[0];
            String text = (String)map.get("text");
            String filePath = (String)map.get("filePath");

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            if( TextUtils.isEmpty(filePath)){
                intent.setType("text/plain");
            }else{
                filePath = ImageDownloader.Scheme.ofUri(filePath).crop(filePath);
                File file = new File(filePath);
                if(!file.exists())
                    throw new CustomException("file not found!");

                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_STREAM, UriUtil.fromFile(file));
            }
            mWXSDKInstance.getContext().startActivity(intent);
            success.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void compressBitmap(Object[] args, JSCallback success, JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>)args[0];
            String filePath = (String)map.get("filePath");
            // Defaults are maxPixels 4000000 and maxSize 20971520 bytes (20 MiB). The answer is
            // the path of the file returned by compressDefinition.
            int maxPixels = Util.getMapValue(map,"maxPixels",4000000);
            long maxSize = Util.getLong( Util.getMapValue(map,"maxSize",20971520L));
            File file = new File(filePath);
            if(file.exists()) {
                File result = BitmapUtils.compressDefinition(file, maxPixels, maxSize);
                success.invoke(result.getAbsolutePath());
            }
            else{
                error.invoke(String.format("file(%s) not found", file.getAbsolutePath()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void setMediaPlayerCore(Object[] args, JSCallback success, JSCallback error) {
        try {
            String core = (String)args[0];
            Class<? extends IPlayerManager> playManager ;
            // exo2 selects the Exo2 player and system the system player; any other value,
            // including null, selects the Ijk player. The choice is stored statically in
            // PlayerFactory, so it applies process-wide.
            if("exo2".equals(core))
                playManager = Exo2PlayerManager.class;
            else if("system".equals(core))
                playManager = SystemPlayerManager.class;
            else
                playManager = IjkPlayerManager.class;
            PlayerFactory.setPlayManager(playManager);
            success.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void loadServerConfig(Object[] args, JSCallback success, JSCallback error) {
        try {
            executeChannel("link", "loadServerConfig", null, success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    protected List<WidgetsManager.WidgetPackageInfo> resolvePkgList(Map<String, Object> map) {
        // Builds package descriptors either from packages (appCode plus eCode pairs) or, when
        // packages is missing, from codes (appCode only). When both are given, packages wins;
        // codes must be present when packages is missing.
        List<String> codes = (List<String>)map.get("codes");
        List<Map<String, String>> packages = (List<Map<String, String>>)map.get("packages");
        List<WidgetsManager.WidgetPackageInfo> packageInfos = new ArrayList<>();
        if(packages != null) {
            for (Map<String, String> pkg : packages) {
                WidgetsManager.WidgetPackageInfo pkgInfo = new WidgetsManager.WidgetPackageInfo();
                pkgInfo.setAppCode(pkg.get("appCode"));
                pkgInfo.seteCode(pkg.get("eCode"));
                packageInfos.add(pkgInfo);
            }
        }else {
            for (String code : codes) {
                WidgetsManager.WidgetPackageInfo pkgInfo = new WidgetsManager.WidgetPackageInfo();
                pkgInfo.setAppCode(code);
                packageInfos.add(pkgInfo);
            }
        }
        for (WidgetsManager.WidgetPackageInfo packageInfo : packageInfos) {

            // An eCode equal to the current user's stored eCode, ignoring case, is cleared to
            // null; eCodes of other enterprises are kept.
            if(!TextUtils.isEmpty(packageInfo.geteCode())
                    && StringUtil.isEqualsNoCaseEmptyOrNull(SharedPrefManager.getInstance(BaseApplication.Instance).getECode(), packageInfo.geteCode()))
            {
                packageInfo.seteCode(null);
            }
        }
        return packageInfos;
    }

    @JSMethod(uiThread = false)
    public void getPackagesByCodes(Object[] args, JSCallback success, JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>)args[0];
            List<WidgetsManager.WidgetPackageInfo> packageInfos = resolvePkgList(map);
            List result = new ArrayList();
            List<AppModel> apps = WidgetsManager.getInstance().getApps(packageInfos);
            // An entry that getApps returns as null stays a null entry in the result list.
            for (AppModel app : apps) {
                if(app == null) {
                    result.add(null);
                    continue;
                }
                result.add(formapPackageResult(app));
            }
            success.invoke(result);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void checkPackagesNewVersion(Object[] args, JSCallback success, JSCallback error) {
        try {
            List<String> codes = new ArrayList<>();
            Map<String, Object> map = (Map<String, Object>)args[0];
            List<WidgetsManager.WidgetPackageInfo> packageInfos = resolvePkgList(map);

            // Answers with the boolean from WidgetsManager.checkPackagesNewVersion for the
            // resolved descriptors.
            boolean installFlag = WidgetsManager.getInstance().checkPackagesNewVersion(mWXSDKInstance.getContext(), packageInfos);
            success.invoke(installFlag);
        } catch (Throwable e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void checkForUpdatePackages(Object[] args, JSCallback success, JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>)args[0];
            List<WidgetsManager.WidgetPackageInfo> packageInfos = resolvePkgList(map);
            List result = new ArrayList();
            // Runs the update check on the io scheduler. Each download step fires an
            // onPackageDownload module event with code and progressPercent, and success gets the
            // package maps at the end.
            Observable.create(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                    try {
                        OObject<Throwable> errorObj = new OObject<>();
                        // checkForUpdate returns the list directly, so progress arrives through
                        // this observer while the call is still running.
                        List<AppModel> apps = WidgetsManager.getInstance().checkForUpdate(mWXSDKInstance.getContext(), packageInfos, new Observer<InstallProgress<AppModel>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(InstallProgress<AppModel> installProgress) {
                                if(installProgress.getStep() == InstallProgress.Step.onDownload) {
                                    Map<String, Object> data = new HashMap<>();
                                    data.put("code", installProgress.getModel().getCode());
                                    data.put("progressPercent", installProgress.getPercent());
                                    mWXSDKInstance.fireModuleEvent("onPackageDownload", LinkModule.this, data);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Errors are collected here instead of being thrown, and are
                                // rethrown once checkForUpdate has returned.
                                errorObj.set(e);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                        // Rethrowing sends an install error to the catch, which reports error
                        // instead of success.
                        if(errorObj.get() != null)
                            throw errorObj.get();
                        for (AppModel app : apps) {
                            result.add(formapPackageResult(app));
                        }
                        success.invoke(result);
                    }catch (Throwable e){
                        e.printStackTrace();
                        emitter.onError(e);
                        error.invoke(e.getMessage());
                    }
                }
            }).subscribeOn(Schedulers.io()).subscribe(o -> {}, throwable -> {});
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = true)
    public void refresh(Object[] args, JSCallback success, JSCallback error) {
        // Reloads the host fragment through the plugin channel; no callback is invoked.
        getNativePluginChannel().getHostFragment().refresh();
    }

    @JSMethod(uiThread = false)
    public void addAnalysisLog(Object[] args, JSCallback success, JSCallback error) {
        try {
            Map params = (Map)args[0];
            // The params map in args[0] is passed unchanged to the link channel.
            executeChannel("link", "addAnalysisLog", params, success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void checkSecurityWithSafeClient(Object[] args, JSCallback success, JSCallback error) {
        try {
            Map params = (Map)args[0];
            executeChannel("link", "checkSecurityWithSafeClient", params, success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void getWifiList(Object[] args, JSCallback success, JSCallback error) {
        try {
            executeChannel("link", "getWifiList", null, success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void setScreenOrientation(Object[] args, JSCallback success, JSCallback error) {
        try {
            // Forwards args[0] unchanged to the link channel; the channel handler defines its
            // shape. The forwarding methods that follow work the same way.
            executeChannel("link", "setScreenOrientation", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void startOrganUserSingleSelector(Object[] args, JSCallback success, JSCallback error) {
        try {
            executeChannel("link", "startOrganUserSingleSelector", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void startOrganUserMultiSelector(Object[] args, JSCallback success, JSCallback error) {
        try {
            executeChannel("link", "startOrganUserMultiSelector", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void setFullScreen(Object[] args, JSCallback success, JSCallback error) {
        try {
            // Unlike its neighbours, this call goes to the app channel instead of link.
            executeChannel("app", "setFullScreen", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void startSharedDirectory(Object[] args, JSCallback success, JSCallback error) {
        try {
            executeChannel("link", "startSharedDirectory", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void setTabVisiable(Object[] args, JSCallback success, JSCallback error) {
        try {
            executeChannel("link", "setTabVisiable", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void startBaiduMapNavigation(Object[] args, JSCallback success, JSCallback error) {
        try {
            executeChannel("link", "startBaiduMapNavigation", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void startGaodeMapNavigation(Object[] args, JSCallback success, JSCallback error) {
        try {
            executeChannel("link", "startGaodeMapNavigation", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void startTencentMapNavigation(Object[] args, JSCallback success, JSCallback error) {
        try {
            executeChannel("link", "startTencentMapNavigation", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void setStatusBarColor(Object[] args, JSCallback success, JSCallback error) {
        try {
            executeChannel("link", "setStatusBarColor", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void getInstalledPackages(Object[] args, JSCallback success, JSCallback error) {
        try {
            executeChannel("link", "getInstalledPackages", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void uninstalledPackage(Object[] args, JSCallback success, JSCallback error) {
        try {
            executeChannel("link", "uninstalledPackage", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void resetApp(Object[] args, JSCallback success, JSCallback error) {
        try {
            executeChannel("link", "resetApp", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void getUserSetting(Object[] args, JSCallback success, JSCallback error) {
        try {
            executeChannel("link", "getUserSetting", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void saveUserSetting(Object[] args, JSCallback success, JSCallback error) {
        try {
            executeChannel("link", "saveUserSetting", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * Converts an AppModel to a map through its JSON form and adds installDir. fastjson parses the
     * text back into a JSONObject, which implements Map.
     */
    protected Map formapPackageResult(AppModel app) throws JSONException {
        JSONObject jsonObject = app.toJsonObject();
        String installDir = AppContainerApi.getInstallDir(app).getAbsolutePath();
        if(!TextUtils.isEmpty(installDir))
            jsonObject.put("installDir", installDir);
        return (Map) JSON.parse( jsonObject.toString() );
    }

    @JSMethod(uiThread = false)
    public void getAppConfigs(Object[] args, JSCallback success, JSCallback error) {
        try {
            executeChannel("link", "getAppConfigs", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread = false)
    public void clearHasNewVersionTip(Object[] args, JSCallback success, JSCallback error) {
        Object serviceString = args[0];
        ServiceModel serviceModel = new ServiceModel();
        try {
            // A string argument is parsed with Gson and its fields are copied into the
            // ServiceModel. Any other argument leaves the model empty before the tip is cleared.
            if (serviceString instanceof String) {
                ModelHelper.fill(serviceModel, (new Gson().fromJson((String) serviceString, JsonObject.class)));
            }
            boolean result = ServiceModel.clearHasNewVersionTip(serviceModel);
            if(result){
                success.invoke("");
            }else {
                error.invoke("clearHasNewVersionTip errir");
            }

        } catch (Throwable e) {
            // Failures report the exception's toString, which includes the class name, unlike
            // wrapException.
            error.invoke(e.toString());
        }
    }

    @JSMethod(uiThread = false)
    public void getHasNewVersionTip(Object[] args, JSCallback success, JSCallback error) {
        try {
            // Answers with whether a new-version tip is currently set, as returned by
            // ServiceModel.
            boolean result = ServiceModel.getHasNewVersionTip();
            success.invoke(result);
        } catch (Throwable throwable) {
            error.invoke(throwable.toString());
        }
    }

    @Override
    public void onActivityDestroy() {
        // Releases everything this module started: it stops the location client, disposes the
        // upload and email subscriptions, and unregisters the message, blog-comment and tab
        // receivers.
        super.onActivityDestroy();
        if(locationClient != null && locationClient.isStarted())
            locationClient.stop();
        if(uploadResourceFileSubscription != null && !uploadResourceFileSubscription.isDisposed())
            uploadResourceFileSubscription.dispose();

        if(receiverOneMsgReceivers != null && !receiverOneMsgReceivers.isEmpty())
        {
            for (BroadcastReceiver receiver : receiverOneMsgReceivers) {
                // Unregistration errors are swallowed so that one failing receiver does not stop
                // the rest from being removed.
                try{
                    ((BaseActivity)getActivity()).unregisterLocalBroadcastReceiver(receiver);
                }catch (Exception ex){}
            }
            receiverOneMsgReceivers.clear();
        }

        try{
            if(receiverSendBlogCommentMsgReceiver != null) {
                ((BaseActivity)getActivity()).unregisterLocalBroadcastReceiver(receiverSendBlogCommentMsgReceiver);
                receiverSendBlogCommentMsgReceiver = null;
            }
        }catch (Exception ex){}

        // The tab receiver was registered on the application, so it has to be removed here
        // explicitly.
        unregistTabChangedReceiver();

        if(this.getEmailUnreadCountSubscription != null && !this.getEmailUnreadCountSubscription.isDisposed())
            this.getEmailUnreadCountSubscription.dispose();
    }

    /**
     * Selector entry built from a page map. It keeps the raw map so that setAvatar can load the
     * map's icon entry through the image loader; an empty icon leaves the view untouched.
     */
    protected static class ExtraSelectorModel extends SelectorModel implements ISelectModel, Serializable {


        Map<String, Object> raw;

        public ExtraSelectorModel(Map<String, Object> raw) {
            super(raw);
            this.raw = raw;
        }

        @Override
        public void setAvatar(ImageView imageView) {
            String icon = (String) raw.get("icon");
            if(!TextUtils.isEmpty(icon))
                BGImageLoader.getInstance().displayImage(icon, imageView);
        }
    }
}
