/*
 * Queues incoming chat messages, stores them in batches on a background thread, and then raises
 * the notifications, tags, read states and broadcasts that follow from them. process adds each
 * message to a locked buffer and debounces a drain on the "MessageProcessor" thread. The drain
 * opens one database transaction and routes each message by conversation type to a lazily built
 * per-type processor. Each processor is handed the same two listeners. The before-listener fills
 * in defaults, saves the message and runs the type-specific handlers below it. The finish-listener
 * tracks offline receiving and queues visible messages in a second buffer, which is drained on the
 * "PushProcessor" thread and merged into at most one system notification per conversation.
 */
package com.quaviro.sled.apns;

import adaptivecards.LinkVersion;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.quaviro.sdk.message.R;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.LocationShare.LocationShareHelper;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.apns.processor.AccountProcessor;
import com.quaviro.sled.apns.processor.GroupProcessor;
import com.quaviro.sled.apns.processor.OrgProcessor;
import com.quaviro.sled.apns.processor.PrivateProcessor;
import com.quaviro.sled.apns.processor.ProcessInterface;
import com.quaviro.sled.apns.processor.ProcessorBase;
import com.quaviro.sled.apns.processor.SystemProcessor;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.eventbus.event.message.ReceiveMessageEvent;
import com.quaviro.sled.fragment.MessageCenterFragment;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.BlogMessageModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DChatConversationTagModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DReadReceiptMessage;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.model.TopMessageModel;
import com.quaviro.sled.model.message.FileMessageContent;
import com.quaviro.sled.model.message.FileOnlineMessageContent;
import com.quaviro.sled.model.message.MessageContent;
import com.quaviro.sled.model.message.UnkonwMessageContent;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.messageCenterApi.IMessageCenterApi;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.p2p.FileServer;
import com.quaviro.sled.plugin.ChatRtcPlugin;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.tcp.link.receive.MessageReadedHandler;
import com.quaviro.sled.util.AutoAnswerManager;
import com.quaviro.sled.util.JsonUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.utils.MessageNotificationManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single process-wide instance. Its mutable state is the two locked buffers, the offline and PC
 * flags, the lazily built processors and the listener list.
 */
public class APNSMessageProcessor {

    /**
     * Key under which processAtMsg stores "1" in the application cache when a message names the
     * logged-in user's id in its at-user list.
     */
    public static final String MSG_AT_FOR_NOTIFY_KEY = "MSG_AT_FOR_NOTIFY_KEY";

    /**
     * Built on the first getInstance call and dropped by destory. The next getInstance call after
     * that starts again with empty buffers and new processors.
     */
    private static APNSMessageProcessor instance;

    private static final String TAG = "APNSMessageProcessor";

    /**
     * Kept only to construct the per-type processors on first use.
     */
    private Context mContext = null;

    private MessageNotificationManager messageNotificationManager;

    /**
     * Set by finishProcessListener while offline messages arrive. The first non-offline message
     * after them clears it and flushes any deferred PC-online broadcast.
     */
    protected boolean isReceivingOfflineMsg = false;

    /**
     * Records that setPcOnlineChanged was called while offline messages were still arriving, so
     * that one broadcast is sent when they finish instead of one per change.
     */
    protected boolean isPcOnlineChangedFlag = false;

    /**
     * Batch threshold shared by both buffers. Below 1000 pending messages a drain is debounced by
     * 500 ms; at 1000 or more it runs without delay. It also sets the buffers' initial capacity.
     */
    static int buffSize = 1000;

    /**
     * Every processBuffer run and every listener-list change happens on this one thread, so
     * batches never overlap and the listener list is only touched from one thread.
     */
    protected static HandlerThread messageProcessThread = new HandlerThread("MessageProcessor");

    protected static Looper messageProcessLooper;

    protected static Handler messageProcessHandler;

    /**
     * Backs notifyHandler, so notification draining and the delayed cancel calls run in posting
     * order on their own thread, apart from database batching.
     */
    protected static HandlerThread pushProcessThread;

    protected static Looper pushProcessLooper;

    /**
     * Changed only through runnables posted to messageProcessHandler, so add and remove run in the
     * order they were called.
     */
    protected List<IMessageCenterApi.IMessageProcessorListener> listeners = new ArrayList<>();

    /**
     * Runs at class load, before any instance exists. That order matters because the instance
     * field notifyHandler is built from pushProcessLooper, which must already be set. getLooper
     * waits until the started thread has its looper.
     */
    static
    {
        messageProcessThread.start();
        messageProcessLooper = messageProcessThread.getLooper();
        messageProcessHandler = new Handler(messageProcessLooper);

        pushProcessThread = new HandlerThread("PushProcessor");
        pushProcessThread.start();
        pushProcessLooper = pushProcessThread.getLooper();
    }

    /**
     * Catches every Throwable so that one failed batch cannot end the looper of the shared
     * processing thread.
     */
    Runnable msgBufferProcessRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                processBuffer();
            }catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Filled by process from any caller thread and emptied by processBuffer. Both methods change
     * it only while holding its lock.
     */
    protected List<DMessageModel> msgBuffer = new ArrayList<>(buffSize+1);

    /**
     * notifyMsgList is created here because its declaration further down has no initializer.
     */
    private APNSMessageProcessor(Context context){
        this.mContext = context;
        messageNotificationManager = new MessageNotificationManager();
        notifyMsgList = new ArrayList<>(buffSize+1);
    }

    /**
     * Uses the application object as context, so this form works before any activity exists.
     */
    public static APNSMessageProcessor getInstance() {
        return getInstance(BaseApplication.Instance);
    }

    /**
     * The context is used only when the instance is first created. Later calls return the existing
     * instance and ignore ctx.
     */
    public static APNSMessageProcessor getInstance(Context ctx) {
        if (instance == null){
            instance= new APNSMessageProcessor(ctx);
        }
        return instance;
    }

    /**
     * Only the instance reference is cleared. The static threads and their handlers keep running
     * for the life of the process.
     */
    public static void destory()
    {
        instance = null;
    }

    /**
     * Debounces draining. Each call cancels any pending drain and reposts it. For example,
     * messages arriving 100 ms apart keep pushing the drain back, so it runs 500 ms after the last
     * one, or immediately once the buffer holds 1000. The result is always false.
     */
    public boolean process(DMessageModel bean)
    {
        synchronized (msgBuffer)
        {
            msgBuffer.add(bean);
        }
        // The size is read after the add. So the 1000th buffered message is the one that switches
        // to an immediate post.
        if(msgBuffer.size() < buffSize)
        {
            messageProcessHandler.removeCallbacks(msgBufferProcessRunnable);
            messageProcessHandler.postDelayed(msgBufferProcessRunnable, 500);
        } else
        {
            messageProcessHandler.removeCallbacks(msgBufferProcessRunnable);
            messageProcessHandler.post(msgBufferProcessRunnable);
        }
        return false;
    }

    /**
     * Takes a snapshot of the buffer and clears it under the lock. Producers are then blocked only
     * for the copy, not for the database work, and messages added during the drain wait for the
     * next run.
     */
    public void processBuffer()
    {
        List<DMessageModel> msgBufferTemp;
        synchronized (msgBuffer)
        {
            msgBufferTemp = new ArrayList<>(msgBuffer);
            msgBuffer.clear();
        }

        // One transaction covers the whole batch. Each message's failure is caught inside the
        // loop, so one bad message is only logged and the rest of the batch still commits.
        ActiveAndroid.beginTransaction();
        try
        {
            for(DMessageModel bean : msgBufferTemp)
            {
                try
                {
                    // Only the private, group, org and account types are routed. A message of any
                    // other type is left out of this batch without error.
                    switch(bean.getTalkWithType())
                    {
                        case DChatConversationModel.TALK_WITH_TYPE_PRIVATE:
                            processPrivate(bean);
                            break;
                        case DChatConversationModel.TALK_WITH_TYPE_GROUP:
                            processGroup(bean);
                            break;
                        case DChatConversationModel.TALK_WITH_TYPE_ORG:
                            processOrg(bean);
                            break;
                        case DChatConversationModel.TALK_WITH_TYPE_ACCOUNT:
                            processAccount(bean);
                            // Account messages are also handed to the business-center API after
                            // their processor has run.
                            ModuleApiManager.getBusinessCenterApi().getHasAtOrApproval(bean);
                            break;
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // Marks the batch for commit. The commit itself happens in endTransaction in the
            // finally block, after the per-message intents below have been dispatched.
            ActiveAndroid.setTransactionSuccessful();
            // One intent per message in the snapshot, including messages whose processing threw,
            // each carrying that message's msgId.
            for(DMessageModel bean : msgBufferTemp)
            {
                Intent intent = new Intent(CommonStatic.ACTION_APNS_SEND_RPNTF_SERVICE);
                intent.setPackage(BaseApplication.Instance.getPackageName());
                intent.putExtra("msgId", bean.getMsgId());
                MessageService.onStartCommandStatic(intent);
            }
            // The batch is stored: trim the stored history if it grew too large.
            ModuleApiManager.getMsgCenterApi().clearHistoryMessageWhenTooMuch();
        }catch (Throwable e)
        {
            e.printStackTrace();
        }finally {
            // Always closes the transaction. If a Throwable escaped before
            // setTransactionSuccessful, the batch's writes are rolled back rather than committed.
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * 清除通知栏的所有的推送消息
     */
    public void cancelNotification()
    {
        // Posted to the push thread with a one-second delay. It therefore runs after any
        // notification drain already queued there, so a notification just pushed from that queue
        // is also removed.
        notifyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageNotificationManager.cancelNotification();
            }
        }, 1000);
    }

    /**
     * 清除通知栏的该会话的推送消息
     * @param chatId
     */
    public void cancelNotification(final String chatId)
    {
        // Same one-second post on the push thread, passing the conversation id to the manager.
        notifyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageNotificationManager.cancelNotification(chatId);
            }
        }, 1000);
    }

    /**
     * 清除通知栏的该会话的推送消息
     * @param categoryId
     */
    public void cancelNotificationByCategoryId(final String categoryId)
    {
        // Uses the same single-string cancelNotification overload as the chat-id version, so a
        // category id is matched by the manager exactly as a chat id would be.
        notifyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageNotificationManager.cancelNotification(categoryId);
            }
        }, 1000);
    }

    /**
     * A failure notification is pushed only when the message is visible and its send status is 2.
     * Any other status does nothing.
     */
    public void processSendResult(DMessageModel msg)
    {
        if(msg.isVisible() && msg.getSendStatus() == 2)
            messageNotificationManager.pushSendFailNotification(msg);
    }

    /**
     * Type 97 content is a comma-separated list of message ids. For "a1,b2", both stored messages
     * get receipt status 3, ids not found are skipped, and the carrying message itself is then
     * deleted.
     */
    public void processRptMsg(DMessageModel msg)
    {
        if(msg.getMsgType() == 97)
        {
            String[] msgIds = msg.getContent().split(",");
            for (String msgId : msgIds)
            {
                DMessageModel rptMsg = DMessageModel.getById(msgId);
                if (rptMsg == null)
                    continue;
                rptMsg.setReceiptStatus(3);
                rptMsg.save();
            }
            msg.delete();
        }
    }

    /**
     * Type 12 content is JSON with bulletinId and title, plus optional actionParams, isImportant
     * and isUpdate. A missing bulletinId or title throws, and the whole update is only logged. The
     * model is found by message id, then by bulletinId, or created new.
     */
    public void processBulletinMsg(DMessageModel msg)
    {
        if(msg.getMsgType() == 12)//TOP MSG
        {
            String msgContent = msg.getContent();
            try
            {
                JSONObject jsonObject = new JSONObject(msgContent);
                String bulletinId = jsonObject.getString("bulletinId");
                TopMessageModel topMessageModel = TopMessageModel.getByMsgId(msg.getMsgId());
                boolean isRead = false;
                // Not found by message id means this message is new to this device. Only then is
                // the group's or org's bulletin count raised, so processing the same message id
                // again does not count it twice.
                if(topMessageModel == null)
                {
                    topMessageModel = TopMessageModel.getByRefId(bulletinId);
                    if(topMessageModel == null)
                    {
                        topMessageModel = new TopMessageModel();
                        topMessageModel.setMsgId(msg.getMsgId());
                    } else
                    {
                        // A bulletin reached through its bulletinId keeps its read flag. One found
                        // by message id, or created new, is saved with readed false.
                        isRead = topMessageModel.isReaded();
                    }

                    if(msg.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP)
                    {
                        DGroupModel groupModel = DGroupModel.getById(msg.getTalkWithId());
                        if(groupModel != null)
                        {
                            groupModel.setBulletinCount(groupModel.getBulletinCount()+1);
                            groupModel.save();
                        }
                    }else if(msg.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_ORG)
                    {
                        DOrganizationModel orgModel =  DOrganizationModel.getById(msg.getTalkWithId());
                        if(orgModel != null)
                        {
                            orgModel.setBulletinCount(orgModel.getBulletinCount()+1);
                            orgModel.save();
                        }
                    }
                }
                // Deletes every other row with this bulletinId before the model is saved again,
                // keeping at most one row per bulletin.
                List<TopMessageModel> sameRefRows = new Select().from(TopMessageModel.class).where("refId=?", bulletinId).execute();
                for (TopMessageModel row : sameRefRows)
                {
                    if (!row.getId().equals(topMessageModel.getId()))
                        row.delete();
                }
                String actionParams = jsonObject.optString("actionParams");
                // Invisible messages, such as updates hidden by handleBeforSaveMsg, never get the
                // new-bulletin tag.
                boolean showBrief = msg.isVisible();//不需要显示的，不加提醒标签
                boolean isImportant = JsonUtil.getBoolean(jsonObject, "isImportant");
                if(isImportant)
                {
                    // Runs before this model is saved with its own important flag, so anything the
                    // reset changes is written first.
                    TopMessageModel.resetImportant();
                }
                topMessageModel.setReaded(isRead);
                topMessageModel.setActionParams(actionParams);
                topMessageModel.setCreatedDate(new Date());
                topMessageModel.setTalkWithId(msg.getTalkWithId());
                topMessageModel.setRefId(bulletinId);
                topMessageModel.setTitle(jsonObject.getString("title"));
                topMessageModel.setImportant(isImportant);
                topMessageModel.setUpdate(JsonUtil.getBoolean(jsonObject, "isUpdate"));
                topMessageModel.save();
                // The tag is added only for a visible bulletin that is not an update. It carries
                // the message's send time in milliseconds.
                if(!(topMessageModel).isUpdate() && showBrief)
                {
                    DChatConversationTagModel tagModel = new DChatConversationTagModel();
                    tagModel.setKey("NEW_BULLETIN");
                    tagModel.setValue(DChatConversationTagModel.VALUE_NEW_BULLETIN);
                    tagModel.setRefMsgId(msg.getMsgId());
                    tagModel.setSendTime(msg.getSendTime().getTime());
                    ChatConversationManager.getInstance().addTag(msg.getTalkWithId(), tagModel);
                }

                // The broadcast carries the saved model, whether it was created, found or updated.
                Intent intent = new Intent(CommonStatic.ACTION_BULLETIN_ADD);
                intent.putExtra("model", topMessageModel);
                CMBaseApplication.Instance.sendLocalBroadcast(intent);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理自动回复
     * @param msg
     */
    public void processAutoAnswerMsg(DMessageModel msg)
    {
        // Only type 99 messages whose inner type is 6 are handled. Each entry of contents must
        // have action_param. If any entry lacks it, getString throws and nothing is added for that
        // conversation.
        if(msg.getMsgType() == 99)//自动回复
        {
            try
            {
                String msgContent = msg.getContent();
                JSONObject jsonObject = new JSONObject(msgContent);
                int type = jsonObject.getInt("type");
                if(type == 6)
                {
                    JSONArray contents = jsonObject.getJSONArray("contents");
                    List<String> actionParamList = new ArrayList<>();
                    int len = contents.length();
                    // The list keeps the order of contents, so entry i of the JSON becomes item i
                    // passed to AutoAnswerManager.
                    for (int i = 0; i < len ; i++)
                    {
                        JSONObject content = contents.getJSONObject(i);
                        String actionParam = content.getString("action_param");
                        actionParamList.add(actionParam);
                    }
                    AutoAnswerManager.getInstance().add(msg.getTalkWithId(), actionParamList);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Read messages and messages sent by the logged-in user are ignored. A direct mention wins
     * over an ALL mention, and only the direct one writes the cache flag. Either one sets the at
     * flag, which later lets processNotifyMsgBuffer notify even in a no-notify conversation.
     */
    public void processAtMsg(DMessageModel msg)
    {
        if (msg.isRead())
            return;
        try {
            DUserModel logUserModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
            if (logUserModel.getUserId().equals(msg.getFromId()))
                return;
            String userName = logUserModel.getName();

            // The user's id must appear in the raw at-user-ids string as a whole token, not as
            // part of a longer id.
            if (!TextUtils.isEmpty(msg.getAtUserIds()) && containsWholeId(msg.getAtUserIds(), logUserModel.getUserId())) {
                DChatConversationTagModel tagModel = new DChatConversationTagModel();
                tagModel.setKey("AT_ME");
                tagModel.setValue(DChatConversationTagModel.VALUE_AT_ME);
                tagModel.setRefMsgId(msg.getMsgId());
                tagModel.setSendTime(msg.getSendTime().getTime());
                ChatConversationManager.getInstance().addTag(msg.getTalkWithId(), tagModel);
                CMBaseApplication.aCache.put(MSG_AT_FOR_NOTIFY_KEY, "1");
                msg.setAt(true);
            } else if (!TextUtils.isEmpty(msg.getAtUserIds()) && msg.getAtUserIds().contains("ALL")) {
                DChatConversationTagModel tagModel = new DChatConversationTagModel();
                tagModel.setKey("AT_ALL");
                tagModel.setValue(DChatConversationTagModel.VALUE_AT_ALL);
                tagModel.setRefMsgId(msg.getMsgId());
                tagModel.setSendTime(msg.getSendTime().getTime());
                ChatConversationManager.getInstance().addTag(msg.getTalkWithId(), tagModel);
                msg.setAt(true);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lookarounds require that no letter, digit, underscore or hyphen touches the id on either
     * side, and Pattern.quote stops characters in the id from acting as regex syntax. For ids
     * "u12,u123" and id "u12", the match at the start is followed by a comma, so the result is
     * true. For id "u1", every match is followed by "2", so the result is false.
     */
    private static boolean containsWholeId(String ids, String id) {
        return Pattern.compile("(?<![A-Za-z0-9_-])" + Pattern.quote(id) + "(?![A-Za-z0-9_-])").matcher(ids).find();
    }

    /**
     * Read notices are handled in one of two ways. A non-blank readMsgIds list is handled per
     * message id. Otherwise lastSendTime applies to a whole conversation, or to blogs when cmd is
     * 98. The conversation's last message is refreshed on both paths unless parsing throws.
     */
    public void processReadedMsg(DMessageModel msg)
    {
        if(msg.getMsgType() == MessageReadedHandler.MSG_TYPE_READED)
        {
            try
            {
                JSONObject content = new JSONObject(msg.getContent());
                String[] readMsgIds = null;
                String readMsgIdsString = JsonUtil.getString(content, "readMsgIds");
                // A blank or missing list leaves readMsgIds null, which ArrayUtils.isEmpty treats
                // as empty, so the time-based branch runs.
                if(!StringUtil.isNullOrWhiteSpace(readMsgIdsString))
                {
                    readMsgIds = readMsgIdsString.split(",");
                }
                // An absent cmd becomes -1, which matches none of the special commands.
                int cmd = JsonUtil.getInteger(content, "cmd", -1);
                if(!ArrayUtils.isEmpty(readMsgIds))
                {
                    processReadedWithMsgIds(msg, cmd, readMsgIds);
                } else
                {
                    long lastSendTime = JsonUtil.getLong(content, "lastSendTime");
                    if(cmd == 98)//博客已读
                    {
                        String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
                        long localTime = BlogMessageModel.getLastQueryTime(userId);
                        // The blog read time only moves forward, so an older or repeated notice is
                        // ignored.
                        if(lastSendTime > localTime)
                        {
                            BlogMessageModel.setReadAll(userId, lastSendTime);
                            Intent intent = new Intent(CommonStatic.ACTION_READED_BLOG_MSG);
                            CMBaseApplication.Instance.sendLocalBroadcast(intent);
                        }
                    } else
                    {
                        int toType = JsonUtil.getInteger(content, "toType");
                        String toId = JsonUtil.getString(content, "toId");
                        processReadedWithLastSendTime(msg, cmd, toType, toId, lastSendTime);
                    }
                }

                ChatConversationManager.getInstance().refreshLastMessage(msg.getTalkWithId());
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every listed id is first marked read through the message-center API. After that, cmd 1
     * deletes the single referenced message. Cmd 2, or the receipt-for-all build flag, updates
     * read-on-screen state, except when the notice's sender and receiver are the same user.
     */
    protected void processReadedWithMsgIds(DMessageModel msg, int cmd, String[] readMsgIds)
    {
        ModuleApiManager.getMsgCenterApi().setMessageReadedWithMsgIds(readMsgIds);
        if(cmd == 1)//阅后即焚标识
        {
            // Only the first id is used, so with cmd 1 any further ids in the list are only marked
            // read.
            String readMsgId = readMsgIds[0];//只有一个ID
            MessageHelper.deleteMsg(readMsgId);
            Intent intent = new Intent(CommonStatic.ACTION_DELETE_AFTER_READ_MESSAGE_READED);
            intent.putExtra("msgId", readMsgId);
            BaseApplication.Instance.sendLocalBroadcast(intent);
        }else if((cmd == 2 || ATCompileUtil.ATMessageCenter.IS_NEED_RECEIPT_FOR_ALL_MSG)
                && !msg.getFromId().equals(msg.getToId()))//指令为2的时候，更新消息ID为已读,状态发生改变
        {
            List<DMessageModel> forReadedMsgs = new ArrayList<>();
            for (String readMsgId : readMsgIds)
            {
                DMessageModel forReadedMsg = DMessageModel.getById(readMsgId);
                if(forReadedMsg != null)
                    forReadedMsgs.add(forReadedMsg);
            }
            processReadOnScreen(msg, forReadedMsgs, true);
        }
    }

    protected void processReadedWithLastSendTime(DMessageModel msg, int cmd, int toType, String toId, long lastSendTime)
    {
        // Marks the toId conversation read up to lastSendTime through the message-center API.
        ModuleApiManager.getMsgCenterApi().setTargetTalkWithIdMessageReadedWithTime(toId, lastSendTime);
    }

    /**
     * 更新某些消息的已读时间
     * @param msg
     * @param forReadedMsgs
     * @param specifyId 指定ID更新
     */
    protected void processReadOnScreen(DMessageModel msg, List<DMessageModel> forReadedMsgs, boolean specifyId)
    {
        if(forReadedMsgs.isEmpty())
            return;

        List<String> readedTalkWithIdList = new ArrayList<>();
        for (DMessageModel forReadedMsg : forReadedMsgs)
        {
            if(forReadedMsg.getIsReadOnScreen() == 1 || forReadedMsg.getIsReadOnScreen() == 2)//1表示已经更新过了
                continue;
            if(!readedTalkWithIdList.contains(forReadedMsg.getTalkWithId())) {
                readedTalkWithIdList.add(forReadedMsg.getTalkWithId());
            }
            String readMsgId = forReadedMsg.getMsgId();
            // With specifyId, the send status is forced to 3 unless it is already 3.
            if(specifyId && forReadedMsg.getSendStatus() != 3)
                forReadedMsg.setSendStatus(3);//状态是已读消息的时候，状态不改
            if (forReadedMsg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                if (forReadedMsg.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP
                        || (forReadedMsg.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_ORG)) {
                    // The reader is the sender of the read notice, so repeated notices from the
                    // same reader update one row's read time instead of adding rows.
                    DReadReceiptMessage recReceiptMessageModel = DReadReceiptMessage.getSingle(readMsgId, msg.getFromId());
                    if (recReceiptMessageModel == null) {
                        recReceiptMessageModel = new DReadReceiptMessage();
                        recReceiptMessageModel.setMsgId(readMsgId);
                        recReceiptMessageModel.setUserId(msg.getFromId());
                        recReceiptMessageModel.setUserName(msg.getFromName());
                        recReceiptMessageModel.setCreateTime(msg.getSendTime());
                    }
                    recReceiptMessageModel.setReaded(true);
                    recReceiptMessageModel.setReadTime(msg.getSendTime());
                    recReceiptMessageModel.save();
                } else {
                    //文件消息首次被读时，生成一条已接收的提示消息
                    if(forReadedMsg.getIsReadOnScreen() == 0 && forReadedMsg.getMsgType() == 3)
                    {
                        FileMessageContent fileMessageContent = (FileMessageContent) forReadedMsg.getMessageContent();
                        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(forReadedMsg.getTalkWithCompany(), forReadedMsg.getTalkWithId(), forReadedMsg.getTalkWithName(), forReadedMsg.getTalkWithType(), 0, "").toDModel();
                        msgEntity.initHistory();
                        msgEntity.setKeyword(UITools.getString(com.quaviro.sled.messagecenter.R.string.file_received__, fileMessageContent.getFileName()));
                        msgEntity.setSendTime(msg.getSendTime());
                        ModuleApiManager.getMsgCenterApi().saveMessage(msgEntity);
                        Intent intent = new Intent(CommonStatic.ACTION_SEND_MSG);
                        intent.putExtra("msg", msgEntity);
                        BaseApplication.Instance.sendLocalBroadcast(intent);
                    }
                    forReadedMsg.changeToReadOnScreen();
                    forReadedMsg.save();
                }
            }else//收到别人的已读
            {
                forReadedMsg.changeToReadOnScreen();
                forReadedMsg.setPlayed(true);
                forReadedMsg.save();
            }
            Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
            intent.putExtra("msgId", readMsgId);
            BaseApplication.Instance.sendLocalBroadcast(intent);
        }

        // Each distinct conversation is cancelled once, after all updates, through the one-second
        // delayed post.
        for (String talkWithId : readedTalkWithIdList)
        {
            cancelNotification(talkWithId);
        }
    }

    /**
     * 位置
     * @param msg
     */
    private void processLocationShared(DMessageModel msg)
    {
        if(msg == null || msg.getMsgType() != 20)
            return;
        try
        {
            JSONObject content = new JSONObject(msg.getContent());
            int cmd = JsonUtil.getInteger(content, "cmd");
            String sessionId = JsonUtil.getString(content, "loc_share_id");
            Intent intent = new Intent("broadcast_receiver_intent_filter_flag");
            intent.putExtra("content", msg.getContent());
            intent.putExtra("userId", msg.getFromId());
            intent.putExtra("userName", msg.getFromName());
            switch(cmd)
            {
                case 2://加入
                    LocationShareHelper.handleAPNLocationShareJsoin(msg.getTalkWithType(), msg.getTalkWithId(), msg.getFromId());
                    BaseApplication.Instance.sendLocalBroadcast(intent);
                    break;
                case 3://拒绝
                    BaseApplication.Instance.sendLocalBroadcast(intent);
                    break;
                case 4://离开
                    LocationShareHelper.handleAPNLocationShareLeave(msg.getTalkWithType(), msg.getTalkWithId(), msg.getFromId());
                    BaseApplication.Instance.sendLocalBroadcast(intent);
                    break;
                case 1://开始
                    LocationShareHelper.handleAPNLocationShareStart(msg.getTalkWithType(), msg.getTalkWithId(), sessionId, msg.getFromId(), msg.getSendTime().getTime());
                    break;
                case 5://结束
                    LocationShareHelper.handleAPNLocationShareEnd(msg.toAAModel(), content,  msg.getTalkWithType(), msg.getTalkWithId(), sessionId, msg.getSendTime().getTime());
                    break;
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Type 21 messages: cmd 0 and 2 pass the schedule object to insert-or-update, and cmd 1 passes
     * the scheduleIds string to delete. The current activity is used as the context, and other cmd
     * values are ignored.
     */
    private void processSchedule(DMessageModel msg)
    {
        if(msg == null || msg.getMsgType() != 21)
            return;
        try
        {
            JSONObject content = new JSONObject(msg.getContent());
            int type = content.getInt("cmd");
            switch(type)
            {
                case 0://新增日程
                case 2://更新日程
                    JSONObject scheduleObject = content.getJSONObject("schedule");
                    ModuleApiManager.getScheduleApi().insertOrUpdateNaturalSchedules(BaseApplication.currentActivity, scheduleObject);
                    break;
                case 1://删除日程
                    String scheduleIds = content.getString("scheduleIds");
                    ModuleApiManager.getScheduleApi().deleteNaturalSchedules(BaseApplication.currentActivity, scheduleIds);
                    break;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Ignored unless a video server key is configured and the type is 15. When the sender is the
     * logged-in user, only agree and reject are handled. Other senders can also invite, leave,
     * force or release mute and view, set camera or mic, and hang up.
     */
    private void processVideoCall(DMessageModel msg)
    {
        if (StringUtil.isNullOrWhiteSpace(SystemConfigModel.getVideoServerAgoraKey())) {
            return;
        }
        if(msg.getMsgType() != 15)
            return;
        try
        {
            JSONObject content = new JSONObject(msg.getContent());
            int cmd = content.getInt("cmd");
            String videoSessionId = JsonUtil.getString(content, "videoSessionId");
            boolean isMySendAll = ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(msg.getFromId());
            if(isMySendAll)
            {
                switch (cmd)
                {
                    case 1://同意
                        // An absent videoUserId is passed on as null rather than as text.
                        Integer videoUserId = JsonUtil.getInteger(content, "videoUserId", null);
                        ChatRtcPlugin.getChatRtcApi().receiveVideoCallRepAgree(videoSessionId, msg.getMsgId(), msg.getFromId(), videoUserId != null ? videoUserId.toString() : null);
                        break;
                    case 2:
                        boolean isUserClick = JsonUtil.getBoolean(content, "isUserClick");
                        ChatRtcPlugin.getChatRtcApi().receiveVideoCallRepReject(videoSessionId, msg.getMsgId(), msg.getFromId(), isUserClick);
                        break;
                }
            } else
            {
                switch (cmd)
                {
                    case 0://呼叫命令
                        ChatRtcPlugin.getChatRtcApi().receiveVideoCallInvite(videoSessionId, msg.getMsgId());
                        msg.refresh();
                        break;
                    case 1://同意
                        Integer videoUserId = JsonUtil.getInteger(content, "videoUserId", null);
                        ChatRtcPlugin.getChatRtcApi().receiveVideoCallRepAgree(videoSessionId, msg.getMsgId(), msg.getFromId(), videoUserId != null ? videoUserId.toString() : null);
                        break;
                    case 2://拒绝
                        boolean isUserClick = JsonUtil.getBoolean(content, "isUserClick");
                        ChatRtcPlugin.getChatRtcApi().receiveVideoCallRepReject(videoSessionId, msg.getMsgId(), msg.getFromId(), isUserClick);
                        break;
                    case 5://退出房间
                        // users is a JSON array string. Only the first element's userId is used,
                        // so for [{"userId":"u7"},{"userId":"u8"}] the target is u7. An empty or
                        // malformed array throws and is caught below.
                        String usersString = JsonUtil.getString(content, "users");
                        JsonParser jsonParser = new JsonParser();
                        JsonArray users = jsonParser.parse(usersString).getAsJsonArray();
                        String userId = users.get(0).getAsJsonObject().get("userId").getAsString();
                        ChatRtcPlugin.getChatRtcApi().outRoom(videoSessionId, msg.getMsgId(), userId);
                        break;
                    case 3://强制闭麦
                        usersString = JsonUtil.getString(content, "users");
                        jsonParser = new JsonParser();
                        users = jsonParser.parse(usersString).getAsJsonArray();
                        userId = users.get(0).getAsJsonObject().get("userId").getAsString();
                        ChatRtcPlugin.getChatRtcApi().forceMuteSomeOne(videoSessionId, userId, true);
                        break;
                    case 4://强制观看
                        usersString = JsonUtil.getString(content, "users");
                        jsonParser = new JsonParser();
                        users = jsonParser.parse(usersString).getAsJsonArray();
                        userId = users.get(0).getAsJsonObject().get("userId").getAsString();
                        ChatRtcPlugin.getChatRtcApi().forceJustLookSomeOne(videoSessionId, userId, true);
                        break;
                    case 6://取消强制闭麦
                        usersString = JsonUtil.getString(content, "users");
                        jsonParser = new JsonParser();
                        users = jsonParser.parse(usersString).getAsJsonArray();
                        userId = users.get(0).getAsJsonObject().get("userId").getAsString();
                        ChatRtcPlugin.getChatRtcApi().forceMuteSomeOne(videoSessionId, userId, false);
                        break;
                    case 7://取消强制观看
                        usersString = JsonUtil.getString(content, "users");
                        jsonParser = new JsonParser();
                        users = jsonParser.parse(usersString).getAsJsonArray();
                        userId = users.get(0).getAsJsonObject().get("userId").getAsString();
                        ChatRtcPlugin.getChatRtcApi().forceJustLookSomeOne(videoSessionId, userId, false);
                        break;
                    case 8://设置摄像头
                        boolean isOpen = JsonUtil.getBoolean(content, "isOpen");
                        ChatRtcPlugin.getChatRtcApi().setCameraOpen(videoSessionId, msg.getFromId(), isOpen);
                        break;
                    case 9://设置拿麦，状态
                        isOpen = JsonUtil.getBoolean(content, "isOpen");
                        ChatRtcPlugin.getChatRtcApi().setSpeakOpen(videoSessionId, msg.getFromId(), isOpen);
                        break;
                    case 10://挂断
                        ChatRtcPlugin.getChatRtcApi().endSession(videoSessionId, msg.getMsgId());
                        break;
                }
            }
        }catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors processVideoCall for type 22, under the same server-key check. It has no commands
     * for forced viewing or the camera, so cmd 4, 7 and 8 are ignored here.
     */
    private void processVoiceCall(DMessageModel msg)
    {
        if (StringUtil.isNullOrWhiteSpace(SystemConfigModel.getVideoServerAgoraKey())) {
            return;
        }
        if(msg.getMsgType() != 22)
            return;
        try
        {
            JSONObject content = new JSONObject(msg.getContent());
            int cmd = content.getInt("cmd");
            String videoSessionId = JsonUtil.getString(content, "videoSessionId");
            boolean isMySendAll = ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(msg.getFromId());
            if(isMySendAll)
            {
                switch (cmd)
                {
                    case 1://同意
                        Integer videoUserId = JsonUtil.getInteger(content, "videoUserId", null);
                        ChatRtcPlugin.getChatRtcApi().receiveVoiceCallRepAgree(videoSessionId, msg.getMsgId(), msg.getFromId(), videoUserId != null ? videoUserId.toString() : null);
                        break;
                    case 2:
                        boolean isUserClick = JsonUtil.getBoolean(content, "isUserClick");
                        ChatRtcPlugin.getChatRtcApi().receiveVoiceCallRepReject(videoSessionId, msg.getMsgId(), msg.getFromId(), isUserClick);
                        break;
                }
            } else
            {
                switch (cmd)
                {
                    case 0://呼叫命令
                        ChatRtcPlugin.getChatRtcApi().receiveVoiceCallInvite(videoSessionId, msg.getMsgId());
                        msg.refresh();
                        break;
                    case 1://同意
                        Integer videoUserId = JsonUtil.getInteger(content, "videoUserId", null);
                        ChatRtcPlugin.getChatRtcApi().receiveVoiceCallRepAgree(videoSessionId, msg.getMsgId(), msg.getFromId(), videoUserId != null ? videoUserId.toString() : null);
                        break;
                    case 2://拒绝
                        boolean isUserClick = JsonUtil.getBoolean(content, "isUserClick");
                        ChatRtcPlugin.getChatRtcApi().receiveVoiceCallRepReject(videoSessionId, msg.getMsgId(), msg.getFromId(), isUserClick);
                        break;
                    case 5://退出房间
                        String usersString = JsonUtil.getString(content, "users");
                        JsonParser jsonParser = new JsonParser();
                        JsonArray users = jsonParser.parse(usersString).getAsJsonArray();
                        String userId = users.get(0).getAsJsonObject().get("userId").getAsString();
                        ChatRtcPlugin.getChatRtcApi().outRoom(videoSessionId, msg.getMsgId(), userId);
                        break;
                    case 3://强制闭麦
                        usersString = JsonUtil.getString(content, "users");
                        jsonParser = new JsonParser();
                        users = jsonParser.parse(usersString).getAsJsonArray();
                        userId = users.get(0).getAsJsonObject().get("userId").getAsString();
                        ChatRtcPlugin.getChatRtcApi().forceMuteSomeOne(videoSessionId, userId, true);
                        break;
                    case 6://取消强制闭麦
                        usersString = JsonUtil.getString(content, "users");
                        jsonParser = new JsonParser();
                        users = jsonParser.parse(usersString).getAsJsonArray();
                        userId = users.get(0).getAsJsonObject().get("userId").getAsString();
                        ChatRtcPlugin.getChatRtcApi().forceMuteSomeOne(videoSessionId, userId, false);
                        break;
                    case 9://设置拿麦，状态
                        boolean isOpen = JsonUtil.getBoolean(content, "isOpen");
                        ChatRtcPlugin.getChatRtcApi().setSpeakOpen(videoSessionId, msg.getFromId(), isOpen);
                        break;
                    case 10://挂断
                        ChatRtcPlugin.getChatRtcApi().endSession(videoSessionId, msg.getMsgId());
                        break;
                }
            }
        }catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 更新完成要求的类型
     * @param msg
     */
    protected void processDoneMsg(DMessageModel msg)
    {
        if (msg.getMsgType() != 26)
            return;
        try {
            ModuleApiManager.getMsgCenterApi().setMessageVisible(msg, false);
            JSONObject contentJson = new JSONObject(msg.getContent());
            String msgId = contentJson.getString("msgId");
            String doneResult = contentJson.getString("doneResult");
            DMessageModel doneMsg = DMessageModel.getById(msgId);
            if (doneMsg == null)
                return;

            JSONObject extraInfo = doneMsg.getLocalExtraInfo();
            if(extraInfo == null) {
                extraInfo = new JSONObject();
            }
            extraInfo.put("doneResult", doneResult);
            doneMsg.setLocalExtraInfo(extraInfo);
            doneMsg.save();

            Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
            intent.putExtra("msgId", msgId);
            BaseApplication.Instance.sendLocalBroadcast(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 15 gets the video failure text and every other type gets the voice text. The message
     * becomes visible and played, the conversation's unread count and message are reloaded, and
     * both a broadcast and a bus event go out. The model is saved only after all of these.
     */
    protected void updateCallInviteFail(DMessageModel msg) {
        String brief = "";
        if(msg.getMsgType() == 15)
            brief = UITools.getLocaleTextResource(com.quaviro.sled.messagecenter.R.string.video_failed_to_connect);
        else
            brief = UITools.getLocaleTextResource(com.quaviro.sled.messagecenter.R.string.voice_failed_to_connect);
        msg.setVisible(true);
        try {
            JSONObject extraInfo = msg.getLocalExtraInfo();
            if(extraInfo == null) {
                extraInfo = new JSONObject();
            }
            extraInfo.put("desc", brief);
            msg.setLocalExtraInfo(extraInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        msg.setPlayed(true);
        ChatConversationManager.getInstance().reloadUnreadCount(msg.getTalkWithId());
        ChatConversationManager.getInstance().reloadMsg(msg.getTalkWithType(), msg.getTalkWithId());
        Intent refreshIntent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
        refreshIntent.putExtra("msgId", msg.getMsgId());
        BaseApplication.Instance.sendLocalBroadcast(refreshIntent);
        ReceiveMessageEvent event = ReceiveMessageEvent.fromMsg(msg);
        BGEventBus.getInstance().getEventBus().post(event);
        msg.save();
    }

    /**
     * Handles type 25 messages, hiding each one first. Cmd 1 is an offer. Other commands act on
     * the referenced source message, which must exist, be visible and be of type 25. Cmd 2 and 3
     * are cancels, 4 is an unreachable report, and 7 is a readiness report. Failures are only
     * logged.
     */
    public static void processFileOnline(DMessageModel msg) {
        try {
            if (msg.getMsgType() != 25)
                return;
            ModuleApiManager.getMsgCenterApi().setMessageVisible(msg, false);
            FileOnlineMessageContent fileOnlineMessageContent = (FileOnlineMessageContent)msg.getMessageContent();
            if (fileOnlineMessageContent.getCmd() == 1) {
                // Only another user's offer is probed, with a one-second connection test to the
                // offer's host and port. If it connects, cmd 7 is sent and the offer becomes
                // visible. If not, cmd 4 is sent and the offer stays hidden. The user's own offers
                // stay hidden.
                if(!msg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                    String rootUriString = fileOnlineMessageContent.getRootUri();
                    // A malformed root URI makes URI.create throw, which is caught below. With no
                    // port in the URI, getPort gives -1.
                    URI rootUri = URI.create(rootUriString);
                    if(FileServer.telnet(rootUri.getHost(), rootUri.getPort(), 1000)) {
                        fileOnlineMessageContent.sendCmdMessage(7);
                        ModuleApiManager.getMsgCenterApi().setMessageVisible(msg, true);
                    } else {
                        fileOnlineMessageContent.sendCmdMessage(4);
                    }

                }
                return;
            }

            DMessageModel sourceMsg = DMessageModel.getById(fileOnlineMessageContent.getSourceMsgId());

            if(sourceMsg == null || !sourceMsg.isVisible() || sourceMsg.getMsgType() != 25)
                return;

            FileOnlineMessageContent sourceMessageContent = (FileOnlineMessageContent) sourceMsg.getMessageContent();


            String text = null;
            if (fileOnlineMessageContent.getCmd() == 2) {
                if (msg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                    text = UITools.getString(com.quaviro.sled.messagecenter.R.string.you_cancel_send_online_file,  sourceMessageContent.getFileName());
                    // The end marker is set only when the logged-in user cancelled. A cancel from
                    // the other side changes only the text.
                    sourceMsg.getLocalExtraInfoSafe().put("isEnd", true);
                } else {
                    text = UITools.getString(com.quaviro.sled.messagecenter.R.string.other_cancel_send_online_file,  sourceMessageContent.getFileName());
                }
                ProcessorBase.changeMessageToControlMsg(sourceMsg, text);
            } else if (fileOnlineMessageContent.getCmd() == 3) {
                if (msg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                    text = UITools.getString(com.quaviro.sled.messagecenter.R.string.you_cancel_receive_online_file,  sourceMessageContent.getFileName());
                    sourceMsg.getLocalExtraInfoSafe().put("isEnd", true);
                } else {
                    text = UITools.getString(com.quaviro.sled.messagecenter.R.string.other_cancel_receive_online_file,  sourceMessageContent.getFileName());
                }
                ProcessorBase.changeMessageToControlMsg(sourceMsg, text);
            } else if (fileOnlineMessageContent.getCmd() == 4) {
                if (msg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                    text = UITools.getString(com.quaviro.sled.messagecenter.R.string.you_cancel_send_online_file,  sourceMessageContent.getFileName());

                } else {
                    text = UITools.getString(com.quaviro.sled.messagecenter.R.string.other_cancel_send_online_file,  sourceMessageContent.getFileName());
                }
                ProcessorBase.changeMessageToControlMsg(sourceMsg, text);
                if (sourceMsg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                    sourceMessageContent.changeToOffline();
                    sourceMessageContent.sendCmdMessage(2);
                }
            }

            if(fileOnlineMessageContent.getCmd() == 7) {
                sourceMsg.getLocalExtraInfoSafe().put("isReady", true);


            }
            // The source is saved only if its row still exists. The refresh broadcast is sent
            // either way.
            if(sourceMsg.exists())
                sourceMsg.save();
            Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
            intent.putExtra("msgId", sourceMsg.getMsgId());
            BaseApplication.Instance.sendLocalBroadcast(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 消息处理前的处理方法
     * @param messageModel
     */
    protected void handleBeforSaveMsg(DMessageModel messageModel)
    {
        try
        {
            if(messageModel.getMsgType() == 12)
            {
                String msgContent = messageModel.getContent();
                JSONObject jsonObject = new JSONObject(msgContent);
                boolean isUpdate = JsonUtil.getBoolean(jsonObject, "isUpdate");
                if(isUpdate)
                    messageModel.setVisible(false);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends the deferred PC-online broadcast once and clears the flag, so a later call sends
     * nothing.
     */
    protected void handleWhenOffLineComplete()
    {
        if(isPcOnlineChangedFlag)
        {
            isPcOnlineChangedFlag = false;
            BaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_PC_ONLINE_CHANGED));
        }
    }

    /**
     * 正在接收离线消息时，延后到离线消息接收完成再通知
     */
    public void setPcOnlineChanged()
    {
        if(isReceivingOfflineMsg)
            isPcOnlineChangedFlag = true;
        else
            BaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_PC_ONLINE_CHANGED));
    }

    /**
     * Messages with no required-since version are left as they are. If LinkVersion reports the
     * version greater than "2.2", the type becomes -1 and the model is rebuilt from its content.
     */
    protected void checkProtocolVersion(DMessageModel msg)
    {
        if(!TextUtils.isEmpty(msg.getProtocolVersionSince()))
        {
            LinkVersion linkVersion = new LinkVersion(msg.getProtocolVersionSince());
            if(linkVersion.greater(new LinkVersion("2.2")))
            {
                msg.setMsgType(-1);
                msg.refreshByMessageContent();
            }
        }
    }

    /**
     * 接收到消息直接处理推送
     */
    private List<DMessageModel> notifyMsgList;
    /**
     * Uses the same debounce as process, but on the push thread. At the threshold it drains
     * directly on the calling thread instead of posting, so that drain runs inside the current
     * processing step.
     */
    private void addOneMsgToNotifyList(DMessageModel bean)
    {
        synchronized (notifyMsgList)
        {
            notifyMsgList.add(bean);
        }
        if(notifyMsgList.size() < buffSize)
        {
            notifyHandler.removeCallbacks(notifyProcessRunnable);
            notifyHandler.postDelayed(notifyProcessRunnable, 500);
        } else
        {
            processNotifyMsgBuffer();
        }
    }

    /**
     * Built from pushProcessLooper, which the static block has already set before any instance
     * field is initialized.
     */
    Handler notifyHandler = new Handler(pushProcessLooper);
    Runnable notifyProcessRunnable = new Runnable() {
        @Override
        public void run() {
            processNotifyMsgBuffer();
        }
    };

    /**
     * Takes a snapshot of the queue and clears it under its lock. A notification candidate must be
     * unread, not the user's own, not from the conversation on screen, not type 0, and allowed by
     * settings and mute state. Only the newest candidate per conversation is kept. The same pass
     * works out ring level, vibration and the latest read times, then applies them and posts one
     * bus event for the whole batch.
     */
    protected void processNotifyMsgBuffer()
    {
        List<DMessageModel> notifyMsgListTemp;
        synchronized (notifyMsgList)
        {
            notifyMsgListTemp = new ArrayList<>(notifyMsgList);
            notifyMsgList.clear();
        }
        try
        {
            IAuthApi authApi = ModuleApiManager.getAuthApi();
            int size = notifyMsgListTemp.size();
            if(size > 0)
            {
                DMessageModel tmpMsg;
                HashMap<String, Long> lastSendTimeForReaded = new HashMap<>();
                Map<String, DMessageModel> notifyMessageMap = new HashMap<>();
                boolean hasShakeMsg = false;
                int ringLevel = -1;
                Integer msgRingLevel;
                for (int i = 0; i < size; i++) {
                    tmpMsg = notifyMsgListTemp.get(i);
                    // Being logged in is checked before getLoginInfo is used, so when logged out
                    // no message here becomes a candidate or triggers vibration.
                    if (!tmpMsg.isRead() && authApi.isLogin() && !tmpMsg.getFromId().equals(authApi.getLoginInfo().getUserId()))
                    {
                        String currTalkWithId = MessageCenterFragment.currTalkWithIdResumeOrPause;
                        // The conversation counts as on screen only while the marker string
                        // contains this talkWithId and does not end with "onPause". A null marker
                        // means every conversation can notify.
                        if (currTalkWithId == null || (!currTalkWithId.contains(tmpMsg.getTalkWithId())) || currTalkWithId.endsWith("onPause")) // 只要不是当前会话就启动通知
                        {
                            if(tmpMsg.getMsgType() == 0
                                    || tmpMsg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())//不通知自己的消息
                                    || !ModuleApiManager.getSettingApi().getSysNotifyState(BaseApplication.Instance) && tmpMsg.getTalkWithType() != DChatConversationModel.TALK_WITH_TYPE_ACCOUNT)
                            {
                                continue;
                            }
                            boolean showNotify = true;
                            // A message with the at flag skips the mute check, so a mention
                            // notifies even in a conversation set to no-notify.
                            if(!tmpMsg.isAt()) {
                                DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find(tmpMsg.getTalkWithId());
                                if(chatConversationModel != null && chatConversationModel.isNoNotify()) {
                                    showNotify = false;
                                }
                            }
                            if (showNotify) {
                                DMessageModel mapMsg = notifyMessageMap.get(tmpMsg.getTalkWithId());
                                if (mapMsg == null) {
                                    notifyMessageMap.put(tmpMsg.getTalkWithId(), tmpMsg);
                                } else {
                                    // A strictly later send time replaces the stored message. On a
                                    // tie, the first one seen is kept.
                                    if (tmpMsg.getSendTime().getTime() > mapMsg.getSendTime().getTime()) {
                                        notifyMessageMap.put(tmpMsg.getTalkWithId(), tmpMsg);
                                    }
                                }
                            }
                        }
                        // Shake messages cause vibration even when their conversation is on
                        // screen, because this test sits outside the on-screen check.
                        if (tmpMsg.getMsgType() == 16) {
                            hasShakeMsg = true;
                        }
                    }
                    if(tmpMsg.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_ACCOUNT) {
                        // Any account with a positive grade raises the ring level to
                        // Integer.MAX_VALUE, which no type-99 level can exceed. When no activity
                        // is active, that message's id is cached. If several such messages are in
                        // a batch, the last one's id is kept.
                        int tmpGrade = DAccountModel.getGrade(tmpMsg.getTalkWithId());
                        if(tmpGrade > 0) {
                            ringLevel = Integer.MAX_VALUE;//高等级
                            if(!CMBaseActivity.isActive){
                                CMBaseApplication.aCache.put("GRADE_MSG_ID_KEY", tmpMsg.getMsgId());
                            }
                        }
                    }
                    // Group type-0 messages are left out here because the step below marks them
                    // read directly.
                    if (tmpMsg.isRead() && !(tmpMsg.getMsgType() == 0 && tmpMsg.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP)
                            && !tmpMsg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()))//说明进了聊天列表，但没有进聊天框，更新它的已读,自己发的消息也不进入已读状态
                    {
                        Long sendTime = lastSendTimeForReaded.get(tmpMsg.getTalkWithId());
                        if (sendTime == null || sendTime < tmpMsg.getSendTime().getTime())
                        {
                            lastSendTimeForReaded.put(tmpMsg.getTalkWithId(), tmpMsg.getSendTime().getTime());
                        }
                    }

                    // This runs after the read test above in the same pass, so a group type-0
                    // message marked read here never adds to lastSendTimeForReaded.
                    if(tmpMsg.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP
                            && tmpMsg.getMsgType() == 0
                            && !tmpMsg.isRead())
                    {
                        tmpMsg.setRead(true);
                        tmpMsg.save();
                        ChatConversationManager.getInstance().reloadMsg(tmpMsg.getTalkWithType(), tmpMsg.getTalkWithId());
                    }

                    if(tmpMsg.getMsgType() == 99) {
                        try {
                            JSONObject jsonObject = new JSONObject(tmpMsg.getContent());
                            // The level starts at -1. Type-99 levels raise it, so values 2 and 5
                            // in one batch give 5, and an absent or unparseable level leaves it
                            // unchanged.
                            msgRingLevel = JsonUtil.getInteger(jsonObject, "ringLevel", null);
                            if(msgRingLevel != null && msgRingLevel > ringLevel)
                                ringLevel = msgRingLevel;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                //处理已读
                for (Map.Entry<String, Long> entry : lastSendTimeForReaded.entrySet()) {
                    String talkWithId = entry.getKey();
                    Long sendTime = entry.getValue();
                    ModuleApiManager.getMsgCenterApi().setTargetTalkWithIdMessageReadedWithTime(talkWithId, sendTime);
                }

                // The event covers every message in the snapshot, including read, own and
                // suppressed ones.
                ReceiveMessageEvent event = ReceiveMessageEvent.fromMsgList(notifyMsgListTemp);
                BGEventBus.getInstance().getEventBus().post(event);

                //推送消息
                if(!notifyMessageMap.isEmpty()) {
                    messageNotificationManager.pushNotification(notifyMessageMap, ringLevel);
                }

                if (hasShakeMsg) {
                    // 等待 100ms、振动 200ms、等待 100ms、再振动 300ms
                    long[] vibrate = new long[]{100, 200, 100, 300};
                    Vibrator vibe = (Vibrator) BaseApplication.Instance.getSystemService(Context.VIBRATOR_SERVICE);
                    vibe.vibrate(vibrate, -1);
                }
            }
        }catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Prepares each received message before it is saved. It sets status 3, the creation time and
     * the list keyword, then applies the version check, read notices, group receipts, self-read
     * and pre-save hiding. If the save fails it returns true at once. After a successful save it
     * runs each type handler, and each handler returns early unless the type matches.
     */
    private ProcessInterface.BeforProcessListener beforProcessListener = new ProcessInterface.BeforProcessListener() {
        @Override
        public boolean process(DMessageModel receiverMsg) {
            receiverMsg.setSendStatus(3);
            receiverMsg.setCreatedTime(System.currentTimeMillis());
            if(receiverMsg.getMsgType() != 4
                    && receiverMsg.getMsgType() != 5
                    && receiverMsg.getMsgType() != 6)
            {
                receiverMsg.getMsgType();
            }
            String keyword = null;
            MessageContent messageContent = receiverMsg.getMessageContent();
            if(messageContent instanceof UnkonwMessageContent) {
                // Messages whose content type is unknown get a keyword generated from the model
                // for the logged-in user.
                keyword = BaseMessageModel.generateKeyword(receiverMsg.toAAModel(), ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
            } else {
                keyword = messageContent.getMsgKeyword();
                // In groups and orgs a non-empty keyword gets a sender prefix. For example, "hi"
                // from Ann becomes "Ann: hi", and the user's own "hi" gets the me_ text in front.
                // Bulletins and empty keywords are left as they are.
                if(!TextUtils.isEmpty(keyword)
                        && receiverMsg.getMsgType() != 12
                        && (receiverMsg.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP
                        || receiverMsg.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_ORG)) {
                    if(receiverMsg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                        keyword = UITools.getLocaleTextResource(R.string.me_) + keyword;
                    } else {
                        keyword = receiverMsg.getFromName() + ": " + keyword;
                    }
                }
            }
            receiverMsg.setKeyword(keyword);

            // Runs after the keyword is built and before any type handler, so a message turned
            // into type -1 matches none of them.
            checkProtocolVersion(receiverMsg);//放这是为了转型

            //处理已读消息
            processReadedMsg(receiverMsg);

            //处理群消息一键回执
            if(receiverMsg.isNeedReadReceipt() || ATCompileUtil.ATMessageCenter.IS_NEED_RECEIPT_FOR_ALL_MSG)
                if(receiverMsg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()) && receiverMsg.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP) {
                    MessageHelper.createRecReceiptMessageModel(receiverMsg);
                }

            //自己发给自己的消息，状态设置为已读
            if(receiverMsg.getFromId().equals(receiverMsg.getToId()) && receiverMsg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()))
                receiverMsg.setRead(true);

            handleBeforSaveMsg(receiverMsg);
            // None of the follow-up handlers run for a message whose save failed.
            boolean saveSuccess = ModuleApiManager.getMsgCenterApi().saveMessage(receiverMsg);
            //保存失败时返回true
            if (!saveSuccess) {
                return true;
            }
            processRptMsg(receiverMsg);
            processBulletinMsg(receiverMsg);
            processAutoAnswerMsg(receiverMsg);
            processAtMsg(receiverMsg);
            processLocationShared( receiverMsg );
            processVideoCall( receiverMsg );
            processVoiceCall( receiverMsg );
            processDoneMsg(receiverMsg);
            processSchedule(receiverMsg);
            processFileOnline(receiverMsg);

            return false;
        }
    };
    /**
     * Runs after each message has been processed. It tracks whether offline messages are still
     * arriving and queues visible messages, except type 66, for notification. A local
     * unread-change broadcast with the conversation and message ids goes out for every message.
     */
    private ProcessInterface.FinishProcessListener finishProcessListener = new ProcessInterface.FinishProcessListener() {

        @Override
        public void process(DMessageModel bean) {
            // An offline message keeps the flag set. The first online message after any offline
            // ones clears it and sends the deferred PC broadcast.
            if(bean.isOffLineMsg()) {
                isReceivingOfflineMsg = true;
            } else if(isReceivingOfflineMsg) {
                isReceivingOfflineMsg = false;
                handleWhenOffLineComplete();
            }

            if(bean.getMsgType() != 66
                    && bean.isVisible()) {
                addOneMsgToNotifyList(bean);
            }

            Intent intent = new Intent("com.quaviro.action.BT_BROADCAST");
            intent.putExtra("key", "link_unreadMessageChanged");
            intent.putExtra("talkWithType", bean.getTalkWithType());
            intent.putExtra("talkWithId", bean.getTalkWithId());
            intent.putExtra("msgId", bean.getMsgId());
            CMBaseApplication.Instance.sendLocalBroadcast(intent);
        }
    };

    private ProcessInterface systemProcessor = null;
    /**
     * Each processor is built on first use and then reused, and is given the shared before- and
     * finish-listeners. The processors for other conversation types below follow the same pattern.
     */
    private boolean processSystem(DMessageModel bean) {
        if(systemProcessor == null) {
            systemProcessor = new SystemProcessor(mContext);
            systemProcessor.setBeforProcessListener(beforProcessListener);
            systemProcessor.setFinishProcessListener(finishProcessListener);
        }
        return systemProcessor.process(bean);
    }

    private ProcessInterface privateProcessor = null;
    private boolean processPrivate(DMessageModel bean) {
        if(privateProcessor == null) {
            privateProcessor = new PrivateProcessor(mContext);
            privateProcessor.setBeforProcessListener(beforProcessListener);
            privateProcessor.setFinishProcessListener(finishProcessListener);
        }
        return privateProcessor.process(bean);
    }

    private ProcessInterface groupProcessor = null;
    private boolean processGroup(DMessageModel bean) {
        if(groupProcessor == null) {
            groupProcessor = new GroupProcessor(mContext);
            groupProcessor.setBeforProcessListener(beforProcessListener);
            groupProcessor.setFinishProcessListener(finishProcessListener);
        }
        return groupProcessor.process(bean);
    }

    private ProcessInterface orgProcessor = null;
    private boolean processOrg(DMessageModel bean) {
        if(orgProcessor == null) {
            orgProcessor = new OrgProcessor(mContext);
            orgProcessor.setBeforProcessListener(beforProcessListener);
            orgProcessor.setFinishProcessListener(finishProcessListener);
        }
        return orgProcessor.process(bean);
    }

    private ProcessInterface accountProcessor = null;
    private boolean processAccount(DMessageModel bean) {
        if(accountProcessor == null) {
            accountProcessor = new AccountProcessor(mContext);
            accountProcessor.setBeforProcessListener(beforProcessListener);
            accountProcessor.setFinishProcessListener(finishProcessListener);
        }
        return accountProcessor.process(bean);
    }


    /**
     * Posted to the processing thread, so the add runs after any batch already queued. A listener
     * that is already present is not added again.
     */
    public void addProcessorListener(final IMessageCenterApi.IMessageProcessorListener l) {
        messageProcessHandler.post(new Runnable() {
            @Override
            public void run() {
                if(!listeners.contains(l))
                    listeners.add(l);
            }
        });
    }

    /**
     * Also posted to the processing thread, so a remove called right after an add still runs after
     * it.
     */
    public void removeProcessorListener(final IMessageCenterApi.IMessageProcessorListener l) {
        messageProcessHandler.post(new Runnable() {
            @Override
            public void run() {
                listeners.remove(l);
            }
        });
    }
}
