/*
 * Gives the app one entry point for chat messaging. It builds outgoing text, image and file
 * messages for the logged-in user, saves and sends them through MessageHelper, then opens the chat
 * screen. It also keeps read state, pins and deletions in step across the message store,
 * ChatConversationManager and the launcher badge, and decides whether a user, group, account or
 * organization may be messaged. Most state lives in shared singletons and database tables, not in
 * this object. Read-state methods update stored messages first, then the conversation, then call
 * notifyMessageReaded, which reads the manager's unread total.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.message.view.fragment.AutoDownloadMsgFileFragment;
import com.quaviro.message.view.fragment.ChatCombineMessageListFragment;
import com.quaviro.message.view.fragment.ChatFragment;
import com.quaviro.message.view.fragment.ChatResFileFragment;
import com.quaviro.message.view.fragment.ChatResImageAndVideoFragment;
import com.quaviro.message.view.fragment.ChatResourcesFragment;
import com.quaviro.message.view.fragment.SearchChatMessageMainFragment;
import com.quaviro.message.view.messagecontent.MessageContentViewFactoryImpl;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.LocationShare.LocationShareHelper;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.ChatFragmentActivity;
import com.quaviro.sled.activity.ChatFragmentInstanceActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.SearchMessageMainActivity;
import com.quaviro.sled.apns.APNSMessageProcessor;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.fragment.MessageCenterFragment;
import com.quaviro.sled.http.MessageService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMessageModel_Table;
import com.quaviro.sled.model.DMsgStickModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DeleteAfterReadMessageModel;
import com.quaviro.sled.model.EmailInboxModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.RegionEnterprisesModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.ComplexMessageContent;
import com.quaviro.sled.model.message.FileMessageContent;
import com.quaviro.sled.module.empty.EmptyApi;
import com.quaviro.sled.module.message.IMessageContentViewFactory;
import com.quaviro.sled.module.messageCenterApi.IMessageCenterApi;
import com.quaviro.sled.module.messageCenterApi.ShareToModel;
import com.quaviro.sled.msg.clean.HistoryMessageCleaner;
import com.quaviro.sled.msgctr.CalibrationUnreadCount;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.msgctr.StartVideoCall;
import com.quaviro.sled.msgctr.StartVoiceCall;
import com.quaviro.sled.plugin.ChatRtcPlugin;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageOperateApi;
import com.quaviro.sled.tcp.link.receive.MessageReceiptModel;
import com.quaviro.sled.tcp.link.send.DeleteConversationSendPackage;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.BitmapUtils;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.RandomGUID;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.utils.ChatActionTipSharedPref;
import com.quaviro.sled.utils.GroupSilentMsgHelper;
import com.quaviro.sled.utils.MessageNotificationManager;
import com.quaviro.sled.utils.ShareToChatUtil;
import com.quaviro.sled.view.CommonDialog2;
import com.quaviro.sled.view.ProgressDialog;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.activation.MimeType;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, so every call works only through static helpers, singletons and the
 * database, and one instance can serve the whole app.
 */
public class MessageCenterApi extends EmptyApi implements IMessageCenterApi{

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public String getModuleName() {
        return "";
    }

    @Override
    public void goToActivityChat(Context context, String company, String id, String name, int targetType) {
        // Uses makeChatIntent so the extras match what ChatFragment reads in every entry path;
        // this overload adds no showUnreadCount flag.
        Intent intent = makeChatIntent(context, company, id, name, targetType);
        context.startActivity(intent);
    }

    @Override
    public void goToActivityChat(Activity activity, String company, String id, String name, int targetType, boolean showUnreadCount) {
        Intent intent = makeChatIntent(activity, company, id, name, targetType);
        // Only this overload sets showUnreadCount, so chats opened through the Context overload
        // carry no value for it.
        intent.putExtra("showUnreadCount", showUnreadCount);
        activity.startActivity(intent);
    }

    @Override
    public boolean syncAppMessageData() {
        // Reports success without fetching anything, so callers that wait on this sync continue at
        // once.
        return true;
    }

    @Override
    public void setAppMsgIcon(ImageView view, String msg_code) {}

    @Override
    public void emailNotify(Context context, List<EmailInboxModel> emailInboxModels) {
        for(int i = 0; i < emailInboxModels.size(); i++) {

        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void sendMsg(final Activity activity, final String talkCompany, final String talkId, final String talkName, final int talkType, String content, List<Pair<String, Uri>> pathArr, MimeType mimeType) {
        //有文本内容时按文本消息发送
        if (!TextUtils.isEmpty(content)) {
            // Any non-empty text wins: the message goes out as plain text and pathArr and mimeType
            // are ignored, even when attachments are also given.
            sendTxtMessage(activity, talkCompany, talkId, talkName, talkType, content);
            return;
        }

        // A missing MIME type or an empty path list ends the call silently, without sending and
        // without opening the chat.
        if (mimeType == null || pathArr==null || pathArr.size()<=0)
            return;
        // Only the primary part decides the route, so "image/png" and "image/jpeg" both take the
        // image branch and every other primary type is sent as a generic file.
        final String type = mimeType.getPrimaryType();
        if (type == null )
            return;
        LogPrint.debug("type: " + type);

        if (type.equals("image")) {
            // Only the first pair is used, for images and for files alike; later entries in
            // pathArr are never sent.
            sendImgMessage(activity, talkCompany, talkId, talkName,talkType, pathArr.get(0));
            return;
        }

        // The non-image route needs a real file path in first; a pair that holds only a content
        // Uri fails the exists check below and nothing is sent.
        final String path = pathArr.get(0).first;
        final File file = new File(path);
        if (!file.exists())
            return;

        // Type 3 is passed so the created content can be cast to FileMessageContent on the next
        // line; another type here would make that cast fail.
        final DMessageModel result = LinkMessageClient.createMsgModelStatic(talkCompany,  talkId, talkName, talkType, 3).toDModel();
        final FileMessageContent messageContent = (FileMessageContent) result.getMessageContent();
        messageContent.setSendFile(file);
        // The file set on the content object is copied back into the model, so the saved and sent
        // row knows which file to upload.
        result.refreshByMessageContent(messageContent);

        // No callbacks are passed, so success or failure of the send is not reported back to this
        // method; the chat is opened right after queuing.
        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(result, null, null);
        goToActivityChat(activity, talkCompany, talkId, talkName, talkType);
    }

    @Override
    public void sendTxtMessage(final Activity activity, final String talkCompany, final String talkId, final String talkName, final int talkType, String content) {
        // Type 1 marks a plain text message; sendMessage lets other callers choose a different
        // msgType with the same text path.
        sendMessage(activity, talkCompany, talkId, talkName, talkType, content, 1);
    }

    @Override
    public void sendMessage(final Activity activity, final String talkCompany, final String talkId, final String talkName, final int talkType, String content, int msgType) {
        // Blank or whitespace-only content is dropped without opening the chat, unlike the send
        // paths that open the chat after queuing.
        if (content == null || content.trim().equals(""))
            return;

        MessageModel msg = new MessageModel();
        RandomGUID randomGUID = new RandomGUID();
        // The message id is the MD5 form of a new RandomGUID, so every call gets a fresh id that
        // saveMessage can later use to spot duplicates.
        msg.setMsgId(randomGUID.valueAfterMD5);
        msg.setSendTime(System.currentTimeMillis());
        msg.setCreatedTime(System.currentTimeMillis());
        // The values set here describe the message as sent by this device and already read, so it
        // never counts toward the unread badge, with send status 1 set before any server receipt.
        msg.setIsReceived(0);
        msg.setSendStatus(1);
        msg.setIsRead(1);
        // Needs a logged-in user whose user model is loaded; sender id and name are taken from it
        // at the moment of sending.
        msg.setFromId(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId());
        msg.setFromName(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
        msg.setFromType(1);
        // Recipient and conversation partner are set to the same target, because for an outgoing
        // message the conversation is keyed by whoever receives it.
        msg.setToCompany(talkCompany);
        msg.setToId(talkId);
        msg.setToName(talkName);
        msg.setToType(talkType);

        msg.setTalkWithCompany(talkCompany);
        msg.setTalkWithId(talkId);
        msg.setTalkWithName(talkName);
        msg.setTalkWithType(talkType);

        msg.setContent(content);
        msg.setMsgType(msgType);
        // The keyword is derived from the finished message and the current user id, so it must be
        // computed after content and msgType are set.
        msg.setKeyword(MessageModel.generateKeyword(msg, ModuleApiManager.getAuthApi().getLoginInfo().getUserId()));

        // Saving and sending are handled by MessageHelper; the chat screen opens at once, without
        // waiting for the server.
        MessageHelper.saveAndSendMessage(msg.toDModel());
        this.goToActivityChat(activity, talkCompany, talkId, talkName, talkType);
    }

    @Override
    public void sendImgMessage(final Activity activity, final String company, final String talkId, final String talkName, final int talkType, final Pair<String, Uri> imgPath) {
        // A null pair or an empty path string ends the call; no chat is opened.
        if (imgPath ==null || TextUtils.isEmpty(imgPath.first)) return;
        File file = new File(imgPath.first);
        // Every image from the local or content-Uri route is recompressed to a new JPEG under the
        // message file directory, with a fresh generated name for each call.
        String pathOfImg = DirectoryUtil.getMsgFileDir(2);
        final String savePath = pathOfImg + "/" + DateUtil.generateFileName() + ".jpeg";
        if (file.exists()) {

            // The bitmap is decoded against the current display, then recompressed to savePath; if
            // compression fails, nothing is sent and the chat is not opened.
            Bitmap bitmap = BitmapUtils.getBitmap(imgPath.first, activity.getWindowManager().getDefaultDisplay());
            if (BitmapUtils.compressionBitmapAndSave(bitmap, savePath)) {
                File imgFile = new File(savePath);
                // With a null url, org.json drops the download_url key, so the content holds only
                // extension and file_name, e.g.
                // {"extension":"jpeg","file_name":"<generated>.jpeg"}.
                final String content = generateMsgDiskContent("jpeg", null, imgFile.getName());
                this.sendImageMsg(activity, company, talkId, talkName, talkType, content, savePath);
            }
        }
        else if (imgPath.first.startsWith("http")) { //网络图片
            // Remote images are not downloaded: the URL goes into the content as download_url and
            // is also used as the message's file and thumbnail path.
            String content = generateMsgDiskContent(FileUtil.getFileExtentions(imgPath.first), imgPath.first, FileUtil.getFileName(imgPath.first));
            this.sendImageMsg(activity, company, talkId, talkName, talkType, content, imgPath.first);
        } else if (imgPath.second != null){ //内容提供者图片(content:///media..)
            // Try-with-resources closes both the descriptor and the stream even when decoding or
            // saving throws.
            try (ParcelFileDescriptor parcelFileDescriptor = BaseApplication.Instance.getContentResolver().openFileDescriptor(imgPath.second, "r");
                 InputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {

                // An empty stream is skipped, so a Uri with no readable bytes sends nothing.
                if(fileInputStream.available() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
                    if (BitmapUtils.compressionBitmapAndSave(bitmap, savePath)) {
                        File imgFile = new File(savePath);
                        final String content = generateMsgDiskContent("jpeg", null, imgFile.getName());
                        this.sendImageMsg(activity, company, talkId, talkName, talkType, content, savePath);
                    }
                }
            } catch (Exception e) {
                // Any failure to open, decode or save the content Uri is only logged; no message
                // is sent and the chat is not opened.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the outgoing image message, setting the same sender and target fields as sendMessage,
     * with type 2 and a localized "image" keyword.
     */
    private void sendImageMsg(final Activity activity, final String company, final String talkId, final String talkName, final int talkType, String content, String imgPath) {
        MessageModel msg = new MessageModel();
        RandomGUID randomGUID = new RandomGUID();
        msg.setMsgId(randomGUID.valueAfterMD5);
        msg.setSendTime(System.currentTimeMillis());
        msg.setCreatedTime(System.currentTimeMillis());
        msg.setIsReceived(0);
        msg.setSendStatus(1);
        msg.setIsRead(1);
        msg.setFromId(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId());
        msg.setFromName(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
        msg.setFromType(1);
        msg.setToCompany(company);
        msg.setToId(talkId);
        msg.setToName(talkName);
        msg.setToType(talkType);

        msg.setTalkWithCompany(company);
        msg.setTalkWithId(talkId);
        msg.setTalkWithName(talkName);
        msg.setTalkWithType(talkType);

        msg.setContent(content);
        // The same path serves as file and thumbnail, so the chat can show the image before any
        // upload finishes.
        msg.setFilePath(imgPath);
        msg.setThumbnailPath(imgPath);
        msg.setKeyword(UITools.getLocaleTextResource(R.string.image));
        msg.setMsgType(2);

        MessageHelper.saveAndSendMessage(msg.toDModel());
        this.goToActivityChat(activity, company, talkId, talkName, talkType);
    }

    @Override
    public void sendDiskMessage(Activity activity, String talkCompany, String talkId, String talkName, int talkType, String diskId, String extension, String name, long size) {
        // A cloud-disk item is sent as a file message with the disk id in the download_url slot
        // and no local path.
        sendFileMessage(activity, talkCompany, talkId, talkName, talkType, diskId, null, extension, name, size);
    }


    @Override
    public void sendFileMessage(Activity activity, String talkCompany, String talkId, String talkName, final int talkType, String diskId, String localPath, String extension, String name, long size) {
        // The size is put into the content unless it is -1, the value the shorter
        // generateMsgDiskContent overload uses for "no size".
        String content = generateMsgDiskContent(extension, diskId, name, size);
        MessageModel msg = new MessageModel();
        RandomGUID randomGUID = new RandomGUID();
        msg.setMsgId(randomGUID.valueAfterMD5);
        msg.setSendTime(System.currentTimeMillis());
        msg.setCreatedTime(System.currentTimeMillis());
        msg.setIsReceived(0);
        msg.setSendStatus(1);
        msg.setIsRead(1);
        msg.setMsgId(randomGUID.valueAfterMD5);
        msg.setFromId(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId());
        msg.setFromName(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
        msg.setFromType(1);
        msg.setToCompany(talkCompany);
        msg.setToId(talkId);
        msg.setToName(talkName);
        msg.setToType(talkType);

        msg.setTalkWithCompany(talkCompany);
        msg.setTalkWithId(talkId);
        msg.setTalkWithName(talkName);
        msg.setTalkWithType(talkType);

        msg.setContent(content);
        msg.setFilePath(localPath);
        msg.setKeyword(UITools.getLocaleTextResource(R.string.file));
        msg.setMsgType(3);
        // Needs a non-null extension. The match is exact and case-sensitive, so "mp4" gives type 5
        // while "MP4" stays a type 3 file.
        if (extension.equals("mp4"))
            msg.setMsgType(5);

        MessageHelper.saveAndSendMessage(msg.toDModel());
        this.goToActivityChat(activity, talkCompany, talkId, talkName, talkType);
    }

    @Override
    public void gotoMessageMain(Context context) {
        // Opens the message list screen inside the generic fragment host activity.
        Intent intent = NormalFragmentActivity.makeIntent(context, MessageCenterFragment.class);
        context.startActivity(intent);
    }

    @Override
    public void gotoMessageMain(Context context, boolean isShowService) {
        Intent intent = NormalFragmentActivity.makeIntent(context, MessageCenterFragment.class);
        // Adds only the isShowService flag to what the one-argument overload sends.
        intent.putExtra("isShowService", isShowService);
        context.startActivity(intent);
    }

    @Override
    public boolean saveMessage(MessageModel amsg) {
        // Only send_time is loaded, because the row is needed just to detect a duplicate msg_id
        // and to compare send times.
        MessageModel dbModel = (MessageModel) new Select("send_time")
                .from(MessageModel.class)
                .where("msg_id=?", amsg.getMsgId())
                .executeSingle();
        // A new id is inserted and fed to the conversation manager inside one transaction. If the
        // save or the conversation update throws, the transaction is not marked successful and
        // endTransaction rolls both back.
        if (dbModel == null) {
            DMessageModel dmsg = amsg.toDModel();
            com.activeandroid.ActiveAndroid.beginTransaction();
            try {
                dmsg.save();
                DChatConversationModel chatConversation =  ChatConversationManager.getInstance().find(dmsg.getTalkWithId());
                //新起消息并且是群聊的不产生会话
                if(!(dmsg.getTalkWithType()==DChatConversationModel.TALK_WITH_TYPE_GROUP&&dmsg.getMsgType()==0&&chatConversation==null))
                    ChatConversationManager.getInstance().receiveMessage(dmsg);
                com.activeandroid.ActiveAndroid.setTransactionSuccessful();
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            } finally {
                com.activeandroid.ActiveAndroid.endTransaction();
            }
            // True means a new row was stored; every other path returns false.
            return true;
        } else if (amsg.getSendTime() < dbModel.getSendTime()) {
            new Update(MessageModel.class)
                    .set("send_time=?", Long.valueOf(amsg.getSendTime()))
                    .where("msg_id=?", amsg.getMsgId())
                    .execute();
            return false;
        }
        return false;
    }

    @Override
    public boolean saveMessage(DMessageModel msg) {
        // Messages already in DMessageModel form are saved by MessageHelper, without the duplicate
        // check above.
        return MessageHelper.saveMessage(msg);
    }

    @Override
    public void setTargetTalkWithIdMessageReadedWithTime(String id, long lastSendTime) {
        // Acts only when the oldest unread message was sent at or before lastSendTime. For
        // example, oldest unread at 5000 with lastSendTime 4000 does nothing and sends no
        // broadcast.
        DMessageModel firstUnreadedMsg = MessageOperateApi.getFirstUnreadedMessage(id);
        if(firstUnreadedMsg != null && firstUnreadedMsg.getSendTime().getTime() <= lastSendTime){
            MessageOperateApi.setTargetTalkWithIdDataReadedWithTime(id, lastSendTime);
            DChatConversationModel chatConversationModel =  ChatConversationManager.getInstance().find(id);
            if(chatConversationModel!=null) {
                // The unread count is recomputed from the store after the bulk update, not
                // decremented, so it stays exact; auto-read tags up to the same time are dropped.
                chatConversationModel.setUnreadCount(MessageOperateApi.getUnreadByTalkWithId(chatConversationModel, id));
                chatConversationModel.removeAutoReadTagsByReadedTime(lastSendTime);
                chatConversationModel.save();
            }
            this.notifyMessageReaded();
        }
    }

    @Override
    public void setMessageReadedWithMsgs(String talkWithId, List<DMessageModel> readMsgs) {
        // An empty list returns at once and sends no broadcast.
        if(readMsgs.isEmpty())return;
        DChatConversationModel chatConversationModel;
        Date maxSendTime = null;
        List<String> readedMsgIdList = new ArrayList<String>();
        for(DMessageModel messageModel : readMsgs) {
            readedMsgIdList.add(messageModel.getMsgId());
            // Finds the latest send time in the batch; for times 10, 30 and 20 the conversation's
            // last read time becomes 30.
            if(maxSendTime == null || maxSendTime.before(messageModel.getSendTime())){
                maxSendTime = messageModel.getSendTime();
            }
        }

        chatConversationModel = ChatConversationManager.getInstance().find(talkWithId);
        // The last read time only moves forward. If it is already at or after the batch maximum,
        // nothing is written, yet the broadcast below is still sent. getLastReadTime must not be
        // null.
        if(chatConversationModel!=null && chatConversationModel.getLastReadTime().before(maxSendTime)) {
            chatConversationModel.setLastReadTime(maxSendTime);
            chatConversationModel.setUnreadCount(MessageOperateApi.getUnreadByTalkWithId(chatConversationModel, talkWithId));
            // Tags that point at any of the read message ids are cleared along with the count
            // update.
            chatConversationModel.removeTagByRefId(readedMsgIdList.toArray(new String[0]));
            chatConversationModel.save();
        }
        this.notifyMessageReaded();
    }

    @Override
    public void setMessageReadedWithMsgIds(String[] readMsgIds) {
        // Groups the ids by conversation so each conversation is updated once. Ids not found in
        // the store are skipped; for example, ids a and b in X and c in Y give two calls.
        Map<String, List<DMessageModel>> readMsgMap = new HashMap<String, List<DMessageModel>>();
        for(String readMsgId : readMsgIds) {
            DMessageModel msg =  DMessageModel.getById(readMsgId);
            if(msg != null) {
                List<DMessageModel> msgList = readMsgMap.get(msg.getTalkWithId());
                if(msgList == null){
                    msgList = new ArrayList<DMessageModel>();
                    readMsgMap.put(msg.getTalkWithId(), msgList);
                }
                msgList.add(msg);
            }
        }

        for (Map.Entry<String, List<DMessageModel>> entry : readMsgMap.entrySet()) {
            // Each group sends its own broadcast through setMessageReadedWithMsgs; if no id was
            // found, no broadcast is sent at all.
            setMessageReadedWithMsgs(entry.getKey(), entry.getValue());
        }

    }

    @Override
    public void setTargetTalkWithIdMessageReaded(String id) {
        // Stored messages are marked read before the manager's copy, and the manager before
        // notifyMessageReaded, which reads the manager's unread total.
        MessageOperateApi.setTargetTalkWithIdDataReaded(id);
        ChatConversationManager.getInstance().setTargetTalkWithIdMessageReaded(id);
        this.notifyMessageReaded();
    }

    @Override
    public void setMessageReaded() {
        // Same order as the single-conversation version, applied to every conversation.
        MessageOperateApi.setDataReaded();
        ChatConversationManager.getInstance().setMessageReaded();
        this.notifyMessageReaded();
    }

    @Override
    public void notifyMessageReaded() {
        // The badge shows the manager's total, so any caller must update the manager first or the
        // badge shows the old count.
        int unreadCount = ChatConversationManager.getInstance().getUnreadCount();
        ShortcutBadger.applyCount(BaseApplication.Instance, unreadCount, null);
        Intent broadcast = new Intent(CommonStatic.ACTION_MESSAGE_READED);
        // Screens listening for ACTION_MESSAGE_READED refresh their unread display from this local
        // broadcast.
        BaseApplication.Instance.sendLocalBroadcast(broadcast);
    }

    @Override
    public void setMessageVisible(DMessageModel messageModel, boolean isVisible) {
        // The flag is saved before the conversation reloads, so the reload sees the new visibility
        // for the last message and the unread count.
        messageModel.setVisible(isVisible);
        messageModel.save();

        ChatConversationManager.getInstance().reloadMsg(messageModel.getTalkWithType(), messageModel.getTalkWithId());
        ChatConversationManager.getInstance().reloadUnreadCount(messageModel.getTalkWithId());

        // Names one message by msgId, so open chat screens can redraw that message alone.
        Intent broadcast = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
        broadcast.putExtra("msgId", messageModel.getMsgId());
        BaseApplication.Instance.sendLocalBroadcast(broadcast);
    }

    @Override
    public void sendDeleteAfterReadMessageReadedInstructFromDb() {
        // For each stored delete-after-read record whose message still exists, the read
        // instruction is sent again; records whose message is gone are skipped, and no record is
        // removed here.
        List<DeleteAfterReadMessageModel> deleteAfterReadMessageModels = DeleteAfterReadMessageModel.getList();
        for(DeleteAfterReadMessageModel deleteAfterReadMessageModel : deleteAfterReadMessageModels){
            DMessageModel msg = DMessageModel.getById(deleteAfterReadMessageModel.getMsgId());
            if(msg != null){
                MessageHelper.sendDeleteAfterReadMessageReadedInstruct(msg);
            }
        }

    }

    @Override
    public Intent generaSearchMessageIntent(Context context, int talkWithType, String talkWithId, String talkWithName) {
        // The search screen gets the conversation type, id and name so it can search within that
        // one conversation.
        Intent intent = NormalFragmentActivity.makeIntent(context, SearchMessageMainActivity.class, SearchChatMessageMainFragment.class);
        intent.putExtra("talkWithType", talkWithType);
        intent.putExtra("talkWithId", talkWithId);
        intent.putExtra("talkWithName", talkWithName);
        return intent;
    }

    @Override
    public void saveAndSendMessage(DMessageModel msg, Method.Action1<MessageReceiptModel> cbSuccess, Method.Action1<MessageReceiptModel> cbFail) {
        // Callbacks may be null, as the one-argument overload below passes.
        MessageHelper.saveAndSendMessage(msg, cbSuccess, cbFail);
    }

    @Override
    public void saveAndSendMessage(DMessageModel msg) {
        MessageHelper.saveAndSendMessage(msg, null, null);
    }

    @Override
    public void syncData() throws Throwable {
        // Replaces local pin state with the server's list. A failed request is rethrown from
        // onError as a RuntimeException.
        MessageService.Instance.getMsgSticks()
                .subscribe(new DisposableObserver<DataResult<List<DMsgStickModel>>>() {


                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        throw new RuntimeException(e);
                    }

                    @Override
                    public void onNext(DataResult<List<DMsgStickModel>> listDataResult) {

                        List<DMsgStickModel> stickModels = listDataResult.getR();
                        ActiveAndroid.beginTransaction();
                        try {
                            //重置 topTime
                            DChatConversationModel.resetTopTime();
                            //先清空置顶状态再按服务端数据刷新
                            for (DChatConversationModel chatConversationModel : ChatConversationManager.getInstance().copy2()) {
                                chatConversationModel.setTopTime(null);
                                chatConversationModel.save();
                            }
                            DMsgStickModel.cleanData();
                            // Each server pin is stored. Only conversations already known to the
                            // manager get their top time set; pins for unknown conversations are
                            // kept in the pin table, but no conversation is created.
                            for (DMsgStickModel msgStickModel : stickModels) {
                                msgStickModel.save();
                                DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find(msgStickModel.getStickId());
                                if(chatConversationModel!=null){
                                    chatConversationModel.setTopTime(msgStickModel.getStickTime());
                                    chatConversationModel.save();
                                }
                            }
                            ActiveAndroid.setTransactionSuccessful();
                        } catch (Throwable e) {
                            e.printStackTrace();
                            // Rethrowing skips setTransactionSuccessful, so endTransaction rolls
                            // back the clear and the new pins together, and the update broadcast
                            // below is not sent.
                            throw e;
                        } finally {
                            ActiveAndroid.endTransaction();
                        }
                        //发送消息告知页面，我已经取得最新的数据
                        Intent intent = new Intent(CommonStatic.ACTION_MESSAGE_CENTER_UPDATE);
                        // Runs only after a committed transaction and tells the message center
                        // page to reload its list.
                        BaseApplication.Instance.sendLocalBroadcast(intent);
                    }
                });
    }

    @Override
    public Intent generaChatResourcesIntent(Context context, int talkWithType, String talkWithId) {
        // Opens the resources screen for one conversation; the file and image-and-video variants
        // below pass the same two extras to their own fragments.
        Intent intent = NormalFragmentActivity.makeIntent(context, ChatResourcesFragment.class);
        intent.putExtra("talkWithType", talkWithType);
        intent.putExtra("talkWithId", talkWithId);
        return intent;
    }

    @Override
    public Intent generaChatFileResourcesIntent(Context context, int talkWithType, String talkWithId) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ChatResFileFragment.class);
        intent.putExtra("talkWithType", talkWithType);
        intent.putExtra("talkWithId", talkWithId);
        return intent;
    }

    @Override
    public Intent generaChatImageAndVideoResourcesIntent(Context context, int talkWithType, String talkWithId){
        Intent intent = NormalFragmentActivity.makeIntent(context, ChatResImageAndVideoFragment.class);
        intent.putExtra("talkWithType", talkWithType);
        intent.putExtra("talkWithId", talkWithId);
        return intent;
    }

    @Override
    public void deleteChatConversation(String talkWithId) {
        // Messages are deleted before the conversation entry, because deleteMsg looks up the
        // conversation to record its clear time and reload it.
        deleteMsg(talkWithId);
        ChatConversationManager.getInstance().deleteChatConversationModel(talkWithId);
    }

    @Override
    public void deleteMsg(String talkWithId) {
        // When the config flag is on, the server is told to delete up to the last message's send
        // time. This is done before the local delete so that last message can still be found; with
        // no stored message, no command is sent.
        if( SystemConfigModel.isSendCmdDeleteConversation()) {
            DMessageModel lastMsg = DMessageModel.getLastMsg(talkWithId);
            if(lastMsg != null){
                DeleteConversationSendPackage deleteConversationSendPackage = new DeleteConversationSendPackage(talkWithId, lastMsg.getSendTime().getTime());
                com.quaviro.sled.tcp.link.MessageService.getClient().sendEnsureSuccessPackage(deleteConversationSendPackage);
            }
        }
        DMessageModel.delete(talkWithId);
        DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find(talkWithId);
        if(chatConversationModel != null) {
            if (chatConversationModel.getMessageModel() != null) {
                // The clear time is the send time of the conversation's last message as cached
                // before the reload.
                chatConversationModel.setMsgClearTime(chatConversationModel.getMessageModel().getSendTime());
            }
            chatConversationModel.reloadMsg();
        }
        // Marks the conversation read and refreshes the badge, so deleted unread messages stop
        // counting.
        MessageOperateApi.setTargetTalkWithIdDataReaded(talkWithId);
        this.notifyMessageReaded();
    }
    
    @Override
    public boolean isCanUserChat(DUserModel targetUser, OObject<String> errorMsg) {
        // Public form that passes no name list; the protected overload then uses a throwaway list.
        return this.isCanUserChat(targetUser, errorMsg, null);
    }



    protected boolean isCanUserChat(SelectorModel selectorModel, OObject<String> errorMsg, ArrayList<String> secretNameList) {

        DUserModel userModel ;
        // Uses the user carried by the selector when present, otherwise loads it by id; a user
        // that cannot be found is allowed.
        Object raw = selectorModel.getRaw();
        if (raw instanceof DUserModel)
            userModel = (DUserModel) raw;
        else
            userModel = DUserModel.getUserById(selectorModel.getId());

        if (userModel == null)
            return true;

        return this.isCanUserChat(userModel, errorMsg, secretNameList);

    }

    protected boolean isCanUserChat(final DUserModel targetUser, OObject<String> errorMsg, ArrayList<String> secretNameList) {

        if (targetUser == null)
            return true;

        if (secretNameList == null)
            secretNameList = new ArrayList<>();

        DUserModel selfUser = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();

        //自己和自己聊天
        if (targetUser.getUserId().equals(  selfUser.getUserId())){
            return true;
        }

        //管理员可以聊天
        if (targetUser.getType() == 4 || selfUser.getType() == 4) {
            return true;
        }

        //如果不存在
        if(DUserModel.isUserDeleted(targetUser.getECode())) {
            errorMsg.set(UITools.getString(R.string.user_no_exists_message_sent_failed, targetUser.getName()));
            return false;
        }

        //如果账户被禁用
        if (!targetUser.isEnable()) {
            //禁用了, 显示提醒消息，不允许发消息
            errorMsg.set(UITools.getString(R.string.account_disable_please_contact_admin, targetUser.getName()));
            return false;
        }

        //不是好友
        //1.如果是同公司的   2.如果是同地区公司的
        //3. 且同地区公司的涉密级别相同
        if (!targetUser.isFriend()) {
            String targetName = targetUser.getName();
            //按需同步模式下，非好友且不可见时不允许发送消息
            if(SystemConfigModel.getUserDataSyncMode() == SystemConfigModel.AS_NEEDED_USER_DATA_SYNC_MODE && !targetUser.isVisible()){
                // Names are collected so isCanChat over a list can build one combined message
                // instead of the last single error.
                secretNameList.add(targetUser.getName());
                errorMsg.set(UITools.getString(R.string.we_are_not_friend_can_not_chat, targetName));
                return false;
            }else{
                if (!LoginInfo.isSameCompany(targetUser.getECode()) && !RegionEnterprisesModel.isSameRegion(targetUser.getECode())){
                    secretNameList.add(targetUser.getName());
                    errorMsg.set(StringUtil.format(UITools.getString(R.string.we_are_not_friend_can_not_chat), targetName));
                    return false;
                }else if(SystemConfigModel.isChatByRestrictedSecretlevel()) { //是否开启密级相同才能聊天的开关

                    if (targetUser.getSecretLevel() != 0){
                        secretNameList.add(targetUser.getName());
                        errorMsg.set(StringUtil.format(UITools.getString(R.string.who_changed_classified_level_needs_to_be_friends_before_the_chat),UITools.getString(R.string.other_party)));
                        return false;
                    }

                }
            }
        }

        return true;
    }

    @Override
    public boolean isCanGroupChat(String groupId, OObject<String> errorMsg ) {
        // Membership is checked before the mute window, so a user who left a muted group sees the
        // invalid-group message.
        if(!DGroupUserRelationModel.isExists(groupId, ModuleApiManager.getAuthApi().getLoginInfo().getUserId())){
            errorMsg.set(UITools.getString(R.string.msgctr_chat_group_invalid));
            return false;
        }else if(!GroupSilentMsgHelper.canSendMsgInLocalTime(groupId)){
            errorMsg.set(UITools.getString(R.string.muting));
            return false;
        }

        return true;

    }

    @Override
    public boolean isCanAccountChat(String accountId, OObject<String> errorMsg){
        DAccountModel accountModel = DAccountModel.getById(accountId);
        // Only a known account that disallows replies is refused; an unknown account id is
        // allowed.
        if(accountModel != null && !accountModel.isAllowReply()){
            errorMsg.set(UITools.getString(R.string.msgctr_chat_account_invalid));
            return false;
        }
        return true;
    }

    @Override
    public boolean isCanChat(DOrganizationModel targetOrganization, OObject<String> errorMsg) {
        // A null organization is allowed. Otherwise the organization itself decides for the
        // current user through isChatEnableForUser.
        if (targetOrganization == null)
            return true;

        DUserModel userModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        boolean isCanChat = targetOrganization.isChatEnableForUser(userModel);
        if (isCanChat){
            return true;
        }else{
            errorMsg.set(UITools.getString(R.string.the_department_does_not_allow_chat));
            return false;
        }
    }

    @Override
    public boolean isCanChat(List<SelectorModel> selectorModels, OObject<String> errorMsg) {
        DUserModel self = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        // A current user of type 4 skips every entry check and leaves errorMsg untouched.
        if (self.getType() == 4)
            return true;

        SelectorModel selectorModel;
        boolean result = true;
        boolean entryCanChat;
        ArrayList<String> secretNameList = new ArrayList<>();
        ArrayList<SelectorModel> secretGroupList = new ArrayList<>();
        // Every entry is checked even after a failure, so names and groups gather from the whole
        // list; the result is true only if all entries pass.
        for (int i = 0; i < selectorModels.size(); i++) {
            selectorModel = selectorModels.get(i);
            if(selectorModel.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_PRIVATE) {
                // User checks add the name of each refused person to secretNameList, so any
                // refused private entry leaves that list non-empty.
                result &= this.isCanUserChat(selectorModel, errorMsg, secretNameList);
            }else{
                entryCanChat = this.isCanChat(selectorModel, errorMsg);
                // Only refused groups are collected. A refused organization leaves only the
                // message it wrote during the loop, unless a later entry or the summary below
                // overwrites it.
                if(!entryCanChat && selectorModel.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP){
                    secretGroupList.add(selectorModel);
                }
                result &= entryCanChat;
            }
        }
        if(!secretNameList.isEmpty()){
            int maxSize = 50;
            String usersString = "";
            // More than 50 names are cut down. With 60 names, subList(0, 49) gives 49 names and
            // the "and n people" text is formatted with 50.
            if(secretNameList.size() > maxSize) {
                usersString = ArrayUtil.join(secretNameList.subList(0, maxSize - 1), "、") + UITools.getString(R.string.and_n_people, maxSize);
            }else {
                usersString = ArrayUtil.join(secretNameList, "、");
            }
            // Refused users take precedence: when any exist, group failures are not described.
            errorMsg.set(StringUtil.format(UITools.getString(R.string.who_changed_classified_level_needs_to_be_friends_before_the_chat), usersString));
        }else if (!secretGroupList.isEmpty()){
            errorMsg.set(GroupSilentMsgHelper.getSilentMsgText(secretGroupList));
        }
        return result;
    }

    @Override
    public boolean isCanChat(SelectorModel selectorModel, OObject<String> errorMsg) {
        DUserModel self = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        // Same type 4 bypass as the list version.
        if (self.getType() == 4)
            return true;

        if(selectorModel.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_PRIVATE) {
            return this.isCanUserChat(selectorModel, errorMsg, null);
        }else if (selectorModel.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP){
            selectorModel.getRaw();
            // Groups are checked by id only; membership and mute state decide.
            return this.isCanGroupChat(selectorModel.getId(), errorMsg);
        }else if (selectorModel.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_ORG){
            // Organizations resolve like users, from the selector's object or by id; an unknown
            // organization is allowed, as is any other talk type.
            Object raw = selectorModel.getRaw();
            DOrganizationModel orgModel ;
            if(raw instanceof DOrganizationModel){
                orgModel = (DOrganizationModel) raw;
            }else{
                orgModel = DOrganizationModel.getById(selectorModel.getId());
            }
            if (orgModel == null)
                return true;

            return this.isCanChat(orgModel, errorMsg);
        }

        return true;
    }

    @Override
    public void shareRawToChat(Context context, int msgType, String content) {
        // The share methods below pass their arguments straight to ShareToChatUtil, except the
        // ShareToModel form, which first fills in missing fields.
        ShareToChatUtil.shareRawToChat(context, msgType, content);
    }

    @Override
    public void shareTextToChat(Context context, String text){
        ShareToChatUtil.shareTextToChat(context, text);
    }

    @Override
    public void shareLinkToChat(Context context, String brief, String content, String url){
        ShareToChatUtil.shareLinkToChat(context, brief, content, url);
    }

    @Override
    public void shareLinkToChat(Context context, String brief, String content, String subtitle, String url, String imagePath){
        ShareToChatUtil.shareLinkToChat(context, brief, content, subtitle, url, imagePath);
    }

    @Override
    public void shareLinkToChat(Context context, ShareToModel shareToModel){
        // A null context or model ends the call without sharing.
        if (context == null || shareToModel == null){
            return;
        }

        String messageid = shareToModel.getMessageId();
        DMessageModel dMessageModel = null;
        if (!TextUtils.isEmpty(messageid)) {
            dMessageModel = DMessageModel.getById(messageid); //messageId消息模型
        }
        String brief = shareToModel.getBrief();

        // For a stored type 99 message, title, subtitle and image come from the message's complex
        // content, looked up by the raw URL. The cast relies on type 99 holding
        // ComplexMessageContent.
        if (dMessageModel != null && (dMessageModel.getMsgType() == 99)){ //复合消息从消息内容中取标题、摘要和图片

            ComplexMessageContent complexMessageContent = (ComplexMessageContent)dMessageModel.getMessageContent();
            shareToModel.setTitle(complexMessageContent.getContentTitle(shareToModel.getRawUrl()));
            shareToModel.setSubtitle(complexMessageContent.getContentBrief(shareToModel.getRawUrl()));
            shareToModel.setBrief(shareToModel.getBrief());
            shareToModel.setImage(complexMessageContent.getContentImg(shareToModel.getRawUrl()));
            brief = shareToModel.getBrief();
        }else {
            brief = shareToModel.getBrief();
            // For other links, an empty subtitle is replaced by the link URL so the card shows
            // some second line.
            if (TextUtils.isEmpty(shareToModel.getSubtitle()))
                shareToModel.setSubtitle(shareToModel.getUrl());

        }
        // An empty brief falls back to the localized share-an-article text.
        if (TextUtils.isEmpty(brief))
            brief = UITools.getLocaleTextResource(R.string.share_an_article);

        //发送消息
        ModuleApiManager.getMsgCenterApi().shareLinkToChat(context, brief, shareToModel.getTitle(), shareToModel.getSubtitle(), shareToModel.getUrl(), shareToModel.getImage());
    }

    @Override
    public void shareFileToChat(Context context, String downloadUrl, String fileName, long size, String extension){
        ShareToChatUtil.shareFileToChat(context, downloadUrl, fileName, size, extension);
    }

    @Override
    public void shareImageToChat(Context context, String downloadUrl, String fileName, long size, String extension){
        ShareToChatUtil.shareImageToChat(context, downloadUrl, fileName, size, extension);
    }

    @Override
    public void shareImageToChat(Context context, File file, String fileName) {
        ShareToChatUtil.shareImageToChat(context, file, fileName);
    }

    @Override
    public void shareVoiceToChat(Context context, String downloadUrl, String fileName, long size, String extension, int timeLong){
        ShareToChatUtil.shareVoiceToChat(context, downloadUrl, fileName, size, extension, timeLong);
    }

    @Override
    public void shareVideoToChat(Context context, String thumbnail, String downloadUrl, String fileName, long size, String extension){
        ShareToChatUtil.shareVideoToChat(context, thumbnail, downloadUrl, fileName, size, extension);
    }

    @Override
    public void shareDiskToChat(Context context, String shareId, String shareName, String shareHref, String baseUrl, String password, Long size){
        ShareToChatUtil.shareDiskToChat(context, shareId, shareName, shareHref, baseUrl, password, size);
    }

    @Override
    public Intent makeChatIntent(Context context, String company, String id, String name, int targetType){
        // The chat runs in ChatFragmentInstanceActivity; makeChatIntentNewInstance differs only by
        // using ChatFragmentActivity as host.
        Intent intent = NormalFragmentActivity.makeIntent(context, ChatFragmentInstanceActivity.class, ChatFragment.class);
        intent.putExtra("talkWithCompany", company);
        intent.putExtra("talkWithType", targetType);
        intent.putExtra("talkWithId", id);
        intent.putExtra("talkWithName", name);
        return intent;
    }

    @Override
    public Intent makeChatIntentNewInstance(Context context, String company, String id, String name, int targetType){
        Intent intent = NormalFragmentActivity.makeIntent(context, ChatFragmentActivity.class, ChatFragment.class);
        intent.putExtra("talkWithCompany", company);
        intent.putExtra("talkWithType", targetType);
        intent.putExtra("talkWithId", id);
        intent.putExtra("talkWithName", name);
        return intent;
    }

    public static String generateMsgDiskContent(String extension, String url, String fileName) {
        // Passes -1 so the size key is left out of the JSON.
        return generateMsgDiskContent(extension, url, fileName, -1);
    }

    @Override
    public void clearHistoryMessageWhenTooMuch() {
        // Delegates to the history cleaner, which decides when the stored history counts as too
        // much.
        HistoryMessageCleaner.getInstance().clearWhenTooMuch();
    }

    public static String generateMsgDiskContent(String extension, String url, String fileName, long size) {
        try {
            // Builds the file content JSON with extension, download_url, file_name and an optional
            // size. Null values drop their key, and a JSONException returns null, which callers
            // then store as content.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("extension", extension);
            jsonObject.put("download_url", url);
            jsonObject.put("file_name", fileName);
            if (size != -1) {
                jsonObject.put("size", size);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void actionLocationShareStateChange(int talkWithType, String talkWithId) {
        // Lets the location-share helper react to a share start or stop in this conversation.
        LocationShareHelper.actionLocationShareStateChange(talkWithType, talkWithId);
    }

    @Override
    public void cancelMsgNtf(String chatId){
        // Clears the posted notification for one chat; the next method clears by category instead.
        APNSMessageProcessor.getInstance(BaseApplication.Instance).cancelNotification(chatId);
    }

    @Override
    public void cancelMsgNtfByCategoryId(String categoryId){
        APNSMessageProcessor.getInstance(BaseApplication.Instance).cancelNotificationByCategoryId(categoryId);
    }

    @Override
    public void setChatActionTip(String chatId, String tip) {
        // Keeps the tip for this chat in shared preferences.
        ChatActionTipSharedPref.setActionTip(chatId, tip);
    }

    @Override
    public void sendFileReceiveReceipt(String msgId) {

        DMessageModel msg = DMessageModel.getById(msgId);
        // Unknown messages and ones already marked played send nothing, so the receipt goes out at
        // most until one success is recorded.
        if(msg == null || msg.isPlayed())
            return;

        // The control message carries only the file message id and goes as type 0 to the same
        // conversation as the file message.
        JsonObject content = new JsonObject();
        content.addProperty("file_msg_id", msgId);
        MessageModel ctlMsg = (MessageModel) com.quaviro.sled.tcp.link.MessageService.getClient().createMsgModel(msg.getTalkWithCompany(), msg.getTalkWithId(), msg.getTalkWithName(), msg.getTalkWithType(), 0, content.toString());
        com.quaviro.sled.tcp.link.MessageService.getClient().sendMessage(ctlMsg, new Method.Action1<MessageReceiptModel>() {
            @Override
            public void invoke(MessageReceiptModel p) {
                // The row is reloaded before setting played, so changes saved since it was loaded
                // are not overwritten. On failure nothing changes, and a later call sends again.
                msg.refresh();
                msg.setPlayed(true);
                msg.save();
            }
        }, new Method.Action1<MessageReceiptModel>() {
            @Override
            public void invoke(MessageReceiptModel p) {
            }
        });
    }

    @Override
    public void sendRecReceiptReadedInstruct(DMessageModel msg) {
        // Delegates the read-receipt instruction for this message to MessageHelper.
        MessageHelper.sendRecReceiptReadedInstruct(msg);
    }

    @Override
    public void playNotifySoundAndVibrate() {
        // Plays the notification sound, then vibrates with false as the flag.
        MessageNotificationManager.playMedia();
        MessageNotificationManager.vibrate(false);
    }

    @Override
    public boolean isChatRtcEnable(int talkWithType, String talkWithId) {

        // With the server type fixed in this method, the answer comes only from the plugin's check
        // for this conversation.
        String videoServerType = "agora";
        if(TextUtils.isEmpty(videoServerType) || "none".equals(videoServerType))
            return false;
        if(!ChatRtcPlugin.getChatRtcApi().isEnable(talkWithType, talkWithId))
            return false;
        return true;
    }

    @Override
    public Intent makeCombineMessageListIntent(Context context, String title, List<UnityCollectionModel> collectionModels) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ChatCombineMessageListFragment.class);
        intent.putExtra("title", title);
        // The list must be a Serializable implementation such as ArrayList, or the cast throws
        // before the intent is built.
        intent.putExtra("models", (Serializable) collectionModels);
        return intent;
    }

    @Override
    public Intent makeCombineMessageListIntent(Context context, String title, String msgId) {
        Intent intent = NormalFragmentActivity.makeIntent(context,  ChatCombineMessageListFragment.class);
        intent.putExtra("title", title);
        // Passes only the message id, for a fragment that loads the combined list itself.
        intent.putExtra("msgId", msgId);
        return intent;
    }

    @Override
    public IMessageContentViewFactory getMessageContentViewFactory() {
        // Hands out the shared factory instance, so every caller uses the same view factory.
        return MessageContentViewFactoryImpl.getInstance();
    }

    @Override
    public void startVoiceCall(int talkType, String targetId, String targetName, String targetCompany, BaseActivity baseActivity) {
        try {
            // A call handled by the plugin's external app ends here. Otherwise the call is
            // refused, in order, for no network (with a toast), an ongoing phone call, or a talk
            // already in progress.
            if(ChatRtcPlugin.getChatRtcApi().startThirdApp(baseActivity, targetCompany, talkType, targetId, targetName))
                return;
            if(com.quaviro.sled.util.NetworkUtil.getNetworkState(BaseApplication.Instance) == NetworkUtil.NetworkState.UNABLE) {
                BaseApplication.Instance.postToast(R.string.network_unavailable, Toast.LENGTH_SHORT);
                return;
            }
            if(StartVoiceCall.checkIsTelephonyCalling())
                return;
            if(ChatRtcPlugin.checkIsTalking())
                return;

            StartVoiceCall startVoiceCall = new StartVoiceCall(baseActivity, talkType, targetId, targetName, targetCompany);
            // Starts a private, group or organization call by talk type; any other type does
            // nothing. Every Throwable is only logged.
            if(talkType == DChatConversationModel.TALK_WITH_TYPE_PRIVATE){
                startVoiceCall.startPrivate();
            }else if(talkType == DChatConversationModel.TALK_WITH_TYPE_GROUP){
                startVoiceCall.startGroup();
            }else if(talkType == DChatConversationModel.TALK_WITH_TYPE_ORG){
                startVoiceCall.startOrg();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void startVideoCall(int talkType, String targetId, String targetName, String targetCompany, BaseActivity baseActivity) {

        try{
            // Same checks and order as startVoiceCall; the phone-call check is shared with the
            // voice path.
            if(ChatRtcPlugin.getChatRtcApi().startThirdApp(baseActivity, targetCompany, talkType, targetId, targetName))
                return;
            if(com.quaviro.sled.util.NetworkUtil.getNetworkState(BaseApplication.Instance) == NetworkUtil.NetworkState.UNABLE) {
                BaseApplication.Instance.postToast(R.string.network_unavailable, Toast.LENGTH_SHORT);
                return;
            }
            if(StartVoiceCall.checkIsTelephonyCalling())
                return;
            if(ChatRtcPlugin.checkIsTalking())
                return;

            StartVideoCall startVideoCall = new StartVideoCall(baseActivity, talkType, targetId, targetName, targetCompany);
            if(talkType == DChatConversationModel.TALK_WITH_TYPE_PRIVATE){
                startVideoCall.startPrivate();
            }else if(talkType == DChatConversationModel.TALK_WITH_TYPE_GROUP){
                startVideoCall.startGroup();
            }else if(talkType == DChatConversationModel.TALK_WITH_TYPE_ORG){
                startVideoCall.startOrg();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

    }

    @Override
    public boolean isChatPluginEnable(int talkType, String targetId) {
        // An empty key setting disables chat plugins before the per-conversation check runs.
        if(TextUtils.isEmpty(SystemConfigModel.getVideoServerAgoraKey()))
            return false;

        return this.isChatRtcEnable(talkType, targetId);
    }

    @Override
    public boolean isCallSessionEnd(int msgType, String fromId, String sessionId) {
        // Null sender or session id is treated as not ended.
        if(fromId == null || sessionId == null)
            return false;

        try {
            // Loads every stored message of the given type from that sender, then scans their JSON
            // content.
            List<DMessageModel> messageModels =
                    new com.raizlabs.android.dbflow.sql.language.Select().from(DMessageModel.class)
                            .where(DMessageModel_Table.msg_type.eq(msgType))
                            .and(DMessageModel_Table.from_id.eq(fromId))
                            .queryList();
            if(messageModels == null || messageModels.isEmpty())
                return false;
            String content;
            JSONObject jsonObject;
            for(DMessageModel messageModel : messageModels){
                content = messageModel.getContent();
                jsonObject = new JSONObject(content);
                // Ended means a message with cmd 10 whose videoSessionId matches. Content that
                // fails to parse stops the scan and returns false, even if a later message would
                // match.
                if(jsonObject.optInt("cmd") == 10 && sessionId.equals(jsonObject.optString("videoSessionId")))
                    return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public Intent getAutoDownloadFileFragment(Context context) {
        // Returns the intent instead of starting it, so the caller chooses how to launch it.
        return NormalFragmentActivity.makeIntent(context, AutoDownloadMsgFileFragment.class);
    }

    @Override
    public void addProcessorListener(IMessageCenterApi.IMessageProcessorListener l) {
        // Listeners live in the processor singleton; each one added should be removed through the
        // next method to stop callbacks.
        APNSMessageProcessor.getInstance(BaseApplication.Instance).addProcessorListener(l);
    }

    @Override
    public void removeProcessorListener(IMessageCenterApi.IMessageProcessorListener l) {
        APNSMessageProcessor.getInstance(BaseApplication.Instance).removeProcessorListener(l);
    }

    @Override
    public void calibrationUnreadCountOnResume() {
        // Paired with calibrationUnreadCountOnPause; CalibrationUnreadCount gets the activity's
        // resume and pause events.
        CalibrationUnreadCount.onActivityResume();
    }

    @Override
    public void calibrationUnreadCountOnPause() {
        CalibrationUnreadCount.onActivityPause();
    }

    @Override
    public void showMessageInChatFragment(Context context, DMessageModel messageModel) {
        // Reloads the message by id so the extra holds the stored row, which is null if the
        // message is not stored. Unlike makeChatIntent, no company extra is set.
        DMessageModel msgModel = DMessageModel.getById(messageModel.getMsgId());
        Intent intent = NormalFragmentActivity.makeIntent(context, ChatFragmentActivity.class, ChatFragment.class);
        intent.putExtra("talkWithType", messageModel.getTalkWithType());
        intent.putExtra("talkWithId", messageModel.getTalkWithId());
        intent.putExtra("talkWithName", messageModel.getTalkWithName());
        intent.putExtra("toMsg", msgModel);
        context.startActivity(intent);
    }

    @Override
    public void deleteMsgStick(Context context, int talkWithType, String talkWithId, String talkWithName, boolean isToast, Method.Action1<Boolean> handleCallback) {
        // An empty id returns without calling the callback.
        if( TextUtils.isEmpty(talkWithId)){
            return;
        }

        DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find(talkWithId);

        // A force-pinned conversation cannot be unpinned: the toast is optional, and the callback
        // gets false.
        if(chatConversationModel != null && chatConversationModel.isForcedTop()){
            if(isToast) {
                BaseApplication.Instance.postToast(R.string.be_set_to_force_top_cannot_cancel, Toast.LENGTH_LONG);
            }
            if(handleCallback != null) {
                handleCallback.invoke(false);
            }
            return;
        }

        // The callback gets true before the local and server changes run.
        if(handleCallback != null) {
            handleCallback.invoke(true);
        }

        if (chatConversationModel != null) {
            chatConversationModel.setTalkWithName(talkWithName);
            chatConversationModel.setTalkWithId(talkWithId);
            chatConversationModel.setTalkWithType(talkWithType);
            chatConversationModel.setDelete(false);

            // Clearing topTime unpins the conversation locally and also undeletes it. The server
            // is asked to unpin even when no local conversation exists.
            chatConversationModel.setTopTime(null);
            chatConversationModel.save();
        }
        MessageService.deleteMsgStick(talkWithId);
    }

    @Override
    public void addMsgStick(Context context, int talkWithType, String talkWithId, String talkWithName, boolean isToast, Method.Action1<Boolean> handleCallback) {
        if( TextUtils.isEmpty(talkWithId)){
            return;
        }

        DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find(talkWithId);
        // Pinning a conversation not yet known creates a new record, so the pin shows even before
        // any message exists.
        if(chatConversationModel == null){
            chatConversationModel = new DChatConversationModel();
        }
        chatConversationModel.setTalkWithName(talkWithName);
        chatConversationModel.setTalkWithId(talkWithId);
        chatConversationModel.setTalkWithType(talkWithType);
        chatConversationModel.setDelete(false);

        // The pin time is now, so the newest pin gets the latest time.
        chatConversationModel.setTopTime(new Date());
        chatConversationModel.save();
        MessageService.addMsgStick(chatConversationModel.getTalkWithId(), talkWithType);
        if(handleCallback != null) {
            handleCallback.invoke(true);
        }

    }

    @Override
    public void handleMsgStick(Context context, boolean isAdd, int talkWithType, String talkWithId, String talkWithName, boolean isToast, Method.Action1<Boolean> handleCallback) {
        if(isAdd) {
            addMsgStick(context,talkWithType, talkWithId, talkWithName, isToast, handleCallback);
        }else {
            deleteMsgStick(context,talkWithType, talkWithId, talkWithName, isToast,handleCallback);
        }
        // After either change the manager is reset and its list reloaded, so sorting picks up the
        // new top time.
        ChatConversationManager.getInstance().reset();
        ChatConversationManager.getInstance().getList();
    }

    @Override
    public void cleanMessageWithUi(final Context context, final int talkWithType, final String talkWithId) {
        // Shows a non-cancelable progress dialog, deletes the messages off the main thread, then
        // on the main thread marks the conversation read, refreshes the badge, broadcasts the
        // clean event and shows success.
        final Method.Action action = new Method.Action() {
            @Override
            public void invoke() {

                final ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(UITools.getLocaleTextResource(R.string.deleteing));
                progressDialog.show();

                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        ModuleApiManager.getMsgCenterApi().deleteMsg(talkWithId);
                        try {
                            Thread.sleep(500);//模拟耗时,便于提示
                        } catch (Exception e) {
                        }
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                MessageOperateApi.setTargetTalkWithIdDataReaded(talkWithId);
                                notifyMessageReaded();
                                // Listeners registered for "message_clean_receiver" get the talk
                                // type and id, so only the matching chat clears its view.
                                Intent intent = new Intent("message_clean_receiver");
                                intent.putExtra("talkWithType", talkWithType);
                                intent.putExtra("talkWithId", talkWithId);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                progressDialog.success(UITools.getLocaleTextResource(R.string.delete_success), null);
                            }
                        });
            }
        };

        // With the server delete command turned off, the local delete runs at once with no
        // confirmation.
        if( !SystemConfigModel.isSendCmdDeleteConversation()) {
            action.invoke();
            return;
        }

        String message =  UITools.getLocaleTextResource(R.string.once_deleted_group_message_history_will_be_cleared);

        CommonDialog2 dialog = new CommonDialog2.Builder(context)
                .setPositiveButton(UITools.getLocaleTextResource(R.string.ok))
                .setNegativeButton(UITools.getLocaleTextResource(R.string.cancel))
                .setTitle(UITools.getLocaleTextResource(R.string.reminder))
                .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View itemView, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Confirming sends the delete command up to the last message's send
                            // time, or up to now if none is stored, then runs the local delete;
                            // cancel does nothing.
                            long time = new Date().getTime();
                            DMessageModel lastMsg = DMessageModel.getLastMsg(talkWithId);
                            if(lastMsg != null){
                                time = lastMsg.getSendTime().getTime();
                            }
                            DeleteConversationSendPackage deleteConversationSendPackage = new DeleteConversationSendPackage(talkWithId, time);
                            com.quaviro.sled.tcp.link.MessageService.getClient().sendEnsureSuccessPackage(deleteConversationSendPackage);
                            action.invoke();
                        }
                    }
                }).setMessage(message).create();
        dialog.show();
    }
}
