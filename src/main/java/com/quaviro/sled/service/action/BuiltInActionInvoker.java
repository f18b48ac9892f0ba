/*
 * Runs named built-in commands: invoke takes the "key" entry from params and calls the no-argument
 * method of that name on this object, or hands the request to the event bus when none exists. Most
 * command methods read options from params and open a screen, either through a module API from
 * ModuleApiManager or by starting an Activity directly. Results go back through extra, which is
 * tested at run time for ICallback, Method.Action1 or Method.Action3 and is fed from results
 * returned to the hosting CMBaseActivity. The unlock toggles share a confirm-and-clear step in
 * checkClearOtherLockStyle. CheckVersion keeps its request and progress dialog in fields so that a
 * repeat call tears down the previous ones first.
 */
package com.quaviro.sled.service.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import bingo.lightapp.ICallback;
import bingo.lightapp.WeexCallback;
import bingo.link.appcontainer.AppContainerApi;
import bingo.link.appcontainer.activity.LinkAppActivity;
import bingo.touch.link.dev.BTDevelopActivity;

import com.quaviro.contact.selector.CheckChatConversationModel;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.SafeClient.SafeClientManager;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.ResizeNormalFragmentActivity;
import com.quaviro.sled.activity.TabActivity;
import com.quaviro.sled.activity.VideoRecordStartActivity;
import com.quaviro.sled.analytic.Event;
import com.quaviro.sled.analytic.EventLogHelper;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.common.R;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.eventbus.event.BuiltinActionEvent;
import com.quaviro.sled.eventbus.event.MainDrawerLeftSlipEvent;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.fragment.LogNetworkInfoFragment;
import com.quaviro.sled.fragment.ServerConfigSettingFragment;
import com.quaviro.sled.fragment.UnityCollectionFragment;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.FriendCompanyModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.IAppApi;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ISettingApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.service.MapLocationService;
import com.quaviro.sled.speechassistant.SpeechAssistantFragment;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.ACache;
import com.quaviro.sled.util.AppUpgradeManager;
import com.quaviro.sled.util.DialogUtil;
import com.quaviro.sled.util.IniReader;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.extend.itemview.SwitchItemView;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context, params and extra used throughout come from BaseActionInvoker. params is a
 * Properties object, so most options arrive as strings and are parsed here, for example "1"/"0"
 * flags and integer codes. extra is an untyped result channel whose runtime type decides how each
 * command reports back.
 */
public class BuiltInActionInvoker extends BaseActionInvoker {
    protected static final int INVITE_REQUEST_CODE = 0;
    /**
     * Holds the subscription of the upgrade query started by CheckVersion. It is set in
     * onSubscribe, and a later CheckVersion call disposes it if it is still live, so only the
     * newest query delivers results.
     */
    private Disposable getRemoteUpgradeInfoDisposable;
    /**
     * Progress dialog shown while CheckVersion waits for upgrade info. CheckVersion assigns it
     * inside doOnSubscribe, and the observer callbacks read it, so it is shared state between one
     * call and the next.
     */
    private ProgressDialog progressDialog;
    public static final String LOGINKEY = "link://cgi-bin/login/qrcode";

    public BuiltInActionInvoker(Context context) {
        super(context);
    }

    /**
     * 调用内置指令
     */
    @Override
    public void invoke() throws Throwable {
        // Runs before dispatch so that any command reading "groupId" also sees a conversation
        // target given as targetType/targetId. A non-numeric targetType throws here, before any
        // command runs.
        tryInitEnvData();
        String key = params.getProperty("key");
        try {
            // The key is used as-is with "()" appended, so it must match a method name exactly,
            // case included. For example, key "MyDisk" resolves to MyDisk(). Exceptions other than
            // NoSuchMethodException, including those thrown by the command itself, propagate out
            // of invoke unchanged.
            Reflector.tryGet(this, key+"()");
        } catch (NoSuchMethodException e) {
            // When no method matches the key, the same context, key, params and extra are wrapped
            // in a BuiltinActionEvent and handled on the shared event bus, so outside subscribers
            // can implement extra keys.
            BuiltinActionEvent event = new BuiltinActionEvent();
            event.setContext(context);
            event.setKey(key);
            event.setParams(params);
            event.setExtra(extra);
            event.handle(BGEventBus.getInstance().getEventBus());
            // A handler must set the result to exactly Boolean.TRUE. A null or false result counts
            // as unhandled, and the original NoSuchMethodException is rethrown to the caller.
            if (!Boolean.TRUE.equals(event.getResult()))
                throw e;
        }
    }

    /**
     * 转到主盘
     */
    protected void StartNewDisk() throws Exception {
        // Builds the same main-disk intent as MyDisk. Two keys lead to one screen.
        Intent intent = ModuleApiManager.getDisk2Api().makeMainIntent(context);
        context.startActivity(intent);
    }

    /**
     * 转到共享网盘
     */
    protected void StartDiskShare() {
        DiskShareModel diskShareModel = new DiskShareModel();
        // The link is always copied, and it is null when params has no "link". baseUrl and
        // password are only set when present, so the model keeps its own defaults otherwise.
        diskShareModel.setLink(params.getProperty("link"));
        if (params.containsKey("baseUrl")) {
            diskShareModel.setBaseUrl(params.getProperty("baseUrl"));
        }
        if (params.containsKey("password")) {
            diskShareModel.setPassword(params.getProperty("password"));
        }
        Intent intent = ModuleApiManager.getDisk2Api().makeSharedFileListIntent(context,
            diskShareModel,
            true);
        // The title is added after the disk module has built the intent, so it is layered on top
        // of whatever extras that intent already carries.
        if (params.containsKey("title")) {
            intent.putExtra("title", params.getProperty("title"));
        }
        context.startActivity(intent);
    }

    /**
     * 短视频录制
     */
    protected void VideoCapture() {
        Intent intent = new Intent(context, VideoRecordStartActivity.class);
        context.startActivity(intent);
    }

    /**
     * 好友列表
     */
    protected void FriendUserList() {
        // The "text" option is passed through untouched and is null when absent. FriendsList makes
        // the same call under another key.
        ModuleApiManager.getContactApi().startFriendUsersActivity(context, params.getProperty("text"));
    }

    /**
     * Invite and InviteUser both open the contact invite screen. Neither reads params or reports
     * to extra.
     */
    protected void Invite() {
        ModuleApiManager.getContactApi().startContactInviteActivity(context);
    }

    /**
     * 邀请成员
     */
    protected void InviteUser() {
        ModuleApiManager.getContactApi().startContactInviteActivity(context);
    }

    protected void tryInitEnvData() {
        if (params.containsKey("targetType")) {
            // Integer.parseInt throws NumberFormatException for a missing-value or non-numeric
            // targetType. The key check only guards absence, not format.
            int targetType = Integer.parseInt(params.getProperty("targetType"));
            String currTalkWithId = params.getProperty("targetId");
            // Only targetType 2 is mapped. For example, targetType=2 and targetId=g7 set
            // groupId=g7 and overwrite any groupId already in params. Any other type leaves params
            // untouched.
            if (targetType == 2) {
                params.setProperty("groupId", currTalkWithId);
            }
        }
    }

    /**
     * 收藏的我的微博列表
     */
    @Deprecated
    protected void MicroFavorBlog() {
        Intent intent = ModuleApiManager.getMicroblogApi().getFavorBlogMainActivityIntent(context);
        context.startActivity(intent);
    }

    protected void DcMicroBlog() {
        Intent intent = ModuleApiManager.getMicroblogApi().getBlogMainActivityIntent(context);
        if (params.containsKey("displayType")) {
            // A non-numeric displayType throws NumberFormatException out of invoke before the
            // screen starts.
            int displayType = Integer.parseInt(params.getProperty("displayType"));
            intent.putExtra("", displayType);
        }
        context.startActivity(intent);
        // The analytics event records the raw displayType string, which is null when the option
        // was not given.
        EventLogHelper.onEvent(Event.ModuleCategory.MicroBlog, "动态主页", "进入主页", "", params.getProperty("displayType"), "", "");
    }

    /**
     * 动态广场
     */
    protected void BlogSquare() {
        ModuleApiManager.getMicroblogApi().startBlogSquare(context);
    }

    protected void TopicBlogList() {
        ModuleApiManager.getMicroblogApi().goBlogTopicListActivity(context, params.getProperty("topic"));
    }

    /**
     * 服务目录
     */
    protected void DcService() {
        Intent intent = ModuleApiManager.getDiscoveryApi().makeServiceMarketDesktopActivityIntent(context);
        // hideButton defaults to "1", so the extra is true unless params supplies a different
        // value. For example, hideButton=0 gives false, while an absent option gives true.
        intent.putExtra("hideButton", "1".equals(params.getProperty("hideButton", "1")));
        context.startActivity(intent);
    }

    /**
     * 轻应用
     */
    @Deprecated
    protected void DcApp() {
        ModuleApiManager.getAppApi().startDesktopActivity(context);
    }

    /**
     * 我的工作列表
     */
    protected void MyWork() {
        ModuleApiManager.getTeamWorkApi().startMySelfWork(context);
    }

    /**
     * 我的动态
     */
    @Deprecated
    protected void MyMicroBlog() {
        ModuleApiManager.getSettingApi().goMyDynamicActivity(context);
    }

    /**
     * 签到列表
     */
    protected void MyCheckIn() {
        ModuleApiManager.getSignInApi().startSignInList(context);
    }

    /**
     * 我的应用
     */
    @Deprecated
    protected void MyApp() {
        // Unlike DcService, the whole params object is handed to the discovery module, which
        // decides which entries to use.
        Intent intent = ModuleApiManager.getDiscoveryApi().makeServiceMarketDesktopActivityIntent(context, params);
        context.startActivity(intent);
    }

    /**
     * 我的网盘
     */
    protected void MyDisk() {
        Intent intent = ModuleApiManager.getDisk2Api().makeMainIntent(context);
        context.startActivity(intent);
    }

    /**
     * 关于
     */
    protected void MyAbout() {
        ModuleApiManager.getSettingApi().goAboutActivity(context);
    }

    /**
     * 我的日程
     */
    protected void MySchedule() {
        ModuleApiManager.getScheduleApi().startScheduleFragment(context);
    }

    protected void MyDeveloper() {
        Intent intent = new Intent(context, BTDevelopActivity.class);
        // The debug screen's title is fixed here rather than taken from params.
        intent.putExtra("title", "轻应用调试");
        context.startActivity(intent);
    }

    /**
     * WeexDeveloper and startDevMain are two keys for the same AppContainerApi call.
     */
    protected void WeexDeveloper() {
        AppContainerApi.startDevMain(context);
    }

    protected void startDevMain() {
        AppContainerApi.startDevMain(context);
    }


    /**
     * 进入通知设置
     */
    protected void StNotification() {
        ModuleApiManager.getSettingApi().goMessageAlertSettingActivity(context);
    }

    /**
     * 切换通信模式
     */
    protected void EnableCommunicationMode() {
        // Reads the stored mode and writes its negation, so each call flips it. Nothing is
        // reported to extra.
        ISettingApi api = ModuleApiManager.getSettingApi();
        boolean isEnable = api.isCommunicationModeEnable(context);
        api.setCommunicationModeEnable(context, !isEnable);
    }

    protected void CheckGestureLock() {
        Intent intent;
        // A null lock password means none has been set, so the user is sent to create one.
        // Otherwise the check screen is opened with true as its flag.
        if (ModuleApiManager.getSettingApi().getLockScreenPwd(context) == null) {
            intent = ModuleApiManager.getSettingApi().makeLockScreenSettingsIntent(context);
        } else {
            intent = ModuleApiManager.getSettingApi().makeCheckLockScreenIntent(context, true);
        }
        // The result can only be received through a CMBaseActivity, because startActivityForResult
        // casts context. With any other context the command returns silently and extra is never
        // called.
        if (!(context instanceof CMBaseActivity))
            return;

        // The result is mapped to a yes/no answer. RESULT_OK gives Action1(true) or
        // ICallback.success(). Any other code, such as a cancel, gives Action1(false) or
        // error(false). If extra is of neither type, the result is dropped.
        startActivityForResult(intent, new Method.Action3<Integer, Integer, Intent>() {
            @Override
            public void invoke(Integer requestCode, Integer resultCode, Intent data) {
                // Action1 is tested before ICallback, so an object implementing both receives only
                // the boolean.
                if (extra instanceof Method.Action1) {
                    if (resultCode == Activity.RESULT_OK) {
                        ((Method.Action1) extra).invoke(true);
                    } else {
                        ((Method.Action1) extra).invoke(false);
                    }
                } else if (extra instanceof ICallback) {
                    if (resultCode == Activity.RESULT_OK) {
                        ((ICallback) extra).success();
                    } else {
                        ((ICallback) extra).error(false);
                    }
                }
            }
        });
    }

    /**
     * 进入到手势锁设置页面
     */
    protected void StGestureLock() {
        ModuleApiManager.getSettingApi().goLockScreenSettingsActivity(context);
    }

    /**
     * 切换手势锁配置项
     */
    protected void EnableGestureLock() {
        // Reports the current, unchanged gesture-lock state to an Action1 extra. It is used
        // whenever the flow ends without a switch, so the caller's toggle can show the real value
        // again.
        final Method.Action cancelAction = new Method.Action() {
            @Override
            public void invoke() {
                if (extra instanceof Method.Action1) {
                    ((Method.Action1) extra).invoke(ModuleApiManager.getSettingApi().isEnableGestureLock(context));
                }
            }
        };

        // Chooses among three paths based on the current enabled flag and stored password,
        // described at each branch. The casts below assume context is a CMBaseActivity, and the
        // final branch casts extra to Method.Action1 without a type check.
        final Method.Action coreAction = new Method.Action() {
            @Override
            public void invoke() {
                ISettingApi api = ModuleApiManager.getSettingApi();
                boolean isEnable = api.isEnableGestureLock(context);
                //如果是关闭
                if (isEnable && !TextUtils.isEmpty(api.getLockScreenPwd(context))) {
                    // Turning the lock off while a non-empty password exists first demands the
                    // password via the check screen. Only RESULT_OK disables it.
                    Intent intent = api.makeCheckLockScreenIntent(context,true);
                    CMBaseActivity activity = (CMBaseActivity) context;
                    activity.startActivityForResult(intent, Objects.requireNonNull(activity).new ActivityResultAction() {
                        @Override
                        public void run(Integer requestCode, Integer resultCode, Intent data) {
                            // The lock is disabled only after a successful check. On cancel the
                            // stored state stays enabled.
                            if (resultCode == Activity.RESULT_OK) {
                                ModuleApiManager.getSettingApi().setEnableGestureLock(context, false);
                                ((Method.Action1) extra).invoke(ModuleApiManager.getSettingApi().isEnableGestureLock(context));
                            }
                            if (extra instanceof Method.Action1) {
                                ((Method.Action1) extra).invoke(ModuleApiManager.getSettingApi().isEnableGestureLock(context));
                            }
                        }
                    });
                }
                //如果是打开
                else if (!isEnable && api.getLockScreenPwd(context) == null) {
                    // Turning the lock on when no password exists (null) shows a dialog asking the
                    // user to set one. Confirming opens the lock settings screen, and dismissing
                    // runs cancelAction. The dialog needs an Activity context.
                    new CommonDialog((Activity) context)
                            .showCommonDialog(UITools.getLocaleTextResource(R.string.security_hint),
                                    false,
                                    UITools.getLocaleTextResource(R.string.please_set_gestures_pwd),
                                    "",
                                    new Method.Action1<String>() {
                                        @Override
                                        public void invoke(String value) {
                                            // The settings screen is started for a result, so the
                                            // lock is enabled only once a password was actually
                                            // saved with RESULT_OK.
                                            Intent intent = ModuleApiManager.getSettingApi().makeLockScreenSettingsIntent(context);
                                            CMBaseActivity activity = (CMBaseActivity) context;
                                            activity.startActivityForResult(intent,
                                                    Objects.requireNonNull(activity).new ActivityResultAction() {
                                                        @Override
                                                        public void run(Integer requestCode, Integer resultCode, Intent data) {
                                                            if (resultCode == Activity.RESULT_OK) {
                                                                ModuleApiManager.getSettingApi().setEnableGestureLock(context, true);
                                                                ((Method.Action1) extra).invoke(ModuleApiManager.getSettingApi().isEnableGestureLock(context));
                                                            }
                                                            // Runs for every result, OK or not, so extra always
                                                            // hears the final state even if the user backed out
                                                            // of setting a password.
                                                            cancelAction.invoke();
                                                        }
                                                    });
                                        }
                                    }, new Method.Action() {
                                        @Override
                                        public void invoke() {
                                            // Dismissing the prompt leaves the setting as it was
                                            // and reports that unchanged value.
                                            cancelAction.invoke();
                                        }
                                    });
                } else {
                    // Covers the remaining combinations: enabled with a null or empty password, or
                    // disabled with a password already stored. Both flip directly with no screen.
                    // For example, off with password "x" becomes on immediately.
                    api.setEnableGestureLock(context, !isEnable);
                    ((Method.Action1) extra).invoke(ModuleApiManager.getSettingApi().isEnableGestureLock(context));
                }
            }
        };
        // Only a switch-on attempt with a lock-screen implementation present asks to clear the
        // other unlock methods. Confirming runs coreAction, dismissing runs cancelAction.
        // Switching off, or having no implementation, runs coreAction at once.
        if (ModuleApiManager.getSettingApi().getLockScreenImpl() != null
                && !ModuleApiManager.getSettingApi().isEnableGestureLock(context)) {
            checkClearOtherLockStyle(context, UITools.getString(R.string.gesture_lock_text), coreAction, cancelAction);

        } else {
            coreAction.invoke();
        }
    }

    /**
     * 切换人脸解锁配置
     */
    protected void EnableFaceLock() {
        // Same role as in EnableGestureLock: it reports the unchanged face-lock flag to an Action1
        // extra when the user declines.
        final Method.Action cancelAction = new Method.Action() {
            @Override
            public void invoke() {
                if (extra instanceof Method.Action1) {
                    ((Method.Action1) extra).invoke(ModuleApiManager.getSettingApi().isEnableFaceLock(context));
                }
            }
        };
        // Face lock has no password step, so coreAction just flips the stored flag and reports the
        // new value. extra is cast to Action1 without a type check.
        final Method.Action coreAction = new Method.Action() {
            @Override
            public void invoke() {
                ISettingApi api = ModuleApiManager.getSettingApi();
                boolean isEnable = api.isEnableFaceLock(context);
                api.setEnableFaceLock(context, !isEnable);
                ((Method.Action1) extra).invoke(ModuleApiManager.getSettingApi().isEnableFaceLock(context));
            }
        };

        // As with the gesture lock, only turning face lock on with an implementation present goes
        // through the clear-others confirmation first.
        if (ModuleApiManager.getSettingApi().getLockScreenImpl() != null
                && !ModuleApiManager.getSettingApi().isEnableFaceLock(context)) {
            checkClearOtherLockStyle(context, "人脸解锁", coreAction, cancelAction);
        } else {
            coreAction.invoke();
        }
    }

    /**
     * 切换指纹解锁配置
     */
    protected void EnableFingerprintLock() {
        // Reports the unchanged fingerprint flag when the user declines to clear the other unlock
        // methods.
        final Method.Action cancelAction = new Method.Action() {
            @Override
            public void invoke() {
                if (extra instanceof Method.Action1) {
                    ((Method.Action1) extra).invoke(ModuleApiManager.getSettingApi().isEnableFingerprintLock(context));
                }
            }
        };
        // Flips the fingerprint flag and reports the value read back after writing, not the
        // computed one.
        final Method.Action coreAction = new Method.Action() {
            @Override
            public void invoke() {
                ISettingApi api = ModuleApiManager.getSettingApi();
                boolean isEnable = api.isEnableFingerprintLock(context);
                api.setEnableFingerprintLock(context, !isEnable);
                ((Method.Action1) extra).invoke(ModuleApiManager.getSettingApi().isEnableFingerprintLock(context));
            }
        };

        // With a lock-screen implementation, toggleEnable is consulted on every attempt, both on
        // and off, before any state is read.
        if (ModuleApiManager.getSettingApi().getLockScreenImpl() != null) {
            // A false answer from toggleEnable stops the toggle and reports the current state
            // unchanged, so the caller's switch can go back to it.
            if (!ModuleApiManager.getSettingApi().getLockScreenImpl().toggleEnable()) {
                ((Method.Action1) extra).invoke(ModuleApiManager.getSettingApi().isEnableFingerprintLock(context));
                return;
            }
            // Only the off-to-on direction asks to clear other unlock methods. Turning fingerprint
            // off flips it directly.
            if (!ModuleApiManager.getSettingApi().isEnableFingerprintLock(context)) {
                checkClearOtherLockStyle(context, UITools.getString(R.string.fingerprint_unlock), coreAction, cancelAction);
            } else {
                coreAction.invoke();
            }
        } else {
            // Without a lock-screen implementation the flag flips immediately with no confirmation
            // dialog.
            coreAction.invoke();
        }
    }

    /**
     * 切换认证通登录配置
     */
    protected void EnableWiiAuthFaceLock() {
        // Reports the current, unchanged flag to an Action1 extra when the switch is abandoned.
        final Method.Action cancelAction = new Method.Action() {
            @Override
            public void invoke() {
                if (extra instanceof Method.Action1) {
                    ((Method.Action1) extra).invoke(ModuleApiManager.getSettingApi().isEnableWiiAuthFaceLock(context));
                }
            }
        };
        // Flips the stored flag and reports what is read back afterwards.
        final Method.Action coreAction = new Method.Action() {
            @Override
            public void invoke() {
                ISettingApi api = ModuleApiManager.getSettingApi();
                boolean isEnable = api.isEnableWiiAuthFaceLock(context);
                api.setEnableWiiAuthFaceLock(context, !isEnable);
                ((Method.Action1) extra).invoke(ModuleApiManager.getSettingApi().isEnableWiiAuthFaceLock(context));
            }
        };

        // Same gate as the face and gesture locks: confirmation is asked only when turning this
        // method on while a lock-screen implementation exists.
        if (ModuleApiManager.getSettingApi().getLockScreenImpl() != null
                && !ModuleApiManager.getSettingApi().isEnableWiiAuthFaceLock(context)) {
            checkClearOtherLockStyle(context, UITools.getString(R.string.face_unlock), coreAction, cancelAction);
        } else {
            coreAction.invoke();
        }
    }

    /**
     * The context parameter shadows the field and is cast to Activity, so a non-Activity context
     * throws ClassCastException. toSetLockName is formatted into the localized warning, and
     * callback runs only after the user confirms.
     */
    protected void checkClearOtherLockStyle(Context context, String toSetLockName, Method.Action callback, final Method.Action cancelAction) {
        Activity activity = (Activity) context;
        // The dialog passes false as its second argument and uses the localized OK text as its
        // confirm label. cancelAction is wired as the dismiss handler, so declining leaves every
        // lock setting untouched.
        new CommonDialog(activity).showCommonDialog(UITools.getLocaleTextResource(R.string.security_hint), false,
                String.format(UITools.getString(R.string.currently_other_unlocking_methods_have_been_set___unlocking_is_enabled_other_settings_cancelled),
                        toSetLockName), UITools.getLocaleTextResource(R.string.ok),
                new Method.Action1<String>() {
                    @Override
                    public void invoke(String value) {
                        // Confirming turns off every unlock method, including the one about to be
                        // enabled. The callback's coreAction then reads "off" and flips it on. For
                        // example, with gesture on and face off, enabling face clears gesture,
                        // then face becomes true and extra receives true.
                        ModuleApiManager.getSettingApi().setEnableGestureLock(context, false);
                        ModuleApiManager.getSettingApi().setEnableFaceLock(context, false);
                        // When the build forces fingerprint unlock on, the fingerprint flag is
                        // neither cleared nor broadcast. Fingerprint stays enabled alongside the
                        // newly chosen method.
                        if (!ATCompileUtil.ATMySelf.isForcedToEnableFingerprint) {
                            ModuleApiManager.getSettingApi().setEnableFingerprintLock(context, false);
                            // Each broadcast carries the same key a SwitchItemView uses for that
                            // setting ("OpenBuiltIn->" plus the command name), so switches on
                            // screen show the new false value.
                            SwitchItemView.sendValueChangedBroadcast("OpenBuiltIn->EnableFingerprintLock",false);
                        }

                        ModuleApiManager.getSettingApi().setEnableWiiAuthFaceLock(context, false);
                        //发出改变广播
                        SwitchItemView.sendValueChangedBroadcast("OpenBuiltIn->EnableGestureLock", false);
                        SwitchItemView.sendValueChangedBroadcast("OpenBuiltIn->EnableFaceLock", false);

                        SwitchItemView.sendValueChangedBroadcast("OpenBuiltIn->EnableWiiAuthFaceLock", false);
                        // Runs only after all flags are cleared and broadcast, because coreAction
                        // reads the stored state to decide which way to flip.
                        callback.invoke();
                    }
                }, cancelAction);
    }

    /**
     * 绑定设备
     */
    protected void StDevice() {
        ModuleApiManager.getSettingApi().goBindDevicesActivity(context);
    }

    /**
     * 通讯录同步
     */
    protected void StSync() {
        ModuleApiManager.getSettingApi().goSyncActivity(context);
    }

    /**
     * 清除缓存
     */
    protected void StCleanCache() {
        ModuleApiManager.getSettingApi().goClearCacheActivity(context);
    }

    /**
     * 扫一扫
     */
    protected void StQrcode() {
        ModuleApiManager.getSettingApi().goScanActivity(context);
    }

    /**
     * 邀请好友页面
     */
    protected void StInvite() {

        // Opens the multi-contact picker titled with the localized invite text. The result arrives
        // through CMBaseActivity's ActivityResultAction mechanism, so context must be a
        // CMBaseActivity.
        Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(
            context,
            UITools.getLocaleTextResource(R.string.invite_friend),
            1);
        ((CMBaseActivity) context).startActivityForResult(intent,
            Objects.requireNonNull(CMBaseActivity.currentActivity).new ActivityResultAction() {
                @Override
                public void run(Integer requestCode, Integer resultCode, Intent data) {
                    // Cancelling the picker sends nothing and shows no message.
                    if (resultCode == Activity.RESULT_OK) {
                        List<DUserModel> userData = new ArrayList<>();
                        // The picker returns a serializable list of SelectorModel under "user".
                        // Each model wraps the raw selected item.
                        List<SelectorModel> result = (List<SelectorModel>) data.getSerializableExtra("user");
                        // Raw users are taken as they are. A selected conversation is resolved to
                        // the user behind its talkWithId. Lookup failures are logged and that
                        // entry is skipped, and any other raw type is ignored.
                        for (SelectorModel selectorModel : result) {
                            Object obj = selectorModel.getRaw();
                            if (obj instanceof DUserModel) {
                                userData.add((DUserModel) obj);
                            } else if (obj instanceof CheckChatConversationModel) {
                                // The try wraps only the conversation lookup, so one failing
                                // conversation does not abort the whole invite list.
                                try {
                                    CheckChatConversationModel model = (CheckChatConversationModel) selectorModel.getRaw();
                                    DUserModel userModel = DUserModel.getUserById(model.getChatConversationModel()
                                        .getTalkWithId());
                                    userData.add(userModel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The invite text is a localized template filled by StringUtil.format with
                        // the current user's name and the ATCompileUtil.APP_UPGRADE link, in that
                        // order.
                        String inviteStr = UITools.getLocaleTextResource(R.string._str_link_invite_msg);

                        String appLink = ATCompileUtil.APP_UPGRADE;
                        String content = StringUtil.format(inviteStr,
                            ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName(),
                            appLink);
                        // sendMsg handles the empty-selection case and masked numbers, so the list
                        // is passed on even if nothing usable was picked.
                        sendMsg(content, userData);
                    }
                }
            });
    }

    /**
     * 移动换机页面
     */
    protected void StReplace() {
        ModuleApiManager.getSettingApi().goReplacePhoneActivity(context);
    }

    /**
     * 设置字体大小页面
     */
    protected void StFont() {
        ModuleApiManager.getSettingApi().goTextSizeSettingActivity(context);
    }

    protected void changeLanguage() {
        ModuleApiManager.getSettingApi().startChangeLanguageFragment(context);
    }

    protected void gotoClearApp() {
        ModuleApiManager.getAppApi().gotoClearApp(context);
    }

    /**
     * 退出系统
     */
    protected void StLogout() {
        // The foreground activity is captured now so the logout callback can later tell whether
        // the user is still on the same screen.
        final BaseActivity currentActivity = BaseActivity.currentActivity;
        ProgressDialog progressDialog = new ProgressDialog(currentActivity);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.exiting));
        progressDialog.show();
        // A final alias is needed because the dialog is used inside the anonymous callbacks below.
        final ProgressDialog finalProgressDialog = progressDialog;
        // The core sequence: safe-client logout (errors logged and ignored), VPN logout, then the
        // SafeClientApi logout whose callback finishes the session, plus stopping the email
        // service in the background.
        final Method.Action logoutCoreAction = new Method.Action() {
            @Override
            public void invoke() {
                try {
                    LogPrint.debug("StLogout","SafeClientManager.getSafeClient().Logout()1");
                    // Wrapped in try/catch so a failure here does not stop the VPN and
                    // SafeClientApi logouts that follow.
                    SafeClientManager.getSafeClient().Logout();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogPrint.debug("StLogout","SafeClientManager.getSafeClient().Logout()2");
                }

                LogPrint.debug("StLogout","SafeClientManager.getSafeClient().Logout()3");

                // null is passed as the callback, so the flow does not wait for the VPN result.
                ModuleApiManager.getVpnClientApi().Logout(null);
                // The session is ended only in this callback, after the SafeClientApi logout
                // answers. The progress dialog is dismissed here as well.
                ModuleApiManager.getSafeClientApi().Logout(new Method.Action1<JSONObject>() {
                    @Override
                    public void invoke(JSONObject value) {
                        finalProgressDialog.dismiss();
                        boolean isBackLoginActiviy = ModuleApiManager.getSafeClientApi().isBackLoginActiviy();
                        // isCancellation is true only if the foreground activity is still the one
                        // captured at the start. If the user moved to another screen meanwhile,
                        // the session is not cancelled and no logout event is logged.
                        boolean isCancellation = BaseActivity.currentActivity == currentActivity;
                        LogPrint.debug("StLogout", "isBackLoginActiviy:" + isBackLoginActiviy + "\tisCancellation:" + isCancellation);
                        if(isCancellation) {
                            EventLogHelper.onEvent(Event.ModuleCategory.Login, "登录", "注销",
                                    "", ModuleApiManager.getAuthApi().getLoginInfo().getUserId(),
                                    ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
                            // isBackLoginActiviy, read from SafeClientApi just above, is passed on
                            // to the auth module's cancellation.
                            ModuleApiManager.getAuthApi().cancellation(context, isBackLoginActiviy);
                        }
                    }
                });

                // Stopping the email service runs on its own thread, off the caller's thread.
                // Throwable is caught so a failure there cannot end the process.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            ModuleApiManager.getEmailApi().stopEmailService();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        };
        // With the message center enabled, the message service logs out first. Success continues
        // with the core sequence, and failure takes the path below. Without it, the core sequence
        // runs at once.
        if (ATCompileUtil.MESSAGE_CENTER_ENABLED) {
            MessageService.getClient().logout(new Method.Action() {
                @Override
                public void invoke() {
                    // A dialog that is no longer showing means the flow was already closed, so a
                    // late callback does nothing.
                    if (!finalProgressDialog.isShowing())
                        return;
                    logoutCoreAction.invoke();
                }
            }, new Method.Action() {
                @Override
                public void invoke() {
                    // Same guard as the success path: a late failure after the dialog has gone is
                    // ignored.
                    if (!finalProgressDialog.isShowing())
                        return;
                    BaseApplication.Instance.postToast(R.string.network_unavailable, Toast.LENGTH_LONG);
                    finalProgressDialog.dismiss();
                    // After a message-service failure, logout is refused while a push id is
                    // registered and an error is shown. With no push manager, or an empty push id,
                    // logout proceeds anyway.
                    if (CMBaseApplication.pushManager != null && !TextUtils.isEmpty(CMBaseApplication.pushManager.getPushId())) {
                        finalProgressDialog.error(UITools.getLocaleTextResource(R.string.submit_fail), null);
                    } else
                        logoutCoreAction.invoke();
                }
            });
        } else {
            // Without the message center the core logout runs immediately, while the dialog is
            // showing.
            logoutCoreAction.invoke();
        }
    }

    /**
     * 转到修改密码
     */
    protected void StModifyPassword() {
        ModuleApiManager.getSettingApi().goChanagePwdActivity(context);
    }

    /**
     * 转到隐私设置
     */
    protected void StPrivacy() {
        ModuleApiManager.getContactApi().startSettingPrivacy(context);
    }

    protected void ThemeColor() {

    }

    protected void ChangeStatu() {

    }

    /**
     * Hosts the given fragment class inside NormalFragmentActivity. No title or params are passed.
     */
    protected void startNewActivity(Class<? extends CMBaseFragment> clazz) {
        Intent intent = NormalFragmentActivity.makeIntent(context, clazz);
        context.startActivity(intent);
    }

    protected void MessageCenter() {
        // isShowService counts as true only when it equals "1". Any other value passes false.
        // Without the key, the one-argument overload is used.
        if (params.containsKey("isShowService")) {
            ModuleApiManager.getMsgCenterApi().gotoMessageMain(context, params.getProperty("isShowService").equals("1"));
        } else {
            ModuleApiManager.getMsgCenterApi().gotoMessageMain(context);
        }
    }

    protected void sendMsg(String content, List<DUserModel> data) {
        // A null or empty list skips SMS entirely and just asks the user to pick contacts.
        if (data != null && data.size() > 0) {
            try {
                StringBuffer numberEvery = new StringBuffer();
                for (int i = 0; i < data.size(); i++) {
                    DUserModel user = data.get(i);
                    // Blank numbers and numbers containing "*" are skipped. Each kept number is
                    // followed by ";", so two users give "smsto:13800000000;13900000000;".
                    if (!StringUtil.isNullOrWhiteSpace(user.getMobile()) && !user.getMobile().contains("*"))
                        numberEvery.append(user.getMobile().toString() + ";");
                }
                // This localized notice is shown before the SMS app opens, whether or not any
                // number survived the filter.
                Toast.makeText(context, UITools.getLocaleTextResource(R.string.not_accept_invite), Toast.LENGTH_SHORT).show();
                // If every number was filtered out, the URI is just "smsto:" and the SMS app opens
                // with no recipients but with the invite body.
                Uri uri = Uri.parse("smsto:" + numberEvery.toString());
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                smsIntent.putExtra("sms_body", content);
                context.startActivity(smsIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, UITools.getLocaleTextResource(R.string.device_not_send_msg), Toast.LENGTH_LONG).show();
            }
        } else {
            // Reached for a null or empty user list.
            Toast.makeText(context, UITools.getLocaleTextResource(R.string.select_invite_contact), Toast.LENGTH_SHORT).show();
        }
    }

    protected void PublishMicroBlog() {
        Intent intent = ModuleApiManager.getMicroblogApi().getTweetActivityIntent(context);
        // The whole params object goes along as "blogParams". The individual extras below
        // duplicate selected entries under their own names.
        intent.putExtra("blogParams", params);
        if (params.containsKey("labelIds")) {
            // labelIds is wrapped in brackets to form JSON array text. For example, "3,7" becomes
            // "[3,7]". The (String) casts here and below assume the values were stored as strings.
            intent.putExtra("labelIds", "[" + (String) params.get("labelIds") + "]");
        }
        if (params.containsKey("sourceName")) {
            intent.putExtra("sourceName", (String) params.get("sourceName"));
        }
        if (params.containsKey("sourceId")) {
            intent.putExtra("sourceId", (String) params.get("sourceId"));
        }
        if (params.containsKey("sourceLink")) {
            intent.putExtra("sourceLink", (String) params.get("sourceLink"));
        }
        if (params.containsKey("sourceModule")) {
            intent.putExtra("sourceModule", (String) params.get("sourceModule"));
        }
        if (params.containsKey("topic")) {
            intent.putExtra("topic", (String) params.get("topic"));
        }
        if (params.containsKey("showVisibleRange")) {
            intent.putExtra("showVisibleRange", params.containsKey("showVisibleRange"));
        }
        // resources must be JSON array text. Each element is converted by Gson into a
        // BlogResourceModel, and an empty array yields an empty list extra.
        if (params.containsKey("resources")) {
            try {
                String resource = (String) params.get("resources");
                // A malformed array or element throws here or in the loop. The catch below then
                // skips the resources extra completely, because putExtra runs only after the whole
                // loop.
                JSONArray jsonArray = new JSONArray(resource);
                ArrayList<BlogResourceModel> blogResourceModels = new ArrayList<>();
                if(jsonArray.length() > 0){
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Object object = jsonArray.get(i);
                        // A new Gson instance is created for each element, and each element's JSON
                        // text is mapped onto BlogResourceModel fields.
                        BlogResourceModel blogResourceModel = new Gson().fromJson(object.toString(), BlogResourceModel.class);
                        blogResourceModels.add(blogResourceModel);
                    }
                }
                // ArrayList is passed as a Serializable extra, so BlogResourceModel must be
                // serializable for the intent to carry it.
                intent.putExtra("resources", blogResourceModels);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // There are three delivery modes: ICallback receives a parsed result, Action3 receives the
        // raw activity result, and with any other extra the screen opens without waiting for a
        // result.
        if (extra instanceof ICallback) {

            startActivityForResult(intent, new Method.Action3<Integer, Integer, Intent>() {
                @Override
                public void invoke(Integer requestCode, Integer resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            // A non-OK result sends nothing. On OK, the "blogJson" text is
                            // reported if present, and plain success() is sent if it is absent.
                            if (data.hasExtra("blogJson")) {
                                String blogJsonString = data.getStringExtra("blogJson");
                                ICallback callback = (ICallback) extra;
                                // A WeexCallback receives only {"blogId": ...} built from the
                                // JSON. Other ICallback types receive the full JSON string
                                // unchanged.
                                if (extra instanceof WeexCallback) {
                                    JSONObject jsonObject = new JSONObject(blogJsonString);
                                    String blogId = jsonObject.getString("blogId");
                                    JSONObject result = new JSONObject();
                                    result.put("blogId", blogId);
                                    callback.success(result);
                                } else
                                    callback.success(blogJsonString);
                            } else
                                ((ICallback) extra).success();
                        } catch (Throwable e) {
                            // Any failure while building the result, such as blogJson without
                            // "blogId", is reported through error with the exception message.
                            e.printStackTrace();
                            ((ICallback) extra).error(e.getMessage());
                        }
                    }
                }
            });
        } else if (extra instanceof Method.Action3) {
            // Action3 receives requestCode, resultCode and data only when the result is RESULT_OK.
            // Other results are dropped.
            CMBaseActivity activity = (CMBaseActivity) context;
            activity.startActivityForResult(intent, Objects.requireNonNull(activity).new ActivityResultAction() {
                @Override
                public void run(Integer requestCode, Integer resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        ((Method.Action3) extra).invoke(requestCode, resultCode, data);
                    }
                }
            });

        } else
            context.startActivity(intent);
    }

    protected void BlogDetail() {
        // Only an ICallback extra makes the detail screen report back. Otherwise the microblog
        // module opens it directly.
        if (extra instanceof ICallback) {
            Intent intent = ModuleApiManager.getMicroblogApi().getBlogDetailIntent(context);
            intent.putExtra("intent_blog_id", params.getProperty("blogId"));
            startActivityForResult(intent, new Method.Action3<Integer, Integer, Intent>() {
                @Override
                public void invoke(Integer requestCode, Integer resultCode, Intent data) {
                    // A cancel or any non-OK result sends nothing to the callback.
                    if (resultCode != Activity.RESULT_OK)
                        return;
                    try {
                        ICallback callback = (ICallback) extra;
                        // The flag defaults to false when the screen did not set it. A deleted
                        // blog is reported as haveChanged=true.
                        Boolean deleteBlog = data.getBooleanExtra("deleteBlog", false);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("haveChanged", false);
                        if (deleteBlog) {
                            jsonObject.put("haveChanged", true);
                            callback.success(jsonObject);
                        } else {
                            ArrayList<String> sendBlogComment = data.getStringArrayListExtra("sendBlogComment");
                            ArrayList<String> deletedBlogComment = data.getStringArrayListExtra("deletedBlogComment");

                            // && binds tighter than ||, so haveChanged becomes true if either
                            // comment list is non-null and non-empty. For example,
                            // sendBlogComment=["c1"] with deletedBlogComment=null gives true, and
                            // both null gives false.
                            if (sendBlogComment != null && !sendBlogComment.isEmpty() || deletedBlogComment != null && !deletedBlogComment.isEmpty()) {
                                jsonObject.put("haveChanged", true);
                            }
                            callback.success(jsonObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Opens the detail by blogId with no result handling. The id is null if params lacks
            // "blogId".
            ModuleApiManager.getMicroblogApi().startBlogDetail(context, params.getProperty("blogId"));
        }
    }

    @Deprecated
    protected void ProjectDetail() {
        String projectId = params.getProperty("projectId");
        ModuleApiManager.getMicroblogApi().goProjectDetailActivity(context, projectId);
    }

    protected void BlogCard() {
        String accountTypeStr = params.getProperty("accountType");
        // -1 is the accountType used when the option is missing or blank. A non-numeric value
        // throws NumberFormatException.
        int accountType = -1;
        if (!StringUtil.isNullOrWhiteSpace(accountTypeStr)) {
            accountType = Integer.parseInt(accountTypeStr);
        }

        ModuleApiManager.getMicroblogApi().goMicroblogCardActivity(context,
            params.getProperty("accountName"),
            params.getProperty("accountId"),
            accountType);
    }

    protected void MyBlogCard() {
        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        // Shows the signed-in user's own card, with account type 0. context is cast to Activity
        // here, unlike BlogCard.
        ModuleApiManager.getMicroblogApi().goMicroblogCardActivity((Activity) context,
            loginInfo.getUserModel().getName(),
            loginInfo.getUserId(),
            0);
    }

    protected void GroupBlogList() {
        String groupId = params.getProperty("groupId");
        // The group is looked up locally by id. A null result, including a missing groupId, shows
        // a "group does not exist" toast instead of opening the list.
        DGroupModel model = DGroupModel.getById(groupId);
        if (model != null)
            ModuleApiManager.getMicroblogApi().startGroupBlogListActivity(context, model);
        else
            Toast.makeText(context, UITools.getLocaleTextResource(R.string.group_not_exist), Toast.LENGTH_SHORT).show();
    }

    protected void CreateGroup() {
        // pickUsers defaults to "1", which opens the picker flow. Only an explicit "0" creates the
        // group directly from params.
        if ("0".equals(params.getProperty("pickUsers", "1"))) {
            CreateGroupDirectly();
            return;
        }

        // The contact module supplies the intent asynchronously through this callback, so context
        // is rechecked for null before use.
        ModuleApiManager.getContactApi().makeCreateGroupIntent(context, params, new Method.Action1<Intent>() {
            @Override
            public void invoke(Intent intent) {
                // ICallback receives a reshaped group JSON, Action3 the raw OK result, and
                // anything else just opens the screen. Each branch needs a non-null context.
                if (extra instanceof ICallback && context != null) {
                    startActivityForResult(intent, new Method.Action3<Integer, Integer, Intent>() {
                        @Override
                        public void invoke(Integer requestCode, Integer resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                // On RESULT_OK without "groupJson", plain success() is still sent.
                                // Non-OK results send nothing.
                                if (data.hasExtra("groupJson")) {
                                    try {
                                        // The server date field is renamed. For example,
                                        // {"lastUpdatedDateOnServer":123} becomes
                                        // {"lastUpdatedDate":123}. If the field is missing, get
                                        // throws JSONException and plain success() is sent
                                        // instead.
                                        JSONObject jsonObject = new JSONObject(data.getStringExtra("groupJson"));
                                        jsonObject.put("lastUpdatedDate", jsonObject.get("lastUpdatedDateOnServer"));
                                        jsonObject.remove("lastUpdatedDateOnServer");
                                        ((ICallback) extra).success(jsonObject.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ((ICallback) extra).success();
                                    }
                                } else
                                    ((ICallback) extra).success();
                            }
                        }
                    });
                } else if (extra instanceof Method.Action3 && context != null) {
                    // Action3 receives the raw intent result, but only on RESULT_OK.
                    CMBaseActivity activity = (CMBaseActivity) context;
                    activity.startActivityForResult(intent, Objects.requireNonNull(activity).new ActivityResultAction() {
                        @Override
                        public void run(Integer requestCode, Integer resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                ((Method.Action3) extra).invoke(requestCode, resultCode, data);
                            }
                        }
                    });
                } else if (context != null) {
                    // With no usable extra, the create-group screen opens without any result
                    // handling.
                    context.startActivity(intent);
                }
            }
        });
    }

    protected void CreateGroupDirectly() {
        // isThirdGroup is true only for "1" (default "0"). The created group's JSON goes to extra
        // only when it is an ICallback, and other extra types are ignored.
        ModuleApiManager.getContactApi().createGroup(context,
            params.getProperty("isThirdGroup", "0").equals("1"),
            params,
            new Method.Action1<JSONObject>() {
                @Override
                public void invoke(JSONObject value) {
                    if (extra instanceof ICallback) {
                        ((ICallback) extra).success(value);
                    }
                }
            });
    }

    protected void Contact() {
        ModuleApiManager.getContactApi().startContactMainActivity(context);
    }

    protected void GroupCard() {
        ModuleApiManager.getContactApi().startContactGroupCardActivity(context, params.getProperty("groupId"));
    }

    protected void GroupList() {
        Intent intent = ModuleApiManager.getContactApi().makeContactGroupListIntent(context);
        // With "sCode", the default group-list intent is replaced by the company group list, which
        // carries the FriendCompanyModel looked up by that code.
        if (params.containsKey("sCode")) {
            FriendCompanyModel companyModel = FriendCompanyModel.getFriendCompanyModelByEcode(params.getProperty("sCode"));
            intent = ModuleApiManager.getContactApi().makeContactCompanyGroupListIntent(context);
            intent.putExtra("model", companyModel);
        }
        // isThirdGroup is true only when the option is "1". The default is "0", which gives false.
        intent.putExtra("isThirdGroup", "1".equals(params.getProperty("isThirdGroup", "0")));
        // Uses the atcompile BaseApplication, not the imported one. It runs before the default
        // title text is looked up on the next line.
        UITools.changeLocaleLanguage(com.quaviro.sled.atcompile.BaseApplication.Instance);
        // The title is the "text" option if given, otherwise the localized group label. Either
        // value then passes through ATCompileUtil.getString.
        intent.putExtra("title", ATCompileUtil.getString(params.getProperty("text", UITools.getLocaleTextResource(R.string.group_text))));
        context.startActivity(intent);
    }

    protected void JoinGroup() {
        ModuleApiManager.getContactApi().startContactGroupJoinActivity(context);
    }

    protected void JoinGroupDirectly() {
        // groupId is required, and without it the command logs an error and shows a failure toast.
        // sCode is optional and passed as null when absent.
        if (params.containsKey("groupId"))
            ModuleApiManager.getContactApi().joinGroup(context, params.getProperty("sCode", null), params.getProperty("groupId"));
        else {
            LogPrint.error("群组Id不能为空！");
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.handle_fail), Toast.LENGTH_SHORT);
        }
    }

    protected void OrganizationList() {
        Intent intent = ModuleApiManager.getContactApi().makeContactOrganizationListIntent(context);
        // Without orgId no "model" extra is set. With orgId, the locally loaded organization is
        // attached, and it may be null if not found.
        if (params.containsKey("orgId")) {
            DOrganizationModel organizationModel = DOrganizationModel.getById(params.getProperty("orgId"));
            intent.putExtra("model", organizationModel);
        }
        context.startActivity(intent);
    }

    protected void MyOrganizationList() {
        // Opens the organization list at the signed-in user's own organization, loaded locally by
        // the user's orgId.
        DOrganizationModel myOrganModel = DOrganizationModel.getById(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getOrgId());
        Intent intent = ModuleApiManager.getContactApi().makeContactOrganizationListIntent(context);
        intent.putExtra("model", myOrganModel);
        context.startActivity(intent);
    }

    protected void OrganizationCard() {
        ModuleApiManager.getContactApi().startContactOrganizationCardActivity(context, params.getProperty("orgId"));
    }

    protected void UserCard() {
        ModuleApiManager.getContactApi().startContactUserCardActivity(context, params.getProperty("id"));
    }

    protected void ServiceAccountCard() {
        final String accountId = params.getProperty("accountId");
        // A locally stored account opens at once. Otherwise it is fetched on a worker thread while
        // a progress dialog is shown.
        DAccountModel accountModel = DAccountModel.getById(accountId);
        if (accountModel != null)
            ModuleApiManager.getContactApi().startContactAccountCardActivity(context, accountId);
        else {
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(UITools.getLocaleTextResource(R.string.get_account_msg));
            progressDialog.show();

            // The fetch runs on a plain Thread, so the dialog's success and error calls below come
            // from that thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The card is opened with the fetched model's accountId rather than the
                        // requested one.
                        final DAccountModel account = DataInvoker.getAccountById(accountId);
                        // The card is opened from the dialog's success action, after the success
                        // message is shown.
                        progressDialog.success(UITools.getLocaleTextResource(R.string.open_business_card), new Method.Action() {
                            @Override
                            public void invoke() {
                                ModuleApiManager.getContactApi().startContactAccountCardActivity(context, account.getAccountId());
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any fetch error ends the dialog with the exception message. The card is
                        // not opened.
                        progressDialog.error(e.getMessage(), null);
                    }
                }
            }.start();
        }
    }

    protected void ServiceAccountList() {
        ModuleApiManager.getContactApi().startContactAccountListActivity(context);
    }

    protected void AddServiceAccount() {
        ModuleApiManager.getContactApi().startContactAccountAddActivity(context);
    }

    protected void GroupAnnouncementList() {
        ModuleApiManager.getContactApi().startBulletinListActivity(context, params.getProperty("groupId"));
    }

    protected void PublishGroupAnnouncement() {
        ModuleApiManager.getContactApi().startBulletinSendActivity(context, params.getProperty("groupId"), null);
    }

    protected void SendBulletin() {
        Intent intent;
        String accountId = params.getProperty("accountId");
        // -1 is the bulletinType used when the option is missing, and it falls to the default
        // case. A non-numeric value throws NumberFormatException.
        int bulletinType = -1;
        if (params.containsKey("bulletinType")) {
            bulletinType = Integer.parseInt(params.getProperty("bulletinType"));
        }

        // 1 opens the text editor, 2 the voice editor (with -1 as its extra argument), and 3 the
        // picture editor. Any other value opens the type selector.
        switch (bulletinType) {
            case 1:
                intent = ModuleApiManager.getContactApi().makeBulletinEditActivityIntent(context, accountId);
                break;
            case 2:
                intent = ModuleApiManager.getContactApi().makeBulletinVoiceActivityIntent(context, accountId, -1);
                break;
            case 3:
                intent = ModuleApiManager.getContactApi().makeBulletinPicActivityIntent(context, accountId);
                break;
            default:
                intent = ModuleApiManager.getContactApi().makeBulletinSelectorActivityIntent(context, accountId);
                break;
        }

        if (params.containsKey("isOnlySelfOrg")) {
            // The flag is true only when the value parses to 1. For example, "0" or "2" give
            // false, and a non-numeric value throws.
            boolean isOnlySelfOrg = true;
            if (Integer.parseInt(params.getProperty("isOnlySelfOrg")) != 1)
                isOnlySelfOrg = false;
            intent.putExtra("isOnlySelfOrg", isOnlySelfOrg);
        }

        context.startActivity(intent);
    }

    @Deprecated
    protected void AppMarket() {
        ModuleApiManager.getAppApi().startAppMarketActivity(context);
    }

    @Deprecated
    protected void AppDesktop() {
        ModuleApiManager.getAppApi().startDesktopActivity(context);
    }

    protected void AppDetail() {
        ModuleApiManager.getAppApi().gotoAppDetail(context, params.getProperty("AppCode"));
    }

    protected void CheckIn() {
        Intent intent = ModuleApiManager.getSignInApi().makeSignInIntent(context);
        // false is always passed for gotoListAfterSendSuccess when opening sign-in from here.
        intent.putExtra("gotoListAfterSendSuccess", false);
        // There are three delivery modes, as in PublishMicroBlog: ICallback gets the JSON or plain
        // success on RESULT_OK, Action3 gets the raw OK result, and any other extra only opens the
        // screen.
        if (extra instanceof ICallback) {
            startActivityForResult(intent, new Method.Action3<Integer, Integer, Intent>() {
                @Override
                public void invoke(Integer requestCode, Integer resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        // A RESULT_OK without "signinJson" still reports success, with no payload.
                        if (data.hasExtra("signinJson")) {
                            ((ICallback) extra).success(data.getStringExtra("signinJson"));
                        } else
                            ((ICallback) extra).success();
                    }
                }
            });
        } else if (extra instanceof Method.Action3) {
            // The Action3 extra is invoked only for RESULT_OK. Other results are dropped.
            CMBaseActivity activity = (CMBaseActivity) context;
            activity.startActivityForResult(intent, Objects.requireNonNull(activity).new ActivityResultAction() {
                @Override
                public void run(Integer requestCode, Integer resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        ((Method.Action3) extra).invoke(requestCode, resultCode, data);
                    }
                }
            });
        } else {
            context.startActivity(intent);
        }
    }

    protected void CheckInList() {
        // With groupId the sign-in module opens the group's list. Otherwise a general list intent
        // is built, and displayType is attached if present.
        if (params.containsKey("groupId"))
            ModuleApiManager.getSignInApi().startSignInList(context, params.getProperty("groupId"));
        else {
            Intent intent = ModuleApiManager.getSignInApi().makeSignInListIntent(context);
            if (params.containsKey("displayType")) {
                // displayType must be numeric, or parseInt throws before the list opens.
                intent.putExtra("displayType", Integer.parseInt(params.getProperty("displayType")));
            }
            context.startActivity(intent);
        }
    }

    protected void CheckinDetail() {
        ModuleApiManager.getSignInApi().startSignInDetail(context, params.getProperty("checkinId"));
        EventLogHelper.onEvent(Event.ModuleCategory.SignIn, "签到", "查看签到", "签到列表", params.getProperty("checkinId"), "");
    }

    protected void EditPersonInfo() {
        ModuleApiManager.getSettingApi().goPersonalInfoActivity(context);
    }

    protected void OpenApp() {
        String eCode = params.getProperty("eCode");
        String appCode = params.getProperty("appCode");
        String appUrl = params.getProperty("appUrl");
        // Every params entry is copied as a string first, so the app receives all top-level
        // options, including eCode, appCode and appUrl.
        HashMap<String, String> appParam = new HashMap<>();
        for (Map.Entry<Object, Object> entry : params.entrySet()) {
            appParam.put(entry.getKey().toString(), entry.getValue().toString());
        }
        // The "param" option is INI text. Its keys are laid over the copied params, so a key in
        // any section overrides a top-level option of the same name. For example, param
        // "[s]\nappUrl=x" replaces appUrl in the map, though the appUrl argument itself is
        // unchanged.
        try {
            String appParamString = params.getProperty("param");
            IniReader iniReader = new IniReader(appParamString);
            // All sections are flattened into one map, so a key appearing in several sections ends
            // with whichever value is put last.
            for (Map.Entry<String, Properties> sectionEntry : iniReader.getSections().entrySet()) {
                for (Map.Entry<Object, Object> entry : sectionEntry.getValue().entrySet()) {
                    appParam.put(entry.getKey().toString(), entry.getValue().toString());
                }
            }
        } catch (Exception e) {
            // Any parsing failure is only logged. The app still starts with the top-level params
            // copy.
            e.printStackTrace();
        }
        // eCode, appCode and appUrl are passed separately from the merged map. Each is null if
        // missing.
        ModuleApiManager.getAppApi().startBingoTouchApp(context, eCode, appCode, appUrl, appParam);
    }

    protected void updateTabBadge() {
        String message = params.getProperty("badgeValue");
        // badgeValue is passed through as a string without validation, and it is null if absent.
        TabActivity.updateTabBadge(message);
    }

    protected void ShareContentTest() {
        try {
            // The demo activity is loaded by name at run time. If the class is not present,
            // ClassNotFoundException is logged and nothing starts.
            Class activity = Class.forName("com.quaviro.sdk.share.demo.MainActivity");
            if (activity != null) {
                context.startActivity(new Intent(context, activity));
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void startContactSelector() {
        // isSingle is true only for "1" (default "0"). dataType defaults to 1, and a non-numeric
        // value throws NumberFormatException.
        boolean isSingle = params.getProperty("isSingle", "0").equals("1");
        int dataType = Integer.parseInt(params.getProperty("dataType", "1"));
        IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
        // The selector's own default title is kept unless params supplies "title".
        paramContext.setTitle(params.getProperty("title", paramContext.getTitle()));
        paramContext.setDataType(dataType);
        Intent intent;
        // Single mode toasts the picked name before deferring to the listener's default handling.
        // Multi mode only defers to the default handling. Neither reports to extra.
        if (isSingle) {
            intent = ModuleApiManager.getContactApi().makeContact2SingleSelectorIntent(context,
                paramContext,
                new IContactApi.OnSingleSelectedListener() {
                    @Override
                    public boolean onSelected(Activity selectorActivity, String id, String name, Object model) {
                        // The toast is shown before the default onSelected runs, and that
                        // default's return value is passed back unchanged.
                        Toast.makeText(context, name, Toast.LENGTH_SHORT).show();
                        return super.onSelected(selectorActivity, id, name, model);
                    }
                });
            context.startActivity(intent);
        } else {
            intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(context,
                paramContext,
                new IContactApi.OnMulitSelectedListener() {
                    @Override
                    public boolean onSelected(Activity selectorActivity,
                                              IContactApi.MulitSelectedResultContext resultContext) {
                        return super.onSelected(selectorActivity, resultContext);
                    }
                });
            context.startActivity(intent);
        }
    }

    protected void getDeptInfoByOrgId() throws Exception {
        // The lookup runs on the calling thread, and its toString is shown raw in a toast.
        // Exceptions propagate out of invoke.
        String result = DataInvoker.getDeptInfoByOrgId(params.getProperty("orgId")).toString();
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

    protected void getChildListByOrgId() throws Exception {
        String orgId = params.getProperty("orgId");
        int pageNum = Integer.parseInt(params.getProperty("pageNum", "0"));
        // pageNum defaults to 0 and pageSize to -1 when the options are missing. Non-numeric
        // values throw.
        int pageSize = Integer.parseInt(params.getProperty("pageSize", "-1"));
        String result = DataInvoker.getChildListByOrgId(orgId, pageNum, pageSize).toString();
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

    protected void getUserListByOrgId() throws Exception {
        String orgId = params.getProperty("orgId");
        boolean isChildInclude = params.getProperty("pageNum", "0").equals("1");
        int pageNum = Integer.parseInt(params.getProperty("pageNum", "0"));
        int pageSize = Integer.parseInt(params.getProperty("pageSize", "-1"));

        String result = DataInvoker.getUserListByOrgId(orgId, isChildInclude, pageNum, pageSize).toString();
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

    protected void getAllLocationServices() throws Throwable {
        // Without an ICallback there is nowhere to deliver the result, so nothing is fetched.
        if (!(extra instanceof ICallback))
            return;

        // The service list is fetched on the computation scheduler and delivered on the Android
        // main thread, so the callback runs on the UI thread.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    String result = DataInvoker.getAllServices().toString();
                    // One string is emitted per subscription. A failure is logged and then routed
                    // to the error consumer, which passes the Throwable to ICallback.error.
                    emitter.onNext(result);
                } catch (Throwable e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<String>() {
                           @Override
                           public void accept(String s) throws Exception {
                               ((ICallback) extra).success(s);
                           }
                       }, new Consumer<Throwable>() {
                           @Override
                           public void accept(Throwable throwable) throws Exception {
                               ((ICallback) extra).error(throwable);
                           }
                       }
            );
    }

    protected void FollowServiceAccount() {
        String accountId = params.getProperty("serviceAccountId");
        ModuleApiManager.getMicroblogApi().attentAccount(context, accountId, new Method.Action1<Boolean>() {
            @Override
            public void invoke(Boolean isSuccess) {
                // Only an ICallback extra hears the outcome. A failure is reported with the
                // localized "follow failed" text rather than an exception.
                if (extra instanceof ICallback) {
                    if (isSuccess)
                        ((ICallback) extra).success();
                    else
                        ((ICallback) extra).error(UITools.getLocaleTextResource(R.string.focus_fail));
                }
            }
        });
    }

    protected void AddService() {
        Intent intent = ModuleApiManager.getDiscoveryApi().makeServiceMarketDesktopActivityIntent(context);
        // Starts from CMBaseActivity.currentActivity, not from the invoker's context.
        CMBaseActivity.currentActivity.startActivity(intent);
    }

    protected void FriendsList() {
        ModuleApiManager.getContactApi().startFriendUsersActivity(context, params.getProperty("text"));
    }

    protected void ForgetPW() {
        ModuleApiManager.getAuthApi().forgetPwd(context);
    }

    protected void RecordLocation() {
        // The cache key is built from the command key. For example, key RecordLocation gives
        // "OpenBuiltIn->RecordLocation".
        String tag = "OpenBuiltIn->" + params.getProperty("key");
        // Each call flips the stored flag. A missing value or "0" starts MapLocationService and
        // stores "1", and "1" stops the service and stores "0". Both paths cast context to
        // Activity.
        boolean isRecord = !"1".equals(ACache.get(context).getAsString(tag));
        if (isRecord) {
            ((Activity) context).startService(new Intent(context, MapLocationService.class));
            ACache.get(context).put(tag, "1");
        } else {
            ((Activity) context).stopService(new Intent(context, MapLocationService.class));
            ACache.get(context).put(tag, "0");
        }
    }

    //意见反馈
    protected void Feedback() {
        ModuleApiManager.getSettingApi().goAdvicesActivity(context);
    }

    //版本升级
    protected void CheckVersion() {
        // With no network, a reminder dialog is shown and no request is made.
        if (!NetworkUtil.checkNetwork(context)) {
            DialogUtil.showDialog(context, UITools.getLocaleTextResource(R.string.reminder),
                NetworkUtil.NOT_AVAILABLE_MESSAGE,
                UITools.getLocaleTextResource(R.string.ok));
            return;
        }

        // Disposes any earlier in-flight query and closes its dialog, so only the newest check
        // delivers a result.
        if (getRemoteUpgradeInfoDisposable != null && !getRemoteUpgradeInfoDisposable.isDisposed())
            getRemoteUpgradeInfoDisposable.dispose();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // AppUpgradeManager.getRemoteUpgradeInfo runs on the io scheduler. A null answer is turned
        // into an error so that onError handles it.
        Observable.create(new ObservableOnSubscribe<AppUpgradeManager.UpgradeInfo>() {
            @Override
            public void subscribe(ObservableEmitter<AppUpgradeManager.UpgradeInfo> emitter) throws Exception {
                AppUpgradeManager.UpgradeInfo upgradeInfo = AppUpgradeManager.getRemoteUpgradeInfo();
                // Only onNext or onError is emitted, with no onComplete, so onComplete below is
                // not reached by this source.
                if (upgradeInfo == null)
                    emitter.onError(new RuntimeException());
                else
                    emitter.onNext(upgradeInfo);
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(new Consumer<Disposable>() {
                // Runs on the subscribing thread when subscription starts. It creates a new dialog
                // on CMBaseApplication.currentActivity and replaces the field.
                @Override
                public void accept(Disposable disposable) throws Exception {
                    progressDialog = new ProgressDialog(CMBaseApplication.currentActivity);
                    progressDialog.setMessage(UITools.getLocaleTextResource(R.string.please_wait));
                    progressDialog.show();
                }
            })
            .subscribe(new Observer<AppUpgradeManager.UpgradeInfo>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Saves the subscription so the next CheckVersion call can cancel it.
                    getRemoteUpgradeInfoDisposable = d;
                }

                @Override
                public void onNext(final AppUpgradeManager.UpgradeInfo upgradeInfo) {
                    // Dismisses the dialog, then shows the upgrade alert when isNeedUpgrade() is
                    // true, or a "no update" toast otherwise.
                    Method.Action action = new Method.Action() {
                        @Override
                        public void invoke() {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            if (upgradeInfo != null) {
                                // The choice between the alert and the "no update" toast depends
                                // only on isNeedUpgrade().
                                if (upgradeInfo.isNeedUpgrade()) {
                                    AppUpgradeManager.showAlert(upgradeInfo);
                                } else {
                                    Toast.makeText(context, R.string.soft_update_no, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(context, UITools.getLocaleTextResource(R.string.check_fail), Toast.LENGTH_LONG).show();
                            }
                        }
                    };
                    // If the dialog is still visible, the action runs from the dialog's success
                    // display with 200L as its argument. Otherwise it runs at once.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.success(UITools.getLocaleTextResource(R.string.please_wait), 200L, action);
                    else
                        action.invoke();
                }

                @Override
                public void onError(Throwable e) {
                    progressDialog.error(UITools.getLocaleTextResource(R.string.network_unavailable), null);
                }

                @Override
                public void onComplete() {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            });

    }

    protected void NetWorkCheck() {
        ModuleApiManager.getSettingApi().goDiagnosisNetworkActivity(context);
    }

    protected void ScanCode() {
        // isCallBack is true only for "1" (default "0"). Its negation is passed as the scanner's
        // second argument, and false as the third.
        final boolean isCallBack = "1".equals(params.getProperty("isCallBack", "0"));
        // The context is cast to CMBaseActivity, so this command needs that host type. The three
        // callbacks receive the outcomes in the order success, error, then the third case.
        BuiltInActionBusiness.scanQRCodeCore((CMBaseActivity) context,
            !isCallBack,
            false,
            params,
            extra,
            new Method.Action1<String>() {
                @Override
                public void invoke(String value) {
                    // A scanned value goes to an Action1 extra only when isCallBack is set. In
                    // every other case it is shown as a toast. The other two callbacks only log.
                    boolean isHandle = false;
                    if (isCallBack && extra instanceof Method.Action1) {
                        ((Method.Action1) extra).invoke(value);
                        isHandle = true;
                    }
                    if (!isHandle)
                        Toast.makeText(context, value, Toast.LENGTH_SHORT).show();
                }
            },
            new Method.Action1<String>() {
                @Override
                public void invoke(String value) {
                    LogPrint.debug(value);
                }
            },
            new Method.Action1<String>() {
                @Override
                public void invoke(String value) {
                    LogPrint.debug(value);
                }
            });
    }

    protected void scanQRCodeForBT() {
        // Only the exact string "true" counts, because the comparison is case-sensitive.
        // isHandleResult defaults to true, so "TRUE" or "1" turn it off.
        boolean isHandleResult = Boolean.TRUE.toString().equals(params.getProperty("isHandleResult", Boolean.TRUE.toString()));
        // onlyHandleLogin defaults to false, and only "true" enables it.
        boolean onlyHandleLogin = Boolean.TRUE.toString().equals(params.getProperty("onlyHandleLogin", Boolean.FALSE.toString()));
        BuiltInActionBusiness.scanQRCodeCore((CMBaseActivity) context,
            isHandleResult,
            onlyHandleLogin,
            params,
            extra,
            new Method.Action1<String>() {
                // The scanned value goes to ICallback.success, or to an Action1 extra. Other extra
                // types get nothing.
                @Override
                public void invoke(String value) {
                    if (extra instanceof ICallback) {
                        ((ICallback) extra).success(value);
                    } else if (extra instanceof Method.Action1) {
                        ((Method.Action1) extra).invoke(value);
                    }
                }
            },
            new Method.Action1<String>() {
                // An ICallback can tell errors from results, but an Action1 extra receives the
                // error text through the same invoke call as a scan value.
                @Override
                public void invoke(String value) {
                    if (extra instanceof ICallback) {
                        ((ICallback) extra).error(value);
                    } else if (extra instanceof Method.Action1) {
                        ((Method.Action1) extra).invoke(value);
                    }
                }
            },
            new Method.Action1<String>() {
                // For this outcome an ICallback receives an empty-string success, while an Action1
                // extra still receives the value.
                @Override
                public void invoke(String value) {
                    if (extra instanceof ICallback) {
                        ((ICallback) extra).success("");
                    } else if (extra instanceof Method.Action1) {
                        ((Method.Action1) extra).invoke(value);
                    }
                }
            });
    }

    /**
     * 网络错误日志显示
     */
    protected void showNetworkErrorLog() {
        Intent intent = NormalFragmentActivity.makeIntent(context, LogNetworkInfoFragment.class);
        context.startActivity(intent);
    }

    /**
     * 轻应用分享到消息
     */
    protected void ShareToMessage() {
        // Delegates to a new ShareActionInvoker started with key "Share", this invoker's params
        // and extra, and null as the fourth argument. ShareToBlog and ShareContent follow the same
        // pattern.
        ShareActionInvoker actionInvoker = new ShareActionInvoker(context);
        actionInvoker.init("Share", params, extra, null);
        actionInvoker.ShareToMessage();
    }

    /**
     * 轻应用分享到动态
     */
    protected void ShareToBlog() {
        // Same setup as ShareToMessage, ending in ShareToBlog instead.
        ShareActionInvoker actionInvoker = new ShareActionInvoker(context);
        actionInvoker.init("Share", params, extra, null);
        actionInvoker.ShareToBlog();
    }

    /**
     * 轻应用分享
     */
    protected void ShareContent() {
        // Same setup as ShareToMessage, ending in the generic share().
        ShareActionInvoker actionInvoker = new ShareActionInvoker(context);
        actionInvoker.init("Share", params, extra, null);
        actionInvoker.share();
    }

    /**
     * 播放视频
     */
    protected void PlayVideo() {
        // On API level JELLY_BEAN and below this command does nothing and gives no feedback.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            String url = params.getProperty("url");
            List<FileModel> fileModels = new ArrayList<>();

            FileModel fileModel = new FileModel();
            // The video URL is stored as the disk id with file type 2, and a one-item list is
            // handed to the picture browser.
            fileModel.setDiskId(url);
            fileModel.setFileType(2);
            fileModels.add(fileModel);
            Intent intent = ModuleApiManager.getDiskApi().getPicBrowserIntent(context, fileModels);
            context.startActivity(intent);
        }
    }

    /**
     * 进入商务中心
     */
    private void startBusinessCenter() {
        try {
            // Only with tab work enabled and an appCode present is the app started from params.
            // Otherwise a fixed OpenApp command text for appCode businesscenter is sent to the
            // discovery module.
            if (SystemConfigModel.isEnableTabWork() && params.containsKey("appCode")) {
                String eCode = params.getProperty("eCode");
                String appCode = params.getProperty("appCode");
                String appUrl = params.getProperty("appUrl");
                // Builds the same merged map as OpenApp: all top-level params, overlaid by every
                // key from the INI "param" text.
                HashMap<String, String> appParam = new HashMap<>();
                for (Map.Entry<Object, Object> entry : params.entrySet()) {
                    appParam.put(entry.getKey().toString(), entry.getValue().toString());
                }
                try {
                    String appParamString = params.getProperty("param");
                    IniReader iniReader = new IniReader(appParamString);
                    for (Map.Entry<String, Properties> sectionEntry : iniReader.getSections().entrySet()) {
                        for (Map.Entry<Object, Object> entry : sectionEntry.getValue().entrySet()) {
                            appParam.put(entry.getKey().toString(), entry.getValue().toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                IAppApi.StartAppParamsContext startAppParamsContext = new IAppApi.StartAppParamsContext();
                startAppParamsContext.seteCode(eCode);
                startAppParamsContext.setAppCode(appCode);
                startAppParamsContext.setAppUrl(appUrl);
                startAppParamsContext.setParam(appParam);
                ModuleApiManager.getAppApi().startApp(context, startAppParamsContext);
            } else {
                // The discovery module receives the command as text, with null as its third
                // argument. Any exception, here or above, is logged by the outer catch.
                ModuleApiManager.getDiscoveryApi().invoke(context, "[OpenApp] \n appCode=businesscenter", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据类名显示对应的fragment
     */
    private void startFragmentActivity() {
        try {
            // A missing or unknown class name makes Class.forName throw. The catch logs it and
            // nothing opens.
            String clazzName = params.getProperty("class");
            String title = params.getProperty("title");
            Class clazz = Class.forName(clazzName);
            // Uses the ResizeNormalFragmentActivity host. The title is added only when non-empty.
            Intent intent = ResizeNormalFragmentActivity.makeIntent(context, clazz);
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("title", title);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示商务地图
     */
    private void ShowBusinessMap() {
        // Only the app code is set, so no eCode, URL or params are passed to BusinessMap.
        IAppApi.StartAppParamsContext startAppParamsContext = new IAppApi.StartAppParamsContext();
        startAppParamsContext.setAppCode("BusinessMap");
        ModuleApiManager.getAppApi().startApp(context, startAppParamsContext);
        ((Activity) context).overridePendingTransition(R.anim.scale_in, R.anim.scale_none);
        // Pushes a listener onto LinkAppActivity.onFinishListenerStack that applies the reverse
        // scale transition to the Activity it receives.
        LinkAppActivity.onFinishListenerStack.add(new Method.Action1<Activity>() {
            @Override
            public void invoke(Activity value) {
                value.overridePendingTransition(R.anim.scale_none, R.anim.scale_out);
            }
        });
    }

    private void OnlineServicer() {
        ModuleApiManager.getContactApi().goOnlineServicerChat(context);
    }

    private void newUser() {
        ModuleApiManager.getAuthApi().startRegisteUserActivity(context);
    }

    private void simulationExperience() {
        ModuleApiManager.getAuthApi().startSimulateExperienceActivity(context);
    }

    private void StartAddFriend() {
        ModuleApiManager.getContactApi().startAddFriend(context);
    }

    //打开服务目录页面
    private void ServiceMarket() {
        // ServiceMarket and ServiceMarketDesktop build the same intent as each other.
        Intent intent = ModuleApiManager.getDiscoveryApi().makeServiceMarketDesktopActivityIntent(context);
        context.startActivity(intent);
    }

    //打开服务目录桌面页面
    private void ServiceMarketDesktop() {
        // Same intent as ServiceMarket. Both keys lead to the service market desktop.
        Intent intent = ModuleApiManager.getDiscoveryApi().makeServiceMarketDesktopActivityIntent(context);
        context.startActivity(intent);
    }

    //打开搜索消息页面
    private void SearchMessage() {
        // talkWithType is required, and a missing or non-numeric value throws
        // NumberFormatException.
        int talkWithType = Integer.parseInt(params.getProperty("talkWithType"));
        String talkWithId = null;
        String talkWithName = null;
        // Private chats read userId/userName and group chats read groupId/groupName. Any other
        // type passes null id and name.
        if (talkWithType == DChatConversationModel.TALK_WITH_TYPE_PRIVATE) {
            talkWithId = params.getProperty("userId");
            talkWithName = params.getProperty("userName");
        } else if (talkWithType == DChatConversationModel.TALK_WITH_TYPE_GROUP) {
            talkWithId = params.getProperty("groupId");
            talkWithName = params.getProperty("groupName");
        }
        Intent intent = ModuleApiManager.getMsgCenterApi().generaSearchMessageIntent(context, talkWithType, talkWithId, talkWithName);
        context.startActivity(intent);
    }

    /**
     * 发邮件列表
     */
    protected void StartEmail() {
        ModuleApiManager.getEmailApi().startEMail(context);
    }

    /**
     * 直接发送邮件
     */
    protected void SendEmail() {
        ModuleApiManager.getEmailApi().sendEMail(context);
    }

    private void MyFavorites() {
        Intent intent = NormalFragmentActivity.makeIntent(context, UnityCollectionFragment.class);
        context.startActivity(intent);
    }

    /**
     * 打开服务器配置页面
     */
    private void ServerConfigSetting() {
        Intent intent = NormalFragmentActivity.makeIntent(context, ServerConfigSettingFragment.class);
        context.startActivity(intent);
    }

    private void MainDrawerLeftSlip() {
        BGEventBus.getInstance().getEventBus().post(new MainDrawerLeftSlipEvent());
    }

    /**
     * 进入我的相关
     */
    protected void MySelf() {
        ModuleApiManager.getSettingApi().gotoMySelfActivity(context);
    }

    //打开语音助手页面
    protected void SpeechAssistant() {
        Intent intent = NormalFragmentActivity.makeIntent(context, SpeechAssistantFragment.class);
        context.startActivity(intent);
    }

    /**
     * 进入动态选择页
     */
    protected void BlogMain() {
        Intent intent = ModuleApiManager.getMicroblogApi().makeBlogMainIntent(context);
        context.startActivity(intent);
    }

    //网盘详情目录
    protected void DiskDetail() {
        String diskId = params.getProperty("diskId");
        Intent intent = ModuleApiManager.getDisk2Api().makeDetailIntent(context, diskId);
        context.startActivity(intent);
    }

    //动态话题首页
    protected void BlogTopicMain() {
        Intent intent = ModuleApiManager.getMicroblogApi().makeBlogTopicMainIntent(context);
        context.startActivity(intent);
    }

    //跳转到指定的话题动态页面
    protected void BlogTopicList() {
        String topicId = params.getProperty("topicId");
        String topicTitle = params.getProperty("topicTitle");
        Intent intent = ModuleApiManager.getMicroblogApi().makeBlogTopicListIntent(context, topicTitle, topicId);
        context.startActivity(intent);
    }

    //跳转到由我分享的页面
    protected void ShareByMeList() throws Throwable {
        Intent intent = ModuleApiManager.getDisk2Api().makeShareMainIntent(context);
        // View type 0 selects the shared-by-me view, and ShareToMeList passes 1 to the same
        // intent.
        intent.putExtra("KEY_DISK_SHARE_SPECIFY_VIEW_TYPE", 0);
        context.startActivity(intent);
    }

    //跳转到分享给我的页面
    protected void ShareToMeList() throws Throwable {
        Intent intent = ModuleApiManager.getDisk2Api().makeShareMainIntent(context);
        // View type 1 is the shared-to-me counterpart of ShareByMeList's 0.
        intent.putExtra("KEY_DISK_SHARE_SPECIFY_VIEW_TYPE", 1);
        context.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, final Method.Action3<Integer, Integer, Intent> callback) {
        // context must be a CMBaseActivity, or the cast throws. Results are delivered through that
        // activity's ActivityResultAction, which is created as an inner instance.
        CMBaseActivity activity = (CMBaseActivity) context;
        activity.startActivityForResult(intent, Objects.requireNonNull(activity).new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                // Every result is forwarded, including cancels, so each caller checks resultCode
                // itself.
                callback.invoke(requestCode, resultCode, data);
            }
        });
    }

    protected void faceVerify() {
        // The agreement screen opens only when all three are false: face login off, no registered
        // face data, and no stored consent for the current user. Any one of them being true opens
        // the face verification settings instead.
        if (!ModuleApiManager.getFaceVerifyApi().isOpenFaceLogin(context) &&
            !ModuleApiManager.getFaceVerifyApi().hasFaceRegisterData(context) &&
            !SharedPrefManager.getFaceAgreeState(context, ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
            context.startActivity(ModuleApiManager.getSettingApi().getFaceServiceAgreementIntent(context));
        } else
            context.startActivity(ModuleApiManager.getSettingApi().getFaceVerifySettingIntent(context));
    }

    protected void autoDownloadMsgFile() {
        context.startActivity(ModuleApiManager.getMsgCenterApi().getAutoDownloadFileFragment(context));
    }

    protected void SendAppLogs() {
        ModuleApiManager.getSettingApi().sendAppLogs(context);
    }

    protected void openFlutter() {
        Intent intent = ModuleApiManager.getDiscoveryApi().makeOpenFlutterIntent(context, params);
        context.startActivity(intent);
    }

    /**
     * 打开群二维码名片
     */
    protected void openGroupQrCode() {
        String groupId = params.getProperty("groupId");
        ModuleApiManager.getContactApi().openGroupQrCode(context,groupId);
    }

    //指纹登录
    protected void fingerprintLogin() {
        ModuleApiManager.getSafeClientApi().startFingerprintLoginActivity(context);
    }
}
