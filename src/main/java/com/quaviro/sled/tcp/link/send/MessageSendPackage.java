/*
 * Wraps a chat message model for sending, with a limit of 5 tries. The wire content is built
 * lazily from the model's send JSON, with its "content" field Base64-encoded. It is cached in
 * cacheDataContents until a retry clears it. Setting a try count above zero, or finishing a stream
 * write, flags the model as a resend. Recipients whose id contains "@" get a 60 000 ms retry
 * interval, which is applied at construction and again on reset.
 */
package com.quaviro.sled.tcp.link.send;

import android.text.TextUtils;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.tcp.DataContent;
import com.quaviro.sled.tcp.link.receive.MessageReceiptModel;
import com.quaviro.sled.tcp.send.SendPackage;
import com.quaviro.sled.util.Base64Util;
import com.quaviro.sled.util.JsonUtil;
import com.quaviro.sled.util.LogPrint;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSendPackage extends SendPackage {
    protected BaseMessageModel msgModel;
    protected MessageReceiptModel receiptModel;
    /**缓存组装好的数据内容*/
    protected DataContent[] cacheDataContents;
    public MessageSendPackage(BaseMessageModel msgModel) throws JSONException {
        super((byte)3, (byte)0);
        setMaxTryCount(5);
        this.msgModel = msgModel;
        // This must follow the assignment above, because it reads msgModel's recipient id.
        setIntervalTimeForInterconnect();
    }

    @Override
    public void setTryCount(int tryCount) {
        super.setTryCount(tryCount);
        // Zero leaves the cache in place. Any positive count clears it, so the next
        // getDataContents re-reads getSendJson after the resend flag has been set.
        if(tryCount > 0) {
            msgModel.setResend(true);
            cacheDataContents = null;
        }
    }

    public BaseMessageModel getMsgModel() {
        return msgModel;
    }

    public MessageReceiptModel getReceiptModel() {
        return receiptModel;
    }

    public void setReceiptModel(MessageReceiptModel receiptModel) {
        this.receiptModel = receiptModel;
    }

    @Override
    public byte[] pack() throws Exception {
        if(ATCompileUtil.LOG_PRINT_ENABLED)
            LogPrint.debug("TCP","发送消息 -> "+ msgModel.getSendJson());
        return super.pack();
    }

    @Override
    public DataContent[] getDataContents() throws Exception {
        // The first call, or the first after a retry cleared the cache, runs refreshDataContents
        // and then stores what the base class returns. Later calls reuse that array.
        if(cacheDataContents == null){
            refreshDataContents();
            cacheDataContents = super.getDataContents();
        }
        return cacheDataContents;
    }

    protected void refreshDataContents() throws Exception{
        /*数据包装，内容做Base64编码*/
        JSONObject sendJson = new JSONObject(msgModel.getSendJson());
        // getString throws if "content" is absent, so a validation or JSON error propagates out of
        // getDataContents and pack.
        String sendContent = sendJson.getString("content");
        validFileStorageMessageContent(sendContent);
        sendJson.put("content", sendContent == null ? "" : Base64Util.encodeToString(sendContent));
        setDataContent(sendJson.toString());
    }

    protected void validFileStorageMessageContent(String sendContent) throws Exception {
        int msgType =  msgModel.getMsgType();
        // For message types 2, 3, 5, 6 and 23, the content must itself be JSON with a non-empty
        // download_url, otherwise an Exception is thrown. Other types are not checked.
        switch (msgType){
            case 2:
            case 3:
            case 5:
            case 6:
            case 23:
                String downloadUrl = JsonUtil.getString(new JSONObject(sendContent), "download_url");
                if(TextUtils.isEmpty(downloadUrl))
                    throw new Exception("downloadUrl invalid!");
                break;
        }
    }

    protected void setIntervalTimeForInterconnect(){
        if(msgModel.getToId().contains("@")){
            // This is 60 000 ms. Recipients without "@" keep the interval the base class set.
            tryInterval = 1000 * 60;
        }
    }

    @Override
    public void reset() throws Exception {
        super.reset();
        // The try count returns to zero only for models that ask for a retry. Other models keep
        // the count left by the base reset.
        if(msgModel.isNeedRetry()) {
            setTryCount(0);
        }
        setIntervalTimeForInterconnect();
    }

    @Override
    protected void afterOutStreamWrite() {
        super.afterOutStreamWrite();
        // Once bytes have reached the stream, any later send of this model counts as a resend.
        msgModel.setResend(true);
    }
}
