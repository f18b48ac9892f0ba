/*
 * Holds one call participant. It keeps the account ID and the name, an engine-side ID whose
 * presence marks the user as online, the camera, speaker and mute flags, and a call State. It
 * compares each value with the logged-in account through ModuleApiManager. That decides the
 * starting state, the display name and whether the user counts as online. Two instances are equal
 * when their user IDs match.
 */
package com.quaviro.sled.call;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;

import java.io.Serializable;

public class UserInfo implements Serializable {
	
	/**
	 * Each label is resolved through UITools when the enum is first used, except TALKING, which is
	 * a fixed literal.
	 */
	public enum State {
		CALLING(UITools.getString("connecting")),
		TALKING("通话中"),
		REJECT(UITools.getString("busy")),
		OFFLINE(UITools.getString("_break")),
		END(UITools.getString("_break")),
		TIMED_OUT(UITools.getString("timed_out"))
		;
		
		String text;
		
		State(String text) {
			this.text = text;
		}
		
		public String getText() {
			return text;
		}
	}
	
	/**
	 * Read each time a UserInfo is constructed, so changing it affects only instances created
	 * afterwards.
	 */
	public static boolean IS_CAMERA_OPEN_DEFAULT = false;

	protected String userId;
	protected String userName;
	/**
	 * Stays null until the engine assigns an ID. While it is null, isOnline is true only for the
	 * logged-in user.
	 */
	protected Object acUserId;
	protected boolean isCameraOpen = IS_CAMERA_OPEN_DEFAULT;
	protected boolean isSpeakOpen = false;
	protected boolean isForceMute;
	protected State state;

	/**
	 * Throws NullPointerException if userId is null or no login info is available. The logged-in
	 * user starts as TALKING and everyone else as CALLING.
	 */
	public UserInfo(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
		if (userId.equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
			state = State.TALKING;
		} else {
			state = State.CALLING;
		}
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Object getAcUserId() {
		return acUserId;
	}

	public Integer getAcUserIdWithInt() {
		return Util.getInteger(acUserId);
	}

	public void setAcUserId(Object acUserId) {
		this.acUserId = acUserId;
	}

	/**
	 * Returns null without login info, and returns the localized "self_text" string instead of the
	 * stored name for the logged-in user.
	 */
	public String getDisplayUserName() {
		LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
		if (loginInfo == null) {
			return null;
		}
		if (loginInfo.getUserId().equals(userId)) {
			return UITools.getString("self_text");
		}
		return userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isForceMute() {
		return isForceMute;
	}

	public void setForceMute(boolean forceMute) {
		isForceMute = forceMute;
	}

	public boolean isCameraOpen() {
		return isCameraOpen;
	}

	public void setCameraOpen(boolean cameraOpen) {
		isCameraOpen = cameraOpen;
	}

	public boolean isSpeakOpen() {
		return isSpeakOpen;
	}

	public void setSpeakOpen(boolean speakOpen) {
		isSpeakOpen = speakOpen;
	}
	
	/**
	 * True only when speaking is switched on and no forced mute applies. For example, open with
	 * force-mute set gives false.
	 */
	public boolean isSpeakRealEnable() {
		return isSpeakOpen() && !isForceMute();
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public boolean isOnline() {
		return acUserId != null || userId.equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof UserInfo) {
			UserInfo userInfo = (UserInfo) o;
			return getUserId().equals(userInfo.getUserId());
		} else if (o instanceof String) {
			String userId = (String) o;
			return getUserId().equals(userId);
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Hashes only userId, which matches the fields that equals compares for UserInfo.
		return userId != null ? userId.hashCode() : 0;
	}
}
