/*
 * Runs the app's chat connection over TCP on top of MessageClient. It connects only while a user
 * is logged in, logs out and stops when the logged-in user changes, picks and fails over the
 * server address, and registers the handlers for incoming package types. It builds, clones and
 * sends chat messages, optionally encrypting them and passing them through static interceptors
 * first. Messages, read instructions and receipt-tracked packages that were not confirmed are kept
 * in the database and resent from start(). The package queue pkgList is shared with the
 * superclass, and every scan of it here holds its lock. Connection changes go out as local
 * broadcasts.
 */
package com.quaviro.sled.tcp.link;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.LogNetworkInfo;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.eventbus.event.message.MessageSendResultEvent;
import com.quaviro.sled.eventbus.event.message.ProcessNewMessageEvent;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.httpclient.SwitchServerInterceptor;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DSendPackage;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.MessageReadedInstructModel;
import com.quaviro.sled.model.message.MessageContent;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.tcp.Client;
import com.quaviro.sled.tcp.link.encrypt.IMessageEncryptor;
import com.quaviro.sled.tcp.link.encrypt.islab.MessageEncryptorIslab;
import com.quaviro.sled.tcp.link.receive.DeleteConversationReplyHandler;
import com.quaviro.sled.tcp.link.receive.MessageReadedHandler;
import com.quaviro.sled.tcp.link.receive.MessageReadedReceiptHandler;
import com.quaviro.sled.tcp.link.receive.MessageReceiptModel;
import com.quaviro.sled.tcp.link.receive.ServerOkHandler;
import com.quaviro.sled.tcp.link.receive.SingleDeviceHandler;
import com.quaviro.sled.tcp.link.receive.UserOnlineStatusHandler;
import com.quaviro.sled.tcp.link.receive.UserWorkStatusHandler;
import com.quaviro.sled.tcp.link.receive.WakeupHandler;
import com.quaviro.sled.tcp.link.send.EnsureSuccessSendPackage;
import com.quaviro.sled.tcp.link.send.LogoutSendPackage;
import com.quaviro.sled.tcp.link.send.MessageReadedSendPackage;
import com.quaviro.sled.tcp.link.send.MessageSendPackage;
import com.quaviro.sled.tcp.link.send.ReceiveReceiptSendPackage;
import com.quaviro.sled.tcp.link.send.SocketVerifySendPackage;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.tcp.send.SendPackage;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.ParcelableUtil;
import com.quaviro.sled.util.RandomGUID;
import com.quaviro.sled.util.SerializeUtil;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UserSettingUtil;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import me.touko.okhttp3.RetryRequestInterceptor;

public class LinkMessageClient extends MessageClient implements ILinkMessageClient<SendPackage> {
    /**
     * Taken once at construction. doOnce, doConnect and receivePackage read the login state
     * through it.
     */
    protected IAuthApi authApi = ModuleApiManager.getAuthApi();
    /**
     * Filled lazily by getServerUri, replaced in onError when a failover address is returned, and
     * cleared by onServerConfigChanged so the next read loads the configured address again.
     */
    protected String currentServerUri;
    /**
     * Wall-clock time of the last token refresh attempt. It stays 0 until updateToken first runs.
     */
    protected long lastUpdateTokenTime;
    /**
     * Computed again each time a verify package is built, and sent inside that package.
     */
    protected boolean isFirstLogin;
    /**
     * A coarser state than Client.State. It is updated through changeConnectionState so listeners
     * get a broadcast.
     */
    protected ConnectionState connectionState = ConnectionState.UnConnect;
    /**
     * Null unless the compile-time encryptor setting selects one. A null value skips both the init
     * in doConnectCore and the encryption in sendDMessage.
     */
    protected IMessageEncryptor messageEncryptor;

    /**
     * Static, so every instance shares these interceptors. They are consulted in registration
     * order, and the first one that returns true takes over the send.
     */
    protected static List<Method.Func2<DMessageModel, Method.Action1<Throwable>, Boolean>> sendMsgInterceptors
            = new ArrayList<Method.Func2<DMessageModel, Method.Action1<Throwable>, Boolean>>();


    public LinkMessageClient() {
        // The encryptor is chosen once per instance. Later changes to the compile constant cannot
        // affect an existing client.
        messageEncryptor = createMessageEncryptor();
    }

    @Override
    public synchronized void start() {
        // The superclass starts first. The resend work then runs on an IO thread so start()
        // returns without touching the database.
        super.start();
        //重发
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // The steps run in this order, and an exception in one skips all later steps. Such
                // errors are only printed and passed to onError, which just prints them.
                try {
                    ModuleApiManager.getMsgCenterApi().sendDeleteAfterReadMessageReadedInstructFromDb();
                    //重发未发送的已读指令
                    List<MessageReadedInstructModel> messageReadedInstructModelList = MessageReadedInstructModel.listForSend();
                    for (MessageReadedInstructModel messageReadedInstructModel : messageReadedInstructModelList) {
                        // Each stored instruction is queued with unlimited retries. A queued
                        // instruction leaves the queue only through
                        // receiveMessageReadedInstructReceipt.
                        sendMessageReadedInstruct(messageReadedInstructModel);
                    }
                    //重发未发送或重发的消息
                    sendNeedRetryMessages();
                    //重发回执未成功的消息
                    resendEnsureSuccessPackage();
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new EmptyNextAction(), new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    @Override
    protected void initHandlerMap() {
        super.initHandlerMap();
        // These package type codes are added after the superclass's entries. Whether a code here
        // replaces a superclass entry depends on the superclass map.
        handlerClassMap.put((byte) -55, SingleDeviceHandler.class);
        handlerClassMap.put((byte) -56, ServerOkHandler.class);
        handlerClassMap.put((byte) 14, MessageReadedHandler.class);
        handlerClassMap.put((byte) 19, MessageReadedReceiptHandler.class);
        handlerClassMap.put((byte) 23, UserWorkStatusHandler.class);
        handlerClassMap.put((byte) 25, UserOnlineStatusHandler.class);
        handlerClassMap.put((byte) 106, DeleteConversationReplyHandler.class);
        handlerClassMap.put((byte) 107, WakeupHandler.class);
    }


    @Override
    SendPackage generateSocketVerifySendPackage() throws Exception {
        // With no stored access token, a refresh runs first through updateToken, which may sleep
        // up to 8 s. If that refresh fails, the exception ends the verify attempt.
        SharedPrefManager sharedPrefManager = SharedPrefManager.getInstance(BaseApplication.Instance);
        if (sharedPrefManager.isEmptyAccessToken()) {
            updateToken();
        }
        DUserModel currUserModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        String token = sharedPrefManager.getAccessToken().token;
        LogPrint.debug("TCP", "user:" + currUserModel.getName());

        String deviceToken = null;
        String deviceOs = null;
        String deviceOsVersion = null;
        // Push fields are filled only when a push manager exists and push is enabled. Otherwise
        // all three stay null in the package.
        if (CMBaseApplication.pushManager != null && CMBaseApplication.pushManager.isPushNotification()) {
            deviceToken = SharedPrefManager.getInstance(CMBaseApplication.Instance).getPushId();
            deviceOs = CMBaseApplication.pushManager.getDeviceOs();
            deviceOsVersion = CMBaseApplication.pushManager.getDeviceOsVersion();
        }
        // Also stored in the field so the state of this login can be read later.
        isFirstLogin = MessageClient.isFirstLogin(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        return new SocketVerifySendPackage(currUserModel.getUserId(), token, deviceToken, deviceOs,
                deviceOsVersion, SharedPrefManager.getInstance(BaseApplication.Instance).getIsApnsForceLogin(),
                isFirstLogin,
                //语言
                ModuleApiManager.getSettingApi().getCurrentLanguage(BaseApplication.Instance),
                SharedPrefManager.getInstance(CMBaseApplication.Instance).getECode());
    }

    @Override
    protected void doOnce() throws Exception {
        // 如果LOGIN对象被删除了，而连接未断开，应该给服务端发退出登录
        try {
            // When logged out, the server gets a logout if the socket is up, the client goes to
            // Stop, and super.doOnce is skipped for this round.
            if (!authApi.isLogin()) {
                if (getClientState() == Client.State.Connected) {
                    outStreamWrite(new LogoutSendPackage());
                }
                changeState(Client.State.Stop);
                return;
            }
            // The first call only records the user. From then on, a different user id triggers a
            // logout and a stop, and the new id is remembered.
            if (TextUtils.isEmpty(curUserId)) {
                curUserId = authApi.getLoginInfo().getUserId();
            } else {
                String userId = (authApi.getLoginInfo().getUserId());
                if (!curUserId.equals(userId)) {
                    // Unlike the logged-out case, execution then falls through to super.doOnce
                    // with the new user id.
                    if (getClientState() == Client.State.Connected) {
                        outStreamWrite(new LogoutSendPackage());
                    }
                    changeState(Client.State.Stop);
                    curUserId = userId;
                }
            }
        } catch (Throwable e) {
            // Errors in the login checks are only printed, so super.doOnce still runs.
            e.printStackTrace();
        }
        super.doOnce();
    }

    @Override
    protected void doConnect() throws Throwable {
        //未登录时不连接
        if (!authApi.isLogin()) {
            // Returning without calling super means no socket is opened while logged out.
            return;
        }
        super.doConnect();
    }

    @Override
    protected String getServerUri() {
        // Both null and empty count as unset. For example, after onServerConfigChanged sets null,
        // the next call reads the configured TCP address again.
        if (TextUtils.isEmpty(currentServerUri)) {
            currentServerUri = ServerConfigManager.getServerConfigModel().getEmbTcpUri();
        }
        return currentServerUri;
    }

    @Override
    protected void changeState(Client.State newState) {
        // Connected does not change connectionState. It only moves to ServerOk later, through
        // serverOk.
        super.changeState(newState);
        if (newState == Client.State.UnConnect || newState == Client.State.Stop) {
            changeConnectionState(ConnectionState.UnConnect);
        } else if (newState == Client.State.Connecting) {
            changeConnectionState(ConnectionState.Connecting);
        } else if (newState == Client.State.Connected) {
            //连接完成，触发连接成功的请求重发
            RetryRequestInterceptor.getInstance().retryTrigger();
        }
    }

    /**
     * 消息发送结果
     */
    @Override
    public void sendedResult(BaseMessageModel amsg, int state) {
        // The cast means only MessageModel instances are accepted here. The database row, the
        // conversation manager, the event bus and the broadcast with msgId are updated in that
        // order. This class reports failures with state 2.
        amsg.setSendStatus(state);
        DMessageModel msg = ((MessageModel) amsg).toDModel();
        DMessageModel.updateSendResult(msg.getMsgId(), msg.getSendTime(), msg.getSendStatus());
        ChatConversationManager.getInstance().handleSendResult(msg);
        MessageSendResultEvent messageSendResultEvent = new MessageSendResultEvent();
        messageSendResultEvent.setMsg(msg);
        BGEventBus.getInstance().getEventBus().post(messageSendResultEvent);
        //广播，刷新某一条消息记录
        Intent chatIntent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
        chatIntent.putExtra("msgId", msg.getMsgId());
        CMBaseApplication.Instance.sendLocalBroadcast(chatIntent);
    }

    @Override
    public void receiveMessage(BaseMessageModel tmpMsg) throws Exception {
        // The superclass handles the message before the ProcessNewMessageEvent is posted.
        MessageModel msg = (MessageModel) tmpMsg;
        super.receiveMessage(msg);
        DMessageModel dmsg = msg.toDModel();
        ProcessNewMessageEvent processNewMessageEvent = new ProcessNewMessageEvent();
        processNewMessageEvent.setMsg(dmsg);
        BGEventBus.getInstance().getEventBus().post(processNewMessageEvent);
    }

    @Override
    protected void receivePackage(ReceivePackage receivePackage) {
        // 未登录时不再处理收到的包
        if (!authApi.isLogin()) {
            // Throwing rather than returning makes the caller abort handling of this package while
            // logged out.
            throw new RuntimeException("logout out!");
        }
        super.receivePackage(receivePackage);
    }

    @Override
    public BaseMessageModel createMsgModel(String toCompany, String toId, String toName, int talkType, int msgType, String content) {
        return createMsgModelStatic(toCompany, toId, toName, talkType, msgType, content);
    }

    @Override
    public BaseMessageModel cloneMsgModel(BaseMessageModel baseMessageModel) {
        return cloneMsgModelStatic(baseMessageModel);
    }

    public static BaseMessageModel cloneMsgModelStatic(BaseMessageModel baseMessageModel) {
        // Parcel round trip, so the copy is always built by MessageModel.CREATOR, whatever the
        // argument's runtime type.
        byte[] bs = ParcelableUtil.marshall(baseMessageModel);
        return ParcelableUtil.unmarshall(bs, MessageModel.CREATOR);
    }

    public static DMessageModel cloneMsgModelStatic(DMessageModel dMessageModel) {
        try {
            // Copies through serialization. Any failure is rethrown unchecked, so callers get a
            // RuntimeException instead of null.
            return SerializeUtil.clone(dMessageModel);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public BaseMessageModel generateUnregistMsg(BaseMessageModel srcMsg) {
        // Builds a local-only notice that the target user is unregistered. It is marked sent
        // (status 3), already read and private.
        String content = UITools.getLocaleTextResource(R.string._str_target_user_unregist);
        MessageModel msgCtr = new MessageModel();
        RandomGUID randomGUID = new RandomGUID();
        msgCtr.setMsgId(randomGUID.valueAfterMD5);
        // For example, a source message with sendTime 1000 gives the notice 1001, so the notice
        // sorts right after it.
        msgCtr.setSendTime(srcMsg.getSendTime() + 1);// 加1，放置消息排列在正确消息的后面
        msgCtr.setCreatedTime(System.currentTimeMillis());
        msgCtr.setIsReceived(0);
        msgCtr.setSendStatus(3);
        msgCtr.setIsRead(1);
        msgCtr.setFromId(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId());
        msgCtr.setFromName(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
        msgCtr.setFromType(1);
        msgCtr.setFromCompany(SharedPrefManager.getInstance(CMBaseApplication.Instance).getECode());
        msgCtr.setToId(srcMsg.getToId());
        msgCtr.setToName(srcMsg.getToName());
        msgCtr.setToCompany(srcMsg.getToCompany());
        msgCtr.setToType(1);
        msgCtr.setTalkWithId(srcMsg.getTalkWithId());
        msgCtr.setTalkWithName(srcMsg.getTalkWithName());
        msgCtr.setTalkWithType(DChatConversationModel.TALK_WITH_TYPE_PRIVATE);
        msgCtr.setTalkWithCompany(srcMsg.getTalkWithCompany());
        msgCtr.setContent(content);
        msgCtr.setKeyword(content);
        msgCtr.setMsgType(0);
        msgCtr.setIsReadOnScreen(1);
        return msgCtr;
    }

    @Override
    public void offLine(BaseMessageModel srcMsg) {
        // Hidden messages, such as revoke commands, never raise the offline notice.
        if (!srcMsg.getIsVisible()) {
            return;
        }
        // The broadcast carries the message id and the conversation, so the receiving screen can
        // mark that one message.
        Intent intent = new Intent(CommonStatic.ACTION_CHAT_TARGET_OFF_LINE);
        intent.putExtra("msgId", srcMsg.getMsgId());
        intent.putExtra("talkWithType", srcMsg.getTalkWithType());
        intent.putExtra("talkWithId", srcMsg.getTalkWithId());
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    @Override
    protected void doConnectCore() throws Throwable {
        // The encryptor is set up again before every socket connect, ahead of the superclass
        // connect.
        if (messageEncryptor != null)
            messageEncryptor.init();
        //用父类来初始化socket
        super.doConnectCore();
    }

    @Override
    public void receiveOffLineMsgEnd() {
        super.receiveOffLineMsgEnd();
        // Clears the force-login flag once the offline batch has arrived. Later verify packages
        // then send false until it is set again.
        SharedPrefManager.getInstance(BaseApplication.Instance).setIsApnsForceLogin(false);
    }

    @Override
    public void updateToken() throws Exception {
        long timeNow = System.currentTimeMillis();
        long timeOff = timeNow - lastUpdateTokenTime;
        // This sleeps for the rest of the 8000 ms since the last refresh. For example, a refresh
        // 3000 ms ago gives a 5000 ms sleep. On the first call lastUpdateTokenTime is 0, so
        // timeOff is far above 8000 and there is no sleep.
        if (timeOff < 8 * 1000) {
            Thread.sleep(8 * 1000 - timeOff);
        }
        // The timestamp is set before the HTTP call, so a failed refresh also delays the next
        // attempt by up to 8 s.
        lastUpdateTokenTime = System.currentTimeMillis();
        // A false result becomes an exception, which aborts callers such as
        // generateSocketVerifySendPackage.
        if (!HttpRequestClient.updateToken())
            throw new Exception("message client:update token fail!");
    }

    @Override
    public BaseMessageModel parseJsonToMessage(String json) throws Exception {
        return MessageModel.parseJsonToMessage(json);
    }

    @Override
    public void setPcOnline(boolean online) {
        // The setting is stored before the broadcast, so receivers read the new value.
        UserSettingUtil.setPcOnline(online);
        BaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_PC_ONLINE_CHANGED));
    }

    @Override
    public ConnectionState getConnectionState() {
        return connectionState;
    }

    @Override
    public IMessageEncryptor getMessageEncryptor() {
        return messageEncryptor;
    }

    @Override
    public void sendMessageReply(String msgId) {
        // Acknowledges receipt of msgId to the server through the normal send queue.
        SendPackage pkg = new ReceiveReceiptSendPackage(msgId);
        sendPackage(pkg);
    }

    public void changeConnectionState(ConnectionState newState) {
        // Broadcasts on every call, even when the state does not change. Receivers read the state
        // through getConnectionState.
        this.connectionState = newState;
        Intent intent = new Intent(CommonStatic.ACTION_APNS_CONNECT_CHANGED);
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    @Override
    public void serverOk() {
        super.serverOk();
        // The superclass handles server-ok before the state becomes ServerOk and is broadcast.
        this.changeConnectionState(ConnectionState.ServerOk);
    }

    /**
     * Builds an outgoing message from the logged-in user, with status 1, a fresh id and the
     * current time. The conversation fields match the target fields.
     */
    public static MessageModel createMsgModelStatic(String toCompany, String toId, String toName, int talkType, int msgType) {
        DUserModel self = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        MessageModel msg = new MessageModel();
        RandomGUID randomGUID = new RandomGUID();
        msg.setMsgId(randomGUID.valueAfterMD5);
        msg.setSendTime(System.currentTimeMillis());
        msg.setCreatedTime(System.currentTimeMillis());
        msg.setIsReceived(0);
        msg.setSendStatus(1);
        msg.setIsRead(1);
        msg.setFromCompany(self.getECode());
        msg.setFromId(self.getUserId());
        msg.setFromType(1);
        // In a group the sender name is the user's nickname for that group, with the plain name
        // passed in as the fallback.
        if (talkType == DChatConversationModel.TALK_WITH_TYPE_GROUP)
            msg.setFromName(DGroupUserRelationModel.getNickName(toId, self.getUserId(), self.getName()));
        else
            msg.setFromName(self.getName());
        msg.setToCompany(toCompany);
        msg.setToId(toId);
        msg.setToName(toName);
        msg.setToType(talkType);
        msg.setTalkWithCompany(toCompany);
        msg.setTalkWithId(toId);
        msg.setTalkWithName(toName);
        msg.setTalkWithType(talkType);
        msg.setMsgType(msgType);
        // initVisible runs last, after the type and target are set.
        msg.setCountUnread(true);
        msg.initVisible();
        return msg;
    }

    public static MessageModel createMsgModelStatic(String toCompany, String toId, String toName, int talkType, int msgType, String content) {
        MessageModel msg = createMsgModelStatic(toCompany, toId, toName, talkType, msgType);
        msg.setContent(content);
        // The keyword is built after the content is set, because generateKeyword receives the
        // finished message.
        msg.setKeyword(BaseMessageModel.generateKeyword(msg, ModuleApiManager.getAuthApi().getLoginInfo().getUserId()));
        return msg;
    }


    @Override
    protected void onError(Throwable throwable) {
        // Network errors are logged only when the compile-time flag is on.
        if (ATCompileUtil.LOG_NETWORK_ERROR) {
            LogNetworkInfo.log(throwable, currentServerUri);
        }
        try {
            // Only throwables that SwitchServerInterceptor accepts cause a switch. An empty result
            // keeps the current address, and failures while switching are printed so super.onError
            // still runs.
            if (SwitchServerInterceptor.isTrySwitchThrowable(throwable)) {
                String otherUri = SwitchServerInterceptor.trySwitchServer(currentServerUri);
                if (!TextUtils.isEmpty(otherUri))
                    currentServerUri = otherUri;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onError(throwable);
    }

    @Override
    public void sendMessageReadedInstruct(MessageReadedInstructModel messageReadedInstructModel) {
        try {
            // The success override runs after the package's own success handling and then saves
            // each listed local message again.
            MessageReadedSendPackage sendPackage = new MessageReadedSendPackage(this, messageReadedInstructModel) {
                @Override
                protected void success() {
                    super.success();
                    //接收者ID为空或为当前用户时，不做本地更新
                    if (TextUtils.isEmpty(messageReadedInstructModel.getMsgSendToId())
                            || messageReadedInstructModel.getMsgSendToId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()))
                        return;
                    if (TextUtils.isEmpty(messageReadedInstructModel.getReadMsgIds()))
                        return;
                    // The ids are comma-separated. For example, "a,b" gives two lookups, and ids
                    // with no local row are skipped.
                    String[] msgIds = messageReadedInstructModel.getReadMsgIds().split(",");
                    for (String msgId : msgIds) {
                        DMessageModel msg = DMessageModel.getById(msgId);
                        if (msg != null) {
                            msg.save();
                        }
                    }
                }
            };
            // Retries never run out, so the instruction stays queued until a receipt removes it.
            sendPackage.setMaxTryCount(Integer.MAX_VALUE);
            sendPackage(sendPackage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendNeedRetryMessages() {
        List<DMessageModel> msgs = DMessageModel.getNeedRetryMessages();
        // Each message is sent on its own, so one failure is printed and the rest still go out.
        for (DMessageModel msg : msgs) {
            try {
                sendPackage(new MessageSendPackage(msg.toAAModel()));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 重发回执未成功的消息
     **/
    public void resendEnsureSuccessPackage() {
        List<DSendPackage> list = DSendPackage.getList();
        for (DSendPackage bdModel : list) {
            try {
                // Packages are stored as Base64-serialized objects. If one cannot be restored or
                // sent, its row is deleted so it is never retried.
                SendPackage sendPackage = (SendPackage) SerializeUtil.objectFromBase64(bdModel.getPackageModel());
                sendPackage(sendPackage);
            } catch (Throwable e) {
                e.printStackTrace();
                bdModel.delete();
            }
        }
    }

    public void receiveMessageReadedInstructReceipt(String msgId) {
        // The database is marked first, so a restart will not resend this instruction even if no
        // queued package matches.
        MessageReadedInstructModel.sended(msgId);
        synchronized (pkgList) {
            Iterator<SendPackage> pkgItr = pkgList.iterator();
            while (pkgItr.hasNext()) {
                SendPackage tmpPkg = pkgItr.next();
                if (!(tmpPkg instanceof MessageReadedSendPackage)) continue;
                MessageReadedSendPackage readedSendPackage = (MessageReadedSendPackage) tmpPkg;
                MessageReadedInstructModel readedInstructModel = readedSendPackage.getMessageReadedInstructModel();
                // Only the first queued package whose instruction has this msgId is removed.
                if (readedInstructModel.getMsgId().equals(msgId)) {
                    pkgItr.remove();
                    return;
                }
            }
        }
    }

    @Override
    public void sendDMessage(DMessageModel msg, Method.Action1<MessageReceiptModel> success, Method.Action1<MessageReceiptModel> fail) {
        // The wrappers tell the message content about the outcome before calling the caller's
        // callbacks, so the content reacts even when the caller passes null callbacks.
        MessageContent messageContent = msg.getMessageContent();
        Method.Action1<MessageReceiptModel> successCallbackWrapper = new Method.Action1<MessageReceiptModel>() {
            @Override
            public void invoke(MessageReceiptModel p) {
                messageContent.onMessageSendSuccess();
                if (success != null) success.invoke(p);
            }
        };
        Method.Action1<MessageReceiptModel> failCallbackWrapper = new Method.Action1<MessageReceiptModel>() {
            @Override
            public void invoke(MessageReceiptModel p) {
                messageContent.onMessageSendFail();
                // The caller's fail callback runs before any toast. A null receipt, as in local
                // failures below, ends the handling after that.
                if (fail != null) fail.invoke(p);
                if (p == null) return;
                // Known server error codes get their own localized toast. The first also requests
                // the user count for the conversation.
                if ("80000001".equals(p.getErrorCode())) {
                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.number_of_people_in_the_department_exceeds_s_unable_to_initiate_chat), Toast.LENGTH_SHORT);
                    ModuleApiManager.getContactApi().requestUserCount(msg.getTalkWithId(), null);
                } else if ("80000002".equals(p.getErrorCode())) {
                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.send_failed_the_other_party_has_rejected_your_message), Toast.LENGTH_SHORT);
                } else if ("80000003".equals(p.getErrorCode())) {
                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.exceeds_the_maximum_number_of_words_that_can_be_sent), Toast.LENGTH_SHORT);
                } else {
                    // Any other error shows the server's own text, but only when both the code and
                    // the text are present.
                    if (!TextUtils.isEmpty(p.getErrorCode()) && !TextUtils.isEmpty(p.getContent()))
                        BaseApplication.Instance.postToast(p.getContent(), Toast.LENGTH_SHORT);
                }
            }
        };

        final Method.Action1<DMessageModel> sendAction = new Method.Action1<DMessageModel>() {
            @Override
            public void invoke(final DMessageModel msg) {
                try {
                    // With an encryptor, the encrypted form of the content is set on the message
                    // before interceptors or sending see it.
                    if (messageEncryptor != null) {
                        //加密
                        MessageContent messageContent = msg.getMessageContent();
                        msg.setEncryptedContent(messageContent.encrypt());
                    }

                    final Method.Action1<Throwable> callback = new Method.Action1<Throwable>() {
                        @Override
                        public void invoke(Throwable ex) {
                            try {
                                // An interceptor reports failure by passing a non-null throwable.
                                // The message is then marked failed with status 2, and fail gets a
                                // null receipt.
                                if (ex != null) throw ex;
                                LinkMessageClient.super.sendMessage(msg.toAAModel(), successCallbackWrapper, failCallbackWrapper);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                sendedResult(msg.toAAModel(), 2);
                                if (failCallbackWrapper != null)
                                    failCallbackWrapper.invoke(null);
                            }
                        }
                    };
                    boolean isIntercepted = false;
                    // The first interceptor that returns true owns the callback and must invoke it
                    // later. Interceptors after it are not asked.
                    for (Method.Func2<DMessageModel, Method.Action1<Throwable>, Boolean> sendMsgInterceptor : sendMsgInterceptors) {
                        isIntercepted = sendMsgInterceptor.invoke(msg, callback);
                        if (isIntercepted)
                            break;
                    }
                    // With no interceptor, or none claiming the message, the message is sent at
                    // once on the current thread.
                    if (!isIntercepted)
                        callback.invoke(null);
                } catch (Throwable e) {
                    e.printStackTrace();
                    sendedResult(msg.toAAModel(), 2);
                    if (failCallbackWrapper != null)
                        failCallbackWrapper.invoke(null);
                }
            }
        };
        // Content that is already prepared is sent on the caller's thread. Otherwise doPrepare
        // runs on a new thread before sending.
        if (messageContent.isPrepareSend()) {
            sendAction.invoke(msg);
        } else {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        messageContent.doPrepare();
                        sendAction.invoke(msg);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        try {
                            // A failure while preparing marks the message failed with status 2.
                            // Errors raised by that reporting are only printed.
                            sendedResult(msg.toAAModel(), 2);
                            if (failCallbackWrapper != null)
                                failCallbackWrapper.invoke(null);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    public void deleteMessage(String msgId) {
        try {
            Method.ActionE action = new Method.ActionE() {
                @Override
                public void invoke() throws Exception {
                    // Removes every queued message package with this msgId, not just the first.
                    synchronized (pkgList) {
                        Iterator<SendPackage> pkgItr = pkgList.iterator();
                        while (pkgItr.hasNext()) {
                            SendPackage tmpPkg = pkgItr.next();
                            if (!(tmpPkg instanceof MessageSendPackage)) continue;
                            MessageSendPackage msgPkg = (MessageSendPackage) tmpPkg;
                            BaseMessageModel msg = msgPkg.getMsgModel();
                            if (msg.getMsgId().equals(msgId)) {
                                pkgItr.remove();
                            }
                        }
                    }
                }
            };
            // On the main thread the scan moves to a computation thread, so the caller does not
            // wait for the pkgList lock. Otherwise it runs right away.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                        try {
                            action.invoke();
                            emitter.onComplete();
                        } catch (Throwable e) {
                            e.printStackTrace();
                            emitter.onError(e);
                        }
                    }
                }).subscribeOn(Schedulers.computation()).subscribe(new EmptyNextAction(), new EmptyThrowableAction());
            } else {
                action.invoke();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendMessage(BaseMessageModel msg, Method.Action1<MessageReceiptModel> success, Method.Action1<MessageReceiptModel> fail) {
        super.sendMessage(msg, success, fail);
    }

    @Override
    public boolean isStopped() {
        // Only the Stop state counts. UnConnect, after a lost connection, is not stopped.
        return getClientState() == Client.State.Stop;
    }

    @Override
    public void revokeMessage(final BaseMessageModel msg, final Method.Action cbSuccess, final Method.Action1<String> cbFail) {
        try {
            String toCompany;
            String toId;
            String toName;
            // Group and org revokes go to the conversation. Otherwise the target is the original
            // message's sender fields.
            if (msg.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP || msg.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_ORG) {
                toCompany = msg.getTalkWithCompany();
                toId = msg.getTalkWithId();
                toName = msg.getTalkWithName();
            } else {
                toCompany = msg.getFromCompany();
                toId = msg.getFromId();
                toName = msg.getFromName();
            }
            // The payload is a JSON object holding only the revoked message's id, sent as a hidden
            // message of type 67.
            JsonObject content = new JsonObject();
            content.addProperty("msgId", msg.getMsgId());
            BaseMessageModel revokeMsg = createMsgModel(
                    toCompany, toId, toName
                    , msg.getTalkWithType(), 67, content.toString());
            revokeMsg.setIsVisible(false);
            revokeMsg.setHint4OldClient(false);
            SendPackage pkg = new MessageSendPackage(revokeMsg) {
                @Override
                protected void success() {
                    super.success();
                    // The receipt is checked on a new thread, and only when at least one callback
                    // is given. A missing or unsuccessful receipt calls cbFail with the server
                    // text, or with a localized message when there is no receipt.
                    if (cbSuccess != null || cbFail != null) {
                        new Thread() {
                            @Override
                            public void run() {
                                if (receiptModel != null && receiptModel.isSuccess()) {
                                    if (cbSuccess != null)
                                        cbSuccess.invoke();
                                } else {
                                    String errorMsg;
                                    if (receiptModel == null) {
                                        errorMsg = UITools.getLocaleTextResource(R.string.unknown_error_msg_receipt_empty);
                                    } else {
                                        errorMsg = receiptModel.getContent();
                                    }
                                    if (cbFail != null)
                                        cbFail.invoke(errorMsg);
                                    return;
                                }
                            }
                        }.start();
                    }
                }
            };
            sendPackage(pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IMessageEncryptor createMessageEncryptor() {
        // Only the value "islab" gives an encryptor. Any other value leaves messages unencrypted.
        if ("islab".equals(ATCompileUtil.ATMessageCenter.MESSAGE_ENCRYPTOR)) {
            return new MessageEncryptorIslab();
        }
        return null;
    }

    @Override
    public void sendEnsureSuccessPackage(EnsureSuccessSendPackage pkg) {
        try {
            // The row is saved before sending so the package survives a restart and is resent by
            // start(). removeAfterReply deletes the row once a reply matches.
            DSendPackage dSendPackage = new DSendPackage();
            dSendPackage.setId(pkg.getId());
            dSendPackage.setCreateTime(new Date());
            dSendPackage.setPackageModel(SerializeUtil.objectToBase64(pkg));
            dSendPackage.save();
            sendPackage(pkg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServerConfigChanged() {
        // The next getServerUri call then reads the new configuration.
        currentServerUri = null;
    }

    public void removeAfterReply(Method.Func1<SendPackage, Boolean> isReplyed) {
        // Removes every queued package that the predicate accepts. A null result counts as not
        // replied. Receipt-tracked packages also lose their database row, so they are not resent.
        synchronized (pkgList) {
            Iterator<SendPackage> pkgItr = pkgList.iterator();
            while (pkgItr.hasNext()) {
                SendPackage pkg = pkgItr.next();
                if (Boolean.TRUE.equals(isReplyed.invoke(pkg))) {
                    pkgItr.remove();
                    if (pkg instanceof EnsureSuccessSendPackage) {
                        EnsureSuccessSendPackage ensureSuccessSendPackage = (EnsureSuccessSendPackage) pkg;
                        DSendPackage.delete(ensureSuccessSendPackage.getId());
                    }
                }
            }
        }
    }

    public static void registSendMsgInterceptor(Method.Func2<DMessageModel, Method.Action1<Throwable>, Boolean> packageInterceptor) {
        // Takes effect for every instance and for all later sends, and the registration cannot be
        // undone here.
        sendMsgInterceptors.add(packageInterceptor);
    }
}
