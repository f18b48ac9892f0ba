/*
 * Starts voice calls with one person, with chosen group members or with chosen organisation users,
 * in the same way as StartVideoCall. It requests only microphone permission and passes type 22. It
 * also holds the session set-up that both classes share. prepareSession refuses to start while a
 * phone call or another in-app call is active, shows a progress dialog, runs the plugin's session
 * init on an IO thread, and runs the caller's success callback on the main thread. A success flag
 * read by the dialog's dismiss listener releases the prepared session whenever the dialog closes
 * without success.
 */
package com.quaviro.sled.msgctr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.plugin.ChatRtcPlugin;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.PermissionDetector;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;
import com.google.gson.extension.GsonFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 发起语音电话
 */
public class StartVoiceCall {
    /**
     * Activity used for the permission request, the contact selector and launching the call
     * screen.
     */
    protected BaseActivity baseActivity;
    protected int talkWithType;
    protected String talkWithId;
    protected String talkWithName;
    protected String talkWithCompany;

    public StartVoiceCall(BaseActivity baseActivity, int talkWithType, String talkWithId, String talkWithName, String talkWithCompany) {
        this.baseActivity = baseActivity;
        this.talkWithType = talkWithType;
        this.talkWithId = talkWithId;
        this.talkWithName = talkWithName;
        this.talkWithCompany = talkWithCompany;
    }

    /**
     * 跟个人发起语音
     */
    public void startPrivate() {
        // Checked before asking for permission, so a cross-company peer is refused without a
        // microphone prompt.
        if (!LoginInfo.isSameCompany(talkWithCompany)) {//不同企业不支持语音/视频
            BaseApplication.Instance.postToast(R.string.not_support_voice_conferencing_across_the_enterprise, Toast.LENGTH_SHORT);
            return;
        }
        new PermissionDetector(baseActivity)
                .setSuccessCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        List<SelectorModel> toUsers = new ArrayList<SelectorModel>();
                        // A single-element list holding the peer, serialized in prepareSession
                        // like any group selection.
                        toUsers.add(new SelectorModel(talkWithId, talkWithName, talkWithType));
                        prepareSession(baseActivity, new Method.Action() {
                            @Override
                            public void invoke() {
                                // Runs only after prepareSessionInit returned without throwing.
                                Intent it = ChatRtcPlugin.getChatRtcApi().createPrivateVoiceCallIntent();
                                ChatRtcPlugin.startChatRtcActivity(baseActivity, it);
                            }
                        }, 22, talkWithCompany, talkWithType, talkWithId, talkWithName, toUsers);//这里需要先准备好会议
                    }
                })
                .requestEach(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * 跟群组发起语音
     */
    public void startGroup() {
        new PermissionDetector(baseActivity)
                .setSuccessCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        BaseActivity activity = baseActivity;
                        IContactApi contactApi = ModuleApiManager.getContactApi();
                        IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
                        paramContext.setTitle(UITools.getLocaleTextResource(R.string.please_select));
                        ArrayList<String> ignoreList = new ArrayList<String>();
                        // Leaves the logged-in user out of the selectable members.
                        ignoreList.add(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                        paramContext.setUserIgnoreList(ignoreList);
                        // Restricts the group selector to the caller's own enterprise; this path
                        // has no separate company check.
                        paramContext.setOnlySelfEnterpriseUser(true);
                        Intent it = contactApi.makeContactGroupUserMulitSelectorIntent(activity, talkWithId, paramContext, new IContactApi.OnMulitSelectedListener() {
                            @Override
                            public boolean onSelected(final Activity activity, IContactApi.MulitSelectedResultContext result) {
                                List<SelectorModel> toUsers = result.getUserList();
                                // The selector activity is the context, so the progress dialog
                                // appears over it.
                                prepareSession(activity, new Method.Action() {
                                    @Override
                                    public void invoke() {
                                        Intent it = ChatRtcPlugin.getChatRtcApi().createGroupVoiceCallIntent();
                                        ChatRtcPlugin.startChatRtcActivity(baseActivity, it);
                                        // The selector closes only on success; on failure it
                                        // stays, with the error shown in the dialog.
                                        activity.finish();
                                    }
                                }, 22, talkWithCompany, talkWithType, talkWithId, talkWithName, toUsers);
                                return true;
                            }
                        });
                        activity.startActivity(it);
                    }
                })
                .requestEach(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * 选择多个人
     */
    public void startOrg() {
        new PermissionDetector(baseActivity)
                .setSuccessCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        BaseActivity activity = baseActivity;
                        IContactApi contactApi = ModuleApiManager.getContactApi();
                        IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
                        paramContext.setTitle(UITools.getLocaleTextResource(R.string.please_select));
                        // Opens the selector at the organisation whose id is talkWithId; no
                        // own-enterprise limit is set on this path.
                        paramContext.setJumpToOrgId(talkWithId);
                        ArrayList<String> ignoreList = new ArrayList<String>();
                        ignoreList.add(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                        paramContext.setUserIgnoreList(ignoreList);
                        Intent it = contactApi.makeContactOrganUserMulitSelectorIntent(activity, talkWithId, paramContext, new IContactApi.OnMulitSelectedListener() {
                            @Override
                            public boolean onSelected(final Activity activity, IContactApi.MulitSelectedResultContext result) {
                                List<SelectorModel> toUsers = result.getUserList();
                                prepareSession(activity, new Method.Action() {
                                    @Override
                                    public void invoke() {
                                        Intent it = ChatRtcPlugin.getChatRtcApi().createGroupVoiceCallIntent();
                                        ChatRtcPlugin.startChatRtcActivity(baseActivity, it);
                                        // As in startGroup, the call is launched from baseActivity
                                        // before the selector is closed.
                                        activity.finish();
                                    }
                                }, 22, talkWithCompany, talkWithType, talkWithId, talkWithName, toUsers);

                                return true;
                            }
                        });
                        activity.startActivity(it);
                    }
                })
                .requestEach(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Prepares an RTC session and runs successCallback on the main thread once it is ready. type,
     * the peer fields and toUsers, serialized to JSON with Gson, go straight to
     * prepareSessionInit. Video calls pass 15 and voice calls 22. The method returns with no
     * callback while a phone or in-app call is active, and any exception during set-up is printed
     * and swallowed, so the caller gets no callback then either.
     */
    public static void prepareSession(Context context, final Method.Action successCallback, final int type, final String talkWithCompany, final int talkWithType, final String talkWithId, final String talkWithName, final List<SelectorModel> toUsers){
        try{
            // The toast for this case comes from checkIsTelephonyCalling itself, so this just
            // stops.
            if(checkIsTelephonyCalling()){//正在通话时，禁止通话
                return;
            }
            // Unlike the phone check, nothing is shown to the user here before returning.
            if(ChatRtcPlugin.checkIsTalking()){//正在通话时，禁止通话
                return;
            }
            // Mutable holder so the dismiss listener, which runs later, can tell whether the
            // success consumer already ran; it starts false and only the success path sets it.
            final OObject<Boolean> successFlag = new OObject<>(false);
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(UITools.getLocaleTextResource(R.string.being_operation));
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try{
                        // A dismissal after an error, or by the user, releases the half-prepared
                        // session; the success path sets the flag before dismissing, so a ready
                        // session is kept.
                        if(!successFlag.get()){//没有成功，调用清理方法
                            ChatRtcPlugin.getChatRtcApi().prepareSessionRelease();
                        }
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }
            });
            // Shown before the background work is subscribed, so the dialog covers the whole init.
            progressDialog.show();
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                    try{
                        // Blocking init on the IO scheduler; the user list is passed as a JSON
                        // array string.
                        ChatRtcPlugin.getChatRtcApi().prepareSessionInit(type, talkWithCompany, talkWithType, talkWithId, talkWithName, GsonFactory.getGson().toJson(toUsers));
                        // Emits a single true and never calls onComplete; the subscriber acts on
                        // that one item.
                        e.onNext(true);
                    }catch (Throwable ex){
                        ex.printStackTrace();
                        // The error is forwarded so the error consumer can show it in the dialog
                        // on the main thread.
                        e.onError(ex);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // The flag is set before the dialog is dismissed below, so the dismiss
                            // listener does not release the session just prepared.
                            successFlag.set(true);
                            // The call screen is launched while the dialog is still showing; the
                            // dismiss follows.
                            successCallback.invoke();
                            progressDialog.dismiss();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // The dialog is not dismissed here but switched to an error message,
                            // with operation_fail passed as default text; the session is released
                            // once that dialog is dismissed.
                            progressDialog.error(CustomException.formatMessage(throwable, UITools.getString(R.string.operation_fail)), null);
                        }
                    });
        }catch (Throwable e){
            // Failures before the stream is subscribed, such as while building the dialog, are
            // printed and swallowed, and no callback runs.
            e.printStackTrace();
        }
    }

    /**
     * Returns true while the device call state is off-hook or ringing, after showing a toast that
     * asks the user to try again when the call ends; an idle state gives false.
     */
    public static boolean checkIsTelephonyCalling(){
        boolean calling = false;
        TelephonyManager phoneMgr = (TelephonyManager)BaseApplication.Instance.getSystemService(Context.TELEPHONY_SERVICE);
        // Off-hook covers an active or dialing call and ringing covers an incoming one; either
        // blocks a new in-app call.
        if(TelephonyManager.CALL_STATE_OFFHOOK == phoneMgr.getCallState() || TelephonyManager.CALL_STATE_RINGING == phoneMgr.getCallState()){//正在通话时，禁止通话
            BaseApplication.Instance.postToast("你正在通话，请通话结束后重试", Toast.LENGTH_SHORT);
            calling = true;
        }
        return calling;
    }
}
