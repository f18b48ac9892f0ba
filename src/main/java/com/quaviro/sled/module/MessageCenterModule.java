/*
 * Wires up the message-center module when setup runs. Setup installs the API, adds a message
 * search adapter to unified search, subscribes both the client handler and the module on the event
 * bus, and installs a send interceptor on the link client. For group and organization messages,
 * the interceptor either returns false without touching the callback or returns true and answers
 * through the callback, now or later, with null to allow the send or a Throwable to block it. The
 * module also records file-transfer progress on stored messages from file server events.
 */
package com.quaviro.sled.module;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.quaviro.message.search.MessageSearchAdapter;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.apns.APNSMessageProcessor;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.fragment.ISearchAdapter;
import com.quaviro.sled.fragment.ISearchAdapterFactory;
import com.quaviro.sled.fragment.unitysearch.UnitySearchFragment;
import com.quaviro.sled.http.MessageService;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.p2p.FileServer;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.utils.GroupSilentMsgHelper;
import com.quaviro.sled.utils.GroupSilentRelieveHelper;
import com.google.common.eventbus.Subscribe;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class MessageCenterModule extends IModule {
    /**
     * Created with the module but registered on the event bus only in setup, so its subscribers
     * receive nothing before setup runs.
     */
    protected MessageClientHandler messageClientHandler = new MessageClientHandler();

    @Override
    public void setup() {
        ModuleApiManager.setMsgCenterApi(new MessageCenterApi());

        UnitySearchFragment.addSearchAdapterFactory(new ISearchAdapterFactory() {
            @Override
            protected int getPriority() {
                // Priority value handed to unified search to order this adapter among the other
                // registered adapters.
                return 996;
            }

            @Override
            public ISearchAdapter createSearchAdapter() {
                return new MessageSearchAdapter();
            }
        });
        BGEventBus.getInstance().registerEventBus(messageClientHandler);

        // talk with type 2 is a group, 4 is an organization
        LinkMessageClient.registSendMsgInterceptor(new Method.Func2<DMessageModel, Method.Action1<Throwable>, Boolean>() {
            @Override
            public Boolean invoke(DMessageModel msg, Method.Action1<Throwable> callback) {
                if (msg != null && msg.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP) {
                    return handleGroupMessage(msg, callback);
                } else if (msg != null && msg.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_ORG) {
                    return handleOrgMessage(msg, callback);
                }
                return false;
            }
        });
        // Registering the module itself is what lets the two FileServer progress subscribers below
        // receive events.
        BGEventBus.getInstance().registerEventBus(this);
    }

    /**
     * Checks the organization's cached member count against SystemConfigModel's limit. Example
     * with a limit of 100: a cached count of 120 taken 10 minutes ago shows the toast, sends an
     * error to the callback and returns true. A count of 80 from 10 minutes ago returns false.
     * Either count cached 40 minutes ago triggers a refresh instead.
     */
    private Boolean handleOrgMessage(DMessageModel msg, Method.Action1<Throwable> callback) {
        if (TextUtils.isEmpty(msg.getTalkWithId())) return false;

        final String orgId = msg.getTalkWithId();
        Pair<Integer, Long> pair = ModuleApiManager.getContactApi().getUserCountInfo(orgId);
        // With no cached info the send is not checked at all and no refresh is requested.
        if (pair == null) return false;
        // pair.second is compared with the current time, so it is the moment the count was cached;
        // 30 * 60 * 1000 ms gives a 30-minute freshness window.
        if (System.currentTimeMillis() - pair.second < 30 * 60 * 1000) {
            // Below the limit the interceptor steps aside, and the callback is not invoked.
            if (pair.first < SystemConfigModel.getOrgChatUserCountLimit()) return false;

            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.number_of_people_in_the_department_exceeds_s_unable_to_initiate_chat), Toast.LENGTH_SHORT);
            if (callback != null) callback.invoke(new RuntimeException("org user number to larget"));
            return true;
        }
        // For a stale count the decision is deferred. True is returned at once, and onNext
        // re-reads the refreshed count to answer the callback.
        ModuleApiManager.getContactApi().requestUserCount(orgId, new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                Pair<Integer, Long> newPair = ModuleApiManager.getContactApi().getUserCountInfo(orgId);
                // If the refresh still leaves no count, sending is allowed rather than blocked.
                if (newPair == null) {
                    if (callback != null) callback.invoke(null);
                } else if (newPair.first >= SystemConfigModel.getOrgChatUserCountLimit()) {
                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.number_of_people_in_the_department_exceeds_s_unable_to_initiate_chat), Toast.LENGTH_SHORT);
                    if (callback != null) callback.invoke(new RuntimeException("org user number to larget"));
                } else {
                    if (callback != null) callback.invoke(null);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) callback.invoke(e);
            }

            @Override
            public void onComplete() {

            }
        });
        return true;
    }

    /**
     * For group messages it always returns true. It answers null when the id is empty, the group
     * is not stored locally or no mute applies, and an error while the group is SILENTING. For
     * SILENT_ON_TIME_OUT the answer comes later from GroupSilentRelieveHelper, where true allows
     * the send and false blocks it.
     */
    private Boolean handleGroupMessage(DMessageModel msg, Method.Action1<Throwable> callback) {
        if (msg.getTalkWithType() != DChatConversationModel.TALK_WITH_TYPE_GROUP) return false;
        Throwable error = null;
        if (!TextUtils.isEmpty(msg.getTalkWithId()) && DGroupModel.isExists(msg.getTalkWithId())) {
            GroupSilentMsgHelper.SilentResult result = GroupSilentMsgHelper.canSendMsgInMsgApi(msg.getTalkWithId());
            if (result == GroupSilentMsgHelper.SilentResult.SILENTING) {
                error = new RuntimeException("muteing");
            } else if (result == GroupSilentMsgHelper.SilentResult.SILENT_ON_TIME_OUT) {
                GroupSilentRelieveHelper.getInstance().start(msg.getTalkWithId(), new Method.Action1<Boolean>() {
                    @Override
                    public void invoke(Boolean aBoolean) {
                        if (aBoolean) callback.invoke(null);
                        else callback.invoke(new RuntimeException("muteing"));
                    }
                });
                // Returning here skips the synchronous callback below, so the callback fires only
                // once, from the relieve helper.
                return true;
            }
        }
        callback.invoke(error);
        return true;
    }

    @Override
    public void onServerConfigChanged() {
        // Re-initialises MessageService so it uses the changed server configuration.
        MessageService.init();
    }

    @Override
    public void logout() {
        APNSMessageProcessor.destory();
    }

    // message type 25 is a file transfer
    @Subscribe
    public void requestProgressBeginEvent(FileServer.RequestProgressBeginEvent event) {
        DMessageModel msg = DMessageModel.getById(event.id);
        // The event id is looked up as a message id; unknown ids and messages of any other type
        // are ignored.
        if (msg == null || msg.getMsgType() != 25) return;

        try {
            // Both flags live in local extra info and persist only through save. Failures are
            // printed instead of thrown, so event delivery continues.
            msg.getLocalExtraInfoSafe().put("isReady", true);
            msg.getLocalExtraInfoSafe().put("isDownloadStarted", true);
            msg.save();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe
    public void requestProgressEndEvent(FileServer.RequestProgressEndEvent event) {
        DMessageModel msg = DMessageModel.getById(event.id);
        if (msg == null || msg.getMsgType() != 25) return;

        try {
            msg.getLocalExtraInfoSafe().put("done", true);
            // Completion also marks the message as read on screen before saving, so the done flag
            // and the read state are stored together.
            msg.changeToReadOnScreen();
            msg.save();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
