/*
 * Bridges message events on the event bus to the APNS message processor, fetched on every call. A
 * new incoming message is bound to the logged-in user and dropped if it was sent no later than the
 * conversation's clear time. Otherwise it is decrypted when the client has an encryptor. A message
 * not yet in the database is processed as new. One that is already stored may update read state
 * and is passed back to MessageService by id.
 */
package com.quaviro.sled.module;

import android.content.Intent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.apns.APNSMessageProcessor;
import com.quaviro.sled.eventbus.event.message.ClearMessageNotificationEvent;
import com.quaviro.sled.eventbus.event.message.MessageSendResultEvent;
import com.quaviro.sled.eventbus.event.message.ProcessNewMessageEvent;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.MessageContent;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.tcp.link.encrypt.IMessageEncryptor;
import com.quaviro.sled.util.LogPrint;
import com.google.common.eventbus.Subscribe;

public class MessageClientHandler {
    protected APNSMessageProcessor getMessageProcessor() {
        return APNSMessageProcessor.getInstance(BaseApplication.Instance);
    }

    @Subscribe
    public void messageSendResult(MessageSendResultEvent messageSendResultEvent) {
        DMessageModel msg = messageSendResultEvent.getMsg();
        if (msg == null) return;
        getMessageProcessor().processSendResult(msg);
    }

    @Subscribe
    public void receiveNewMessage(ProcessNewMessageEvent processNewMessageEvent) {
        try {
            final DMessageModel msg = processNewMessageEvent.getMsg();
            if (msg == null) return;
            DChatConversationModel chatConversationModel;
            String currLoginUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
            msg.initWithCurrUser(currLoginUserId);
            if ((chatConversationModel = ChatConversationManager.getInstance().find(msg.getTalkWithId())) != null
                    && chatConversationModel.getMsgClearTime() != null) {
                // A send time equal to the clear time is also dropped. For example, with a clear
                // time of 10:00:00, a message sent at 10:00:00 is ignored and one sent at 10:00:01
                // is kept.
                if(!msg.getSendTime().after(chatConversationModel.getMsgClearTime())) {
                    LogPrint.debug("ignore msg when sendTime not after clearTime ,msgId:" + msg.getMsgId());
                    return;
                }
            }

            IMessageEncryptor encryptor = MessageService.getClient().getMessageEncryptor();
            // The ciphertext is kept in encryptedContent while content becomes plaintext, so later
            // steps read plain text and the encrypted form is still stored.
            if (encryptor != null) {
                String encryptContent = msg.getContent();
                MessageContent messageContent = msg.getMessageContent();
                String decryptContent = messageContent.decrypt();
                msg.setContent(decryptContent);
                msg.setEncryptedContent(encryptContent);
            }

            String msgId = msg.getMsgId();
            DMessageModel dbExistsMsg = DMessageModel.getById(msgId);
            if (dbExistsMsg == null) {
                getMessageProcessor().process(msg);
            } else {
                // A repeated message that is already read and came from someone else marks the
                // conversation read up to its send time.
                if (msg.isRead() && !msg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                    ModuleApiManager.getMsgCenterApi().setTargetTalkWithIdMessageReadedWithTime(msg.getTalkWithId(), msg.getSendTime().getTime());
                }

                // The intent is handed straight to MessageService.onStartCommandStatic rather than
                // sent through the system. It carries the message id so the repeat can be handled
                // there.
                Intent intent = new Intent(CommonStatic.ACTION_APNS_SEND_RPNTF_SERVICE);
                intent.setPackage(BaseApplication.Instance.getPackageName());
                intent.putExtra("msgId", msgId);
                MessageService.onStartCommandStatic(intent);
            }
        }catch (Throwable ex) {
            ex.printStackTrace();
            // Failures are printed and rethrown unchecked, so they leave the subscriber instead of
            // being swallowed here.
            throw new RuntimeException(ex);
        }
    }

    @Subscribe
    public void cancelNotification(ClearMessageNotificationEvent clearMessageNotificationEvent) {
        getMessageProcessor().cancelNotification();
    }
}
