/*
 * Carries one video-meeting control message: a command code from the CMD_ constants, plus the
 * meeting id, JSON user lists and server parameters. parseContentString fills this same instance
 * from a JSON string, and toContentString writes it back out, with the @Expose-annotated fields
 * forming that JSON. The brief is returned exactly as sent, while the keyword is always a
 * bracketed localized label.
 */
package com.quaviro.sled.model.message;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.UITools;
import com.google.gson.annotations.Expose;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;

public class VideoCallMessageContent extends MessageContent {
    /*邀请*/
    public static final int CMD_INVITE = 0;
    /*接受*/
    public static final int CMD_ACCEPT = 1;
    /*拒绝*/
    public static final int CMD_REJECT = 2;
    /*强制静音*/
    public static final int CMD_FORCE_MUTE = 3;
    /*强制仅查看*/
    public static final int CMD_FORCE_JUST_LOOK = 4;
    /*用户退出视频通话*/
    public static final int CMD_OUT_ROOM = 5;
    /*取消员工静音*/
    public static final int CMD_CANCEL_FORCE_MUTE = 6;
    /*取消员工仅查看*/
    public static final int CMD_CANCEL_FORCE_JUST_LOOK = 7;
    /*设置摄像头开启*/
    public static final int CMD_SET_CAMERA_OPEN = 8;
    /*设置发言开启*/
    public static final int CMD_SET_SPEAK_OPEN = 9;
    /*结束会议*/
    public static final int CMD_END = 10;

    @Expose
    protected String brief;

    /**
     * Defaults to 0, which equals CMD_INVITE, so an instance whose command is never set or filled
     * serializes as an invite.
     */
    @Expose
    protected int cmd;



    @Expose
    protected String users;//邀请加入会议的用户id列表，json格式

    @Expose
    protected String params;//在服务端创建视频室时候的超级参数，json格式。

    /**
     * 视频会议id
     */
    @Expose
    protected String videoSessionId;

    /**
     * Typed as Object rather than a fixed type, so callers must check its runtime type before
     * using the value.
     */
    @Expose
    protected Object videoUserId;

    @Expose
    protected String addedUsers;//  消息体的转发目标用户列表，json格式

    public VideoCallMessageContent() {
    }

    public VideoCallMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    /**
     * Writes the parsed values into this object instead of returning a new one, so fields that the
     * JSON leaves out keep their current values.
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
     * Wraps the localized video_meeting string in square brackets; if that string were "Video
     * meeting" the result would be "[Video meeting]".
     */
    @Override
    public String getMsgKeyword() {
        return "["+ UITools.getString(R.string.video_meeting, new Object[0])+"]";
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
