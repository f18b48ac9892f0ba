/*
 * Implements IMessageCenterApi without any chat engine. The sending, sharing, read-state,
 * notification, sticky-conversation and call methods either only invoke doNothing from EmptyApi or
 * have empty bodies. Permission checks and the RTC, plugin and call-end tests answer false, and
 * saveMessage reports failure, while syncAppMessageData reports success. The intent factories are
 * split between null and a NormalFragmentActivity intent for TestFragment, so each must be checked
 * on its own. Listener registration keeps no list and no other state exists, so call order does
 * not matter.
 */
package com.quaviro.sled.module.empty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.widget.ImageView;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.TestFragment;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.EmailInboxModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.module.message.IMessageContentViewFactory;
import com.quaviro.sled.module.messageCenterApi.IMessageCenterApi;
import com.quaviro.sled.module.messageCenterApi.ShareToModel;
import com.quaviro.sled.tcp.link.receive.MessageReceiptModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;

import java.io.File;
import java.util.List;

import javax.activation.MimeType;

public class EmptyMessageCenterApi extends EmptyApi implements IMessageCenterApi {

    /**
     * Read from R.string.message_text through UITools on each call instead of being stored.
     */
    @Override
    public String getModuleName() {
        return UITools.getLocaleTextResource(R.string.message_text);
    }

    /**
     * Reports success although no data is fetched, while saveMessage reports false, so a sync
     * followed by a save sees true, then false.
     */
    @Override
    public boolean syncAppMessageData() {
        doNothing();
        return true;
    }

    @Override
    public void setAppMsgIcon(ImageView iv, String appChildId) {
        doNothing();
    }

    /**
     * Neither goToActivityChat overload starts an activity, and needFinish in the second is
     * ignored, so the calling Activity stays open.
     */
    @Override
    public void goToActivityChat(Context context, String companyName, String talkWithId,
                                 String showName, int talkWithType) {
        doNothing();
    }

    @Override
    public void goToActivityChat(Activity activity, String companyName, String talkWithId, String showName, int talkWithType, boolean needFinish) {
        doNothing();
    }

    @Override
    public void emailNotify(Context context, List<EmailInboxModel> data) {
        doNothing();
    }

    /**
     * None of the send methods reads its arguments or returns a result, so a caller gets neither
     * an error nor a receipt for the text, image, disk or file it passed.
     */
    @Override
    public void sendTxtMessage(Activity oActivity, String companyName, String
            talkWithId, String talkWithName, int talkWithType, String content) {
        doNothing();
    }

    @Override
    public void sendMessage(Activity oActivity, String sendName, String
            talkWithId, String talkWithName, int talkWithType, String sendContent, int messageType) {
        doNothing();
    }

    @Override
    public void sendImgMessage(Activity activity, String companyName, String talkWithId,
                               String talkWithName, int talkWithType, Pair<String, Uri> imagePair) {
        doNothing();
    }

    @Override
    public void sendDiskMessage(Activity oActivity, String companyName, String talkWithId,
                                String talkWithName, int talkWithType, String diskId, String extension, String name, long size) {
        doNothing();
    }

    @Override
    public void sendFileMessage(Activity oActivity, String companyName, String talkWithId,
                                String talkWithName, int talkWithType, String fileName, String filePath, String extension, String name, long size) {
        doNothing();
    }

    /**
     * filePaths and mimeType are not read, so a null list is handled the same as a full one.
     */
    @Override
    public void sendMsg(Activity oActivity, String companyName, String talkWithId, String showName, int talkWithType, String speech, List<Pair<String, Uri>> filePaths, MimeType mimeType) {
        doNothing();
    }

    @Override
    public void gotoMessageMain(Context context) {
        doNothing();
    }

    @Override
    public void gotoMessageMain(Context context, boolean isRestart) {
        doNothing();
    }

    /**
     * Both saveMessage overloads return false for every message, null included.
     */
    @Override
    public boolean saveMessage(MessageModel messageModel) {
        doNothing();
        return false;
    }

    @Override
    public boolean saveMessage(DMessageModel DMessageModel) {
        doNothing();
        return false;
    }

    /**
     * None of these read-state methods reads its ids, time or message list, so duplicate or
     * unknown ids make no difference.
     */
    @Override
    public void setTargetTalkWithIdMessageReadedWithTime(String talkWithId, long lastReadDate) {
        doNothing();
    }

    @Override
    public void setMessageReadedWithMsgs(String talkWithId, List<DMessageModel> messageModels) {
        doNothing();
    }

    @Override
    public void setMessageReadedWithMsgIds(String[] msgIds) {
        doNothing();
    }

    @Override
    public void setTargetTalkWithIdMessageReaded(String talkWithId) {
        doNothing();
    }

    @Override
    public void setMessageReaded() {
        doNothing();
    }

    @Override
    public void notifyMessageReaded() {
        doNothing();
    }

    @Override
    public void setMessageVisible(DMessageModel DMessageModel, boolean isMessageReaded) {
        doNothing();
    }

    @Override
    public void sendDeleteAfterReadMessageReadedInstructFromDb() {
        doNothing();
    }

    /**
     * Returns a TestFragment intent, while the three chat-resource factories below return null, so
     * search and resource screens give callers different results.
     */
    @Override
    public Intent generaSearchMessageIntent(Context context, int talkWithContactType, String talkWithId, String talkWithName) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    /**
     * cbSuccess and cbFali are never invoked, so a caller waiting on a MessageReceiptModel gets
     * neither outcome.
     */
    @Override
    public void saveAndSendMessage(DMessageModel msg, Method.Action1<MessageReceiptModel> cbSuccess,
                                   Method.Action1<MessageReceiptModel> cbFali) {
        doNothing();
    }

    @Override
    public void saveAndSendMessage(DMessageModel msg) {
        doNothing();
    }

    @Override
    public void syncData() throws Throwable {
        doNothing();
    }

    /**
     * All three chat-resource factories return null, and only this one calls doNothing first.
     */
    @Override
    public Intent generaChatResourcesIntent(Context context, int targetType, String targetId) {
        doNothing();
        return null;
    }

    @Override
    public Intent generaChatFileResourcesIntent(Context context, int targetType, String targetId) {
        return null;
    }

    @Override
    public Intent generaChatImageAndVideoResourcesIntent(Context context, int targetType, String targetId) {
        return null;
    }
    @Override
    public void deleteChatConversation(String id) {
        doNothing();
    }

    @Override
    public void deleteMsg(String conversationId) {
        doNothing();
    }

    /**
     * Each chat permission check returns false and never writes into the OObject passed in, so
     * selectResultData, hintText or error keeps whatever the caller set before the call.
     */
    @Override
    public boolean isCanUserChat(DUserModel dUserModel, OObject<String> selectResultData) {
        doNothing();
        return false;
    }

    @Override
    public boolean isCanGroupChat(String groupId, OObject<String> selectResultData) {
        doNothing();
        return false;
    }

    @Override
    public boolean isCanAccountChat(String account, OObject<String> selectResultData) {
        doNothing();
        return false;
    }

    @Override
    public boolean isCanChat(DOrganizationModel orgModel, OObject<String> hintText) {
        doNothing();
        return false;
    }

    @Override
    public boolean isCanChat(List<SelectorModel> selectorModels, OObject<String> error) {
        doNothing();
        return false;
    }

    @Override
    public boolean isCanChat(SelectorModel selectorModel, OObject<String> error) {
        doNothing();
        return false;
    }

    /**
     * The share methods use none of their text, url, file, id or size arguments. The six-argument
     * and ShareToModel link overloads have empty bodies, while the rest call doNothing.
     */
    @Override
    public void shareRawToChat(Context context, int msgType, String shareTxt) {
        doNothing();
    }

    @Override
    public void shareTextToChat(Context context, String shareTxt) {
        doNothing();
    }

    @Override
    public void shareLinkToChat(Context context, String title, String subTitle, String shareUrl) {
        doNothing();
    }

    @Override
    public void shareLinkToChat(Context context, String referer, String subTitle, String title, String thumbUrl, String shareUrl) {

    }

    @Override
    public void shareLinkToChat(Context context, ShareToModel shareToModel) {

    }

    @Override
    public void shareFileToChat(Context context, String diskId, String diskName, long size, String shareId) {
        doNothing();
    }

    @Override
    public void shareImageToChat(Context context, String thumbUrl, String shareUrl, long size, String picId) {
        doNothing();
    }

    @Override
    public void shareImageToChat(Context context, File imgFile, String picId) {
        doNothing();
    }

    /**
     * toastStringId is not passed on, so this method shows no toast with it.
     */
    @Override
    public void shareVoiceToChat(Context context, String voiceUrl, String voiceName, long audioTimeLong, String voiceId, int toastStringId) {
        doNothing();
    }

    @Override
    public void shareVideoToChat(Context context, String shareId, String thumbUrl, String shareUrl, long size, String videoName) {
        doNothing();
    }

    @Override
    public void shareDiskToChat(Context context, String diskId, String diskName, String diskUrl,
                                String data, String token, Long size) {
        doNothing();
    }

    /**
     * Both chat intent factories return null; the result must be checked before it is handed to
     * startActivity.
     */
    @Override
    public Intent makeChatIntent(Context context, String companyName, String talkWithId, String talkWithName, int talkWithType) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeChatIntentNewInstance(Context context, String companyName, String talkWithId, String talkWithName, int talkWithType) {
        doNothing();
        return null;
    }

    /**
     * The body is empty, so talkWithType and talkWithId do not affect anything here.
     */
    @Override
    public void actionLocationShareStateChange(int talkWithType, String talkWithId) {

    }

    @Override
    public void clearHistoryMessageWhenTooMuch() {
        doNothing();
    }

    @Override
    public void cancelMsgNtf(String talkWithId) {
        doNothing();
    }

    @Override
    public void cancelMsgNtfByCategoryId(String categoryId) {
        doNothing();
    }

    @Override
    public void setChatActionTip(String talkWithId, String tip) {
        doNothing();
    }

    @Override
    public void sendFileReceiveReceipt(String receiptId) {
        doNothing();
    }

    @Override
    public void sendRecReceiptReadedInstruct(DMessageModel messageModel) {
        doNothing();
    }

    @Override
    public void playNotifySoundAndVibrate() {
        doNothing();
    }

    /**
     * RTC is reported as disabled for every conversation type and id.
     */
    @Override
    public boolean isChatRtcEnable(int talkWithType, String talkWithId) {
        return false;
    }

    /**
     * This overload returns null, but the id-based overload below returns a TestFragment intent,
     * so the result depends on which overload the caller picks.
     */
    @Override
    public Intent makeCombineMessageListIntent(Context context, String msgTitle,
                                               List<UnityCollectionModel> unityCollectionModels) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeCombineMessageListIntent(Context context, String id, String msgTitle) {
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    /**
     * Returns null, so callers that render message content must handle the factory being absent.
     */
    @Override
    public IMessageContentViewFactory getMessageContentViewFactory() {
        doNothing();
        return null;
    }

    /**
     * The voice and video call methods have empty bodies and leave the given BaseActivity
     * untouched.
     */
    @Override
    public void startVoiceCall(int targetContactType, String accountId, String accountName, String accountCode, BaseActivity activity) {

    }

    @Override
    public void startVideoCall(int targetContactType, String accountId, String accountName, String accountCode, BaseActivity activity) {

    }

    /**
     * Plugins and call-session end are both reported false for every input, so a call message is
     * never seen as ending a session.
     */
    @Override
    public boolean isChatPluginEnable(int talkWithType, String talkWithId) {
        return false;
    }

    @Override
    public boolean isCallSessionEnd(int msgType, String msgText, String peerId) {
        return false;
    }

    /**
     * Returns null although the method is declared to return an Intent.
     */
    @Override
    public Intent getAutoDownloadFileFragment(Context context) {
        return null;
    }

    /**
     * No listener collection is kept, so an add followed by a remove has no effect and a
     * registered listener gets no callbacks from this class.
     */
    @Override
    public void addProcessorListener(IMessageProcessorListener listener) {

    }

    @Override
    public void removeProcessorListener(IMessageProcessorListener listener) {

    }

    /**
     * Both unread-count calibration hooks only call doNothing, so their order across resume and
     * pause is not significant here.
     */
    @Override
    public void calibrationUnreadCountOnResume() {
        doNothing();
    }

    @Override
    public void calibrationUnreadCountOnPause() {
        doNothing();
    }

    @Override
    public void showMessageInChatFragment(Context context, DMessageModel message) {

    }

    /**
     * The three sticky-conversation methods have empty bodies and never call online, so a caller
     * waiting on that Boolean callback gets no answer.
     */
    @Override
    public void deleteMsgStick(Context context, int msgType,
                               String conversationId, String conversationName, boolean isNtf, Method.Action1<Boolean> online) {

    }

    @Override
    public void addMsgStick(Context context, int msgType, String conversationId,
                            String conversationName, boolean isNtf, Method.Action1<Boolean> online) {

    }

    @Override
    public void handleMsgStick(Context context, boolean isAdd, int msgType,
                               String conversationId, String conversationName, boolean isNtf, Method.Action1<Boolean> online) {

    }

    /**
     * conversationType and targetId are not read, and the empty body clears no messages.
     */
    @Override
    public void cleanMessageWithUi(Context activity, int conversationType,
                                   String targetId) {

    }

}
