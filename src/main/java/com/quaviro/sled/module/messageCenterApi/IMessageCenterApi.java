/*
 * Declares the message-center contract: read-state and unread-count upkeep, sending text, image,
 * file, disk and mixed messages, opening chat screens and building chat-related Intents, sharing
 * content into chats, chat permission checks, persistence and sticky-chat handling. The interface
 * holds no state of its own; EmptyMessageCenterModule is one module that hands an instance to
 * ModuleApiManager.setMsgCenterApi. Observers register through addProcessorListener and
 * removeProcessorListener and are called through IMessageProcessorListener.onProcess with a
 * DMessageModel. Several methods return nothing and hand their outcome to Method.Action1
 * callbacks, and the isCan checks pair their boolean with an OObject<String> parameter.
 */
package com.quaviro.sled.module.messageCenterApi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.widget.ImageView;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.EmailInboxModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.module.message.IMessageContentViewFactory;
import com.quaviro.sled.tcp.link.receive.MessageReceiptModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;

import java.io.File;
import java.util.List;

import javax.activation.MimeType;

/**
 * No method here has a default body, so every non-abstract implementing class must implement each
 * of them; adding a method means updating every implementation.
 */
public interface IMessageCenterApi {
    /**
     * 显示最新消息的时候 需要点亮消息Tab提示用户
     */
    void notifyMessageReaded();

    /**
     * 刷新图标上的消息红点， 在消息界面反显！
     */
    void setMessageReaded();

    /**
     *
     * @param relevanceId 相关Id, 对于用户和会话来说,是UserId， 对于组织，是组织ID
     * @param messages
     */
    void setMessageReadedWithMsgs(String relevanceId, List<DMessageModel> messages);

    /**
     * 设置某会话中的消息已读
     *
     * @param targetTalkID
     */
    void setTargetTalkWithIdMessageReaded(String targetTalkID);

    /**
     * 日志纠正未获取计数时 调用的方法
     */
    void calibrationUnreadCountOnResume();

    /**
     * 日志纠正未获取计数时 调用的方法
     */
    void calibrationUnreadCountOnPause();

    /**
     * 在userId 和 时间位置的消息都已读，以次为入口联动更新全部的已读消息;
     * 常用于后台已读了消息，而前台刷新数据库的情况
     *
     * @param userId 会话对象ID
     * @param msgTime 会话最后一条消息的未读状态变为已读状态
     */
    void setTargetTalkWithIdMessageReadedWithTime(String userId, long msgTime);

    /**
     * 发送文字消息
     *
     * @param conversationTypeEnum
     * @param targetId
     * @param content
     */
    void sendTxtMessage(Activity activity, String targetId, String targetName, String targetLogo, int conversationTypeEnum, String content);

    /**
     * 发送图片消息
     *
     * @param conversationTypeEnum
     * @param targetId
     * @param image 图片
     */
    void sendImgMessage(Activity activity, String targetId, String targetName, String targetLogo, int conversationTypeEnum, Pair<String, Uri> image);

    /**
     * 发送文件消息
     *
     * @param conversationTypeEnum
     * @param targetId
     * @param id
     * @param path 文件本地路径
     * @param url  文件服务器地址
     * @param md5
     * @param size
     */
    void sendFileMessage(Activity activity, String targetId, String targetName, String targetLogo, int conversationTypeEnum, String id, String path, String url, String md5, long size);

    /**
     * 发送网盘文件消息
     *
     * @param conversationTypeEnum
     * @param targetId
     * @param id
     * @param path 文件本地路径
     * @param url  下载地址
     * @param size
     */
    void sendDiskMessage(Activity activity, String targetId, String targetName, String targetLogo, int conversationTypeEnum, String id, String path, String url, long size);

    /**
     * 分享文件到消息
     *
     * @param context
     * @param userName     分享文件名
     * @param userId       分享user_id
     * @param originSize   分享文件大小
     * @param originFilePath   分享文件路径
     */
    void shareFileToChat(Context context, String userName, String userId, long originSize, String originFilePath);

    /**
     * 分享网盘文件到消息
     *
     * @param context
     * @param fileId
     * @param userName
     * @param userId
     * @param fileName
     * @param fileSize
     */
    void shareDiskToChat(Context context, String fileId, String userName, String userId, String fileName, String fileSize, Long subType);

    /**
     * 发消息封装
     *
     * @param content
     * @param conversationTypeEnum
     * @param targetId
     */
    void sendMessage(Activity activity, String targetId, String targetName, String targetLogo, int conversationTypeEnum, String content, int contentType);

    /**
     * 发送数据到单聊或群聊
     *
     * @param textContent  文本内容，如果有的话
     * @param attachmentFiles  第一个参数表文件名，第二个参数表文件本地路径
     */
    void sendMsg(final Activity activity, final String targetId, final String name, final String logo,
                 int type, String textContent, List<Pair<String, Uri>> attachmentFiles,
                 final MimeType shareMimeType);

    /**
     * 通用跳转方法，调用前需要打开聊天界面Activity(int type, String sessionId, String sessionName, String extra)
     * type(0单聊（用户唯一号），3会议，1群聊) sesseionId（,sesseionName，，）
     */
    void goToActivityChat(final Activity activity, final String sessionId, final String sessionName, final String sessionLogo,
                                 final int type, boolean isUserMode);

    /**
     * This overload takes a Context rather than an Activity and has no isUserMode flag, so it can
     * be called from places that hold only a Context.
     */
    void goToActivityChat(Context context, String sessionId, String sessionName, String sessionLogo, int type);

    /**
     * 接受新消息后， 会调用该方法， 用来发送通知等
     *
     * - 判断是否在乡信前台， 处于后台的话 弹出Toast;
     * - 对象信息完全， 则开启消息推送通知;
     *
     *  弹出Toast 或者开启消息推送通知;
     */
    void playNotifySoundAndVibrate();

    /**
     * Takes the same session description as goToActivityChat but returns an Intent, for callers
     * that start the chat screen themselves.
     */
    Intent makeChatIntent(Context context, String sessionId, String sessionName, String sessionLogo, int type);

    /**
     * Shares makeChatIntent's parameter list; when the way a session is described changes, keep
     * both builders in step.
     */
    Intent makeChatIntentNewInstance(Context context, String sessionId, String sessionName, String sessionLogo, int type);

    /**
     * Identifies the combined message list by sessionId and sessionName.
     */
    Intent makeCombineMessageListIntent(Context context, String sessionId, String sessionName);

    /**
     * Overload that passes the UnityCollectionModel entries to show instead of a session name.
     */
    Intent makeCombineMessageListIntent(Context context, String sessionId, List<UnityCollectionModel> msgs);

    /**
     * 一次性消息：整体消息启动视频通话
     * @param targetId
     */
    void startVideoCall(int sessionType, final String targetId, final String targetName, final String targetLogo, final BaseActivity ba);

    /**
     * 一次性消息：整体消息启动音频通话
     * @param targetId
     */
    void startVoiceCall(int sessionType, final String targetId, final String targetName, final String targetLogo, final BaseActivity ba);

    /**
     * 显示跳转到消息Tab的界面，需要判断跳转 消息首页-Tab，还是消息详情页
     *
     * @param context
     * @param clearTack 清空导航历史
     */
    void gotoMessageMain(Context context);

    /**
     * Overload that takes the clearTack flag explicitly; the single-argument gotoMessageMain has
     * no such parameter.
     */
    void gotoMessageMain(Context context, boolean clearTack);

    /**
     * 分享文本给消息
     *
     * @param text
     */
    void shareTextToChat(final Context context, String text);

    /**
     * 分享图片给消息
     *
     * @param path
     */
    void shareImageToChat(Context context, File path, String fileName);

    /**
     * 分享文件给消息
     *
     * @param fileName
     * @param userId
     * @param originSize
     * @param originFilePath
     */
    void shareImageToChat(Context context, String fileName, String userId, long originSize, String originFilePath);

    /**
     * 分享链接给消息
     *
     * @param title
     * @param linkUrl
     */
    void shareLinkToChat(Context context, String title, String linkUrl, String desc);

    /**
     * 分享单条新闻给消息
     */
    void shareLinkToChat(Context context, String fileName, String userd, String desc, String newsUrl, String iconUrl);

    /**
     * 分享语音给消息
     *
     * @param path
     */
    void shareVoiceToChat(Context context, String userName, String userId, long originSize, String originFilePath, int duration);

    /**
     * 分享视频给消息
     *
     * @param fileName
     * @param fileId
     * @param path
     * @param size
     * @param cover_path
     */
    void shareVideoToChat(Context context, String fileName, String fileId, String path, long size, String cover_path);

    /**
     * 分享按钮图片给消息
     *
     * @param roomId
     */
    void shareRawToChat(Context context, int resId, String roomId);

    /**
     * 添加消息事件处理
     */
    void addProcessorListener(IMessageProcessorListener listener);

    /**
     * Counterpart of addProcessorListener; pass the same listener instance that was added.
     */
    void removeProcessorListener(IMessageProcessorListener listener);

    /**
     * Single-method callback type, so a lambda or method reference can serve as a processor
     * listener.
     */
    public interface IMessageProcessorListener {
        /**
         * Receives the DMessageModel being processed.
         */
        void onProcess(DMessageModel msg);
    }

    /**
     * Builds a search Intent for one conversation, identified by type and targetId, with a
     * messageID also supplied.
     */
    Intent generaSearchMessageIntent(Context context, int type, String targetId, String messageID);

    /**
     * 发送文件阅读回执指令
     *
     * @param fileId
     */
    void sendFileReceiveReceipt(String fileId);

    /**
     * 保存消息接受指令
     *
     * @param messageModel
     */
    boolean saveMessage(MessageModel messageModel);
    /**
     * DMessageModel overload of saveMessage; both overloads report their outcome as a boolean.
     */
    boolean saveMessage(DMessageModel messageModel);

    /**
     * Keyed by conversation type and targetId, the same pair the send methods take as
     * conversationTypeEnum and targetId.
     */
    boolean isChatRtcEnable(int type, String targetId);

    /**
     * Same key as isChatRtcEnable: conversation type plus targetId.
     */
    boolean isChatPluginEnable(int type, String targetId);

    /**
     * The isCanChat overloads answer for a single selector entry, an organization, or a list of
     * selector entries; the OObject<String> named message lets a string come back alongside the
     * boolean.
     */
    boolean isCanChat(SelectorModel selectorModel, OObject<String> message);

    /**
     * Organization form of the chat check, with the same OObject<String> message parameter.
     */
    boolean isCanChat(DOrganizationModel organizationModel, OObject<String> message);

    /**
     * List form of the chat check, taking several SelectorModel entries at once.
     */
    boolean isCanChat(List<SelectorModel> list, OObject<String> message);

    /**
     * User-model check; the message holder is named refMessage here but has the same
     * OObject<String> type as in the other checks.
     */
    boolean isCanUserChat(DUserModel userModel, OObject<String> refMessage);

    /**
     * Account-string form of the chat check.
     */
    boolean isCanAccountChat(String account, OObject<String> message);

    /**
     * Group form of the chat check, keyed by groupId.
     */
    boolean isCanGroupChat(String groupId, OObject<String> message);

    /**
     * Array form of marking messages read by id, next to setMessageReadedWithMsgs, which takes
     * models plus a relevanceId.
     */
    void setMessageReadedWithMsgIds(String[] msgIds);

    /**
     * Sets visibility for one DMessageModel through the isVisible flag.
     */
    void setMessageVisible(DMessageModel msg, boolean isVisible);

    /**
     * Takes the conversation type, talkId and sessionId together; talkId and sessionId are passed
     * as separate identifiers.
     */
    boolean isCallSessionEnd(int type, String talkId, String sessionId);

    /**
     * Takes an int action together with the id of the message it applies to.
     */
    void actionLocationShareStateChange(int action, String msgId);

    /**
     * Takes no arguments, so everything it sends must come from data it reads itself rather than
     * from the caller.
     */
    void sendDeleteAfterReadMessageReadedInstructFromDb();

    /**
     * Returns a boolean outcome of the sync; compare syncData, which returns nothing and may
     * throw.
     */
    boolean syncAppMessageData();

    /**
     * The three resource Intent builders share the parameters (context, sessionType, sessionId);
     * this one is for files.
     */
    Intent generaChatFileResourcesIntent(Context context, int sessionType, String sessionId);
    /**
     * Same key as generaChatFileResourcesIntent, for images and videos.
     */
    Intent generaChatImageAndVideoResourcesIntent(Context context, int sessionType, String sessionId);
    /**
     * Same key again, for the combined resources view.
     */
    Intent generaChatResourcesIntent(Context context, int sessionType, String sessionId);

    /**
     * Takes the target ImageView and a path string for the icon.
     */
    void setAppMsgIcon(ImageView imageView, String path);

    /**
     * Returns an Intent and needs only a Context.
     */
    Intent getAutoDownloadFileFragment(Context context);

    /**
     * Deletes by message id string alone, with no session key.
     */
    void deleteMsg(String msgId);

    /**
     * Returns the factory for message content views, such as IMixMessageContentView with its
     * colour and picture-load hooks.
     */
    IMessageContentViewFactory getMessageContentViewFactory();

    /**
     * Takes the received message whose read receipt is to be sent.
     */
    void sendRecReceiptReadedInstruct(DMessageModel recMsg);

    /**
     * Third shareLinkToChat overload, which bundles the link fields into a ShareToModel instead of
     * separate strings.
     */
    void shareLinkToChat(Context context, ShareToModel shareModel);

    /**
     * Keyed by conversationId; the second String is the tip text itself.
     */
    void setChatActionTip(String conversationId, String setChatActionTip);
    /**
     * Deletes the conversation identified by userId.
     */
    void deleteChatConversation(String userId);

    /**
     * Takes a Context and the DMessageModel to show.
     */
    void showMessageInChatFragment(Context context, DMessageModel msg);

    /**
     * isAdd selects between adding and removing the sticky entry for the session given by
     * sessionType and sessionId; confirm is a plain flag, and since the method returns nothing,
     * the Boolean outcome goes to callBack.
     */
    void handleMsgStick(final Context context, final boolean isAdd, final int sessionType, final String sessionId, final String sessionName,
                        boolean confirm, final Method.Action1<Boolean> callBack);

    /**
     * Overload without callbacks.
     */
    void saveAndSendMessage(final DMessageModel msg);
    /**
     * Overload taking separate success and error callbacks, each of which receives a
     * MessageReceiptModel.
     */
    void saveAndSendMessage(final DMessageModel msg, final Method.Action1<MessageReceiptModel> success, final Method.Action1<MessageReceiptModel> error);

    /**
     * Takes no arguments; any threshold for "too much" is left to the implementation.
     */
    void clearHistoryMessageWhenTooMuch();

    /**
     * Takes a Context and the list of EmailInboxModel entries.
     */
    void emailNotify(Context context, List<EmailInboxModel> emails);

    /**
     * Cancels notifications for one session id.
     */
    void cancelMsgNtf(String sessionId);

    /**
     * Same as cancelMsgNtf, but keyed by category id instead of session id.
     */
    void cancelMsgNtfByCategoryId(String categoryId);

    /**
     * Declared with throws Throwable, so every caller must catch Throwable or declare it too.
     */
    void syncData() throws Throwable;

    /**
     * The conversation is identified by type and id; the Context serves the UI side of the
     * clean-up.
     */
    void cleanMessageWithUi(final Context context, final int type, final String id);

    /**
     * Takes the same parameters as handleMsgStick minus isAdd, so this method only adds a sticky
     * entry.
     */
    void addMsgStick(final Context context, final int type, final String targetId, final String targetName,
                                  boolean confirm, final Method.Action1<Boolean> callBack);

    /**
     * Takes the same parameters as addMsgStick, for removing a sticky entry; the Boolean outcome
     * again goes to callBack.
     */
    void deleteMsgStick(final Context context, final int type, final String targetId, final String targetName,
                     boolean confirm, final Method.Action1<Boolean> callBack);
}
