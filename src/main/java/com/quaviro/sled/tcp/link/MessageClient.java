/*
 * Adds the message protocol on top of Client's socket and send loop. After a connection opens, the
 * verify package is written at once; queued packages and heartbeats wait until serverOk is called,
 * and every state change except to Connected clears that again. Each received frame is handed by
 * command code to a handler class built by reflection with this client and the frame. Sends report
 * through sendedResult and callbacks, logout writes its frame under the shared write lock and
 * stops the link, and a per-user preference records whether offline messages were fully received.
 */
package com.quaviro.sled.tcp.link;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.MessageReadedInstructModel;
import com.quaviro.sled.tcp.Client;
import com.quaviro.sled.tcp.link.receive.BaseHandler;
import com.quaviro.sled.tcp.link.receive.HeartbeatReceiptHandler;
import com.quaviro.sled.tcp.link.receive.MessageReceiptHandler;
import com.quaviro.sled.tcp.link.receive.MessageReceiptModel;
import com.quaviro.sled.tcp.link.receive.OffLineMessageHandler;
import com.quaviro.sled.tcp.link.receive.ReceiveMessageHandler;
import com.quaviro.sled.tcp.link.receive.TokenInvalidHandler;
import com.quaviro.sled.tcp.link.send.EnsureSuccessSendPackage;
import com.quaviro.sled.tcp.link.send.HeartbeatSendPackage;
import com.quaviro.sled.tcp.link.send.LogoutSendPackage;
import com.quaviro.sled.tcp.link.send.MessageSendPackage;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.tcp.send.SendPackage;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * The message protocol over a Client: verify after connecting, heartbeats once the server said
 * ok, and one handler class per received command code.
 * Command codes: 3 message, 4 message receipt, 6 heartbeat, 8 logout, 11 verify, 12 token
 * invalid, 101 offline messages, 102 more offline messages (LinkMessageClient adds the rest).
 */
public abstract class MessageClient extends Client {
    public static final byte CMD_MESSAGE = 3;
    public static final byte CMD_MESSAGE_RECEIPT = 4;
    public static final byte CMD_HEARTBEAT = 6;
    public static final byte CMD_LOGOUT = 8;
    public static final byte CMD_TOKEN_INVALID = 12;
    public static final byte CMD_OFFLINE_MESSAGES = 101;
    /**
     * Page size the offline request asks for; a smaller batch is the last one. A page is one frame,
     * whose part count is one byte, so a page holds at most 255 messages.
     */
    public static final int OFFLINE_PAGE_SIZE = 255;

    /**
     * SharedPreferences file holding the per-user "logined_" flags.
     */
    protected static final String PREF_NAME = "message_client";

    protected String curUserId;
    /**
     * Filled by initHandlerMap before the threads start; a subclass overriding initHandlerMap must
     * call super to keep these codes.
     */
    protected final Map<Byte, Class<? extends BaseHandler>> handlerClassMap = new HashMap<Byte, Class<? extends BaseHandler>>();
    /**
     * Set by serverOk and cleared by changeState; doOnce sends nothing while it is false.
     */
    protected volatile boolean isServerOk;
    /**
     * Milliseconds between heartbeats, counted from the last heartbeat or from serverOk.
     */
    protected long heartbeatInterval = 30 * 1000;
    protected long lastHeartbeatTime;
    /** Server clock minus local clock, in milliseconds. */
    protected volatile long serverTimeOffset;

    protected MessageClient() {
        super();
    }

    @Override
    public synchronized void start() {
        // The map is filled before the threads start, because the reader thread looks codes up in
        // it.
        initHandlerMap();
        super.start();
    }

    protected void initHandlerMap() {
        handlerClassMap.put(CMD_MESSAGE, ReceiveMessageHandler.class);
        handlerClassMap.put(CMD_MESSAGE_RECEIPT, MessageReceiptHandler.class);
        handlerClassMap.put(CMD_HEARTBEAT, HeartbeatReceiptHandler.class);
        handlerClassMap.put(CMD_TOKEN_INVALID, TokenInvalidHandler.class);
        handlerClassMap.put(CMD_OFFLINE_MESSAGES, OffLineMessageHandler.class);
    }

    abstract SendPackage generateSocketVerifySendPackage() throws Exception;

    @Override
    protected void afterConnected() throws Exception {
        // Runs on the send thread right after the state became Connected.
        socketVerify();
    }

    /** Writes the verify package at once, ahead of anything queued. */
    public void socketVerify() throws Exception {
        // Bypasses the queue, since doOnce holds queued packages back until the server is ok; a
        // queued verify would never be sent. outStreamWrite takes the write lock.
        outStreamWrite(generateSocketVerifySendPackage());
    }

    @Override
    protected void changeState(State newState) {
        // Connecting on every new attempt clears the acceptance, so each connection must be
        // verified again before queued packages flow.
        if (newState != State.Connected)
            isServerOk = false;
        super.changeState(newState);
    }

    /** Queued packages go out only after the server accepted the verify package. */
    @Override
    protected void doOnce() throws Exception {
        // Also holds back heartbeats: until the server answers, the verify package is the only
        // thing written.
        if (!isServerOk)
            return;
        // E.g. with 30000 ms and the last heartbeat at t, the next one is queued on the first loop
        // after t + 30000, before the queue is processed.
        if (System.currentTimeMillis() - lastHeartbeatTime > heartbeatInterval)
            sendHeartbeat();
        super.doOnce();
    }

    public void sendHeartbeat() {
        // The time is taken when the heartbeat is queued, not when it is written.
        lastHeartbeatTime = System.currentTimeMillis();
        sendPackage(new HeartbeatSendPackage());
    }

    public void serverOk() {
        // Restarts the heartbeat clock, so the first heartbeat comes a full interval after
        // acceptance.
        isServerOk = true;
        lastHeartbeatTime = System.currentTimeMillis();
    }

    @Override
    protected void receivePackage(ReceivePackage receivePackage) {
        Class<? extends BaseHandler> handlerClass = handlerClassMap.get(receivePackage.getCommandCode());
        // An unknown code is only logged; the connection stays up.
        if (handlerClass == null) {
            LogPrint.debug("TCP", "no handler for command " + receivePackage.getCommandCode());
            return;
        }
        try {
            BaseHandler handler = createHandler(handlerClass, receivePackage);
            handler.handle();
        } catch (Exception e) {
            // Client's reader loop catches and prints this, so one failing handler does not close
            // the connection.
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes the first public two-argument constructor found whose first parameter accepts this
     * client and whose second can hold a ReceivePackage, so a handler may declare a MessageClient
     * subclass as its first parameter. Without one, NoSuchMethodException ends in the
     * RuntimeException of receivePackage.
     */
    protected BaseHandler createHandler(Class<? extends BaseHandler> handlerClass, ReceivePackage receivePackage) throws Exception {
        for (Constructor<?> constructor : handlerClass.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length == 2 && types[0].isInstance(this) && types[1].isAssignableFrom(ReceivePackage.class))
                return (BaseHandler) constructor.newInstance(this, receivePackage);
        }
        throw new NoSuchMethodException(handlerClass.getName() + "(MessageClient, ReceivePackage)");
    }

    public long getCurrentServerTime() {
        // E.g. local 1000 with offset 250 gives 1250.
        return System.currentTimeMillis() + serverTimeOffset;
    }

    public void setServerTime(long serverTime) {
        // E.g. server 5000 while local is 4800 gives offset 200, which later calls keep as the
        // local clock moves.
        serverTimeOffset = serverTime - System.currentTimeMillis();
    }

    /**
     * Queues a message; its receipt decides the result: status 3 and success, otherwise status 2
     * and fail (with a null receipt when it never got one).
     */
    public void sendMessage(final BaseMessageModel msg, final Method.Action1<MessageReceiptModel> success, final Method.Action1<MessageReceiptModel> fail) {
        try {
            // Each outcome runs super first, then sendedResult, then the caller's callback, so the
            // callback runs after the status is recorded.
            MessageSendPackage pkg = new MessageSendPackage(msg) {
                @Override
                protected void success() {
                    super.success();
                    // A receipt that reports failure also takes the failure path, and fail then
                    // gets that receipt.
                    if (receiptModel != null && receiptModel.isSuccess()) {
                        sendedResult(msg, 3);
                        if (success != null)
                            success.invoke(receiptModel);
                    } else {
                        sendedResult(msg, 2);
                        if (fail != null)
                            fail.invoke(receiptModel);
                    }
                }

                @Override
                protected void fail() {
                    super.fail();
                    sendedResult(msg, 2);
                    if (fail != null)
                        fail.invoke(null);
                }
            };
            sendPackage(pkg);
        } catch (Exception e) {
            e.printStackTrace();
            sendedResult(msg, 2);
            if (fail != null)
                fail.invoke(null);
        }
    }

    public void cancelMessage(BaseMessageModel msg, Method.Action cbSuccess, Method.Action1<String> cbFail) {
        revokeMessage(msg, cbSuccess, cbFail);
    }

    /** Tells the server this device logs out, then stops the link. */
    public void logout(Method.Action success, Method.Action fail) {
        // Logout is written straight to the socket, so it needs an open connection; otherwise only
        // fail runs and the link keeps running.
        if (getClientState() != State.Connected || out == null) {
            if (fail != null)
                fail.invoke();
            return;
        }
        try {
            byte[] data = new LogoutSendPackage().pack();
            // Holding writeLock keeps these bytes from mixing with a frame the send loop writes at
            // the same time.
            synchronized (writeLock) {
                out.write(data, 0, data.length);
                out.flush();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (fail != null)
                fail.invoke();
            return;
        }
        // Stops only after the frame is flushed; Stop closes the socket, ends the send loop and is
        // never left again.
        changeState(State.Stop);
        if (success != null)
            success.invoke();
    }

    public void receiveMessage(BaseMessageModel msg) throws Exception {
        // Only moves the server clock forward; e.g. estimate 1000 and send time 1200 raise the
        // offset by 200, while earlier send times change nothing.
        if (msg.getSendTime() > getCurrentServerTime())
            setServerTime(msg.getSendTime());
    }

    /** All offline messages are in: later verify packages are no first login of this user. */
    public void receiveOffLineMsgEnd() {
        // Nothing is recorded while curUserId is null.
        if (curUserId != null)
            getPreferences().edit().putBoolean("logined_" + curUserId, true).apply();
    }

    public static boolean isFirstLogin(String userId) {
        // True until the flag for this user id has been stored; each user has its own key.
        return !getPreferences().getBoolean("logined_" + userId, false);
    }

    protected static SharedPreferences getPreferences() {
        return BaseApplication.Instance.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Called with 3 when a sent message is confirmed and with 2 when it failed.
     */
    public abstract void sendedResult(BaseMessageModel msg, int state);

    public abstract BaseMessageModel createMsgModel(String toCompany, String toId, String toName, int talkType, int msgType, String content);

    public abstract BaseMessageModel cloneMsgModel(BaseMessageModel baseMessageModel);

    public abstract BaseMessageModel generateUnregistMsg(BaseMessageModel srcMsg);

    public abstract void offLine(BaseMessageModel srcMsg);

    public abstract void updateToken() throws Exception;

    public abstract BaseMessageModel parseJsonToMessage(String json) throws Exception;

    public abstract void setPcOnline(boolean online);

    public abstract void sendMessageReply(String msgId);

    public abstract void sendMessageReadedInstruct(MessageReadedInstructModel messageReadedInstructModel);

    public abstract void receiveMessageReadedInstructReceipt(String msgId);

    public abstract void deleteMessage(String msgId);

    public abstract void revokeMessage(BaseMessageModel msg, Method.Action cbSuccess, Method.Action1<String> cbFail);

    public abstract void sendEnsureSuccessPackage(EnsureSuccessSendPackage pkg);

    public abstract void removeAfterReply(Method.Func1<SendPackage, Boolean> isReplyed);

    public abstract boolean isStopped();
}
