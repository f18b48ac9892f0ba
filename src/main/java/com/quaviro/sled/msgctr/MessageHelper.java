/*
 * Static helpers that move chat messages between the local database, the send client and the
 * screens. They cover recalling, copying, deleting, forwarding one by one or as a merged
 * chat-history message, sending contact cards, and listing a conversation's images and videos for
 * the picture browser. Outgoing messages are built by generateMsg or generateForwardMessage.
 * saveAndSendMessage then stores each one through saveMessage, which will not store a second row
 * with the same msg id, passes it to MessageService's client and sends a local ACTION_SEND_MSG
 * broadcast. Long merged content can first be uploaded over HTTP for a forwardMsgDetailId, which
 * replaces the "msgs" array in the payload sent. Read instructions and receipt rows record reads,
 * and screens learn of changes through ACTION_REFRESH_ONE_MSG broadcasts.
 */
package com.quaviro.sled.msgctr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.analytic.Event;
import com.quaviro.sled.analytic.EventLogHelper;
import com.quaviro.sled.apns.processor.ProcessorBase;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;
import com.quaviro.sled.db.compat.TransactionTask;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.EmbHttpService;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMessageModel_Table;
import com.quaviro.sled.model.DReadReceiptMessage;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.MessageReadedInstructModel;
import com.quaviro.sled.model.MessageResourceModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.model.message.CamofMessageContent;
import com.quaviro.sled.model.message.CardMessageContent;
import com.quaviro.sled.model.message.FileStorageMessageContent;
import com.quaviro.sled.model.message.ImageMessageContent;
import com.quaviro.sled.model.message.MessageContent;
import com.quaviro.sled.model.message.RemoteVideoMessageContent;
import com.quaviro.sled.model.message.VideoMessageContent;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.plugin.ChatRtcPlugin;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageOperateApi;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.tcp.link.receive.MessageReceiptModel;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.sled.util.InputMethodManager;
import com.quaviro.sled.util.JsonUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.RandomGUID;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog2;
import com.quaviro.sled.view.ProgressDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Update;
import com.raizlabs.android.dbflow.sql.language.Where;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own: every member is static, and the anonymous listeners and threads
 * capture what they need from the call that creates them.
 */
public class MessageHelper {


    /**
     * 消息撤回
     */
    public static void cancelMessageWithProgress(final Context context, final DMessageModel msgEntity) {
        // The recall window defaults to 2 minutes. The config value CANCEL_MESSAGE_TIME_OUT
        // overrides it when present and numeric.
        long minute = 2;
        try{
            // A missing key makes trim throw and a non-numeric value makes parseLong throw; the
            // empty catch keeps the default of 2 in both cases.
            String cancelMessageTimeoutMinute = SystemConfigModel.getValue("CANCEL_MESSAGE_TIME_OUT");
            minute = Long.parseLong(cancelMessageTimeoutMinute.trim());
        }catch (Throwable err){
        }
        // Minutes become milliseconds. Example: minute 2 gives 120000, so a message created at
        // 1000000 can be recalled until 1120000. Later than that, the toast shows the minute count
        // and the method returns before any dialog opens.
        long canceMessageTimeout = minute * (60*1000);
        if ((msgEntity.getCreatedTime() + canceMessageTimeout) < System.currentTimeMillis()) {
            CMBaseApplication.Instance.postToast(StringUtil.format(UITools.getLocaleTextResource(R.string.message_send_more_than_minute_not_withdrawn), minute), 0);
            return;
        }
        // The non-cancelable dialog stays open until cancelMessage reports one outcome, which
        // success or error turns into its final state.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.being_withdrawn));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The failure callback can arrive from the background thread that cancelMessage starts for
        // its timeout, not only from the client.
        MessageHelper.cancelMessage(msgEntity, new Method.Action() {
            @Override
            public void invoke() {
                // On success the local copy is switched to its recalled state and saved, and the
                // conversation manager reloads that conversation. ACTION_REFRESH_ONE_MSG with the
                // msgId then lets open chat screens redraw just this message.
                ProcessorBase.changeMessageToCancelState(msgEntity);
                msgEntity.save();
                ChatConversationManager.getInstance().reloadMsg(msgEntity.getTalkWithType(), msgEntity.getTalkWithId());
                Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
                intent.putExtra("msgId", msgEntity.getMsgId());
                CMBaseApplication.Instance.sendLocalBroadcast(intent);
                progressDialog.success(UITools.getLocaleTextResource(R.string.withdrawn_success), null);
            }
        }, new Method.Action1<String>() {
            @Override
            public void invoke(String errorMsg) {
                progressDialog.error(errorMsg, null);
            }
        });
    }


    /**
     * Asks the send client to recall msg and invokes at most one of cbSuccess or cbFail. A
     * 10-second timeout reports failure when the client has not answered by then.
     */
    public static void cancelMessage(final DMessageModel msg,
                                      final Method.Action cbSuccess,
                                      final Method.Action1<String> cbFail) {
        new Thread() {
            // Outcome latch: null until the first of success or fail runs, then true or false. Any
            // later call finds it set and does nothing.
            Boolean result = null;

            @Override
            public void run() {
                try {
                    MessageService.getClient().cancelMessage(msg.toAAModel(), new Method.Action(){

                        @Override
                        public void invoke() {
                            success();
                        }
                    }, new Method.Action1<String>(){

                        @Override
                        public void invoke(String errorMsg) {
                            fail(errorMsg);
                        }
                    });
                    // After the request the thread sleeps 10 seconds and throws a timeout
                    // CustomException. The catch turns that into fail, which has an effect only if
                    // the client has not called back yet. If success already ran, this late fail
                    // is dropped by the latch.
                    Thread.sleep(10 * 1000);
                    throw new CustomException(UITools.getLocaleTextResource(R.string.operate_time_out_retry));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Every exception ends here: the timeout, an interrupted sleep or a failure in
                    // the client call. Each is reported through CustomException.formatMessage,
                    // which receives the localized withdraw-failure text as its second argument.
                    fail(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.withdrawn_fail)));
                }
            }

            // Both success and fail are synchronized on the same anonymous Thread object, so a
            // client callback and the timeout path cannot both pass the null check.
            protected synchronized void success() {
                if (result == null) {
                    result = true;
                    if (cbSuccess != null) {
                        cbSuccess.invoke();
                    }
                }
            }

            // Mirror of success. A null cbFail still sets the latch, so a later success callback
            // is suppressed too.
            protected synchronized void fail(String errorMsg) {
                if (result == null) {
                    result = false;
                    if (cbFail != null)
                        cbFail.invoke(errorMsg);
                }
            }
        }.start();
    }


    /**
     * Copies a message's text to the legacy android.text.ClipboardManager and confirms with a
     * short toast.
     */
    public static void copyMessage(Context context, DMessageModel msg) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Type 1 messages copy their raw content; every other type copies getKeyword() instead.
        if (msg.getMsgType() != 1) {
            cm.setText(msg.getKeyword());
        } else {
            cm.setText(msg.getContent());
        }
        Toast.makeText(context, R.string.copied_to_the_clipboard, Toast.LENGTH_SHORT).show();
    }

    /**
     * Forwards a single message without the sender-name prefix by wrapping it in a one-item list.
     */
    public static void forwardMessage(final Context context, final DMessageModel msg) {
        List<DMessageModel> msgList = new ArrayList<>();
        msgList.add(msg);
        forwardMessage(context, msgList, false);
    }

    /**
     * Each message in msgList goes to every contact chosen in a multi-selector, as its own new
     * message. hasSenderPrefix puts the original sender's name before type 1 content. A null or
     * empty list returns before the selector opens.
     */
    public static void forwardMessage(final Context context, final List<DMessageModel> msgList, boolean hasSenderPrefix) {
        if (msgList == null || msgList.isEmpty()) return;
        // These selector options are the same as in forwardMergeMessage: data type 7, search scope
        // 1, recent conversations and file transfer included, chat-enabled targets only.
        IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
        paramContext.setTitle(UITools.getLocaleTextResource(R.string.select_contact));
        paramContext.setDataType(7);
        paramContext.setSearchScope(1);
        paramContext.setHasLatelyChatConversation(true);
        paramContext.setHasFileTransfer(true);
        paramContext.setOnlyChatEnable(true);

        Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(context, paramContext, new IContactApi.OnMulitSelectedListener() {

            // The confirm dialog's leave-message box. It is set in onSelected right after the
            // dialog is built and read later by doForwardMessage when the positive button is
            // pressed.
            protected EditText editText;
            @Override
            public boolean onSelected(final Activity selectorActivity, final IContactApi.MulitSelectedResultContext resultContext) {
                ArrayList<SelectorModel> selectorModelList = resultContext.getAllList();

                OObject<String> errorMsg = new OObject<String>();
                // isCanChat fills errorMsg when a chosen target cannot receive messages. The toast
                // shows that text and no confirm dialog opens.
                if (!ModuleApiManager.getMsgCenterApi().isCanChat(selectorModelList, errorMsg)) {
                    BaseApplication.Instance.postToast(errorMsg.get(), Toast.LENGTH_LONG);
                    return true;
                }

                ArrayList<String> names = new ArrayList<>();
                for (SelectorModel selectorModel : selectorModelList) {
                    names.add(selectorModel.getName());
                }
                CommonDialog2.Builder builder = new CommonDialog2.Builder(selectorActivity);
                builder.setTitle(UITools.getLocaleTextResource(R.string.reminder));
                // The confirmation text lists every chosen name, joined with the ideographic
                // comma.
                builder.setMessage(StringUtil.format(UITools.getLocaleTextResource(R.string.whether_forward_to), ArrayUtil.join(names, "、")));
                builder.isEdit(true);
                builder.setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View view, int which) {
                        // The dialog closes on any button, but only the positive button does any
                        // work, so cancel leaves the selector open.
                        dialog.dismiss();
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                List<DMessageModel> combineForwardMsgs = new ArrayList<>();
                                // 超过3000字符的合并转发消息，清空待发送内容并单独处理
                                for (DMessageModel messageModel : msgList) {
                                    // Only type 24 content longer than 3000 characters takes the
                                    // upload path. Its contentForSend is cleared so the copies get
                                    // a payload only after the background step fills it in.
                                    // Example: 3001 characters is collected, 3000 is not.
                                    if (messageModel.getMsgType() == 24 && !TextUtils.isEmpty(messageModel.getContent()) && messageModel.getContent().length() > 3000) {
                                        messageModel.setContentForSend(null);
                                        combineForwardMsgs.add(messageModel);
                                    }
                                }
                                // 如果有超过3000字符的聊天记录，先获取转发详情ID，然后拼成新的消息发送
                                if (!combineForwardMsgs.isEmpty()) {
                                    // A non-cancelable progress dialog covers the upload. It ends
                                    // through success in onNext or error in onError.
                                    final ProgressDialog progressDialog = new ProgressDialog(selectorActivity);
                                    progressDialog.setMessage(UITools.getLocaleTextResource(R.string.being_send_message));
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();

                                    // The uploads run on the io scheduler and the outcome arrives
                                    // on the main thread. onNext fires only if the whole loop
                                    // finishes without emitting an error.
                                    Observable
                                            .create(new ObservableOnSubscribe<String>() {
                                                @Override
                                                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                                    try {
                                                        // Every message is rechecked with the same type 24
                                                        // and over-3000 test, and each match has its send
                                                        // payload replaced in turn.
                                                        for (DMessageModel messageModel : msgList) {
                                                            if(messageModel.getMsgType() == 24
                                                                    && messageModel.getContent().length() > 3000){
                                                                // Content over 20000 characters is refused outright
                                                                // with the too-large text, and break stops the loop
                                                                // so no later message is uploaded. Example: 25000
                                                                // characters ends in that error and nothing is
                                                                // forwarded.
                                                                if (messageModel.getContent().length() > 20000) {
                                                                    emitter.onError(new RuntimeException(UITools.getLocaleTextResource(R.string.message_request_entity_too_large_fail_to_send)));
                                                                    break;
                                                                } else {
                                                                    // The stored content is parsed as JSON and its
                                                                    // "msgs" string is uploaded through
                                                                    // EmbHttpService.getForwardMsgDetail. The returned
                                                                    // id replaces "msgs" in contentForSend only, so the
                                                                    // local content stays whole for display.
                                                                    JSONObject jsonObject = new JSONObject(messageModel.getContent());
                                                                    String msgs = jsonObject.getString("msgs");
                                                                    String id = EmbHttpService.getForwardMsgDetail(msgs);
                                                                    // A null or empty id counts as failure. A
                                                                    // RuntimeException without a message makes onError
                                                                    // fall back to the generic send-failure text.
                                                                    if (TextUtils.isEmpty(id)) {
                                                                        emitter.onError(new RuntimeException());
                                                                        break;
                                                                    } else {
                                                                        jsonObject.remove("msgs");
                                                                        jsonObject.put("forwardMsgDetailId", id);
                                                                        messageModel.setContentForSend(jsonObject.toString());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // This line also runs after a break. The RxJava
                                                        // create emitter ignores events that follow a
                                                        // terminal one, so the observer's onNext runs only
                                                        // when no error was emitted.
                                                        emitter.onNext("");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        // JSON parsing and network exceptions both become a
                                                        // message-less RuntimeException, which means the
                                                        // generic failure text.
                                                        emitter.onError(new RuntimeException());
                                                    } finally {
                                                        // onComplete after onError is ignored by the
                                                        // emitter, so the observer sees a single terminal
                                                        // event.
                                                        emitter.onComplete();
                                                    }
                                                }
                                            })
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Observer<String>(){

                                                @Override
                                                public void onSubscribe(Disposable d) {
                                                }

                                                @Override
                                                public void onNext(String result) {
                                                    // Forwarding starts on the main thread only after
                                                    // every long payload has its id; the selector then
                                                    // closes.
                                                    progressDialog.success(UITools.getLocaleTextResource(R.string.success), null);
                                                    doForwardMessage(resultContext);
                                                    // onNext already runs on the main thread, so
                                                    // runOnUiThread runs the finish at once.
                                                    selectorActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            selectorActivity.finish();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    // The error text is the RuntimeException's own
                                                    // message when it has one, otherwise the generic
                                                    // failure text. Example: the too-large error shows
                                                    // its own text; a failed upload shows the generic
                                                    // one.
                                                    String errorMsg = UITools.getLocaleTextResource(R.string.msg_sned_fail);
                                                    if (e instanceof RuntimeException){
                                                        errorMsg = e.getLocalizedMessage();
                                                    }
                                                    if (TextUtils.isEmpty(errorMsg)) {
                                                        errorMsg = UITools.getLocaleTextResource(R.string.msg_sned_fail);
                                                    }
                                                    progressDialog.error(errorMsg, null);
                                                }

                                                @Override
                                                public void onComplete() {
                                                }
                                            });
                                } else {
                                    // With no long merged messages, forwarding happens at once
                                    // inside this click and the selector closes.
                                    doForwardMessage(resultContext);
                                    selectorActivity.finish();
                                }
                        }
                    }

                    // Builds index-aligned id, name and type lists for all targets and refuses
                    // pure-expression text to groups that forbid it. It then creates, saves and
                    // sends one copy per message per target, with strictly increasing times. It
                    // returns true when the forward was refused and false after sending; both
                    // callers ignore the result.
                    private boolean doForwardMessage(IContactApi.MulitSelectedResultContext resultContext) {
                        List<String> toIdList = new ArrayList<>();
                        List<String> toNameList = new ArrayList<>();
                        List<Integer> toTypeList = new ArrayList<>();

                        // Target types are 1 for users, 2 for groups, 4 for organizations and 5
                        // for accounts. Index j refers to the same target in all three lists.
                        for (SelectorModel selectorModel : resultContext.getUserList()) {
                            toIdList.add(selectorModel.getId());
                            toNameList.add(selectorModel.getName());
                            toTypeList.add(1);
                        }
                        for (SelectorModel selectorModel : resultContext.getGroupList()) {
                            toIdList.add(selectorModel.getId());
                            toNameList.add(selectorModel.getName());
                            toTypeList.add(2);
                        }
                        for (SelectorModel selectorModel : resultContext.getOrganizationList()) {
                            toIdList.add(selectorModel.getId());
                            toNameList.add(selectorModel.getName());
                            toTypeList.add(4);
                        }
                        // The account list may be null. An account conversation marked deleted is
                        // undeleted and saved before anything is sent to it.
                        if (resultContext.getAccountList() != null) {
                            for (SelectorModel selectorModel : resultContext.getAccountList()) {
                                DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find(selectorModel.getId());
                                if (chatConversationModel != null && chatConversationModel.isDelete()) {
                                    chatConversationModel.setDelete(false);
                                    chatConversationModel.save();
                                }
                                toIdList.add(selectorModel.getId());
                                toNameList.add(selectorModel.getName());
                                toTypeList.add(5);
                            }
                        }

                        int msgCount = msgList.size();
                        // Validation pass before any send: one offending message and target pair
                        // aborts the whole forward, so no target receives a partial set.
                        for (int i = 0; i < msgCount; i++) {
                            DMessageModel msg = msgList.get(i);
                            int targetCount = toIdList.size();
                            for (int j = 0; j < targetCount; j++) {
                                String id = toIdList.get(j);
                                String toName = toNameList.get(j);
                                int type = toTypeList.get(j);

                                if (msg.getMsgType() == 1 && type == 2) {
                                    /** 纯表情消息，禁止转发到启用了纯表情禁止发送表情的群组中 */
                                    boolean isEnablePureExpression = true;
                                    // A group not found locally counts as allowing expressions.
                                    // The forward is blocked only for a loaded group whose
                                    // isEnableFaceMsg is false, when ExpressionsFactory judges the
                                    // content to be pure expression.
                                    DGroupModel groupModel = DGroupModel.getById(id);
                                    if (groupModel != null) {
                                        isEnablePureExpression = groupModel.isEnableFaceMsg();
                                    }
                                    if(!isEnablePureExpression && ExpressionsFactory.isPureExpression(msg.getContent())) {
                                        BaseApplication.Instance.postToast(R.string.select_groups_that_cannot_send_expressions_please_choose_again, Toast.LENGTH_SHORT);
                                        return true;
                                    }
                                }
                            }
                        }

                        // The start time is the later of now and one millisecond after the newest
                        // stored message, so copies sort after existing rows even when the clock
                        // is behind. Example: newest message at 5000 and clock at 4000 give a
                        // start of 5001.
                        long lastTime = System.currentTimeMillis();
                        DMessageModel lastMsg = DMessageModel.getLastMsg();
                        if (lastMsg != null) {
                            lastTime = Math.max(lastMsg.getSendTime().getTime() + 1, lastTime);
                        }
                        int msgCount1 = msgList.size();
                        // Messages form the outer loop and targets the inner one. With 2 messages
                        // and 3 targets, the six copies get lastTime to lastTime+5, message by
                        // message.
                        for (int i = 0; i < msgCount1; i++) {
                            DMessageModel msg = msgList.get(i);

                            int targetCount = toIdList.size();
                            for (int j = 0; j < targetCount; j++) {
                                String id = toIdList.get(j);
                                String name = toNameList.get(j);
                                int type = toTypeList.get(j);

                                // generateForwardMessage copies contentForSend as well as content,
                                // so a payload already trimmed to a forwardMsgDetailId reaches
                                // every target. The times it sets are overwritten here with the
                                // sequence.
                                DMessageModel newMsg = generateForwardMessage(msg, null, id, name, type);
                                newMsg.setCreatedTime(lastTime);
                                newMsg.setSendTime(new Date(lastTime));
                                //逐条转发显示发送人
                                if (hasSenderPrefix && newMsg.getMsgType() == 1) {
                                    // For type 1 the content becomes "sender:text".
                                    // refreshByMessageContent then receives the message's content
                                    // object so fields derived from it follow the new content.
                                    newMsg.setContent(msg.getFromName() + ":" + newMsg.getContent());
                                    newMsg.refreshByMessageContent(newMsg.getMessageContent());
                                }
                                // The success toast appears only when msgList holds one message.
                                // One message sent to three targets can still show up to three
                                // toasts.
                                saveAndSendMessage(newMsg, new Method.Action1<MessageReceiptModel>() {
                                    @Override
                                    public void invoke(MessageReceiptModel receipt) {
                                        if (msgList.size() == 1) {
                                            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.send_success), Toast.LENGTH_SHORT);
                                        }
                                    }
                                }, null);

                                // Logs one analytics event per source message per target, linking
                                // the original id to the new copy.
                                logForwardMessage(msg, newMsg.getMsgId());

                                lastTime++;

                                // 转发完最后一条消息后，如有留言则发送留言
                                if (i == msgCount1 - 1) {
                                    // With the last source message, each target also receives the
                                    // leave-message text as a new type 1 message right after its
                                    // last copy. lastTime is not applied to that message.
                                    String leaveMessage = editText.getText().toString();
                                    if (!TextUtils.isEmpty(leaveMessage)) {
                                        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(null, id, name, type, 1, leaveMessage).toDModel();
                                        saveAndSendMessage(msgEntity);
                                        lastTime++;
                                    }
                                }
                            }
                        }
                        return false;
                    }
                });
                builder.setPositiveButton(R.string.ok);
                builder.setNegativeButton(R.string.cancel);
                CommonDialog2 dialog = builder.create();
                // The edit box exists only after create(), so editText is captured between create
                // and show; the click listener depends on it being set.
                editText = (EditText) dialog.findViewById(R.id.edit_text);
                editText.setHint(R.string.leaving_message);
                dialog.show();
                return true;
            }
        });
        // Opens the selector; everything after this happens in onSelected and the dialog's click
        // listener.
        context.startActivity(intent);
    }

    // 消息合并转发
    public static DMessageModel createMessageBy(List<DMessageModel> messageModels) {
        // Builds, without sending, one type 24 merged message addressed back to the first
        // message's conversation. Null or empty input gives null.
        if(messageModels == null || messageModels.isEmpty()) return null;
        DMessageModel firstMessage = messageModels.get(0);

        String talkWithName = firstMessage.getTalkWithName();
        int talkWithType = firstMessage.getTalkWithType();
        String talkWithId = firstMessage.getTalkWithId();

        // generateMsg already fills the to and talk-with fields. They are set again here, and the
        // created and send times are reset to now.
        DMessageModel newMessage = generateMsg(null, talkWithId, talkWithName, talkWithType, createForwardMergeMessageObject(talkWithName, talkWithType, messageModels).toString(), 24);
        newMessage.setToId(talkWithId);
        newMessage.setToName(talkWithName);
        newMessage.setToType(talkWithType);
        newMessage.setTalkWithId(talkWithId);
        newMessage.setTalkWithName(talkWithName);
        newMessage.setTalkWithType(talkWithType);
        newMessage.setCreatedTime(new Date().getTime());
        newMessage.setSendTime(new Date());
        return newMessage;
    }

    // 消息合并转发
    public static void forwardMergeMessage(final Context context, final List<DMessageModel> msgList) {
        // msgList must not be empty: its first message supplies the original conversation's name
        // and type for the merged content.
        final String originTalkWithName = msgList.get(0).getTalkWithName();
        final int originTalkWithType = msgList.get(0).getTalkWithType();
        final JsonObject content = createForwardMergeMessageObject(originTalkWithName, originTalkWithType, msgList);
        // A size check runs before any UI. A serialized merge over 20000 characters only shows a
        // toast. From 3001 to 20000 characters it is uploaded later for a detail id, and up to
        // 3000 it is sent inline.
        if (content.toString().length() > 20000) {
            Toast.makeText(context, UITools.getLocaleTextResource(R.string.message_request_entity_too_large), Toast.LENGTH_LONG).show();
            return;
        }

        // These are the same selector options as forwardMessage uses.
        IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
        paramContext.setTitle(UITools.getLocaleTextResource(R.string.select_contact));
        paramContext.setDataType(7);
        paramContext.setSearchScope(1);
        paramContext.setHasLatelyChatConversation(true);
        paramContext.setHasFileTransfer(true);
        paramContext.setOnlyChatEnable(true);
        paramContext.setHasFileTransfer(true);

        Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(context, paramContext, new IContactApi.OnMulitSelectedListener() {

            // Leave-message box, captured after create() and read by startSendForwardMergeMessage.
            protected EditText editText;
            @Override
            public boolean onSelected(final Activity selectorActivity, final IContactApi.MulitSelectedResultContext resultContext) {

                OObject<String> errorMsg = new OObject<String>();
                // When any chosen target cannot chat, the toast shows isCanChat's reason and no
                // dialog opens.
                if (!ModuleApiManager.getMsgCenterApi().isCanChat(resultContext.getAllList(), errorMsg)) {
                    BaseApplication.Instance.postToast(errorMsg.get(), Toast.LENGTH_LONG);
                    return true;
                }

                // The confirmation names come from the user, group and account lists; the account
                // list may be null.
                ArrayList<String> names = new ArrayList<>();
                for (SelectorModel selectorModel : resultContext.getUserList()) {
                    names.add(selectorModel.getName());
                }
                for (SelectorModel selectorModel : resultContext.getGroupList()) {
                    names.add(selectorModel.getName());
                }
                if (resultContext.getAccountList() != null) {
                    for (SelectorModel selectorModel : resultContext.getAccountList()) {
                        names.add(selectorModel.getName());
                    }
                }
                CommonDialog2.Builder builder = new CommonDialog2.Builder(selectorActivity);
                builder.setTitle(UITools.getLocaleTextResource(R.string.reminder));
                builder.setMessage(StringUtil.format(UITools.getLocaleTextResource(R.string.whether_forward_to), ArrayUtil.join(names, "、")));
                builder.isEdit(true);
                builder.setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View view, int which) {
                        // Only the positive button acts; dismiss after the switch runs for any
                        // button.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // 如果聊天记录超过3000字符，先获取转发详情ID，然后拼成新的消息发送
                                if (content != null && content.toString().length() > 3000) {
                                    final ProgressDialog progressDialog = new ProgressDialog(selectorActivity);
                                    progressDialog.setMessage(UITools.getLocaleTextResource(R.string.being_send_message));
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();

                                    Observable
                                            .create(new ObservableOnSubscribe<String>() {
                                                @Override
                                                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                                    // Only the "msgs" array is uploaded. The rest of the
                                                    // object is rebuilt later in
                                                    // startSendForwardMergeMessage.
                                                    JsonArray msgs = content.get("msgs").getAsJsonArray();
                                                    try {
                                                        String id = EmbHttpService.getForwardMsgDetail(msgs.toString());
                                                        // A null id fails with the generic text. An
                                                        // exception becomes a RuntimeException carrying its
                                                        // own localized message.
                                                        if (id != null) {
                                                            emitter.onNext(id);
                                                        } else {
                                                            emitter.onError(new RuntimeException(UITools.getLocaleTextResource(R.string.msg_sned_fail)));
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        emitter.onError(new RuntimeException(e.getLocalizedMessage()));
                                                    }
                                                    // Called after either outcome; after onError it is
                                                    // ignored by the emitter.
                                                    emitter.onComplete();
                                                }
                                            })
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Observer<String>() {

                                                @Override
                                                public void onSubscribe(Disposable d) {
                                                }

                                                @Override
                                                public void onNext(String result) {
                                                    // The id is passed on so that each target's payload
                                                    // has "msgs" replaced by forwardMsgDetailId.
                                                    progressDialog.success(UITools.getLocaleTextResource(R.string.success), null);
                                                    startSendForwardMergeMessage(resultContext, msgList, editText, result);
                                                    selectorActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            selectorActivity.finish();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    // Shows the RuntimeException's own message when the
                                                    // error is one.
                                                    String errorMsg = UITools.getLocaleTextResource(R.string.msg_sned_fail);
                                                    if (e instanceof RuntimeException) {
                                                        errorMsg = e.getLocalizedMessage();
                                                    }
                                                    progressDialog.error(errorMsg, null);
                                                }

                                                @Override
                                                public void onComplete() {
                                                }
                                            });
                                } else {
                                    // Short content needs no upload. A null id means the full
                                    // content is sent.
                                    startSendForwardMergeMessage(resultContext, msgList, editText, null);
                                    selectorActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            selectorActivity.finish();
                                        }
                                    });
                                }
                        }
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(UITools.getLocaleTextResource(R.string.ok));
                builder.setNegativeButton(R.string.cancel);
                CommonDialog2 dialog = builder.create();
                // The edit box exists only after create(), so it is captured here before the
                // dialog is shown.
                editText = (EditText) dialog.findViewById(R.id.edit_text);
                editText.setHint(R.string.leaving_message);
                dialog.show();
                return true;
            }
        });
        context.startActivity(intent);
    }

    /**
     * Serializes the selected messages into the merged chat-history JSON. "msgs" holds one object
     * per message: sender id, name and type, message type, raw content, send time in epoch
     * milliseconds, and a "sender:keyword" brief. Around it sit the original conversation type,
     * the current user's name as from_name, the original conversation name as to_name, and the
     * chat_history string in brackets as brief. Null or empty input returns null.
     */
    private static JsonObject createForwardMergeMessageObject(final String originTalkWithName, final int originTalkWithType, List<DMessageModel> msgList){
        if(msgList == null || msgList.isEmpty()) return null;
        JsonObject content = new JsonObject();

        JsonArray msgs = new JsonArray();
        for (DMessageModel originMsg : msgList) {
            JsonObject contentItem = new JsonObject();
            contentItem.addProperty("from_id", originMsg.getFromId());
            contentItem.addProperty("from_name", originMsg.getFromName());
            contentItem.addProperty("from_type", originMsg.getFromType());
            contentItem.addProperty("msg_type", originMsg.getMsgType());
            contentItem.addProperty("content", originMsg.getContent());
            contentItem.addProperty("send_time", originMsg.getSendTime().getTime());
            // The brief joins the sender name and the keyword taken from the message's content
            // object with a colon.
            contentItem.addProperty("brief", originMsg.getFromName() + ":" + originMsg.getMessageContent().getMsgKeyword());
            msgs.add(contentItem);
        }
        content.add("msgs", msgs);
        content.addProperty("talk_with_type", originTalkWithType);
        content.addProperty("from_name", ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
        content.addProperty("to_name", originTalkWithName);
        content.addProperty("brief", String.format("[%s]", UITools.getString(R.string.chat_history)));
        return content;
    }

    /**
     * On its own thread, builds one type 24 message per target from one merged JSON and logs each
     * source message against each copy. After every copy is built it saves and sends them all,
     * then sends the leave message to every target.
     */
    private static void startSendForwardMergeMessage(final IContactApi.MulitSelectedResultContext resultContext, final List<DMessageModel> selectedMsgList, final EditText editText, final String forwardMsgDetailId){
        new Thread() {
            @Override
            public void run() {
                super.run();

                List<String> toIdList = new ArrayList<>();
                List<String> toNameList = new ArrayList<>();
                List<Integer> toTypeList = new ArrayList<>();

                for (SelectorModel selectorModel : resultContext.getUserList()) {
                    toIdList.add(selectorModel.getId());
                    toNameList.add(selectorModel.getName());
                    toTypeList.add(1);
                }
                for (SelectorModel selectorModel : resultContext.getGroupList()) {
                    toIdList.add(selectorModel.getId());
                    toNameList.add(selectorModel.getName());
                    toTypeList.add(2);
                }
                for (SelectorModel selectorModel : resultContext.getOrganizationList()) {
                    toIdList.add(selectorModel.getId());
                    toNameList.add(selectorModel.getName());
                    toTypeList.add(4);
                }
                if (resultContext.getAccountList() != null) {
                    for (SelectorModel selectorModel : resultContext.getAccountList()) {
                        toIdList.add(selectorModel.getId());
                        toNameList.add(selectorModel.getName());
                        toTypeList.add(5);
                    }
                }

                // The original conversation's id, name and type come from the first selected
                // message.
                String originTalkWithId = selectedMsgList.get(0).getTalkWithId();
                String originTalkWithName = selectedMsgList.get(0).getTalkWithName();
                final int originTalkWithType = selectedMsgList.get(0).getTalkWithType();

                // Start time is the later of now and one millisecond after the newest stored
                // message, as in forwardMessage.
                long lastTime = System.currentTimeMillis();
                DMessageModel lastMsg = DMessageModel.getLastMsg();
                if (lastMsg != null) {
                    lastTime = Math.max(lastMsg.getSendTime().getTime() + 1, lastTime);
                }

                List<DMessageModel> newMsgList = new ArrayList<>();
                // The content is rebuilt from selectedMsgList, the same input that
                // forwardMergeMessage measured.
                JsonObject content = createForwardMergeMessageObject(originTalkWithName, originTalkWithType, selectedMsgList);
                int targetCount = toIdList.size();
                for (int j = 0; j < targetCount; j++) {
                    String id = toIdList.get(j);
                    String name = toNameList.get(j);
                    int type = toTypeList.get(j);
                    // The local content always keeps the full "msgs" array for display; only
                    // contentForSend is trimmed.
                    DMessageModel newMsg = generateMsg(null, id, name, type, content.toString(), 24);
                    newMsg.setToId(id);
                    newMsg.setToName(name);
                    newMsg.setToType(type);
                    newMsg.setTalkWithId(id);
                    newMsg.setTalkWithName(name);
                    newMsg.setTalkWithType(type);
                    newMsg.setCreatedTime(lastTime);
                    newMsg.setSendTime(new Date(lastTime));
                    // With a detail id, the payload sent is the same JSON with forwardMsgDetailId
                    // added and "msgs" removed. A JSON error leaves contentForSend unset, as in
                    // the short-content case.
                    if (!TextUtils.isEmpty(forwardMsgDetailId)) {
                        try {
                            JSONObject contentForSendJsonObject = new JSONObject(content.toString());
                            contentForSendJsonObject.put("forwardMsgDetailId", forwardMsgDetailId);
                            contentForSendJsonObject.remove("msgs");
                            newMsg.setContentForSend(contentForSendJsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Each target gets its own millisecond. Example: three targets starting from
                    // 5001 get 5001, 5002 and 5003.
                    lastTime++;

                    newMsgList.add(newMsg);
                    for (DMessageModel msg :
                            selectedMsgList) {
                        logForwardMessage(msg, newMsg.getMsgId());
                    }
                }

                // Saving and sending start only after every copy has been built and logged.
                for (DMessageModel newMsg : newMsgList) {
                    saveAndSendMessage(newMsg);
                }

                // Every target receives the leave message as a type 1 message, each with its own
                // success toast.
                String leaveMessage = editText.getText().toString();
                if (!TextUtils.isEmpty(leaveMessage)) {
                    int targetTotal = toIdList.size();
                    for (int j = 0; j < targetTotal; j++) {
                        String id = toIdList.get(j);
                        String name = toNameList.get(j);
                        int type = toTypeList.get(j);
                        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(null, id, name, type, 1, leaveMessage).toDModel();
                        saveAndSendMessage(msgEntity, new Method.Action1<MessageReceiptModel>() {
                            @Override
                            public void invoke(MessageReceiptModel receipt) {
                                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.send_success), Toast.LENGTH_SHORT);
                            }
                        }, null);
                        lastTime++;
                    }
                }
            }
        }.start();
    }


    /**
     * Records one forward analytics event with the original id, new id, original send time and
     * type, attributed to the original sender. Any Throwable is printed and swallowed, so logging
     * cannot stop a forward.
     */
    protected static void logForwardMessage(DMessageModel originMsg, String forwardMsgId) {
        try {
            JSONObject eventParams = new JSONObject();
            eventParams.put("originMsgId", originMsg.getMsgId());
            eventParams.put("forwardMsgId", forwardMsgId);
            eventParams.put("sendTime", originMsg.getSendTime().getTime());
            eventParams.put("msgType", originMsg.getMsgType());
            EventLogHelper.onEvent(Event.ModuleCategory.Message, "消息", "消息转发", null, eventParams.toString(), originMsg.getFromId(), originMsg.getFromName());
        }catch (Throwable err){
            err.printStackTrace();
        }
    }

    /**
     * Creates an outgoing message from the logged-in user with a random UUID id. The target fills
     * both the to and talk-with fields, and content and type are taken as given.
     */
    public static DMessageModel generateMsg(String toCompany, String id, String name, int talkWithType, String content, int msgType) {
        DUserModel self = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();

        DMessageModel msg = new DMessageModel();
        msg.setMsgId(UUID.randomUUID().toString());
        msg.setFromId(self.getUserId());
        // In a group, the sender name comes from DGroupUserRelationModel.getNickName for this
        // group and user, with the account name passed as the third argument.
        if (talkWithType == DChatConversationModel.TALK_WITH_TYPE_GROUP) {
            msg.setFromName(DGroupUserRelationModel.getNickName(id, self.getUserId(), self.getName()));
        } else {
            msg.setFromName(self.getName());
        }
        msg.setFromType(1);
        msg.setToCompany(toCompany);
        msg.setToId(id);
        msg.setToName(name);
        msg.setToType(talkWithType);

        msg.setReceived(false);
        msg.setTalkWithCompany(toCompany);
        msg.setTalkWithId(id);
        msg.setTalkWithName(name);
        msg.setTalkWithType(talkWithType);
        msg.setContent(content);
        msg.setMsgType(msgType);
        msg.setSendTime(new Date(System.currentTimeMillis()));
        msg.setCreatedTime(System.currentTimeMillis());
        // New messages start read and not received, with send status 1. deleteMsg checks that same
        // value before cancelling content and calling the client's deleteMessage.
        msg.setRead(true);
        msg.setSendStatus(1);
        // Called last so that fields derived from content and type match what was just set.
        msg.refreshByMessageContent();
        return msg;
    }

    /**
     * Builds the copy of origMsg for one target. Its new id is RandomGUID's MD5 value and the
     * sender is the current user. Content, contentForSend, type, file path and reply id come from
     * the original.
     */
    public static DMessageModel generateForwardMessage(DMessageModel origMsg, String toCompany, String id, String name, int talkWithType) {
        DUserModel self = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();

        RandomGUID randomGUID = new RandomGUID();
        DMessageModel newMsg = new DMessageModel();
        newMsg.setMsgId(randomGUID.valueAfterMD5);
        newMsg.setFromId(self.getUserId());
        if (talkWithType == DChatConversationModel.TALK_WITH_TYPE_GROUP) {
            newMsg.setFromName(DGroupUserRelationModel.getNickName(id, self.getUserId(), self.getName()));
        } else {
            newMsg.setFromName(self.getName());
        }
        newMsg.setFromType(1);

        newMsg.setReceived(false);
        newMsg.setToCompany(toCompany);
        newMsg.setToId(id);
        newMsg.setToName(name);
        newMsg.setToType(talkWithType);

        newMsg.setTalkWithCompany(toCompany);
        newMsg.setTalkWithId(id);
        newMsg.setTalkWithName(name);
        newMsg.setTalkWithType(talkWithType);
        newMsg.setContent(origMsg.getContent());
        // Copying contentForSend carries a trimmed payload, with forwardMsgDetailId in place of
        // "msgs", into every copy.
        newMsg.setContentForSend(origMsg.getContentForSend());
        newMsg.setMsgType(origMsg.getMsgType());
        newMsg.setSendTime(new Date(System.currentTimeMillis()));
        newMsg.setCreatedTime(System.currentTimeMillis());
        newMsg.setRead(true);
        newMsg.setSendStatus(1);
        // The copy points at the same local file path as the original.
        newMsg.setFilePath(origMsg.getFilePath());
        newMsg.setToCompany(toCompany);
        newMsg.refreshByMessageContent();
        newMsg.setReplyMsgId(origMsg.getReplyMsgId());
        return newMsg;
    }

    /**
     * 保存接收方法
     */
    public static boolean saveMessage(final DMessageModel msg) {
        // Checks for an existing row with this msg_id, reading only its send_time.
        DMessageModel dbModel = new Select(DMessageModel_Table.send_time)
                .from(DMessageModel.class)
                .where(DMessageModel_Table.msg_id.eq(msg.getMsgId()))
                .querySingle();
        // A new message is saved and passed to the conversation manager, and the method returns
        // true.
        if (dbModel == null) {
            msg.save();
            ChatConversationManager.getInstance().receiveMessage(msg);
            // Receipt rows are made only for visible group messages that need a read receipt, or
            // for all such messages when the ATCompileUtil flag is set. The work runs on the
            // computation scheduler, so its database writes happen off the calling thread.
            if(msg.isVisible()
                    && (msg.isNeedReadReceipt() || ATCompileUtil.ATMessageCenter.IS_NEED_RECEIPT_FOR_ALL_MSG)
                    && msg.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP) {

                Observable.just(true).observeOn(Schedulers.computation()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        createRecReceiptMessageModel(msg);
                    }
                });
            }

            return true;
        } else {
            // For a duplicate, only the send time can change, and the earlier one wins. Example:
            // stored 2000 and incoming 1500 updates the row to 1500; incoming 2500 leaves it.
            // Either way the result is false.
            if (msg.getSendTime().before(dbModel.getSendTime())) {
                new Update<>(DMessageModel.class).set(DMessageModel_Table.send_time.eq(msg.getSendTime()))
                        .where(DMessageModel_Table.msg_id.eq(msg.getMsgId()))
                        .execute();
            }
            return false;
        }
    }

    /**
     * Sends without saving, without broadcasting and without callbacks.
     */
    public static void sendMessage(DMessageModel msg) {
        MessageService.getClient().sendDMessage(msg, null, null);
    }

    /**
     * Saves the message (a duplicate id is not stored twice), sends it with optional receipt
     * callbacks and broadcasts ACTION_SEND_MSG with the message. The send happens whether
     * saveMessage returned true or false.
     */
    public static void saveAndSendMessage(DMessageModel msg, Method.Action1<MessageReceiptModel> cbSuccess,
                                             Method.Action1<MessageReceiptModel> cbFail) {
        saveMessage(msg);
        MessageService.getClient().sendDMessage(msg, cbSuccess, cbFail);
        Intent intent = new Intent(CommonStatic.ACTION_SEND_MSG);
        intent.putExtra("msg", msg);
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /**
     * Same three steps as the overload above, without callbacks.
     */
    public static void saveAndSendMessage(DMessageModel msg) {
        saveMessage(msg);
        sendMessage(msg);
        Intent intent = new Intent(CommonStatic.ACTION_SEND_MSG);
        intent.putExtra("msg", msg);
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /**
     * Marks one received message as read on screen and notifies its sender. Values 1 and 2 of
     * isReadOnScreen mean there is nothing to do. Otherwise the model is reloaded from the
     * database, so the helper checks the stored state.
     */
    public static void sendRecReceiptReadedInstruct(DMessageModel msg) {
        if(msg.getIsReadOnScreen() == 1 || msg.getIsReadOnScreen() == 2)
            return;
        msg.refresh();
        // The helper changes the model in memory; save persists that change, and the broadcast
        // lets the open chat redraw this message.
        _sendRecReceiptReadedInstruct(msg);
        msg.save();
        Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
        intent.putExtra("msgId", msg.getMsgId());
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /**
     * Batch form: every message first gets its instruct, then every one is set read and saved,
     * including those the helper skipped. There is no reload and no broadcast here. An empty list
     * returns at once, and a null list throws on isEmpty.
     */
    public static void sendRecReceiptReadedInstruct(List<DMessageModel> msgs) {
        if(msgs.isEmpty()) return;
        for(DMessageModel msg : msgs) {
            _sendRecReceiptReadedInstruct(msg);
        }
        for(DMessageModel msg : msgs) {
            msg.setRead(true);
            msg.save();
        }
    }

    /**
     * Shared step: returns at once for values 1 or 2, otherwise switches the model to
     * read-on-screen. It then builds an instruct addressed to the message's sender, with a fresh
     * UUID id and this message's id and type. cmd is set to 2 only when a read receipt is
     * requested; otherwise the instruct keeps its default.
     */
    private static void _sendRecReceiptReadedInstruct(DMessageModel msg) {
        if(msg.getIsReadOnScreen() == 1 || msg.getIsReadOnScreen() == 2)
            return;
        msg.changeToReadOnScreen();
        MessageReadedInstructModel messageReadedInstructModel = new MessageReadedInstructModel();
        messageReadedInstructModel.setMsgId(UUID.randomUUID().toString());
        messageReadedInstructModel.setReadMsgIds(msg.getMsgId());
        messageReadedInstructModel.setReadMsgTypes("" + msg.getMsgType());
        if(msg.isNeedReadReceipt())
            messageReadedInstructModel.setCmd(2);
        messageReadedInstructModel.setMsgSendToId(msg.getFromId());
        messageReadedInstructModel.setMsgSendToName(msg.getFromName());
        messageReadedInstructModel.setMsgSendToType(msg.getFromType());
        messageReadedInstructModel.setMsgSendToCompany(msg.getFromCompany());
        // Instructs leave only through this static listener. With no listener, the message is
        // still marked but nothing is handed on.
        if(MessageOperateApi.messageReadedInstructAddedListener != null) {
            MessageOperateApi.messageReadedInstructAddedListener.invoke(messageReadedInstructModel);
        }
    }

    /**
     * Creates pending read-receipt rows for a message: one per other member for a group, one for
     * the recipient for other types except organizations. Old rows are cleaned first, the rows are
     * written in one transaction, and a refresh broadcast follows in every case.
     */
    public static void createRecReceiptMessageModel(final DMessageModel msgModel) {
        DReadReceiptMessage.cleanOldData();
        SQLiteDatabaseCompat databaseCompat = ActiveAndroid.getDatabase();
        TransactionTask transactionTask = databaseCompat.createTransactionTask();
        try{
            transactionTask.beginTransaction();
            final String loginUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
            Date createDate = new Date();

            if(msgModel.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP) {
                // A null second argument gives the default query for the group's members.
                List<DGroupUserRelationModel> groupUsers = DGroupUserRelationModel.getDefaultQuery(msgModel.getTalkWithId(),
                        null).queryList();
                for(DGroupUserRelationModel groupUser : groupUsers) {
                    // The logged-in user is skipped, so a group of five members yields four rows.
                    if(loginUserId.equals(groupUser.getUserId()))
                        continue;
                    DReadReceiptMessage recReceiptMessageModel = new DReadReceiptMessage();
                    recReceiptMessageModel.setMsgId(msgModel.getMsgId());
                    recReceiptMessageModel.setUserId(groupUser.getUserId());
                    recReceiptMessageModel.setUserName(groupUser.getName());
                    recReceiptMessageModel.setCreateTime(createDate);
                    recReceiptMessageModel.save();
                }
            } else if(msgModel.getTalkWithType() != DChatConversationModel.TALK_WITH_TYPE_ORG) {
                DReadReceiptMessage recReceiptMessageModel = new DReadReceiptMessage();
                recReceiptMessageModel.setMsgId(msgModel.getMsgId());
                recReceiptMessageModel.setUserId(msgModel.getToId());
                recReceiptMessageModel.setUserName(msgModel.getToName());
                recReceiptMessageModel.setCreateTime(createDate);
                recReceiptMessageModel.save();
            }
            // The transaction is marked successful only when every save succeeded. Any Throwable
            // is printed, and endTransaction in finally always closes the transaction.
            transactionTask.setTransactionSuccessful();
        }catch (Throwable err){
            err.printStackTrace();
        }finally {
            transactionTask.endTransaction();
        }

        Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
        intent.putExtra("msgId", msgModel.getMsgId());
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /**
     * Sends the delete-after-read instruct (cmd 1) for a message to its sender. There is no
     * read-on-screen check, and the message is neither changed nor saved.
     */
    public static void sendDeleteAfterReadMessageReadedInstruct(DMessageModel msg) {
        MessageReadedInstructModel messageReadedInstructModel = new MessageReadedInstructModel();
        messageReadedInstructModel.setMsgId(UUID.randomUUID().toString());
        messageReadedInstructModel.setReadMsgIds(msg.getMsgId());
        messageReadedInstructModel.setReadMsgTypes("" + msg.getMsgType());
        messageReadedInstructModel.setCmd(1);
        messageReadedInstructModel.setMsgSendToId(msg.getFromId());
        messageReadedInstructModel.setMsgSendToName(msg.getFromName());
        messageReadedInstructModel.setMsgSendToType(msg.getFromType());
        messageReadedInstructModel.setMsgSendToCompany(msg.getFromCompany());
        if(MessageOperateApi.messageReadedInstructAddedListener != null) {
            MessageOperateApi.messageReadedInstructAddedListener.invoke(messageReadedInstructModel);
        }
    }

    /**
     * Looks the message up by id; if getById returns null, the overload below does nothing.
     */
    public static void deleteMsg(String msgId) {
        DMessageModel msgEntity = DMessageModel.getById(msgId);
        deleteMsg(msgEntity);
    }

    /**
     * Deletes the row and reloads the conversation. When sendStatus is 1, the content's onCancel
     * runs and the client's deleteMessage is called with the id.
     */
    public static void deleteMsg(final DMessageModel msgEntity) {
        if(msgEntity == null)
            return;

        msgEntity.delete();
        ChatConversationManager.getInstance().reloadMsg(msgEntity.getTalkWithType(), msgEntity.getTalkWithId());
        if(msgEntity.getSendStatus() == 1) {
            MessageContent messageContent = msgEntity.getMessageContent();
            messageContent.onCancel();
            MessageService.getClient().deleteMessage(msgEntity.getMsgId());
        }
    }

    /**
     * Builds the picture-browser intent holding the conversation's image and video resources,
     * together with the position of msgModel's item.
     */
    public static Intent createMediaActivityIntent(final Activity activity, final DMessageModel msgModel, final String specifyDiskId) {
        List<MessageResourceModel> resList;
        int index = -1;
        // Type 17 wraps another message, so only the inner message's resources are used instead of
        // the whole conversation.
        if (msgModel.getMsgType() == 17) {
            List<DMessageModel> msgList = new ArrayList<>();
            msgList.add(getRealMsg(msgModel));
            resList = getImageMessageResoueces(msgList);
        } else {
            resList = getImageMessageResoueces(msgModel.getTalkWithId());
        }

        // When nothing is found, the list falls back to the resources of msgModel alone.
        if(resList.isEmpty()) {
            final List<DMessageModel> msgList = new ArrayList<>();
            msgList.add(msgModel);
            resList = getImageMessageResoueces(msgList);
        }

        ArrayList<FileModel> fileData = new ArrayList<>();
        for(MessageResourceModel resModel : resList) {
            fileData.add(resModel.getFileModel());
            // The first match wins: the resource must belong to msgModel and, when specifyDiskId
            // is given, carry that disk id. A type 96 message yields several resources with one
            // msg id, and specifyDiskId chooses among them.
            if(index == -1
                    && resModel.getMessageModel().getMsgId().equals(msgModel.getMsgId())) {//查找消息对应的图片所在的位置
                if(TextUtils.isEmpty(specifyDiskId)
                        || specifyDiskId.equals(resModel.getDiskId())) {
                    index = resList.indexOf(resModel);
                }
            }
        }

        // With no match the last item is shown, which is the newest because the conversation query
        // sorts send time ascending. Example: three resources and no match give index 2; an empty
        // list gives -1.
        if(index == -1)
            index = fileData.size() - 1;//默认显示最新的消息内容
        Intent intent = ModuleApiManager.getDiskApi().getPicBrowserIntent(activity, fileData);
        intent.putExtra("isView", true);
        intent.putExtra("currIndex", index);
        intent.putExtra("talkWithType", msgModel.getTalkWithType());
        intent.putExtra("talkWithId", msgModel.getTalkWithId());
        return intent;
    }

    /**
     * Builds the intent on a new thread, so the database query runs off the calling thread, and
     * starts the activity from that thread. Any exception shows the open-image failure toast.
     */
    public static void openMedia(final Activity activity, final DMessageModel msgModel, final String specifyDiskId) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Intent intent = createMediaActivityIntent(activity, msgModel, specifyDiskId);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.open_image_fail), Toast.LENGTH_LONG);
                }
            }
        }.start();
    }

    /**
     * Describes a remote or stored media item for the browser, starting from a disk id or URL.
     */
    protected static FileModel createFileModel(String diskId, String fileName, DMessageModel msg, long size) {
        FileModel fileModel = new FileModel();
        String thumbpath = null;
        String url;
        // URL choice: http-prefixed ids are used as they are. Ids with no scheme that Universal
        // Image Loader recognizes are wrapped in its STORE scheme. Anything with a known scheme is
        // kept as it is.
        if(HttpRequest.isStartWithHTTP(diskId)) {
            url = diskId;
        } else if (ImageDownloader.Scheme.ofUri(diskId) == ImageDownloader.Scheme.UNKNOWN) {
            url = ImageDownloader.Scheme.STORE.wrap(diskId);
        } else {
            url = diskId;
        }
        // Type 2 copies the original-image flag. Types 5 and 23 use the video thumbnail when it is
        // not empty.
        if (msg.getMsgType() == 2) {
            ImageMessageContent imageMessageContent = (ImageMessageContent) msg.getMessageContent();
            fileModel.setOrigin(imageMessageContent.isOrigin());
        } else if(msg.getMsgType() == 5) {
            VideoMessageContent videoMessageContent = (VideoMessageContent)msg.getMessageContent();
            if(!TextUtils.isEmpty(videoMessageContent.getThumbnail()))
                thumbpath = videoMessageContent.getThumbnail();
        }else if(msg.getMsgType() == 23) {
            RemoteVideoMessageContent remoteVideoMessageContent = (RemoteVideoMessageContent)msg.getMessageContent();
            if(!TextUtils.isEmpty(remoteVideoMessageContent.getThumbnail()))
                thumbpath = remoteVideoMessageContent.getThumbnail();
        }

        // Without a given name, the file name is taken from the URL by FileUtil.getFileName.
        String fileNameToUse = TextUtils.isEmpty(fileName) ?
                FileUtil.getFileName(url) : fileName;
        fileModel.setFileSize(size);
        fileModel.setLocatedType(4);
        fileModel.setDiskId(diskId);
        fileModel.setFilename(fileNameToUse);
        fileModel.setFilePath(url);
        fileModel.setThumbPath(thumbpath);
        fileModel.setSourceType(msg.getFromType());
        fileModel.setSourceId(msg.getFromId());
        fileModel.setSourceName(msg.getFromName());
        fileModel.setSourceDisplayName(msg.getSourceDisplayName());
        fileModel.setInlineMsgId(msg.getMsgId());
        // File type is 1 for message types 2 and 96, and 2 for everything else.
        if (msg.getMsgType() == 2 || msg.getMsgType() == 96) {
            fileModel.setFileType(1);
        } else {
            fileModel.setFileType(2);
        }
        return fileModel;
    }

    /**
     * Collects the image, video, remote-video and type 96 messages of one conversation, oldest
     * first, and converts them to resources.
     */
    public static ArrayList<MessageResourceModel> getImageMessageResoueces(String talkWithId) {
        ConditionGroup typeConditionGroup = ConditionGroup.clause();
        typeConditionGroup.or(DMessageModel_Table.msg_type.eq(2));
        typeConditionGroup.or(DMessageModel_Table.msg_type.eq(5));
        typeConditionGroup.or(DMessageModel_Table.msg_type.eq(96));
        typeConditionGroup.or(DMessageModel_Table.msg_type.eq(23));
        List<DMessageModel> list = new Select()
                .from(DMessageModel.class)
                .where(DMessageModel_Table.talk_with_id.eq(talkWithId))
                .and(typeConditionGroup)
                .orderBy(DMessageModel_Table.send_time, true)
                .queryList();
        return getImageMessageResoueces(list);
    }

    /**
     * Converts messages to browser resources in list order. Types other than 2, 5, 23 and 96 are
     * skipped, as is any message whose processing throws.
     */
    public static ArrayList<MessageResourceModel> getImageMessageResoueces(List<DMessageModel> msgList) {
        ArrayList<MessageResourceModel> result = new ArrayList<>();
        int len = msgList.size();
        for (int i = 0; i < len; i++) {
            try {
                DMessageModel tmpMsg = msgList.get(i);

                // For types 2, 5 and 23 the content is a FileStorageMessageContent, and an
                // existing local file is preferred over the download URL.
                if ((tmpMsg.getMsgType() == 2
                        || tmpMsg.getMsgType() == 5
                        || tmpMsg.getMsgType() == 23)) {
                    FileStorageMessageContent messageContent = (FileStorageMessageContent)tmpMsg.getMessageContent();
                    String filePath = tmpMsg.getFilePath();
                    String fileName = messageContent.getFileName();
                    String diskId = messageContent.getDownloadUrl();
                    if(!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        // Local file case: it is loaded from disk and named from the content or
                        // else the file. It is tagged with the sender and message id, videos also
                        // get a thumbnail, and continue skips the URL branch.
                        if(file.exists()) {
                            if(TextUtils.isEmpty(fileName)) {
                                fileName = file.getName();
                            }
                            FileModel fileModel = FileModel.loadFile(file);
                            fileModel.setDiskId(diskId);
                            fileModel.setFilename(fileName);
                            fileModel.setSourceType(tmpMsg.getFromType());
                            fileModel.setSourceId(tmpMsg.getFromId());
                            fileModel.setSourceName(tmpMsg.getFromName());
                            fileModel.setSourceDisplayName(tmpMsg.getSourceDisplayName());
                            fileModel.setInlineMsgId(tmpMsg.getMsgId());
                            if(tmpMsg.getMsgType() == 5) {
                                VideoMessageContent videoMessageContent = (VideoMessageContent)messageContent;
                                fileModel.setThumbPath(videoMessageContent.getThumbnail());
                            } else if(tmpMsg.getMsgType() == 23) {
                                RemoteVideoMessageContent remoteVideoMessageContent = (RemoteVideoMessageContent)messageContent;
                                fileModel.setThumbPath(remoteVideoMessageContent.getThumbnail());
                            }
                            result.add(new MessageResourceModel(tmpMsg, fileModel, diskId));
                            continue;
                        }
                    }

                    // Without a usable local file, a non-empty download URL becomes a remote
                    // FileModel with the size from the content. With neither, the message adds
                    // nothing.
                    if (!TextUtils.isEmpty(diskId)) {
                        long size = 0;
                        if (tmpMsg.getMessageContent() instanceof FileStorageMessageContent) {
                            FileStorageMessageContent fileStorageMessageContent = (FileStorageMessageContent) tmpMsg.getMessageContent();
                            size = fileStorageMessageContent.getSize();
                        }
                        FileModel fileModel = createFileModel(diskId, fileName, tmpMsg, size);
                        result.add(new MessageResourceModel(tmpMsg, fileModel, diskId));
                    }
                }

                // 内容为消息数组，取出其中的图片消息
                else if (tmpMsg.getMsgType() == 96) {
                    // Type 96 content is a JSON array of message objects. Each item with msg_type
                    // 2 adds one resource from its inner content's download_url and size,
                    // defaulting to 0, so one type 96 message can add several resources.
                    JSONArray jsonArray = new JSONArray(tmpMsg.getContent());
                    int len2 = jsonArray.length();
                    for (int k = 0; k < len2; k++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(k);
                        int msgType = jsonObject.getInt("msg_type");
                        if (msgType == 2) {
                            String content = jsonObject.getString("content");
                            JSONObject imageObject = new JSONObject(content);
                            String diskId = imageObject.getString("download_url");
                            long size = JsonUtil.getLong(imageObject, "size", 0L);
                            FileModel fileModel = createFileModel(diskId, null, tmpMsg, size);
                            result.add(new MessageResourceModel(tmpMsg, fileModel, diskId));
                        }
                    }
                }
            } catch (Throwable e) {
                // A message that fails is printed and skipped; the rest still convert.
                e.printStackTrace();
            }
        }
        return result;
    }

    //名片消息
    public static void sendCardMessage(Context context,
                                  final String talkWithCompany,
                                  final int talkWithType,
                                  final String talkWithId,
                                  final String talkWithName){
        // Opens a single selector with data type 9, no recent conversations and chat-enabled items
        // only. The chosen person, group, department or account is sent as a type 19 card into the
        // given conversation, optionally followed by a leave message.
        IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
        paramContext.setTitle(UITools.getLocaleTextResource(R.string.select_contact));
        paramContext.setDataType(9);
        paramContext.setSearchScope(1);
        paramContext.setHasLatelyChatConversation(false);
        paramContext.setOnlyChatEnable(true);
        Intent intent = ModuleApiManager.getContactApi().makeContact2SingleSelectorIntent(context, paramContext, new IContactApi.OnSingleSelectedListener() {
            protected EditText editText;

            @Override
            public boolean onSelected(final Activity selectorActivity, final SelectorModel selectorModel) {

                // The custom dialog body shows the target conversation's name and the card label.
                View view = View.inflate(selectorActivity, R.layout.send_card_msg_dialog_content_layout, null);

                TextView titleView = (TextView) view.findViewById(R.id.title_view);
                TextView content1View = (TextView) view.findViewById(R.id.content1_view);
                TextView content2View = (TextView) view.findViewById(R.id.content2_view);
                final EditText leavingMessageView = (EditText) view.findViewById(R.id.leaving_message_view);

                titleView.setText(R.string.send_to);
                content1View.setText(talkWithName);

                String content2 = null;

                // The label depends on the chosen item's talk-with type: group, org, account,
                // otherwise personal. It is displayed as "[label] name".
                int cardType = selectorModel.getTalkWithType();
                if (cardType == DChatConversationModel.TALK_WITH_TYPE_GROUP) {
                    content2 = UITools.getLocaleTextResource(R.string.group_card);
                } else if (cardType == DChatConversationModel.TALK_WITH_TYPE_ORG) {
                    content2 = UITools.getLocaleTextResource(R.string.department_card);
                } else if (cardType == DChatConversationModel.TALK_WITH_TYPE_ACCOUNT) {
                    content2 = UITools.getLocaleTextResource(R.string.account_card);
                    Object object = selectorModel.getRaw();
                    if (object instanceof DAccountModel) {
                        ((DAccountModel) object).getActionParams();
                    }
                } else {
                    content2 = UITools.getLocaleTextResource(R.string.personal_card);
                }

                content2 = "[" + content2 + "] " + selectorModel.getName();
                content2View.setText(content2);

                CommonDialog2.Builder builder = new CommonDialog2.Builder(selectorActivity);
                builder.setTitle(null);
                builder.setView(view);
                builder.setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final View view, final int which) {
                        // The dialog closes at once. The rest runs 50 ms later on uiHandler, which
                        // first hides the soft keyboard whichever button was pressed.
                        dialog.dismiss();
                        BaseApplication.uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager.hideSoftInputFromWindow();
                                // Only the positive button sends and finishes the selector; the
                                // negative one just closes the dialog and the keyboard.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // createMsgModelStatic with type 19 yields a
                                        // CardMessageContent. Its card fields are filled, and
                                        // refreshByMessageContent brings the model in line before
                                        // saving and sending.
                                        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(talkWithCompany,
                                                talkWithId, talkWithName, talkWithType, 19).toDModel();
                                        CardMessageContent messageContent = (CardMessageContent)msgEntity.getMessageContent();
                                        messageContent.setCardType(selectorModel.getTalkWithType());
                                        messageContent.setCardId(selectorModel.getId());
                                        messageContent.setCardName(selectorModel.getName());
                                        msgEntity.refreshByMessageContent();
                                        saveAndSendMessage(msgEntity, new Method.Action1<MessageReceiptModel>() {
                                            @Override
                                            public void invoke(MessageReceiptModel receipt) {
                                                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.send_success), Toast.LENGTH_SHORT);
                                            }
                                        }, null);
                                        // 处理留言
                                        if (!StringUtil.isNullOrWhiteSpace(leavingMessageView.getText().toString())) {
                                            // A leave message that is not null or whitespace
                                            // follows as a type 1 message, without a success toast
                                            // of its own.
                                            saveAndSendMessage(LinkMessageClient.createMsgModelStatic(talkWithCompany,
                                                    talkWithId, talkWithName, talkWithType, 1, leavingMessageView.getText().toString()).toDModel());
                                        }

                                        selectorActivity.finish();
                                        break;
                                }
                            }
                        }, 50);
                    }
                });
                builder.setPositiveButton(UITools.getLocaleTextResource(R.string.ok));
                builder.setNegativeButton(R.string.cancel);
                CommonDialog2 dialog = builder.create();
                dialog.show();
                return true;
            }
        });
        context.startActivity(intent);
    }

    /**
     * Type 17 messages report the type of the message they wrap; all others report their own.
     */
    public static int getRealMsgType(DMessageModel msgEntity) {
        if(msgEntity.getMsgType() == 17) {
            CamofMessageContent camofMessageContent = (CamofMessageContent)msgEntity.getMessageContent();
            return camofMessageContent.getInnerMsg().getMsgType();
        }
        return msgEntity.getMsgType();
    }

    /**
     * Returns the wrapped inner message for type 17, otherwise the same object.
     */
    public static DMessageModel getRealMsg(DMessageModel msgEntity) {
        if(msgEntity.getMsgType() == 17) {
            CamofMessageContent camofMessageContent = (CamofMessageContent)msgEntity.getMessageContent();
            return camofMessageContent.getInnerMsg();
        }
        return msgEntity;
    }

    /**
     * Handles a message of an unknown type. When flagged as a hint for old clients, it becomes a
     * visible type -1 message with the not-implemented text as its keyword; otherwise it is
     * hidden. Returns the resulting visibility.
     */
    public static boolean processUnkonwMsg(DMessageModel msgEntity) {
        if (msgEntity.isHint4OldClient()) {
            msgEntity.setMsgType(-1);
            msgEntity.setVisible(true);
            msgEntity.setKeyword(UITools.getString(R.string.no_implement_msg_content));
        } else {
            msgEntity.setVisible(false);
        }
        return msgEntity.isVisible();
    }

    /**
     * Order at start-up: pending sends are set to failed first, then the call messages are reset.
     */
    public static void initAllMsgWhenStart() {
        MessageOperateApi.setInitDataStatusSendFailed();
        resetAllCallMsgStateWhenStart();
    }

    /**
     * Finalizes messages of types 15 and 22 whose played flag is false. Nothing is done while
     * ChatRtcPlugin reports a call in progress.
     */
    public static void resetAllCallMsgStateWhenStart() {
        if(ChatRtcPlugin.isTalking()) {
            return;
        }
        Where<DMessageModel> query = new Select()
                .from(DMessageModel.class)
                .where(DMessageModel_Table.is_voice_played.eq(false));
        ConditionGroup msgTypeCondition = ConditionGroup.clause();
        msgTypeCondition.or(DMessageModel_Table.msg_type.eq(15));
        msgTypeCondition.or(DMessageModel_Table.msg_type.eq(22));
        query.and(msgTypeCondition);
        query.and(DMessageModel_Table.is_voice_played.eq(false));
        List<DMessageModel> data = query.queryList();
        for(DMessageModel msg : data) {
            try {
                // Each row is set played and gets a local "desc". With no playDurationString it is
                // a fixed text; otherwise the duration is appended to a prefix. The wording
                // depends on whether the type is 15 or 22.
                msg.setPlayed(true);
                JSONObject extraInfo = msg.getLocalExtraInfo();
                // A missing extra-info object starts out empty.
                if(extraInfo == null)
                    extraInfo = new JSONObject();
                String brief;
                if(!extraInfo.has("playDurationString")) {
                    if(msg.getMsgType() == 15) {
                        brief = "视频会议未接通";
                    } else {
                        brief = "语音会议未接通";
                    }
                } else {
                    String playDurationString = JsonUtil.getString(extraInfo, "playDurationString");
                    if(msg.getMsgType() == 15) {
                        brief = "视频会议时长 " + playDurationString;
                    } else {
                        brief = "语音会议时长 " + playDurationString;
                    }
                }
                extraInfo.put("desc", brief);
                msg.setLocalExtraInfo(extraInfo);
                msg.save();
            }catch (Throwable err){
                // A failing row is printed and skipped; the others are still updated.
                err.printStackTrace();
            }
        }
    }

}
