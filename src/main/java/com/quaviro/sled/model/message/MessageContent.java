/*
 * Base class for message payloads tied to a DMessageModel. The entity constructor parses the
 * stored content string into subclass fields, and toContentString writes those fields back. The
 * encrypt and decrypt hooks default to plain serialization, and the prepare and callback hooks
 * default to no-ops, for subclasses to override.
 */
package com.quaviro.sled.model.message;

import android.text.TextUtils;
import android.util.Pair;

import com.quaviro.sled.model.DMessageModel;

import java.io.File;
import java.util.List;

public abstract class MessageContent {
    protected DMessageModel msgEntity;

    public MessageContent(){}
    public MessageContent(DMessageModel msgEntity){
        this.msgEntity = msgEntity;
        // Parses only when an entity with non-empty content is given. After the no-argument
        // constructor msgEntity is null, so the default getBrief cannot be used until an entity is
        // set.
        if(msgEntity != null && !TextUtils.isEmpty(msgEntity.getContent()))
            parseContentString(msgEntity.getContent());
    }

    public String getBrief(){
        return msgEntity.getContent();
    }

    public String getMsgKeyword(){
        return getBrief();
    }

    /**
     * By default content is ready to send and needs no doPrepare work.
     */
    public boolean isPrepareSend(){
        return true;
    }

    public void doPrepare() throws Throwable{

    }

    /**
     * 处理上传、加密之后的内容
     */
    public String encrypt() throws Throwable{
        return toContentString();
    }

    /**
     * 解密的
     */
    public String decrypt() throws Exception{
        return toContentString();
    }


    public abstract void parseContentString(String content);
    public abstract String toContentString();

    public void onCancel(){

    }

    public Pair<String, List<File>> getShareToMailInfo(){
        // The default mail share is the keyword text with a null file list.
        return new Pair<>(getMsgKeyword(), null);
    }

    public void onMessageSendSuccess() {}

    public void onMessageSendFail() {}
}
