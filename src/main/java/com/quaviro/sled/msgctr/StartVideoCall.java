/*
 * Starts video calls from the message centre with one person, with members picked from a group, or
 * with people picked from an organisation. Each path first requests microphone and camera
 * permission through PermissionDetector and goes no further unless the request succeeds. The two
 * picking paths then open a contact multi-selector. The chosen users go to
 * StartVoiceCall.prepareSession with type 15, which sets up the session in the background. Only
 * when that succeeds does it run the callback that builds the video call intent and launches it
 * through ChatRtcPlugin.
 */
package com.quaviro.sled.msgctr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.plugin.ChatRtcPlugin;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PermissionDetector;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

/**
 * 发起视频电话
 */
public class StartVideoCall {
    /**
     * Activity used to request permissions, open the selector and launch the call screen; the
     * fields below describe the peer, group or organisation that every path forwards to
     * prepareSession.
     */
    protected BaseActivity baseActivity;
    protected int talkWithType;
    protected String talkWithId;
    protected String talkWithName;
    protected String talkWithCompany;

    public StartVideoCall(BaseActivity baseActivity, int talkWithType, String talkWithId, String talkWithName, String talkWithCompany) {
        this.baseActivity = baseActivity;
        this.talkWithType = talkWithType;
        this.talkWithId = talkWithId;
        this.talkWithName = talkWithName;
        this.talkWithCompany = talkWithCompany;
    }

    /**
     * 跟个人发起视频
     */
    public void startPrivate() {
        // This check runs before the permission request, so a peer from another company is refused
        // without a camera or microphone prompt.
        if (!LoginInfo.isSameCompany(talkWithCompany)) {//不同企业不支持语音/视频
            BaseApplication.Instance.postToast(R.string.not_support_video_conferencing_across_the_enterprise, Toast.LENGTH_SHORT);
            return;
        }
        new PermissionDetector(baseActivity)
                .setSuccessCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        // Even a one-to-one call passes a list, here holding only the peer, so
                        // prepareSession serializes it the same way as a selection.
                        List<SelectorModel> toUsers = new ArrayList<SelectorModel>();
                        toUsers.add(new SelectorModel(talkWithId, talkWithName, talkWithType));
                        StartVoiceCall.prepareSession(baseActivity, new Method.Action() {
                            @Override
                            public void invoke() {
                                // Reached only after the background session init succeeded; the
                                // intent is built with no arguments, so the call screen relies on
                                // that prepared session.
                                Intent it = ChatRtcPlugin.getChatRtcApi().createPrivateVideoCallIntent();
                                ChatRtcPlugin.startChatRtcActivity(baseActivity, it);
                            }
                        }, 15, talkWithCompany, talkWithType, talkWithId, talkWithName, toUsers);//这里需要先准备好会议
                    }
                })
                .requestEach(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /**
     * 跟群组发起视频
     */
    public void startGroup() {
        new PermissionDetector(baseActivity)
                .setSuccessCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        // Unlike startPrivate there is no company check before this; instead the
                        // selector is limited to users of the caller's own enterprise.
                        BaseActivity activity = baseActivity;
                        IContactApi contactApi = ModuleApiManager.getContactApi();
                        IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
                        paramContext.setTitle(UITools.getLocaleTextResource(R.string.please_select));
                        ArrayList<String> ignoreList = new ArrayList<String>();
                        // The logged-in user's id goes on the ignore list so the selector leaves
                        // out the caller.
                        ignoreList.add(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                        paramContext.setUserIgnoreList(ignoreList);
                        paramContext.setOnlySelfEnterpriseUser(true);
                        // Here talkWithId serves as the id of the group whose members are offered.
                        Intent it = contactApi.makeContactGroupUserMulitSelectorIntent(activity, talkWithId, paramContext, new IContactApi.OnMulitSelectedListener() {
                            @Override
                            public boolean onSelected(final Activity activity, IContactApi.MulitSelectedResultContext result) {
                                // The listener receives the selector activity, and prepareSession
                                // shows its progress dialog over that activity rather than over
                                // baseActivity.
                                List<SelectorModel> toUsers = result.getUserList();
                                StartVoiceCall.prepareSession(activity, new Method.Action() {
                                    @Override
                                    public void invoke() {
                                        Intent it = ChatRtcPlugin.getChatRtcApi().createGroupVideoCallIntent();
                                        ChatRtcPlugin.startChatRtcActivity(baseActivity, it);
                                        // The call screen is started from baseActivity and only
                                        // then is the selector closed; if preparation fails this
                                        // callback never runs, so the selector stays open.
                                        activity.finish();
                                    }
                                }, 15, talkWithCompany, talkWithType, talkWithId, talkWithName, toUsers);
                                return true;
                            }
                        });
                        // Launched from baseActivity; nothing more happens until the user confirms
                        // a selection.
                        activity.startActivity(it);
                    }
                })
                .requestEach(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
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
                        // Organisation path: the selector opens at the organisation given by
                        // talkWithId and, unlike startGroup, is not limited to the own enterprise,
                        // while talkWithCompany is still forwarded to prepareSession.
                        paramContext.setJumpToOrgId(talkWithId);
                        ArrayList<String> ignoreList = new ArrayList<String>();
                        ignoreList.add(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                        paramContext.setUserIgnoreList(ignoreList);
                        Intent it = contactApi.makeContactOrganUserMulitSelectorIntent(activity, talkWithId, paramContext, new IContactApi.OnMulitSelectedListener() {
                            @Override
                            public boolean onSelected(final Activity activity, IContactApi.MulitSelectedResultContext result) {
                                List<SelectorModel> toUsers = result.getUserList();
                                StartVoiceCall.prepareSession(activity, new Method.Action() {
                                    @Override
                                    public void invoke() {
                                        Intent it = ChatRtcPlugin.getChatRtcApi().createGroupVideoCallIntent();
                                        ChatRtcPlugin.startChatRtcActivity(baseActivity, it);
                                        // Same order as in startGroup: launch the call from
                                        // baseActivity, then close the selector.
                                        activity.finish();
                                    }
                                }, 15, talkWithCompany, talkWithType, talkWithId, talkWithName, toUsers);

                                return true;
                            }
                        });
                        activity.startActivity(it);
                    }
                })
                .requestEach(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }
}
