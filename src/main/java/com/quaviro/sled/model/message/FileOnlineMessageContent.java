/*
 * Carries online file transfer messages: the sender serves the file from its local FileServer, and
 * hidden type-25 command messages carry a cmd code and the source message id to coordinate
 * waiting, ready, cancel and switching to offline. For a waiting message, doPrepare records this
 * device's server URL and the file's local path instead of uploading. After a successful send, a
 * 5-second timer rereads the stored message's local extra info. If it is not marked ready, the
 * transfer becomes an offline file message and a sender-cancel command follows; if it is ready, a
 * 55-second timer does the same unless the transfer has ended or the download has started. The
 * isEnd, isReady and isDownloadStarted flags must be written into the entity's local extra info
 * elsewhere, since this class only reads them.
 */
package com.quaviro.sled.model.message;

import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.p2p.FileServer;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.util.IPAddressUtil;
import com.quaviro.sled.util.JsonUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class FileOnlineMessageContent extends FileStorageMessageContent {
    /**
     * The only cmd value for which isPrepareSend, doPrepare and the send-success timer do any
     * work.
     */
    public static final int CMD_WAITTING = 1;

    /**
     * 发送方取消发送
     */
    public static final int CMD_SENDER_CANCEL = 2;

    /**
     * 接收方取消发送
     */
    public static final int CMD_RECEIVER_CANCEL = 3;

    /**
     * 发送方转离线文件指令
     */
    public static final int CMD_CHANGE_TO_OFFLINE = 4;

    /**
     * 发送方文件服务已经开启了，可以发送文件了，点击进来
     */
    public static final int CMD_READY = 7;

    /**
     * 发方要转离线，站方不置忙碌，则发方在5s后，没收到准备的指令，自动转离线
     */
    public static final int WAIT_FOR_CHANGE_TO_OFFLINE_READY_TIMEOUT = 5;

    /**
     * 收到准备指令后，55s内未开始下载也未结束，则发方自动转离线
     */
    public static final int WAIT_FOR_CHANGE_TO_OFFLINE_END_TIMEOUT = 55;

    /**
     * Holds one of the CMD_ values and is serialized as "cmd".
     */
    @Expose
    protected int cmd;
    /**
     * 发送文件时用这个
     */
    @Expose
    @SerializedName("host")
    protected String rootUri;
    /**
     * Absolute path of the file on the sender, set by doPrepare and combined with the host in
     * getDownloadUrl.
     */
    @Expose
    @SerializedName("file_path")
    protected String filePath;
    /**
     * In a command message, the message id of the online file message it controls; sendCmdMessage
     * sets it.
     */
    @Expose
    @SerializedName("source_msg_id")
    protected String sourceMsgId;

    /**
     * Local only and not serialized; it starts as INIT.
     */
    protected FileStatus fileStatus = FileStatus.INIT;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getRootUri() {
        return rootUri;
    }

    public void setRootUri(String rootUri) {
        this.rootUri = rootUri;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSourceMsgId() {
        return sourceMsgId;
    }

    public void setSourceMsgId(String sourceMsgId) {
        this.sourceMsgId = sourceMsgId;
    }

    public FileOnlineMessageContent() {
    }

    public FileOnlineMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    @Override
    public boolean isPrepareSend() {
        if (cmd != CMD_WAITTING)
            return true;

        String localIp = IPAddressUtil.getLocalIp();
        if (TextUtils.isEmpty(localIp))
            return false;
        return String.format("http://%s:%s", localIp, FileServer.PORT).equals(rootUri);
    }

    @Override
    public void doPrepare() throws Throwable {
        // super.doPrepare is not called, so no upload to file storage happens for online files.
        if (cmd != CMD_WAITTING)
            return;

        String localIp = IPAddressUtil.getLocalIp();
        setRootUri(String.format("http://%s:%s", localIp, FileServer.PORT));

        filePath = getSendFile().getAbsolutePath();
        // The new host and path are written into the stored content and persisted, so the
        // serialized message carries them.
        msgEntity.refreshByMessageContent(this);
        msgEntity.update();
    }

    /**
     * 获取下载url
     */
    @Override
    public String getDownloadUrl() {
        // The URL is built from the host, the path and the message id rather than taken from the
        // serialized download_url field.
        return FileServer.makeDownloadUrl(getRootUri(), getFilePath(), msgEntity.getMsgId(), null);
    }

    public FileStatus getFileStatus() {
        // INIT is promoted to OK once the file exists on disk; OK and FAIL are returned unchanged.
        if (fileStatus == FileStatus.INIT && getFile().exists()) {
            fileStatus = FileStatus.OK;
        }
        return fileStatus;
    }

    public void setFileStatus(FileStatus fileStatus) {
        this.fileStatus = fileStatus;
    }

    public enum FileStatus {
        INIT,
        OK,
        FAIL,
    }

    public void changeToOffline() {
        // A new type-3 message goes to the same conversation; the cast below assumes that type
        // carries a FileMessageContent.
        DMessageModel offlineFileMsg = LinkMessageClient.createMsgModelStatic(
                msgEntity.getTalkWithCompany(), msgEntity.getTalkWithId(), msgEntity.getTalkWithName(),
                msgEntity.getTalkWithType(), 3).toDModel();
        FileMessageContent content = (FileMessageContent) offlineFileMsg.getMessageContent();
        content.setSendFile(getSendFile());
        offlineFileMsg.refreshByMessageContent();
        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(offlineFileMsg);

        // The online message is deleted only after the offline one is saved and sent; msgEntity
        // still holds its id afterwards for the broadcast.
        msgEntity.delete();
        //这里只用MsgId去删除目标界面的消息就好，所以这里只用传递MsgId就行，其他字段没有用到
        Intent intent = new Intent(CommonStatic.ACTION_DELETED_MSG);
        intent.putExtra("msgId", msgEntity.getMsgId());
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /**
     * Builds a type-25 command message that is retried, not counted as unread, hidden from view
     * and sends no hint to old clients, then saves, sends and returns it.
     */
    public DMessageModel sendCmdMessage(int cmd) {
        DMessageModel cmdMsg = LinkMessageClient.createMsgModelStatic(
                msgEntity.getTalkWithCompany(), msgEntity.getTalkWithId(), msgEntity.getTalkWithName(),
                msgEntity.getTalkWithType(), 25).toDModel();
        cmdMsg.setNeedRetry(true);
        cmdMsg.setCountUnread(false);
        FileOnlineMessageContent msgContent = (FileOnlineMessageContent) cmdMsg.getMessageContent();
        msgContent.setCmd(cmd);
        msgContent.setSourceMsgId(msgEntity.getMsgId());

        cmdMsg.refreshByMessageContent(msgContent);
        cmdMsg.setVisible(false);
        cmdMsg.setHint4OldClient(false);

        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(cmdMsg);
        return cmdMsg;
    }

    @Override
    public void onMessageSendSuccess() {
        // The parent's send-success handling runs first, and only a waiting message starts the
        // readiness check.
        super.onMessageSendSuccess();
        // 发送成功后，在这里检查：5s内针对这个消息，没有收到针对这个消息的准备指令，则认为接收方立即要转离线文件传输
        if (getCmd() != CMD_WAITTING) {
            return;
        }
        // Observable.timer runs the check on RxJava's computation scheduler, 5 seconds after the
        // send succeeded.
        Observable.timer(WAIT_FOR_CHANGE_TO_OFFLINE_READY_TIMEOUT, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                try {
                    // A deleted or retyped message means the transfer was already handled, so
                    // nothing is done.
                    if (!msgEntity.exists()) {
                        return;
                    }

                    // 检查msgEntity的类型是否还是在线文件指令类型
                    if (msgEntity.getMsgType() != 25) {
                        return;
                    }

                    // The entity is reloaded so flags written since the send are seen.
                    msgEntity.refresh();

                    boolean isEnd = JsonUtil.getBoolean(msgEntity.getLocalExtraInfoSafe(), "isEnd");
                    if (isEnd) {
                        return;
                    }

                    // 检查isReady
                    boolean isReady = JsonUtil.getBoolean(msgEntity.getLocalExtraInfoSafe(), "isReady");
                    if (isReady) {
                        waitForChangeToOfflineEndTimeout();
                    } else {
                        // The switch to offline happens before the cancel command, which still
                        // names this message's id as its source.
                        changeToOffline();
                        sendCmdMessage(CMD_SENDER_CANCEL);
                    }
                } catch (Throwable e) {
                    // Failures are only printed; the timer's own error path goes to
                    // EmptyThrowableAction.
                    e.printStackTrace();
                }
            }
        }, new EmptyThrowableAction());
    }

    /**
     * Second stage after the ready command: 55 seconds later it gives the same existence and type
     * guards, then converts unless the transfer has ended or started.
     */
    protected void waitForChangeToOfflineEndTimeout() {
        Observable.timer(WAIT_FOR_CHANGE_TO_OFFLINE_END_TIMEOUT, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                try {
                    if (!msgEntity.exists()) {
                        return;
                    }

                    // 检查msgEntity的类型是否还是在线文件指令类型
                    if (msgEntity.getMsgType() != 25) {
                        return;
                    }

                    msgEntity.refresh();

                    // 文件传输完成，isEnd为true
                    boolean isEnd = JsonUtil.getBoolean(msgEntity.getLocalExtraInfoSafe(), "isEnd");
                    // 已经开始下载了，则不需要转离线了
                    boolean isDownloadStarted = JsonUtil.getBoolean(msgEntity.getLocalExtraInfoSafe(), "isDownloadStarted");

                    if (isEnd || isDownloadStarted) {
                        return;
                    }

                    // 转离线并发送取消指令
                    changeToOffline();
                    sendCmdMessage(CMD_SENDER_CANCEL);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, new EmptyThrowableAction());
    }
}
