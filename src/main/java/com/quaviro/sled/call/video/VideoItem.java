/*
 * Wraps one participant's video tile: an inflated item layout holding a surface view created by
 * the session, a name label and a mute indicator. The static factories build a tile for the
 * logged-in user or for another participant, sync the session's speak state from the user's real
 * speak flag, set the label, attach the UserInfo and then call refreshView. refreshView binds or
 * unbinds the video stream and toggles camera control whenever the user's camera state differs
 * from what the surface view currently shows.
 */
package com.quaviro.sled.call.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import b.com.linkstub.R;

import com.quaviro.sled.call.RealTimeChatSessionAbstract;
import com.quaviro.sled.call.UserInfo;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

public class VideoItem {

    private View videoLayout;
    private ViewGroup surfaceLayout;
    private View videoView;
    private TextView nameView;
    private View videoItemMuteView;
    private UserInfo userInfo;
    private Object acId;
    private RealTimeChatSessionAbstract realTimeChatSession;
    private Context context;
    /**
     * Forces the first refreshView to apply camera state even when the surface's visibility
     * already matches.
     */
    private boolean isFirstBindVideo = true;

    /**
     * The constructor does not store userInfo; setUserInfo must be called before refreshView,
     * isSpeakOpen, isForceMute or bindVideoView, all of which read the field.
     */
    public VideoItem(Context context, RealTimeChatSessionAbstract realTimeChatSession, UserInfo userInfo) {
        this.context = context;
        this.realTimeChatSession = realTimeChatSession;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        this.videoLayout = layoutInflater.inflate(R.layout.chat_video_item_view, null);
        surfaceLayout = (ViewGroup) videoLayout.findViewById(R.id.surface_layout);
        ((TextView) videoLayout.findViewById(R.id.turn_off_the_camera_text_view)).setText(UITools.getString("turn_off_the_camera", new Object[0]));
        videoView = realTimeChatSession.createVideoSurfaceView(context, userInfo);
        // -1 for width and height is MATCH_PARENT, so the surface fills its container.
        surfaceLayout.addView(videoView, -1, -1);
        nameView = (TextView) videoLayout.findViewById(R.id.name_view);
        videoItemMuteView = videoLayout.findViewById(R.id.video_item_mute_view);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Also copies the user's getAcUserId into acId.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        setAcId(this.userInfo.getAcUserId());
    }

    public Object getAcId() {
        return acId;
    }

    public void setAcId(Object acId) {
        this.acId = acId;
    }

    public View getItemLayout() {
        return videoLayout;
    }

    public View getVideoView() {
        return videoView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public View getVideoItemMuteView() {
        return videoItemMuteView;
    }

    /**
     * Surface visibility records whether the stream is bound: visible means bound. Example: the
     * camera turns off while the surface is visible, so it is hidden, camera control is disabled
     * and the stream is unbound; a later refresh with the camera still off does nothing.
     */
    public void refreshView() {
        videoItemMuteView.setVisibility(isForceMute() ? View.VISIBLE : View.INVISIBLE);
        if (userInfo.isCameraOpen()) {
            if(isFirstBindVideo || videoView.getVisibility() != View.VISIBLE) {
                realTimeChatSession.setCameraControlEnable(userInfo, true);
                bindVideoView();
                videoView.setVisibility(View.VISIBLE);
            }
        } else {
            if(isFirstBindVideo || videoView.getVisibility() != View.INVISIBLE) {
                videoView.setVisibility(View.INVISIBLE);
                realTimeChatSession.setCameraControlEnable(userInfo, false);
                unbindVideoView();
            }
        }
        isFirstBindVideo = false;
    }

    public boolean isSpeakOpen() {
        return userInfo.isSpeakOpen();
    }

    public boolean isForceMute() {
        return userInfo.isForceMute();
    }

    /**
     * Binds only while the user's camera is open.
     */
    public void bindVideoView(){
        if (userInfo.isCameraOpen()) {
            realTimeChatSession.bindVideo(getVideoView(), userInfo);
        }
    }

    public void unbindVideoView(){
        realTimeChatSession.unbindVideo(getVideoView(), userInfo);
    }

    public static VideoItem createSelfVideoItem(Context context, RealTimeChatSessionAbstract realTimeChatSession) {
        UserInfo selfUserInfo = realTimeChatSession.getUserInfoByUserId(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        VideoItem videoItem = new VideoItem(context, realTimeChatSession, selfUserInfo);
        // Sets the session's speak state from the user's real speak flag before the tile is first
        // refreshed.
        realTimeChatSession.setSpeakOpen(selfUserInfo, selfUserInfo.isSpeakRealEnable());
        videoItem.getNameView().setText(UITools.getString("self_text", new Object[0]));
        videoItem.setUserInfo(selfUserInfo);
        videoItem.refreshView();
        return videoItem;
    }

    public static VideoItem createOtherVideoItem(Context context, RealTimeChatSessionAbstract realTimeChatSession, UserInfo userInfo) {
        VideoItem videoItem = new VideoItem(context, realTimeChatSession, userInfo);
        realTimeChatSession.setSpeakOpen(userInfo, userInfo.isSpeakRealEnable());
        videoItem.getNameView().setText(userInfo.getDisplayUserName());
        videoItem.setUserInfo(userInfo);
        videoItem.refreshView();
        return videoItem;
    }
}
