/*
 * Lists what the app uses of the message link: starting, stopping and reconnecting it, sending
 * packages and messages with receipt callbacks, revoking, deleting, replying to and marking
 * messages read, server time, connection state, the encryptor and logout. T is the package type
 * sendPackage accepts.
 */
package com.quaviro.sled.tcp.link;

import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.MessageReadedInstructModel;
import com.quaviro.sled.tcp.link.encrypt.IMessageEncryptor;
import com.quaviro.sled.tcp.link.receive.MessageReceiptModel;
import com.quaviro.sled.tcp.link.send.EnsureSuccessSendPackage;
import com.quaviro.sled.util.Method;

/** What the app uses of the message link held by MessageService. */
public interface ILinkMessageClient<T> {
    void start();

    void stopRun();

    boolean isStopped();

    void reconnect();

    void sendPackage(T pkg);

    void sendDMessage(DMessageModel msg, Method.Action1<MessageReceiptModel> success, Method.Action1<MessageReceiptModel> fail);

    void sendMessage(BaseMessageModel msg, Method.Action1<MessageReceiptModel> success, Method.Action1<MessageReceiptModel> fail);

    BaseMessageModel createMsgModel(String toCompany, String toId, String toName, int talkType, int msgType, String content);

    void cancelMessage(BaseMessageModel msg, Method.Action cbSuccess, Method.Action1<String> cbFail);

    void deleteMessage(String msgId);

    void sendMessageReply(String msgId);

    void sendMessageReadedInstruct(MessageReadedInstructModel messageReadedInstructModel);

    void sendEnsureSuccessPackage(EnsureSuccessSendPackage pkg);

    long getCurrentServerTime();

    ConnectionState getConnectionState();

    IMessageEncryptor getMessageEncryptor();

    void logout(Method.Action success, Method.Action fail);

    void onServerConfigChanged();
}
