/*
 * Carries one voice-meeting control message with the same JSON layout as the video call content: a
 * command code, the meeting id in videoSessionId, JSON user lists and server parameters. Only the
 * @Expose-annotated fields take part in parseContentString and toContentString, and the keyword is
 * the bracketed localized voice_meeting label.
 */
package com.quaviro.sled.model.message;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.UITools;
import com.google.gson.annotations.Expose;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;

/**
 * The command codes keep the video call numbering, so 4, 7 and 8 are not defined here, and a
 * received value of that kind matches none of these constants.
 */
public class VoiceCallMessageContent extends MessageContent {
    /*邀请*/
    public static final int CMD_INVITE = 0;
    /*接受*/
    public static final int CMD_ACCEPT = 1;
    /*拒绝*/
    public static final int CMD_REJECT = 2;
    /*强制静音*/
    public static final int CMD_FORCE_MUTE = 3;
    /*用户退出通话*/
    public static final int CMD_OUT_ROOM = 5;
    /*取消员工静音*/
    public static final int CMD_CANCEL_FORCE_MUTE = 6;
    /*设置发言开启*/
    public static final int CMD_SET_SPEAK_OPEN = 9;
    /*结束会议*/
    public static final int CMD_END = 10;

    @Expose
    protected String brief;

    /**
     * Starts at 0, the same value as CMD_INVITE, until it is set or filled from JSON.
     */
    @Expose
    protected int cmd;



    @Expose
    protected String users;//邀请加入会议的用户id列表，json格式

    @Expose
    protected String params;//在服务端创建会议室时候的超级参数，json格式。

    /**
     * 会议id
     */
    @Expose
    protected String videoSessionId;

    @Expose
    protected Object videoUserId;

    @Expose
    protected String addedUsers;//  消息体的转发目标用户列表，json格式

    public VoiceCallMessageContent() {
    }

    public VoiceCallMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    /**
     * Fills this instance in place, so a reused object keeps any field that the new JSON leaves
     * out.
     */
    @Override
    public void parseContentString(String contentString) {
       GsonFill.fill(GsonFactory.createGsonBuilderWithExpose(),contentString,this);
    }

    @Override
    public String toContentString() {
    	return GsonFactory.getExposeGson().toJson(this);
    }

    @Override
    public String getBrief() {
        return brief;
    }

    /**
     * Uses the same bracket format as the video call keyword, built from the voice_meeting string.
     */
    @Override
    public String getMsgKeyword() {
        return "["+UITools.getString(R.string.voice_meeting, new Object[0])+"]";
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getVideoSessionId() {
        return videoSessionId;
    }

    public void setVideoSessionId(String videoSessionId) {
        this.videoSessionId = videoSessionId;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public String getAddedUsers() {
        return addedUsers;
    }

    public void setAddedUsers(String addedUsers) {
        this.addedUsers = addedUsers;
    }

    public Object getVideoUserId() {
        return videoUserId;
    }

    public void setVideoUserId(Object videoUserId) {
        this.videoUserId = videoUserId;
    }
}
